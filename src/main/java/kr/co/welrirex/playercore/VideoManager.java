/*
 * Holds one video view and one controller view as static state shared by the whole player, and
 * adds both hidden to the top layout in init. Every later method reads that shared pair, so init
 * must run first; before it, any call that touches a view fails on a null view. Playing and
 * full-screen flags live here, and deactivate resets them.
 */
package kr.co.welrirex.playercore;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

/**
 * The content's video: its view, its controller and its region. Nothing in the player starts a
 * video, so it stays idle: not playing and not full screen.
 */
public class VideoManager {
    public static int mVideoId = -1;
    public static ControllerView mControllerView;

    static MVideoView mVideoView;
    static boolean mPlaying = false;
    static boolean mFullScreen = false;

    public static void init(Activity activity, MTopLayout topLayout) {
        mVideoView = new MVideoView(activity);
        mVideoView.setVisibility(View.GONE);
        topLayout.addView(mVideoView);
        mControllerView = new ControllerView(activity);
        mControllerView.setVisibility(View.GONE);
        topLayout.addView(mControllerView);
    }

    public static void hideVideoPlayer() {
        mVideoView.setVisibility(View.GONE);
        mControllerView.setVisibility(View.GONE);
    }

    public static boolean isFullScreen() {
        return mFullScreen;
    }

    public static boolean isPlaying() {
        return mPlaying;
    }

    public static boolean isPlayingFullscreenVideo() {
        return mPlaying && mFullScreen;
    }

    /**
     * Bounds are strict, so a touch on an edge is outside: with x 100 and width 200, only X values
     * between 100 and 300, both excluded, count. The box comes from the layout params that
     * setRegion sets through positionView.
     */
    public static boolean isTouchingInVideoRegion(MotionEvent e) {
        MTopLayout.LayoutParams lp = (MTopLayout.LayoutParams) mVideoView.getLayoutParams();
        return e.getX() > lp.x && e.getX() < lp.x + lp.width && e.getY() > lp.y && e.getY() < lp.y + lp.height;
    }

    public static void setRegion(int x, int y, int width, int height) {
        MTopLayout.positionView(mVideoView, x, y, width, height);
    }

    /**
     * getWidth and getHeight give the laid-out size, so they read 0 until the view has been laid
     * out.
     */
    public static int getVideoWidth() {
        return mVideoView.getWidth();
    }

    public static int getVideoHeight() {
        return mVideoView.getHeight();
    }

    public static int currentTime() {
        return mVideoView.getCurrentPosition();
    }

    public static void bringControllerToFront() {
        mControllerView.bringToFront();
    }

    /**
     * Stops playback first, then clears both flags so isPlaying and isFullScreen read false, then
     * hides both views.
     */
    public static void deactivate() {
        mVideoView.stopPlayback();
        mPlaying = false;
        mFullScreen = false;
        hideVideoPlayer();
    }

    /**
     * pause and resume act only while mPlaying is set, so on an idle video they do nothing.
     */
    public static void pause() {
        if (mPlaying) mVideoView.pause();
    }

    public static void resume() {
        if (mPlaying) mVideoView.start();
    }

    public static void onDestroy() {
        deactivate();
    }

    /**
     * The video's controls, kept below the video's region.
     */
    public static class ControllerView extends View {
        public ControllerView(Activity activity) {
            super(activity);
        }

        /**
         * Keeps the video's x and width and puts the controller's top at the video's bottom edge,
         * with the controller's own height; a video at y 100 with height 300 puts it at y 400.
         */
        public void positionController() {
            MTopLayout.LayoutParams lp = (MTopLayout.LayoutParams) mVideoView.getLayoutParams();
            MTopLayout.positionView(this, lp.x, lp.y + lp.height, lp.width, getLayoutParams().height);
        }
    }
}
