/* Stand-in for the outside SIP stack (com.dynamicsoft.DsLibs), handing on to jain-sip: a Notify request. */
package com.dynamicsoft.DsLibs.DsSipObject;

import javax.sip.message.Request;

public class DsSipNotifyMessage extends DsSipRequest {
    DsSipNotifyMessage(Request r) { super(r); }
}
