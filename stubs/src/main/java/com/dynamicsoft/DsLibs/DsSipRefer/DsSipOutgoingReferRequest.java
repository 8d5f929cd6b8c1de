/* Stand-in for the outside SIP stack (com.dynamicsoft.DsLibs), handing on to jain-sip: a REFER sent in an INVITE dialog and the implicit subscription
 * it makes: the NOTIFYs (message/sipfrag) go to the subscriber interface. */
package com.dynamicsoft.DsLibs.DsSipRefer;

import com.dynamicsoft.DsLibs.DsSipDialog.DsSipDialogState;
import com.dynamicsoft.DsLibs.DsSipDialog.DsSipInviteDialog;
import com.dynamicsoft.DsLibs.DsSipEvents.DsSipSubscribeDialog;
import com.dynamicsoft.DsLibs.DsSipEvents.DsSipSubscriber;
import com.dynamicsoft.DsLibs.DsSipEvents.DsSipSubscriberInterface;
import com.dynamicsoft.DsLibs.DsSipLlApi.DsSipServerTransaction;
import com.dynamicsoft.DsLibs.DsSipLlApi.DsSipTransactionManager;
import com.dynamicsoft.DsLibs.DsSipObject.DsByteString;
import com.dynamicsoft.DsLibs.DsSipObject.DsSipReferMessage;
import com.dynamicsoft.DsLibs.DsSipObject.DsSipRequest;
import com.dynamicsoft.DsLibs.DsSipObject.DsSipResponse;
import com.dynamicsoft.DsLibs.DsUtil.DsException;

import javax.sip.ClientTransaction;
import javax.sip.ServerTransaction;
import javax.sip.header.SubscriptionStateHeader;
import javax.sip.message.Request;
import javax.sip.message.Response;

public class DsSipOutgoingReferRequest implements DsSipTransactionManager.Handler, DsSipTransactionManager.DialogHandler {
    private final DsSipInviteDialog dialog;
    private final DsSipReferMessage refer;
    private final DsSipOutgoingReferInterface iface;
    private final DsSipSubscriberInterface subscriberIface;
    private final DsSipSubscriber subscriber = new DsSipSubscriber();
    private volatile DsSipResponse finalResponse, provisionalResponse;

    private DsSipOutgoingReferRequest(DsSipInviteDialog dialog, DsSipReferMessage refer, DsSipOutgoingReferInterface iface, DsSipSubscriberInterface si) {
        this.dialog = dialog;
        this.refer = refer;
        this.iface = iface;
        this.subscriberIface = si;
    }

    public static DsSipOutgoingReferRequest newInstance(DsSipDialogState state, DsSipReferMessage refer, DsSipOutgoingReferInterface iface,
                                                       DsSipSubscriberInterface subscriberIface) {
        return new DsSipOutgoingReferRequest(state.getDialog(), refer, iface, subscriberIface);
    }

    public DsSipResponse getFinalResponse() { return finalResponse; }
    public DsSipResponse getProvisionalResponse() { return provisionalResponse; }

    public void start() throws DsException {
        dialog.setNotifyHandler(this);
        dialog.sendRequest(refer, this);
    }

    public void response(Response r, ClientTransaction ct) {
        int code = r.getStatusCode();
        if (code < 200) {
            provisionalResponse = new DsSipResponse(r);
            iface.proceeding(this);
        } else if (finalResponse == null) {
            finalResponse = new DsSipResponse(r);
            if (code < 300) iface.accepted(this, new DsSipSubscribeDialog(dialog), subscriber);
            else iface.rejected(this);
        }
    }

    public void timeout(ClientTransaction ct) { iface.timeOut(this); }

    /** A NOTIFY: "terminated" subscription state ends the subscription. */
    public void request(Request r, ServerTransaction st) {
        DsSipServerTransaction sst = new DsSipServerTransaction(st, DsSipRequest.wrap(r));
        SubscriptionStateHeader ss = (SubscriptionStateHeader) r.getHeader(SubscriptionStateHeader.NAME);
        if (ss != null && ss.getState().equalsIgnoreCase(SubscriptionStateHeader.TERMINATED)) {
            dialog.setNotifyHandler(null);
            subscriberIface.terminated(subscriber, sst, ss.getReasonCode() == null ? null : new DsByteString(ss.getReasonCode()), ss.getRetryAfter());
        } else {
            subscriberIface.notified(subscriber, sst, new DsByteString(ss == null ? "active" : ss.getState()), ss == null ? -1 : ss.getExpires());
        }
    }
}
