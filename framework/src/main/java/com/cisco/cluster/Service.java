package com.cisco.cluster;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A service on a node (the engine, the database ...), with its child services and its context.
 */
public class Service implements Element {
    private final String name;
    private final Node node;
    private final ClusterContext context = new ClusterContext();
    private final Map<String, Service> children = new ConcurrentHashMap<String, Service>();
    private final List<ElementListener> listeners = new CopyOnWriteArrayList<ElementListener>();
    private volatile boolean active = true;

    public Service(String name, Node node) {
        this.name = name;
        this.node = node;
    }

    public String getName() {
        return name;
    }

    public Node getNode() {
        return node;
    }

    public ClusterContext getContext() {
        return context;
    }

    public boolean isActive() {
        return active;
    }

    /** 2 (in service) while active, else 3 (out of service). */
    public int getState() {
        return active ? 2 : 3;
    }

    public boolean isEnabled() {
        return true;
    }

    /** Whether this service is the master of its kind in the cluster. */
    public boolean isMaster() {
        Master m = Cluster.getCluster().getMaster(name);
        return m != null && m.getService() == this;
    }

    /** The child service of that name, made on first use. */
    public Service getChild(String childName) {
        Service s = children.get(childName);
        if (s == null) {
            children.putIfAbsent(childName, new Service(childName, node));
            s = children.get(childName);
        }
        return s;
    }

    public void addElementListener(ElementListener l) {
        listeners.add(l);
    }

    public void removeElementListener(ElementListener l) {
        listeners.remove(l);
    }

    public void setActive(boolean active) {
        this.active = active;
        ElementEvent e = new ElementEvent(this);
        for (ElementListener l : listeners) {
            if (active) l.elementInService(e); else l.elementOutOfService(e);
        }
    }

    public String toString() {
        return name + "@" + node.getId();
    }
}
