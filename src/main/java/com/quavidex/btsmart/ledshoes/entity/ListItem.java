/*
 * Describes one tab for the FlycoTabLayout tab bar, supplying through the CustomTabEntity
 * interface a title plus drawable resource ids for the selected and unselected icons.
 */
package com.quavidex.btsmart.ledshoes.entity;

import com.flyco.tablayout.listener.CustomTabEntity;

public class ListItem implements CustomTabEntity {
    public String title;
    public int unselectedIconResId;
    public int selectedIconResId;

    /**
     * The selected icon comes before the unselected one in the argument order, the reverse of the
     * field order.
     */
    public ListItem(String title, int selectedIconResId, int unselectedIconResId) {
        this.title = title;
        this.selectedIconResId = selectedIconResId;
        this.unselectedIconResId = unselectedIconResId;
    }

    /**
     * Icon-only tab: title stays null, so getTabTitle returns null.
     */
    public ListItem(int selectedIconResId, int unselectedIconResId) {
        this.selectedIconResId = selectedIconResId;
        this.unselectedIconResId = unselectedIconResId;
    }

    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public int getTabSelectedIcon() {
        return selectedIconResId;
    }

    @Override
    public int getTabUnselectedIcon() {
        return unselectedIconResId;
    }
}
