package com.alvinix.cisme.comodolib.comodonavigationdrawer.model;

import com.alvinix.cisme.applock.R;

import java.util.List;

/**
 * Drawer entry. The constructors set itemType: 1 for an icon entry made from a title id, 0 for a
 * user header made from a label.
 */
public final class NavigationItem {
    public List<NavigationItem> children;
    public boolean highlighted = false;
    public boolean hidden = false;
    public int iconRes;
    public int itemType;
    public String label;
    public int titleRes = -1;
    public String subtitle;
    public boolean signedIn;
    public boolean expandable;

    public NavigationItem(int titleRes, int iconRes) {
        this(titleRes, iconRes, false);
    }

    /**
     * Title and icon entry. The label stays null and signedIn stays false.
     */
    public NavigationItem(int titleRes, int iconRes, boolean highlighted) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.itemType = 1;
        this.highlighted = highlighted;
    }

    /**
     * User header. The titleRes stays -1 and the icon is always the anonymous-user drawable,
     * whatever signedIn is.
     */
    public NavigationItem(String label, boolean signedIn) {
        this.label = label;
        this.signedIn = signedIn;
        this.itemType = 0;
        this.iconRes = R.drawable.anon_user;
    }
}
