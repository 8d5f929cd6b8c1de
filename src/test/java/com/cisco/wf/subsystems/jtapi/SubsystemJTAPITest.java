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
import com.cisco.wf.subsystems.corereporting.ContactData;
import com.cisco.wf.subsystems.corereporting.ContactSummaryData;
import com.cisco.wf.subsystems.corereporting.CoreRemoteReport;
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
 * trigger's application on a free port, which controls the call; a failing script ends its call.
 */
public class SubsystemJTAPITest extends JTAPIEngineCase {

    @Test
    public void inServiceWithRoutePointsAndPortsListedOverRmi() throws Exception {
        engine = Engine.start();
        SubsystemJTAPI ss = jtapi();
        waitFor(ss, WFSubsystem.STATE.IN_SERVICE, 30000);

        RemoteSubsystemJTAPI remote = (RemoteSubsystemJTAPI) LocateRegistry
            .getRegistry("127.0.0.1", Integer.getInteger("wf.rmi.port"))
            .lookup(RemoteSubsystemJTAPI.SERVICE_NAME);
        assertNotNull(remote.getJtapiVersion());
        assertEquals(2, remote.getRoutePointsData().size());
        assertEquals(2, remote.getCTIPortData().size());
        assertTrue(remote.getAvailableRoutePoints().toString(), remote.getAvailableRoutePoints().containsKey("1000"));
        assertEquals(0, remote.getActiveCalls("1000").size());

        callToRoutePointRunsItsApplicationOnAPortWithCallControl(remote);
        endOfScriptDisconnects(remote);
        abortedScriptEndsItsCallerAndFreesThePort();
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

    /**
     * A script that fails with its caller connected ends the caller's call at once: it counts
     * aborted in Core RTR, the subsystem stays in service and both ports take the next calls.
     */
    private void abortedScriptEndsItsCallerAndFreesThePort() throws Exception {
        CallStep.op = new CallStep.Op() {
            public void run(CallImpl call, TAPIPortGroup.Port port) throws Exception {
                port.accept();
                throw new IllegalStateException("the step fails");
            }
        };
        long aborted = contacts("Aborted");
        waitParties(SimServer.get().placeCall("3002", "1000"), "{}");
        for (long end = System.currentTimeMillis() + 30000; contacts("Aborted") == aborted && System.currentTimeMillis() < end; )
            Thread.sleep(50);
        assertEquals(aborted + 1, contacts("Aborted"));
        assertEquals(0, contacts("Active"));
        assertEquals(WFSubsystem.STATE.IN_SERVICE, jtapi().getState());

        final CountDownLatch taken = new CountDownLatch(2), hold = new CountDownLatch(1);
        CallStep.op = new CallStep.Op() {
            public void run(CallImpl call, TAPIPortGroup.Port port) throws Exception {
                port.accept();
                taken.countDown();
                hold.await(30, TimeUnit.SECONDS);
            }
        };
        SimCall a = SimServer.get().placeCall("3001", "1000"), b = SimServer.get().placeCall("3002", "1000");
        assertTrue(taken.await(30, TimeUnit.SECONDS));
        hold.countDown();
        waitParties(a, "{}");
        waitParties(b, "{}");
    }

    /** The count of Core RTR's contacts summary row of the JTAPI calls. */
    private static long contacts(String row) throws Exception {
        CoreRemoteReport report = (CoreRemoteReport) LocateRegistry.getRegistry("127.0.0.1",
            Integer.getInteger("wf.rmi.port")).lookup("com.cisco.wf.subsystems.corereporting.CoreRemoteReport");
        ContactSummaryData summary = (ContactSummaryData) report.getContactEventDataList("Contacts Summary").get(0);
        ContactData d = summary.getData("Cisco JTAPI Call", row);
        return d == null ? 0 : d.getCount().longValue();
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
