/* Stand-in for the outside SIP UA library (com.cisco.jasmin): API used by the SIP, RmCm and MRCPv2 parts. */
package com.cisco.jasmin;

import com.cisco.jasmin.events.*;

public interface ProviderListener {
    void onProviderInService(ProviderInServiceEvent event);
    void onProviderOutOfService(ProviderOutOfServiceEvent event);
    void onProviderShutdown(ProviderShutdownEvent event);
}
