package com.cisco.app;

import com.cisco.wfapi.WFExecutionException;

/**
 * A workflow task of an application, on which a step registers itself as the handler of
 * an interruption while it waits.
 */
public interface WFWorkflowAppTask extends WFAppTask {

    void setHandler(ApplicationInterruption interruption, WFAppStep step) throws WFExecutionException;

    /** As setHandler; the data is given to the step with the interruption. */
    void setHandler(ApplicationInterruption interruption, WFAppStep step, Object data) throws WFExecutionException;

    void clearHandler(ApplicationInterruption interruption) throws WFExecutionException;
}
