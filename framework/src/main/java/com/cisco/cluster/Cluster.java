package com.cisco.cluster;

import java.net.InetAddress;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.cisco.config.Config;

/**
 * The cluster as this process sees it: one node (this one, id from wf.node.id, default 1, on the
 * loopback address), which runs every service and so is the master of each, and the licence
 * client. The licence server is the class named by com.cisco.cluster.LicenseServer in
 * conf/wfengine.properties.
 */
public class Cluster {
    private static Cluster cluster;

    private final Node localNode;
    private final Service localService;
    private final Map<String, Master> masters = new ConcurrentHashMap<String, Master>();
    private License license;

    private Cluster(int nodeId, String localServiceName) {
        localNode = new Node(nodeId, InetAddress.getLoopbackAddress(), System.getProperty("wf.version", "1.0"), true);
        localService = localNode.getService(localServiceName);
    }

    public static synchronized Cluster getCluster() {
        if (cluster == null) {
            cluster = new Cluster(Integer.getInteger("wf.node.id", 1), System.getProperty("wf.service", "Cisco Unified CCX Engine"));
        }
        return cluster;
    }

    public Node getLocalNode() {
        return localNode;
    }

    /** The service this process runs. */
    public Service getLocalService() {
        return localService;
    }

    public Iterator<Node> getNodes() {
        return Collections.singletonList(localNode).iterator();
    }

    /** The node of that id, or null. */
    public Node getNode(int id) {
        return id == localNode.getId() ? localNode : null;
    }

    public int getNodeCount() {
        return 1;
    }

    public int getActiveNodeCount() {
        return 1;
    }

    public Node getDBPublisherNode() {
        return localNode;
    }

    /** The master of the services of that name: with one node, this node's service. */
    public synchronized Master getMaster(String serviceName) {
        Master m = masters.get(serviceName);
        if (m == null) {
            m = new Master(serviceName);
            masters.put(serviceName, m);
            m.elect(localNode.getService(serviceName));
        }
        return m;
    }

    public Convergence getConvergence(String serviceName) {
        return getMaster(serviceName).getConvergence();
    }

    public synchronized License getLicense() {
        if (license == null) {
            try {
                String name = Config.getProperties("wfengine.properties").getProperty("com.cisco.cluster.LicenseServer");
                license = new License((LicenseServer) Class.forName(name.trim()).getDeclaredConstructor().newInstance());
            } catch (Exception e) {
                throw new IllegalStateException("no licence server set in conf/wfengine.properties", e);
            }
        }
        return license;
    }
}
