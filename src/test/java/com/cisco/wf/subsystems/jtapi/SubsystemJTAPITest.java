package com.cisco.wf.subsystems.jtapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.rmi.registry.LocateRegistry;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.cisco.jtapi.sim.SimCall;
import com.cisco.jtapi.sim.SimServer;
import com.cisco.wfframework.engine.core.WFWorkflowImpl;
import com.cisco.wfframework.engine.core.WorkflowRuntime;
import com.cisco.wfframework.steps.core.StepEnd;
import com.cisco.wfframework.steps.core.StepStart;
import java.util.concurrent.BlockingQueue;
import javax.telephony.InvalidPartyException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import com.cisco.wfapi.subsystem.WFSubsystem;
import com.cisco.wfframework.engine.Engine;

/**
 * The start brings the JTAPI subsystem in service against the simulated telephony server: two
 * route points and a group of two CTI ports, listed over RMI; a call to a route point runs the
 * trigger's application on a free port, which controls the call; a call the script placed ends with
 * its task, and a failing script ends its calls.
 */
public class SubsystemJTAPITest extends JTAPIEngineCase {

    @Test
    public void inServiceWithRoutePointsAndPortsListedOverRmi() throws Exception {
        write("conf/records/JTAPITriggerConfig/100x.properties", "applicationName=App1001\nenabled=true\ncontrolGroupId=1\n");
        engine = Engine.start();
        SubsystemJTAPI ss = jtapi();
        waitFor(ss, WFSubsystem.STATE.IN_SERVICE, 30000);

        RemoteSubsystemJTAPI remote = (RemoteSubsystemJTAPI) LocateRegistry
            .getRegistry("127.0.0.1", Integer.getInteger("wf.rmi.port"))
            .lookup(RemoteSubsystemJTAPI.SERVICE_NAME);
        assertNotNull(remote.getJtapiVersion());
        assertEquals(3, remote.getRoutePointsData().size());
        for (RemoteSubsystemJTAPI.RoutePointData rp : remote.getRoutePointsData())   // 100x: a lower-case wildcard
            assertEquals(rp.getRoutePoint(), "In Service", rp.getRoutePointState());
        assertEquals(2, remote.getCTIPortData().size());
        assertTrue(remote.getAvailableRoutePoints().toString(), remote.getAvailableRoutePoints().containsKey("1000"));
        assertEquals(0, remote.getActiveCalls("1000").size());

        callToRoutePointRunsItsApplicationOnAPortWithCallControl(remote);
        endOfScriptDisconnects(remote);
        aPlacedCallLeftUpEndsWithItsTask();
        abortedScriptEndsItsCallsAndFreesThePorts();
        callToADnWithNoTriggerIsRefused();
    }

    private static WFWorkflowImpl callScript() {
        WFWorkflowImpl wf = new WFWorkflowImpl("call.aef");
        int start = wf.addStep(new StepStart());
        int step = wf.addStep(new CallStep());
        int end = wf.addStep(new StepEnd());
        wf.link(start, 0, step);
        wf.link(step, 0, end);
        return wf;
    }

    private void callToRoutePointRunsItsApplicationOnAPortWithCallControl(RemoteSubsystemJTAPI remote) throws Exception {
        WorkflowRuntime.getInstance().saveWorkflow(callScript());

        final BlockingQueue<Object> seen = new LinkedBlockingQueue<Object>();
        final CountDownLatch go = new CountDownLatch(1);
        CallStep.op = new CallStep.Op() {
            public void run(CallImpl call, TAPIPortGroup.Port port) throws Exception {
                seen.add(call.getCallingNumber() + "->" + call.getCalledNumber() + " on " + port.getNumberStr());
                go.await(30, TimeUnit.SECONDS);
                port.accept();
                seen.add("accepted");
                go.await();
                port.hold();
                seen.add("held");
                port.unhold();
                seen.add("unheld");
                port.inCallObs.sendDtmfDigits("42");
                seen.add("digits");
                port.redirect("3001", false);
                seen.add("redirected");
            }
        };
        SimServer sim = SimServer.get();
        SimCall call = sim.placeCall("3000", "1000");
        Object first = seen.poll(30, TimeUnit.SECONDS);
        assertTrue(String.valueOf(first), String.valueOf(first).startsWith("3000->1000 on 200"));
        String port = String.valueOf(first).substring(String.valueOf(first).length() - 4);
        assertEquals(1, remote.getActiveCalls("1000").size());
        waitParties(call, "{3000=ESTABLISHED/TALKING, " + port + "=ALERTING/RINGING}");
        go.countDown();
        assertEquals("accepted", seen.poll(30, TimeUnit.SECONDS));
        assertEquals("held", seen.poll(30, TimeUnit.SECONDS));
        assertEquals("unheld", seen.poll(30, TimeUnit.SECONDS));
        assertEquals("digits", seen.poll(30, TimeUnit.SECONDS));
        assertEquals("42", call.getDigitsHeard("3000"));
        assertEquals("redirected", seen.poll(30, TimeUnit.SECONDS));
        waitParties(call, "{3000=ESTABLISHED/TALKING, 3001=ALERTING/RINGING}");
    }

