package kr.co.welrirex.playercore;

/**
 * A loaded content's size and orientation (0 landscape, 1 portrait, 2 any, 3 landscape by sensor).
 */
public class ContentInfo {
    public int width;
    public int height;
    public int orientation;
}
