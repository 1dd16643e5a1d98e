// Stand-in for com.wang.avi.AVLoadingIndicatorView (animated loading indicator); own code written
// from this app's layouts and callers: an indeterminate spinning ProgressBar.
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AVLoadingIndicatorView extends ProgressBar {

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
