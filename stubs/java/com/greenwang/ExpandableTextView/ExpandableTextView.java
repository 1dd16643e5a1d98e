// Stand-in for com.greenwang.ExpandableTextView.ExpandableTextView; own code written from
// AdapterComments: a TextView that starts collapsed to a few lines and shows all when expanded.
package com.greenwang.ExpandableTextView;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class ExpandableTextView extends TextView {

    static final int COLLAPSED_LINES = 3;
    private boolean collapsed;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCollapse(true);
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    /** Collapsed: the first three lines, ending with an ellipsis when cut; expanded: every line. */
    public void setCollapse(boolean collapse) {
        collapsed = collapse;
        setMaxLines(collapse ? COLLAPSED_LINES : Integer.MAX_VALUE);
        setEllipsize(collapse ? TextUtils.TruncateAt.END : null);
    }
}
