/*
 * Sends HTML-typed e-mail over authenticated SMTP with JavaMail, either directly or through a
 * background worker. Each send method writes host, user, password and flags into the JVM-wide
 * system properties. It then opens a session with an inner authenticator holding the sender and
 * password, builds a message with TO, CC and BCC lists and a single HTML body part, and hands it
 * to Transport. The static asynchronous entry point packs its arguments into an Object array, puts
 * it on a shared static queue and wakes one lazily started MailerThread, which takes entries under
 * the queue's monitor and sends each through the password-taking sendHTMLMail.
 */
package com.evrebex.server.util;

import com.evrebex.comm.Queue;
import com.evrebex.dataobjects.Constants;

import java.net.URLEncoder;
import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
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

/**
 * <p>
 * Utility class to send e-mail.
 * </p>
 * 
 */
public class MailClient {

    /**
     * Default SMTP password used by sendMail and the seven-argument sendHTMLMail; the
     * eight-argument variant takes its password as a parameter instead.
     */
    public static final String SMTP_AUTH_PWD = Constants.MAIL_PASSWORD;

    public MailClient() {
    }

    /**
     * Sends one message authenticated with the sender address and SMTP_AUTH_PWD, and reports
     * nothing back: failures inside the try block are printed and swallowed. A null to array or
     * null entries in any list are tolerated, and a null text becomes an empty body.
     */
    public void sendMail(String host, String[] to, String[] cc, String[] bcc,
            String from, String subject, String text) {

        boolean debug = false;

        // System.getProperties() is the JVM-wide property set, so these puts change it for every
        // thread and every later call, and the variants overwrite one another's values (mail.debug
        // flips between true and false). Properties rejects null values, so a null host, from or
        // password throws NullPointerException here, before the try block, and it reaches the
        // caller.
        Properties props = System.getProperties();
        props.put("mail.smtp.host", host);
        props.put("mail.smtp.auth", "true");
        props.put("mail.debug", "true");
        props.put("mail.smtp.user", from);
        props.put("mail.smtp.password", SMTP_AUTH_PWD);

        // The authenticator answers the server's login challenge with from as the user name; it is
        // consulted because mail.smtp.auth is true.
        Authenticator auth = new SMTPAuthenticator(from, SMTP_AUTH_PWD);

        // Get a mail session
        Session session = Session.getDefaultInstance(props, auth);
        // getDefaultInstance, just above, returns one JVM-wide session built on the first call,
        // and later calls get that same session rather than one built from these arguments.
        // setDebug(false) turns its debug output off even though mail.debug is true in the
        // properties.
        session.setDebug(debug);

        try {
            // create a message
            MimeMessage msg = new MimeMessage(session);
            // InternetAddress throws AddressException, a MessagingException, on an address it
            // cannot parse; that lands in the catch below.
            msg.setFrom(new InternetAddress(from));

            // To
            InternetAddress[] address = new InternetAddress[to.length];
            // The array keeps to.length slots: a null entry is skipped and its slot stays null,
            // e.g. {"a", null} yields a two-slot array whose second slot is null. A null to array
            // throws NullPointerException at to.length, which the Throwable catch prints.
            for (int i = 0; i < to.length; i++) {
                if (to[i] != null) {
                    address[i] = new InternetAddress(to[i]);
                }
            }

            // CC and BCC below are set only when their arrays are non-null, so passing null leaves
            // those headers off the message.
            msg.setRecipients(Message.RecipientType.TO, address);

            // CC
            if (cc != null) {
                // The TO array is already attached to the message and a new array is allocated
                // here, so reusing the variable leaves the TO list unchanged.
                address = new InternetAddress[cc.length];
                for (int i = 0; i < cc.length; i++) {
                    if (cc[i] != null) {
                        address[i] = new InternetAddress(cc[i]);
                    }
                }
                msg.setRecipients(Message.RecipientType.CC, address);
            }

            // BCC
            if (bcc != null) {
                address = new InternetAddress[bcc.length];
                for (int i = 0; i < bcc.length; i++) {
                    if (bcc[i] != null) {
                        address[i] = new InternetAddress(bcc[i]);
                    }
                }
                msg.setRecipients(Message.RecipientType.BCC, address);
            }

            msg.setSubject(subject);
            MimeBodyPart mbp1 = new MimeBodyPart();

            // Replacing null with an empty string keeps the message at one HTML part even without
            // a body.
            if (text == null) {
                text = "";
            }
            // Every body is labelled text/html, including plain strings such as the one main
            // sends.
            mbp1.setContent(text, "text/html");
            // The body goes in as the only part of a MimeMultipart, whose default subtype is
            // mixed, rather than being set on the message directly.
            Multipart mp = new MimeMultipart();
            mp.addBodyPart(mbp1);
            msg.setContent(mp);
            // The sent date is the local clock when the message is built, not when the server
            // delivers it.
            msg.setSentDate(new Date());

            // Transport.send connects to mail.smtp.host, logs in through the authenticator and
            // delivers to all recipients in one call; any failure arrives as a MessagingException.
            Transport.send(msg);

        } catch (MessagingException mex) {
            // sendMail has no return value, so a printed line is the only sign that a message did
            // not go out.
            System.out.println("Exception"
                + "in sendMail(): " + mex.getMessage());
            Exception ex = null;
        } catch (Throwable t) {
            // Runtime errors inside the try, such as a NullPointerException from a null to array,
            // are printed the same way.
            System.out.println("Exception"
                + "in sendMail(): " + t.getMessage());
        }
    }

