/* Stand-in for the outside SIP stack (com.dynamicsoft.DsLibs), handing on to jain-sip: the subscriber side of a subscription; the application answers the NOTIFYs. */
package com.dynamicsoft.DsLibs.DsSipEvents;

import com.dynamicsoft.DsLibs.DsSipObject.DsSipRequest;
import com.dynamicsoft.DsLibs.DsSipObject.DsSipResponse;

public class DsSipSubscriber {
    /** False: NOTIFYs are answered by the application, not by the stack. */
    public boolean getRespondToNotifications() { return false; }
    public DsSipResponse createResponse(int code, DsSipRequest notify) { return new DsSipResponse(code, notify, null, null); }
}
