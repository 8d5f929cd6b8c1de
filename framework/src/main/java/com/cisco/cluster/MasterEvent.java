/*
 * getService reads the master's service at call time; Master.elect sets that service before
 * sending the event.
 */
package com.cisco.cluster;

import com.cisco.event.Event;

public class MasterEvent extends Event {
    private static final long serialVersionUID = 1L;

    public MasterEvent(Master master) {
        super(master, 0);
    }

    public Service getService() {
        return ((Master) getSource()).getService();
    }
}