    /**
     * Same flow as sendMail with the shared password, but it reports the outcome as the string
     * send or error. Only MessagingException is caught, so runtime exceptions, such as a
     * NullPointerException from a null to array, reach the caller.
     */
    public String sendHTMLMail(String host, String[] to, String[] cc,
            String[] bcc, String from, String subject, String text) {

        boolean debug = false;

        Properties props = System.getProperties();
        props.put("mail.smtp.host", host);
        props.put("mail.smtp.auth", "true");
        props.put("mail.debug", "true");
        props.put("mail.smtp.user", from);
        props.put("mail.smtp.password", SMTP_AUTH_PWD);

        Authenticator auth = new SMTPAuthenticator(from, SMTP_AUTH_PWD);

        // Get a mail session
        Session session = Session.getDefaultInstance(props, auth);
        session.setDebug(debug);

        try {
            // create a message
            MimeMessage msg = new MimeMessage(session);
            msg.setFrom(new InternetAddress(from));

            // To
            InternetAddress[] address = new InternetAddress[to.length];
            // Every TO entry is parsed as given; unlike the CC and BCC loops there is no null
            // check here, and text below is also passed through unchanged.
            for (int i = 0; i < to.length; i++) {
                address[i] = new InternetAddress(to[i]);
            }

            msg.setRecipients(Message.RecipientType.TO, address);

            // CC
            if (cc != null) {
                address = new InternetAddress[cc.length];
                for (int i = 0; i < cc.length; i++) {
                    if (cc[i] != null) {
                        address[i] = new InternetAddress(cc[i]);
                    }
                }
                msg.setRecipients(Message.RecipientType.CC, address);
            }

            // BCC
            if (bcc != null) {
                address = new InternetAddress[bcc.length];
                for (int i = 0; i < bcc.length; i++) {
                    if (bcc[i] != null) {
                        address[i] = new InternetAddress(bcc[i]);
                    }
                }
                msg.setRecipients(Message.RecipientType.BCC, address);
            }

            msg.setSubject(subject);
            MimeBodyPart mbp1 = new MimeBodyPart();
            mbp1.setContent(text, "text/html");
            Multipart mp = new MimeMultipart();
            mp.addBodyPart(mbp1);
            msg.setContent(mp);
            msg.setSentDate(new Date());

            Transport.send(msg);
            // send means Transport.send returned without throwing, i.e. the server accepted the
            // message.
            return "send";
        } catch (MessagingException mex) {
            System.out.println("Exception"
                + "in sendMail(): " + mex.getMessage());
            Exception ex = null;
            // error covers every MessagingException alike, from a malformed address to a failed
            // login.
            return "error";
        }

    }

