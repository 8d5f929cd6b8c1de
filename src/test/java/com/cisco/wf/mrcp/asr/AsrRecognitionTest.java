package com.cisco.wf.mrcp.asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.BeforeClass;
import org.junit.Test;

import com.cisco.channel.Channel;
import com.cisco.channel.Group;
import com.cisco.contact.Contact;
import com.cisco.dialog.DialogChannel;
import com.cisco.dialog.DialogObject;
import com.cisco.dialog.RecognitionDialog;
import com.cisco.expression.TextExpression;
import com.cisco.grammar.Recognizable;
import com.cisco.grammar.SRGSTextGrammar;
import com.cisco.wf.dialog.DialogObjectImpl;
import com.cisco.wf.mrcp.asr.channel.MRCPDialogChannel;
import com.cisco.wf.steps.ivr.GenericRecognitionStep;
import com.cisco.wf.steps.ivr.GetRecoResultInfoStep;
import com.cisco.wf.steps.ScriptEngine;
import com.cisco.wfapi.WFContext;
import com.cisco.wfapi.subsystem.WFSubsystem;
import com.cisco.wfframework.engine.Engine;
import com.cisco.wfframework.engine.core.WFWorkflowImpl;
import com.cisco.wfframework.engine.core.WorkflowRuntime;
import com.cisco.wfframework.steps.core.StepEnd;
import com.cisco.wfframework.steps.core.StepStart;
import stubs.mrcp.MrcpServer;

/**
 * The engine starts SubsystemCMT and SubsystemMRCPASR over a copy of conf/ whose ASR server
 * record points at an MRCP server stand-in on a free loopback port. A recognition dialog on an
 * ASR channel (taken behind the IVR/ASR port licence checks) sends DEFINE-GRAMMAR and RECOGNIZE and
 * returns the stand-in's match, its semantic tags readable by the result's keys; input no grammar
 * phrase matches ends in the dialog's no-match path. A script's Generic Recognition step left at its
 * defaults loads and stores the same match.
 */
public class AsrRecognitionTest {
    static MrcpServer server;
    static Engine engine;

    static final String GRAMMAR = "<?xml version=\"1.0\"?><grammar xmlns=\"http://www.w3.org/2001/06/grammar\" "
            + "version=\"1.0\" root=\"color\" mode=\"voice\" tag-format=\"semantics/1.0\"><rule id=\"color\">"
            + "<one-of><item>red<tag>out=\"RED\"</tag></item><item>green<tag>out=\"GREEN\"</tag></item>"
            + "<item>green tea<tag>out=\"TEA\"</tag></item>"
            + "<item>black coffee<tag>out.drink=\"COFFEE\"; out.size=\"large\"</tag></item></one-of>"
            + "</rule></grammar>";

    static class TestContact extends Contact {
        TestContact() {
            super("Test Contact", null);
            setState(RECEIVED);
            getContext().setLocales(new Locale[] {Locale.US});
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        start(0);
    }

