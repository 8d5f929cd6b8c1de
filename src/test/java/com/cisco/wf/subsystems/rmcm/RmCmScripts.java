package com.cisco.wf.subsystems.rmcm;

import java.io.File;

import com.cisco.expression.TextExpression;
import com.cisco.wf.steps.iaq.CoreIAQStep;
import com.cisco.wf.steps.iaq.GetESDPropertiesStep;
import com.cisco.wf.steps.iaq.InsertContactFIFOStep;
import com.cisco.wf.steps.iaq.InsertRsrcCircularStep;
import com.cisco.wf.steps.iaq.InsertRsrcLinearStep;
import com.cisco.wf.steps.iaq.InsertRsrcLongestAvailableStep;
import com.cisco.wf.steps.iaq.InsertRsrcMostHandledContactsStep;
import com.cisco.wf.steps.iaq.InsertRsrcShortestAvgHandleTimeStep;
import com.cisco.wf.steps.iaq.InsertRsrcSkillStep;
import com.cisco.wfframework.engine.core.WFWorkflowImpl;
import com.cisco.wfframework.engine.core.WorkflowRuntime;
import com.cisco.wfframework.steps.core.StepIf;

/**
 * Does the editor's part for the two system scripts RmCm loads (conf/repository/rmcm): rm.aef puts
 * the resource of its private context in its CSQ's available-resource list by the CSQ's resource
 * selection criteria, cm.aef
 * puts the contact of its private context at the tail of its CSQ's queue for its priority.
 * Run once (main, with the repository folder) to write them; the files ship under conf/.
 */
public final class RmCmScripts {

    static void save(File repository) throws Exception {
        new File(repository, "rmcm").mkdirs();
        WorkflowRuntime rt = new WorkflowRuntime(repository);
        WFWorkflowImpl rm = new WFWorkflowImpl("rmcm/rm.aef");
        rm.getVariables().add("criteria", String.class, "");
        GetESDPropertiesStep csq = new GetESDPropertiesStep();
        csq.setRSC("criteria");
        int step = rm.addStep(csq);
        // the CSQ's resource selection criteria: the skill ones by the agent's order in the CSQ
        // (its skill level), then linear, circular, most handled contacts, shortest average handle
        // time; any other (Longest Available) at the tail
        String[] names = {"Skilled", "Linear", "Circular", "Handled", "Handle Time"};
        CoreIAQStep[] inserts = {new InsertRsrcSkillStep(), new InsertRsrcLinearStep(), new InsertRsrcCircularStep(),
                                 new InsertRsrcMostHandledContactsStep(), new InsertRsrcShortestAvgHandleTimeStep()};
        for (int i = 0; i < names.length; i++) {
            StepIf test = new StepIf();
            test.setExpr(new TextExpression("criteria.indexOf(\"" + names[i] + "\") >= 0"));
            int next = rm.addStep(test);
            rm.link(step, step == 0 ? 0 : 1, next);
            rm.link(next, 0, rm.addStep(inserts[i]));
            step = next;
        }
        rm.link(step, 1, rm.addStep(new InsertRsrcLongestAvailableStep()));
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
