/*
 * Starts the engine once for the whole class on a temporary copy of conf/ and drives it over HTTP
 * on a free port. The copy has its own subsystem list, application and HTTP trigger records, two
 * webapp pages, and six scripts saved in the workflow runtime. start sets wf.root, wf.config.poll,
 * wf.rmi.port and wf.web.port and saves the scripts before Engine.start, and stop restores wf.root
 * and clears the rest. Requests go through get or web, which fold the status and body into one
 * string. The helpers running, trigger and contacts poll contact tasks, the HTTP subsystem's
 * trigger table and Core RTR's RMI report, so tests can wait for effects that happen later.
 * Because every test shares this one engine, Core RTR counts are mostly compared against values
 * read before a request.
 */
package com.cisco.wf.subsystems.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.rmi.registry.LocateRegistry;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.cisco.config.ConfigAdapter;
import com.cisco.config.ConfigEvent;
import com.cisco.contact.Contact;
import com.cisco.crs.edbs.DataSourceConfig;
import com.cisco.crs.http.CiscoHttpApplicationTriggerConfig;
import com.cisco.doc.Document;
import com.cisco.doc.util.TextDocumentImpl;
import com.cisco.expression.TextExpression;
import com.cisco.wf.steps.http.ApplyJSP;
import com.cisco.wf.steps.http.GetHttpHeaderStep;
import com.cisco.wf.steps.http.HttpInclude;
import com.cisco.wf.steps.http.RedirectStep;
import com.cisco.wf.steps.http.SetHttpHeaderStep;
import com.cisco.wf.steps.http.StepSendHTTP;
import com.cisco.wf.subsystems.corereporting.ContactData;
import com.cisco.wf.subsystems.corereporting.ContactSummaryData;
import com.cisco.wf.subsystems.corereporting.CoreRemoteReport;
import com.cisco.wfapi.subsystem.WFSubsystem;
import com.cisco.wfframework.engine.Engine;
import com.cisco.wfframework.engine.core.WFWorkflowImpl;
import com.cisco.wfframework.engine.core.WorkflowRuntime;
import com.cisco.wfframework.steps.core.StepEnd;
import com.cisco.wfframework.steps.core.StepAssign;
import com.cisco.wfframework.steps.core.StepIf;
import com.cisco.wfframework.steps.core.StepInc;
import com.cisco.wfframework.steps.core.StepStart;

/**
 * The HTTP subsystem from the start, on a copy of conf/ with two triggers of the application
 * Hello (/hello, at most one session; /off, disabled) whose script, built here, answers after a
 * while: the triggers (also after a bad DSN record), the servlets of conf/webapp (a failing
 * script, CtxXMLTranslator forwarded to by Xml's script on /xml and by Text's on /text, whose text it
 * escapes); the HTTP steps in the script of
 * the application Web (/web); Core RTR's count of the contact of Fail's failing task (/fail); the
 * 204 of Mute's script, which sends nothing (/mute).
 */
public class SubsystemHTTPTest {
    /**
     * Class-level, so the conf copy outlives every test and the single engine that reads it.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * wf.root as it was before start, put back by stop.
     */
    private static String oldRoot;
    private static Engine engine;
    /**
     * Web port chosen by freePort; open builds every request URL on it.
     */
    private static int port;

