/*
 * Holds an app object's geometry and visibility. The static equals compares all nine fields. clone
 * gives a field-by-field copy, which is a full copy because every field is a primitive.
 */
package kr.co.welrirex.playercore;

/**
 * An app object's place, clip rectangle and visibility in content coordinates.
 */
public class AppObjectInfo implements Cloneable {
    public int x, y, width, height;
    public int clipX, clipY, clipWidth, clipHeight;
    public boolean visible;

    public static boolean equals(AppObjectInfo a, AppObjectInfo b) {
        return a.x == b.x && a.y == b.y && a.width == b.width && a.height == b.height
                && a.clipX == b.clipX && a.clipY == b.clipY && a.clipWidth == b.clipWidth
                && a.clipHeight == b.clipHeight && a.visible == b.visible;
    }

    @Override
    public AppObjectInfo clone() {
        try {
            return (AppObjectInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, since the class implements Cloneable.
            throw new AssertionError(e);
        }
    }
}
