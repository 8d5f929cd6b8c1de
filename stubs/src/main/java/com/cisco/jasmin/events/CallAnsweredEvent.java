/* Stand-in for the outside SIP UA library (com.cisco.jasmin): event delivered to listeners. */
package com.cisco.jasmin.events;

import com.cisco.jasmin.Call;

public class CallAnsweredEvent extends CallEvent {
    public CallAnsweredEvent(Call call) { super(call, 8); }
}
