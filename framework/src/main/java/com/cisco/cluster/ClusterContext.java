package com.cisco.cluster;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The objects a service publishes to the cluster by name (remote interfaces and the like).
 */
public class ClusterContext extends ConcurrentHashMap<Object, Object> {
    private static final long serialVersionUID = 1L;
}
