package kr.co.welrirex.playercore;

/**
 * A button the remote control walks through: its rectangle, a key made of it, and its centre as the
 * click point.
 */
public class ClickObject {
    public float x, y, width, height;
    public String type;
    public String key;

    public ClickObject(float x, float y, float width, float height, String type) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.type = type;
        this.key = x + "," + y + "," + width + "," + height;
    }

    public float getClickPointX() {
        return x + width / 2;
    }

    public float getClickPointY() {
        return y + height / 2;
    }
}
