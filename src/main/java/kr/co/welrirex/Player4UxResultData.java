package kr.co.welrirex;

/**
 * The end of a playback, as Player4UxResultListener.onResult receives it.
 */
public class Player4UxResultData {
    public boolean _endPlay;
    public String _errorMessage;

    public Player4UxResultData(boolean endPlay, String errorMessage) {
        _endPlay = endPlay;
        _errorMessage = errorMessage;
    }
}
