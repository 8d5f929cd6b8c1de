package com.cisco.wf.subsystems.rmcm;

import java.io.File;

import com.cisco.wf.steps.iaq.InsertContactFIFOStep;
import com.cisco.wf.steps.iaq.InsertRsrcLongestAvailableStep;
import com.cisco.wfframework.engine.core.WFWorkflowImpl;
import com.cisco.wfframework.engine.core.WorkflowRuntime;

/**
 * Does the editor's part for the two system scripts RmCm loads (conf/repository/rmcm): rm.aef puts
 * the resource of its private context at the tail of its CSQ's available-resource list, cm.aef
 * puts the contact of its private context at the tail of its CSQ's queue for its priority.
 * Run once (main, with the repository folder) to write them; the files ship under conf/.
 */
public final class RmCmScripts {

    static void save(File repository) throws Exception {
        new File(repository, "rmcm").mkdirs();
        WorkflowRuntime rt = new WorkflowRuntime(repository);
        WFWorkflowImpl rm = new WFWorkflowImpl("rmcm/rm.aef");
        rm.addStep(new InsertRsrcLongestAvailableStep());
        rt.saveWorkflow(rm);
        WFWorkflowImpl cm = new WFWorkflowImpl("rmcm/cm.aef");
        cm.addStep(new InsertContactFIFOStep());
        rt.saveWorkflow(cm);
    }

    public static void main(String[] args) throws Exception {
        save(new File(args[0]));
    }

    private RmCmScripts() {
    }
}
