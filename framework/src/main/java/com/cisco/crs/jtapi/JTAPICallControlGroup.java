package com.cisco.crs.jtapi;

import com.cisco.call.CallControlGroup;

/**
 * A group of CTI ports (group type "Cisco JTAPI Channel", channel class JTAPICallControlChannel).
 */
public abstract class JTAPICallControlGroup extends CallControlGroup {

    protected JTAPICallControlGroup() {
        this(-1);
    }

    protected JTAPICallControlGroup(int id) {
        super("Cisco JTAPI Channel", JTAPICallControlChannel.class, id);
    }
}
