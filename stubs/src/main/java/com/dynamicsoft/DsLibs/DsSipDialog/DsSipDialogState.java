/* Stand-in for the outside SIP stack (com.dynamicsoft.DsLibs), handing on to jain-sip: the state of a dialog (remote CSeq), locked while it is updated. */
package com.dynamicsoft.DsLibs.DsSipDialog;

import com.dynamicsoft.DsLibs.DsSipObject.DsSipRequest;

import javax.sip.header.CSeqHeader;

public class DsSipDialogState {
    private final DsSipInviteDialog dialog;
    private long remoteCSeq;

    DsSipDialogState(DsSipInviteDialog dialog) { this.dialog = dialog; }

    public DsSipInviteDialog getDialog() { return dialog; }

    /** Takes in a request's CSeq: 0 when it is newer than the last one seen, 1 when it is not. */
    public synchronized int update(DsSipRequest request, boolean fromRemote) {
        long cseq = ((CSeqHeader) request.getRequest().getHeader(CSeqHeader.NAME)).getSeqNumber();
        if (!fromRemote) return 0;
        if (cseq <= remoteCSeq) return 1;
        remoteCSeq = cseq;
        return 0;
    }
}
