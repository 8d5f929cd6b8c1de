/*
 * Builds a one-step script whose Get Reporting Statistic step reads "Contacts Waiting" for row
 * "Sales" of the "CSQ IPCC Express" object into the variable waiting. It starts an engine with the
 * workflow runtime and RmCm subsystems through IcdRig, makes an agent ready and queues one call.
 * It then invokes the "Stats" application and expects waiting to be 1. IcdRig.restore and the
 * engine stop run in finally.
 */
package com.cisco.wf.steps.ivr;

import static org.junit.Assert.assertEquals;

import com.cisco.app.Application;
import com.cisco.app.ApplicationTrigger;
import com.cisco.expression.TextExpression;
import com.cisco.wf.reporting.IAQRealTimeDataManager;
import com.cisco.wf.reporting.IcdRig;
import com.cisco.wfapi.WFContext;
import com.cisco.wfframework.engine.Engine;
import com.cisco.wfframework.engine.core.WFWorkflowImpl;
import com.cisco.wfframework.engine.core.WorkflowRuntime;
import com.cisco.wfframework.steps.core.StepEnd;
import com.cisco.wfframework.steps.core.StepStart;

import java.util.Locale;

import org.junit.Test;

/**
 * A script's Get Reporting Statistic step reads CSQ Sales's "Contacts Waiting" through the
 * reporting object that ReportingObjects names, from the real-time data manager RmCm runs, while
 * one call waits in the queue.
 */
public class GetReportingStatScriptTest {

    @Test
    public void stepReadsTheCsqStatistic() throws Exception {
        WFWorkflowImpl wf = new WFWorkflowImpl("stats.aef");
        // The initial value -1 cannot be mistaken for the expected 1 if the step never writes the
        // variable.
        wf.getVariables().add("waiting", Integer.class, Integer.valueOf(-1));
        GetReportingStatStep get = new GetReportingStatStep(); // as the editor's customizer fills it
        // The selected object and field are set directly on the fields, without going through
        // setters.
        get.reportObjSelected = "CSQ IPCC Express";
        get.fieldSelected = "Contacts Waiting";
        get.setRowIdExpression(new TextExpression("\"Sales\""));
        get.setStatVariable("waiting");
        int start = wf.addStep(new StepStart());
        int step = wf.addStep(get);
        wf.link(start, 0, step);
        wf.link(step, 0, wf.addStep(new StepEnd()));

        Engine engine = IcdRig.start("stats.aef", "com.cisco.wfframework.engine.core.WorkflowRuntimeSubsystem",
                                     "com.cisco.wf.subsystems.rmcm.SubsystemRmCm");
        try {
            WorkflowRuntime.getInstance().saveWorkflow(wf);
            IcdRig.behindTheLicence();
            IAQRealTimeDataManager.instance().init(true);
            IcdRig.agentReady();
            IcdRig.queueCall();
            // Polls every 50 ms, for up to 30 seconds, until Sales reports exactly one waiting
            // contact. On timeout it goes on, and the assertion decides the result.
            long end = System.currentTimeMillis() + 30000;
            while (IAQRealTimeDataManager.instance().getEsdIAQStatsClient(IcdRig.SALES).getNumWaitingContacts() != 1
                   && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            // A trigger with no attributes: every key lookup returns null and containsKey is
            // always false.
            ApplicationTrigger trigger = new ApplicationTrigger(Locale.US) {
                public String getType() {
                    return "Test Trigger";
                }

                public Object get(String key) {
                    return null;
                }

                public boolean containsKey(String key) {
                    return false;
                }
            };
            // The variables are read from the workflow task's context after the invoke call
            // returns.
            WFContext vars = Application.getApplication("Stats").invoke(trigger, 5000, true).getWorkflowTask().getContext();
            assertEquals(1, vars.getValue("waiting"));
        } finally {
            engine.stop();
            IcdRig.restore();
        }
    }
}
