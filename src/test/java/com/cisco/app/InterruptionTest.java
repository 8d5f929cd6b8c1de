/*
 * Both tests build a small workflow in code, save it with WorkflowRuntime, write an application
 * record under a temporary wf.root, invoke that application with a contact trigger and interrupt
 * the task with a Wake. The static latches are shared with the step classes: a step counts its
 * latch down only after setting its handler, and the test waits on that latch before it calls
 * interrupt. This keeps the interruption from arriving before a handler exists. Each test puts
 * wf.root back in a finally block.
 */
package com.cisco.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cisco.contact.Contact;
import com.cisco.contact.ContactApplicationTrigger;
import com.cisco.expression.TextExpression;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.jbstep.WFJBStep;
import com.cisco.wfframework.engine.core.WFWorkflowImpl;
import com.cisco.wfframework.engine.core.WFWorkflowTaskImpl;
import com.cisco.wfframework.engine.core.WorkflowRuntime;
import com.cisco.wfframework.steps.core.StepAssign;
import com.cisco.wfframework.steps.core.StepDelay;
import com.cisco.wfframework.steps.core.StepEnd;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * A step waiting with an interruption handler set continues at the output its interrupt()
 * gives when the application task is interrupted; the triggering contact is terminated
 * when the task ends. A step that set its handler and went on (as Select Resource at Queued)
 * takes the interruption of a later step (a Delay) and the task goes on from it.
 */
public class InterruptionTest {

    /**
     * WaitStep counts this down once its Wake handler is set. The test waits on it so that
     * interrupt is only called after the handler is in place.
     */
    static final CountDownLatch WAITING = new CountDownLatch(1);

    /**
     * Carries no data of its own; the tests expect the "from handler" string given to setHandler
     * to come back from getData.
     */
    static class Wake extends ApplicationInterruption {
        private static final long serialVersionUID = 1L;
    }

    /** Waits 10 s for a Wake; output 0 on timeout, 1 when woken. */
    public static class WaitStep extends WFJBStep implements WFAppStep {
        private static final long serialVersionUID = 1L;

        public WaitStep() {
            // Output 0 is the timeout path and output 1 is the woken path; the first workflow
            // links them to the "timeout" and "woken" assigns.
            setNumberOfOutputPoints(2);
        }

        public int execute(WFWorkflowTask task) throws WFExecutionException {
            ((WFWorkflowAppTask) task).setHandler(new Wake(), this, "from handler");
            WAITING.countDown();
            try {
                // The sleep holds the task in this step for 10 s; if nothing interrupts it,
                // execution returns 0 and the result becomes "timeout".
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                throw new WFExecutionException("interrupted", e);
            }
            return 0;
        }

        public int interrupt(WFWorkflowAppTask task, ApplicationInterruption i) {
            // Copies the interruption's data into the "data" variable, which both workflows
            // declare, and returns 1 as the output the task continues at.
            task.getContext().setValue(task.getContext().indexOf("data"), i.getData());
            return 1;
        }

        public Object getStepProperty(WFWorkflowAppTask task, int property) {
            // The step exposes no properties, so this returns null for every property number.
            return null;
        }
    }

    /**
     * Plays the same role as WAITING, but QueueStep counts it down.
     */
    static final CountDownLatch QUEUED = new CountDownLatch(1);

    /** Sets a handler for a Wake and goes on at output 0 (as Select Resource at Queued); woken: 1. */
    public static class QueueStep extends WaitStep {
        private static final long serialVersionUID = 1L;

        /**
         * Unlike WaitStep, this returns at once, so the task moves on while the handler stays set;
         * it inherits interrupt, which gives output 1.
         */
        public int execute(WFWorkflowTask task) throws WFExecutionException {
            ((WFWorkflowAppTask) task).setHandler(new Wake(), this, "from handler");
            QUEUED.countDown();
            return 0;
        }
    }

    static class TestContact extends Contact {
        TestContact() {
            super("Test Contact", null);
            // The contact starts as RECEIVED; the first test expects it to be Terminated after the
            // task ends.
            setState(RECEIVED);
        }
    }

    private static StepAssign assign(String var, String expr) {
        StepAssign a = new StepAssign();
        // The expression text is assigned as written; "\"woken\"" is a quoted string literal.
        a.setNameValue(var, new TextExpression(expr));
        return a;
    }

