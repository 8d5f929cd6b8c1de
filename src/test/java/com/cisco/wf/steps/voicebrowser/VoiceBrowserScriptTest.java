/*
 * Builds a Start, VoiceBrowser, End script. Its step takes its contact from "contact" and its VXML
 * document from "doc", writes the document's exit expression into "result", and maps the returned
 * name "acct" to "account". The test writes the VXML and its prompt under the engine root,
 * attaches a dialog channel to a received contact, queues DTMF on that channel, and then runs the
 * script once.
 */
package com.cisco.wf.steps.voicebrowser;

import static org.junit.Assert.assertEquals;

import com.cisco.channel.Group;
import com.cisco.contact.Contact;
import com.cisco.dialog.DialogChannel;
import com.cisco.dialog.RTPPropertiesImpl;
import com.cisco.doc.Document;
import com.cisco.doc.util.URLDocumentImpl;
import com.cisco.expression.TextExpression;
import com.cisco.wf.steps.ScriptEngine;
import com.cisco.wf.subsystems.cmt.CMTDialogChannelImpl;
import com.cisco.wfapi.WFContext;
import com.cisco.wfframework.engine.core.WFWorkflowImpl;
import com.cisco.wfframework.steps.core.StepEnd;
import com.cisco.wfframework.steps.core.StepStart;

import java.io.File;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;

/**
 * A script's voice browser step runs a VXML document on the contact's CMT channel: a prompt,
 * a digits field the caller keys, a goto to a second form whose exit hands back an expression and
 * the field by its namelist, which the step stores in the script's variables.
 */
public class VoiceBrowserScriptTest {

    /**
     * With keys 4711#, acct is filled with 4711, within the six-digit maximum. The filled block
     * jumps to form done, where exit evaluates "account " + "4711" to "account 4711" and its
     * namelist returns acct by name.
     */
    private static final String VXML = "<?xml version=\"1.0\"?>\n"
        + "<vxml version=\"2.1\" xmlns=\"http://www.w3.org/2001/vxml\">\n"
        + " <form id=\"main\">\n"
        + "  <var name=\"greeting\" expr=\"'account '\"/>\n"
        + "  <block><prompt><audio src=\"welcome.wav\"/></prompt></block>\n"
        + "  <field name=\"acct\" type=\"digits?maxlength=6\">\n"
        + "   <prompt><audio src=\"welcome.wav\"/></prompt>\n"
        + "   <filled><goto next=\"#done\"/></filled>\n"
        + "  </field>\n"
        + " </form>\n"
        + " <form id=\"done\"><block><exit expr=\"greeting + acct\" namelist=\"acct\"/></block></form>\n"
        + "</vxml>\n";

    @Test(timeout = 180000) // the engine's start and stop count too: on a busy machine they take most of a minute
    public void stepRunsVxmlOnTheContactsChannel() throws Exception {
        WFWorkflowImpl wf = new WFWorkflowImpl("vxml.aef");
        wf.getVariables().add("contact", Contact.class, null);
        wf.getVariables().add("doc", Document.class, null);
        wf.getVariables().add("result", String.class, "");
        wf.getVariables().add("account", String.class, "");
        VoiceBrowserStep vb = new VoiceBrowserStep();
        vb.setContactVarName("contact");
        vb.setUrlDocExpression(new TextExpression("doc"));
        vb.setExprVarName("result");
        // Names and target variables are parallel arrays: index 0 pairs the quoted literal "acct"
        // with the variable account.
        vb.setReturnParamNames(new TextExpression[] {new TextExpression("\"acct\"")});
        vb.setReturnParamVars(new TextExpression[] {new TextExpression("account")});
        int[] s = {wf.addStep(new StepStart()), wf.addStep(vb), wf.addStep(new StepEnd())};
        wf.link(s[0], 0, s[1]);
        wf.link(s[1], 0, s[2]);

        // The datagram socket gives the channel's audio output a loopback port to send to. The
        // test never reads from it, and try-with-resources closes it along with the engine.
        try (ScriptEngine engine = new ScriptEngine(wf); DatagramSocket phone = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            File dir = new File(engine.getRoot(), "vxml");
            engine.write("vxml/app.vxml", VXML);
            // The copy runs after write, which leaves the vxml directory in place. That puts
            // welcome.wav beside app.vxml, where the relative src of both audio elements resolves.
            Files.copy(new File(engine.getRoot(), "conf/prompts/system/en_US/welcome.wav").toPath(), new File(dir, "welcome.wav").toPath());
            // An anonymous subclass whose initializer puts the contact in RECEIVED state and gives
            // it the US locale, matching the en_US prompt copied above.
            Contact contact = new Contact("Test Contact", null) {
                {
                    setState(RECEIVED);
                    getContext().setLocales(new Locale[] {Locale.US});
                }
            };
            // Takes channel 0 of dialog group 1; the cast assumes that group holds CMT channels
            // and throws ClassCastException otherwise.
            CMTDialogChannelImpl ch = (CMTDialogChannelImpl) Group.getGroup(DialogChannel.class, 1).getChannel(0);
            contact.addChannel(ch);
            ch.getController().setDestination(
                new RTPPropertiesImpl.Output(InetAddress.getLoopbackAddress(), phone.getLocalPort(), 4, 8000, 160, null, null));
            // The keys are queued before the run so the field finds them already buffered, and the
            // trailing # ends digit entry.
            ch.getDtmfBuffer().handleDTMFEvent("4711#");     // the caller's keys

            Map<String, Object> input = new HashMap<String, Object>();
            input.put("contact", contact);
            input.put("doc", new URLDocumentImpl(new File(dir, "app.vxml").toURI().toString(), "GET", null, 0));
            WFContext done = engine.run(input);
            assertEquals("account 4711", done.getValue("result"));
            assertEquals("4711", done.getValue("account"));
            // Detaches the channel from the contact before the try block closes the engine.
            contact.removeChannel(ch);
        }
    }
}
