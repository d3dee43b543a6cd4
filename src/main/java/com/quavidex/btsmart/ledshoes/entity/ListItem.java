package com.quavidex.btsmart.ledshoes.entity;

import com.flyco.tablayout.listener.CustomTabEntity;

/**
 * Tab entry holding a title plus normal and selected image resource ids.
 */
public class ListItem implements CustomTabEntity {
    public String title;
    public int selectedImageResId;
    public int imageResId;

    public ListItem(String title, int resId, int selectedImageResId) {
        this.title = title;
        this.imageResId = resId;
        this.selectedImageResId = selectedImageResId;
    }

    /**
     * Icon-only tab: title stays null, so getTabTitle returns null.
     */
    public ListItem(int resId, int selectedImageResId) {
        this.imageResId = resId;
        this.selectedImageResId = selectedImageResId;
    }

    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public int getTabSelectedIcon() {
        return imageResId;
    }

    @Override
    public int getTabUnselectedIcon() {
        return selectedImageResId;
    }
}