    /** The script ends with the call accepted: the call is disconnected and its port freed. */
    private void endOfScriptDisconnects(RemoteSubsystemJTAPI remote) throws Exception {
        CallStep.op = new CallStep.Op() {
            public void run(CallImpl call, TAPIPortGroup.Port port) throws Exception {
                port.accept();
            }
        };
        SimCall call = SimServer.get().placeCall("3001", "1001");
        waitParties(call, "{}");
        long end = System.currentTimeMillis() + 30000;
        while (remote.getActiveCalls("1001").size() > 0 && System.currentTimeMillis() < end) Thread.sleep(20);
        assertEquals(0, remote.getActiveCalls("1001").size());
    }

    /** A call from outside to 1000 whose script places a call to 3002, which is answered: the two calls. */
    private static SimCall[] callPlacingAnAnsweredCall() throws Exception {
        SimServer sim = SimServer.get();
        SimCall caller = sim.placeCall("5551000", "1000");
        SimCall placed = CallControlStepsTest.callWith("3002", caller);
        waitParties(placed, "{" + CallControlStepsTest.port(placed) + "=ESTABLISHED/TALKING, 3002=ALERTING/RINGING}");
        sim.answer(placed, "3002");
        assertEquals("place Successful", CallControlStepsTest.Outcome.TAKEN.poll(30, TimeUnit.SECONDS));
        return new SimCall[] {caller, placed};
    }

    /**
     * A call the script places, answered and left up when the script ends, ends with its task: it
     * is gone from the server and its CTI port takes the next script's placed call.
     */
    private void aPlacedCallLeftUpEndsWithItsTask() throws Exception {
        CallControlStepsTest.savePlacingScript("call.aef", CallControlStepsTest.placeCall("\"3002\"", "placed"), null);
        for (int run = 0; run < 2; run++)
            waitParties(callPlacingAnAnsweredCall()[1], "{}");
    }

    /**
     * A script that fails with its caller and a call it placed connected ends both calls at once: they
     * count aborted in Core RTR, the subsystem stays in service, and the next caller and its placed
     * call take both ports.
     */
    private void abortedScriptEndsItsCallsAndFreesThePorts() throws Exception {
        CallControlStepsTest.savePlacingScript("call.aef", CallControlStepsTest.placeCall("\"3002\"", "placed"), new CallStep());
        CallStep.op = new CallStep.Op() {
            public void run(CallImpl call, TAPIPortGroup.Port port) throws Exception {
                throw new IllegalStateException("the step fails");
            }
        };
        long aborted = contacts("Aborted");
        for (int run = 1; run <= 2; run++) {
            SimCall[] calls = callPlacingAnAnsweredCall();
            waitParties(calls[0], "{}");
            waitParties(calls[1], "{}");
            for (long end = System.currentTimeMillis() + 30000; (contacts("Aborted") < aborted + 2 * run || contacts("Active") > 0)
                     && System.currentTimeMillis() < end; )
                Thread.sleep(50);
            assertEquals(aborted + 2 * run, contacts("Aborted"));
            assertEquals(0, contacts("Active"));
            assertEquals(WFSubsystem.STATE.IN_SERVICE, jtapi().getState());
        }
    }

    /** The count of Core RTR's contacts summary row of the JTAPI calls. */
    private static long contacts(String row) throws Exception {
        return com.cisco.wf.subsystems.http.SubsystemHTTPTest.contacts("Cisco JTAPI Call", row);
    }

    /**
     * A route point with no trigger is not registered by the subsystem, so the server finds it out
     * of service and refuses the call; no contact is made.
     */
    private void callToADnWithNoTriggerIsRefused() throws Exception {
        try {
            SimServer.get().placeCall("3001", "1002");
            fail("a call to an unregistered route point was placed");
        } catch (InvalidPartyException expected) {
        }
        assertFalse(com.cisco.contact.Contact.getContacts("Cisco JTAPI Call").hasNext());
    }
}
