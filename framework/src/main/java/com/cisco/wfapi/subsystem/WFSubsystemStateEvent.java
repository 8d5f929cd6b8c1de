package com.cisco.wfapi.subsystem;

import java.util.EventObject;

/**
 * The state of a subsystem, as it changed or as it is when a listener is added.
 */
public class WFSubsystemStateEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    private final int state;

    public WFSubsystemStateEvent(WFSubsystem subsystem, int state) {
        super(subsystem);
        this.state = state;
    }

    public WFSubsystem getSubsystem() {
        return (WFSubsystem) getSource();
    }

    public int getState() {
        return state;
    }
}