    @BeforeClass
    public static void start() throws Exception {
        oldRoot = System.getProperty("wf.root", ".");
        File root = tmp.getRoot();
        // Copies conf with commons-io; the writes below then replace or add files in the copy.
        FileUtils.copyDirectory(new File(oldRoot, "conf"), new File(root, "conf"));
        // Only these four subsystems are listed, in this order; the first test expects
        // SubsystemHTTP at index 3 of getSubsystems.
        write("conf/subsystems.list", "com.cisco.wf.subsystems.edbs.SubsystemEDBS\n"
              + "com.cisco.wfframework.engine.core.WorkflowRuntimeSubsystem\n"
              + "com.cisco.wf.subsystems.corereporting.SubsystemCoreRTR\n"
              + "com.cisco.wf.subsystems.http.SubsystemHTTP\n");
        write("conf/records/ApplicationCfg/Hello.properties", "id=1\nname=Hello\nenabled=true\nscript=hello.aef\n");
        // maxsessions=1 lets a second request arrive while the first one holds the only session.
        write("conf/records/CiscoHttpApplicationTriggerConfig/hello.properties",
              "misc.1=/hello\napplicationName=Hello\nenabled=true\nmaxsessions=1\nidletimeout=1000\nlocale=en_US\n");
        // /off is disabled, which the first test sees as a 503 with "Service disabled".
        write("conf/records/CiscoHttpApplicationTriggerConfig/off.properties",
              "misc.1=/off\napplicationName=Hello\nenabled=false\nmaxsessions=1\nidletimeout=1000\n");
        write("conf/records/ApplicationCfg/Web.properties", "id=2\nname=Web\nenabled=true\nscript=web.aef\n");
        write("conf/records/CiscoHttpApplicationTriggerConfig/web.properties",
              "misc.1=/web\napplicationName=Web\nenabled=true\nmaxsessions=2\nidletimeout=1000\n");
        write("conf/records/ApplicationCfg/Fail.properties", "id=3\nname=Fail\nenabled=true\nscript=fail.aef\n");
        write("conf/records/CiscoHttpApplicationTriggerConfig/fail.properties",
              "misc.1=/fail\napplicationName=Fail\nenabled=true\nmaxsessions=2\nidletimeout=1000\n");
        write("conf/records/ApplicationCfg/Xml.properties", "id=4\nname=Xml\nenabled=true\nscript=xml.aef\n");
        write("conf/records/CiscoHttpApplicationTriggerConfig/xml.properties",
              "misc.1=/xml\napplicationName=Xml\nenabled=true\nmaxsessions=2\nidletimeout=1000\n");
        write("conf/records/ApplicationCfg/Mute.properties", "id=5\nname=Mute\nenabled=true\nscript=mute.aef\n");
        write("conf/records/CiscoHttpApplicationTriggerConfig/mute.properties",
              "misc.1=/mute\napplicationName=Mute\nenabled=true\nmaxsessions=2\nidletimeout=1000\n");
        write("conf/records/ApplicationCfg/Text.properties", "id=6\nname=Text\nenabled=true\nscript=text.aef\n");
        write("conf/records/CiscoHttpApplicationTriggerConfig/text.properties",
              "misc.1=/text\napplicationName=Text\nenabled=true\nmaxsessions=2\nidletimeout=1000\n");
        // /none names application Nobody, for which no ApplicationCfg record is written.
        write("conf/records/CiscoHttpApplicationTriggerConfig/none.properties",
              "misc.1=/none\napplicationName=Nobody\nenabled=true\nmaxsessions=2\nidletimeout=1000\n");
        // A JSP that reads the "parameters" request attribute as a Map; web.aef's ApplyJSP passes
        // who = caller into it.
        write("conf/webapp/greet.jsp", "<%@ page contentType=\"text/plain\" %>Hello <%= ((java.util.Map) "
              + "request.getAttribute(\"parameters\")).get(\"who\") %> from a JSP");
        // Page pulled in by web.aef's HttpInclude step ahead of its document.
        write("conf/webapp/header.html", "Included page");
        System.setProperty("wf.root", root.getPath());
        // Set before start while the tests add, change and delete records afterwards and wait for
        // the engine to reflect them.
        System.setProperty("wf.config.poll", "100");
        // The RMI registry and the web server each get their own free port; contacts reads the RMI
        // one back through Integer.getInteger.
        System.setProperty("wf.rmi.port", Integer.toString(freePort()));
        port = freePort();
        System.setProperty("wf.web.port", Integer.toString(port));

        WFWorkflowImpl wf = new WFWorkflowImpl("hello.aef");
        int start = wf.addStep(new StepStart());
        // hello.aef waits 5000 ms before answering "hello <who>", long enough for the first test
        // to send its second /hello while the session is held.
        int answer = wf.addStep(new AnswerStep("hello", 5000));
        int end = wf.addStep(new StepEnd());
        wf.link(start, 0, answer);
        wf.link(answer, 0, end);
        WorkflowRuntime.getInstance().saveWorkflow(wf);
        WorkflowRuntime.getInstance().saveWorkflow(webScript());
        // fail.aef divides by zero; xml.aef counts n up to 1 and forwards it to CtxXMLTranslator
        WFWorkflowImpl fail = new WFWorkflowImpl("fail.aef");
        // With n at 0 the assign step's expression fails, which the tests see as a 500 from /fail
        // and from ExecuteWorkflow.
        fail.getVariables().add("n", Integer.class, Integer.valueOf(0));
        StepAssign divide = new StepAssign();
        divide.setNameValue("n", new TextExpression("1 / n"));
        int d = fail.addStep(divide);
        fail.link(fail.addStep(new StepStart()), 0, d);
        fail.link(d, 0, fail.addStep(new StepEnd()));
        WorkflowRuntime.getInstance().saveWorkflow(fail);
        WFWorkflowImpl xml = new WFWorkflowImpl("xml.aef");
        xml.getVariables().add("n", Integer.class, Integer.valueOf(0));
        StepInc inc = new StepInc();
        inc.setVarName("n");
        ApplyJSP translate = new ApplyJSP();
        translate.setTemplateExpression(new TextExpression("\"/servlet/CtxXMLTranslator\""));
        // One key, "n", with the value of variable n, which is 1 after StepInc, as the /xml
        // assertion checks.
        translate.setParmKeys(new TextExpression[] {new TextExpression("\"n\"")});
        translate.setParmVals(new TextExpression[] {new TextExpression("n")});
        // Steps in chain order; the loop links each to the next on output 0: Start → inc →
        // translate → End.
        int[] s = {xml.addStep(new StepStart()), xml.addStep(inc), xml.addStep(translate), xml.addStep(new StepEnd())};
        for (int i = 1; i < s.length; i++) xml.link(s[i - 1], 0, s[i]);
        WorkflowRuntime.getInstance().saveWorkflow(xml);
        WFWorkflowImpl mute = new WFWorkflowImpl("mute.aef");
        // mute.aef goes straight from Start to End without sending anything, and its requests are
        // answered 204.
        mute.link(mute.addStep(new StepStart()), 0, mute.addStep(new StepEnd()));
        WorkflowRuntime.getInstance().saveWorkflow(mute);
        // text.aef forwards its variable show, a text with markup characters, to CtxXMLTranslator
        WFWorkflowImpl text = new WFWorkflowImpl("text.aef");
        // The default contains &, < and >, which outputContextTextIsEscapedInTheXml expects back
        // as &amp;, &lt; and &gt;.
        text.getVariables().add("show", String.class, "Tom & Jerry <live>");
        ApplyJSP show = new ApplyJSP();
        show.setTemplateExpression(new TextExpression("\"/servlet/CtxXMLTranslator\""));
        show.setParmKeys(new TextExpression[] {new TextExpression("\"show\"")});
        show.setParmVals(new TextExpression[] {new TextExpression("show")});
        int[] t = {text.addStep(new StepStart()), text.addStep(show), text.addStep(new StepEnd())};
        for (int i = 1; i < t.length; i++) text.link(t[i - 1], 0, t[i]);
        WorkflowRuntime.getInstance().saveWorkflow(text);

        // Started last, after every record is written and every script is saved.
        engine = Engine.start();
    }

