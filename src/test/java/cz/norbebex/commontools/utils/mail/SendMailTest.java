/*
 * Each test runs against a local GreenMail SMTP server that is started before it and stopped after
 * it. SendMail sends real mails, and the test inspects what arrives. The cases cover a plain
 * message, HTML with attachments, mixed valid and invalid recipients, and null attachments. They
 * also cover a false result when no recipient is valid or login fails, and a second sender that
 * must use its own host.
 */
package cz.norbebex.commontools.utils.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/** SendMail vzdy pouziva port 25, proto GreenMail posloucha na 127.0.0.1:25. */
class SendMailTest {

    private GreenMail greenMail;

    @BeforeEach
    void startServer() {
        // The server binds to loopback. If port 25 is busy or the process may not bind it, every
        // test fails here.
        greenMail = new GreenMail(new ServerSetup(25, "127.0.0.1", "smtp"));
        greenMail.start();
    }

    @AfterEach
    void stopServer() {
        greenMail.stop();
    }

    @Test
    void sendsPlainMail() throws Exception {
        assertTrue(new SendMail("localhost", "text/plain; charset=utf-8")
                .send("from@example.org", "Predmet", "Telo zpravy", "to@example.org"));
        // Index 0 is this test's mail, because each test starts a fresh server with no messages.
        MimeMessage message = greenMail.getReceivedMessages()[0];
        assertEquals("Predmet", message.getSubject());
        // trim allows for trailing line breaks in the received body.
        assertEquals("Telo zpravy", ((String) message.getContent()).trim());
        assertEquals("to@example.org", message.getRecipients(Message.RecipientType.TO)[0].toString());
    }

    @Test
    void sendsHtmlWithAttachmentsToAllValidRecipients(@TempDir Path dir) throws Exception {
        File a = Files.writeString(dir.resolve("a.txt"), "prvni").toFile();
        File b = Files.writeString(dir.resolve("b.xml"), "<b/>").toFile();
        assertTrue(new SendMail("localhost", "text/html; charset=utf-8").send("from@example.org", "HTML",
                "<p>ahoj</p>", true, new String[] {"to1@example.org", "not-an-address", "to2@example.org"},
                new String[] {"cc@example.org"}, new String[] {"bcc@example.org", null}, new File[] {a, b}));
        // There are four deliveries: the invalid address is skipped instead of failing the whole
        // send, and the null BCC entry is ignored.
        assertEquals(4, greenMail.getReceivedMessages().length);
        for (String recipient : List.of("to1@example.org", "to2@example.org", "cc@example.org", "bcc@example.org")) {
            GreenMailUser user = greenMail.getManagers().getUserManager().getUserByEmail(recipient);
            // Each valid address must hold exactly one message, so no recipient is sent to twice.
            assertEquals(1, greenMail.getManagers().getImapHostManager().getInbox(user).getMessageCount(), recipient);
        }
        MimeMultipart multipart = (MimeMultipart) greenMail.getReceivedMessages()[0].getContent();
        // There is one part for the HTML text plus one per attached file, in array order.
        assertEquals(3, multipart.getCount());
        assertTrue(multipart.getBodyPart(0).getContentType().startsWith("text/html; charset=utf-8"));
        assertEquals("<p>ahoj</p>", multipart.getBodyPart(0).getContent());
        assertEquals("a.txt", multipart.getBodyPart(1).getFileName());
        assertEquals("b.xml", multipart.getBodyPart(2).getFileName());
    }

    @Test
    void nullFileSendsWithoutAttachment() throws Exception {
        SendMail sendMail = new SendMail("localhost", "text/plain");
        // The cast selects the overload that takes a single File, and null there still sends a
        // mail without an attachment.
        assertTrue(sendMail.send("from@example.org", "S", "B", "to@example.org", (File) null));
        // The seven-argument overload adds a CC address with the last two arguments null. It
        // delivers to TO and CC, so with the first mail the count is 1 + 2 = 3.
        assertTrue(sendMail.send("from@example.org", "S", "B", "to@example.org", "cc@example.org", null, null));
        assertEquals(3, greenMail.getReceivedMessages().length);
        assertEquals("B", ((String) greenMail.getReceivedMessages()[2].getContent()).trim());
    }

    @Test
    void noValidRecipientReturnsFalse() {
        // nobody is not a valid address, so no recipient remains, send returns false and nothing
        // is delivered.
        assertFalse(new SendMail("localhost", "text/plain").send("from@example.org", "S", "B", "nobody"));
        assertEquals(0, greenMail.getReceivedMessages().length);
    }

    @Test
    void logsInWithUserAndPassword() {
        greenMail.setUser("user@example.org", "login", "heslo");
        // With the wrong password authentication fails and nothing arrives. The matching password
        // then delivers exactly one mail.
        assertFalse(new SendMail("localhost", "text/plain", "login", "spatne")
                .send("from@example.org", "S", "B", "to@example.org"));
        assertEquals(0, greenMail.getReceivedMessages().length);
        assertTrue(new SendMail("localhost", "text/plain", "login", "heslo")
                .send("from@example.org", "S", "B", "to@example.org"));
        assertEquals(1, greenMail.getReceivedMessages().length);
    }

    @Test
    void laterSenderUsesItsOwnHost() {
        assertTrue(new SendMail("localhost", "text/plain").send("from@example.org", "S", "B", "to@example.org"));
        // The second instance must connect to its own unresolvable host and fail rather than reuse
        // localhost, so the count stays at 1.
        assertFalse(new SendMail("nosuchhost.invalid", "text/plain").send("from@example.org", "S", "B", "to@example.org"));
        assertEquals(1, greenMail.getReceivedMessages().length);
    }
}
