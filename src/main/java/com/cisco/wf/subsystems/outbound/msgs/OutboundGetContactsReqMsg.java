/*
 * Requests contacts for a CSQ, with an optional number of contacts, under the MSG_GET_CONTACTS_REQ
 * id.
 */
package com.cisco.wf.subsystems.outbound.msgs;

public class OutboundGetContactsReqMsg extends OutboundMsg {
    private int csqID = -1;
    /**
     * Stays -1 unless the two-argument constructor supplies a value. csqID stays -1 only under the
     * no-argument form.
     */
    private int numContacts = -1;

    public OutboundGetContactsReqMsg() {
        super(OutboundMsgConsts.MSG_GET_CONTACTS_REQ);
    }

    public OutboundGetContactsReqMsg(int csqID) {
        super(OutboundMsgConsts.MSG_GET_CONTACTS_REQ);
        this.csqID = csqID;
    }

    public OutboundGetContactsReqMsg(int csqID, int numContacts) {
        super(OutboundMsgConsts.MSG_GET_CONTACTS_REQ);
        this.csqID = csqID;
        this.numContacts = numContacts;
    }

    public int getCsqID() {
        return csqID;
    }

    public int getNumContacts() {
        return numContacts;
    }

    public String getDescription() {
        // Prints both values even when they still hold the -1 default.
        return (new StringBuffer("OutboundGetContactsReqMsg ")
            .append("(CsqID:").append(csqID)
            .append(", numContacts:").append(numContacts)
            .append(") ").toString());
    }
}
