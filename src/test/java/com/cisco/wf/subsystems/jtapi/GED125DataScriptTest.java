/*
 * Builds a call script whose steps run one after another: a CallStep whose op plays the routing
 * peer, a Set Enterprise Call Info, a Get, and a second Set. The op puts the tokens a|b|c into
 * call variable 1 of the call's CallDataContext and passes that context to the test through a
 * one-slot queue. The test then polls that same context until call variable 3 appears, or 30
 * seconds pass, and checks what the two Sets wrote. The engine must be in service, and the script
 * saved, before the call is placed.
 */
package com.cisco.wf.subsystems.jtapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.cisco.call.CallDataContext;
import com.cisco.call.CallDataContextMap;
import com.cisco.expression.Selection;
import com.cisco.expression.TextExpression;
import com.cisco.jtapi.sim.SimServer;
import com.cisco.wf.steps.ged125.GetGED125DataStep;
import com.cisco.wf.steps.ged125.SetGED125DataStep;
import com.cisco.wfapi.subsystem.WFSubsystem;
import com.cisco.wfframework.engine.Engine;
import com.cisco.wfframework.engine.core.WFWorkflowImpl;
import com.cisco.wfframework.engine.core.WorkflowRuntime;
import com.cisco.wfframework.steps.core.StepEnd;
import com.cisco.wfframework.steps.core.StepStart;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * On a call of the simulated telephony server, Set Enterprise Call Info writes a token of
 * a call variable, a whole call variable, a scalar and an array element of expanded call
 * variables into the call's data; Get Enterprise Call Info reads them back into variables, and
 * a second Set writes what was read into another call variable.
 */
public class GED125DataScriptTest extends JTAPIEngineCase {

    /**
     * Builds one TextExpression per text and gives each the same five selection names, so the
     * values built by sel below are among each expression's choices.
     */
    private static TextExpression[] exprs(String... text) {
        TextExpression[] e = new TextExpression[text.length];
        for (int i = 0; i < text.length; i++) {
            e[i] = new TextExpression(text[i]);
            e[i].addSelections(new String[] { "All", "Scalar", "Call.PeripheralVariable1",
                "Call.PeripheralVariable2", "Call.PeripheralVariable3" });
        }
        return e;
    }

    /**
     * Turns a selection name into Selection's text form; it is used where a step field holds a
     * choice rather than an expression such as "\"B\"".
     */
    private static String sel(String s) {
        return new Selection(s).toString();
    }

    private static WFWorkflowImpl script() {
        WFWorkflowImpl wf = new WFWorkflowImpl("call.aef");
        for (String v : new String[] { "v1", "v2", "items", "acct" }) wf.getVariables().add(v, String.class, "");
        SetGED125DataStep set = new SetGED125DataStep();
        // The arrays of a step pair up by index. Entry 0 writes token 1 of call variable 1,
        // turning a|b|c into a|B|c, with tokens counted from 0. Entry 1 replaces all of call
        // variable 2 with two.
        set.setFieldNames(exprs(sel("Call.PeripheralVariable1"), sel("Call.PeripheralVariable2")));
        set.setFieldTokens(exprs("1", sel("All")));
        set.setFieldVals(exprs("\"B\"", "\"two\""));
        // Expanded call variables pair up the same way: user.acct gets the scalar 42, and
        // user.items, of type 2, gets x|y across all its tokens.
        set.setEccNames(exprs("\"user.acct\"", "\"user.items\""));
        set.setEccTypes(exprs(sel("Scalar"), "2"));
        set.setEccTokens(exprs(sel("All"), sel("All")));
        set.setEccVals(exprs("\"42\"", "\"x|y\""));
        GetGED125DataStep get = new GetGED125DataStep();
        get.setFieldNames(exprs(sel("Call.PeripheralVariable1"), sel("Call.PeripheralVariable2")));
        get.setFieldTokens(exprs("1", sel("All")));
        get.setFieldVars(exprs("v1", "v2"));
        // The expanded names are read in swapped order: token 1 of x|y gives items = y, and the
        // scalar user.acct gives acct = 42.
        get.setEccNames(exprs("\"user.items\"", "\"user.acct\""));
        get.setEccTypes(exprs("2", sel("Scalar")));
        get.setEccTokens(exprs("1", sel("All")));
        get.setEccVars(exprs("items", "acct"));
        SetGED125DataStep report = new SetGED125DataStep();
        report.setFieldNames(exprs(sel("Call.PeripheralVariable3")));
        report.setFieldTokens(exprs(sel("All")));
        // With v1 = B, v2 = two, items = y and acct = 42, this writes B/two/y/42 into call
        // variable 3, the value the test waits on.
        report.setFieldVals(exprs("v1 + \"/\" + v2 + \"/\" + items + \"/\" + acct"));

        int[] steps = { wf.addStep(new StepStart()), wf.addStep(new CallStep()), wf.addStep(set),
            wf.addStep(get), wf.addStep(report), wf.addStep(new StepEnd()) };
        // Each step's output 0 leads to the next, so the call data holds a|b|c before the first
        // Set edits it.
        for (int i = 0; i + 1 < steps.length; i++) wf.link(steps[i], 0, steps[i + 1]);
        return wf;
    }

    @Test
    public void callVariablesAndExpandedCallVariablesRoundTripThroughTheCallData() throws Exception {
        // One slot is enough because the op runs once, for the single call placed below.
        final BlockingQueue<CallDataContext> made = new ArrayBlockingQueue<CallDataContext>(1);
        // the routing peer's part: the call arrives with call data (tokens separated by '|')
        CallStep.op = (call, port) -> {
            // The context is looked up by the call's id, with '|' as the token separator; the test
            // later reads the Set steps' writes from this same object.
            CallDataContext data = CallDataContextMap.instance().get(() -> "|", call.getImplId().toString());
            data.setVariable(CallDataContext.CALLVAR1_INTEGER, "a|b|c", null);
            made.add(data);
        };
        engine = Engine.start();
        waitFor(jtapi(), WFSubsystem.STATE.IN_SERVICE, 30000);
        // The script is saved before the call is placed, so App1000, which names call.aef, finds
        // it when route point 1000 is called.
        WorkflowRuntime.getInstance().saveWorkflow(script());
        SimServer.get().placeCall("3000", "1000");

        CallDataContext data = made.poll(30, TimeUnit.SECONDS);
        assertNotNull("the call reached the script", data);
        long end = System.currentTimeMillis() + 30000;
        // Call variable 3 is written by the last step, so a value there means the earlier writes
        // are done; after 30 seconds the assertions report whatever is present.
        while (data.getVariable(CallDataContext.CALLVAR3_INTEGER) == null && System.currentTimeMillis() < end)
            Thread.sleep(20);
        assertEquals("a|B|c", data.getVariable(CallDataContext.CALLVAR1_INTEGER));
        assertEquals("x|y", data.getExpVariable("user.items[2]"));
        assertEquals("B/two/y/42", data.getVariable(CallDataContext.CALLVAR3_INTEGER));
    }
}
