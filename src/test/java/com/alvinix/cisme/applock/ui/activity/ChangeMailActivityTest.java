/*
 * Checks the change-mail screen against a GreenMail SMTP server started through MailServer. An
 * address the screen rejects shows the lockpattern_email_error toast and leaves both the stored
 * sneak-peek address and the open screen unchanged. A valid address is stored and closes the
 * screen, and a notice mail to the new address with the mail_change_subject subject reaches the
 * server. The server is started inside the test and stopped in tearDown.
 */
package com.alvinix.cisme.applock.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import com.alvinix.cisme.AppPreferences;
import com.alvinix.cisme.applock.R;
import com.alvinix.cisme.applock.TestSupport;
import com.alvinix.cisme.applock.mail.MailServer;
import com.icegreen.greenmail.util.GreenMail;

import jakarta.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangeMailActivityTest {

    private Context context;
    private GreenMail greenMail;

    @Before
    public void setUp() {
        TestSupport.reset();
        context = RuntimeEnvironment.getApplication();
        // Seeds an earlier address so the test can show that a rejected entry keeps it.
        AppPreferences.getInstance(context).setSneakPeakEmail("old@example.com");
    }

    @After
    public void tearDown() {
        // The field stays null if the test fails before starting the server, so the check avoids a
        // NullPointerException during cleanup.
        if (greenMail != null) {
            greenMail.stop();
        }
    }

    @Test
    public void validAddressIsSavedAndNoticeArrives() throws Exception {
        // The server is started before the screen is built and before the click that sends the
        // notice.
        greenMail = MailServer.start(context);
        ChangeMailActivity activity = Robolectric.buildActivity(ChangeMailActivity.class).setup().get();
        EditText emailField = (EditText) activity.findViewById(R.id.emailEdtText);

        emailField.setText("not-an-address");
        activity.findViewById(R.id.footerButton).performClick();
        assertEquals(context.getString(R.string.lockpattern_email_error), ShadowToast.getTextOfLatestToast());
        assertEquals("old@example.com", AppPreferences.getInstance(context).getSneakPeakEmail());
        assertFalse(activity.isFinishing());

        emailField.setText("new@example.com");
        activity.findViewById(R.id.footerButton).performClick();
        assertEquals("new@example.com", AppPreferences.getInstance(context).getSneakPeakEmail());
        assertTrue(activity.isFinishing());
        // The notice is read through MailServer.await with a count of 1, after the screen has
        // already finished.
        MimeMessage notice = MailServer.await(greenMail, 1);
        assertEquals("new@example.com", notice.getAllRecipients()[0].toString());
        assertEquals(context.getString(R.string.mail_change_subject), notice.getSubject());
    }
}
