package com.alvinix.cisme.applock.mail;

import android.content.Context;

import com.alvinix.cisme.applock.R;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;

/**
 * A real SMTP server (GreenMail) on the host and port of the app's mail_smtp_* resources, so the
 * mails of EmailSender arrive on this machine and nowhere else.
 */
public final class MailServer {

    private MailServer() {
    }

    public static GreenMail start(Context context) {
        GreenMail greenMail = new GreenMail(new ServerSetup(context.getResources().getInteger(R.integer.mail_smtp_port),
                context.getString(R.string.mail_smtp_host), ServerSetup.PROTOCOL_SMTP));
        greenMail.start();
        return greenMail;
    }

    /** Waits (up to 10 s) for the count-th mail and returns it. */
    public static MimeMessage await(GreenMail greenMail, int count) {
        if (!greenMail.waitForIncomingEmail(10000, count)) {
            throw new AssertionError("mail " + count + " did not arrive");
        }
        return greenMail.getReceivedMessages()[count - 1];
    }
}
