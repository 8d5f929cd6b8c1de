package com.cisco.crs.sip;

import com.cisco.call.CallControlGroup;

/**
 * A group of SIP ports (group type "Cisco SIP Channel", channel class SIPCallControlChannel).
 */
public abstract class SIPCallControlGroup extends CallControlGroup {

    protected SIPCallControlGroup() {
        this(-1);
    }

    protected SIPCallControlGroup(int id) {
        super("Cisco SIP Channel", SIPCallControlChannel.class, id);
    }
}
