/*
 * Answers a real-time CSQ request with an array of CSQRealTimeInfo entries, under the
 * MSG_GET_RT_CSQ_RESP id.
 */
package com.cisco.wf.subsystems.outbound.msgs;

import com.cisco.wf.subsystems.outbound.CSQRealTimeInfo;

public class OutboundGetRealtimeCSQsInfoRespMsg extends OutboundMsg {
    private CSQRealTimeInfo[] csqRTInfos = null;

    public OutboundGetRealtimeCSQsInfoRespMsg() {
        super(OutboundMsgConsts.MSG_GET_RT_CSQ_RESP);
    }

    public OutboundGetRealtimeCSQsInfoRespMsg(CSQRealTimeInfo[] csqRTInfos) {
        super(OutboundMsgConsts.MSG_GET_RT_CSQ_RESP);
        this.csqRTInfos = csqRTInfos;
    }

    public CSQRealTimeInfo[] getCsqRTInfos() {
        return csqRTInfos;
    }

    public String getDescription() {
        StringBuffer outputBuf = new StringBuffer(300);

        outputBuf.append("OutboundGetRealtimeCSQsInfoRespMsg ");

        // A null array skips the loop and leaves only the header. Otherwise each entry adds its
        // CSQ ID, its working outbound count and its contacts-to-call count. For example, ID 5
        // with 2 working and 10 to call adds "csqID: 5 OB_rsrcs: 2 contacts: 10 ".
        for (int i = 0; csqRTInfos != null && i < csqRTInfos.length; i++) {
            int csqID = csqRTInfos[i].getCsqID();
            int numbOBRsrcs = csqRTInfos[i].getNumWorkingOB();
            int contactsToCall = csqRTInfos[i].getNumContactsToCall();
            
            // display it
            outputBuf.append("csqID: ").append(csqID);
            outputBuf.append(" OB_rsrcs: ").append(numbOBRsrcs);
            outputBuf.append(" contacts: ").append(contactsToCall);
            outputBuf.append(" ");
        }

        return outputBuf.toString();
    }
}
