/* Stand-in for the outside SIP stack (com.dynamicsoft.DsLibs), handing on to jain-sip: a Cancel request. */
package com.dynamicsoft.DsLibs.DsSipObject;

import javax.sip.message.Request;

public class DsSipCancelMessage extends DsSipRequest {
    DsSipCancelMessage(Request r) { super(r); }
}
