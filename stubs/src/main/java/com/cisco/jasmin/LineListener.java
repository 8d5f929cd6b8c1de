/* Stand-in for the outside SIP UA library (com.cisco.jasmin): API used by the SIP, RmCm and MRCPv2 parts. */
package com.cisco.jasmin;

import com.cisco.jasmin.events.*;

public interface LineListener {
    void onLineInService(LineInServiceEvent event);
    void onLineOutOfService(LineOutOfServiceEvent event);
    void onLineIdle(LineIdleEvent event);
    void onLineInUse(LineInUseEvent event);
    void onLineConfigurationChanged(LineConfigurationChangedEvent event);
}
