package com.alvinix.cisme.applock.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.alvinix.cisme.applock.R;
import com.alvinix.cisme.comodolib.uilib.fragment.AboutFragment;
import com.alvinix.cisme.comodolib.util.AccountResolver;
import com.alvinix.cisme.comodolib.util.WebLauncher;

/** Represents the "About us" screen which contains some links and version info.*/
public final class AboutUsFragment extends AboutFragment {
    /**
     * One listener serves all the link views; the switch on the view id picks the action, and an
     * id with no case falls to default and is ignored.
     */
    private View.OnClickListener linkClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.fb_btn:
                    WebLauncher.openUrl(getActivity(), "https://social.example/appvendor");
                    break;
                case R.id.gplus_btn:
                    WebLauncher.openUrl(getActivity(), "https://community.example/forum");
                    break;
                case R.id.localize_txt:
                    WebLauncher.openUrl(getActivity(), "https://forms.example/localize");
                    break;
                case R.id.support_btn:
                    Context activity = getActivity();
                    String address = getString(R.string.about_us_e_mail);

                    // The subject is built from bracketed parts; for example, app name X, version
                    // text V and support word S give "[X][V] S".
                    String appName = "[" + getString(R.string.app_name) + "]";
                    // Uses the same version text that setupHeader shows, built from the app
                    // version that AccountResolver reads through the package manager.
                    String version = "[" + String.format(getString(R.string.about_us_version,
                            AccountResolver.getAppVersion(getActivity(), getActivity().getPackageManager()))) + "]";
                    String support = getString(R.string.support);

                    String subject = appName + version + " " + support;

                    try {
                        // The SENDTO intent carries the address in a mailto URI and is tried
                        // first; the SEND intent with an rfc822 type and an EXTRA_EMAIL array is
                        // the fallback.
                        Intent dataIntent = new Intent(Intent.ACTION_SENDTO,
                                Uri.fromParts("mailto", address, null));
                        Intent multipleIntpent = new Intent(Intent.ACTION_SEND);
                        multipleIntpent.setType("message/rfc822");
                        multipleIntpent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});

                        Intent emailIntent = null;
                        PackageManager pkgManager = activity.getPackageManager();
                        // resolveActivity returns null when no installed app handles the intent,
                        // so each branch is taken only if something can receive it.
                        if (dataIntent.resolveActivity(pkgManager) != null) {
                            emailIntent = dataIntent;
                        } else if (multipleIntpent.resolveActivity(pkgManager) != null) {
                            emailIntent = multipleIntpent;
                        } else {
                            // With neither intent resolvable there is nothing to launch; throwing
                            // jumps to the catch, which logs the exception and leaves the screen
                            // as it is.
                            throw new Exception();
                        }

                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

                        // The body has three lines giving OS release, device model and
                        // manufacturer, each with a bracketed label, such as "[label]: value".
                        emailIntent.putExtra(Intent.EXTRA_TEXT, "[" + activity.getString(com.alvinix.cisme.applock.R.string.os_version) + "]: " + Build.VERSION.RELEASE + "\n" +
                                "[" + activity.getString(com.alvinix.cisme.applock.R.string.device_model) + "]: " + Build.MODEL + "\n" +
                                "[" + activity.getString(com.alvinix.cisme.applock.R.string.device_vendor) + "]: " + Build.MANUFACTURER
                        );
                        // The chooser has an empty title and lists every app that handles the
                        // chosen intent.
                        activity.startActivity(Intent.createChooser(emailIntent, ""));
                    } catch (Exception e) {
                        Log.e("WebViewUtil", e.getMessage(), e);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void setupHeader() {
        setBannerLogo();
        setBannerBackground();

        // The version string resource takes the app version as its format argument.
        setVersionText(String.format(getString(R.string.about_us_version,
                AccountResolver.getAppVersion(getActivity(), getActivity().getPackageManager()))));

        showLikeButton();
        showBetaButton();
        setSupportIcon();
        setWebsiteText(getString(R.string.about_us_website));
        setCopyrightText(getString(R.string.about_us_copyright));
        setLocalizeStyle(getActivity().getPackageName());
        setLocalizeIcon();
    }

    @Override
    public void setupBody() {
        // The same listener object handles every link, so the click behaviour lives only in
        // linkClickListener.
        setClickListeners(linkClickListener);
    }
}
