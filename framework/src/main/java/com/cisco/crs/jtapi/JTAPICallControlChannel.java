package com.cisco.crs.jtapi;

import com.cisco.call.CallControlChannel;

/**
 * A CTI port of a JTAPI call control group. Groups of them are found with
 * Group.getGroup(JTAPICallControlChannel.class, id).
 */
public abstract class JTAPICallControlChannel extends CallControlChannel {

    protected JTAPICallControlChannel() {
        super("Cisco JTAPI Port", 10);
    }
}
