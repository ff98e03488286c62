package com.quanetia.android.mail;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends HTML mail over SMTP (JavaMail). The server and sender come from the JavaMail properties
 * mail.smtp.host, mail.smtp.port and mail.from (system properties), defaulting to the mail
 * server of the mail.example domain the recipients belong to.
 */
public class EmailUtils {

    private static final String DEFAULT_SMTP_HOST = "smtp.mail.example";
    private static final String DEFAULT_SMTP_PORT = "25";
    private static final String DEFAULT_SENDER = "bioid@mail.example";
    private static final String CONTENT_TYPE_HTML = "text/html;charset=UTF-8";

    private EmailUtils() {
        throw new AssertionError();
    }

    /**
     * Sends content (HTML) with subject to recipients. True when the server took the mail; false
     * when there is no recipient. A failure to send throws.
     */
    public static boolean sendEmail(List<String> recipients, String subject, String content) throws MessagingException {
        return sendEmail(recipients, subject, null, content);
    }

    /**
     * As {@link #sendEmail(List, String, String)}, with attachment attached when it is not null.
     */
    public static boolean sendEmail(List<String> recipients, String subject, File attachment, String content) throws MessagingException {
        if (recipients == null || recipients.isEmpty()) {
            return false;
        }
        Properties props = new Properties();
        props.putAll(System.getProperties());
        props.putIfAbsent("mail.smtp.host", DEFAULT_SMTP_HOST);
        props.putIfAbsent("mail.smtp.port", DEFAULT_SMTP_PORT);
        props.putIfAbsent("mail.from", DEFAULT_SENDER);
        props.putIfAbsent("mail.smtp.connectiontimeout", "10000");
        props.putIfAbsent("mail.smtp.timeout", "10000");
        Session session = Session.getInstance(props);

        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(props.getProperty("mail.from")));
        InternetAddress[] to = new InternetAddress[recipients.size()];
        for (int i = 0; i < to.length; i++) {
            to[i] = new InternetAddress(recipients.get(i));
        }
        message.setRecipients(Message.RecipientType.TO, to);
        message.setSubject(subject, "UTF-8");
        message.setSentDate(new Date());

        if (attachment == null) {
            message.setContent(content, CONTENT_TYPE_HTML);
        } else {
            MimeMultipart multipart = new MimeMultipart();
            MimeBodyPart body = new MimeBodyPart();
            body.setContent(content, CONTENT_TYPE_HTML);
            multipart.addBodyPart(body);
            MimeBodyPart file = new MimeBodyPart();
            try {
                file.attachFile(attachment);
            } catch (IOException e) {
                throw new MessagingException("Cannot attach " + attachment, e);
            }
            multipart.addBodyPart(file);
            message.setContent(multipart);
        }
        Transport.send(message);
        return true;
    }
}