    @AfterClass
    public static void stop() {
        // engine is still null if start threw before Engine.start.
        if (engine != null) engine.stop();
        System.setProperty("wf.root", oldRoot);
        System.clearProperty("wf.rmi.port");
        System.clearProperty("wf.web.port");
        System.clearProperty("wf.config.poll");
    }

    /**
     * Port 0 lets the OS choose; the socket is closed before returning so the engine can bind the
     * port.
     */
    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    private static void write(String path, String text) throws IOException {
        File f = new File(tmp.getRoot(), path);
        // Creates missing parent folders, such as DataSourceConfig, so records can be written
        // anywhere under the root.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes("ISO-8859-1"));
    }

    private static HttpURLConnection open(String path) throws IOException {
        return (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
    }

    /** The status and body of a GET. */
    private static String get(String path) throws IOException {
        return read(open(path));
    }

    /**
     * Codes of 400 and above are read from the error stream, because getInputStream throws for
     * them; e.g. "503 Service session limit reached…", or just "204 " when there is no body.
     */
    private static String read(HttpURLConnection c) throws IOException {
        int code = c.getResponseCode();
        InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // getErrorStream can be null when the answer has no body; then only the code and a space
        // are returned.
        if (in != null) {
            byte[] b = new byte[4096];
            // Copies until read returns -1, then decodes the whole body as UTF-8.
            for (int n; (n = in.read(b)) > 0;) out.write(b, 0, n);
            in.close();
        }
        return code + " " + out.toString("UTF-8");
    }

    /**
     * True once any HTTP contact has a task, i.e. a request has got past the trigger into a
     * running script.
     */
    private static boolean running() {
        for (Iterator i = Contact.getContacts("Cisco Http Contact"); i.hasNext();) {
            if (((Contact) i.next()).getTask() != null) return true;
        }
        return false;
    }

    @Test
    public void triggerRunsItsScriptAndTheCodeAnswersPastMaxSessionsAndWhenDisabled() throws Exception {
        // Index 3 is SubsystemHTTP, the fourth entry in subsystems.list.
        assertEquals(WFSubsystem.STATE.IN_SERVICE, engine.getSubsystems().get(3).getState());
        // A second thread sends the first request, which blocks about 5 s in hello.aef, while this
        // thread sends the second.
        ExecutorService pool = Executors.newSingleThreadExecutor();
        try {
            Future<String> first = pool.submit(new Callable<String>() {
                public String call() throws Exception {
                    return get("/hello?who=ann");
                }
            });
            // the first request holds the trigger's one session once its contact has a task
            for (long end = System.currentTimeMillis() + 30000; !running() && System.currentTimeMillis() < end;) {
                Thread.sleep(20);
            }
            String second = get("/hello?who=bob");
            // Rejected at once, because ann's contact holds the trigger's one session.
            assertTrue(second, second.startsWith("503 ") && second.contains("Service session limit reached"));
            // Blocks until the first request returns hello.aef's text followed by ann's who.
            assertEquals("200 hello ann", first.get());
        } finally {
            pool.shutdown();
        }
        String off = get("/off");
        assertTrue(off, off.startsWith("503 ") && off.contains("Service disabled"));
        // nothing.html is neither a trigger path nor a page written here, so it gets 404.
        assertTrue(get("/nothing.html").startsWith("404 "));
    }

    /** The trigger of the URI as the HTTP subsystem has it, once it is (or is no longer) there. */
    private static CiscoHttpApplicationTriggerConfig trigger(String uri, boolean there) throws InterruptedException {
        CiscoHttpApplicationTriggerConfig cfg = null;
        // Polls every 50 ms for up to 30 s; on timeout it returns the last lookup, so the caller's
        // assertion fails on it.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            cfg = SubsystemHTTP.instance().getTriggerInfo(uri);
            // Stops as soon as presence matches: a non-null config when there is true, a null one
            // when it is false.
            if ((cfg != null) == there) break;
        }
        return cfg;
    }

