package com.cisco.wf.subsystems.jtapi;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

import com.cisco.contact.Contact;
import com.cisco.expression.TextExpression;
import com.cisco.jtapi.sim.SimCall;
import com.cisco.jtapi.sim.SimServer;
import com.cisco.wf.steps.ivr.AcceptStep;
import com.cisco.wf.steps.ivr.ConsultTransferStep;
import com.cisco.wf.steps.ivr.CreateCallStep;
import com.cisco.wf.steps.ivr.GetSessionInfoStep;
import com.cisco.wf.steps.ivr.HoldStep;
import com.cisco.wf.steps.ivr.RedirectStep;
import com.cisco.wf.steps.ivr.SendDigitStringStep;
import com.cisco.wf.steps.ivr.TerminateStep;
import com.cisco.wf.steps.ivr.UnholdStep;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.jbstep.WFJBStep;
import com.cisco.wfapi.subsystem.WFSubsystem;
import com.cisco.wfframework.engine.Engine;
import com.cisco.wfframework.engine.core.WFWorkflowImpl;
import com.cisco.wfframework.engine.core.WorkflowRuntime;
import com.cisco.wfframework.steps.core.StepEnd;
import com.cisco.wfframework.steps.core.StepIf;
import com.cisco.wfframework.steps.core.StepStart;

/**
 * The call-control steps of a script act on calls of the simulated telephony server. A call to
 * 1000 is accepted, held, unheld, sent digits and consult-transferred to a phone; a call to 1001
 * is redirected to that phone: busy, it takes the Busy branch and is terminated; free, it rings.
 * A call to 1002 is consult-transferred to a number the server does not have (Invalid) and to the
 * phone 3002, busy (Busy); the script places a call to 3002 (Busy) and to 3000, which rings and is
 * answered (Successful); it terminates the placed call and its own: both are gone from the server.
 */
public class CallControlStepsTest extends JTAPIEngineCase {

    /** The editor's part: records the output a step took, as "step output". */
    public static class Outcome extends WFJBStep {
        private static final long serialVersionUID = 1L;
        public static final BlockingQueue<String> TAKEN = new LinkedBlockingQueue<String>();
        private final String taken;

        public Outcome(String taken) {
            this.taken = taken;
        }

        public int execute(WFWorkflowTask task) {
            TAKEN.add(taken);
            return 0;
        }

        /** Links each output of the step through an Outcome to next (the first output) or else. */
        public static void link(WFWorkflowImpl wf, int step, String name, int next, int orElse) {
            WFJBStep s = wf.getStep(step);
            for (int o = 0; o < s.getNumberOfOutputPoints(); o++) {
                int rec = wf.addStep(new Outcome(name + " " + s.getOutputLabelAt(o)));
                wf.link(step, o, rec);
                wf.link(rec, 0, o == 0 ? next : orElse);
            }
        }
    }

    @Before
    public void jtapiOnly() throws Exception {
        write("conf/subsystems.list", "com.cisco.wfframework.engine.core.WorkflowRuntimeSubsystem\n"
              + "com.cisco.wf.subsystems.jtapi.SubsystemJTAPI\n");
        write("conf/records/JTAPITriggerConfig/1002.properties", "applicationName=App1002\nenabled=true\n"
              + "locale=system\ncontrolGroupId=1\nmaxSessions=2\nidleTimeout=5000\nredirectCSS=default\n");
        write("conf/records/ApplicationCfg/App1002.properties", "name=App1002\nmaxSessions=2\nenabled=true\nscript=call.aef\n");
        Outcome.TAKEN.clear();
    }

    /** Records the calls the server still has, as "calls [parties, ...]". */
    public static class Calls extends WFJBStep {
        private static final long serialVersionUID = 1L;

        public int execute(WFWorkflowTask task) {
            java.util.List<Object> calls = new java.util.ArrayList<Object>();
            for (SimCall c : SimServer.get().getCalls()) calls.add(c.getPartyStates());
            Outcome.TAKEN.add("calls " + calls);
            return 0;
        }
    }

