package com.cisco.crs.sip;

import com.cisco.call.CallControlChannel;

/**
 * A port of a SIP call-control group: the channel SIP calls are controlled through. Groups of
 * SIP ports are found with Group.getGroup(SIPCallControlChannel.class, id).
 */
public abstract class SIPCallControlChannel extends CallControlChannel {

    public static final String TYPE = "Cisco SIP Port";

    protected SIPCallControlChannel() {
        super(TYPE, 10);
    }

    public String getType() {
        return TYPE;
    }
}
