/*
 * Remote-callable reporting front end whose methods each delegate to the SIPRealTimeDataManager
 * singleton. The two statistics getters first check isOffline and throw RemoteException instead of
 * returning data. registerClient and resetIVRStats run without that check. isAlive returns true
 * whenever a call reaches it, so callers can use it as a liveness probe.
 */
package com.cisco.wf.reporting;

import com.cisco.log.Log;
import com.cisco.wf.reporting.remote.AbstractIVRRemoteReport;
import com.cisco.wf.reporting.remote.IVRRemoteClient;

import java.rmi.RemoteException;
import java.util.Hashtable;

public class IVRRemoteReportImpl extends AbstractIVRRemoteReport {
	private static final long serialVersionUID = -641478286678089675L;

	protected IVRRemoteReportImpl() throws RemoteException {
		super();
	}

	@Override
	public Hashtable<String, CampaignSIPStatsClient> getAllCampaignIVRStats()
			throws RemoteException {
		if (SIPRealTimeDataManager.instance().isOffline())
			throw new RemoteException("IVR RTDM is offline");

		return SIPRealTimeDataManager.instance().getAllCampaignIVRStatsClient();
	}

	@Override
	public void registerClient(IVRRemoteClient remoteClient)
			throws RemoteException {
		Log rtdmLog = SIPRealTimeDataManager.instance().getRtdmLog();
		rtdmLog.debug("IVRRemoteReport.registerClient()");
		// The manager, not this object, holds the registered clients.
		SIPRealTimeDataManager.instance().addRemoteClientToListeners(
				remoteClient);
	}

	@Override
	public boolean isAlive() throws RemoteException {
		SIPRealTimeDataManager.instance().getRtdmLog();

		return true;
	}

	@Override
	public OverallIVRStatsClient getOverallIVRStats() throws RemoteException {
		if (SIPRealTimeDataManager.instance().isOffline())
			throw new RemoteException("IVR RTDM is offline");

		return SIPRealTimeDataManager.instance().getOverallIVRStatsClient();

	}

	@Override
	public void resetIVRStats() throws RemoteException {
		// Unlike the getters, this reset runs even when the manager reports it is offline.
		SIPRealTimeDataManager.instance().resetIVRStats();
	}

}
