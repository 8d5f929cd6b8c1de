/* Stand-in for the outside SIP UA library (com.cisco.jasmin): event delivered to listeners. */
package com.cisco.jasmin.events;

import com.cisco.jasmin.Connection;

public class CallTransferCompleteEvent extends CallConnectionEvent {
    private final boolean status;

    public CallTransferCompleteEvent(Connection c, boolean status) { super(c, 14, status ? Cause.TRANSFERRED : Cause.TRANSFER_FAILED); this.status = status; }
    public boolean getStatus() { return status; }
}
