/* Stand-in for the outside SIP stack (com.dynamicsoft.DsLibs), handing on to jain-sip: gets the answer to a REFER sent. */
package com.dynamicsoft.DsLibs.DsSipRefer;

import com.dynamicsoft.DsLibs.DsSipEvents.DsSipSubscribeDialog;
import com.dynamicsoft.DsLibs.DsSipEvents.DsSipSubscriber;

public interface DsSipOutgoingReferInterface {
    void accepted(DsSipOutgoingReferRequest orr, DsSipSubscribeDialog dialog, DsSipSubscriber subscriber);
    void proceeding(DsSipOutgoingReferRequest orr);
    void rejected(DsSipOutgoingReferRequest orr);
    void timeOut(DsSipOutgoingReferRequest orr);
    void transportError(DsSipOutgoingReferRequest orr);
}
