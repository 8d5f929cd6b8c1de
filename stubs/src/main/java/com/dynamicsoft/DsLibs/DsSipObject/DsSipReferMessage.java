/* Stand-in for the outside SIP stack (com.dynamicsoft.DsLibs), handing on to jain-sip: a Refer request. */
package com.dynamicsoft.DsLibs.DsSipObject;

import javax.sip.message.Request;

public class DsSipReferMessage extends DsSipRequest {
    DsSipReferMessage(Request r) { super(r); }
}
