package com.cisco.wf.subsystems.rmcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.cisco.Ged188.io.CRACTIOpenReq;
import com.cisco.Ged188.io.CRACTIOutputStream;
import com.cisco.Ged188.io.CRACTISetAgentStateReq;
import com.cisco.jtapi.sim.SimCall;
import com.cisco.jtapi.sim.SimServer;
import com.cisco.persistence.Provider;
import com.cisco.persistence.entities.CJaaSConfigEntity;
import com.cisco.persistence.entities.IdPK;
import com.cisco.uccx.rest.client.standin.SurveyServiceStandIn;
import com.cisco.wf.cjaas.CJaaSServiceInitializer;
import com.cisco.wf.cjaas.standin.JourneyEventServiceStandIn;
import com.cisco.wf.wxm.WXMSurveyHandler;
import com.cisco.wfapi.subsystem.WFSubsystem;
import com.cisco.wfframework.engine.Engine;
import com.cisco.wfframework.engine.core.WorkflowRuntime;
import com.google.gson.JsonObject;

/**
 * Journey events and the SMS/e-mail survey: the start with RmCm (behind its licence check, see
 * RmCmRig) and the JTAPI subsystem, with the journey event service (the store's CJaaSConfig row)
 * and the survey service (conf/application.MIVR.properties) pointed at their stand-ins on this
 * machine, started as initInvoking starts them on the master. A call from 3001 to route point 1000
 * waits in SalesQ, and the caller hangs up. A call from 3002 waits there too; its session asks for
 * survey dispatch d1; alice goes ready, answers, the caller hangs up.
 */
public class JourneyAndSurveyTest {

    private static JourneyEventServiceStandIn journey;
    private static SurveyServiceStandIn survey;
    private static SimCall call;
    private static CallContact contact;

