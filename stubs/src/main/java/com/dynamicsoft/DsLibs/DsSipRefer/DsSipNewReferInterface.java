/* Stand-in for the outside SIP stack (com.dynamicsoft.DsLibs), handing on to jain-sip: gets a REFER received outside any dialog. */
package com.dynamicsoft.DsLibs.DsSipRefer;

public interface DsSipNewReferInterface {
    void referred(DsSipIncomingReferRequest incomingReferRequest);
}
