/*
 * Plays a video full screen through a local WebServer on a free port. A local path plays at once.
 * An http(s) URL goes to DownloadTask first, and its callbacks set the server's file length and
 * start play once the initial buffer or an existing cache file is there. The mLoaded and mEnded
 * flags make the static callback get onPlayerLoaded once and onPlayerResult at most once. Both
 * fail and end finish the activity, and onDestroy then cancels the download and stops the server.
 */
package com.norvilix.angelplayer;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.VideoView;

import com.norvilix.angelplayer.progressivedownload.DownloadCallback;
import com.norvilix.angelplayer.progressivedownload.DownloadTask;
import com.norvilix.angelplayer.progressivedownload.DownloadableItem;
import com.norvilix.angelplayer.progressivedownload.FileIOUtil;
import com.norvilix.angelplayer.progressivedownload.WebServer;
import com.norvilix.ugenesis_viewer.AngelPlayerHandler;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;

/**
 * Plays a video full screen from WebServer on a localhost port, so a .mpu file plays as the mp4
 * behind its header. An http(s) video is downloaded into the cache with DownloadTask and plays
 * from its initial buffer on. Reports loaded once the video is prepared, and the result once:
 * endPlay at the video's end, not when the user leaves before it or on an error.
 */
public class AngelPlayerActivity extends Activity implements DownloadCallback {
    /**
     * Set by AngelPlayerHandler before the activity starts; every report goes to it.
     */
    public static AngelPlayerHandler.Callback callback;

    private VideoView mVideoView;
    private WebServer mWebServer;
    private DownloadTask mDownloadTask;
    private File mFile;
    /**
     * mLoaded turns true on the first prepare or on a failure; mEnded turns true once a final
     * report has gone out, so later errors, completions or back presses report nothing.
     */
    private boolean mLoaded = false;
    private boolean mEnded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        mVideoView = new VideoView(this);
        setContentView(mVideoView);
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // If prepare runs again, only the first one reports loaded, but each one starts
                // playback.
                if (!mLoaded) {
                    mLoaded = true;
                    callback.onPlayerLoaded(true, "");
                }
                mVideoView.start();
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                end(true, "");
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                fail("video can't play: " + what);
                // Returning true marks the error handled, so VideoView shows no dialog of its own
                // and the completion listener is not called.
                return true;
            }
        });

        String contentsPath = getIntent().getStringExtra("contents_path");
        // Binding port 0 lets the system pick a free port; the socket closes when the try ends,
        // and the server takes that port number.
        try (ServerSocket socket = new ServerSocket(0)) {
            mWebServer = new WebServer(socket.getLocalPort());
        } catch (IOException e) {
            fail("no local port: " + e.getMessage());
            return;
        }
        try {
            mWebServer.start();
        } catch (IOException e) {
            fail("local server failed: " + e.getMessage());
            return;
        }
        // A remote video plays from the cache file while it downloads; the item's folder and name
        // match mFile, so play serves the same path DownloadTask writes to.
        if (contentsPath.startsWith("http://") || contentsPath.startsWith("https://")) {
            File folder = new File(getCacheDir(), "angelplayer");
            mFile = new File(folder, FileIOUtil.getFileName(contentsPath));
            mDownloadTask = new DownloadTask(this, this, false, 0);
            mDownloadTask.execute(new DownloadableItem(contentsPath, folder.getAbsolutePath(), mFile.getName()));
            return;
        }
        mFile = new File(contentsPath);
        if (!mFile.isFile()) {
            fail("contents file does not exist!");
            return;
        }
        mWebServer.setFileLength(mFile.length());
        play();
    }

    private void play() {
        // Posted to the UI thread because the download callbacks that call play may run on the
        // download's thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The absolute path is URL-encoded except for its slashes and appended to the
                // server's base URI, so /sdcard/a b.mp4 becomes /sdcard/a%20b.mp4.
                mVideoView.setVideoURI(Uri.parse(mWebServer.getServiceUri(AngelPlayerActivity.this) + Uri.encode(mFile.getAbsolutePath(), "/")));
            }
        });
    }

    private void fail(String message) {
        // After a load, a failure is a playback result; before one, it is a failed load and also
        // marks the run ended, so nothing more is reported.
        if (mLoaded) {
            end(false, message);
            return;
        }
        mLoaded = true;
        mEnded = true;
        callback.onPlayerLoaded(false, message);
        finish();
    }

    private void end(boolean endPlay, String message) {
        if (mEnded) return;
        mEnded = true;
        callback.onPlayerResult(endPlay, message);
        finish();
    }

    @Override
    public void onBackPressed() {
        // No super call: leaving goes through end or fail, which finish the activity after
        // reporting.
        if (mLoaded) end(false, "");
        else fail("closed before the video was loaded");
    }

    @Override
    protected void onPause() {
        mVideoView.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Either field may be null when onCreate returned early or the contents are a local file.
        if (mDownloadTask != null) mDownloadTask.cancel(true);
        if (mWebServer != null) mWebServer.stop();
        mVideoView.stopPlayback();
        super.onDestroy();
    }

    // DownloadCallback
    @Override
    public void onDownloadStart(DownloadableItem item, long fullLength, boolean localPlay) {
        mWebServer.setFileLength(fullLength);
    }

    @Override
    public void onDownloadIntialBuffered(DownloadableItem item, long fullLength) {
        // The server gets the full download size, not the bytes on disk so far.
        mWebServer.setFileLength(fullLength);
        play();
    }

    @Override
    public void onDownloadPercent(DownloadableItem item, int percent) {
    }

    @Override
    public void onDownloadComplete(DownloadableItem item, boolean preview, long fullLength, boolean localPlay) {
    }

    @Override
    public void onDownloadAlreadyExist(DownloadableItem item, long fullLength, boolean localPlay) {
        // The file is already complete in the cache, so its length on disk is used.
        mWebServer.setFileLength(mFile.length());
        play();
    }

    @Override
    public void onDownloadPreviewFileExist(DownloadableItem item, long fullLength, long previewLength) {
    }

    @Override
    public void onDownloadNetworkError(DownloadableItem item, int errorCode) {
        fail("download failed: " + errorCode);
    }

    @Override
    public void onDownloadNotEnoughMemory(DownloadableItem item) {
        fail("not enough storage for the download");
    }

    @Override
    public void onDownloadUserCancel(DownloadableItem item) {
    }
}
