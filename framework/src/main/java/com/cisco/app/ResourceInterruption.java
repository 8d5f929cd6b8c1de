package com.cisco.app;

/**
 * An interruption about an agent resource (became available ...), naming its user.
 */
public abstract class ResourceInterruption extends ApplicationInterruption {
    private static final long serialVersionUID = 1L;

    /** The user id of the resource. */
    public abstract String getUserId();
}
