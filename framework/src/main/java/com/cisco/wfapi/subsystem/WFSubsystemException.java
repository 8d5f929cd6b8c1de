/*
 * Failure of a subsystem's lifecycle: WFGenericSubsystem.init throws it when no container is
 * attached; constructors pass message and cause through to WFException.
 */
package com.cisco.wfapi.subsystem;

import com.cisco.wfapi.WFException;

public class WFSubsystemException extends WFException {
    private static final long serialVersionUID = 1L;

    public WFSubsystemException() {
    }

    public WFSubsystemException(String message) {
        super(message);
    }

    public WFSubsystemException(String message, Throwable cause) {
        super(message, cause);
    }

    public WFSubsystemException(Throwable cause) {
        super(cause);
    }
}
