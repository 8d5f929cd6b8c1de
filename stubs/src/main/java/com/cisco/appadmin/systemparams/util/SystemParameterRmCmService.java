// Stands in for the sync of the agents' devices and profiles out of the call manager's
// administration (AXL) service into the database; that service can't be had here.
package com.cisco.appadmin.systemparams.util;

import com.cisco.log.Log;

public class SystemParameterRmCmService {
    /** There is no call manager to read devices and profiles from: the database keeps what it holds. */
    public static void syncDeviceAndProfiles() throws AppUserSyncException {
        Log.getLog("RmCm").debug("SystemParameterRmCmService: no call manager, devices and profiles stay as the database holds them");
    }
}