    @Test
    public void triggersFollowTheirRecords() throws Exception {
        // a DSN record whose password does not decrypt fails EDBS's listener; the others still hear it
        final List<String> heard = new CopyOnWriteArrayList<String>();
        // Collects the key of each created DataSourceConfig record in a CopyOnWriteArrayList,
        // because it may be filled from another thread while this one polls.
        DataSourceConfig.addConfigListener(new ConfigAdapter() {
            public void configCreated(ConfigEvent e) {
                heard.add(e.getHeader().getKey());
            }
        });
        // Both dsn and file name are bad, the key the loop below waits for.
        write("conf/records/DataSourceConfig/bad.properties",
              "dsn=bad\nusername=sa\npassword=plain\nmaxconn=1\nurl=jdbc:h2:mem:bad\ndriverid=org.h2.Driver\n");
        for (long end = System.currentTimeMillis() + 30000; !heard.contains("bad") && System.currentTimeMillis() < end;) {
            Thread.sleep(50);
        }
        assertTrue(heard.contains("bad"));
        // A trigger record added while the engine runs; /late leads to Hello, like /hello.
        write("conf/records/CiscoHttpApplicationTriggerConfig/late.properties",
              "misc.1=/late\napplicationName=Hello\nenabled=true\nmaxsessions=3\nidletimeout=1000\n");
        assertTrue(trigger("/late", true).isEnabled());
        // Answered after hello.aef's 5 s wait; the new trigger allows three sessions.
        assertEquals("200 hello cy", get("/late?who=cy"));
        Thread.sleep(1100); // a new modification time
        write("conf/records/CiscoHttpApplicationTriggerConfig/late.properties",
              "misc.1=/late\napplicationName=Hello\nenabled=false\nmaxsessions=3\nidletimeout=1000\n");
        // trigger waits for the record to be present; the loop then keeps polling until its
        // enabled flag turns false.
        for (long end = System.currentTimeMillis() + 30000; trigger("/late", true).isEnabled()
             && System.currentTimeMillis() < end;) {
            Thread.sleep(50);
        }
        assertFalse(trigger("/late", true).isEnabled());
        // Deleting the record removes the trigger; trigger(..., false) waits until getTriggerInfo
        // returns null.
        Files.delete(new File(tmp.getRoot(), "conf/records/CiscoHttpApplicationTriggerConfig/late.properties").toPath());
        assertNull(trigger("/late", false));
    }

