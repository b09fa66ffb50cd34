/*
 * Abstract about screen. onCreateView inflates the about layout, looks up every banner, button,
 * footer and share/rate view into protected fields, then calls setupHeader and then setupBody so a
 * subclass can fill them in. The final helpers set text, icons, colours and visibility on those
 * fields, so they only work once the lookups have run, that is from the two setup methods onward.
 * setClickListeners sends taps on ten of the views to a single listener, which must tell them
 * apart itself.
 */
package com.alvinix.cisme.comodolib.uilib.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvinix.cisme.applock.R;
import com.alvinix.cisme.comodolib.LibResources;
import com.alvinix.cisme.comodolib.comodonavigationdrawer.fragment.BaseNavigationFragment;

public abstract class AboutFragment extends BaseNavigationFragment {

    protected LinearLayout banner;
    protected ImageView bannerImage;
    protected TextView versionText;
    protected Button facebookButton;
    protected Button googlePlusButton;
    protected Button supportButton;
    protected Button localizeButton;
    protected TextView websiteText;
    protected TextView copyrightText;
    protected LinearLayout poweredByLayout;
    protected TextView poweredByText;
    protected ImageView poweredByImage;
    protected TextView legalText;
    protected RelativeLayout legalLayout;
    protected RelativeLayout shareRateLayout;
    protected LinearLayout rateUsLayout;
    protected ImageView rateUsImage;
    protected TextView rateUsText;
    protected LinearLayout shareUsLayout;
    protected ImageView shareUsImage;
    protected TextView shareUsText;

    /**
     * Called from onCreateView after every view field is set and before setupBody.
     */
    public abstract void setupHeader();

    /**
     * Every listed view gets the same listener. Views not listed here, such as legalLayout or the
     * powered-by views, get no listener from this method.
     */
    protected final void setClickListeners(View.OnClickListener listener) {
        bannerImage.setOnClickListener(listener);
        versionText.setOnClickListener(listener);
        facebookButton.setOnClickListener(listener);
        googlePlusButton.setOnClickListener(listener);
        supportButton.setOnClickListener(listener);
        localizeButton.setOnClickListener(listener);
        websiteText.setOnClickListener(listener);
        copyrightText.setOnClickListener(listener);
        rateUsLayout.setOnClickListener(listener);
        shareUsLayout.setOnClickListener(listener);
    }

    protected final void setVersionText(String version) {
        versionText.setText(version);
    }

    /**
     * Called right after setupHeader, so it can rely on anything the header step has set.
     */
    public abstract void setupBody();

    protected final void setWebsiteText(String site) {
        // The site string is parsed as HTML, and LinkMovementMethod makes links in it respond to
        // taps; without it they would show but not open.
        websiteText.setText(Html.fromHtml(site));
        websiteText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The colour and logo used by these two helpers are fixed resources, the same for every
     * subclass.
     */
    protected final void setBannerBackground() {
        banner.setBackgroundResource(R.color.primary_green_applock);
    }

    protected final void setCopyrightText(String copyright) {
        copyrightText.setText(copyright);
    }

    protected final void setBannerLogo() {
        bannerImage.setImageResource(R.drawable.applock_logo);
    }

    /**
     * Shows the localize button and hides the powered-by row, then picks a background by package;
     * any other package keeps the button's current background. packageName must not be null, since
     * a switch on a null String throws NullPointerException.
     */
    protected final void setLocalizeStyle(String packageName) {
        localizeButton.setVisibility(View.VISIBLE);
        poweredByLayout.setVisibility(View.GONE);

        switch (packageName) {
            case "com.alvinix.cisme.applock":
                localizeButton.setBackgroundResource(LibResources.drawable.textview_rounded_bg_green);
                break;
            case "com.alvinix.cisme.antivirus":
                localizeButton.setBackgroundResource(LibResources.drawable.textview_rounded_bg_red);
                break;
            case "com.alvinix.cisme.backup":
                localizeButton.setBackgroundResource(LibResources.drawable.textview_rounded_bg_blue);
                break;
            case "com.alvinix.mobile.comodoantitheft":
                localizeButton.setBackgroundResource(LibResources.drawable.textview_rounded_bg_yellow);
                break;
            default:
                break;
        }
    }

    /**
     * Final and empty, so subclasses cannot hook in here; their work goes in setupHeader and
     * setupBody.
     */
    @Override
    public final void onContentReady() {

    }

    protected final void showLikeButton() {
        facebookButton.setVisibility(View.VISIBLE);
        // The four arguments are left, top, right, bottom, and 0 leaves a slot empty, so the icon
        // sits above the text.
        facebookButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.applock_like, 0, 0);
    }

    protected final void showBetaButton() {
        googlePlusButton.setVisibility(View.VISIBLE);
        googlePlusButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.applock_beta, 0, 0);
    }

    protected final void setSupportIcon() {
        supportButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.applock_support, 0, 0);
    }

    protected final void setLocalizeIcon() {
        // Unlike the other icons, this one goes in the left slot, beside the text.
        localizeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.localization, 0, 0, 0);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment's returned view is added to the container by
        // the framework.
        final View rootView = inflater.inflate(LibResources.layout.fragment_about_us, container, false);

        // UI initialization
        banner = (LinearLayout) rootView.findViewById(LibResources.id.about_banner);
        bannerImage = (ImageView) rootView.findViewById(LibResources.id.banner_image);
        versionText = (TextView) rootView.findViewById(LibResources.id.banner_version);
        facebookButton = (Button) rootView.findViewById(LibResources.id.fb_btn);
        googlePlusButton = (Button) rootView.findViewById(LibResources.id.gplus_btn);
        supportButton = (Button) rootView.findViewById(LibResources.id.support_btn);
        localizeButton = (Button) rootView.findViewById(LibResources.id.localize_txt);
        websiteText = (TextView) rootView.findViewById(LibResources.id.footer_website);
        copyrightText = (TextView) rootView.findViewById(LibResources.id.footer_copyright);
        poweredByLayout = (LinearLayout) rootView.findViewById(LibResources.id.powered_by_layout);
        poweredByText = (TextView) rootView.findViewById(LibResources.id.powered_by_text);
        poweredByImage = (ImageView) rootView.findViewById(LibResources.id.powered_by_image);
        legalLayout = (RelativeLayout) rootView.findViewById(LibResources.id.legal_layout);
        legalText = (TextView) rootView.findViewById(LibResources.id.legal_text);
        shareRateLayout = (RelativeLayout) rootView.findViewById(LibResources.id.share_rate_layout);
        rateUsLayout = (LinearLayout) rootView.findViewById(LibResources.id.rate_us_layout);
        rateUsImage = (ImageView) rootView.findViewById(LibResources.id.rate_us_image);
        rateUsText = (TextView) rootView.findViewById(LibResources.id.rate_us_text);
        shareUsLayout = (LinearLayout) rootView.findViewById(LibResources.id.share_us_layout);
        shareUsImage = (ImageView) rootView.findViewById(LibResources.id.share_us_image);
        shareUsText = (TextView) rootView.findViewById(LibResources.id.share_us_text);

        // Both setup calls must follow every lookup, because the helpers they use dereference
        // these fields.
        setupHeader();

        setupBody();

        return rootView;

    }

}
