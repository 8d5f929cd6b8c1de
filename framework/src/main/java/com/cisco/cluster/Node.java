/*
 * Models one cluster server whose id, address, version and database-publisher flag are fixed at
 * construction. Its services are made lazily by name and cached, so each name maps to a single
 * Service. isActive always reports true.
 */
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
    /**
     * Static, so these listeners are shared by every Node; a copy-on-write list lets them be added
     * or removed while the list is being iterated.
     */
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
        // getHostName may do a reverse name lookup, so this call can block on the network.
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

    /** The component (service) of that name on this node. */
    public Service getComponent(String name) {
        return getService(name);
    }

    /** The hardware addresses of this machine's network interfaces, as hex text ("" if none). */
    public String[] getMacAddresses() {
        java.util.List<String> macs = new java.util.ArrayList<String>();
        try {
            // Scans every interface of the machine, not just this node's address, and skips
            // interfaces with no hardware address.
            for (java.net.NetworkInterface ni : java.util.Collections.list(java.net.NetworkInterface.getNetworkInterfaces())) {
                byte[] a = ni.getHardwareAddress();
                if (a == null || a.length == 0) continue;
                StringBuilder sb = new StringBuilder();
                // Each byte becomes two lowercase hex digits with no separator; for example, bytes
                // 0x0A and 0xFF give "0aff".
                for (byte b : a) sb.append(String.format("%02x", b));
                macs.add(sb.toString());
            }
        } catch (java.net.SocketException e) {
            // none readable
        }
        // Adds one empty entry when nothing was read, so the returned array is never empty.
        if (macs.isEmpty()) macs.add("");
        return macs.toArray(new String[macs.size()]);
    }

    public boolean isActive() {
        return true;
    }

    /** The service of that name on this node; the one node runs every service. */
    public Service getService(String name) {
        Service s = services.get(name);
        if (s == null) {
            // Uses putIfAbsent and then get, so when two threads race, both return the Service
            // that was stored first.
            services.putIfAbsent(name, new Service(name, this));
            s = services.get(name);
        }
        return s;
    }

    public String toString() {
        return "Node " + id + " (" + address.getHostAddress() + ")";
    }
}
