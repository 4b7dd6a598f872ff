/*
 * Holds one named event and its parameter string, forwarded to result listeners.
 */
package kr.co.welrirex;

public class Player4UxEventData {
    public String _eventName;
    public String _eventParam;

    public Player4UxEventData(String name, String param) {
        _eventName = name;
        _eventParam = param;
    }

}
