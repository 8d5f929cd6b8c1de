package com.cisco.wf.subsystems.obj;

import com.cisco.wfapi.WFExecutionException;

/**
 * No output of a Day of Week step covers the current day.
 */
public class WFNoDayOfWeekFoundException extends WFExecutionException {
    private static final long serialVersionUID = 1L;

    public WFNoDayOfWeekFoundException(String message) {
        super(message);
    }
}
