/*
 * Builds a counting script in code, saves it into the running engine's repository, and runs it
 * three times through the Counter application. Each run's result, the ended-task count seen by a
 * listener and the script's statistics are checked; then a broken copy of the script is compiled.
 * The test builds its own temporary wf.root from a copied conf plus NodeConfig and ApplicationCfg
 * records and takes a free RMI port. In finally it stops the engine and restores the properties.
 */
package com.cisco.wfframework.engine.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cisco.app.Application;
import com.cisco.app.ApplicationTask;
import com.cisco.app.ApplicationTrigger;
import com.cisco.expression.TextExpression;
import com.cisco.wfapi.WFTaskAbortedEvent;
import com.cisco.wfapi.WFTaskEvent;
import com.cisco.wfapi.WFTaskListener;
import com.cisco.wfapi.step.CompilationReport;
import com.cisco.wfframework.engine.Engine;
import com.cisco.wfframework.obj.WFExecutionStats;
import com.cisco.wfframework.steps.core.StepAssign;
import com.cisco.wfframework.steps.core.StepDelay;
import com.cisco.wfframework.steps.core.StepEnd;
import com.cisco.wfframework.steps.core.StepGoto;
import com.cisco.wfframework.steps.core.StepIf;
import com.cisco.wfframework.steps.core.StepInc;
import com.cisco.wfframework.steps.core.StepLabel;
import com.cisco.wfframework.steps.core.StepStart;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;
import java.util.Collections;
import java.util.Locale;

import org.junit.Test;

public class WorkflowRuntimeTest {

    private static StepAssign assign(String var, String expr) {
        StepAssign a = new StepAssign();
        a.setNameValue(var, new TextExpression(expr));
        return a;
    }

    /**
     * StepIf takes branch 0 when the condition holds and branch 1 otherwise, which is how the
     * links in script() use it.
     */
    private static StepIf when(String expr) {
        StepIf s = new StepIf();
        s.setExpr(new TextExpression(expr));
        return s;
    }

    /** Counts up to n in a loop, then stores "big:" or "small:" with the count. */
    private static WFWorkflowImpl script() {
        // Each pass adds one to count before testing count < n. With n=5 the loop runs count from
        // 1 to 5 and leaves at 5, where 5 > 2 && !(5 == 3) holds, giving big:5. With n=1 it leaves
        // at once with count 1, giving small:1. With n=3 it leaves at 3 and gives small:3, because
        // n == 3 is excluded. Even n=0 runs one increment.
        WFWorkflowImpl wf = new WFWorkflowImpl("count.aef");
        // n starts at 0; the results asserted later depend on it taking the value of the trigger's
        // n parameter.
        wf.getVariables().add("n", Integer.class, Integer.valueOf(0));
        wf.getVariables().add("count", Integer.class, Integer.valueOf(0));
        wf.getVariables().add("result", String.class, "");
        int start = wf.addStep(new StepStart());
        StepLabel label = new StepLabel();
        label.setLabel("loop");
        int loop = wf.addStep(label);
        StepInc increment = new StepInc();
        increment.setVarName("count");
        int inc = wf.addStep(increment);
        int test = wf.addStep(when("count < n"));
        StepDelay d = new StepDelay();
        d.setExpression(new TextExpression("0.01"));
        int delay = wf.addStep(d);
        StepGoto g = new StepGoto();
        g.setLabel("loop");
        int back = wf.addStep(g);
        int size = wf.addStep(when("n > 2 && !(n == 3)"));
        int big = wf.addStep(assign("result", "\"big:\" + count"));
        int small = wf.addStep(assign("result", "\"small:\" + count"));
        int end = wf.addStep(new StepEnd());
        // link(from, branch, to): each step's branch 0 goes to the next step, and the two StepIf
        // steps also use branch 1.
        wf.link(start, 0, loop);
        wf.link(loop, 0, inc);
        wf.link(inc, 0, test);
        wf.link(test, 0, delay);
        wf.link(test, 1, size);
        wf.link(delay, 0, back);
        wf.link(size, 0, big);
        wf.link(size, 1, small);
        wf.link(big, 0, end);
        wf.link(small, 0, end);
        return wf;
    }

    private static ApplicationTrigger trigger(final int n) {
        return new ApplicationTrigger(Locale.US) {
            public String getType() {
                return "Test Trigger";
            }

            // singletonMap gives null for any key but n, which matches containsKey answering true
            // only for n.
            public Object get(String key) {
                return Collections.singletonMap("n", Integer.valueOf(n)).get(key);
            }

            public boolean containsKey(String key) {
                return key.equals("n");
            }
        };
    }

