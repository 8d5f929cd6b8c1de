/* Stand-in for the outside SIP stack (com.dynamicsoft.DsLibs), handing on to jain-sip: a SIP request. */
package com.dynamicsoft.DsLibs.DsSipObject;

import javax.sip.address.SipURI;
import javax.sip.message.Request;

public class DsSipRequest extends DsSipMessage {
    protected DsSipRequest(Request r) { super(r); }

    /** Wraps a jain-sip request in the class of its method. */
    public static DsSipRequest wrap(Request r) {
        switch (DsSipConstants.getMethodID(r.getMethod())) {
            case 1: return new DsSipInviteMessage(r);
            case 2: return new DsSipAckMessage(r);
            case 3: return new DsSipCancelMessage(r);
            case 4: return new DsSipByeMessage(r);
            case 7: return new DsSipPRACKMessage(r);
            case 9: return new DsSipNotifyMessage(r);
            case 12: return new DsSipReferMessage(r);
        }
        return new DsSipRequest(r);
    }

    public Request getRequest() { return (Request) msg; }
    public int getMethodID() { return DsSipConstants.getMethodID(getRequest().getMethod()); }
    public DsSipURL getURI() { return new DsSipURL((SipURI) getRequest().getRequestURI()); }
    public boolean isRequest() { return true; }
}
