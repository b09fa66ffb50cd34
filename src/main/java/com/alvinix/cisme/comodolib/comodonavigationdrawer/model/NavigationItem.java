package com.alvinix.cisme.comodolib.comodonavigationdrawer.model;

import com.alvinix.cisme.applock.R;

import java.util.List;

/**
 * Drawer entry. The constructors set itemType: 1 for an icon entry made from a position, 0 for a
 * user header made from a label.
 */
public final class NavigationItem {
    public List<NavigationItem> children;
    public boolean highlighted = false;
    public boolean hidden = false;
    public int iconRes;
    public int itemType;
    public String label;
    public int position = -1;
    public String subtitle;
    public boolean signedIn;
    public boolean expandable;

    public NavigationItem(int position, int iconRes) {
        this(position, iconRes, false);
    }

    /**
     * Position and icon entry. The label stays null and signedIn stays false.
     */
    public NavigationItem(int position, int iconRes, boolean highlighted) {
        this.position = position;
        this.iconRes = iconRes;
        this.itemType = 1;
        this.highlighted = highlighted;
    }

    /**
     * User header. The position stays -1 and the icon is always the anonymous-user drawable,
     * whatever signedIn is.
     */
    public NavigationItem(String label, boolean signedIn) {
        this.label = label;
        this.signedIn = signedIn;
        this.itemType = 0;
        this.iconRes = R.drawable.anon_user;
    }
}
