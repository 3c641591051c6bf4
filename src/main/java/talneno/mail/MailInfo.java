/*
 * Holds everything needed to send one message: addressing, content and SMTP connection settings.
 * It is filled through setters and read by MailSender. toProperties turns the connection part into
 * JavaMail session properties, while the credentials stay out of them and go to an Authenticator
 * instead.
 */
package talneno.mail;

import java.util.Properties;

public class MailInfo {
    private String to; //邮件收件人

    private String from;//邮件发件人

    private String subject;//邮件主题

    private String body;//邮件内容

    private String[] attachments; //附件的文件名

    private String host; //邮件服务器地址

    private String port;//邮件服务器端口

    private String username; // 登陆邮件服务器的用户
    private String password; // 登陆邮件服务器的密码
    /**
     * Defaults to true, so a bare MailInfo asks for authentication unless setAuth(false) is
     * called.
     */
    private boolean auth = true;// 是否需要身份验证

    /**
     * Builds a new Properties object on each call. Properties is a Hashtable and throws
     * NullPointerException on a null value, so host and port must both be set before calling.
     */
    public Properties toProperties() {
        Properties p = new Properties();
        p.put("mail.smtp.host", host);
        p.put("mail.smtp.port", port);
        p.put("mail.smtp.auth", auth ? "true" : "false");
        return p;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public boolean isAuth() {
        return auth;
    }

    public void setAuth(boolean auth) {
        this.auth = auth;
    }

    public String[] getAttachments() {
        return attachments;
    }

    public void setAttachments(String[] attachments) {
        this.attachments = attachments;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
