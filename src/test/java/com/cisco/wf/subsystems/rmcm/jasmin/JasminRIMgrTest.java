package com.cisco.wf.subsystems.rmcm.jasmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.DatagramSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import com.cisco.Ged188.io.CRACTIOpenReq;
import com.cisco.Ged188.io.CRACTIOutputStream;
import com.cisco.Ged188.io.CRACTISetAgentStateReq;
import com.cisco.channel.Channel;
import com.cisco.channel.Group;
import com.cisco.config.axl.standin.RouterAXLStandIn;
import com.cisco.crs.sip.SIPCallControlChannel;
import com.cisco.sip.SipPeer;
import com.cisco.util.password.PasswordUtils;
import com.cisco.jasmin.Connection;
import com.cisco.wf.subsystems.rmcm.Agent;
import com.cisco.wf.subsystems.rmcm.CallContact;
import com.cisco.wf.subsystems.rmcm.ContactMgr;
import com.cisco.wf.subsystems.rmcm.RIMgr;
import com.cisco.wf.subsystems.rmcm.Resource;
import com.cisco.wf.subsystems.rmcm.RmCmRig;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;
import com.cisco.wf.subsystems.rmcm.SubsystemRmCm;

/**
 * RmCm with the jasmin RI manager (call control type 1, behind the deployment-type check) beside
 * SubsystemSIP, a SIP peer on loopback as the call server and the router's admin stand-in: the RI
 * manager's provider (on its own port) comes in service and RmCm with it, SubsystemSIP's ports its
 * CTI ports; alice's login checks her ephone DN and opens line 3000 (registered at the peer); a
 * call from 5000 to 3000 rings there: alice's non-ICD contact with its jasmin call control
 * channel, alice not ready; she answers, 5000 hangs up: the contact ends and alice is ready again.
 */
public class JasminRIMgrTest {

    private static int freeUdpPort() throws Exception {
        try (DatagramSocket s = new DatagramSocket(0)) {
            return s.getLocalPort();
        }
    }

