/*
 * Answers a contacts request for one CSQ with an array of OutboundContactInfo entries, under the
 * MSG_GET_CONTACTS_RESP id.
 */
package com.cisco.wf.subsystems.outbound.msgs;

import com.cisco.wf.subsystems.outbound.OutboundContactInfo;

public class OutboundGetContactsRespMsg extends OutboundMsg {
    private int csqID = -1;
    private OutboundContactInfo[] outboundContactInfos = null;

    public OutboundGetContactsRespMsg() {
        super(OutboundMsgConsts.MSG_GET_CONTACTS_RESP);
    }

    public OutboundGetContactsRespMsg(int csqID, OutboundContactInfo[] outboundContactInfos) {
        super(OutboundMsgConsts.MSG_GET_CONTACTS_RESP);
        this.csqID = csqID;
        // Stores the caller's array reference as given, and getOutboundContactInfos returns that
        // same reference. Changes to the elements on either side are therefore shared.
        this.outboundContactInfos = outboundContactInfos;
    }

    public int getCsqID() {
        return csqID;
    }

    public OutboundContactInfo[] getOutboundContactInfos() {
        return outboundContactInfos;
    }

    public String getDescription() {
        // Prints only the CSQ ID, not the contact entries.
        return (new StringBuffer("OutboundGetContactsRespMsg ")
            .append("(CsqID:").append(csqID)
            .append(") ").toString());
    }

}
