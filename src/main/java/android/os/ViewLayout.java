package android.os;

/**
 * The rates that scale the content's views to the screen; -1234 marks them unset.
 */
public class ViewLayout {
    private static float widthRate = -1234;
    private static float heightRate = -1234;

    public static void setWidthRate(float rate) {
        widthRate = rate;
    }

    public static void setHeightRate(float rate) {
        heightRate = rate;
    }

}
