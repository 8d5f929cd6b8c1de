/*
 * Builds a script that creates an e-mail contact, attaches a text document and sends it, then runs
 * it against an in-process GreenMail SMTP server. The engine is pointed at that server through the
 * text it is given for conf/email.properties. One engine and one mail server serve every test in
 * the class, and the mailboxes are emptied before each test so that received-message counts start
 * at zero. The second test registers a contact listener to collect every contact made, then checks
 * that each one is released whether its task sent, failed or aborted after sending.
 */
package com.cisco.wf.steps.eMail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cisco.app.ApplicationException;
import com.cisco.contact.Contact;
import com.cisco.contact.ContactAdapter;
import com.cisco.contact.ContactEvent;
import com.cisco.doc.Document;
import com.cisco.doc.util.TextDocumentImpl;
import com.cisco.expression.TextExpression;
import com.cisco.wf.steps.ScriptEngine;
import com.cisco.wfframework.engine.core.WFWorkflowImpl;
import com.cisco.wfframework.steps.core.StepAssign;
import com.cisco.wfframework.steps.core.StepEnd;
import com.cisco.wfframework.steps.core.StepStart;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A script creates an e-mail, attaches a document and sends it through the e-mail group the
 * start makes from conf/email.properties to the mail server (GreenMail), which receives the text
 * and the attachment from the default sender (the From given is empty); a bad address takes the
 * Unsuccessful branch of Send eMail; a divisor 0 aborts the task after its send.
 */
public class EMailScriptTest {

    private static StepAssign assign(String var, String expr) {
        StepAssign a = new StepAssign();
        a.setNameValue(var, new TextExpression(expr));
        return a;
    }

    /**
     * Output 1 of Attach and output 1 of Send both lead to the "failed" marker. After a successful
     * send, the "divide" step evaluates 1 / divisor, which gives 1 with the default divisor of 1.
     * With divisor 0 it aborts the task, and only after the mail has gone out, which the second
     * test relies on.
     */
    private static WFWorkflowImpl script() {
        WFWorkflowImpl wf = new WFWorkflowImpl("mail.aef");
        wf.getVariables().add("mail", Contact.class, null);
        wf.getVariables().add("to", String.class, "");
        wf.getVariables().add("from", String.class, "");
        // The default report document is what the attach step reads, so its text "3 items shipped"
        // is what the received attachment must hold.
        wf.getVariables().add("report", Document.class, new TextDocumentImpl("3 items shipped"));
        wf.getVariables().add("branch", String.class, "");
        wf.getVariables().add("divisor", Integer.class, Integer.valueOf(1));
        CreateEMailStep create = new CreateEMailStep();
        create.setVarNameField("mail");
        create.setSubjectExpression(new TextExpression("\"Your order\""));
        create.setBodyExpression(new TextExpression("\"Dear customer, see the report.\""));
        AttachToEMailStep attach = new AttachToEMailStep();
        attach.setVarNameField("mail");
        attach.setNames(new TextExpression[] { new TextExpression("\"report.txt\"") });
        attach.setDocs(new TextExpression[] { new TextExpression("report") });
        SendEMailStep send = new SendEMailStep();
        send.setVarNameField("mail");
        send.setToExpression(new TextExpression("to"));
        send.setFromExpression(new TextExpression("from"));

        int start = wf.addStep(new StepStart());
        int c = wf.addStep(create);
        int a = wf.addStep(attach);
        int s = wf.addStep(send);
        int ok = wf.addStep(assign("branch", "\"sent\""));
        int failed = wf.addStep(assign("branch", "\"failed\""));
        int divide = wf.addStep(assign("divisor", "1 / divisor"));
        int end = wf.addStep(new StepEnd());
        wf.link(start, 0, c);
        wf.link(c, 0, a);
        wf.link(a, 0, s);
        wf.link(a, 1, failed);
        wf.link(s, 0, ok);
        wf.link(s, 1, failed);
        wf.link(ok, 0, divide);
        wf.link(divide, 0, end);
        wf.link(failed, 0, end);
        return wf;
    }

