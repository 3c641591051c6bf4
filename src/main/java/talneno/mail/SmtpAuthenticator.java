/*
 * Supplies a fixed username and password whenever a JavaMail Session asks for SMTP credentials.
 * MailSender passes one in when MailInfo.isAuth is true.
 */
package talneno.mail;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * SMTP身份验证器
 */
public class SmtpAuthenticator extends Authenticator {

    String username = null;
    String password = null;

    /**
     * Leaves both credentials null.
     */
    public SmtpAuthenticator() {

    }

    public SmtpAuthenticator(String username, String password) {
        this.username = username;
        this.password = password;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(this.username, this.password);
    }
}
