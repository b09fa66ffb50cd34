/*
 * Builds and sends plain or single-attachment mails over SMTP, starting a new thread for each
 * mail. The four public methods take the subject and body from string resources, and all of them
 * pass through sendMail. sendMail reads the host, port and sender on the calling thread and does
 * the network work on the new thread. Only the confirmation-code path keeps state: it saves the
 * generated code in AppPreferences before the mail is sent, so the code is saved even if sending
 * fails.
 */
package com.alvinix.cisme.applock.mail;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.alvinix.cisme.AppPreferences;
import com.alvinix.cisme.applock.R;

import java.security.SecureRandom;
import java.text.DateFormat;
import java.util.Date;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends the app's mails over SMTP (host, port and sender are the mail_smtp_* resources) on a
 * background thread. A given handler gets what == 1 when the mail went out, 0 when it did not.
 */
public final class EmailSender {

    private static final String TAG = "EmailSender";

    private EmailSender() {
    }

    public static void sendConfirmationCode(Context context, String address, Handler handler) {
        // nextInt(1000000) gives 0 to 999999, and %06d pads it to six digits, so 4217 becomes
        // 004217.
        String code = String.format("%06d", new SecureRandom().nextInt(1000000));
        AppPreferences.getInstance(context).setConfirmationCode(code);
        sendMail(context, address, context.getString(R.string.mail_code_subject),
                context.getString(R.string.mail_code_body, code), null, handler);
    }

    public static void send(Context context, String address, Handler handler) {
        sendMail(context, address, context.getString(R.string.mail_welcome_subject),
                context.getString(R.string.mail_welcome_body), null, handler);
    }

    public static void sendMailChangeNotice(Context context, String address, Handler handler) {
        sendMail(context, address, context.getString(R.string.mail_change_subject),
                context.getString(R.string.mail_change_body), null, handler);
    }

    /**
     * No handler is passed, so the result of this mail shows only in the log.
     */
    public static void sendSneakPeakMail(Context context, String filePath, String appName, long timeInSeconds) {
        // The time is given in seconds and multiplied by 1000 for Date's milliseconds; for
        // example, 90 becomes 90000 ms.
        String time = DateFormat.getDateTimeInstance().format(new Date(timeInSeconds * 1000));
        sendMail(context, AppPreferences.getInstance(context).getSneakPeakEmail(),
                context.getString(R.string.mail_sneak_peak_subject),
                context.getString(R.string.mail_sneak_peak_body, appName, time), filePath, null);
    }

    private static void sendMail(Context context, final String address, final String subject, final String body,
                                 final String attachmentPath, final Handler handler) {
        // Resources are read here, before the thread starts, and captured as finals for the
        // Runnable.
        final Properties properties = new Properties();
        properties.put("mail.smtp.host", context.getString(R.string.mail_smtp_host));
        properties.put("mail.smtp.port", String.valueOf(context.getResources().getInteger(R.integer.mail_smtp_port)));
        final String sender = context.getString(R.string.mail_sender);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // This stays 0 unless Transport.send returns without throwing, so a bad address, a
                // missing attachment or an SMTP error all report 0.
                int result = 0;
                try {
                    MimeMessage message = new MimeMessage(Session.getInstance(properties));
                    message.setFrom(new InternetAddress(sender));
                    message.setRecipients(MimeMessage.RecipientType.TO, InternetAddress.parse(address));
                    message.setSubject(subject);
                    // Without an attachment, the text is the whole message; otherwise the text and
                    // the file become two parts of a multipart body.
                    if (attachmentPath == null) {
                        message.setText(body);
                    } else {
                        MimeBodyPart textPart = new MimeBodyPart();
                        textPart.setText(body);
                        MimeBodyPart filePart = new MimeBodyPart();
                        filePart.attachFile(attachmentPath);
                        MimeMultipart multipart = new MimeMultipart();
                        multipart.addBodyPart(textPart);
                        multipart.addBodyPart(filePart);
                        message.setContent(multipart);
                    }
                    Transport.send(message);
                    result = 1;
                } catch (Exception e) {
                    // A failure is only logged; there is no retry.
                    Log.e(TAG, "Mail to " + address + " not sent", e);
                }
                // sendEmptyMessage delivers on the handler's own looper, so the caller gets the
                // result on its thread, not on this one.
                if (handler != null) {
                    handler.sendEmptyMessage(result);
                }
            }
        }).start();
    }
}
