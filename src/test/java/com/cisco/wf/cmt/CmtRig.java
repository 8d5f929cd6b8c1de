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
import com.cisco.wf.subsystems.cmt.CMTDialogChannelImpl;
import com.cisco.wf.subsystems.cmt.SubsystemCMT;
import com.cisco.wfframework.engine.Engine;

/** One start (engine with SubsystemCMT alone) per test JVM, over a copy of conf/ (its CMTDialogGroupConfig record: group 1, two channels). */
final class CmtRig {
    static SubsystemCMT cmt;

    static class TestContact extends Contact {
        TestContact() {
            super("Test Contact", null);
            setState(RECEIVED);
            getContext().setLocales(new Locale[] {Locale.US});
        }
    }

    static synchronized SubsystemCMT start() throws Exception {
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
            try (ServerSocket s = new ServerSocket(0)) {
                System.setProperty("wf.rmi.port", Integer.toString(s.getLocalPort()));
            }
            Files.write(new File(root, "conf/subsystems.list").toPath(),
                        "com.cisco.wf.subsystems.cmt.SubsystemCMT\n".getBytes("US-ASCII"));
            cmt = (SubsystemCMT) Engine.start().getSubsystems().get(0);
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
