/* Stand-in for the outside SIP stack (com.dynamicsoft.DsLibs), handing on to jain-sip: a PRACK request. */
package com.dynamicsoft.DsLibs.DsSipObject;

import javax.sip.message.Request;

public class DsSipPRACKMessage extends DsSipRequest {
    DsSipPRACKMessage(Request r) { super(r); }
}
