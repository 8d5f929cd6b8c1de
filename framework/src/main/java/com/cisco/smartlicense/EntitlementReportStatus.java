package com.cisco.smartlicense;

/**
 * The last entitlement report status kept as JSON (entitlementReportStatus.json): whether the
 * system is in enforcement mode.
 */
public class EntitlementReportStatus {

    private boolean enforcement;

    public boolean isEnforcement() {
        return enforcement;
    }
}
