package kr.co.welrirex;

/**
 * The load result of a playback, as Player4UxResultListener.onLoaded receives it.
 */
public class Player4UxResultLoadedData {
    public boolean _success;
    public String _errorMessage;

    public Player4UxResultLoadedData(boolean success, String errorMessage) {
        _success = success;
        _errorMessage = errorMessage;
    }
}
