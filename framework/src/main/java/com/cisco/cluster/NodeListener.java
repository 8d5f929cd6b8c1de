/*
 * Callbacks for nodes that are added, removed, joining, leaving, renumbered or reconfigured; they
 * are registered for all nodes at once through Node.addAllNodeListener.
 */
package com.cisco.cluster;

import com.cisco.event.EventListener;

public interface NodeListener extends EventListener {
    void nodeAdded(NodeEvent event);

    void nodeRemoved(NodeEvent event);

    void nodeJoining(NodeEvent event);

    void nodeLeaving(NodeEvent event);

    void nodeIdChanged(NodeIdChangedEvent event);

    void nodeConfigurationChanged(NodeEvent event);
}
