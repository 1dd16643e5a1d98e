package com.galdavio.library;

import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;

/**
 * Gives the support action bar a background whose alpha the post screen moves with its scroll
 * (clear over the header, solid below it), and shows, hides and titles the bar.
 */
public class FadingActionBarHelper {

    private final ActionBar mActionBar;
    private final Drawable mBackground;

    public FadingActionBarHelper(ActionBar actionBar, Drawable background) {
        mActionBar = actionBar;
        mBackground = background;
        mActionBar.setBackgroundDrawable(mBackground);
        // A post opens at its top, where the bar lies clear over the header.
        setActionBarAlpha(0);
    }

    /**
     * @param alpha 0 (clear) to 255 (solid)
     */
    public void setActionBarAlpha(int alpha) {
        mBackground.setAlpha(alpha);
    }

    public void setTitle(String title) {
        mActionBar.setTitle(title);
    }

    public void show() {
        mActionBar.show();
    }

    public void hidden() {
        mActionBar.hide();
    }

    public boolean isShown() {
        return mActionBar.isShowing();
    }
}
