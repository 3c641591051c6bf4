/*
 * Sends MailInfo messages over SMTP with JavaMail in three forms: plain text, HTML, and HTML with
 * one file attached. Each call creates its own Session from MailInfo.toProperties, builds a
 * MimeMessage with one TO recipient, and calls Transport.send, which blocks until the server
 * answers; MailHelper calls it on a worker thread. The sending methods return true on success and
 * false after printing a MessagingException.
 */
package talneno.mail;

import android.util.Log;

import java.io.File;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

/**
 * 简单妙连接邮件服务器发送邮件的发送器
 */
public class MailSender {
    /**
     * 以文本格式发送邮件
     *
     * @param mailInfo 带发送邮件的信息
     */
    public boolean send(MailInfo mailInfo) {
        // 判断是否需要身份验证
        Session sendMailSession = Session.getInstance(mailInfo.toProperties(),
                mailInfo.isAuth() ? new SmtpAuthenticator(mailInfo.getUsername(), mailInfo.getPassword()) : null);
        // A malformed from or to address throws AddressException, a subtype of MessagingException,
        // so it lands in the catch below like a send failure.
        try {
            Message email = new MimeMessage(sendMailSession);
            email.setFrom(new InternetAddress(mailInfo.getFrom()));
            InternetAddress to = new InternetAddress(mailInfo.getTo());
            email.setRecipient(Message.RecipientType.TO, to);
            email.setSubject(mailInfo.getSubject());
            email.setSentDate(new Date());
            // setText makes a text/plain body.
            email.setText(mailInfo.getBody());
            Transport.send(email);
            return true;
        } catch (MessagingException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 以HTML格式发送邮件
     *
     * @param mailInfo 待发送的邮件信息
     */
    public static boolean sendHtml(MailInfo mailInfo) {
        // 判断是否需要身份验证
        Session sendMailSession = Session.getInstance(mailInfo.toProperties(),
                mailInfo.isAuth() ? new SmtpAuthenticator(mailInfo.getUsername(), mailInfo.getPassword()) : null);
        try {
            // 根据Session获取邮件
            Message email = new MimeMessage(sendMailSession);
            email.setFrom(new InternetAddress(mailInfo.getFrom()));
            InternetAddress to = new InternetAddress(mailInfo.getTo());
            email.setRecipient(Message.RecipientType.TO, to);
            email.setSubject(mailInfo.getSubject());
            email.setSentDate(new Date());
            // A one-part multipart holding the body as UTF-8 HTML, unlike the plain-text body of
            // send.
            Multipart mainPart = new MimeMultipart();
            BodyPart html = new MimeBodyPart();
            html.setContent(mailInfo.getBody(), "text/html; charset=utf-8");
            mainPart.addBodyPart(html);
            email.setContent(mainPart);
            // 发送邮件
            Transport.send(email);
            return true;
        } catch (MessagingException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 发送带附件的邮件
     */
    public boolean sendWithAttachment(MailInfo info, File file) {
        // If building fails, buildMessage has already logged the error and returns whatever it had
        // built, which may be null.
        Message mailMessage = buildMessage(info, file);
        try {
            Transport.send(mailMessage);
            return true;
        } catch (MessagingException e) {
            e.printStackTrace();
        }
        return false;
    }

    private Message buildMessage(final MailInfo info, File file) {
        Properties props = info.toProperties();
        Session sendMailSession = null;
        MimeMessage mailMessage = null;
        try {
            // Always attaches credentials, whatever isAuth says, unlike send and sendHtml.
            sendMailSession = Session.getInstance(props, new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(info.getUsername(), info.getPassword());
                }
            });
            mailMessage = new MimeMessage(sendMailSession);
            mailMessage.setFrom(new InternetAddress(info.getFrom()));
            InternetAddress to = new InternetAddress(info.getTo());
            mailMessage.setRecipient(Message.RecipientType.TO, to);
            mailMessage.setSubject(info.getSubject());

            MimeBodyPart messageBodyPart = new MimeBodyPart();
            // First part: the body as UTF-8 HTML.
            messageBodyPart.setContent((Object) info.getBody(), "text/html;charset=UTF-8");

            MimeMultipart multipart = new MimeMultipart();
            multipart.addBodyPart(messageBodyPart);

            messageBodyPart = new MimeBodyPart();
            // Second part: the file's bytes, with the file's name as the attachment filename.
            // encodeText turns non-ASCII names into an RFC 2047 encoded word and leaves ASCII
            // names unchanged.
            FileDataSource source = new FileDataSource(file);
            DataHandler handler = new DataHandler(source);
            messageBodyPart.setDataHandler(handler);
            messageBodyPart.setFileName(MimeUtility.encodeText(handler.getName()));
            multipart.addBodyPart(messageBodyPart);

            // The mixed subtype tells mail clients that the parts are independent: a body followed
            // by an attachment.
            multipart.setSubType("mixed");
            mailMessage.setContent(multipart);

            // saveChanges fills in derived headers such as MIME-Version and Message-ID before
            // sending.
            mailMessage.saveChanges();
        } catch (Exception e) {
            Log.e("TAG", "");
            e.printStackTrace();
        }
        return mailMessage;
    }

}