    @Test
    public void handlerStepContinuesAtItsOutput() throws Exception {
        // The record names wait.aef as its script, the same name the workflow below is built and
        // saved under, so "Waiter" resolves to that workflow.
        File root = Files.createTempDirectory("wfroot").toFile();
        File records = new File(root, "conf/records/ApplicationCfg");
        records.mkdirs();
        try (FileWriter w = new FileWriter(new File(records, "Waiter.properties"))) {
            w.write("id=2\nname=Waiter\nscript=wait.aef\n");
        }
        // The old value defaults to "." when it is unset.
        String oldRoot = System.getProperty("wf.root", ".");
        System.setProperty("wf.root", root.getPath());
        try {
            WFWorkflowImpl wf = new WFWorkflowImpl("wait.aef");
            wf.getVariables().add("result", String.class, "");
            wf.getVariables().add("data", Object.class, null);
            int wait = wf.addStep(new WaitStep());
            int timeout = wf.addStep(assign("result", "\"timeout\""));
            int woken = wf.addStep(assign("result", "\"woken\""));
            int end = wf.addStep(new StepEnd());
            wf.link(wait, 0, timeout);
            wf.link(wait, 1, woken);
            wf.link(timeout, 0, end);
            wf.link(woken, 0, end);
            WorkflowRuntime.getInstance().saveWorkflow(wf);

            TestContact contact = new TestContact();
            ApplicationTask task = Application.getApplication("Waiter")
                .invoke(new ContactApplicationTrigger(contact, null, Locale.US), 1000, false);
            // Waits up to 30 s for the handler to be set before interrupting.
            assertTrue(WAITING.await(30, TimeUnit.SECONDS));
            task.interrupt(new Wake());
            // Polls every 20 ms for up to 30 s until the task's end releases the contact.
            long end2 = System.currentTimeMillis() + 30000;
            while (contact.isActive() && System.currentTimeMillis() < end2) {
                Thread.sleep(20);
            }
            assertTrue(contact.getState() instanceof Contact.Terminated);
            // "woken" shows that the task left through output 1, not through the timeout at output
            // 0.
            assertEquals("woken", task.getWorkflowTask().getContext().getValue("result"));
            assertEquals("from handler", task.getWorkflowTask().getContext().getValue("data"));
        } finally {
            System.setProperty("wf.root", oldRoot);
        }
    }

    /** The step after the handler's step is interrupted: the handler's step takes it and the task goes on from there. */
    @Test
    public void earlierHandlerStepTakesInterruptionOfALaterStep() throws Exception {
        File root = Files.createTempDirectory("wfroot").toFile();
        new File(root, "conf/records/ApplicationCfg").mkdirs();
        Files.write(new File(root, "conf/records/ApplicationCfg/Queued.properties").toPath(),
                    "id=3\nname=Queued\nscript=queued.aef\n".getBytes("US-ASCII"));
        String oldRoot = System.getProperty("wf.root", ".");
        System.setProperty("wf.root", root.getPath());
        try {
            WFWorkflowImpl wf = new WFWorkflowImpl("queued.aef");
            wf.getVariables().add("result", String.class, "");
            wf.getVariables().add("data", Object.class, null);
            int queue = wf.addStep(new QueueStep());
            StepDelay delay = new StepDelay();
            // The Delay links back to itself below, so the only way to reach StepEnd is the
            // interruption taken by QueueStep.
            delay.setExpression(new TextExpression("10"));
            int wait = wf.addStep(delay);
            int woken = wf.addStep(assign("result", "\"woken\""));
            wf.link(queue, 0, wait);
            wf.link(wait, 0, wait);
            wf.link(queue, 1, woken);
            wf.link(woken, 0, wf.addStep(new StepEnd()));
            WorkflowRuntime.getInstance().saveWorkflow(wf);

            ApplicationTask task = Application.getApplication("Queued")
                .invoke(new ContactApplicationTrigger(new TestContact(), null, Locale.US), 1000, false);
            assertTrue(QUEUED.await(30, TimeUnit.SECONDS));
            task.interrupt(new Wake());
            WFWorkflowTaskImpl wft = (WFWorkflowTaskImpl) task.getWorkflowTask();
            // Polls every 20 ms for up to 30 s until the task has ended; a null failure then means
            // it ended without one.
            for (long end = System.currentTimeMillis() + 30000; !wft.isEnded() && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
            }
            assertEquals(null, wft.getFailure());
            assertEquals("woken", wft.getContext().getValue("result"));
            assertEquals("from handler", wft.getContext().getValue("data"));
        } finally {
            System.setProperty("wf.root", oldRoot);
        }
    }
}
