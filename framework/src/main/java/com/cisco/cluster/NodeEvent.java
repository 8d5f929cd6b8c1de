package com.cisco.cluster;

import java.util.EventObject;

public class NodeEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    public NodeEvent(Node node) {
        super(node);
    }

    public Node getNode() {
        return (Node) getSource();
    }
}
