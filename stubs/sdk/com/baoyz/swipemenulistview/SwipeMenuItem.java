/*
 * Stand-in for SwipeMenuItem of the SwipeMenuListView library (com.baoyz), which no registry here
 * serves: one button of a row's swipe menu, with its background, width in pixels and icon.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {
    public final Context context;
    public Drawable background;
    public int width;
    public int icon;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
