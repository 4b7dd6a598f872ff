package kr.co.welrirex.playercore;

/**
 * A text input request: type 0 shows the input with this id, type 1 completes it.
 */
public class TextEditObjectOperation {
    public long id;
    public int type;
}
