/* Stand-in for the outside SIP stack (com.dynamicsoft.DsLibs), handing on to jain-sip: a re-INVITE received in a dialog. */
package com.dynamicsoft.DsLibs.DsSipDialog;

import com.dynamicsoft.DsLibs.DsSipLlApi.DsSipServerTransaction;
import com.dynamicsoft.DsLibs.DsSipObject.DsByteString;
import com.dynamicsoft.DsLibs.DsSipObject.DsSipAckMessage;
import com.dynamicsoft.DsLibs.DsSipObject.DsSipInviteMessage;
import com.dynamicsoft.DsLibs.DsSipObject.DsSipResponse;
import com.dynamicsoft.DsLibs.DsUtil.DsException;

public class DsSipReinvitation {
    private final DsSipInviteDialog dialog;
    private final DsSipServerTransaction st;
    private DsSipResponse finalResponse;
    DsSipAckMessage ack;

    DsSipReinvitation(DsSipInviteDialog dialog, DsSipServerTransaction st) { this.dialog = dialog; this.st = st; }

    public DsSipInviteMessage getInvite() { return (DsSipInviteMessage) st.getRequest(); }
    public DsSipInviteDialog getDialog() { return dialog; }
    public DsSipResponse getFinalResponse() { return finalResponse; }
    public DsSipAckMessage getAck() { return ack; }

    public DsSipResponse createResponse(int code, byte[] body, DsByteString contentType, DsByteString reason) {
        return new DsSipResponse(code, st.getRequest(), body, contentType);
    }

    public void answer(DsSipResponse response) throws DsException {
        if (response.getStatusCode() >= 200) finalResponse = response;
        st.sendResponse(response);
    }
}
