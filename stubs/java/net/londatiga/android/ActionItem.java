// Stand-in for net.londatiga.android.ActionItem (an entry of the quick-action bar); own code
// written from AdapterNotes: an action id, a title and an icon, shown by QuickAction.
package net.londatiga.android;

import android.graphics.drawable.Drawable;

public class ActionItem {

    final int actionId;
    final String title;
    final Drawable icon;

    public ActionItem(int actionId, String title, Drawable icon) {
        this.actionId = actionId;
        this.title = title;
        this.icon = icon;
    }
}