    @BeforeClass
    public static void callToAgent() throws Exception {
        // The secret given here is the one stored as clientsecret in the configuration row below;
        // the port comes back through getPort and getURL.
        journey = new JourneyEventServiceStandIn(0, "journeySecret");
        survey = new SurveyServiceStandIn(0);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(journey.getKeyStore());
        SSLContext trusting = SSLContext.getInstance("TLS");
        trusting.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(trusting.getSocketFactory());

        // wf.root is pointed at this edited copy before RmCmRig.start, which copies wf.root's
        // conf/ again; if another class already started the rig in this JVM, start returns at once
        // and these edits are never read.
        File src = Files.createTempDirectory("j20").toFile();
        FileUtils.copyDirectory(new File(System.getProperty("wf.root", "."), "conf"), new File(src, "conf"));
        FileUtils.writeStringToFile(new File(src, "conf/records/ApplicationCfg/App1000.properties"),
                                    "name=App1000\nmaxSessions=2\nenabled=true\nscript=j20.aef\n", "ISO-8859-1");
        // The final true appends, so the copied settings stay; RmCmRig later appends its own phone
        // list after this line.
        FileUtils.writeStringToFile(new File(src, "conf/jtapi-sim.properties"), "\njtapi.sim.phones=3000,3001,3002\n", "ISO-8859-1", true);
        FileUtils.writeStringToFile(new File(src, "conf/application.MIVR.properties"),
                                    "\ncom.cisco.uccx.rest.client.CherryPointRestHandler.URL=" + survey.getURL() + "\n", "ISO-8859-1", true);
        System.setProperty("wf.root", src.getPath());
        // With true the rig also starts the CTI server and sets RmCmRig.ctiPort, which the desktop
        // socket below connects to.
        RmCmRig.start(true);
        // what the administrator saved for the journey event service
        CJaaSConfigEntity cfg = new CJaaSConfigEntity();
        cfg.setIdPK(new IdPK(1, 1));
        cfg.setHostname("127.0.0.1");
        cfg.setPort(journey.getPort());
        cfg.setClientsecret("journeySecret");
        cfg.setOrganization("org1");
        cfg.setNamespace("ns1");
        cfg.setService("journey");
        cfg.setPermission("write");
        cfg.setKeyname("key1");
        cfg.setTokenvalidityinhours(1);
        cfg.setEnable(true);
        // Committed before the survey and journey initializers run, so the row is already in the
        // store when they start.
        javax.persistence.EntityManager em = Provider.getEntityManagerFactory().createEntityManager();
        em.getTransaction().begin();
        em.persist(cfg);
        em.getTransaction().commit();
        em.close();
        WXMSurveyHandler.getInstance().init();
        CJaaSServiceInitializer.getInstance().init();
        // startSubsystem is not public, so it is reached by reflection on the rig's engine.
        Method m = Engine.class.getDeclaredMethod("startSubsystem", String.class);
        m.setAccessible(true);
        m.invoke(RmCmRig.engine, "com.cisco.wf.subsystems.jtapi.SubsystemJTAPI");
        // Index 2 is read as the JTAPI subsystem, because subsystems.list names the workflow
        // runtime and RmCm first.
        await(() -> RmCmRig.engine.getSubsystems().get(2).getState() == WFSubsystem.STATE.IN_SERVICE);
        // The saved j20.aef is the script that App1000's record names, and it waits in SalesQ.
        WorkflowRuntime.getInstance().saveWorkflow(SelectResourceScriptTest.waitScript("j20.aef", "SalesQ"));

        // This socket is alice's desktop; closing it ends the setup.
        try (Socket s = new Socket("127.0.0.1", RmCmRig.ctiPort)) {
            CRACTIOutputStream out = new CRACTIOutputStream(s.getOutputStream());
            out.writeMSG(new CRACTIOpenReq(60, 14, 1, 0x2, -1, -1, -1, 0, 0, 0, 7, "desktop", new byte[0],
                                           "", "3000", "alice", "3000", null), 14);
            out.writeMSG(new CRACTISetAgentStateReq(8, 0, 0, (short) 0, "alice", "3000", "secret"), 14);
            out.flush();
            Resource alice = RsrcMgr.instance().getResource("alice");
            // The next state change is only sent once the login has left alice unavailable.
            await(() -> alice.getState() == Resource.UNAVAILABLE_STATE);
            SimServer sim = SimServer.get();
            // 3001 calls, waits in the queue and hangs up
            SimCall first = sim.placeCall("3001", "1000");
            await(() -> queued(first) != null && event("Contact Queued", "3001") != null);
            sim.hangUp(first, "3001");

            // 3002 calls; while it waits, its session asks for the survey sent by SMS or e-mail after the call
            call = sim.placeCall("3002", "1000");
            await(() -> queued(call) != null);
            contact = queued(call);
            // The dispatch id goes into the session while the call still waits, before alice is
            // made ready; surveyDispatchedAfterCall expects it back as the dispatch's id.
            contact.getAppContact().getSession().getContext().put("cc_dispatch_id", "d1");
            out.writeMSG(new CRACTISetAgentStateReq(9, 3, 0, (short) 0, "alice", "3000", null), 14);
            out.flush();
            List<SimCall> consult = new ArrayList<SimCall>();
            // The offer to alice is a separate call, found as any call other than the customer's
            // where 3000 is ringing; repeated polls may add it more than once, and only the first
            // entry is answered.
            await(() -> {
                for (SimCall c : sim.getCalls())
                    if (c != call && "ALERTING/RINGING".equals(c.getPartyStates().get("3000"))) consult.add(c);
                return !consult.isEmpty();
            });
            sim.answer(consult.get(0), "3000");
            // the caller hangs up once RmCm has alice on the call, not while the transfer to her goes on
            await(() -> contact.getConnectedAgents().contains(alice));
            sim.hangUp(call, "3002");
        }
    }

    /** The call's RmCm contact once it waits in SalesQ. */
    private static CallContact queued(SimCall c) {
        // The contact is looked up by the JTAPI call id; the method returns null until the contact
        // exists and is in SalesQ, which makes it usable as an await condition.
        CallContact ct = (CallContact) ContactMgr.getRmCmContact(c.getCallID().intValue());
        return ct != null && ct.isInQueue(RmCmRig.salesQ) ? ct : null;
    }

    @AfterClass
    public static void stop() {
        journey.stop();
        survey.stop();
    }

