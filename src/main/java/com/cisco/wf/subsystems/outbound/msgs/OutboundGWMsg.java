/*
 * Abstract base for gateway-call messages that hold either one GWCall or a list of them, depending
 * on which constructor is used.
 */
package com.cisco.wf.subsystems.outbound.msgs;

import com.cisco.wf.subsystems.outbound.GWCall;

import java.util.ArrayList;

public abstract class OutboundGWMsg extends OutboundMsg {
    private final GWCall gwCall;
    private ArrayList <GWCall> gwCalls;
    
    public OutboundGWMsg(int id, GWCall gwCall) {
        super(id);
        this.gwCall = gwCall;
    }

    /**
     * The list form sets gwCall to null and the single form leaves gwCalls null. Callers must read
     * the getter that matches the constructor used.
     */
    public OutboundGWMsg(int id, ArrayList <GWCall> gwCalls) {
        super(id);
        this.gwCalls = gwCalls;
        this.gwCall = null;
    }
    
    public ArrayList<GWCall> getGWCalls() {
        return gwCalls;
    }
    
    public GWCall getGWCall() {
        return gwCall;
    }

    public String getDescription() {
        return (new StringBuffer("OutboundGWMsg")
            .append(".gwCall:").append(gwCall)
            .toString());
    }
}
