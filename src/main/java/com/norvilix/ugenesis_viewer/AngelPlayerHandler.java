package com.norvilix.ugenesis_viewer;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.norvilix.angelplayer.AngelPlayerActivity;

/**
 * Starts the angel player on a video and passes its results on to a Callback. Each start replaces
 * the callback.
 */
public class AngelPlayerHandler {

    public AngelPlayerHandler() {
    }

    public void startAngelPlayerHelper(final Activity activity, final String contentsPath, final Callback callback) {
        Log.i("AngelPlayerHandler", "startAngelPlayerHelper" + contentsPath);
        AngelPlayerActivity.callback = callback;
        Intent intent = new Intent(activity, AngelPlayerActivity.class);
        intent.putExtra("contents_path", contentsPath);
        activity.startActivity(intent);
    }

    public void release() {
    }

    public interface Callback {
        void onPlayerLoaded(boolean success, String errorMessage);

        void onPlayerResult(boolean endPlay, String errorMessage);
    }
}
