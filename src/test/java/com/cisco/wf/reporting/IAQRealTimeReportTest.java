package com.cisco.wf.reporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cisco.services.Services;
import com.cisco.wf.subsystems.events.ContactPresentedEvent;
import com.cisco.wf.subsystems.events.ContactQueuedEvent;
import com.cisco.wf.subsystems.events.EsdDeletedEvent;
import com.cisco.wf.subsystems.rmcm.CallContact;
import com.cisco.wf.subsystems.rmcm.ESD;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;
import com.cisco.wfframework.engine.Engine;

import java.rmi.registry.LocateRegistry;
import java.util.Hashtable;

import org.junit.Test;

/**
 * With RmCm started, the real-time data manager (begun behind the ICD licence check) counts
 * a call queued to a CSQ, an agent going ready and the agent handling the call; a client reads the
 * CSQ and agent statistics over IAQRemoteReport; the CSQ, with an outbound call queued to it, is then
 * deleted.
 */
public class IAQRealTimeReportTest {

    @Test
    public void callQueuedAndHandledChangesCsqAndAgentStats() throws Exception {
        Engine engine = IcdRig.start("com.cisco.wf.subsystems.rmcm.SubsystemRmCm");
        try {
            IcdRig.behindTheLicence();
            IAQRealTimeDataManager rtdm = IAQRealTimeDataManager.instance();
            rtdm.init(true);
            rtdm.online();
            IAQRemoteReport report = (IAQRemoteReport) LocateRegistry.getRegistry("127.0.0.1", Services.getServices().getRMIPort())
                .lookup(IAQRemoteReport.class.getName());

            IcdRig.agentReady();
            CallContact call = IcdRig.queueCall();
            EsdIAQStatsClient sales = sales(report, 1);
            assertEquals(1, sales.getNumWaitingContacts());
            assertEquals(1, sales.getNumTotalContacts());
            assertEquals(3, ((ResourceIAQStatsClient) report.getAllResourceIAQStats().get("alee")).getResourceState());

            IcdRig.handle(call);
            sales = sales(report, 0);
            assertEquals(0, sales.getNumWaitingContacts());
            assertEquals(1, sales.getNumHandledContacts());
            ResourceIAQStatsClient ann = (ResourceIAQStatsClient) report.getAllResourceIAQStats().get("alee");
            assertEquals(1, ann.getNumPresentedContacts());
            assertEquals(1, ann.getNumHandledContacts());
            assertEquals(3, ann.getResourceState());

            // An outbound call (its stats in the campaign contact table) queued to Sales, then Sales deleted.
            CallContact outbound = new CallContact(new IcdRig.Call());
            outbound.setOutboundCallType(17);
            post(new ContactPresentedEvent(outbound, "3000", 0, outbound.getICDCallContactID(), 0, false, new CallEventData())); // at the CTI port
            post(new ContactQueuedEvent(outbound, IcdRig.SALES, IcdRig.SALES, 0, new CallEventData()));
            post(new EsdDeletedEvent(new ESD("Sales", IcdRig.SALES, 0, IcdRig.SALES, "", "", false, 5, null, 0), null, new Hashtable()));
            long end = System.currentTimeMillis() + 30000;
            while (report.getEsdIAQStats().get(IcdRig.SALES) != null && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            assertNull(report.getEsdIAQStats().get(IcdRig.SALES));
        } finally {
            engine.stop();
            IcdRig.restore();
        }
    }

    private static void post(com.cisco.event.TimedEvent ev) {
        Services.getServices().getEventQueue().postEvent(ev);
    }

    @Test
    public void expectedWaitTimeOfCsqWithoutStatsIsNotAvailable() throws Exception {
        // A CSQ with no statistics entry yet reads as not available, like the other CSQ columns.
        assertEquals(Integer.valueOf(-1), new EsdICDReportingObject().expectedWaitTime("NoStatsCsq", null));
    }

    /** The CSQ's statistics over RMI once the events posted so far leave `waiting` calls waiting. */
    private static EsdIAQStatsClient sales(IAQRemoteReport report, int waiting) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        EsdIAQStatsClient s;
        while ((s = (EsdIAQStatsClient) report.getEsdIAQStats().get(IcdRig.SALES)).getNumTotalContacts() != 1
               || s.getNumWaitingContacts() != waiting || s.getNumAvailResources() != 1) {
            if (System.currentTimeMillis() > end) break;
            Thread.sleep(50);
        }
        return s;
    }
}
