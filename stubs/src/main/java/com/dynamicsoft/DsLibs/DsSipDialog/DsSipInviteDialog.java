/* Stand-in for the outside SIP stack (com.dynamicsoft.DsLibs), handing on to jain-sip: an INVITE dialog (a jain-sip dialog inside): ACK, BYE, re-INVITE,
 * PRACK and the other requests in it. */
package com.dynamicsoft.DsLibs.DsSipDialog;

import com.dynamicsoft.DsLibs.DsSipLlApi.DsSipServerTransaction;
import com.dynamicsoft.DsLibs.DsSipLlApi.DsSipTransactionManager;
import com.dynamicsoft.DsLibs.DsSipObject.*;
import com.dynamicsoft.DsLibs.DsUtil.DsException;

import javax.sip.Dialog;
import javax.sip.ServerTransaction;
import javax.sip.header.CSeqHeader;
import javax.sip.message.Request;

public class DsSipInviteDialog implements DsSipTransactionManager.DialogHandler {
    private final DsSipTransactionManager tm;
    final String callId;
    private final DsSipInviteDialogPrackInterface iface;
    private final DsSipReinvitationInterface reinviteIface;
    private final DsSipDialogState state = new DsSipDialogState(this);
    private volatile Dialog dialog;
    volatile DsSipResponse finalResponse;
    private DsSipAckMessage ack;
    private DsSipByeMessage bye;
    private DsSipReinvitation reinvitation;
    private DsSipServerTransaction prackTx;
    private volatile DsSipTransactionManager.DialogHandler notifyHandler;

    DsSipInviteDialog(DsSipTransactionManager tm, String callId, DsSipInviteDialogPrackInterface iface, DsSipReinvitationInterface reinviteIface) {
        this.tm = tm;
        this.callId = callId;
        this.iface = iface;
        this.reinviteIface = reinviteIface;
    }

    void bind(Dialog d) { if (d != null) dialog = d; }

    public DsSipResponse getFinalResponse() { return finalResponse; }
    public DsSipAckMessage getAck() { return ack; }
    public DsSipByeMessage getBye() { return bye; }
    public DsSipDialogState getDialogState() { return state; }

    public DsSipAckMessage createAck(byte[] body, DsByteString contentType) throws DsException {
        try {
            long cseq = ((CSeqHeader) finalResponse.getResponse().getHeader(CSeqHeader.NAME)).getSeqNumber();
            DsSipAckMessage a = (DsSipAckMessage) DsSipRequest.wrap(dialog.createAck(cseq));
            if (body != null) a.setBody(body, contentType);
            return a;
        } catch (Exception e) {
            throw new DsException("cannot create ACK", e);
        }
    }

    public void sendAck(DsSipAckMessage a) throws DsException {
        DsSipAckMessage sent = a != null ? a : createAck(null, null);
        try {
            dialog.sendAck(sent.getRequest());
            ack = sent;
        } catch (Exception e) {
            throw new DsException("cannot send ACK", e);
        }
    }

    public DsSipByeMessage createBye() throws DsException { return (DsSipByeMessage) createSubsequentRequest(new DsByteString(Request.BYE)); }

    public DsSipRequest createSubsequentRequest(DsByteString method) throws DsException {
        try {
            return DsSipRequest.wrap(dialog.createRequest(method.toString()));
        } catch (Exception e) {
            throw new DsException("cannot create " + method, e);
        }
    }

    /** Sends the BYE; the dialog is over. */
    public void terminate(DsSipByeMessage b) throws DsException {
        tm.removeDialog(callId);
        bye = b;
        tm.send(dialog, b, null);
    }

    /** Sends a request in this dialog; its responses go to the handler. */
    public void sendRequest(DsSipRequest r, DsSipTransactionManager.Handler h) throws DsException { tm.send(dialog, r, h); }

    /** NOTIFYs of this dialog go to the handler (an outgoing REFER's subscription). */
    public void setNotifyHandler(DsSipTransactionManager.DialogHandler h) { notifyHandler = h; }

    public void sendNonInviteResponse(DsSipResponse response, DsSipServerTransaction st) throws DsSipDialogException, java.io.IOException {
        try {
            st.sendResponse(response);
        } catch (DsException e) {
            throw new DsSipDialogException("cannot send response", e);
        }
    }

    public void respondToPrack(DsSipResponse response) throws DsException {
        if (prackTx == null) throw new DsException("no PRACK to answer");
        prackTx.sendResponse(response);
    }

    public void request(Request r, ServerTransaction st) {
        String m = r.getMethod();
        DsSipRequest req = DsSipRequest.wrap(r);
        DsSipServerTransaction sst = st == null ? null : new DsSipServerTransaction(st, req);
        try {
            if (m.equals(Request.ACK)) {
                if (reinvitation != null) {
                    reinvitation.ack = (DsSipAckMessage) req;
                    reinviteIface.ack(reinvitation);
                } else {
                    ack = (DsSipAckMessage) req;
                    iface.ack(this);
                }
            } else if (m.equals(Request.BYE)) {
                sst.sendResponse(new DsSipResponse(200, req, null, null));
                bye = (DsSipByeMessage) req;
                tm.removeDialog(callId);
                iface.terminated(this);
            } else if (m.equals(Request.INVITE)) {
                reinvitation = new DsSipReinvitation(this, sst);
                iface.reinvited(this, reinvitation);
            } else if (m.equals(Request.PRACK)) {
                prackTx = sst;
                iface.prack(this, (DsSipPRACKMessage) req);
            } else if (m.equals(Request.NOTIFY) && notifyHandler != null) {
                notifyHandler.request(r, st);
            } else if (m.equals(Request.CANCEL)) {
                sst.sendResponse(new DsSipResponse(481, req, null, null));
            } else {
                iface.request(this, sst);
            }
        } catch (DsException e) {
            org.apache.log4j.Logger.getLogger("com.dynamicsoft.DsLibs.DsSipDialog").warn("cannot answer " + m, e);
        }
    }

    public String toString() { return "DsSipInviteDialog[" + callId + "]"; }
}
