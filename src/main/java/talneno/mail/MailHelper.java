/*
 * Sends mail without blocking the caller. Each public method fills a MailInfo from the class's
 * fixed SMTP settings plus the caller's recipient, subject and body, then starts a new thread that
 * hands it to a fresh MailSender. The sender's success flag is not returned, so callers cannot
 * learn whether delivery worked.
 */
package talneno.mail;

import androidx.annotation.NonNull;

import java.io.File;

/**
 * 发送邮件帮助类
 */
public class MailHelper {

    private static final String SMTP_HOST = "";

    private static final String SMTP_PORT = "";

    private static final String USERNAME = "";

    private static final String PASSWORD = "";

    /**
     * The body is sent as HTML, with the file added as an attachment.
     */
    public static void sendWithAttachment(final File file, String to, String subject, String content) {
        final MailInfo info = buildMailInfo(to, subject, content);
        final MailSender sender = new MailSender();
        new Thread(new Runnable() {

            @Override
            public void run() {
                sender.sendWithAttachment(info, file);
            }
        }).start();
    }

    /**
     * Sends the body as plain text.
     */
    public static void sendInBackground(String to, String subject, String content) {
        final MailInfo info = buildMailInfo(to, subject, content);
        final MailSender sender = new MailSender();
        new Thread(new Runnable() {

            @Override
            public void run() {
                sender.send(info);
            }
        }).start();

    }

    @NonNull
    private static MailInfo buildMailInfo(String to, String subject, String content) {
        MailInfo info = new MailInfo();
        info.setHost(SMTP_HOST);
        info.setPort(SMTP_PORT);
        info.setAuth(true);
        info.setPassword(PASSWORD);
        info.setUsername(USERNAME);
        // The login name doubles as the sender address, and auth is switched on so that
        // MailSender.send supplies the credentials.
        info.setFrom(USERNAME);
        info.setTo(to);
        info.setSubject(subject);
        info.setBody(content);
        return info;
    }
}
