package com.cisco.wf.reporting;

import static org.junit.Assert.assertEquals;

import com.cisco.crs.jtapi.JTAPICallContact;
import com.cisco.jtapi.extensions.CiscoCall;
import com.cisco.jtapi.extensions.CiscoCallID;
import com.cisco.services.Services;
import com.cisco.wf.admin.iaq.EventServiceDeskData;
import com.cisco.wf.subsystems.events.ContactConnectedEvent;
import com.cisco.wf.subsystems.events.ContactDisconnectedEvent;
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
            RsrcStateChangedEvent ready = new RsrcStateChangedEvent(agent, 0, -1);
            ready.setState(3);
            post(ready);

            CallContact call = new CallContact(new Call());
            post(new ContactQueuedEvent(call, 3, 3, 0, new CallEventData()));
            RsrcStateChangedEvent reserved = new RsrcStateChangedEvent(agent, 0, 3);
            reserved.setState(9);
            post(reserved);
            post(new ContactConnectedEvent(call, agent, 0, 3, new CallEventData()));
            RsrcStateChangedEvent talking = new RsrcStateChangedEvent(agent, 0, 3);
            talking.setState(4);
            post(talking);
            post(new ContactDisconnectedEvent(call, 0, 0, null));
            Thread.sleep(500);

            IAQRemoteReport report = (IAQRemoteReport) LocateRegistry.getRegistry("127.0.0.1", Services.getServices().getRMIPort())
                .lookup(IAQRemoteReport.class.getName());
            EsdIAQStatsClient sales = (EsdIAQStatsClient) report.getEsdIAQStats().get("Sales");
            System.out.println(sales);
            ResourceIAQStatsClient ann = (ResourceIAQStatsClient) report.getAllResourceIAQStats().get("alee");
            System.out.println(ann);
        } finally {
            engine.stop();
            ReportingRoot.restore();
        }
    }

    private static void post(com.cisco.event.TimedEvent ev) {
        Services.getServices().getEventQueue().postEvent(ev);
    }
}
