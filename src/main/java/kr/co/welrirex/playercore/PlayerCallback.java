/*
 * Tells the player's owner the file a screen capture was saved to.
 */
package kr.co.welrirex.playercore;

public interface PlayerCallback {
    void onScreenCapture(String picFileName);
}
