package com.cisco.wfframework.engine.core;

import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.WFWorkflowContainer;
import com.cisco.wfapi.step.CompilationReport;
import com.cisco.wfapi.step.jbstep.WFJBStep;
import com.cisco.wfframework.steps.core.StepGoto;
import com.cisco.wfframework.steps.core.StepLabel;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A workflow script: its variables and its steps, each output of a step linked to the
 * next step (or to none, which ends the task). The first step added is where tasks
 * start. A Goto step continues at the Label step of the same name. Scripts are stored
 * with Java serialization, each step writing its own fields.
 */
public class WFWorkflowImpl implements WFWorkflow, Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final WFVariables variables = new WFVariables();
    private final List<WFJBStep> steps = new ArrayList<WFJBStep>();
    /** links.get(i)[j]: index of the step after output j of step i, or -1. */
    private final List<int[]> links = new ArrayList<int[]>();

    private transient WFWorkflowContainer container;
    private transient WFVariables privateVariables;
    private transient Map<String, Integer> labels;

    public WFWorkflowImpl(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public WFVariables getVariables() {
        return variables;
    }

    /** Adds a step and returns its index; its outputs are not linked yet. */
    public int addStep(WFJBStep step) {
        step.setContainer(this);
        steps.add(step);
        links.add(new int[0]);
        return steps.size() - 1;
    }

    /** Links an output of a step to the step that follows it. */
    public void link(int from, int output, int to) {
        int[] l = links.get(from);
        if (output >= l.length) {
            int old = l.length;
            l = Arrays.copyOf(l, output + 1);
            Arrays.fill(l, old, l.length, -1);
            links.set(from, l);
        }
        l[output] = to;
    }

    public WFJBStep getStep(int index) {
        return steps.get(index);
    }

    public int getStepCount() {
        return steps.size();
    }

    public WFContextDefinition getContextDefinition() {
        return variables;
    }

    public synchronized WFContextDefinition getContextDefinitionPrivate() {
        if (privateVariables == null) {
            privateVariables = new WFVariables();
            for (WFJBStep s : steps) {
                privateVariables.addAll(s.getContextDefinitionPrivate());
            }
        }
        return privateVariables;
    }

    public WFWorkflowContainer getContainer() {
        return container;
    }

    /** Makes the workflow ready to run in the container: every step is preprocessed. */
    public void preprocess(WFWorkflowContainer container) throws WFPreprocessException {
        this.container = container;
        variables.preprocess();
        Map<String, Integer> found = new HashMap<String, Integer>();
        for (int i = 0; i < steps.size(); i++) {
            steps.get(i).setContainer(this);
            if (steps.get(i) instanceof StepLabel) {
                found.put(((StepLabel) steps.get(i)).getLabel(), Integer.valueOf(i));
            }
        }
        labels = found;
        for (WFJBStep s : steps) {
            if (s instanceof StepGoto && !labels.containsKey(((StepGoto) s).getLabel())) {
                throw new WFPreprocessException("Goto: no label " + ((StepGoto) s).getLabel());
            }
            s.preprocess();
        }
    }

    /** Lists the errors of every step in the report. */
    public void compile(CompilationReport report) {
        variables.compile(report);
        for (WFJBStep s : steps) {
            s.setContainer(this);
            s.compile(report);
        }
    }

    /** Index of the step to run after the given output of a step, or -1 to end. */
    int next(int step, int output) {
        WFJBStep s = steps.get(step);
        if (s instanceof StepGoto) {
            return labels.get(((StepGoto) s).getLabel()).intValue();
        }
        int[] l = links.get(step);
        return output < 0 || output >= l.length ? -1 : l[output];
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        for (WFJBStep s : steps) {
            s.setContainer(this);
        }
    }
}
