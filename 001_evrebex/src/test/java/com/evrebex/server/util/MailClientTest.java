/*
 * Sends HTML mail with MailClient over SMTP. A free port is found by binding and closing a
 * ServerSocket, and the mail.smtp.port property points the client at it. With nothing listening
 * the result is "error". With a GreenMail server on that port, a sender whose password matches
 * gets "send" and exactly one message arrives with the right subject and recipient. A sender
 * registered with another password gets "error".
 */
package com.evrebex.server.util;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;

import jakarta.mail.internet.MimeMessage;

import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

public class MailClientTest {

    @Test
    public void deliversToTheSmtpServerAndReportsAnUnreachableOne() throws Exception {
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        // Closing releases the port so GreenMail can bind it later.
        free.close();
        System.setProperty("mail.smtp.port", String.valueOf(port));
        String[] to = { "user001@evrebex.test" };
        assertEquals("error", new MailClient().sendHTMLMail("127.0.0.1", to, null, null,
                "support@evrebex.test", "Nobody listens", "<b>lost</b>", "secret"));

        GreenMail smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", "smtp"));
        smtp.start();
        try {
            // Registers the sender with the password that MailClient sends, so authentication
            // succeeds.
            smtp.setUser("support@evrebex.test", "support@evrebex.test", "secret");
            assertEquals("send", new MailClient().sendHTMLMail("127.0.0.1", to, null, null,
                    "support@evrebex.test", "Build failed", "<b>line 3</b>", "secret"));
            MimeMessage[] got = smtp.getReceivedMessages();
            assertEquals(1, got.length);
            assertEquals("Build failed", got[0].getSubject());
            assertEquals("user001@evrebex.test", got[0].getAllRecipients()[0].toString());

            // This sender's server password differs from the one passed below, so the login is
            // refused.
            smtp.setUser("builds@evrebex.test", "builds@evrebex.test", "other");
            assertEquals("error", new MailClient().sendHTMLMail("127.0.0.1", to, null, null,
                    "builds@evrebex.test", "Wrong password", "<b>refused</b>", "secret"));
        } finally {
            // Stops the server even when an assertion fails, which frees the port.
            smtp.stop();
        }
    }
}
