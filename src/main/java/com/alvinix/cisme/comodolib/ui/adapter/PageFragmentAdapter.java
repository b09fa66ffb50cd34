/*
 * Serves a fixed array of fragments to a view pager. The pager reads getCount for the page total
 * and getItem for each position, and every page shows the one title passed to the constructor.
 */
package com.alvinix.cisme.comodolib.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pager adapter over a fixed array of page fragments that all carry the same title.
 */
public final class PageFragmentAdapter extends FragmentPagerAdapter {

    private final Fragment[] pages;
    private final String title;

    public PageFragmentAdapter(Fragment[] pages, FragmentManager fragmentManager, String title) {
        super(fragmentManager);
        this.pages = pages;
        this.title = title;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position outside 0 to pages.length - 1 throws ArrayIndexOutOfBoundsException.
        return pages[position];
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return title;
    }
}
