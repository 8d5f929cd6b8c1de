/* Stand-in for the outside SIP stack (com.dynamicsoft.DsLibs), handing on to jain-sip: gets the NOTIFYs of a subscription. */
package com.dynamicsoft.DsLibs.DsSipEvents;

import com.dynamicsoft.DsLibs.DsSipLlApi.DsSipServerTransaction;
import com.dynamicsoft.DsLibs.DsSipObject.DsByteString;
import com.dynamicsoft.DsLibs.DsSipObject.DsSipResponse;

public interface DsSipSubscriberInterface {
    void notified(DsSipSubscriber subscriber, DsSipServerTransaction notifyTxn, DsByteString state, long expires);
    void terminated(DsSipSubscriber subscriber, DsSipServerTransaction notifyTxn, DsByteString reason, long retryAfter);
    void provisionalResponse(DsSipSubscriber subscription, DsSipResponse response);
    void finalResponse(DsSipSubscriber subscription, DsSipResponse response);
    void timeOut(DsSipSubscriber subscription);
    void transportError(DsSipSubscriber subscription);
}
