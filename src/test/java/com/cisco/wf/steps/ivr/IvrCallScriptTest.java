/*
 * Drives an IVR script with simulated calls on JTAPI ports. A call to 1001 reaches Reject and is
 * expected to end with no parties. A call to 1000 is accepted and offered a menu. Key 2 collects
 * session, contact and trigger info, passes the day and time steps, triggers the "Second"
 * application and reports seven variables; key 1 redirects to 3002. Report steps in both scripts
 * push lines onto the shared queue seen, which the test thread polls. MEDIA must be registered
 * before calls are placed so each call gets a media channel.
 */
package com.cisco.wf.steps.ivr;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.cisco.channel.Channel;
import com.cisco.channel.Group;
import com.cisco.contact.Contact;
import com.cisco.contact.ContactInitializer;
import com.cisco.dialog.DialogChannel;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionContext;
import com.cisco.jtapi.sim.SimCall;
import com.cisco.jtapi.sim.SimServer;
import com.cisco.prompt.Playable;
import com.cisco.prompt.SystemPrompt;
import com.cisco.wf.subsystems.jtapi.JTAPIEngineCase;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.jbstep.WFJBStep;
import com.cisco.wfapi.subsystem.WFSubsystem;
import com.cisco.wfframework.engine.Engine;
import com.cisco.wfframework.engine.core.WFWorkflowImpl;
import com.cisco.wfframework.engine.core.WorkflowRuntime;
import com.cisco.wfframework.steps.core.StepAssign;
import com.cisco.wfframework.steps.core.StepEnd;
import com.cisco.wfframework.steps.core.StepIf;
import com.cisco.wfframework.steps.core.StepStart;

/**
 * Calls on the ports of the JTAPI stand-in run an IVR script: a call to 1001 is rejected; a
 * call to 1000 is accepted and given a menu prompt; key 2 reads session, contact and trigger info,
 * takes the day and time branches, triggers a second application and terminates; key 1 redirects.
 */
public class IvrCallScriptTest extends JTAPIEngineCase {

    /**
     * Static and shared: Report steps in both applications add to it, and the test thread takes
     * from it.
     */
    static final BlockingQueue<String> seen = new LinkedBlockingQueue<String>();

    /** The editor's part: reports the values of the variables named (the script's output). */
    public static class Report extends WFJBStep {
        private static final long serialVersionUID = 1L;
        private final String[] vars;

        public Report(String... vars) {
            this.vars = vars;
        }

        /**
         * Joins the named variables' values with single spaces, e.g. "3000 1000 ...", queues the
         * line and always leaves by output 0.
         */
        public int execute(WFWorkflowTask task) {
            StringBuilder s = new StringBuilder();
            for (String v : vars) s.append(s.length() == 0 ? "" : " ").append(task.getContext().getValue(v));
            seen.add(s.toString());
            return 0;
        }
    }

