/* Stand-in for the outside SIP UA library (com.cisco.jasmin): event delivered to listeners. */
package com.cisco.jasmin.events;

import com.cisco.jasmin.Call;

public class CallTransferredEvent extends CallEvent {
    private final Call survivedCall, consultCall;
    private final String transferor, transferee, target;

    public CallTransferredEvent(Call call, Call survivedCall, Call consultCall, String transferor, String transferee, String target) {
        super(call, 12);
        this.survivedCall = survivedCall;
        this.consultCall = consultCall;
        this.transferor = transferor;
        this.transferee = transferee;
        this.target = target;
    }
    public Call getSurvivedCall() { return survivedCall; }
    public Call getConsultCall() { return consultCall; }
    public String getTransferor() { return transferor; }
    public String getTransferee() { return transferee; }
    public String getTransferTarget() { return target; }
    public String getConsultGlobalCallId() { return consultCall == null ? null : consultCall.getCallId().getGlobalCallId(); }
    public String[] getAllGlobalCallIds() {
        return consultCall == null ? new String[] {getCall().getCallId().getGlobalCallId()}
            : new String[] {getCall().getCallId().getGlobalCallId(), getConsultGlobalCallId()};
    }
}