    @Test
    public void systemServletsAnswerOnTheirPaths() throws Exception {
        // Each system servlet answers under /servlet/ by its name; AppSnoop echoes the color
        // parameter.
        String snoop = get("/servlet/AppSnoop?color=blue");
        assertTrue(snoop, snoop.startsWith("200 ") && snoop.contains("AppSnoop") && snoop.contains("blue"));
        String form = get("/servlet/ExecuteWorkflow");
        assertTrue(form, form.startsWith("200 ") && form.contains("_WorkflowName"));
        // A name of one space ("+" in the query) counts as no name given and still gets 200.
        String blank = get("/servlet/ExecuteWorkflow?_WorkflowName=+");
        assertTrue(blank, blank.startsWith("200 ") && blank.contains("No workflow name given"));
        // ExecuteWorkflow runs the saved fail.aef directly; its failing assign gives a 500 that
        // names the script.
        String failed = get("/servlet/ExecuteWorkflow?_WorkflowName=fail.aef");
        assertTrue(failed, failed.startsWith("500 ") && failed.contains("fail.aef"));
        String stats = get("/servlet/RealTimeServerUpStatistics");
        assertTrue(stats, stats.startsWith("200 ") && stats.contains("<NumberOfRunningTasks"));
        // called alone, nothing has set the output context it translates: it fails after its header
        String xml = get("/servlet/CtxXMLTranslator");
        // A 500 whose body has already started with <ExecutionState>.
        assertTrue(xml, xml.startsWith("500 ") && xml.contains("<ExecutionState>"));
        // None of the servlet answers may contain the text "HTTP trigger".
        for (String page : new String[] {snoop, form, blank, stats, xml}) {
            assertFalse(page, page.contains("HTTP trigger"));
        }
        // a script's forward of its contact hands it the workflow, its context and the names passed
        String out = get("/xml");
        // n is 1 after xml.aef's single StepInc from 0.
        assertTrue(out, out.startsWith("200 ") && out.contains("<workflowName>xml.aef</workflowName>")
                   && out.contains("<n>1</n>"));
    }

