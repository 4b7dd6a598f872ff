package kr.co.welrirex.playercore;

import android.content.Context;
import android.widget.ImageView;

/**
 * An image placed by MTopLayout (app objects and aspect bars); it starts at (0, 0) with no size.
 */
public class MImageView extends ImageView {
    public MImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_XY);
    }
}
