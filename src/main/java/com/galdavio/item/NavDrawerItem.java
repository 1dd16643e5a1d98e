package com.galdavio.item;

import android.graphics.drawable.Drawable;

/**
 * One drawer row: its title, and the icon MainActivity sets for its position.
 */
public class NavDrawerItem {
    private String title;
    private Drawable icon;

    public NavDrawerItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