    /**
     * Shared by every test in the class; both are created in start() and closed in stop().
     */
    private static GreenMail mailServer;
    private static ScriptEngine engine;

    /** One engine for the class: the start reads conf/email.properties once a JVM. */
    @BeforeClass
    public static void start() throws Exception {
        // A dynamic port avoids a fixed SMTP port; the chosen port is read back into
        // mail.smtp.port below.
        mailServer = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        mailServer.start();
        engine = new ScriptEngine(script(), "conf/email.properties", "mail.smtp.host=127.0.0.1\n"
            + "mail.smtp.port=" + mailServer.getSmtp().getPort() + "\nmail.from=ivr@example.com\n");
    }

    @AfterClass
    public static void stop() {
        engine.close();
        mailServer.stop();
    }

    @Before
    public void purge() throws Exception {
        // Each test counts received messages from zero, so mail left by an earlier test has to be
        // removed first.
        mailServer.purgeEmailFromAllMailboxes();
    }

    @Test
    public void scriptSendsAMailWithItsAttachmentAndABadAddressFails() throws Exception {
        // The delivered message is multipart: body part 0 carries the body text from the create
        // step, and part 1 is the attachment named report.txt with the report document's text.
        assertEquals("sent", engine.run(Collections.singletonMap("to", (Object) "cust@example.com")).getValue("branch"));
        MimeMessage[] got = mailServer.getReceivedMessages();
        assertEquals(1, got.length);
        assertEquals("Your order", got[0].getSubject());
        assertEquals("ivr@example.com", got[0].getFrom()[0].toString());
        MimeMultipart parts = (MimeMultipart) got[0].getContent();
        assertTrue(GreenMailUtil.getBody(parts.getBodyPart(0)).contains("Dear customer"));
        assertEquals("report.txt", parts.getBodyPart(1).getFileName());
        assertEquals("3 items shipped", GreenMailUtil.getBody(parts.getBodyPart(1)));

        // An address that cannot be parsed sends the task out of Send's output 1; the count
        // staying at 1 shows nothing was delivered for it.
        assertEquals("failed", engine.run(Collections.singletonMap("to", (Object) "not an address")).getValue("branch"));
        assertEquals(1, mailServer.getReceivedMessages().length);
    }

    /** The e-mail contact of a task ends with it, sent or not, and when the task aborts after the send. */
    @Test
    public void mailContactsEndWithTheirTasks() throws Exception {
        // Collects the contact of each channels-added event, which across the three runs below
        // gives one contact per task.
        final List<Contact> made = new CopyOnWriteArrayList<Contact>();
        Contact.addAllContactListener(new ContactAdapter() {
            public void contactChannelsAdded(ContactEvent e) {
                made.add(e.getContact());
            }
        });
        assertEquals("sent", engine.run(Collections.singletonMap("to", (Object) "cust@example.com")).getValue("branch"));
        assertEquals("failed", engine.run(Collections.singletonMap("to", (Object) "not an address")).getValue("branch"));
        Map<String, Object> aborting = new HashMap<String, Object>();
        aborting.put("to", "other@example.com");
        // A divisor of 0 in the input replaces the default 1, so the divide step after the send
        // aborts the task.
        aborting.put("divisor", Integer.valueOf(0));
        try {
            engine.run(aborting);
            fail("the task must abort");
        } catch (ApplicationException e) {
            // Two messages: one from the first run and one from this aborting run, whose send
            // happens before the division; the bad address added none.
            assertEquals(2, mailServer.getReceivedMessages().length);
        }
        // No EMAIL contact remains listed once all three tasks have ended.
        assertFalse(Contact.getContacts("EMAIL").hasNext());
        // One contact per run, in run order, so index 2 is the contact of the aborted task checked
        // below.
        assertEquals(3, made.size());
        for (Contact c : made) {
            assertTrue(c + " ended, its channel released", !c.isActive() && c.getChannels().length == 0);
        }
        assertTrue(made.get(2).getState() instanceof Contact.Aborted);
    }
}
