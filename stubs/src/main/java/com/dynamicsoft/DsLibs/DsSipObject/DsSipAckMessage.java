/* Stand-in for the outside SIP stack (com.dynamicsoft.DsLibs), handing on to jain-sip: a Ack request. */
package com.dynamicsoft.DsLibs.DsSipObject;

import javax.sip.message.Request;

public class DsSipAckMessage extends DsSipRequest {
    DsSipAckMessage(Request r) { super(r); }
}
