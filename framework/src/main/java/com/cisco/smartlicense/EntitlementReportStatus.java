package com.cisco.smartlicense;

/**
 * The status the licensing service gave for the last entitlement report (read from JSON):
 * whether the licence is being enforced.
 */
public class EntitlementReportStatus {
    private boolean enforcement;

    public boolean isEnforcement() {
        return enforcement;
    }
}