    private static void await(java.util.function.BooleanSupplier c) throws InterruptedException {
        // The condition is polled every 50 ms for up to 30 s, then checked once more so that a
        // timeout fails the test instead of passing silently.
        for (long end = System.currentTimeMillis() + 30000; !c.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        assertTrue(c.getAsBoolean());
    }

    private static JsonObject event(String type, String person) {
        for (JsonObject e : journey.getEvents())
            if (e.get("type").getAsString().equals(type) && e.get("person").getAsString().equals(person)) return e;
        return null;
    }

    /** The events of 3001's call as the delegator built them: the caller, and the route point that took it. */
    @Test
    public void contactEventsReachJourneyService() throws Exception {
        // Contact Disconnected comes with the hang-up, so waiting for it leaves the earlier events
        // of the call in place.
        await(() -> event("Contact Disconnected", "3001") != null);
        JsonObject created = event("Contact Created", "3001");
        assertEquals("1.0", created.get("specversion").getAsString());
        // The time must be whole seconds in UTC with a trailing Z; fractional seconds would fail
        // the match.
        assertTrue(created.get("time").getAsString().matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\dZ"));
        JsonObject connected = event("Contact Connected", "3001");
        assertEquals("application/json", connected.get("datacontenttype").getAsString());
        // The data object is compared as JSON text, so both field order and spacing count.
        assertEquals("{\"receiverType\":\"IVR\",\"receiverNumber\":\"1000\"}", connected.get("data").toString());
        assertTrue(event("Contact Queued", "3001") != null);
        // Each event carries an id of its own.
        assertTrue(!created.get("id").equals(connected.get("id")));
    }

    @Test
    public void surveyDispatchedAfterCall() throws Exception {
        await(() -> !survey.getDispatches().isEmpty());
        // The first dispatch is the one from 3002's call: the id comes from the session's
        // cc_dispatch_id, Mobile is the caller, and cc_ContactId is RmCm's ICD contact id.
        JsonObject d = survey.getDispatches().get(0);
        assertEquals("d1", d.get("id").getAsString());
        assertEquals("3002", d.get("Mobile").getAsString());
        assertEquals("alice", d.get("cc_AgentId").getAsString());
        assertEquals(Integer.toString(contact.getICDContactID()), d.get("cc_ContactId").getAsString());
    }

    /**
     * A caller's session names an IVR survey whose address the survey service gives blank; alice answers
     * and her desktop clears her connection: with no survey address the call is cleared all the same.
     */
    @Test
    public void clearWithBlankSurveyAddressClearsTheCall() throws Exception {
        survey.addSurvey("blank", "");
        Resource alice = RsrcMgr.instance().getResource("alice");
        // The desktop below logs alice in again, so she has to be logged off first.
        await(() -> alice.getState() == Resource.LOGOFF_STATE);
        try (Socket s = new Socket("127.0.0.1", RmCmRig.ctiPort)) {
            CRACTIOutputStream out = new CRACTIOutputStream(s.getOutputStream());
            out.writeMSG(new CRACTIOpenReq(60, 14, 1, 0x6, -1, -1, -1, 0, 0, 0, 7, "desktop", new byte[0],
                                           "", "3000", "alice", "3000", null), 14);
            out.writeMSG(new CRACTISetAgentStateReq(8, 0, 0, (short) 0, "alice", "3000", "secret"), 14);
            out.flush();
            await(() -> alice.getState() == Resource.UNAVAILABLE_STATE);
            SimServer sim = SimServer.get();
            SimCall c = sim.placeCall("3001", "1000");
            await(() -> queued(c) != null);
            queued(c).getAppContact().getSession().getContext().put("cc_survey_name", "blank");
            out.writeMSG(new CRACTISetAgentStateReq(9, 3, 0, (short) 0, "alice", "3000", null), 14);
            out.flush();
            List<SimCall> offer = new ArrayList<SimCall>();
            await(() -> {
                for (SimCall o : sim.getCalls())
                    if (o != c && "ALERTING/RINGING".equals(o.getPartyStates().get("3000"))) offer.add(o);
                return !offer.isEmpty();
            });
            sim.answer(offer.get(0), "3000");
            // The clear request is only sent once 3000 shows as ESTABLISHED on the customer call
            // itself.
            await(() -> c.getPartyStates().toString().contains("3000=ESTABLISHED"));
            out.writeMSG(new com.cisco.Ged188.io.CRACTIClearConnectionReq(1, c.getCallID().intValue(), 0, "3000", "3000", 31), 14);
            out.flush();
            // A missing entry for 3000 means her connection left the call despite the blank survey
            // address.
            await(() -> c.getPartyStates().get("3000") == null);
        }
    }
}
