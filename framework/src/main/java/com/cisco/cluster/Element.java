package com.cisco.cluster;

/**
 * A part of the cluster (a node or a service) that is in or out of service.
 */
public interface Element {
    String getName();

    boolean isActive();
}
