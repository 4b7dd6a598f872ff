/*
 * Callbacks for the app; Player4UxHelper calls only the data-object overloads, wrapping load
 * results, end or error results, and events.
 */
package kr.co.welrirex;

public interface Player4UxResultListener {
    void    onLoaded(Player4UxResultLoadedData data);
    void    onResult(Player4UxResultData data);
    void    onEvent(Player4UxEventData data);

    void    onLoaded(boolean success, String message);
    void    onResult(boolean success, String message);
    void    onEvent(String name, String param);
}