    private static void write(File root, String path, String text) throws Exception {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes("ISO-8859-1"));
    }

    private static void await(BooleanSupplier c) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; !c.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        assertTrue(c.getAsBoolean());
    }

    @Test
    public void riManagerStartsAndACallToTheAgentReachesRmCm() throws Exception {
        File base = Files.createTempDirectory("jasminroot").toFile();
        File from = new File(System.getProperty("wf.root", "."));
        FileUtils.copyDirectory(new File(from, "conf"), new File(base, "conf"));
        FileUtils.copyDirectory(new File(from, "properties"), new File(base, "properties"));
        int peerPort = freeUdpPort(), sipPort = freeUdpPort(), rmPort = freeUdpPort();
        SipPeer peer = new SipPeer("127.0.0.1", peerPort);
        Properties router = new Properties();
        router.setProperty("ephonedn.3000", "monitorable");
        RouterAXLStandIn axl = new RouterAXLStandIn(router);
        write(base, "properties/JasminDefaults.properties", FileUtils.readFileToString(new File(base, "properties/JasminDefaults.properties"), "ISO-8859-1")
              .replace("config.localPort=5060", "config.localPort=" + sipPort).replace("config.proxyPort=5070", "config.proxyPort=" + peerPort));
        write(base, "conf/records/SIPProviderConfig/provider.properties", "sessionRegID=true\nsessionServerTag=1\nkaInterval=60\nlocalSIPPort="
              + rmPort + "\nremoteSIPPort=" + peerPort + "\nsignalTransport=udp\nsubscribeTransport=udp\nuserAgent=uccx\n");
        write(base, "conf/records/SIPRaiConfig/peer.properties", "serverName=127.0.0.1\nport=" + peerPort + "\ninterval=15\n");
        write(base, "conf/records/NodeConfig/1.properties", "installpath=" + new File(from, "target").getAbsolutePath() + "\n");
        write(base, "conf/records/CMEAuthenticationConfig/cme.properties", "host=" + axl.getHost() + "\naxluid=admin\naxlpwd="
              + PasswordUtils.encryptPassword("admin") + "\n");
        System.setProperty("wf.root", base.getPath());
        RmCmRig.callControlType = 1;
        RmCmRig.moreSubsystems = "com.cisco.wf.subsystems.cmt.SubsystemCMT\ncom.cisco.wf.subsystems.callcontrol.sip.SubsystemSIP\n";
        RmCmRig.start(true);

        // the jasmin provider in service (its own port) makes RmCm in service
        assertTrue(RIMgr.instance() instanceof JasminRIMgr);
        await(() -> SubsystemRmCm.instance().getState() == 2);
        // SubsystemSIP's ports, made before RmCm's init, are RmCm's CTI ports
        int ports = 0;
        for (Iterator<?> g = Group.getGroups(SIPCallControlChannel.class); g.hasNext(); ) {
            for (Iterator<?> c = ((Group) g.next()).getChannels(); c.hasNext(); ports++) {
                assertTrue(RsrcMgr.instance().getCTIPort(String.valueOf(((Channel) c.next()).getImplId())) != null);
            }
        }
        assertEquals(2, ports);
        // alice's login commits her extension and logon time through her user: its listeners hear of it
        java.util.List<String> modified = new java.util.concurrent.CopyOnWriteArrayList<String>();
        com.cisco.user.User.addAllListener(new com.cisco.user.UserListener() {
            public void userCreated(com.cisco.user.UserEvent e) { }
            public void userModified(com.cisco.user.UserEvent e) { modified.add(e.getId()); }
            public void userDeleted(com.cisco.user.UserEvent e) { }
        });

        try (Socket s = new Socket("127.0.0.1", RmCmRig.ctiPort)) {
            CRACTIOutputStream out = new CRACTIOutputStream(s.getOutputStream());
            out.writeMSG(new CRACTIOpenReq(60, 14, 1, 0x2, -1, -1, -1, 0, 0, 0, 1, "desktop", new byte[0],
                                           "", "3000", "alice", "3000", null), 14);
            out.writeMSG(new CRACTISetAgentStateReq(2, 0, 0, (short) 0, "alice", "3000", "secret"), 14);
            out.flush();
            Agent alice = (Agent) RsrcMgr.instance().getResource("alice");
            await(() -> peer.getRegistration("3000") != null);
            await(() -> alice.getState() == Resource.UNAVAILABLE_STATE && alice.getDeviceState() == Resource.DEVICE_IDLE);
            await(() -> modified.contains("alice"));
            out.writeMSG(new CRACTISetAgentStateReq(3, 3, 0, (short) 0, "alice", "3000", null), 14);
            out.flush();
            await(() -> alice.getState() == Resource.AVAILABLE_STATE);

            // 5000 calls 3000: ringing there it is alice's non-ICD contact and she is not ready
            String callId = peer.invite("5000", "3000", null, 0);
            await(() -> ContactMgr.getRmCmContact(callId) != null);
            CallContact contact = (CallContact) ContactMgr.getRmCmContact(callId);
            await(() -> alice.getState() == Resource.UNAVAILABLE_STATE && alice.getDeviceState() == Resource.DEVICE_TALKING);
            assertTrue(alice.getContactsStr(), alice.getContactsStr().contains("Contact Class:NON IAQ"));
            assertTrue(contact.getAppContact().getChannel(ICDJasminCallControlChannel.class) != null);
            // alice answers at her phone; 5000 hangs up: the contact ends and she is ready again
            for (Connection c : ((JasminRIMgr) RIMgr.instance()).getProvider().getCall(callId).getConnections()) {
                if (c.getLine().getDN().equals("3000")) c.answer();
            }
            await(() -> contact.getConnectedAgents().contains(alice));
            assertTrue(peer.waitFor("200 INVITE", 30000));
            peer.bye(callId);
            await(() -> alice.getState() == Resource.AVAILABLE_STATE && alice.getDeviceState() == Resource.DEVICE_IDLE);
            // the contact ends on the contact manager's queue, alice's state on the resource manager's
            await(() -> ContactMgr.getRmCmContact(callId) == null);
        } finally {
            axl.stop();
            peer.shutdown();
        }
    }
}
