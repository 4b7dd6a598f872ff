/*
 * Adapts the Player4UxHelper result listener to the smaller Callback interface. A start call
 * stores the activity, path, optional title and message, and callback, then builds a helper,
 * initialises it with this object as listener and asks it to play. Later loaded and result
 * notifications, in either flag form or data-object form, are passed on to the stored callback.
 * Each start call overwrites the stored fields, so only the latest caller hears later reports.
 */
package com.norvilix.ugenesis_viewer;

import android.app.Activity;
import android.util.Log;

import kr.co.welrirex.Player4UxEventData;
import kr.co.welrirex.Player4UxHelper;
import kr.co.welrirex.Player4UxResultData;
import kr.co.welrirex.Player4UxResultListener;
import kr.co.welrirex.Player4UxResultLoadedData;

public class UgenesisHandler implements Player4UxResultListener {
    private Activity _activity = null;
    private String _contentsPath = "";
    private String _title = "";
    private String _message = "";
    /**
     * Set by every start call; the listener methods forward to it directly, so a start call must
     * come before any report arrives.
     */
    private Callback _callback = null;

    public UgenesisHandler() {
    }

    public void startUgenesisHelper(final Activity activity, final String contentsPath, final Callback callback) {
        startUgenesisHelper(activity, contentsPath, callback, false);
    }

    public void startUgenesisHelper(final Activity activity, final String contentsPath, final Callback callback, final boolean useTedPermission) {
        // Passing a null title and message makes the plain PlayContents branch run below.
        startUgenesisHelperWithMessage(activity, contentsPath, null, null, callback, useTedPermission);
    }

    public void startUgenesisHelperWithMessage(final Activity activity, final String contentsPath, final String title, final String message, final Callback callback, final boolean useTedPermission) {
        _activity = activity;
        _contentsPath = contentsPath;
        _title = title;
        _message = message;
        _callback = callback;
        Log.i("UgenesisHandler", "startUgenesisHelper" + _contentsPath);
        Player4UxHelper helper = new Player4UxHelper(_activity);
        helper.Init(this, true, useTedPermission);

        // Only the message decides the branch, so a title given without a message is dropped.
        if(_message == null) {
            helper.PlayContents(_contentsPath);
        } else {
            helper.PlayContentsWithMessage(_contentsPath, _title, _message);
        }
    }

    public void release() {
    }

    // Player4UxResultListener
    @Override
    public void onLoaded(boolean success, String errorMessage) {
        Log.i("UgenesisHandler", "onLoaded:" + success + errorMessage);
        _callback.onLoaded(success, errorMessage);
    }

    @Override
    public void onLoaded(Player4UxResultLoadedData data) {
        // The data-object variants unpack their fields and reuse the flag-based methods, so both
        // forms reach the callback through one path.
        onLoaded(data._success, data._errorMessage);
    }

    @Override
    public void onResult(boolean endPlay, String errorMessage) {
        Log.i("UgenesisHandler", "onResult:" + endPlay + errorMessage);
        _callback.onResult(endPlay, errorMessage);
    }

    @Override
    public void onResult(Player4UxResultData data) {
        onResult(data._endPlay, data._errorMessage);
    }

    @Override
    public void onEvent(String eventName, String eventParam) {
    }

    @Override
    public void onEvent(Player4UxEventData data) {}

    public interface Callback {
        void onLoaded(boolean success, String errorMessage);

        void onResult(boolean endPlay, String errorMessage);

        void onEvent(String eventName, String eventParam);
    }
}
