/* Stand-in for the outside SIP stack (com.dynamicsoft.DsLibs), handing on to jain-sip: a Bye request. */
package com.dynamicsoft.DsLibs.DsSipObject;

import javax.sip.message.Request;

public class DsSipByeMessage extends DsSipRequest {
    DsSipByeMessage(Request r) { super(r); }
}
