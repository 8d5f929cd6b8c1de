package com.cisco.wfframework.engine;

import java.io.File;

import com.cisco.wf.steps.ivr.AcceptStep;
import com.cisco.wf.steps.ivr.TerminateStep;
import com.cisco.wfframework.engine.core.WFWorkflowImpl;
import com.cisco.wfframework.engine.core.WorkflowRuntime;
import com.cisco.wfframework.steps.core.StepEnd;
import com.cisco.wfframework.steps.core.StepStart;

/**
 * Does the editor's part for the script of the applications the start's triggers name
 * (conf/records/ApplicationCfg): hello.aef accepts the call and terminates it.
 * Run once (main, with the repository folder) to write it; the file ships under conf/.
 */
public final class StartScripts {

    public static void main(String[] args) throws Exception {
        WFWorkflowImpl wf = new WFWorkflowImpl("hello.aef");
        int start = wf.addStep(new StepStart());
        int accept = wf.addStep(new AcceptStep());
        int term = wf.addStep(new TerminateStep());
        int end = wf.addStep(new StepEnd());
        wf.link(start, 0, accept);
        wf.link(accept, 0, term);
        wf.link(term, 0, end);
        new WorkflowRuntime(new File(args[0])).saveWorkflow(wf);
    }

    private StartScripts() {
    }
}
