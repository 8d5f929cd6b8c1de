package com.cisco.audit;

import com.cisco.log.Log;

/**
 * Writes audit entries of one component to the audit log (facility AUDIT).
 */
public class AuditLogProvider {
    private static final Log AUDIT = Log.getLog("AUDIT");

    private final String component;

    public AuditLogProvider(String component) {
        this.component = component;
    }

    /** A failed authentication of a user from a client address, seen by the given resource. */
    public void auditAuthError(String userId, String clientAddress, String resource) {
        AUDIT.log("AUTHENTICATION_FAILED", new Object[] {component, userId, clientAddress, resource});
    }
}
