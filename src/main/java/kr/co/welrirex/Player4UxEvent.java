package kr.co.welrirex;

/**
 * Activity실행이 잘 되었는지 알기 위한 이벤트 Bus 정의
 */
public class Player4UxEvent {
    public boolean _loading;   // 콘텐츠가 로딩이 되는 중인지 알기위한 flag 값
    public boolean _playing;    // 실행되는 중인지 아닌지 구분 해주는 flag 값
    public boolean _endPlay;    // 콘텐츠가 끝난 여부
    public String _extra;       // 기타사항 전달

    public String _errorMessage;    // 에러 정보
    public boolean _success;        // Activity 가 잘 실행 되었는지 아닌지 구분해 주는 flag값

    /**
     * Marks the event as playing with no end and an empty error message. _success and _loading
     * keep their default false.
     */
    public Player4UxEvent(String extra) {
        _playing = true;
        _endPlay = false;
        _extra = extra;
        _errorMessage = "";
    }

    /**
     * Player4UxManager treats playing=false as a loading result and playing=true as the end of
     * playback.
     */
    public Player4UxEvent(boolean playing, boolean success, boolean endPlay, String message) {
        this._playing = playing;
        this._success = success;
        this._endPlay = endPlay;
        this._errorMessage = message;
    }

    public boolean isLoading() {
        return _loading;
    }

    public boolean isPlaying() {
        return _playing;
    }

    public boolean hasError() {
        return _errorMessage != null && !_errorMessage.isEmpty();
    }
}
