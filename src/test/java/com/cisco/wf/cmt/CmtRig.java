package com.cisco.wf.cmt;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Locale;
import java.util.stream.Stream;

import com.cisco.channel.Group;
import com.cisco.contact.Contact;
import com.cisco.dialog.DialogChannel;
import com.cisco.wf.mrcp.asr.AsrRecognitionTest;
import com.cisco.wf.subsystems.cmt.CMTDialogChannelImpl;
import com.cisco.wf.subsystems.cmt.SubsystemCMT;
import com.cisco.wfframework.engine.Engine;
import stubs.mrcp.MrcpServer;

/**
 * One start per test JVM (the engine with SubsystemCMT and SubsystemMRCPTTS) over a copy of conf/:
 * its CMTDialogGroupConfig record (group 1, four channels) and its TTS provider record, with the
 * server record pointed at an MRCP server stand-in on a free loopback port.
 */
final class CmtRig {
    static SubsystemCMT cmt;
    static Engine engine;
    /** The MRCP server stand-in the TTS server record points at. */
    static MrcpServer tts;

    static class TestContact extends Contact {
        TestContact() {
            super("Test Contact", null);
            setState(RECEIVED);
            getContext().setLocales(new Locale[] {Locale.US});
        }
    }

    static SubsystemCMT start() throws Exception {
        return start(0);
    }

    /**
     * With a SIP port, under MRCPv2 (ClusterSpecificConfig mrcp=MRCPv2): the TTS server record names
     * the speech server's SIP side on that port, and the SIP provider takes a free local port.
     */
    static synchronized SubsystemCMT start(int v2SipPort) throws Exception {
        if (cmt == null) {
            File root = Files.createTempDirectory("cmtroot").toFile();
            Path conf = new File(System.getProperty("wf.root", "."), "conf").toPath();
            try (Stream<Path> files = Files.walk(conf)) {
                for (Path p : (Iterable<Path>) files::iterator) {
                    Path to = root.toPath().resolve("conf").resolve(conf.relativize(p).toString());
                    if (Files.isDirectory(p)) Files.createDirectories(to);
                    else Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
            System.setProperty("wf.root", root.getPath());
            try (ServerSocket s = new ServerSocket(0); ServerSocket w = new ServerSocket(0)) {
                System.setProperty("wf.rmi.port", Integer.toString(s.getLocalPort()));
                System.setProperty("wf.web.port", Integer.toString(w.getLocalPort()));
            }
            Files.write(new File(root, "conf/subsystems.list").toPath(),
                        ("com.cisco.wf.subsystems.cmt.SubsystemCMT\n"
                         + "com.cisco.wf.subsystems.mrcp.tts.SubsystemMRCPTTS\n").getBytes("US-ASCII"));
            tts = new MrcpServer(0);
            if (v2SipPort > 0) AsrRecognitionTest.useMrcpV2(root);
            Files.write(new File(root, "conf/records/MRCPTTSServerConfig/ttsserver.properties").toPath(),
                        ("serverName=127.0.0.1\nport=" + (v2SipPort > 0 ? v2SipPort : tts.getPort()) + "\nproviderName=tts\nlocales=en_US\n"
                         + "genders=3\ndefGenders=2\nnodes=\n").getBytes("US-ASCII"));
            engine = Engine.start();
            cmt = (SubsystemCMT) engine.getSubsystems().get(0);
        }
        return cmt;
    }

    /** Channel i of group 1 given to a new contact, taken behind the IVR port licence check. */
    static CMTDialogChannelImpl channelFor(Contact contact, int i) throws Exception {
        Group g = Group.getGroup(DialogChannel.class, 1);
        CMTDialogChannelImpl ch = (CMTDialogChannelImpl) g.getChannel(i);
        contact.addChannel(ch);
        return ch;
    }

    static File conf(String path) {
        return new File(new File(System.getProperty("wf.root"), "conf"), path);
    }

    private CmtRig() {
    }
}
