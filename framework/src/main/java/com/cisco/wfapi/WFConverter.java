package com.cisco.wfapi;

import com.cisco.wfapi.step.WFStep;

/**
 * The editor's tool a step uses to convert itself: steps are given by the class name of
 * their BeanInfo.
 */
public interface WFConverter {

    /** Puts a new step on the given output of the converted step and returns it. */
    WFStep insertAt(int output, String beanInfo) throws java.io.IOException;

    /** As insertAt, then has the converter finish the new step. */
    WFStep insertAt(int output, String beanInfo, WFConvertable converter) throws java.io.IOException;

    /** Puts a new step before the converted step and returns it. */
    WFStep insertBefore(String beanInfo) throws java.io.IOException;

    /** Puts a new step before the converted step, finished by the converter. */
    WFStep insertBefore(String beanInfo, WFConvertable converter) throws java.io.IOException;

    /** Puts a new step in place of the converted step and returns it. */
    WFStep replace(String beanInfo) throws java.io.IOException;

    /** Adds a workflow variable of the named type. */
    void addVarExpr(String name, String typeName) throws java.io.IOException;

    void removeVar(String name) throws java.io.IOException;

    /** Rebuilds the converted step's outputs after it changed their number. */
    void updateStepBranch() throws java.io.IOException;
}
