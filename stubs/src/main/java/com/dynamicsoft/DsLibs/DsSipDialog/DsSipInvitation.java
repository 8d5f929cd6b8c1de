/* Stand-in for the outside SIP stack (com.dynamicsoft.DsLibs), handing on to jain-sip: an INVITE transaction, sent (start, hangup) or received (reject). */
package com.dynamicsoft.DsLibs.DsSipDialog;

import com.dynamicsoft.DsLibs.DsSipLlApi.DsSipServerTransaction;
import com.dynamicsoft.DsLibs.DsSipLlApi.DsSipTransactionManager;
import com.dynamicsoft.DsLibs.DsSipObject.DsByteString;
import com.dynamicsoft.DsLibs.DsSipObject.DsSipInviteMessage;
import com.dynamicsoft.DsLibs.DsSipObject.DsSipRequest;
import com.dynamicsoft.DsLibs.DsSipObject.DsSipResponse;
import com.dynamicsoft.DsLibs.DsUtil.DsException;

import javax.sip.ClientTransaction;
import javax.sip.header.ToHeader;
import javax.sip.message.Request;
import javax.sip.message.Response;

public class DsSipInvitation implements DsSipTransactionManager.Handler {
    private final DsSipTransactionManager tm;
    private final DsSipInviteMessage invite;
    private final DsSipInvitationInterface iface;
    private final DsSipInviteDialog dialog;
    private final DsSipServerTransaction incoming;
    private ClientTransaction ct;
    private volatile DsSipResponse finalResponse;

    DsSipInvitation(DsSipTransactionManager tm, DsSipInviteMessage invite, DsSipInvitationInterface iface,
                    DsSipInviteDialogPrackInterface dialogIface, DsSipReinvitationInterface reinviteIface) {
        this.tm = tm;
        this.invite = invite;
        this.iface = iface;
        this.incoming = null;
        this.dialog = new DsSipInviteDialog(tm, ((javax.sip.header.CallIdHeader) invite.getRequest().getHeader("Call-ID")).getCallId(), dialogIface, reinviteIface);
    }

    DsSipInvitation(DsSipTransactionManager tm, DsSipServerTransaction st) {
        this.tm = tm;
        this.invite = (DsSipInviteMessage) st.getRequest();
        this.iface = null;
        this.dialog = null;
        this.incoming = st;
    }

    public DsSipInviteMessage getInvite() { return invite; }
    public DsSipResponse getFinalResponse() { return finalResponse; }

    /** Sends the INVITE. */
    public void start() throws DsException {
        tm.addDialog(dialog.callId, dialog);
        ct = tm.send(invite, this);
    }

    /** CANCEL before a final answer, BYE after a 2xx. */
    public void hangup() throws DsSipDialogException {
        try {
            if (finalResponse == null && ct != null) tm.send(DsSipRequest.wrap(ct.createCancel()), null);
            else if (finalResponse != null && finalResponse.getStatusCode() < 300) dialog.terminate(dialog.createBye());
        } catch (Exception e) {
            throw new DsSipDialogException("hangup failed", e);
        }
    }

    public DsSipResponse createResponse(int code, DsByteString reason) {
        DsSipResponse r = new DsSipResponse(code, invite, null, null);
        if (reason != null) try { r.getResponse().setReasonPhrase(reason.toString()); } catch (java.text.ParseException e) { /* keep the default */ }
        return r;
    }

    public void reject(DsSipResponse response) throws DsException { incoming.sendResponse(response); }

    public void response(Response r, ClientTransaction ct) {
        DsSipResponse resp = new DsSipResponse(r);
        int code = r.getStatusCode();
        if (code < 200) {
            if (((ToHeader) r.getHeader(ToHeader.NAME)).getTag() != null && ct.getDialog() != null) {
                dialog.bind(ct.getDialog());
                iface.proceeding(this, resp, dialog);
            } else {
                iface.proceeding(this, resp);
            }
        } else if (finalResponse == null) {
            finalResponse = resp;
            dialog.finalResponse = resp;
            if (code < 300) {
                dialog.bind(ct.getDialog());
                iface.accepted(this, dialog);
            } else {
                tm.removeDialog(dialog.callId);
                iface.rejected(this);
            }
        }
    }

    public void timeout(ClientTransaction ct) {
        if (finalResponse != null) return;
        tm.removeDialog(dialog.callId);
        iface.timeOut(this);
    }
}
