/*
 * Lists the states an agent can be in, each paired with a fixed integer code, and sorts out which
 * states count as logged in.
 */
package com.cisco.wf.subsystems.routeandqueue.entities;

public enum AgentState {
    LOGON(0),
    LOG_OFF(1),
    NOT_AVAILABLE(2),
    AVAILABLE(3),
    BUSY(4),
    UNKNOWN(5),
    PARTIAL_BUSY(6),
    RESERVED(7);

    private int type;

    AgentState(final int stateType) {
        type = stateType;
    }

    public int getType() {
        return type;
    }

    /**
     * Every state except LOG_OFF and UNKNOWN counts as logged in, so NOT_AVAILABLE and RESERVED
     * return true.
     */
    public boolean isLoggedInState() {
        return this != LOG_OFF && this != UNKNOWN;
    }

}
