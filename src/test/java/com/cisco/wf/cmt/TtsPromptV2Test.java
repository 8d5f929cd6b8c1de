package com.cisco.wf.cmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.Test;

import com.cisco.channel.Group;
import com.cisco.dialog.DialogChannel;
import com.cisco.dialog.PlayPromptDialog;
import com.cisco.dialog.RTPPropertiesImpl;
import com.cisco.prompt.TTSTextPrompt;
import com.cisco.sip.SipPeer;
import com.cisco.wf.subsystems.cmt.CMTDialogChannelImpl;
import com.cisco.wf.subsystems.mrcp.tts.SubsystemMRCPTTS;
import com.cisco.wfapi.subsystem.WFSubsystem;
import com.cisco.wfframework.engine.Engine;

import stubs.mrcp.MrcpServer;

/**
 * J24 under MRCPv2 (ClusterSpecificConfig mrcp=MRCPv2): the TTS server record names the speech
 * server's SIP side; the started TTS subsystem comes in service on its SIP OPTIONS pings, and a TTS
 * prompt on a CMT channel is spoken over a session set up by SIP INVITE, SPEAK going as MRCP/2.0.
 */
public class TtsPromptV2Test {

    @Test(timeout = 60000)
    public void ttsPromptIsSpokenOverAnMrcpV2SessionSetUpBySip() throws Exception {
        File root = Files.createTempDirectory("ttsv2root").toFile();
        Path conf = new File(System.getProperty("wf.root", "."), "conf").toPath();
        try (Stream<Path> files = Files.walk(conf)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = root.toPath().resolve("conf").resolve(conf.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(to);
                else Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        System.setProperty("wf.root", root.getPath());
        int sipPort;
        try (ServerSocket s = new ServerSocket(0); ServerSocket w = new ServerSocket(0); DatagramSocket u = new DatagramSocket(0)) {
            System.setProperty("wf.rmi.port", Integer.toString(s.getLocalPort()));
            System.setProperty("wf.web.port", Integer.toString(w.getLocalPort()));
            sipPort = u.getLocalPort();
        }
        write(root, "conf/subsystems.list", "com.cisco.wf.subsystems.cmt.SubsystemCMT\ncom.cisco.wf.subsystems.mrcp.tts.SubsystemMRCPTTS\n");
        write(root, "conf/records/ClusterSpecificConfig/cluster.properties", "mrcp=MRCPv2\nsrtp=false\nnetworkdeploymenttype=LAN\ntimezone=\n");
        write(root, "properties/JasminDefaults.properties", "com.cisco.jasmin.impl.ds.config.localHost=127.0.0.1\ncom.cisco.jasmin.impl.ds.config.localPort=0\n");
        write(root, "conf/records/MRCPTTSServerConfig/ttsserver.properties", "serverName=127.0.0.1\nport=" + sipPort
              + "\nproviderName=tts\nlocales=en_US\ngenders=3\ndefGenders=2\nnodes=\n");
        SipPeer peer = new SipPeer("127.0.0.1", sipPort);
        Engine engine = null;
        try (MrcpServer server = new MrcpServer(0)) {
            peer.setMrcpServer(server);
            engine = Engine.start();
            SubsystemMRCPTTS tts = (SubsystemMRCPTTS) engine.getSubsystems().get(1);
            TtsPromptTest.await(tts, true);
            assertEquals(WFSubsystem.STATE.IN_SERVICE, tts.getState());
            assertTrue(peer.getReceived().toString(), peer.getReceived().contains("OPTIONS"));

            CmtRig.TestContact contact = new CmtRig.TestContact();
            CMTDialogChannelImpl ch = (CMTDialogChannelImpl) Group.getGroup(DialogChannel.class, 1).getChannel(3);
            contact.addChannel(ch);
            InetAddress lo = InetAddress.getLoopbackAddress();
            int bytes = 0;
            try (DatagramSocket phone = new DatagramSocket(0, lo)) {
                ch.getController().setDestination(new RTPPropertiesImpl.Output(lo, phone.getLocalPort(), 4, 8000, 160, null, null));
                PlayPromptDialog play = (PlayPromptDialog) ch.create(PlayPromptDialog.class);
                play.setPrompt(new TTSTextPrompt("Hello from the speech server"));
                play.setContinueOnPromptErrors(false);
                play.invoke();
                phone.setSoTimeout(1000);
                try {
                    while (true) {
                        DatagramPacket p = new DatagramPacket(new byte[2048], 2048);
                        phone.receive(p);
                        bytes += p.getLength() - 12;
                    }
                } catch (SocketTimeoutException done) {
                }
            } finally {
                contact.removeChannel(ch);
            }
            assertTrue("spoken bytes " + bytes, bytes >= 1600);
            assertTrue(peer.getReceived().toString(), peer.getReceived().contains("INVITE"));
        } finally {
            if (engine != null) engine.stop();
            peer.shutdown();
        }
    }

    private static void write(File root, String path, String text) throws Exception {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes("US-ASCII"));
    }
}
