/*
 * Background thread that repeatedly sleeps for five minutes and then asks SIPRealTimeDataManager
 * to print its statistics. It stops when stopWorking interrupts it.
 */
package com.cisco.wf.reporting;

import com.cisco.log.Log;

public class IVRRealTimeStatsDumpThread extends com.cisco.executor.Thread {
	/**
	 * Interval in milliseconds: 300000 ms is five minutes between dumps.
	 */
	private final static long statsDumpInterval = 300000;
	private final Log rtdmLog = SIPRealTimeDataManager.instance().getRtdmLog();

	public IVRRealTimeStatsDumpThread(String name, String type,
			String subFacility) {
		super(name, type, subFacility);
		rtdmLog.debug("Starting IVRRealTimeStatsDumpThread with interval: "
				+ statsDumpInterval);
	}

	public void stopWorking() {
		interrupt();
		rtdmLog.debug("Stop IVRRealTimeStatsDumpThread");
	}

	public void run() {
		while (!interrupted()) {
			try {
				this.sleep(statsDumpInterval);
			} catch (InterruptedException e) {
				rtdmLog.debug("IVRRealTimeStatsDumpThread interrupted:" + e);
				return;
			}

			try {
				SIPRealTimeDataManager.instance().printStats();
			} catch (Exception e) {
				rtdmLog.debug("IVRRealTimeStatsDumpThread exception:" + e);
			}
		}
	}
}
