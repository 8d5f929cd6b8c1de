/* Stand-in for the outside SIP stack (com.dynamicsoft.DsLibs), handing on to jain-sip: a server transaction (a request received). */
package com.dynamicsoft.DsLibs.DsSipLlApi;

import com.dynamicsoft.DsLibs.DsSipObject.DsSipRequest;
import com.dynamicsoft.DsLibs.DsSipObject.DsSipResponse;
import com.dynamicsoft.DsLibs.DsUtil.DsException;

import javax.sip.ServerTransaction;

public class DsSipServerTransaction {
    private final ServerTransaction st;
    private final DsSipRequest request;

    public DsSipServerTransaction(ServerTransaction st, DsSipRequest request) { this.st = st; this.request = request; }
    public DsSipRequest getRequest() { return request; }

    public void sendResponse(DsSipResponse r) throws DsException {
        try {
            DsSipTransactionManager.log.debug("DsSip sends:\n" + r);
            st.sendResponse(r.getResponse());
        } catch (Exception e) {
            throw new DsException("cannot send response " + r.getStatusCode(), e);
        }
    }
}
