/*
 * Sends mail through EmailSender to a GreenMail server started for each test on the app's SMTP
 * settings, then reads the received messages back. The welcome case checks the recipient and
 * subject. The sneak-peek case writes a small JPEG to a temp file and sets the recipient in
 * AppPreferences. It then checks that the text part names the app and the time, and that the
 * attachment keeps the file's name and bytes.
 */
package com.alvinix.cisme.applock.mail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alvinix.cisme.AppPreferences;
import com.alvinix.cisme.applock.R;
import com.alvinix.cisme.applock.TestSupport;
import com.icegreen.greenmail.util.GreenMail;

import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmailSenderTest {

    private Context context;
    private GreenMail greenMail;

    @Before
    public void setUp() {
        TestSupport.reset();
        context = RuntimeEnvironment.getApplication();
        greenMail = MailServer.start(context);
    }

    @After
    public void tearDown() {
        greenMail.stop();
    }

    @Test
    public void welcomeAndSneakPeekMailsArrive() throws Exception {
        // As CreatePatternActivity sends it at the end of setup: no handler.
        EmailSender.send(context, "owner@example.com", null);
        // Blocks until the first message arrives and fails after ten seconds.
        MimeMessage welcome = MailServer.await(greenMail, 1);
        assertEquals("owner@example.com", welcome.getAllRecipients()[0].toString());
        assertEquals(context.getString(R.string.mail_welcome_subject), welcome.getSubject());

        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 0x10, 'J', 'F', 'I', 'F', 0, (byte) 0xFF, (byte) 0xD9};
        File photo = File.createTempFile("capture", ".jpg");
        Files.write(photo.toPath(), jpeg);
        // The sneak-peek mail reads its recipient from preferences, not from an argument.
        AppPreferences.getInstance(context).setSneakPeakEmail("owner@example.com");
        // The time is passed in seconds. The check below formats that value times 1000 as
        // milliseconds, in the default locale and time zone.
        EmailSender.sendSneakPeakMail(context, photo.getAbsolutePath(), "Gallery", 1700000000L);
        MimeMessage peek = MailServer.await(greenMail, 2);
        assertEquals("owner@example.com", peek.getAllRecipients()[0].toString());
        // Read through data sources: GreenMail's jakarta.mail would pick the app's javax handlers from the mailcap.
        MimeMultipart parts = new MimeMultipart(peek.getDataHandler().getDataSource());
        String text = new String(parts.getBodyPart(0).getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(text.contains("Gallery"));
        assertTrue(text.contains(DateFormat.getDateTimeInstance().format(new Date(1700000000000L))));
        // Part 0 holds the text and part 1 the photo, attached under the temp file's name.
        assertEquals(photo.getName(), parts.getBodyPart(1).getFileName());
        assertArrayEquals(jpeg, parts.getBodyPart(1).getInputStream().readAllBytes());
    }
}