    @Test
    public void outputContextTextIsEscapedInTheXml() throws Exception {
        String out = get("/text");
        // The &, < and > of the variable's default come back as entities inside <show>.
        assertTrue(out, out.startsWith("200 ") && out.contains("<show>Tom &amp; Jerry &lt;live&gt;</show>"));
    }

    /** The count of Core RTR's contacts summary row of the HTTP contacts. */
    private static long contacts(String row) throws Exception {
        return contacts("Cisco Http Contact", row);
    }

    /** The count of Core RTR's contacts summary row of the contacts of the type. */
    public static long contacts(String type, String row) throws Exception {
        // Opens the registry on the port set in wf.rmi.port at start and looks up the report by
        // its binding name on each call.
        CoreRemoteReport report = (CoreRemoteReport) LocateRegistry.getRegistry("127.0.0.1",
            Integer.getInteger("wf.rmi.port")).lookup("com.cisco.wf.subsystems.corereporting.CoreRemoteReport");
        ContactSummaryData summary = (ContactSummaryData) report.getContactEventDataList("Contacts Summary").get(0);
        ContactData d = summary.getData(type, row);
        // A row not yet in the summary counts as 0, so the first read before any such contact
        // gives a base of zero.
        return d == null ? 0 : d.getCount().longValue();
    }

    @Test
    public void contactOfAFailedTaskIsAbortedOnce() throws Exception {
        // Read before the requests, because contacts from other tests are counted by the same
        // engine.
        long aborted = contacts("Aborted");
        String failed = get("/fail");
        assertTrue(failed, failed.startsWith("500 "));
        // a trigger naming no application answers the code's own failure and aborts its contact
        String none = get("/none");
        // The code's own failure page, titled Status Report, comes with a 500.
        assertTrue(none, none.startsWith("500 ") && none.contains("Status Report"));
        // Core RTR counts in order: once the next contact is counted terminated, the failed one is done
        long terminated = contacts("Terminated");
        assertEquals("200 hello dan", get("/hello?who=dan"));
        // Polls until Terminated moves past its base, for at most 30 s.
        for (long end = System.currentTimeMillis() + 30000; contacts("Terminated") == terminated
             && System.currentTimeMillis() < end;) {
            Thread.sleep(50);
        }
        // /fail and /none each add one Aborted contact.
        assertEquals(aborted + 2, contacts("Aborted"));
        // No HTTP contact is still active once every request has been answered.
        assertEquals(0, contacts("Active"));
    }

    private static Vector<String> list(String... items) {
        return new Vector<String>(Arrays.asList(items));
    }

