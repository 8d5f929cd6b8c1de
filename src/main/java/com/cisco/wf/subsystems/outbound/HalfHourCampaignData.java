/*
 * Holds per-campaign counters of attempted, abandoned and live-voice calls, together with an LPP
 * value, a report start time and the TimerTask that produces the report. The increment and
 * decrement methods add or subtract the given amount and log the new total at XDEBUG.
 * resetCounters zeroes only the three call counters. No method is synchronized and no field is
 * volatile.
 */
package com.cisco.wf.subsystems.outbound;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;

import java.util.TimerTask;

public class HalfHourCampaignData implements LogLevels {
	/**
	 * The log object is fetched once, when the instance is built.
	 */
	private final Log obLog = SubsystemOutbound.getLogObject();
	private int liveVoiceCalls = 0;
	private int abandonedCalls = 0;
	private int attemptedCalls = 0;
	private double lppValue = 0.0;
	private int currentStartTimeForReportInGMT = 0;
	private TimerTask reportTaskRef = null;

	public HalfHourCampaignData() {
	}

	public double getLppValue() {
		return lppValue;
	}

	public void setLppValue(double lppValue) {
		this.lppValue = lppValue;
	}

	public int getLiveVoiceCalls() {
		return liveVoiceCalls;
	}

	public void setLiveVoiceCalls(int liveVoiceCalls) {
		this.liveVoiceCalls = liveVoiceCalls;
	}

	/**
	 * The argument is an amount to add, not a new total: with 5 live calls,
	 * incrementLiveVoiceCalls(2) gives 7. A negative amount subtracts, and int overflow wraps.
	 */
	public void incrementLiveVoiceCalls(int liveVoiceCalls) {
		this.liveVoiceCalls += liveVoiceCalls;

		// The isEnabled check keeps the message string from being built when XDEBUG logging is
		// off.
		if (obLog.isEnabled(LogLevels.XDEBUG)) {
			obLog.debug(
					LogLevels.XDEBUG,
					"HalfHourCampaignData:incrementLiveVoiceCalls() by "
							+ liveVoiceCalls + ". Total live voice calls = "
							+ this.liveVoiceCalls);
		}

	}

	/**
	 * There is no floor at zero: with 1 live call, decrementLiveVoiceCalls(3) leaves -2.
	 */
	public void decrementLiveVoiceCalls(int liveVoiceCalls) {
		this.liveVoiceCalls -= liveVoiceCalls;

		if (obLog.isEnabled(LogLevels.XDEBUG)) {
			obLog.debug(
					LogLevels.XDEBUG,
					"HalfHourCampaignData:decrementLiveVoiceCalls() by "
							+ liveVoiceCalls + ". Total live voice calls = "
							+ this.liveVoiceCalls);
		}

	}

	public int getAbandonedCalls() {
		return abandonedCalls;
	}

	public void setAbandonedCalls(int abandonedCalls) {
		this.abandonedCalls = abandonedCalls;
	}

	public void incrementAbandonedCalls(int abandonedCalls) {
		this.abandonedCalls += abandonedCalls;

		if (obLog.isEnabled(LogLevels.XDEBUG)) {
			obLog.debug(
					LogLevels.XDEBUG,
					"HalfHourCampaignData:incrementAbandonedCalls() by "
							+ abandonedCalls + ". Total abandoned calls = "
							+ this.abandonedCalls);
		}
	}

	public void decrementAbandonedCalls(int abandonedCalls) {
		this.abandonedCalls -= abandonedCalls;

		if (obLog.isEnabled(LogLevels.XDEBUG)) {
			obLog.debug(
					LogLevels.XDEBUG,
					"HalfHourCampaignData:decrementAbandonedCalls() by "
							+ abandonedCalls + ". Total abandoned calls = "
							+ this.abandonedCalls);
		}
	}

	public int getAttemptedCalls() {
		return attemptedCalls;
	}

	public void setAttemptedCalls(int attemptedCalls) {
		this.attemptedCalls = attemptedCalls;
	}

	public void incrementAttemptedCalls(int attemptedCalls) {
		this.attemptedCalls += attemptedCalls;

		if (obLog.isEnabled(LogLevels.XDEBUG)) {
			obLog.debug(
					LogLevels.XDEBUG,
					"HalfHourCampaignData:incrementAttemptedCalls() by "
							+ attemptedCalls + ". Total attempted calls = "
							+ this.attemptedCalls);
		}

	}

	public void decrementAttemptedCalls(int attemptedCalls) {
		this.attemptedCalls -= attemptedCalls;

		if (obLog.isEnabled(LogLevels.XDEBUG)) {
			obLog.debug(
					LogLevels.XDEBUG,
					"HalfHourCampaignData:decrementAttemptedCalls() by "
							+ attemptedCalls + ". Total attempted calls = "
							+ this.attemptedCalls);
		}

	}

	/**
	 * lppValue, the report start time and the report task reference are left unchanged.
	 */
	public void resetCounters() {
		if (obLog.isEnabled(XDEBUG)) {
			obLog.debug(XDEBUG,
					"HalfHourCampaignData:resetCounters() - Resetting attemptedCalls, "
							+ "abandonedCalls and liveVoiceCalls to 0");
		}

		// The chained assignment sets all three counters to 0 in one statement.
		attemptedCalls = abandonedCalls = liveVoiceCalls = 0;
	}

	public void setCurrentStartTimeForReport(int currentStartTimeForReportInGMT) {
		this.currentStartTimeForReportInGMT = currentStartTimeForReportInGMT;
	}

	public int getCurrentStartTimeForReport() {
		return currentStartTimeForReportInGMT;
	}

	public TimerTask getReportTaskRef() {
		return reportTaskRef;
	}

	/**
	 * Stores the reference only; this class never schedules or cancels the task.
	 */
	public void setReportTaskRef(TimerTask reportTaskRef) {
		this.reportTaskRef = reportTaskRef;
	}

}