    /** Place Call to the phone on call control group 1 (the editor sets its package-private fields). */
    public static CreateCallStep placeCall(String dest, String contactVar) throws Exception {
        CreateCallStep place = new CreateCallStep();
        for (String[] set : new String[][] {{"setTelNoExpr", dest}, {"setCallCtlGroupIdExpr", "1"},
                                            {"setCallContactVar", contactVar}}) {
            Method m = CreateCallStep.class.getDeclaredMethod(set[0], TextExpression.class);
            m.setAccessible(true);
            m.invoke(place, new TextExpression(set[1]));
        }
        return place;
    }

    /**
     * Saves the script (name) that accepts its call and places a call with place; answered, the call
     * goes on to last, if given; the script ends. The outcomes recorded so far are cleared.
     */
    public static void savePlacingScript(String name, CreateCallStep place, WFJBStep last) throws Exception {
        WFWorkflowImpl wf = new WFWorkflowImpl(name);
        wf.getVariables().add("placed", Contact.class, null);
        int start = wf.addStep(new StepStart());
        int accept = wf.addStep(new AcceptStep());
        int p = wf.addStep(place);
        int end = wf.addStep(new StepEnd());
        int next = last == null ? end : wf.addStep(last);
        wf.link(start, 0, accept);
        wf.link(accept, 0, p);
        Outcome.link(wf, p, "place", next, end);
        if (next != end) wf.link(next, 0, end);
        WorkflowRuntime.getInstance().saveWorkflow(wf);
        Outcome.TAKEN.clear();
    }

    private static WFWorkflowImpl script() throws Exception {
        WFWorkflowImpl wf = new WFWorkflowImpl("call.aef");
        wf.getVariables().add("called", String.class, "");
        wf.getVariables().add("placed", Contact.class, null);
        GetSessionInfoStep info = new GetSessionInfoStep();
        info.setCalledPartyVarName("called");
        StepIf to1000 = new StepIf();
        to1000.setExpr(new TextExpression("called == \"1000\""));
        StepIf to1001 = new StepIf();
        to1001.setExpr(new TextExpression("called == \"1001\""));
        SendDigitStringStep digits = new SendDigitStringStep();
        digits.setDTMFExpr(new TextExpression("\"42\""));
        ConsultTransferStep consult = new ConsultTransferStep();
        consult.setDestinationExpr(new TextExpression("\"3002\""));
        RedirectStep redirect = new RedirectStep();
        redirect.setExtension(new TextExpression("\"3002\""));
        ConsultTransferStep unknown = new ConsultTransferStep();
        unknown.setDestinationExpr(new TextExpression("\"3999\""));
        ConsultTransferStep toBusy = new ConsultTransferStep();
        toBusy.setDestinationExpr(new TextExpression("\"3002\""));
        TerminateStep placedEnds = new TerminateStep();
        Method var = TerminateStep.class.getDeclaredMethod("setContactVarName", String.class);
        var.setAccessible(true);
        var.invoke(placedEnds, "placed");

        int start = wf.addStep(new StepStart());
        int accept = wf.addStep(new AcceptStep());
        int i = wf.addStep(info);
        int test = wf.addStep(to1000);
        int hold = wf.addStep(new HoldStep());
        int unhold = wf.addStep(new UnholdStep());
        int send = wf.addStep(digits);
        int xfer = wf.addStep(consult);
        int test2 = wf.addStep(to1001);
        int redir = wf.addStep(redirect);
        int invalid = wf.addStep(unknown);
        int busy = wf.addStep(toBusy);
        int placeBusy = wf.addStep(placeCall("\"3002\"", "placed"));
        int place = wf.addStep(placeCall("\"3000\"", "placed"));
        int term = wf.addStep(new TerminateStep());
        int termPlaced = wf.addStep(placedEnds);
        int termOwn = wf.addStep(new TerminateStep());
        int calls = wf.addStep(new Calls());
        int end = wf.addStep(new StepEnd());
        wf.link(start, 0, accept);
        wf.link(accept, 0, i);
        wf.link(i, 0, test);
        wf.link(test, 0, hold);
        wf.link(hold, 0, unhold);
        wf.link(unhold, 0, send);
        wf.link(send, 0, xfer);
        Outcome.link(wf, xfer, "consult", end, term);
        wf.link(test, 1, test2);
        wf.link(test2, 0, redir);
        Outcome.link(wf, redir, "redirect", end, term);
        wf.link(test2, 1, invalid);
        Outcome.link(wf, invalid, "consult", term, busy);
        Outcome.link(wf, busy, "consult", term, placeBusy);
        Outcome.link(wf, placeBusy, "place", term, place);
        Outcome.link(wf, place, "place", termPlaced, term);
        wf.link(term, 0, end);
        wf.link(termPlaced, 0, termOwn);
        wf.link(termOwn, 0, calls);
        wf.link(calls, 0, end);
        return wf;
    }

