/*
 * Requests real-time information for a set of CSQ IDs under the MSG_GET_RT_CSQ_REQ id.
 */
package com.cisco.wf.subsystems.outbound.msgs;

public class OutboundGetRealtimeCSQsInfoReqMsg extends OutboundMsg {
    private int[] csqIDs = null;

    public OutboundGetRealtimeCSQsInfoReqMsg() {
        super(OutboundMsgConsts.MSG_GET_RT_CSQ_REQ);
    }

    public OutboundGetRealtimeCSQsInfoReqMsg(int[] csqIDs) {
        super(OutboundMsgConsts.MSG_GET_RT_CSQ_REQ);
        this.csqIDs = csqIDs;
    }

    public int[] getCsqIDs() {
        return csqIDs;
    }

    public String getDescription() {
        // Starts with room for 150 characters and grows past that for long ID lists.
        StringBuffer outputBuf = new StringBuffer(150);

        outputBuf.append("OutboundGetRealtimeCSQsInfoReqMsg ");
        outputBuf.append("(csqIDs: ");

        // The null check sits in the loop condition, so a null array yields just the header. IDs
        // [3, 7] append "csqID: 3 csqID: 7 ".
        for (int i = 0; csqIDs != null && i < csqIDs.length; i++) {
            int csqID = csqIDs[i];
            
            // display it
            outputBuf.append("csqID: ").append(csqID);
            outputBuf.append(" ");            
        }

        return outputBuf.toString();
    }
}
