package com.cisco.wf.subsystems.jtapi;

import static org.junit.Assert.assertEquals;


import org.junit.Before;
import org.junit.Test;

import com.cisco.expression.TextExpression;
import com.cisco.jtapi.sim.SimCall;
import com.cisco.jtapi.sim.SimServer;
import com.cisco.wf.steps.ivr.AcceptStep;
import com.cisco.wf.steps.ivr.ConsultTransferStep;
import com.cisco.wf.steps.ivr.GetSessionInfoStep;
import com.cisco.wf.steps.ivr.HoldStep;
import com.cisco.wf.steps.ivr.RedirectStep;
import com.cisco.wf.steps.ivr.SendDigitStringStep;
import com.cisco.wf.steps.ivr.TerminateStep;
import com.cisco.wf.steps.ivr.UnholdStep;
import com.cisco.wfapi.subsystem.WFSubsystem;
import com.cisco.wfframework.engine.Engine;
import com.cisco.wfframework.engine.core.WFWorkflowImpl;
import com.cisco.wfframework.engine.core.WorkflowRuntime;
import com.cisco.wfframework.steps.core.StepEnd;
import com.cisco.wfframework.steps.core.StepIf;
import com.cisco.wfframework.steps.core.StepStart;

/**
 * J6: the call-control steps of a script act on calls of the simulated telephony server. A call to
 * 1000 is accepted, held, unheld, sent digits and consult-transferred to a phone; a call to 1001
 * is redirected to that phone: busy, it takes the Busy branch and is terminated; free, it rings.
 */
public class CallControlStepsTest extends JTAPIEngineCase {

    @Before
    public void jtapiOnly() throws Exception {
        write("conf/subsystems.list", "com.cisco.wfframework.engine.core.WorkflowRuntimeSubsystem\n"
              + "com.cisco.wf.subsystems.jtapi.SubsystemJTAPI\n");
    }

    private static WFWorkflowImpl script() {
        WFWorkflowImpl wf = new WFWorkflowImpl("call.aef");
        wf.getVariables().add("called", String.class, "");
        GetSessionInfoStep info = new GetSessionInfoStep();
        info.setCalledPartyVarName("called");
        StepIf to1000 = new StepIf();
        to1000.setExpr(new TextExpression("called == \"1000\""));
        SendDigitStringStep digits = new SendDigitStringStep();
        digits.setDTMFExpr(new TextExpression("\"42\""));
        ConsultTransferStep consult = new ConsultTransferStep();
        consult.setDestinationExpr(new TextExpression("\"3002\""));
        RedirectStep redirect = new RedirectStep();
        redirect.setExtension(new TextExpression("\"3002\""));

        int start = wf.addStep(new StepStart());
        int accept = wf.addStep(new AcceptStep());
        int i = wf.addStep(info);
        int test = wf.addStep(to1000);
        int hold = wf.addStep(new HoldStep());
        int unhold = wf.addStep(new UnholdStep());
        int send = wf.addStep(digits);
        int xfer = wf.addStep(consult);
        int redir = wf.addStep(redirect);
        int term = wf.addStep(new TerminateStep());
        int end = wf.addStep(new StepEnd());
        wf.link(start, 0, accept);
        wf.link(accept, 0, i);
        wf.link(i, 0, test);
        wf.link(test, 0, hold);
        wf.link(hold, 0, unhold);
        wf.link(unhold, 0, send);
        wf.link(send, 0, xfer);
        for (int o = 0; o < 5; o++) wf.link(xfer, o, o == 0 ? end : term);
        wf.link(test, 1, redir);
        for (int o = 0; o < 4; o++) wf.link(redir, o, o == 0 ? end : term);
        wf.link(term, 0, end);
        return wf;
    }

    /** The CTI port consulting from, the first party of the consult call. */
    private static String port(SimCall consult) {
        return consult.getPartyStates().keySet().iterator().next();
    }

    @Test
    public void scriptAcceptsHoldsSendsDigitsTransfersRedirectsAndTerminates() throws Exception {
        engine = Engine.start();
        waitFor(jtapi(), WFSubsystem.STATE.IN_SERVICE, 15000);
        WorkflowRuntime.getInstance().saveWorkflow(script());
        SimServer sim = SimServer.get();

        SimCall first = sim.placeCall("3000", "1000");
        SimCall consult = null;
        for (long end = System.currentTimeMillis() + 10000; consult == null && System.currentTimeMillis() < end; Thread.sleep(20))
            for (SimCall c : sim.getCalls())
                if (c != first) consult = c;
        waitParties(first, "{3000=ESTABLISHED/TALKING, " + port(consult) + "=ESTABLISHED/HELD}");
        assertEquals("42", first.getDigitsHeard("3000"));
        waitParties(consult, "{" + port(consult) + "=ESTABLISHED/TALKING, 3002=ALERTING/RINGING}");
        sim.answer(consult, "3002");
        waitParties(first, "{3000=ESTABLISHED/TALKING, 3002=ESTABLISHED/TALKING}");

        SimCall busy = sim.placeCall("3001", "1001");
        waitParties(busy, "{}");

        sim.hangUp(first, "3000");
        SimCall second = sim.placeCall("3001", "1001");
        waitParties(second, "{3001=ESTABLISHED/TALKING, 3002=ALERTING/RINGING}");
    }
}
