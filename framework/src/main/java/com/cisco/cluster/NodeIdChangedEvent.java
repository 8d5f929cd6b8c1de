/*
 * A node event that also carries the node's previous id; the new id comes from getNode().getId().
 */
package com.cisco.cluster;

public class NodeIdChangedEvent extends NodeEvent {
    private static final long serialVersionUID = 1L;

    private final int oldNodeId;

    public NodeIdChangedEvent(Node node, int oldNodeId) {
        super(node);
        this.oldNodeId = oldNodeId;
    }

    public int getOldNodeId() {
        return oldNodeId;
    }
}
