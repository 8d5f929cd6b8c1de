/* Stand-in for the outside SIP stack (com.dynamicsoft.DsLibs), handing on to jain-sip: a REFER received outside any dialog. */
package com.dynamicsoft.DsLibs.DsSipRefer;

import com.dynamicsoft.DsLibs.DsSipLlApi.DsSipServerTransaction;
import com.dynamicsoft.DsLibs.DsSipObject.DsSipRequest;
import com.dynamicsoft.DsLibs.DsSipObject.DsSipResponse;
import com.dynamicsoft.DsLibs.DsUtil.DsException;

public class DsSipIncomingReferRequest {
    private final DsSipServerTransaction st;

    DsSipIncomingReferRequest(DsSipServerTransaction st) { this.st = st; }
    public DsSipRequest getRequest() { return st.getRequest(); }
    public DsSipResponse createResponse(int code) { return new DsSipResponse(code, st.getRequest(), null, null); }
    public void reject(DsSipResponse response) throws DsException { st.sendResponse(response); }
}
