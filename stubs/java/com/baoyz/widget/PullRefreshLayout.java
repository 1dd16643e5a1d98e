// Stand-in for com.baoyz.widget.PullRefreshLayout (pull-to-refresh layout); own code written from
// the tabs' calls, handing the work on to the support library's SwipeRefreshLayout.
package com.baoyz.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class PullRefreshLayout extends SwipeRefreshLayout {

    /** The material spinner; the only style here, which SwipeRefreshLayout always draws. */
    public static final int STYLE_MATERIAL = 0;

    /** Called when the user pulls the list down; setOnRefreshListener is SwipeRefreshLayout's. */
    public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** STYLE_MATERIAL, the one style here, is what SwipeRefreshLayout draws: nothing to change. */
    public void setRefreshStyle(int style) {
    }
}
