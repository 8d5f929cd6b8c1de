/*
 * Announces that a CSQ was deleted, carrying its numeric ID and its name under the MSG_ESD_DELETED
 * id.
 */
package com.cisco.wf.subsystems.outbound.msgs;

public class OutboundEsdDeletedEventMsg extends OutboundMsg {
    /**
     * Stays -1, and csqName stays null, when the no-argument constructor is used.
     */
    private int csqID = -1;
    private String csqName = null;

    public OutboundEsdDeletedEventMsg() {
        super(OutboundMsgConsts.MSG_ESD_DELETED);
    }

    public OutboundEsdDeletedEventMsg(int csqID, String csqName) {
        super(OutboundMsgConsts.MSG_ESD_DELETED);
        this.csqID = csqID;
        this.csqName = csqName;
    }

    public int getCSQId() {
        return csqID;
    }

    public String getCSQName() {
        return csqName;
    }

    public String getDescription() {
        // Reads the ID through getCSQId. The name is not included.
        return (new StringBuffer("OutboundEsdDeletedMsg ")
            .append("(CSQ ID:").append(getCSQId())
            .append(")").toString());
    }
}
