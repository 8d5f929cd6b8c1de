package com.cisco.wf.steps;

import com.cisco.app.Application;
import com.cisco.app.ApplicationTrigger;
import com.cisco.wfapi.WFContext;
import com.cisco.wfframework.engine.Engine;
import com.cisco.wfframework.engine.core.WFWorkflowImpl;
import com.cisco.wfframework.engine.core.WorkflowRuntime;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Starts the engine on a copy of conf/ in a temporary install root, saves a script built in code
 * as the script of an application and runs it on triggers carrying variable values.
 */
public class ScriptEngine implements AutoCloseable {
    private final String oldRoot = System.getProperty("wf.root", ".");
    private final File root;
    private final Engine engine;
    private final String app;

    /** confFiles: paths under the install root, each followed by its text, written before the start. */
    public ScriptEngine(WFWorkflowImpl script, String... confFiles) throws Exception {
        root = Files.createTempDirectory("wfroot").toFile();
        Path conf = new File(oldRoot, "conf").toPath();
        try (Stream<Path> files = Files.walk(conf)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = root.toPath().resolve("conf").resolve(conf.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(to);
                else Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // Core RTR makes its event executor once a JVM, and tests here start several engines
        String list = new String(Files.readAllBytes(conf.resolve("subsystems.list")), "UTF-8");
        write("conf/subsystems.list", list.replaceAll("(?m)^.*SubsystemCoreRTR\\R", ""));
        write("conf/records/NodeConfig/1.properties",
              "installpath=" + new File(oldRoot, "target").getAbsolutePath().replace('\\', '/') + "\n");
        // one application a script, named after it (applications stay known for the whole JVM)
        app = script.getName().replace(".aef", "");
        write("conf/records/ApplicationCfg/" + app + ".properties",
              "id=9\nname=" + app + "\nmaxSessions=2\nenabled=true\nscript=" + script.getName() + "\n");
        for (int i = 0; i < confFiles.length; i += 2) {
            write(confFiles[i], confFiles[i + 1]);
        }
        System.setProperty("wf.root", root.getPath());
        try (ServerSocket s = new ServerSocket(0)) {
            System.setProperty("wf.rmi.port", Integer.toString(s.getLocalPort()));
        }
        engine = Engine.start();
        WorkflowRuntime.getInstance().saveWorkflow(script);
    }

    public File getRoot() {
        return root;
    }

    public void write(String path, String text) throws Exception {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(f)) {
            w.write(text);
        }
    }

    /** Runs the application on a trigger giving these variable values; returns the task's variables. */
    public WFContext run(final Map<String, Object> input) throws Exception {
        return run(app, input);
    }

    /** Runs the named application on a trigger giving these variable values; returns the task's variables. */
    public static WFContext run(String app, final Map<String, Object> input) throws Exception {
        ApplicationTrigger trigger = new ApplicationTrigger(Locale.US) {
            public String getType() {
                return "Test Trigger";
            }

            public Object get(String key) {
                return input.get(key);
            }

            public boolean containsKey(String key) {
                return input.containsKey(key);
            }
        };
        return Application.getApplication(app).invoke(trigger, 5000, true).getWorkflowTask().getContext();
    }

    public void close() {
        engine.stop();
        System.setProperty("wf.root", oldRoot);
        System.clearProperty("wf.rmi.port");
    }
}
