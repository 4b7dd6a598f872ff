package kr.co.welrirex.playercore;

import android.content.Context;
import android.widget.VideoView;

/**
 * The view a content's video plays in.
 */
public class MVideoView extends VideoView {
    public MVideoView(Context context) {
        super(context);
    }
}
