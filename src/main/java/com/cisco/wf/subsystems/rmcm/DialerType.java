package com.cisco.wf.subsystems.rmcm;

/** 
 * Enumeration of supported dialer types
 */

public enum DialerType {
    /**
     * Reordering constants changes ordinal() and compareTo(), so add new types at the end.
     */
    PREVIEW_DIALER, IVR_DIALER, AGENT_DIALER;
 
}
