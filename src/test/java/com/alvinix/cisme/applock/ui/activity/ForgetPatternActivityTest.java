/*
 * Tests the forgotten-pattern screen. A code is mailed through a GreenMail server that MailServer
 * starts, and it is stored in AppPreferences as six digits that also appear in the mail body.
 * Wrong codes are refused with a toast; the right code starts ChangePatternActivity with
 * "comingFrom" set to "ForgetPattern" and finishes the screen, and a later screen refuses the same
 * code again. The failure test shows that a disconnected network gives the no_connection toast at
 * once with no code stored, while a live network with no server gives mail_send_error only after
 * the send has run. Because that result arrives as a toast posted later, sendCode polls for it.
 */
package com.alvinix.cisme.applock.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;

import com.alvinix.cisme.AppPreferences;
import com.alvinix.cisme.applock.R;
import com.alvinix.cisme.applock.TestSupport;
import com.alvinix.cisme.applock.mail.MailServer;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;

import jakarta.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgetPatternActivityTest {

    private Context context;
    private GreenMail greenMail;

    @Before
    public void setUp() {
        TestSupport.reset();
        context = RuntimeEnvironment.getApplication();
        // The stored address is where the code must be mailed.
        AppPreferences.getInstance(context).setSneakPeakEmail("owner@example.com");
    }

    @After
    public void tearDown() {
        if (greenMail != null) {
            greenMail.stop();
        }
    }

    private ForgetPatternActivity start() {
        // Opens the screen with "comingFrom" set to "LockService", the same way for every test.
        Intent intent = new Intent(context, ForgetPatternActivity.class).putExtra("comingFrom", "LockService");
        return Robolectric.buildActivity(ForgetPatternActivity.class, intent).setup().get();
    }

    /** Clicks "send code" and waits for the toast that the mail handler shows. */
    private String sendCode(ForgetPatternActivity activity) throws InterruptedException {
        // The count is taken before the click, so the loop waits for a new toast instead of
        // returning one shown earlier.
        int shown = ShadowToast.shownToastCount();
        activity.findViewById(R.id.sendSecurityCodeBtn).performClick();
        // Up to 500 rounds of 20 ms, about 10 seconds: the sleep gives the sending thread time,
        // and the idle runs the toast it posts to the main looper. If no toast comes, the latest
        // older one is returned and the caller's assertion fails.
        for (int i = 0; i < 500 && ShadowToast.shownToastCount() == shown; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private String reset(ForgetPatternActivity activity, String code) {
        ((EditText) activity.findViewById(R.id.enterSecurityCode)).setText(code);
        activity.findViewById(R.id.resetPatternBtn).performClick();
        // The toast is read straight after the click. On success the returned text may be an older
        // toast, which is why the success path is checked through the started intent instead.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void mailedCodeOpensChangePatternOnce() throws Exception {
        greenMail = MailServer.start(context);
        ForgetPatternActivity activity = start();
        assertEquals(context.getString(R.string.check_email_for_code), sendCode(activity));
        MimeMessage mail = MailServer.await(greenMail, 1);
        String code = AppPreferences.getInstance(context).getConfirmationCode();
        assertEquals("owner@example.com", mail.getAllRecipients()[0].toString());
        assertTrue(code.matches("\\d{6}"));
        assertTrue(GreenMailUtil.getBody(mail).contains(code));

        String refused = context.getString(R.string.mail_confirmation_code_error);
        // Both an empty entry and the code with a leading "0" are refused. If the codes were
        // compared as numbers, "0" followed by the code would have matched, so the refusal shows
        // the match is exact.
        assertEquals(refused, reset(activity, ""));
        assertEquals(refused, reset(activity, "0" + code));
        assertNull(shadowOf(activity).getNextStartedActivity());

        reset(activity, code);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChangePatternActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ForgetPattern", next.getStringExtra("comingFrom"));
        assertTrue(activity.isFinishing());

        // A fresh screen refuses the code that was just used, and exactly one toast is shown for
        // that click.
        ForgetPatternActivity again = start();
        int shown = ShadowToast.shownToastCount();
        assertEquals(refused, reset(again, code));
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void sendFailuresShowTheirToasts() throws Exception {
        ForgetPatternActivity activity = start();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected network is kept so it can be put back for the second half of the test.
        NetworkInfo connected = connectivityManager.getActiveNetworkInfo();
        shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        activity.findViewById(R.id.sendSecurityCodeBtn).performClick();
        // The toast is read without waiting, since the no-connection case answers on the click
        // itself.
        assertEquals(context.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
        // No code was stored, so nothing is generated before the connection check passes.
        assertEquals("", AppPreferences.getInstance(context).getConfirmationCode());

        // Network back, but no SMTP server listens on the port.
        shadowOf(connectivityManager).setActiveNetworkInfo(connected);
        // This test never starts GreenMail, so the send fails; tearDown skips stopping because
        // greenMail stays null.
        assertEquals(context.getString(R.string.mail_send_error), sendCode(activity));
    }
}
