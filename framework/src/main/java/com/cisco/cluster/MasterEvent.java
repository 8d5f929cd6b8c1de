package com.cisco.cluster;

import java.util.EventObject;

public class MasterEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    public MasterEvent(Master master) {
        super(master);
    }

    public Service getService() {
        return ((Master) getSource()).getService();
    }
}
