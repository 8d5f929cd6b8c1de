/*
 * Tells the CRS nodes in the cluster to drop their cached copy of a calendar. notifyCalendarChange
 * walks the cluster's nodes and skips those that NotifyRemoteRsrcMgr does not report as CRS
 * servers. For each remaining node it asks getEngineCacheListener for the listener published in
 * the engine service's cluster context. Nodes without a service, context or listener are logged
 * and skipped. The first listener that throws aborts the loop, so later nodes are not notified.
 */
package com.cisco.wf.admin.iaq.util;

import com.cisco.cluster.Cluster;
import com.cisco.cluster.ClusterContext;
import com.cisco.cluster.Node;
import com.cisco.cluster.Service;
import com.cisco.log.Log;
import com.cisco.wf.admin.AppAdminLog;
import com.cisco.wf.subsystems.rmcm.EngineCacheListener;
import com.google.common.base.Optional;

import java.util.Iterator;

public class EngineCacheNotifier {

    public static void notifyCalendarChange(int calendarId) throws CacheUpdateNotificationException {
        Log log = AppAdminLog.getLog();
        Cluster clusterHandle = Cluster.getCluster();
        int nodeId;
        Iterator<Node> iterator = clusterHandle.getNodes();
        while (iterator.hasNext()) {
            Node remoteNode = iterator.next();
            nodeId = remoteNode.getId();

            if (!NotifyRemoteRsrcMgr.isCRSServer(nodeId)) {
                log.debug(String.format("EngineCacheNotifier.notifyCalendarChange() - Not a CRS Node %s, so ignore.", nodeId));
                continue;
            }
            // An absent result covers a missing service, a missing context or a missing listener
            // alike; only the debug log tells which step failed.
            Optional<EngineCacheListener> engineCacheListener = getEngineCacheListener(remoteNode, clusterHandle);
            if (engineCacheListener.isPresent()) {
                try {
                    engineCacheListener.get().invalidateCalendarCache(calendarId);
                    log.debug(String.format("EngineCacheNotifier.notifyCalendarChange() - Successfully notified EngineCacheNotifier for calendar %s", calendarId));
                } catch (Exception e) {
                    log.debug("EngineCacheNotifier.notifyCalendarChange() - Exception while invalidating the cache", e);
                    throw new CacheUpdateNotificationException(String.format("Notification to update cache failed for calendar %s", calendarId), e);
                }
            } else {
                log.debug(String.format("EngineCacheNotifier.notifyCalendarChange() - No Listener exist. Could not notify calendar update to node %s ", nodeId));
            }
        }
    }

    private static Optional<EngineCacheListener> getEngineCacheListener(Node remoteNode, Cluster clusterHandle) {
        Log log = AppAdminLog.getLog();
        // Optional.fromNullable turns a null lookup into absent, so each missing step returns
        // early instead of dereferencing null.
        Optional<Service> engSvc = Optional.fromNullable(remoteNode.getService("Cisco Unified CCX Engine"));

        if (!engSvc.isPresent()) {
            log.debug(String.format("EngineCacheNotifier.getEngineCacheListener() - Error getting Engine service for node %s", remoteNode.getId()));
            return Optional.absent();
        }

        Optional<ClusterContext> context = Optional.fromNullable(engSvc.get().getContext());

        if (!context.isPresent()) {
            log.debug(String.format("EngineCacheNotifier.getEngineCacheListener() - Error getting the ClusterContext for node %s", remoteNode.getId()));
            return Optional.absent();
        }

        // The listener is stored in the context under this key; a non-null value of another type
        // would fail the cast with ClassCastException.
        return Optional.fromNullable((EngineCacheListener) context.get().get("com.cisco.wf.subsystems.rmcm.engineCacheListener"));
    }
}
