package com.cisco.wfapi.subsystem;

import java.util.EventListener;

public interface WFSubsystemListener extends EventListener {
    /** The state when the listener was added. */
    void ssStateSnapshot(WFSubsystemStateEvent event);

    void ssStateChanged(WFSubsystemStateEvent event);
}