    /**
     * With a SIP port, under MRCPv2 (ClusterSpecificConfig mrcp=MRCPv2): the ASR server record names
     * the speech server's SIP side on that port, and the SIP provider takes a free local port.
     */
    static void start(int v2SipPort) throws Exception {
        File root = Files.createTempDirectory("asrroot").toFile();
        Path conf = new File(System.getProperty("wf.root", "."), "conf").toPath();
        try (Stream<Path> files = Files.walk(conf)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = root.toPath().resolve("conf").resolve(conf.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(to);
                else Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        System.setProperty("wf.root", root.getPath());
        try (ServerSocket s = new ServerSocket(0); ServerSocket w = new ServerSocket(0)) {
            System.setProperty("wf.rmi.port", Integer.toString(s.getLocalPort()));
            System.setProperty("wf.web.port", Integer.toString(w.getLocalPort()));
        }
        Files.write(new File(root, "conf/subsystems.list").toPath(),
                ("com.cisco.wf.subsystems.cmt.SubsystemCMT\n"
                 + "com.cisco.wf.subsystems.mrcp.asr.SubsystemMRCPASR\n").getBytes("US-ASCII"));
        server = new MrcpServer(0);
        if (v2SipPort > 0) useMrcpV2(root);
        Files.write(new File(root, "conf/records/MRCPASRServerConfig/asrserver.properties").toPath(),
                ("serverName=127.0.0.1\nport=" + (v2SipPort > 0 ? v2SipPort : server.getPort()) + "\nproviderName=asr\nlocales=en_US\nnodes=\n")
                        .getBytes("US-ASCII"));
        Files.write(new File(root, "conf/records/ApplicationCfg/asr.properties").toPath(),
                "id=9\nname=asr\nmaxSessions=2\nenabled=true\nscript=asr.aef\n".getBytes("US-ASCII"));
        engine = Engine.start();
        // the dialogs take a server once its provider is in service (a v2 server once a SIP OPTIONS ping is answered;
        // a ping lost on a loaded machine is sent again 30 s later)
        WFSubsystem asr = engine.getSubsystems().get(1);
        for (long end = System.currentTimeMillis() + 75000; asr.getState() != WFSubsystem.STATE.IN_SERVICE && System.currentTimeMillis() < end; )
            Thread.sleep(100);
    }

    /** The install under root runs MRCPv2 (ClusterSpecificConfig mrcp=MRCPv2), its SIP provider on a free local port. */
    public static void useMrcpV2(File root) throws IOException {
        Files.write(new File(root, "conf/records/ClusterSpecificConfig/cluster.properties").toPath(),
                "mrcp=MRCPv2\nsrtp=false\nnetworkdeploymenttype=LAN\ntimezone=\n".getBytes("US-ASCII"));
        new File(root, "properties").mkdirs();
        Files.write(new File(root, "properties/JasminDefaults.properties").toPath(),
                "com.cisco.jasmin.impl.ds.config.localPort=0\n".getBytes("US-ASCII"));
    }

    static DialogObject.Result recognize(String heard) throws Exception {
        server.setInput(heard);
        TestContact contact = new TestContact();
        Channel ch = Group.getGroup(DialogChannel.class, 2).getChannel(0);
        contact.addChannel(ch);
        try {
            RecognitionDialog d = (RecognitionDialog) ((MRCPDialogChannel) ch).create(RecognitionDialog.class);
            d.setGrammar(new SRGSTextGrammar("color", GRAMMAR));
            return d.invoke();
        } finally {
            contact.removeChannel(ch);
        }
    }

    @Test(timeout = 60000)
    public void recognitionReturnsTheServersMatch() throws Exception {
        DialogObject.Result r = recognize("green");
        assertTrue("result " + r, r instanceof RecognitionDialog.Result);
        RecognitionDialog.UniqueResult u = ((RecognitionDialog.Result) r).getUniqueResult(0);
        assertEquals("green", u.getText());
    }

    /** Get Recognition Interpretation reads a slot with getKeyValue: out="X" is the value under "", out.slot="X" under slot. */
    @Test(timeout = 60000)
    public void semanticTagsComeBackThroughTheResultsKeys() throws Exception {
        RecognitionDialog.Interpretation tea = ((RecognitionDialog.Result) recognize("green tea")).getUniqueResult(0).getInterpretation(0);
        assertEquals("TEA", tea.getKeyValue(""));
        RecognitionDialog.Interpretation coffee = ((RecognitionDialog.Result) recognize("black coffee")).getUniqueResult(0).getInterpretation(0);
        assertEquals("COFFEE", coffee.getKeyValue("drink"));
        assertEquals("large", coffee.getKeyValue("size"));
    }

    @Test(timeout = 60000)
    public void noMatchEndsInMaxErrors() throws Exception {
        DialogObject.Result r = recognize("blue");
        assertTrue("result " + r, r instanceof DialogObjectImpl.MaxErrorsResult);
    }

    /** The result name is set by the step's editor; the script's step reads the one its recognition stored. */
    static class ResultInfo extends GetRecoResultInfoStep {
        ResultInfo(String name) {
            resultName = name;
        }
    }

    /** A script's Generic Recognition step at its defaults (confidence threshold and max results empty) loads and recognizes. */
    @Test(timeout = 60000)
    public void scriptsRecognitionStepAtItsDefaultsRecognizes() throws Exception {
        WFWorkflowImpl wf = new WFWorkflowImpl("asr.aef");
        wf.getVariables().add("contact", Contact.class, null);
        wf.getVariables().add("grammar", Recognizable.class, null);
        wf.getVariables().add("heard", String.class, "");
        GenericRecognitionStep reco = new GenericRecognitionStep();
        reco.setContactVarName("contact");
        reco.setPromptExpr(new TextExpression("new com.cisco.prompt.ConcatenatedPrompt()"));
        reco.setGrammarExpr(new TextExpression("grammar"));
        reco.setResultName("reco");
        GetRecoResultInfoStep info = new ResultInfo("reco");
        info.setResultIndexExpr(new TextExpression("0"));
        info.setUtteranceVar("heard");
        int[] s = {wf.addStep(new StepStart()), wf.addStep(reco), wf.addStep(info), wf.addStep(new StepEnd())};
        wf.link(s[0], 0, s[1]);
        wf.link(s[1], 0, s[2]);     // Successful
        wf.link(s[2], 0, s[3]);
        WorkflowRuntime.getInstance().saveWorkflow(wf);

        server.setInput("green");
        TestContact contact = new TestContact();
        Channel ch = Group.getGroup(DialogChannel.class, 2).getChannel(0);
        contact.addChannel(ch);
        final Map<String, Object> input = new HashMap<String, Object>();
        input.put("contact", contact);
        input.put("grammar", new SRGSTextGrammar("color", GRAMMAR));
        try {
            WFContext done = ScriptEngine.run("asr", input);
            assertEquals("green", done.getValue("heard"));
        } finally {
            contact.removeChannel(ch);
        }
    }
}
