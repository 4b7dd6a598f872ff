/*
 * Owns a half-transparent black view over the whole layout that marks the memo's selected text
 * part. Showing it puts it on top, clearing it hides it, and its visibility is the selected state.
 * init must run first, because every other method uses the view it creates.
 */
package kr.co.welrirex.playercore;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

/**
 * The memo's selected text part: while it shows, a dim view covers the content and the layout
 * takes no touches.
 */
public class MemoManager {
    private final Activity mActivity;
    private final MTopLayout mTopLayout;
    private View mDim;

    public MemoManager(Activity activity, MTopLayout topLayout) {
        mActivity = activity;
        mTopLayout = topLayout;
    }

    public void init() {
        mDim = new View(mActivity);
        mDim.setBackgroundColor(Color.argb(128, 0, 0, 0));
        mDim.setVisibility(View.GONE);
        mTopLayout.addView(mDim);
        setOrientation();
    }

    public void setOrientation() {
        // Takes the layout's current size, so it has to be called again after the layout is
        // resized.
        MTopLayout.positionView(mDim, 0, 0, mTopLayout.getWidth(), mTopLayout.getHeight());
    }

    public void showSelectedTextPart() {
        mDim.setVisibility(View.VISIBLE);
        mDim.bringToFront();
    }

    public void clearSelectedTextPart() {
        mDim.setVisibility(View.GONE);
    }

    public boolean isSelectedMemo() {
        return mDim.getVisibility() == View.VISIBLE;
    }

    public View getDim() {
        return mDim;
    }
}
