package kr.co.welrirex.playercore;

/**
 * A text input's place (content coordinates on 1024 x 768) and font.
 */
public class TextEditObjectInfo {
    public int x, y, w, h;
    public float pointSize;
    public boolean bold, italic;
}