    @Test
    public void applicationRunsScriptOnTriggerAndFollowsBranches() throws Exception {
        File root = Files.createTempDirectory("wfroot").toFile();
        String oldRoot = System.getProperty("wf.root", ".");
        Path conf = new File(oldRoot, "conf").toPath();
        // Files.walk lists a folder before its contents, starting with conf itself, so each
        // directory is made before files are copied into it. The try closes the stream and the
        // directory handles it holds.
        try (Stream<Path> files = Files.walk(conf)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                // For example, <old root>/conf/records/X/a.properties maps to
                // <root>/conf/records/X/a.properties. conf itself relativizes to an empty path and
                // so maps to <root>/conf.
                Path to = root.toPath().resolve("conf").resolve(conf.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(to);
                else Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        write(new File(root, "conf/records/NodeConfig/1.properties"),
              "installpath=" + new File(oldRoot, "target").getAbsolutePath().replace('\\', '/') + "\n");
        // Names count.aef as the script; that file only enters the repository in runScript, before
        // the first invoke.
        write(new File(root, "conf/records/ApplicationCfg/Counter.properties"),
              "id=1\nname=Counter\nmaxSessions=2\nenabled=true\nscript=count.aef\n");
        System.setProperty("wf.root", root.getPath());
        Engine engine = null;
        try (ServerSocket s = new ServerSocket(0)) {
            System.setProperty("wf.rmi.port", Integer.toString(s.getLocalPort()));
        }
        try {
            engine = Engine.start();
            WorkflowRuntime runtime = WorkflowRuntime.getInstance();
            // WorkflowRuntime is a single instance shared with the engine, which uses it as its
            // invoker.
            assertSame(runtime, engine.getInvoker());
            // An AtomicInteger keeps the count correct whichever thread the engine notifies
            // listeners on.
            final AtomicInteger ended = new AtomicInteger();
            engine.addTaskListener(new WFTaskListener() {
                public void taskStarted(WFTaskEvent e) {
                }

                public void taskEnded(WFTaskEvent e) {
                    ended.incrementAndGet();
                }

                public void taskAborted(WFTaskAbortedEvent e) {
                }

                public void taskStop(WFTaskEvent e) {
                }
            });
            runScript(root, runtime);
            assertEquals(3, ended.get());
        } finally {
            if (engine != null) {
                engine.stop();
            }
            System.setProperty("wf.root", oldRoot);
            System.clearProperty("wf.rmi.port");
        }
    }

    private static void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(f)) {
            w.write(text);
        }
    }

    private void runScript(File root, WorkflowRuntime runtime) throws Exception {
        // The repository is conf/repository under the new root, so saveWorkflow writes count.aef
        // into the temporary copy.
        assertEquals(new File(root, "conf/repository"), runtime.getRepository());
        runtime.saveWorkflow(script());

        Application app = Application.getApplication("Counter");
        ApplicationTask big = app.invoke(trigger(5), 1000, true);
        assertEquals("big:5", big.getWorkflowTask().getContext().getValue("result"));
        ApplicationTask small = app.invoke(trigger(1), 1000, true);
        assertEquals("small:1", small.getWorkflowTask().getContext().getValue("result"));
        ApplicationTask three = app.invoke(trigger(3), 1000, true);
        assertEquals("small:3", three.getWorkflowTask().getContext().getValue("result"));
        // Statistics are keyed by script name; all three tasks have finished and none is still
        // running.
        WFExecutionStats stats = (WFExecutionStats) WFRealTimeDataManager.instance()
            .getDetailRealTimeServerUpStatistics().getWorkflowStatistic().get("count.aef");
        assertEquals(3, stats.getNumberOfFinishedTasks());
        assertEquals(0, stats.getNumberOfRunningTasks());

        // the editor's compile reports a variable the script does not declare
        WFWorkflowImpl wrong = script();
        // The extra step refers to limit, which script() never declares, and it is not linked. The
        // test expects exactly one error, the one for limit.
        wrong.addStep(when("count < limit"));
        CompilationReport report = new CompilationReport();
        wrong.compile(report);
        assertEquals(1, report.getErrors().size());
        assertTrue(report.toString(), report.toString().contains("unknown variable: limit"));
    }
}
