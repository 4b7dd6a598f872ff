/*
 * Receives load, end, error and named-event callbacks for one playback of contents.
 */
package kr.co.welrirex;

public interface Player4UxListener {
    void    onLoaded(boolean success, String message);
    void    onEnd(boolean endPlay, String message);
    void    onError(String error);
    void    onEvent(String name, String param);
}
