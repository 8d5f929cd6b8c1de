package com.cisco.wfapi.step;

/**
 * A step of a workflow as the editor and the runtime see it.
 */
public interface WFStep {

    /** The kind of step, as the editor names it. */
    String getTypeName();

    /** What this step does with its settings, for the editor's view. */
    String getDescription();

    int getNumberOfOutputPoints();

    String getCompanyName();

    int getMajorVersion();

    int getMinorVersion();

    String getOutputLabelAt(int index);
}
