/*
 * Reads the content path and options from the launching intent, checks for document.st, builds an
 * MTopLayout and starts the content, then posts success or failure to the bus. A failed start
 * finishes the activity, so every later lifecycle hook first checks whether mTopLayout exists.
 * While resumed, a main-thread handler drives the layout's frame loop. Content events go to the
 * bus, link requests open other apps, and back (after an optional yes/no dialog) posts the end
 * once and finishes. The IAudioPopup dialogs turn the recorder's questions into yes/no answers for
 * its listener.
 */
package kr.co.welrirex.viewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import java.io.File;

import kr.co.welrirex.Player4UxBusProvider;
import kr.co.welrirex.Player4UxEvent;
import kr.co.welrirex.Player4UxEventData;
import kr.co.welrirex.playercore.IActionListener;
import kr.co.welrirex.playercore.IAudioPopup;
import kr.co.welrirex.playercore.MTopLayout;

/**
 * The content viewer: plays the content folder that Player4UxManager sends and reports its load and
 * its end on the bus.
 */
public class Player4UxActivity extends Activity implements IAudioPopup {
    private static final String TAG = "Player4UxActivity";

    private MTopLayout mTopLayout;
    private String mTitle;
    private String mMessage;
    private boolean mEndReported = false;
    private boolean mUseRemoteControl = false;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Re-posts itself after 1000 / FPS milliseconds in integer division, so FPS 30 gives 33 ms.
     * onResume starts it and onPause removes it, so the loop runs only while visible.
     */
    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            mTopLayout.update();
            mHandler.postDelayed(this, 1000 / MTopLayout.FPS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String contentsPath = intent.getStringExtra("contents_path");
        mTitle = intent.getStringExtra("contents_title");
        mMessage = intent.getStringExtra("contents_message");
        MTopLayout.writeLog = intent.getBooleanExtra("write_log", false);
        boolean useTedPermission = intent.getBooleanExtra("tedPermission", false);
        Log.i(TAG, "contents: " + contentsPath + ", zip: " + intent.getStringExtra("contents_zip_file"));
        // Hiding navigation comes before any content check, so it also applies when loading fails.
        if (intent.getBooleanExtra("hide_navigation", false)) hideNavigation();

        // A null path and a folder without document.st both end here, before any layout is made.
        if (contentsPath == null || !new File(contentsPath, "document.st").isFile()) {
            reportLoaded(false, "document.st does not exist in the contents path!");
            return;
        }
        // Devices without a touchscreen get remote-control mode; onKeyDown then forwards keys to
        // the layout.
        mUseRemoteControl = !getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
        mTopLayout = new MTopLayout(this, mUseRemoteControl);
        mTopLayout.startContent(contentsPath, false, useTedPermission, null);
        // startContent can leave no content info; the layout already exists then, so onDestroy
        // still tears it down.
        if (mTopLayout.getContentInfo() == null) {
            reportLoaded(false, "contents could not be loaded!");
            return;
        }
        mTopLayout.setOnEventListener(new MTopLayout.OnEventListener() {
            @Override
            public void onEvent(String type, String value) {
                Player4UxBusProvider.getInstance().post(new Player4UxEventData(type, value));
            }
        });
        mTopLayout.setOnLaunchAppListener(new MTopLayout.OnLaunchAppListener() {
            @Override
            public void onLaunchApp(String url) {
                // A link with no app to open it is only logged, and the content keeps playing.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "no app for " + url);
                }
            }
        });
        // The view is set before success is reported, so a listener that hears success finds the
        // content on screen.
        setContentView(mTopLayout);
        reportLoaded(true, "");
    }

    private void reportLoaded(boolean success, String message) {
        Player4UxBusProvider.getInstance().post(new Player4UxEvent(false, success, false, message));
        // Finishing inside onCreate means onResume never runs for a failed start.
        if (!success) finish();
    }

    private void reportEnd() {
        // The flag makes this post once: a second back or a late yes after the end posts nothing
        // more.
        if (mEndReported) return;
        mEndReported = true;
        Player4UxBusProvider.getInstance().post(new Player4UxEvent(true, true, true, ""));
        finish();
    }

    private void hideNavigation() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a failed start there is no layout and the frame loop is never posted.
        if (mTopLayout == null) return;
        mTopLayout.onResume();
        mHandler.post(mFrame);
    }

    @Override
    protected void onPause() {
        if (mTopLayout != null) {
            // The frame loop is removed before the layout pauses, so update is not called on a
            // paused layout.
            mHandler.removeCallbacks(mFrame);
            mTopLayout.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mTopLayout != null) mTopLayout.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mTopLayout != null) mTopLayout.notifyOrientationChanged(newConfig.orientation);
    }

    /**
     * Without a touchscreen the remote control's keys walk the content's buttons.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mUseRemoteControl && mTopLayout != null) mTopLayout.remoteControl(keyCode, event);
        // The key is still passed on, so default handling such as back runs after the layout sees
        // it.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * With a title or a message the user is asked first; leaving reports the end.
     */
    @Override
    public void onBackPressed() {
        if (mTopLayout == null) {
            super.onBackPressed();
            return;
        }
        // Only an empty or null title and message together skip the dialog. With only a title,
        // setMessage gets the null message.
        boolean hasTitle = mTitle != null && !mTitle.isEmpty();
        if (!hasTitle && (mMessage == null || mMessage.isEmpty())) {
            reportEnd();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(mMessage);
        if (hasTitle) builder.setTitle(mTitle);
        builder.setPositiveButton(text("popup_yes"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                reportEnd();
            }
        }).setNegativeButton(text("popup_no"), null).show();
    }

    private void ask(String name, final IActionListener listener) {
        // The dialog cannot be cancelled, so the listener always hears exactly one of yes or no.
        // Yes carries null because there is no input.
        new AlertDialog.Builder(this).setMessage(text(name)).setCancelable(false)
                .setPositiveButton(text("popup_yes"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.actionYes(null);
                    }
                })
                .setNegativeButton(text("popup_no"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.actionNo();
                    }
                }).show();
    }

    private String text(String name) {
        // Resolves a string resource by name at run time; a name with no resource gives identifier
        // 0, and getString then throws Resources.NotFoundException.
        return getString(getResources().getIdentifier(name, "string", getPackageName()));
    }

    @Override
    public void showRecordAlert(IActionListener listener) {
        ask("record_overwrite", listener);
    }

    @Override
    public void showStorageShortAlert(IActionListener listener) {
        ask("record_storage_short", listener);
    }

    @Override
    public void showRecordeCompleteAlert(IActionListener listener) {
        ask("record_complete", listener);
    }

    @Override
    public void showPlayPopup(boolean bClose, IActionListener listener) {
        // bClose chooses between the two play prompts.
        ask(bClose ? "record_play_merged" : "record_play", listener);
    }

    @Override
    public void showMergePopup(IActionListener listener) {
        ask("record_nothing_to_merge", listener);
    }

    @Override
    public void showFileNamePopup(final IActionListener listener) {
        final EditText name = new EditText(this);
        new AlertDialog.Builder(this).setMessage(text("record_file_name")).setView(name).setCancelable(false)
                .setPositiveButton(text("popup_yes"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Passes whatever was typed, which may be an empty string.
                        listener.actionYes(name.getText().toString());
                    }
                })
                .setNegativeButton(text("popup_no"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.actionNo();
                    }
                }).show();
    }
}
