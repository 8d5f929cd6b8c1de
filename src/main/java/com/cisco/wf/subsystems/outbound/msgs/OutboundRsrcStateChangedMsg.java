/*
 * Reports a resource state change under the MSG_RSRC_STATE_CHG id, using a string resource ID, an
 * integer state and a CSQ ID.
 */
package com.cisco.wf.subsystems.outbound.msgs;

public class OutboundRsrcStateChangedMsg extends OutboundMsg
{
    private String rsrcID = null;
    /**
     * With the no-argument constructor, rsrcState and csqID stay -1 and rsrcID stays null.
     * getState returns rsrcState.
     */
    private int rsrcState = -1;
    private int csqID = -1;

    public OutboundRsrcStateChangedMsg()
    {
        super(OutboundMsgConsts.MSG_RSRC_STATE_CHG);
    }

    public OutboundRsrcStateChangedMsg(String rsrcID, int rsrcState, int csqID)
    {
        super(OutboundMsgConsts.MSG_RSRC_STATE_CHG);
        this.rsrcID = rsrcID;
        this.rsrcState = rsrcState;
        this.csqID = csqID;
    }

    public String getRsrcID() {return rsrcID;}

    public int getState() {return rsrcState;}

    public int getCSQID() {return csqID;}

    public String getDescription()
    {
        // All three fields are printed, including their defaults.
        return (new StringBuffer("OutboundRsrcStateChangedMsg ")
            .append("(Rsrc:").append(rsrcID)
            .append(", state:").append(rsrcState)
            .append(", csqID:").append(csqID)
            .append(") ").toString());
    }
}
