/* Stand-in for the outside SIP UA library (com.cisco.jasmin): event delivered to listeners. */
package com.cisco.jasmin.events;

import com.cisco.jasmin.Provider;

public class ProviderShutdownEvent extends java.util.EventObject {
    public ProviderShutdownEvent(Provider p) { super(p); }
}