    /** The CTI port consulting from, the first party of the consult call. */
    static String port(SimCall consult) {
        return consult.getPartyStates().keySet().iterator().next();
    }

    /** The call of the server, other than those given, that has the party in it. */
    static SimCall callWith(String party, SimCall... not) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20))
            for (SimCall c : SimServer.get().getCalls())
                if (!java.util.Arrays.asList(not).contains(c) && c.getPartyStates().containsKey(party)) return c;
        throw new AssertionError("no call with " + party + " in " + SimServer.get().getCalls());
    }

    @Test
    public void scriptAcceptsHoldsSendsDigitsTransfersRedirectsPlacesCallsAndTerminates() throws Exception {
        engine = Engine.start();
        waitFor(jtapi(), WFSubsystem.STATE.IN_SERVICE, 30000);
        WorkflowRuntime.getInstance().saveWorkflow(script());
        SimServer sim = SimServer.get();

        SimCall first = sim.placeCall("3000", "1000");
        SimCall consult = callWith("3002", first);
        waitParties(first, "{3000=ESTABLISHED/TALKING, " + port(consult) + "=ESTABLISHED/HELD}");
        assertEquals("42", first.getDigitsHeard("3000"));
        waitParties(consult, "{" + port(consult) + "=ESTABLISHED/TALKING, 3002=ALERTING/RINGING}");
        sim.answer(consult, "3002");
        waitParties(first, "{3000=ESTABLISHED/TALKING, 3002=ESTABLISHED/TALKING}");
        assertEquals("consult Successful", Outcome.TAKEN.poll(30, TimeUnit.SECONDS));

        SimCall busy = sim.placeCall("3001", "1001");
        waitParties(busy, "{}");
        assertEquals("redirect Busy", Outcome.TAKEN.poll(30, TimeUnit.SECONDS));

        sim.hangUp(first, "3000");
        SimCall second = sim.placeCall("3001", "1001");
        waitParties(second, "{3001=ESTABLISHED/TALKING, 3002=ALERTING/RINGING}");
        assertEquals("redirect Successful", Outcome.TAKEN.poll(30, TimeUnit.SECONDS));

        // a consult transfer to 3999, which the server does not have, takes Invalid; one to 3002, which
        // still rings, Busy, and so does a call placed to it; the script places a call to 3000: it
        // rings there and, answered, connects; Terminate ends it, and the script's own call
        SimCall third = sim.placeCall("5551000", "1002");
        assertEquals("consult Invalid", Outcome.TAKEN.poll(30, TimeUnit.SECONDS));
        assertEquals("consult Busy", Outcome.TAKEN.poll(30, TimeUnit.SECONDS));
        assertEquals("place Busy", Outcome.TAKEN.poll(30, TimeUnit.SECONDS));
        SimCall placed = callWith("3000", first, second, third);
        waitParties(placed, "{" + port(placed) + "=ESTABLISHED/TALKING, 3000=ALERTING/RINGING}");
        sim.answer(placed, "3000");
        assertEquals("place Successful", Outcome.TAKEN.poll(30, TimeUnit.SECONDS));
        assertEquals("calls [{3001=ESTABLISHED/TALKING, 3002=ALERTING/RINGING}]", Outcome.TAKEN.poll(30, TimeUnit.SECONDS));
    }
}
