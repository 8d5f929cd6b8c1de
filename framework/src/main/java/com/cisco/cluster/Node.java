package com.cisco.cluster;

import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A server of the cluster, with its services by name.
 */
public class Node implements Element {
    private static final List<NodeListener> allNodeListeners = new CopyOnWriteArrayList<NodeListener>();

    private final int id;
    private final InetAddress address;
    private final String version;
    private final boolean dbPublisher;
    private final Map<String, Service> services = new ConcurrentHashMap<String, Service>();

    public Node(int id, InetAddress address, String version, boolean dbPublisher) {
        this.id = id;
        this.address = address;
        this.version = version;
        this.dbPublisher = dbPublisher;
    }

    public static void addAllNodeListener(NodeListener l) {
        allNodeListeners.add(l);
    }

    public static void removeAllNodeListener(NodeListener l) {
        allNodeListeners.remove(l);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return address.getHostName();
    }

    public InetAddress getAddress() {
        return address;
    }

    public String getVersion() {
        return version;
    }

    public boolean isDBPublisherNode() {
        return dbPublisher;
    }

    public boolean isActive() {
        return true;
    }

    /** The service of that name on this node; the one node runs every service. */
    public Service getService(String name) {
        Service s = services.get(name);
        if (s == null) {
            services.putIfAbsent(name, new Service(name, this));
            s = services.get(name);
        }
        return s;
    }

    public String toString() {
        return "Node " + id + " (" + address.getHostAddress() + ")";
    }
}
