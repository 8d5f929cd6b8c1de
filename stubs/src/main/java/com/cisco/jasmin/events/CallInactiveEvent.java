/* Stand-in for the outside SIP UA library (com.cisco.jasmin): event delivered to listeners. */
package com.cisco.jasmin.events;

import com.cisco.jasmin.Call;

public class CallInactiveEvent extends CallEvent {
    private final int cause;

    public CallInactiveEvent(Call call, int cause) { super(call, 10); this.cause = cause; }
    public int getCause() { return cause; }
}
