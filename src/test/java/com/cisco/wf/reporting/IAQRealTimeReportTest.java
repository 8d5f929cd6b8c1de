package com.cisco.wf.reporting;

import static org.junit.Assert.assertEquals;

import com.cisco.crs.jtapi.JTAPICallContact;
import com.cisco.jtapi.extensions.CiscoCall;
import com.cisco.jtapi.extensions.CiscoCallID;
import com.cisco.services.Services;
import com.cisco.wf.admin.iaq.EventServiceDeskData;
import com.cisco.wf.subsystems.events.ContactConnectedEvent;
import com.cisco.wf.subsystems.events.ContactDisconnectedEvent;
import com.cisco.wf.subsystems.events.ContactDequeuedAllEvent;
import com.cisco.wf.subsystems.events.ContactQueuedEvent;
import com.cisco.wf.subsystems.events.EsdAddedEvent;
import com.cisco.wf.subsystems.events.RsrcAddedEvent;
import com.cisco.wf.subsystems.events.RsrcStateChangedEvent;
import com.cisco.wf.subsystems.rmcm.Agent;
import com.cisco.wf.subsystems.rmcm.CallContact;
import com.cisco.wf.subsystems.rmcm.ESD;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;
import com.cisco.wf.subsystems.rmcm.SubsystemRmCm;
import com.cisco.wf.subsystems.rmcm.jtapi.JtapiAgent;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;
import com.cisco.wfframework.engine.Engine;

import java.rmi.registry.LocateRegistry;
import java.util.Hashtable;

import org.junit.Test;

/**
 * J14: with RmCm started, the real-time data manager (begun behind the ICD licence check) counts
 * a call queued to a CSQ, an agent going ready and the agent handling the call; a client reads the
 * CSQ and agent statistics over IAQRemoteReport.
 */
public class IAQRealTimeReportTest {

    /** The call the telephony side hands over: its call ID as the JTAPI layer gives it. */
    static class Call extends JTAPICallContact implements CiscoCallID {
        Call() { super(null); setImplId(this); setCallingNumber("4085550100"); }
        public int intValue() { return 4711; }
        public int getGlobalCallID() { return 4711; }
        public CiscoCall getCall() { return null; }
        public String toString() { return "4711"; }
        public String getCalledNumber() { return "5000"; }
        public String getLastRedirectedNumber() { return null; }
        public String getOriginalCalledNumber() { return "5000"; }
        public String getDNIS() { return "5000"; }
        public String getDialedNumber() { return "5000"; }
        public String getUserToUserInfo() { return null; }
        public boolean isContactAliveInProvider() { return true; }
    }

    @Test
    public void callQueuedAndHandledChangesCsqAndAgentStats() throws Exception {
        Engine engine = ReportingRoot.start("com.cisco.wf.subsystems.rmcm.SubsystemRmCm");
        try {
            // behind the licence: the call control type initInvoking takes from the deployment type
            java.lang.reflect.Field type = SubsystemRmCm.class.getDeclaredField("callControlType");
            type.setAccessible(true);
            type.set(SubsystemRmCm.instance(), 0);
            RsrcMgr.instance().init();
            IAQRealTimeDataManager rtdm = IAQRealTimeDataManager.instance();
            rtdm.init(true);
            rtdm.online();

            Agent agent = new JtapiAgent("Ann Lee", "alee", "1001", true, 11, 1, false, "Ann", "Lee");
            ESD csq = new ESD("Sales", 3, 0, 3, "", "", false, 5, null, 0);
            csq.addResource("alee", 1);
            EventServiceDeskData data = new EventServiceDeskData();
            data.setServiceLevel(5);
            post(new RsrcAddedEvent(agent, new Hashtable()));
            post(new EsdAddedEvent(csq, data, null, null, new Hashtable()));
            IAQRemoteReport report = (IAQRemoteReport) LocateRegistry.getRegistry("127.0.0.1", Services.getServices().getRMIPort())
                .lookup(IAQRemoteReport.class.getName());

            post(state(agent, 2, -1)); // logged in, not ready
            post(state(agent, 3, -1)); // ready
            CallContact call = new CallContact(new Call());
            post(new ContactQueuedEvent(call, 3, 3, 0, new CallEventData()));
            EsdIAQStatsClient sales = sales(report, 1);
            assertEquals(1, sales.getNumWaitingContacts());
            assertEquals(1, sales.getNumTotalContacts());
            assertEquals(3, ((ResourceIAQStatsClient) report.getAllResourceIAQStats().get("alee")).getResourceState());

            post(state(agent, 9, 3)); // reserved for the call
            post(new ContactConnectedEvent(call, agent, 0, 3, new CallEventData()));
            post(new ContactDequeuedAllEvent(call, ContactDequeuedAllEvent.CONNECTED_TO_RESOURCE, 0));
            post(state(agent, 4, 3)); // talking
            post(new ContactDisconnectedEvent(call, 0, 0, null));
            post(state(agent, 3, -1));
            sales = sales(report, 0);
            assertEquals(0, sales.getNumWaitingContacts());
            assertEquals(1, sales.getNumHandledContacts());
            ResourceIAQStatsClient ann = (ResourceIAQStatsClient) report.getAllResourceIAQStats().get("alee");
            assertEquals(1, ann.getNumHandledContacts());
            assertEquals(3, ann.getResourceState());
        } finally {
            engine.stop();
            ReportingRoot.restore();
        }
    }

    /** The CSQ's statistics over RMI once the events posted so far leave `waiting` calls waiting. */
    private static EsdIAQStatsClient sales(IAQRemoteReport report, int waiting) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        EsdIAQStatsClient s;
        while ((s = (EsdIAQStatsClient) report.getEsdIAQStats().get(3)).getNumTotalContacts() != 1
               || s.getNumWaitingContacts() != waiting || s.getNumAvailResources() != 1) {
            if (System.currentTimeMillis() > end) break;
            Thread.sleep(50);
        }
        return s;
    }

    private static RsrcStateChangedEvent state(Agent agent, int state, int csq) {
        RsrcStateChangedEvent ev = new RsrcStateChangedEvent(agent, 0, csq);
        ev.setState(state);
        return ev;
    }

    private static void post(com.cisco.event.TimedEvent ev) {
        Services.getServices().getEventQueue().postEvent(ev);
    }
}
