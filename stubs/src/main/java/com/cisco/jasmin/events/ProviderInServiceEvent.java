/* Stand-in for the outside SIP UA library (com.cisco.jasmin): event delivered to listeners. */
package com.cisco.jasmin.events;

import com.cisco.jasmin.Provider;

public class ProviderInServiceEvent extends java.util.EventObject {
    public ProviderInServiceEvent(Provider p) { super(p); }
}
