package kr.co.welrirex.playercore;

/**
 * A clickable object of the current scene, as the engine reports it.
 */
public class ClickEventObject {
    public float x, y, width, height;
    public String typeStr;

    public ClickEventObject(float x, float y, float width, float height, String typeStr) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.typeStr = typeStr;
    }
}
