package com.obvomex.ObvoMex.ui.adapter;

/**
 * One entry of a popup menu: its id (told to the click listener), its text and its icon (0 for
 * none).
 */
public class PopupItem {

    private final int id;
    private final CharSequence name;
    private final int imageResId;

    public PopupItem(int id, CharSequence name, int imageResId) {
        this.id = id;
        this.name = name;
        this.imageResId = imageResId;
    }

    public int getId() {
        return id;
    }

    public CharSequence getName() {
        return name;
    }

    public int getImageResId() {
        return imageResId;
    }
}
