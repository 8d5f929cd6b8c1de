/*
 * Holds one campaign's call counters, in fields inherited from CampaignSIPStatsClient, and
 * provides named operations to change them. Callers bump counters one at a time and call
 * calculateAbandonRate to derive the percentage from the abandoned and voice-call counts. They
 * choose between two resets: resetStats keeps still-connected calls counted, and hardResetStats
 * zeroes everything. The two active-connected counters are guarded, so a decrement at zero logs
 * STAT_CONDITION_FAILED through SIPRealTimeDataManager's log instead of going negative.
 */
package com.cisco.wf.reporting;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class CampaignSIPStats extends CampaignSIPStatsClient {
	/**
	 * Root-locale symbols keep the decimal separator a dot, so Double.valueOf can parse the
	 * formatted text under any default locale. The "##.##" pattern keeps at most two fraction
	 * digits.
	 */
	private static final DecimalFormat df = new DecimalFormat("##.##",
			DecimalFormatSymbols.getInstance(Locale.ROOT));
	private static final long serialVersionUID = 82276039429702507L;

	public CampaignSIPStats() {
	}

	/**
	 * Defaults the campaign type to "Agent".
	 */
	public CampaignSIPStats(String campaignName, String dialerType) {
		this(campaignName, dialerType, "Agent");
	}

	public CampaignSIPStats(String campaignName, String dialerType,
			String campaignType) {
		this.campaignName = campaignName;
		this.dialerType = dialerType;
		this.campaignType = campaignType;
	}

	/**
	 * Soft reset: calls still connected stay counted. For example, 3 connected voice calls and 1
	 * connected ASM call leave nVoiceCalls 3, nAnsweringMachine 1, nAttempted 4 and nActive 4. The
	 * two connected counters keep their values, and every other counter and the rate go to zero.
	 */
	public void resetStats() {
		nVoiceCalls = nActiveConnectedVoiceCalls;
		nAnsweringMachine = nActiveConnectedASMCalls;
		nInvalidNumber = 0;
		nFaxModem = 0;
		nUnAnswered = 0;
		nAbandoned = 0;
		nAttempted = nActiveConnectedVoiceCalls + nActiveConnectedASMCalls;
		nBusy = 0;
		nActive = nActiveConnectedVoiceCalls + nActiveConnectedASMCalls;
		abandonRate = 0.0;
		nFailedCalls = 0;
		nCustomerAbandonedCalls = 0;
	}

	/**
	 * Zeroes every counter, including the two active-connected counters that resetStats keeps.
	 */
	public void hardResetStats() {
		nVoiceCalls = 0;
		nAnsweringMachine = 0;
		nInvalidNumber = 0;
		nFaxModem = 0;
		nUnAnswered = 0;
		nAbandoned = 0;
		nAttempted = 0;
		nBusy = 0;
		nActive = 0;
		abandonRate = 0.0;
		nActiveConnectedVoiceCalls = 0;
		nFailedCalls = 0;
		nCustomerAbandonedCalls = 0;
		nActiveConnectedASMCalls = 0;
	}

	public void setCampaignStatus(String campaignStatus) {
		this.campaignStatus = campaignStatus;

	}

	public void setIsDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;

	}

	public void calculateAbandonRate() {
		// no voice calls yet: the ratio would not be a parseable number
		if (nVoiceCalls == 0) {
			abandonRate = 0.0;
			return;
		}
		// The rate is rounded by formatting and then parsing back. For example, 7 abandoned out of
		// 30 voice calls gives 23.333…, which formats as "23.33" and is stored as 23.33.
		abandonRate = Double.valueOf(df
				.format((nAbandoned / (double) nVoiceCalls) * 100));

	}

	public void incrementNumVoiceCalls() {
		nVoiceCalls++;
	}

	public void incrementNumAnsweringMachine() {
		nAnsweringMachine++;
	}

	public void incrementNumInvalidNumber() {
		nInvalidNumber++;
	}

	public void incrementNumFaxModem() {
		nFaxModem++;
	}

	public void incrementNumUnAnswered() {
		nUnAnswered++;
	}

	public void incrementNumAbandoned() {
		nAbandoned++;
	}

	public void incrementNumAttempted() {
		nAttempted++;
	}

	public void incrementNumBusy() {
		nBusy++;
	}

	public void incrementNumActive() {
		nActive++;
	}

	public void incrementNumActiveConnectedVoiceCalls() {
		nActiveConnectedVoiceCalls++;
	}

	public void decrementNumActiveConnectedVoiceCalls() {
		// At zero the counter is left unchanged. The failure is logged with module info, the
		// broken condition and the reporting entity, in the parameter order STAT_CONDITION_FAILED
		// expects.
		if (nActiveConnectedVoiceCalls <= 0) {
			SIPRealTimeDataManager
					.instance()
					.getRtdmLog()
					.log(
							"STAT_CONDITION_FAILED",
							new Object[] {
									SIPRealTimeDataManager.getModuleInfo(),
									"Campaign IVR Stats: NumActiveConnectedVoiceCalls cannot be negative",
									"CampaignIVRStats(NumActiveConnectedVoiceCalls)" });
		} else {
			nActiveConnectedVoiceCalls--;
		}
	}

	public void incrementNumActiveConnectedASMCalls() {
		nActiveConnectedASMCalls++;
	}

	public void decrementNumActiveConnectedASMCalls() {
		// Same guard as the voice counter, applied to answering-machine connections.
		if (nActiveConnectedASMCalls <= 0) {
			SIPRealTimeDataManager
					.instance()
					.getRtdmLog()
					.log(
							"STAT_CONDITION_FAILED",
							new Object[] {
									SIPRealTimeDataManager.getModuleInfo(),
									"Campaign IVR Stats: NumActiveConnectedASMCalls cannot be negative",
									"CampaignIVRStats(NumActiveConnectedASMCalls)" });
		} else {
			nActiveConnectedASMCalls--;
		}
	}

	public void incrementNumFailedCalls() {
		nFailedCalls++;
	}

	public void incrementNumCustomerAbandonedCalls() {
		nCustomerAbandonedCalls++;
	}

}
