package com.cisco.wf.reporting;

import com.cisco.wfframework.engine.Engine;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/** Starts the engine on a copy of conf/ in a temporary install root, with the subsystems named. */
final class ReportingRoot {
    static final String OLD_ROOT = System.getProperty("wf.root", ".");

    static Engine start(String... subsystems) throws Exception {
        File root = Files.createTempDirectory("wfroot").toFile();
        Path conf = new File(OLD_ROOT, "conf").toPath();
        try (Stream<Path> files = Files.walk(conf)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = root.toPath().resolve("conf").resolve(conf.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(to);
                else Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        Files.write(root.toPath().resolve("conf/records/NodeConfig/1.properties"),
            ("installpath=" + new File(OLD_ROOT, "target").getAbsolutePath() + "\n").getBytes("ISO-8859-1"));
        Files.write(root.toPath().resolve("conf/" + Engine.SUBSYSTEM_LIST), String.join("\n", subsystems).getBytes("ISO-8859-1"));
        try (ServerSocket s = new ServerSocket(0); ServerSocket w = new ServerSocket(0)) {
            System.setProperty("wf.rmi.port", Integer.toString(s.getLocalPort()));
            System.setProperty("wf.web.port", Integer.toString(w.getLocalPort()));
        }
        System.setProperty("wf.root", root.getPath());
        return Engine.start();
    }

    static void restore() {
        System.setProperty("wf.root", OLD_ROOT);
    }
}
