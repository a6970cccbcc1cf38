// Stand-in for the swipe-menu list library's SwipeMenuItem (com.baoyz:swipemenulistview): the
// library is not served by any registry reachable here. An item is drawn as a panel of the given
// width and background with its icon above its title.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {
    private Drawable background;
    private int width;
    private String title;
    private int titleColor;
    private int titleSize;
    private int icon;

    /** The item's panel is built later, in the context of the list that shows it. */
    public SwipeMenuItem(Context context) {
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    /** Width of the item's panel, in pixels. */
    public void setWidth(int width) {
        this.width = width;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    /** Size of the title, in scaled pixels (sp). */
    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    /** Drawable resource shown above the title; 0 for none. */
    public void setIcon(int icon) {
        this.icon = icon;
    }

    Drawable getBackground() {
        return background;
    }

    int getWidth() {
        return width;
    }

    String getTitle() {
        return title;
    }

    int getTitleColor() {
        return titleColor;
    }

    int getTitleSize() {
        return titleSize;
    }

    int getIcon() {
        return icon;
    }
}
