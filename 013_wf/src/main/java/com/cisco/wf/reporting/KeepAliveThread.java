package com.cisco.wf.reporting;

import com.cisco.log.Log;
import com.cisco.wf.reporting.remote.IVRRemoteReport;

import java.rmi.RemoteException;

/**
 * Pings the remote IVR RTDM with an isAlive() call whenever no stats were
 * received during the last interval, and reconnects when the ping fails or
 * no remote report is available.
 */
class KeepAliveThread extends com.cisco.executor.Thread {

	private IVRRemoteReport remoteReport = null;
	private boolean received = false;

	private Log rtdmLog = null;
	/**
	 * Milliseconds between keep-alive checks, which is 10 seconds.
	 */
	private final static long pingInterval = 10000;

	public KeepAliveThread(IVRRemoteReport remoteReport) {
		super("IVR-RTDM-KeepAlive", "IVR-RTDM-KeepAlive", SIPRealTimeDataManager
				.instance().getRtdmLog());
		this.remoteReport = remoteReport;
		rtdmLog = SIPRealTimeDataManager.instance().getRtdmLog();
	}

	public void run() {
		while (!interrupted()) {
			try {
				rtdmLog.debug("IVR KeepAlive goes to sleep");

				// Cleared before each sleep, so only stats received during this interval skip the
				// ping.
				received = false;
				this.sleep(pingInterval);

				rtdmLog.debug("IVR KeepAlive wakes up");
			} catch (InterruptedException e) {
				rtdmLog.debug("IVR KeepAliveThread interrupted:" + e);
				return;
			}

			try {
				if (!received) {
					rtdmLog.debug("IVR RTDM didn't receive stats -> ping");

					// If there is no remote report, every quiet interval tries a reconnect instead
					// of pinging.
					if (remoteReport != null) {
						remoteReport.isAlive();

					} else {
						reconnect();
					}
				}

			} catch (RemoteException e) {

				rtdmLog.debug("KeepAliveThread RemoteException:" + e);

				// A failed ping leads to a reconnect attempt, and the loop keeps running either
				// way.
				reconnect();
			}
		}
	}

	/**
	 * Registers the client object only after the connection succeeds. Otherwise it logs, and the
	 * next quiet interval tries again.
	 */
	public void reconnect() {
		if (SIPRealTimeDataManager.instance().connectRemoteClientObject())
			SIPRealTimeDataManager.instance().registerRemoteClientObject();
		else
			rtdmLog.debug("IVR KeepAliveThread couldn't reconnect to active server");
	}

	public void setReceived() {
		received = true;
	}

	public void stopWorking() {
		interrupt();
		rtdmLog.debug("Stop IVR KeepAliveThread");
	}
}
