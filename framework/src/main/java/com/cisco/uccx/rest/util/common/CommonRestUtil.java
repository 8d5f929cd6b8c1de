package com.cisco.uccx.rest.util.common;

import com.cisco.cluster.Cluster;
import com.cisco.cluster.Node;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Iterator;

/**
 * Helpers of the REST side.
 */
public class CommonRestUtil {
    /** Whether the host name names a node of this cluster (by its name or one of its addresses). */
    public static boolean isClusterHostname(String hostName) throws UnknownHostException {
        InetAddress[] addresses = InetAddress.getAllByName(hostName);
        for (Iterator<Node> it = Cluster.getCluster().getNodes(); it.hasNext();) {
            Node node = it.next();
            if (hostName.equalsIgnoreCase(node.getName())) return true;
            for (InetAddress a : addresses) {
                if (a.equals(node.getAddress())) return true;
            }
        }
        return false;
    }
}
