/*
 * Sends one plain-text message over SMTP with login. The class is its own Authenticator, so the
 * session built in sendMail asks this instance for the user and password given to the constructor.
 * The host and port are static and shared by every instance, so changing them affects each later
 * send.
 */
package com.syrelio.taxicity;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends a text message by SMTP through mailhost:port, logged in as user.
 */
public class MailSenderClass extends Authenticator {
    public static String mailhost = "smtp.mail.example";
    public static String port = "25";
    private String user;
    private String password;

    public MailSenderClass(String user, String password) {
        this.user = user;
        this.password = password;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(user, password);
    }

    // filename: no attachment is sent (Mail_send passes "")
    public void sendMail(String subject, String body, String sender, String recipients, String filename) throws Exception {
        Properties props = new Properties();
        props.setProperty("mail.smtp.host", mailhost);
        props.setProperty("mail.smtp.port", port);
        // With auth switched on, the session calls getPasswordAuthentication while Transport.send
        // runs.
        props.setProperty("mail.smtp.auth", "true");
        MimeMessage message = new MimeMessage(Session.getInstance(props, this));
        message.setFrom(new InternetAddress(sender));
        // InternetAddress.parse accepts a comma-separated list, so recipients may hold several
        // addresses.
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
        message.setSubject(subject, "UTF-8");
        message.setText(body, "UTF-8");
        // Transport.send blocks the calling thread until the server accepts the message, and
        // throws if it does not.
        Transport.send(message);
    }
}
