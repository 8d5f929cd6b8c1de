/*
 * Holds the system-wide call totals, in fields inherited from OverallIVRStatsClient, alongside the
 * per-campaign counters kept by CampaignSIPStats. Callers bump each total one at a time. They
 * reset in one of two ways: resetTotalStats keeps still-connected calls counted, and
 * hardResetTotalStats zeroes everything. The two active-connected totals never drop below zero: a
 * decrement at zero leaves the value unchanged and logs STAT_CONDITION_FAILED with module info,
 * the broken condition and the reporting entity. No abandon-rate field or calculation appears
 * here, unlike the per-campaign class.
 */
package com.cisco.wf.reporting;

public class OverallIVRStats extends OverallIVRStatsClient {
	private static final long serialVersionUID = 6070906571900233531L;

	/**
	 * Soft reset: totals for calls still connected survive. For example, 5 connected voice calls
	 * and 2 connected ASM calls leave nTotalVoiceCalls 5, nTotalAnsweringMachine 2,
	 * nTotalAttempted 7 and nTotalActive 7. The connected totals are kept, and all other totals go
	 * to zero.
	 */
	public void resetTotalStats() {
		nTotalVoiceCalls = nTotalActiveConnectedVoiceCalls;
		nTotalAnsweringMachine = nTotalActiveConnectedASMCalls;
		nTotalInvalidNumber = 0;
		nTotalFaxModem = 0;
		nTotalUnAnswered = 0;
		nTotalAbandoned = 0;
		nTotalAttempted = nTotalActiveConnectedVoiceCalls + nTotalActiveConnectedASMCalls;
		nTotalBusy = 0;
		nTotalActive = nTotalActiveConnectedVoiceCalls + nTotalActiveConnectedASMCalls;
		nTotalFailedCalls = 0;
		nTotalCustomerAbandonedCalls = 0;
	}
	
	/**
	 * Zeroes every total, including the two active-connected totals that resetTotalStats keeps.
	 */
	public void hardResetTotalStats() {
		nTotalVoiceCalls = 0;
		nTotalAnsweringMachine = 0;
		nTotalInvalidNumber = 0;
		nTotalFaxModem = 0;
		nTotalUnAnswered = 0;
		nTotalAbandoned = 0;
		nTotalAttempted = 0;
		nTotalBusy = 0;
		nTotalActive = 0;
		nTotalActiveConnectedVoiceCalls = 0;
		nTotalFailedCalls = 0;
		nTotalCustomerAbandonedCalls = 0;
		nTotalActiveConnectedASMCalls = 0;
	}
	
	public void incrementNumTotalVoiceCalls() {
		nTotalVoiceCalls++;
	}

	public void incrementNumTotalAnsweringMachine() {
		nTotalAnsweringMachine++;
	}

	public void incrementNumTotalInvalidNumber() {
		nTotalInvalidNumber++;
	}

	public void incrementNumTotalFaxModem() {
		nTotalFaxModem++;
	}

	public void incrementNumTotalUnAnswered() {
		nTotalUnAnswered++;
	}

	public void incrementNumTotalAbandoned() {
		nTotalAbandoned++;
	}

	public void incrementNumTotalAttempted() {
		nTotalAttempted++;
	}

	public void incrementNumTotalBusy() {
		nTotalBusy++;
	}

	public void incrementNumTotalActive() {
		nTotalActive++;
	}

	public void incrementNumTotalActiveConnectedVoiceCalls() {
		nTotalActiveConnectedVoiceCalls++;
	}

	public void decrementNumTotalActiveConnectedVoiceCalls() {
		// Guard against going negative: the total stays at zero and the failed condition is logged
		// instead.
		if (nTotalActiveConnectedVoiceCalls <= 0) {
			SIPRealTimeDataManager
					.instance()
					.getRtdmLog()
					.log(
							"STAT_CONDITION_FAILED",
							new Object[] {
									SIPRealTimeDataManager.getModuleInfo(),
									"Overall IVR Stats: NumTotalActiveConnectedVoiceCalls cannot be negative",
									"OverallIVRStats(NumTotalActiveConnectedVoiceCalls)" });
		} else {
			nTotalActiveConnectedVoiceCalls--;
		}
	}

	public void incrementNumTotalActiveConnectedASMCalls() {
		nTotalActiveConnectedASMCalls++;
	}
	public void decrementNumTotalActiveConnectedASMCalls() {
		// Same guard as the voice total, applied to answering-machine connections.
		if (nTotalActiveConnectedASMCalls <= 0) {
			SIPRealTimeDataManager
					.instance()
					.getRtdmLog()
					.log(
							"STAT_CONDITION_FAILED",
							new Object[] {
									SIPRealTimeDataManager.getModuleInfo(),
									"Overall IVR Stats: NumTotalActiveConnectedASMCalls cannot be negative",
									"OverallIVRStats(NumTotalActiveConnectedASMCalls)" });
		} else {
			nTotalActiveConnectedASMCalls--;
		}
	}
	
	public void incrementNumTotalFailedCalls() {
		nTotalFailedCalls++;
	}

	public void incrementNumTotalCustomerAbandonedCalls() {
		nTotalCustomerAbandonedCalls++;
	}
}
