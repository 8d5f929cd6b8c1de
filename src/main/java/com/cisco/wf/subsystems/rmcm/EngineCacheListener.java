/*
 * Remote interface through which a caller makes this engine drop one calendar, by id, from its
 * cache.
 */
package com.cisco.wf.subsystems.rmcm;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface EngineCacheListener extends Remote {
    public static final String SERVICE_NAME = "com.cisco.wf.subsystems.rmcm.engineCacheListener";

    public void invalidateCalendarCache(int calendarId) throws RemoteException;

}
