// Stand-in for net.londatiga.android.QuickAction (a popup bar of actions next to a view); own code
// written from AdapterNotes: a PopupWindow holding a row of icon-and-title items; a tap on one calls
// the listener with its position and action id, then closes the bar.
package net.londatiga.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class QuickAction extends PopupWindow {

    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId);
    }

    private final Context context;
    private final LinearLayout row;
    private OnActionItemClickListener listener;

    public QuickAction(Context context) {
        super(context);
        this.context = context;
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setBackgroundColor(Color.WHITE);
        int pad = dp(6);
        row.setPadding(pad, pad, pad, pad);
        setContentView(row);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable with a background, so a touch outside or back closes the bar.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private int dp(int v) {
        return Math.round(v * context.getResources().getDisplayMetrics().density);
    }

    /** Appends an item (icon over title) at the end of the bar. */
    public void addActionItem(final ActionItem action) {
        final int pos = row.getChildCount();
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER);
        item.setPadding(dp(10), dp(4), dp(10), dp(4));
        ImageView icon = new ImageView(context);
        icon.setImageDrawable(action.icon);
        item.addView(icon);
        TextView title = new TextView(context);
        title.setText(action.title);
        title.setTextColor(Color.DKGRAY);
        item.addView(title);
        item.setClickable(true);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onItemClick(QuickAction.this, pos, action.actionId);
                dismiss();
            }
        });
        row.addView(item);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        this.listener = listener;
    }

    /** Shows the bar below the anchor, or below its nearest shown parent when it is hidden. */
    public void show(View anchor) {
        View at = anchor;
        while (at.getVisibility() != View.VISIBLE && at.getParent() instanceof View) at = (View) at.getParent();
        showAsDropDown(at);
    }
}
