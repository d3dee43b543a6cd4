package com.quavidex.btsmart.ledshoes.entity;

import tab.TabItem;

/**
 * Tab entry holding a title plus normal and selected image resource ids.
 */
public class ListItem implements TabItem {
    public String title;
    public int selectedImageResId;
    public int imageResId;

    public ListItem(String title, int resId, int selectedImageResId) {
        this.title = title;
        this.imageResId = resId;
        this.selectedImageResId = selectedImageResId;
    }

    /**
     * Icon-only tab: title stays null, so getTitle returns null.
     */
    public ListItem(int resId, int selectedImageResId) {
        this.imageResId = resId;
        this.selectedImageResId = selectedImageResId;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public int getImageResId() {
        return imageResId;
    }

    @Override
    public int getSelectedImageResId() {
        return selectedImageResId;
    }
}
