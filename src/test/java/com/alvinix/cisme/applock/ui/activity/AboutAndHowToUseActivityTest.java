/*
 * Checks the about screen and the how-to-use pager under Robolectric. The about test clicks each
 * link and reads the intent the shadow activity recorded for it. It then shows that the support
 * button starts nothing until the shadow package manager has an activity that answers a mailto
 * SENDTO intent, after which the started intent carries the mail intent in EXTRA_INTENT. The
 * how-to-use test rewrites Build.MANUFACTURER by reflection before each launch, because the screen
 * picks its pages from the maker. The original value is kept per test instance and written back
 * after each test, so later tests see it unchanged.
 */
package com.alvinix.cisme.applock.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.alvinix.cisme.applock.R;
import com.alvinix.cisme.applock.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AboutAndHowToUseActivityTest {

    /**
     * JUnit builds a new instance for each test, so this holds the maker as it was before that
     * test rewrote it.
     */
    private final String maker = Build.MANUFACTURER;

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @After
    public void tearDown() {
        // Writes the saved maker back after each test, undoing any rewrite made by howToUse.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker);
    }

    @Test
    public void aboutShowsTheVersionAndEachLinkSendsItsIntent() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.banner_version)).getText().toString());
        // The two arrays run in parallel: clicking links[i] must start a view intent for urls[i].
        int[] links = {R.id.fb_btn, R.id.gplus_btn, R.id.localize_txt};
        String[] urls = {"https://social.example/appvendor", "https://community.example/forum", "https://forms.example/localize"};
        for (int i = 0; i < links.length; i++) {
            about.findViewById(links[i]).performClick();
            // getNextStartedActivity removes the oldest recorded intent, so reading it right after
            // each click keeps each click paired with its own URL.
            assertEquals(urls[i], shadowOf(about).getNextStartedActivity().getDataString());
        }

        // Without a mail app the support button sends nothing; with one it offers the support mail.
        about.findViewById(R.id.support_btn).performClick();
        // A null here means the click started no activity, because nothing resolves a mailto
        // intent yet.
        assertNull(shadowOf(about).getNextStartedActivity());
        ShadowPackageManager packages = shadowOf(about.getPackageManager());
        ComponentName mailApp = new ComponentName("com.example.mail", "com.example.mail.Compose");
        // Registers a fake mail activity whose filter takes SENDTO with the mailto scheme; the
        // default category is needed because implicit intents passed to startActivity are matched
        // only against filters that include it.
        packages.addActivityIfNotPresent(mailApp);
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        mailto.addDataScheme("mailto");
        packages.addIntentFilterForActivity(mailApp, mailto);
        about.findViewById(R.id.support_btn).performClick();
        // The started intent wraps the mail intent in EXTRA_INTENT, so the address and subject are
        // read from that inner intent.
        Intent mail = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@applock.example", mail.getData().getSchemeSpecificPart());
        assertEquals("[Vault Lock][Version 1.0] support", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void howToUseHasPagesForXiaomiAndVivoAndNoneForOppo() {
        ViewPager pager = howToUse("Xiaomi");
        assertEquals(6, pager.getAdapter().getCount());
        // The first page's "fragment_type" argument names the layout it uses, so each maker's test
        // can expect a different layout.
        assertEquals(R.layout.setting_layout, page(pager).getArguments().getInt("fragment_type"));
        assertNotNull(page(pager).getView());
        pager = howToUse("vivo");
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(R.layout.setting_layout_vivo, page(pager).getArguments().getInt("fragment_type"));
        // The third maker gets an adapter with no pages at all.
        assertEquals(0, howToUse("oppo").getAdapter().getCount());
    }

    private static ViewPager howToUse(String maker) {
        // The maker is rewritten before the activity is built, so the screen sees the new value
        // when it fills its pager during setup.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker);
        return (ViewPager) Robolectric.buildActivity(HowToUseActivity.class).setup().get().findViewById(R.id.pager);
    }

    private static Fragment page(ViewPager pager) {
        // getItem(0) asks the adapter for its first page fragment, whose arguments hold the page
        // type.
        return ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0);
    }
}