    /**
     * Authenticates with a caller-supplied password and is the variant the background MailerThread
     * calls. It builds a fresh Session with getInstance on each call, so the given credentials
     * take effect instead of those held by the shared default session, and it writes mail.debug as
     * false.
     */
    public String sendHTMLMail(String host, String[] to, String[] cc,
            String[] bcc, String from, String subject, String text,
            String fromEmail_Password) {

        boolean debug = false;

        Properties props = System.getProperties();
        props.put("mail.smtp.host", host);
        props.put("mail.smtp.auth", "true");
        props.put("mail.debug", "false");
        props.put("mail.smtp.user", from);
        // A null password throws NullPointerException from Properties here, outside the try block.
        props.put("mail.smtp.password", fromEmail_Password);

        Authenticator auth = new SMTPAuthenticator(from, fromEmail_Password);

        // Get a mail session
        Session session = Session.getInstance(props, auth);
        session.setDebug(debug);

        try {
            // create a message
            MimeMessage msg = new MimeMessage(session);
            msg.setFrom(new InternetAddress(from));

            // To
            InternetAddress[] address = new InternetAddress[to.length];
            // As in the seven-argument variant, TO entries are parsed without a null check, so
            // each must be a parseable address.
            for (int i = 0; i < to.length; i++) {
                address[i] = new InternetAddress(to[i]);
            }

            msg.setRecipients(Message.RecipientType.TO, address);

            // CC
            if (cc != null) {
                address = new InternetAddress[cc.length];
                for (int i = 0; i < cc.length; i++) {
                    if (cc[i] != null) {
                        address[i] = new InternetAddress(cc[i]);
                    }
                }
                msg.setRecipients(Message.RecipientType.CC, address);
            }

            // BCC
            if (bcc != null) {
                address = new InternetAddress[bcc.length];
                for (int i = 0; i < bcc.length; i++) {
                    if (bcc[i] != null) {
                        address[i] = new InternetAddress(bcc[i]);
                    }
                }
                msg.setRecipients(Message.RecipientType.BCC, address);
            }

            msg.setSubject(subject);
            MimeBodyPart mbp1 = new MimeBodyPart();
            mbp1.setContent(text, "text/html");
            Multipart mp = new MimeMultipart();
            mp.addBodyPart(mbp1);
            msg.setContent(mp);
            msg.setSentDate(new Date());

            Transport.send(msg);
            return "send";
        } catch (MessagingException mex) {
            System.out.println("Exception"
                + "in sendMail(): " + mex.getMessage());
            // The stack trace is the only diagnostic for mails sent through the queue, because the
            // worker discards the returned string.
            mex.printStackTrace();
            Exception ex = null;
            return "error";
        }

    }

    /**
     * Supplies the stored user name and password when JavaMail asks for credentials during the
     * SMTP login. It is a non-static inner class, so instances are created only from within a
     * MailClient object.
     */
    private class SMTPAuthenticator extends javax.mail.Authenticator {
        String username = null;
        String password = null;

        private SMTPAuthenticator(String SMTP_AUTH_USER, String SMTP_AUTH_PWD) {
            username = SMTP_AUTH_USER;
            password = SMTP_AUTH_PWD;
        }

        /**
         * JavaMail calls this when the server requests a login; it returns the pair captured at
         * construction every time.
         */
        public PasswordAuthentication getPasswordAuthentication() {
            return new PasswordAuthentication(username, password);
        }
    }

    // @synchronized -- mailer_thread has to be initialized only once
    public static synchronized String sendHTMLMail_Asynch(String host,
            String[] to, String[] cc, String[] bcc, String from,
            String subject, String text, String fromEmail_Password) {
        // start the thread if it is not started.
        if (mailer_thread == null || !mailer_thread.isAlive()) {
            // The class lock of this static synchronized method makes the alive check and the
            // start one step, so concurrent callers start a single worker; a worker whose run has
            // ended is replaced by a new one.
            mailer_thread = new MailerThread();
            mailer_thread.start();
        }
        // The element order is a contract with MailerThread.run, which casts each slot by index:
        // host, to, cc, bcc, from, subject, text, password. Reordering here without changing those
        // casts gives a ClassCastException or mismatched fields for every queued mail.
        Object[] m_c = { host, to, cc, bcc, from, subject, text,
            fromEmail_Password };
        // Putting and notifying under the queue's own monitor pairs with the worker's wait on the
        // same object; notifyAll without holding this monitor would throw
        // IllegalMonitorStateException.
        synchronized (to_be_mailed_queue) {
            to_be_mailed_queue.put(m_c);
            to_be_mailed_queue.notifyAll();
        }
        // The result is fixed and only means the request was queued; delivery happens later and
        // its outcome is only printed by the worker.
        return "send";
    }

    // can we use persistent storage for queue?
   
    static Queue to_be_mailed_queue = new Queue();
    /**
     * Read and replaced only inside the static synchronized sendHTMLMail_Asynch; the queue
     * declared above is the hand-off point and is locked by its own monitor, not by the class
     * lock.
     */
    static MailerThread mailer_thread = null;

    /**
     * Consumer side of the hand-off: takes one queued argument array at a time and sends it after
     * letting go of the queue lock.
     */
    static class MailerThread extends Thread {
        public MailerThread() {
            super("MailerThread");
        }