    /** Gives each new call an idle media channel of group 1, behind the media port licence check. */
    static final ContactInitializer MEDIA = new ContactInitializer() {
        // Adds the first channel of dialog group 1 that has no contact and stops there. If every
        // channel is taken, the call gets none. A failure to add is rethrown unchecked.
        public void init(Contact call) {
            for (Iterator i = Group.getGroup(DialogChannel.class, 1).getChannels(); i.hasNext();) {
                Channel ch = (Channel) i.next();
                if (ch.getContact() == null) {
                    try {
                        call.addChannel(ch);
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                    return;
                }
            }
        }
    };

    @After
    public void noMedia() {
        // Removed after each test so the initializer does not carry into other tests that share
        // Contact.
        Contact.removeInitializer(MEDIA);
    }

    @Before
    public void setUp() throws Exception {
        // The subsystem list and the Second application's record, which has maxSessions 2 and
        // script second.aef, are written before each test.
        write("conf/subsystems.list", "com.cisco.wfframework.engine.core.WorkflowRuntimeSubsystem\n"
              + "com.cisco.wf.subsystems.cmt.SubsystemCMT\ncom.cisco.wf.subsystems.jtapi.SubsystemJTAPI\n");
        write("conf/records/ApplicationCfg/Second.properties", "name=Second\nmaxSessions=2\nenabled=true\nscript=second.aef\n");
    }

    private static StepAssign assign(String var, String expr) {
        StepAssign a = new StepAssign();
        a.setNameValue(var, new TextExpression(expr));
        return a;
    }

    private static WFWorkflowImpl script() throws Exception {
        WFWorkflowImpl wf = new WFWorkflowImpl("call.aef");
        for (String v : new String[] {"calling", "called", "ctype", "app", "day", "time"})
            wf.getVariables().add(v, String.class, "");
        wf.getVariables().add("active", Boolean.class, Boolean.FALSE);
        wf.getVariables().add("welcome", Playable.class, new SystemPrompt("welcome.wav"));

        GetSessionInfoStep session = new GetSessionInfoStep();
        session.setCallingPartyVarName("calling");
        session.setCalledPartyVarName("called");
        StepIf to1001 = new StepIf();
        to1001.setExpr(new TextExpression("called == \"1001\""));
        MenuStep menu = new MenuStep();
        menu.setPromptExpr(new TextExpression("welcome"));
        Map keys = new HashMap();
        keys.put("Redirect", "1");
        keys.put("Info", "2");
        TextExpression[] labels = {new TextExpression("\"Redirect\""), new TextExpression("\"Info\"")};
        // The labels are parsed before setConnections receives them together with the
        // label-to-digit map: "Redirect" is key 1 and "Info" is key 2.
        for (TextExpression l : labels) l.parse(new WFExpressionContext(null), null);
        menu.setConnections(labels, keys, null);
        RedirectStep redirect = new RedirectStep();
        redirect.setExtension(new TextExpression("\"3002\""));
        GetContactInfoStep contact = new GetContactInfoStep();
        contact.setTypeVarName("ctype");
        contact.setIsActiveVarName("active");
        GetTriggerInfoStep trigger = new GetTriggerInfoStep();
        trigger.getAttributeVars()[GetTriggerInfoStep.APP_NAME_ATT].setText("app");
        DayOfWeekStep dow = new DayOfWeekStep();
        Map days = new HashMap();
        days.put("Open", new boolean[] {true, true, true, true, true, true, true});
        // Every day is marked for "Open", and the int array sends all seven days to connection 0.
        dow.setConnections(new TextExpression[] {new TextExpression("\"Open\"")}, days, new int[] {0, 0, 0, 0, 0, 0, 0}, null);
        TimeStep time = new TimeStep();
        TimeConnectionData allDay = new TimeConnectionData("AllDay");
        // A single range from 0 to 24 hours covers the whole day, so AllDay's output 0 is
        // expected; "The Rest" has no range.
        allDay.addTimeRange(new TimeRange(0, 24 * 3600000L));
        Vector data = new Vector();
        data.add(allDay);
        data.add(new TimeConnectionData("The Rest"));
        time.setTimeData(data, null);
        TriggerApplicationStep second = new TriggerApplicationStep();
        second.setAppName(new TextExpression("\"Second\""));

        int start = wf.addStep(new StepStart());
        int s = wf.addStep(session);
        int test = wf.addStep(to1001);
        int reject = wf.addStep(new RejectStep());
        int accept = wf.addStep(new AcceptStep());
        int m = wf.addStep(menu);
        int redir = wf.addStep(redirect);
        int c = wf.addStep(contact);
        int t = wf.addStep(trigger);
        int d = wf.addStep(dow);
        int open = wf.addStep(assign("day", "\"open\""));
        int h = wf.addStep(time);
        int allday = wf.addStep(assign("time", "\"all day\""));
        int app2 = wf.addStep(second);
        int report = wf.addStep(new Report("calling", "called", "ctype", "active", "app", "day", "time"));
        int term = wf.addStep(new TerminateStep());
        int end = wf.addStep(new StepEnd());
        wf.link(start, 0, s);
        wf.link(s, 0, test);
        // Output 0 of the if step is the path for called 1001, which leads to reject and then end;
        // output 1 leads to accept.
        wf.link(test, 0, reject);
        wf.link(reject, 0, end);
        wf.link(test, 1, accept);
        wf.link(accept, 0, m);
        wf.link(m, 0, redir);
        // Redirect's output 0 goes straight to end; its other three outputs go to terminate.
        for (int o = 0; o < 4; o++) wf.link(redir, o, o == 0 ? end : term);
        wf.link(m, 1, c);
        wf.link(m, 2, term);
        wf.link(m, 3, term);
        wf.link(c, 0, t);
        wf.link(t, 0, d);
        wf.link(d, 0, open);
        wf.link(open, 0, h);
        wf.link(h, 0, allday);
        wf.link(h, 1, app2);
        wf.link(allday, 0, app2);
        // Each of the trigger step's seven outputs goes to report, so the report runs whatever the
        // outcome.
        for (int o = 0; o < 7; o++) wf.link(app2, o, report);
        wf.link(report, 0, term);
        wf.link(term, 0, end);
        return wf;
    }

    private static WFWorkflowImpl second() {
        WFWorkflowImpl wf = new WFWorkflowImpl("second.aef");
        wf.getVariables().add("who", String.class, "second application");
        int start = wf.addStep(new StepStart());
        int report = wf.addStep(new Report("who"));
        int end = wf.addStep(new StepEnd());
        wf.link(start, 0, report);
        wf.link(report, 0, end);
        return wf;
    }

    /** The caller presses the key once a CTI port (2000, 2001) has answered the redirected call. */
    private static void press(SimCall call, String caller, String key) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        // Polls every 20 ms, for up to 30 seconds, until the party states end with port 2000 or
        // 2001 talking. The DTMF is sent even if that never happens.
        while (!call.getPartyStates().toString().matches(".* 200[01]=ESTABLISHED/TALKING}") && System.currentTimeMillis() < end)
            Thread.sleep(20);
        SimServer.get().sendDtmf(call, caller, key);
    }

