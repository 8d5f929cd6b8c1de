/* Stand-in for the outside SIP UA library (com.cisco.jasmin): event delivered to listeners. */
package com.cisco.jasmin.events;

import com.cisco.jasmin.Provider;

public class ProviderOutOfServiceEvent extends java.util.EventObject {
    private final int cause;

    public ProviderOutOfServiceEvent(Provider p, int cause) { super(p); this.cause = cause; }
    public int getCause() { return cause; }

    /** The SIP stack failed to start, the proxy is unreachable, registration refused, shut down by the application. */
    public static final class Cause {
        public static final int UNKNOWN = 100, STACK_FAILURE = 101, PROXY_UNREACHABLE = 102, REGISTRATION_REFUSED = 103, SHUTDOWN = 104;
        public static String toString(int c) {
            switch (c) { case STACK_FAILURE: return "STACK_FAILURE"; case PROXY_UNREACHABLE: return "PROXY_UNREACHABLE";
                case REGISTRATION_REFUSED: return "REGISTRATION_REFUSED"; case SHUTDOWN: return "SHUTDOWN"; }
            return "UNKNOWN(" + c + ")";
        }
    }
}