        public void run() {
            // The loop has no exit; every failure is caught at the bottom so one bad mail does not
            // stop the thread.
            while (true) {
                try {
                    Object[] message_and_content = null;
                    synchronized (to_be_mailed_queue) {
                        // wait releases the queue monitor until sendHTMLMail_Asynch calls
                        // notifyAll. After waking the code dequeues once; a null or empty result
                        // is skipped by the check below and the loop returns here to wait again.
                        if (to_be_mailed_queue.isEmpty()) {
                            try {
                                // An interrupt is printed and ignored; the thread goes on to
                                // dequeue and keeps running.
                                to_be_mailed_queue.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        message_and_content = (Object[]) to_be_mailed_queue
                                .deQueue();
                        // continue leaves the synchronized block, releasing the lock, and restarts
                        // the loop without sending or sleeping.
                        if (message_and_content == null
                                || message_and_content.length == 0) {
                            continue;
                        }
                    } // release queue lock while the mail goes out in the ether!

                    // send message
                    MailClient mclient = new MailClient();
                    // A new MailClient per message; the returned send or error string is
                    // discarded, so outcomes show only in what sendHTMLMail prints.
                    mclient.sendHTMLMail(
                            ((String) message_and_content[0]), // host
                            ((String[]) message_and_content[1]), // to
                            ((String[]) message_and_content[2]), // cc
                            ((String[]) message_and_content[3]), // bcc
                            ((String) message_and_content[4]), // from
                            ((String) message_and_content[5]), // subject
                            ((String) message_and_content[6]), // text content
                            ((String) message_and_content[7])); // from pwd

                    // The pause comes after each message and outside the lock, so producers can
                    // keep queueing while it runs; it caps the worker at one message per two
                    // seconds plus send time, e.g. ten queued mails take at least 20 seconds to
                    // drain.
                    Thread.sleep(2 * 1000);
                } catch (Throwable t) {
                    // Catches a ClassCastException from a malformed entry, runtime errors from
                    // sendHTMLMail and an InterruptedException from the sleep alike; the loop then
                    // continues.
                    System.out.println("Exception"
                        + "in sendMail(): " + t.getMessage());
                }
            }
        }
    }

    // testing encoder
    public static void main1(String args[]) {
        // '?' = %3F
        //   space = %20
        // '[' = %5B
        String s = URLEncoder.encode("xyz@mail.example");
        // The one-argument encode uses the platform default charset, and this prints the encoded
        // sample address, e.g. @ becomes %40.
        System.out.println(s);
    }

    /**
     * Manual test harness: the loop body sends one recipient a plain string and an HTML page
     * through sendMail, then a longer HTML page through the seven-argument sendHTMLMail, all via
     * Constants.MAIL_HOST.
     */
    public static void main2(String args[]) {
        for (int i = 0; i > 0; i++) {
            // test sendMail
            MailClient mc = new MailClient();
            String[] to = { "user001@mail.example" };
            mc.sendMail(Constants.MAIL_HOST, to, null, null,
                "help@codelab.example", "MC Direct 1", "Plain Text");
            mc.sendMail(Constants.MAIL_HOST, to, null, null,
                "help@codelab.example", "MC Direct 2",
                "</font>\n" +
                "\n" +
                        "<head>\n" +
                        "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=windows-1252\">\n" +
                        "<meta name=\"GENERATOR\" content=\"Microsoft FrontPage 4.0\">\n" +
                        "<meta name=\"ProgId\" content=\"FrontPage.Editor.Document\">\n" +
                        "<title>Hi</title>\n" +
                        "</head>\n" +
                        "\n" +
                        "<body>\n" +
                        "\n" +
                        "<font SIZE=\"2\">\n" +
                        "<p style=\"margin-bottom: 0\"><font face=\"Arial\" size=\"2\"><a href=\"mailto:help@codelab.example\">help@codelab.example</a></font></p>\n" +
                        "</font>\n" +
                        "\n" +
                        "</body>\n" +
                        "\n" +
                "<font face=\"Courier, MS Sans Serif\">\n" +
                        "<br>\n" +
                "<br>");
            // The returned send or error string is ignored by this test.
            mc.sendHTMLMail(
                Constants.MAIL_HOST,
                to,
                null,
                null,
                "help@codelab.example",
                "MC Direct 3",
                "</font>\n" +
                "\n" +
                        "<head>\n" +
                        "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=windows-1252\">\n" +
                        "<meta name=\"GENERATOR\" content=\"Microsoft FrontPage 4.0\">\n" +
                        "<meta name=\"ProgId\" content=\"FrontPage.Editor.Document\">\n" +
                        "<title>Hi</title>\n" +
                        "</head>\n" +
                        "\n" +
                        "<body>\n" +
                        "\n" +
                        "<font SIZE=\"2\">\n" +
                        "<p><font face=\"Arial\" size=\"2\">Hi <b>jdoe</b>,</font></p>\n" +
                        "<p><font face=\"Arial\" size=\"2\">This is with regard to your application for the position at <b>acme</b>. <b>acme</b> procedure requires you to take the CodeLab programming test.</font></p>\n" +
                        "<p><font face=\"Arial\" size=\"2\">Your <b>login details</b> are:</font><br>\n" +
                        "<font face=\"Arial\" size=\"2\"><b>User Id:</b> jdoe</font><br>\n" +
                        "<font face=\"Arial\" size=\"2\"><b>Password:</b> jdoe</font><br>\n" +
                        "<font face=\"Arial\" size=\"2\"><b>Account Name:</b> acme</font></p>\n" +
                        "<p><font face=\"Arial\" size=\"2\"><b><u>Steps to take the CodeLab test</u></b></font></font>&nbsp;&nbsp;</p>\n" +
                        "<ol style=\"font-family: Arial; font-size: 10pt\">\n" +
                        "&nbsp;&nbsp;<li><font face=\"Arial\" size=\"2\">Check if you have the Java Runtime Environment\n" +
                        "(JRE) on your computer.\n" +
                        "Look in <i> C:/Program Files/Java</i>. You can also download and install the JRE from:\n" +
                        "<a href=\"http://java.sun.com/j2se/1.5.0/download.jsp\"><span lang=\"en-us\"><u><font color=\"#0000ff\" face=\"Arial\" size=\"2\">http://java.sun.com/j2se/1.5.0/download.jsp</font></u></span></a></font></font></li>\n" +
                        "&nbsp;&nbsp;<font SIZE=\"2\">\n" +
                        "&nbsp;&nbsp;\n" +
                        "<li><font face=\"Arial\" size=\"2\">Launch CodeLab by clicking on the AD Certification link at \n" +
                        "<a href=\"http://www.codelab.example\">http://www.codelab.example</a>. The client JARs will download and the login dialog box will pop-up.\n" +
                        "Use the login details given above. The <i><b>Practice</b></i>, <i><b> Test</b></i> and\n" +
                        "<i><b> Work</b></i> tabs appear in the left pane. The <b><i>Practice</i></b> tab contains\n" +
                        " practice tests and the <i><b>Test</b></i> tab contains the actual test.</font></li><br>\n" +
                        "\n" +
                        "<li>\n" +
                        "<font face=\"Arial\" size=\"2\">In the <b><i>Test</i></b> tab click the <b><i>Take Test</i></b> button at the bottom to start your test.</font> <font face=\"Arial\" size=\"2\">The skeleton code will be available in the <i><b>\n" +
                        "Work</b></i> tab as a package in</font> <font face=\"Arial\" size=\"2\"><font SIZE=\"2\">the\n" +
                        "project tree. Click the project tree node to access the skeleton code</font>. Double click the file\n" +
                        "to open and edit it.</font></li>\n" +
                        "<br>\n" +
                        "<li>\n" +
                        "<font face=\"Arial\" size=\"2\">Complete the skeleton code. You can add\n" +
                        "additional files if needed</font> <font face=\"Arial\" size=\"2\"><font SIZE=\"2\">by\n" +
                        "right clicking on the package and selecting the <b><i> New File</i></b> option. The</font></font>\n" +
                        "<font face=\"Arial\" size=\"2\"><font SIZE=\"2\">compile, run, cut, paste, undo, redo\n" +
                        "appear as icons in the task bar and</font></font>&nbsp;&nbsp;are <font face=\"Arial\" size=\"2\">also be available in dropdown menus and as right-click options. The compilation and runtime output</font>\n" +
                        "<font face=\"Arial\" size=\"2\"><font SIZE=\"2\">will be displayed in the bottom pane.\n" +
                        "Clicking the compilation error will take you to the error line. You can start or\n" +
                        "stop the web server from the</font></font> <font SIZE=\"2\"><font face=\"Arial\" size=\"2\">menu\n" +
                        "option <b><i> Compile &amp; Run &gt; Start Tomcat Instance</i></b> or <b><i> Stop Tomcat Instance</i></b>.</font></font> </li>\n" +
                        "<br>\n" +
                        "<li><font face=\"Arial\" size=\"2\">Once you are through with your solution and\n" +
                        "want to submit it go to</font> <font face=\"Arial\" size=\"2\"><font SIZE=\"2\">the <b><i>\n" +
                        "Test </i></b> tab, select the question from the left panel and click <i><b>Submit Solution</b></i> at the bottom of the screen.</font></li>\n" +
                        "<br>\n" +
                        "<li>\n" +
                        "<font face=\"Arial\" size=\"2\"><b>Attempting Practice Tests:</b> Select the particular test question in the left pane of the <b><i>Practice</i></b> tab. The test question will be\n" +
                        "displayed in the right</font> <font SIZE=\"2\">pane\n" +
                        "and your time will start ticking. Import the skeleton code to your</font> <font face=\"Arial\" size=\"2\">project by clicking on <b><i> Import Test Code</i></b>\n" +
                        "at the bottom of your screen. Complete the solution in the <b><i>Work</i></b>\n" +
                        "&nbsp;tab as outlined in Step 4 above. To submit your solution go back to the <b><i>Practice</i></b> tab and click <b><i>Submit Solution</i></b> for the particular question. <font face=\"Arial\" size=\"2\">Click <b><i>Browse</i></b>\n" +
                        " in the dialog box and select and double clicking the package containing your\n" +
                        " solution in the <b><i>java_src</i></b> node. Click <b><i> OK</i></b> to</font>\n" +
                        " <font face=\"Arial\" size=\"2\">complete\n" +
                        "the submission.</font> <font SIZE=\"2\"></li>\n" +
                        "&nbsp;&nbsp;</ol>\n" +
                        "&nbsp;&nbsp;\n" +
                        "\n" +
                        "<font face=\"Arial\" size=\"2\"><b><u>Take the CodeLab test at the CodeLab partner center</u></b></font>\n" +
                        "\n" +
                        "<ol style=\"font-family: Arial; font-size: 10pt\">\n" +
                        "<li>\n" +
                        "<font face=\"Arial\" size=\"2\">Take a print out of this email and visit the\n" +
                        "partner center. Carry a photo ID (Driving license / company I-Card / passport / PAN card). Your photo ID will be verified and you will be photographed.</li>\n" +
                        "<br>\n" +
                        "<li><font face=\"Arial\" size=\"2\">Log into CodeLab (<a href=\"http://203.0.113.10/codelab/app_adc.jnlp\">http://203.0.113.10/codelab/app_adc.jnlp</a>) with\n" +
                        "your login details. Click the <b><i> Take Test</i></b> button in the <b><i> Test</i></b> tab. The</font></font>\n" +
                        "<font face=\"Arial\" size=\"2\"><font SIZE=\"2\">partner center will provide the\n" +
                        "authentication password. Follow steps 4 and 5 </font></font> <font SIZE=\"2\"><font face=\"Arial\" size=\"2\">above\n" +
                        "and submit your solution.</font></li>\n" +
                        "&nbsp;&nbsp;</ol>\n" +
                        "<p><font face=\"Arial\" size=\"2\">Best wishes,</font></p>\n" +
                        "<p style=\"margin-bottom: 0\"><font face=\"Arial\" size=\"2\">CodeLab team</font></p>\n" +
                        "<p style=\"margin-bottom: 0\"><font face=\"Arial\" size=\"2\"><a href=\"mailto:help@codelab.example\">help@codelab.example</a></font></p>\n" +
                        "</font>\n" +
                        "\n" +
                        "</body>\n" +
                        "\n" +
                "<font face=\"Courier, MS Sans Serif\">\n" +
                        "<br>\n" +
                "<br>");
        }
    }

    /**
     * Repeated direct-send test: each pass builds a new MailClient and calls sendMail with the
     * shared password.
     */
    public static void main(String args[]) {
        // i >= 0 holds until i overflows past Integer.MAX_VALUE to a negative value, so the loop
        // runs 2^31 times, about 2.1 billion.
        for (int i = 0; i >= 0; i++) {
            // test sendMail
            MailClient mc = new MailClient();
            String[] to = { "user001@mail.example" };
            try {
                // The catch sees only what escapes sendMail, such as a NullPointerException from
                // props.put when Constants.MAIL_HOST is null; failures inside sendMail's own try
                // are already printed there.
                mc.sendMail(Constants.MAIL_HOST, to, null, null,
                    "help@codelab.example", "MC Direct 1", "Plain Text");
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

}
