/*
 * An event about a node, built with id 0; getNode returns the node it was made for.
 */
package com.cisco.cluster;

import com.cisco.event.Event;

public class NodeEvent extends Event {
    private static final long serialVersionUID = 1L;

    public NodeEvent(Node node) {
        super(node, 0);
    }

    public Node getNode() {
        return (Node) getSource();
    }
}