    @Test
    public void ivrScriptRejectsMenusReadsInfoTriggersAndRedirects() throws Exception {
        engine = Engine.start();
        waitFor(jtapi(), WFSubsystem.STATE.IN_SERVICE, 30000);
        WorkflowRuntime.getInstance().saveWorkflow(script());
        WorkflowRuntime.getInstance().saveWorkflow(second());
        SimServer sim = SimServer.get();
        Contact.addInitializer(MEDIA);

        // The rejected call is expected to end with no parties left.
        waitParties(sim.placeCall("3000", "1001"), "{}");

        SimCall info = sim.placeCall("3000", "1000");
        press(info, "3000", "2");
        // the second application runs beside the first (triggered without waiting)
        Set<String> reports = new TreeSet<String>();
        // A TreeSet sorts the two lines, so it does not matter which application reports first; a
        // poll that times out adds "null".
        reports.add(String.valueOf(seen.poll(30, TimeUnit.SECONDS)));
        reports.add(String.valueOf(seen.poll(30, TimeUnit.SECONDS)));
        // In order, the values are calling 3000, called 1000, contact type CallImpl, active true,
        // application App1000, day open and time all day.
        assertEquals("[3000 1000 CallImpl true App1000 open all day, second application]", reports.toString());
        waitParties(info, "{}");

        SimCall redirected = sim.placeCall("3001", "1000");
        press(redirected, "3001", "1");
        // After key 1, the caller stays talking while 3002 rings.
        waitParties(redirected, "{3001=ESTABLISHED/TALKING, 3002=ALERTING/RINGING}");
    }
}

