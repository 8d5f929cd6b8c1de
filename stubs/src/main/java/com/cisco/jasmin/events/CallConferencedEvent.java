/* Stand-in for the outside SIP UA library (com.cisco.jasmin): event delivered to listeners. */
package com.cisco.jasmin.events;

import com.cisco.jasmin.Call;

public class CallConferencedEvent extends CallEvent {
    private final Call survivedCall;
    private final String controllerDN;
    private final String[] participants, globalCallIds, consultGlobalCallIds;

    public CallConferencedEvent(Call call, Call survivedCall, String controllerDN, String[] participants,
                                String[] globalCallIds, String[] consultGlobalCallIds) {
        super(call, 9);
        this.survivedCall = survivedCall;
        this.controllerDN = controllerDN;
        this.participants = participants;
        this.globalCallIds = globalCallIds;
        this.consultGlobalCallIds = consultGlobalCallIds;
    }
    public Call getSurvivedCall() { return survivedCall; }
    public String getConferenceControllerDN() { return controllerDN; }
    public String[] getAllParticipants() { return participants; }
    public String[] getAllGlobalCallIds() { return globalCallIds; }
    public String[] getAllConsultGlobalCallIds() { return consultGlobalCallIds; }
}