    /**
     * Reads header X-Caller, cookie visit and parameter page, answers X-Answer: caller/visit, then
     * for page "jsp" forwards to greet.jsp (who = caller), for "redirect" redirects, else includes
     * header.html and sends a document.
     */
    private static WFWorkflowImpl webScript() {
        WFWorkflowImpl wf = new WFWorkflowImpl("web.aef");
        wf.getVariables().add("caller", String.class, "");
        wf.getVariables().add("visit", String.class, "");
        wf.getVariables().add("page", String.class, "");
        // reply is a text document that StepSendHTTP sends after the included header page.
        wf.getVariables().add("reply", Document.class, new TextDocumentImpl(", sent by the script"));
        GetHttpHeaderStep get = new GetHttpHeaderStep();
        // Each pair of lists matches by index: header X-Caller goes into caller, cookie visit into
        // visit, and parameter page into page.
        get.setListHeader(list("X-Caller"));
        get.setListVariable(list("caller"));
        get.setListCookieName(list("visit"));
        get.setListCookieVariable(list("visit"));
        get.setListParameter(list("page"));
        get.setListParameterVariable(list("page"));
        SetHttpHeaderStep set = new SetHttpHeaderStep();
        set.setListHeader(list("X-Answer"));
        // The variable list holds an expression, so X-Answer becomes e.g. "ann/v7" for caller ann
        // and cookie visit v7.
        set.setListVariable(list("caller + \"/\" + visit"));
        StepIf isJsp = new StepIf();
        isJsp.setExpr(new TextExpression("page == \"jsp\""));
        ApplyJSP jsp = new ApplyJSP();
        jsp.setTemplateExpression(new TextExpression("\"/greet.jsp\""));
        jsp.setParmKeys(new TextExpression[] {new TextExpression("\"who\"")});
        jsp.setParmVals(new TextExpression[] {new TextExpression("caller")});
        StepIf isRedirect = new StepIf();
        isRedirect.setExpr(new TextExpression("page == \"redirect\""));
        RedirectStep redirect = new RedirectStep();
        redirect.setUrlExpression(new TextExpression("\"/elsewhere.html\""));
        HttpInclude include = new HttpInclude();
        include.setPathExpression(new TextExpression("\"/header.html\""));
        StepSendHTTP send = new StepSendHTTP();
        send.setDocumentExpression(new TextExpression("reply"));

        // Positions 0 to 9 name the steps: Start, get, set, isJsp, jsp, isRedirect, redirect,
        // include, send, End.
        int[] s = {wf.addStep(new StepStart()), wf.addStep(get), wf.addStep(set), wf.addStep(isJsp),
                   wf.addStep(jsp), wf.addStep(isRedirect), wf.addStep(redirect), wf.addStep(include),
                   wf.addStep(send), wf.addStep(new StepEnd())};
        // Each triple is {from, output, to}; output 0 of an if is its true branch, so "jsp" goes
        // 3→4→9, "redirect" goes 5→6→9, and anything else goes 7→8→9.
        int[][] links = {{0, 0, 1}, {1, 0, 2}, {2, 0, 3}, {3, 0, 4}, {3, 1, 5}, {4, 0, 9}, {5, 0, 6},
                         {5, 1, 7}, {6, 0, 9}, {7, 0, 8}, {8, 0, 9}};
        for (int[] l : links) wf.link(s[l[0]], l[1], s[l[2]]);
        return wf;
    }

    /** The status, X-Answer, Location and body of a GET of /web by ann with cookie visit=v7. */
    private static String web(String page) throws IOException {
        HttpURLConnection c = open("/web?page=" + page);
        // Redirects are not followed, so the 302 and its Location header stay visible.
        c.setInstanceFollowRedirects(false);
        c.setRequestProperty("X-Caller", "ann");
        c.setRequestProperty("Cookie", "visit=v7");
        String body = read(c);
        // Splices X-Answer and Location between the status and the body; a missing header prints
        // as null, e.g. "200 ann/v7 null …".
        return body.substring(0, 4) + c.getHeaderField("X-Answer") + " " + c.getHeaderField("Location") + " "
            + body.substring(4);
    }

    @Test
    public void httpStepsReadTheRequestAndSendForwardIncludeOrRedirect() throws Exception {
        // For page "send", the include runs before the send, so the header page comes before the
        // reply text.
        assertEquals("200 ann/v7 null Included page, sent by the script", web("send"));
        assertEquals("200 ann/v7 null Hello ann from a JSP", web("jsp"));
        // The redirect answers 302 with an empty body, which leaves a trailing space.
        assertEquals("302 ann/v7 /elsewhere.html ", web("redirect"));
    }

    @Test
    public void scriptThatSendsNothingAnswersNoContent() throws Exception {
        long terminated = contacts("Terminated");
        for (int k = 0; k < 3; k++) {
            // Each /mute gets 204 with no body, so read returns just "204 ".
            assertEquals("204 ", get("/mute"));
        }
        // Waits until the three mute contacts are counted terminated; >= allows for other contacts
        // counted in the meantime.
        for (long end = System.currentTimeMillis() + 30000; contacts("Terminated") < terminated + 3
             && System.currentTimeMillis() < end;) {
            Thread.sleep(50);
        }
        assertTrue(contacts("Terminated") >= terminated + 3);
    }
}
