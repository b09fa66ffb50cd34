/*
 * Feeds a three-page pager with the trusted Wi-Fi, trusted location and lock profile fragments.
 * Each tab title carries an icon drawn in place of a leading space.
 */
package com.alvinix.cisme.applock.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.alvinix.cisme.applock.R;
import com.alvinix.cisme.applock.ui.fragment.LockProfileFragment;
import com.alvinix.cisme.applock.ui.fragment.TrustedLocationFragment;
import com.alvinix.cisme.applock.ui.fragment.TrustedWifiFragment;

public final class ProfilePagerAdapter extends FragmentStatePagerAdapter {
    Context context;
    /**
     * Overwritten on each getPageTitle call with the icon for that position.
     */
    Drawable drawable;

    public ProfilePagerAdapter(FragmentManager fragmentManager
            , Context context) {
        super(fragmentManager);
        this.context = context;
    }

    @Override
    public final int getCount() {
        // Must match the cases in getItem and getPageTitle, which serve positions 0 to 2.
        return 3;
    }

    @Override
    public final Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new TrustedWifiFragment();

            case 1:
                return new TrustedLocationFragment();

            case 2:
                return new LockProfileFragment();
        }
        // Positions outside 0 to 2 yield null.
        return null;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        // The title starts with one space so the ImageSpan below has a character to cover. For
        // example, position 1 gives " " plus the trusted location string, and index 0 shows as the
        // icon.
        String title = " ";
        switch (position) {
            case 0:
                title += context.getString(R.string.trusted_wifi);
                break;

            case 1:
                title += context.getString(R.string.trusted_location);
                break;

            case 2:
                title += context.getString(R.string.lock_profile);
                break;
        }

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(title);

        switch (position) {
            case 0:
                drawable = context.getResources().getDrawable(R.drawable.wifi1);
                break;
            case 1:
                drawable = context.getResources().getDrawable(R.drawable.location1);
                break;
            case 2:
                drawable = context.getResources().getDrawable(R.drawable.lock_user1);
                break;
            default:
                drawable = null;
                break;
        }


        // The icon keeps its intrinsic width, but its top edge is moved down 5 pixels, so the
        // drawn height is the intrinsic height minus 5.
        drawable.setBounds(
                0,
                5,
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());

        ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);

        // The span covers only index 0, the leading space, so the title text stays visible.
        spannableStringBuilder.setSpan(imageSpan,
                0,
                1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableStringBuilder;
    }

}
