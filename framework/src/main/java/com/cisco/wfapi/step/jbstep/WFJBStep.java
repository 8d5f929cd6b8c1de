package com.cisco.wfapi.step.jbstep;

import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.CompilationReport;
import com.cisco.wfapi.step.WFStep;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.Arrays;

/**
 * Base of every step bean. A step has output points, each with a label; the runtime calls
 * {@link #preprocess()} once before the workflow runs and then {@link #execute} for each
 * task, following the output whose index execute returns. The editor calls
 * {@link #compile} to list the step's errors.
 */
public abstract class WFJBStep implements WFStep, Serializable {
    private static final long serialVersionUID = 1L;

    /** The workflow the step belongs to; set when the workflow is loaded. */
    protected transient WFWorkflow container;

    private String[] outputLabels = {""};

    private transient PropertyChangeSupport descriptionListeners;

    /** A step starts with one unlabelled output. */
    protected WFJBStep() {
    }

    public WFWorkflow getContainer() {
        return container;
    }

    public void setContainer(WFWorkflow container) {
        this.container = container;
    }

    public int getNumberOfOutputPoints() {
        return outputLabels.length;
    }

    /** Sets the number of outputs; labels of kept outputs stay, new ones are empty. */
    public void setNumberOfOutputPoints(int n) {
        int old = outputLabels.length;
        outputLabels = Arrays.copyOf(outputLabels, n);
        for (int i = old; i < n; i++) {
            outputLabels[i] = "";
        }
    }

    public String getOutputLabelAt(int index) {
        return outputLabels[index];
    }

    public void setOutputLabelAt(int index, String label) {
        outputLabels[index] = label;
    }

    /** Makes the step ready to run; by default nothing to do. */
    public void preprocess() throws WFPreprocessException {
    }

    /** Adds the errors of the step's settings to the report; by default none. */
    public void compile(CompilationReport report) {
    }

    /** Runs the step for the task and returns the index of the output to follow. */
    public abstract int execute(WFWorkflowTask task) throws WFExecutionException;

    /** The private variables this step keeps in a task, or null. */
    public WFContextDefinition getContextDefinitionPrivate() {
        return null;
    }

    /** The display name of the step's BeanInfo, else the class name. */
    public String getTypeName() {
        try {
            BeanDescriptor bd = Introspector.getBeanInfo(getClass()).getBeanDescriptor();
            if (bd != null && bd.getDisplayName() != null) {
                return bd.getDisplayName();
            }
        } catch (IntrospectionException e) {
            // fall back to the class name
        }
        return getClass().getSimpleName();
    }

    public String getCompanyName() {
        return "";
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public String getDescription() {
        return getTypeName();
    }

    public synchronized void addPropertyChangeListener(PropertyChangeListener l) {
        if (descriptionListeners == null) {
            descriptionListeners = new PropertyChangeSupport(this);
        }
        descriptionListeners.addPropertyChangeListener(l);
    }

    public synchronized void removePropertyChangeListener(PropertyChangeListener l) {
        if (descriptionListeners != null) {
            descriptionListeners.removePropertyChangeListener(l);
        }
    }

    /** Tells the editor that the description changed. */
    protected void informDescriptionListeners() {
        PropertyChangeSupport l = descriptionListeners;
        if (l != null) {
            l.firePropertyChange("description", null, getDescription());
        }
    }

    public String toString() {
        return getDescription();
    }
}
