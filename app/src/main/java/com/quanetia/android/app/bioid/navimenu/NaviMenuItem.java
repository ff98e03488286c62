package com.quanetia.android.app.bioid.navimenu;

/**
 * One row of the navigation menu: a stable id, a title, an icon, a live counter and whether the
 * divider under the row shows.
 */
public class NaviMenuItem {
    private final int id;
    private final CharSequence title;
    private final int iconRes;
    private long counter;
    private final boolean dividerVisible;

    public NaviMenuItem(int id, String title, String summary, int iconRes, long counter) {
        this(id, title, summary, iconRes, counter, true);
    }

    public NaviMenuItem(int id, String title, String summary, int iconRes, long counter,
                        boolean dividerVisible) {
        this.id = id;
        this.title = title;
        this.iconRes = iconRes;
        this.counter = counter;
        this.dividerVisible = dividerVisible;
    }

    public int getId() {
        return id;
    }

    public CharSequence getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public long getCounter() {
        return counter;
    }

    public void setCounter(long counter) {
        this.counter = counter;
    }

    public boolean isDividerVisible() {
        return dividerVisible;
    }
}
