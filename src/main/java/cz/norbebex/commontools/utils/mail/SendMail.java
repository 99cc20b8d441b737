/*
 * Builds and sends an email through one SMTP host whose settings live in a Properties object
 * filled by the constructors. The convenience send overloads wrap their single recipient and
 * optional file into arrays and delegate to the full send. That method filters addresses,
 * assembles either a single-part or a multipart MIME message, and hands it to Transport with the
 * stored credentials. Failures are not thrown; they are logged and reported as a false return.
 */
package cz.norbebex.commontools.utils.mail;

import java.io.File;
import java.io.Serializable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class SendMail implements Serializable {

    private static final Logger LOG = Logger.getLogger(SendMail.class.getName());
    /**
     * Holds the session settings. Every send reads it both to create the Session and to fetch the
     * user name and password passed to Transport.
     */
    private final Properties props = new Properties();
    /**
     * MIME type applied to the body only when the caller marks it as HTML; plain bodies go through
     * setText instead.
     */
    private final String contentType; //"text/plain; charset=utf-8" "text/html; charset=utf-8"

    /** Vytvori odesilac posty pres zadany SMTP server.
     * 
     * @param mailSmtpHost
     * @param contentType 
     */
    public SendMail(final String mailSmtpHost, final String contentType) {
        this.props.put("mail.smtp.host", mailSmtpHost);
        this.contentType = contentType;
    }

    public SendMail(final String mailSmtpHost, final String contentType, final String smtpUser, final String smtpPassword) {
        this(mailSmtpHost, contentType);
        // Properties is a Hashtable, so a null user or password here throws NullPointerException.
        // Without this constructor both properties are absent and Transport receives null for both
        // credentials.
        this.props.put("mail.user", smtpUser);
        this.props.put("mail.password", smtpPassword);
    }
    
    public final boolean send(final String from, final String subject, final String body, final String recipientTo){
        // Sends a plain-text message to one recipient with no copies or attachments.
        return this.send(from, subject, body, false, new String[] {recipientTo}, null, null, null);
    }

    public final boolean send(final String from, final String subject, final String body, final boolean isBodyHTML, final String recipientTo){
        return this.send(from, subject, body, isBodyHTML, new String[] {recipientTo}, null, null, null);
    }
    
    public final boolean send(final String from, final String subject, final String body, final String recipientTo, final File file){
        // A null file becomes a null array, so the message is sent as a single part rather than as
        // a multipart with no attachments.
        return this.send(from, subject, body, false, new String[] {recipientTo}, null, null, file == null ? null : new File[] {file});
    }

    public final boolean send(final String from, final String subject, final String body, final String recipientTo, final String recipientCC, final String recipientBCC, final File file){
        // Each single CC or BCC is wrapped even when null; the loops in the full send then log it
        // as an invalid recipient and skip it.
        return this.send(from, subject, body, false, new String[] {recipientTo}, new String[] {recipientCC}, new String[] {recipientBCC}, file == null ? null : new File[] {file});
    }

    public final boolean send(final String from, String subject, String body, final boolean isBodyHTML, final String[] recipientsTo, final String[] recipientsCC, final String[] recipientsBCC, final File[] files) {
        
        // A new Session is created on each call from the shared properties.
        Session session = Session.getInstance(this.props);
        try {
            MimeMessage message = new MimeMessage(session);
            message.setFrom(new InternetAddress(from));
            // recipientsTo is the only array not checked for null; a null here throws inside the
            // try, so the call ends with false.
            for (String recipient : recipientsTo) {
                // A recipient is kept only if it is non-null and contains both "@" and "."; for
                // example "user@host" is logged and dropped while the other addresses are still
                // added.
                if (recipient != null && recipient.contains("@") && recipient.contains(".")) {
                    message.addRecipient(Message.RecipientType.TO, new InternetAddress(recipient));
                } else {
                    LOG.log(Level.WARNING, "Recipient not valid - IGNORED: {0}", recipient);
                }
            }
            if (recipientsCC != null) {
                for (String recipient : recipientsCC) {
                    if (recipient != null && recipient.contains("@") && recipient.contains(".")) {
                        message.addRecipient(Message.RecipientType.CC, new InternetAddress(recipient));
                    } else {
                        LOG.log(Level.WARNING, "Recipient CC not valid - IGNORED: {0}", recipient);
                    }
                }
            }
            if (recipientsBCC != null) {
                for (String recipient : recipientsBCC) {
                    if (recipient != null && recipient.contains("@") && recipient.contains(".")) {
                        message.addRecipient(Message.RecipientType.BCC, new InternetAddress(recipient));
                    } else {
                        LOG.log(Level.WARNING, "Recipient BCC not valid - IGNORED: {0}", recipient);
                    }
                }
            }
            message.setSubject(subject);
            // With attachments, the body becomes the first part of a multipart, followed by one
            // part per file named after that file. An empty files array takes the single-part
            // branch.
            if (files != null && files.length != 0) {
                BodyPart messageBodyPart = new MimeBodyPart();        
                //2) Fill the message
                if (isBodyHTML) {
                    messageBodyPart.setContent(body, contentType);
                }
                else
                {
                    messageBodyPart.setText(body);
                }
                Multipart multipart = new MimeMultipart();
                multipart.addBodyPart(messageBodyPart);
                //3 attachment
                for (File file: files)
                {
                    messageBodyPart = new MimeBodyPart();
                    DataSource source = new FileDataSource(file);
                    messageBodyPart.setDataHandler(new DataHandler(source));
                    messageBodyPart.setFileName(file.getName());
                    multipart.addBodyPart(messageBodyPart);
                }
                message.setContent(multipart);
            } else {
                if (isBodyHTML) {
                    message.setContent(body, contentType);
                } else {
                    message.setText(body);
                }
            }
            // Sends with the stored user and password; true is returned only after Transport.send
            // completes without an exception.
            Transport.send(message, this.props.getProperty("mail.user"), this.props.getProperty("mail.password"));
            return true;
        } catch (Exception ex) {
            // Any exception from addressing, assembly or sending ends here and is reported only
            // through the log and the false return.
            LOG.log(Level.SEVERE, "Chyba pri pokusu odeslat email.", ex);
        }
        return false;
    }

}
