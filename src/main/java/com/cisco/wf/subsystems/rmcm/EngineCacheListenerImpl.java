/*
 * Serves remote calendar invalidation requests by evicting that calendar from the shared calendar
 * cache, logging before and after the eviction.
 */
package com.cisco.wf.subsystems.rmcm;

import com.cisco.cache.CacheFactory;
import com.cisco.log.Log;

import java.rmi.RemoteException;

public class EngineCacheListenerImpl extends AbstractEngineCacheListener {

	private static Log ecnLog;
	private static String SUB_FACILITY_NAME = "SS_RM";

	protected EngineCacheListenerImpl() throws RemoteException {
		super();
		// The logger is static, so each construction reassigns it for every instance.
		ecnLog = Log.getLog(SUB_FACILITY_NAME);
	}

	@Override
	public void invalidateCalendarCache(int calendarId) throws RemoteException {
		ecnLog.debug(String.format("Invalidating the Calendar: %s in cache", calendarId));
		// The cache is keyed by the id as text, so id 42 evicts the entry "42".
		CacheFactory.getCCCalendarCache().invalidate(String.valueOf(calendarId));
		ecnLog.debug(String.format("Succefully Invalidated Calendar: %s in cache", calendarId));
	}

}
