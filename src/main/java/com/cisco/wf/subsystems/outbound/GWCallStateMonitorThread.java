/*
 * Runs one thread per gateway call that waits on the call's shared state monitor for three stages
 * in order: ringing or answered, then answered, then CPA complete. The first two stages use the
 * timeout given to the constructor, and the CPA stage uses a fixed ten-second limit. Each wait
 * ends on a notify on the same monitor object, an interrupt from stopMonitor, or its own timeout.
 * If the answered or CPA stage is not reached in time and stopMonitor was not called, the thread
 * sets timedOut, frees the agent for agent campaigns and posts a disconnect request for the call
 * on the dialer queue.
 */
package com.cisco.wf.subsystems.outbound;

import com.cisco.log.DebugLevel;
import com.cisco.log.LogLevels;
import com.cisco.wf.subsystems.outbound.msgs.OutboundDisconnectGWCallReqMsg;

public class GWCallStateMonitorThread extends Thread implements LogLevels,
		Mnemonics {

	/**
	 * Fixed limit of 10 * 1000 = 10,000 ms for CPA, counted from the moment the CPA wait begins,
	 * not from when the call was answered.
	 */
	private final static int MAX_WAITTIME_MILLIS_FOR_CPA_AFTER_ANSWER = 10 * 1000;

	private GWCall gwCall = null;
	private int timeoutValueForRingAndAnswerState = 0;
	/**
	 * Both flags are volatile because another thread reads timedOut through isTimedOut and writes
	 * stopMonitor through stopMonitor() while run() is looping.
	 */
	private volatile boolean timedOut = false;
	private volatile boolean stopMonitor = false;

	public GWCallStateMonitorThread() {
	}

	/**
	 * The timeout is in milliseconds, since it feeds System.currentTimeMillis and Object.wait;
	 * gwCall must be non-null because its DLC id is read here for the thread name. With a timeout
	 * of 0 the deadline equals the start time, so canWait fails at once and the first two stages
	 * do not wait at all.
	 */
	public GWCallStateMonitorThread(int timeout, GWCall gwCall) {
		this.timeoutValueForRingAndAnswerState = timeout;
		this.gwCall = gwCall;
		setName("GWCallStateMonitorThread-dlcID-" + gwCall.getDlcID());
	}

	public GWCall getGWCall() {
		return gwCall;
	}

	public boolean isTimedOut() {
		return timedOut;
	}

	private void logMsg(DebugLevel level, String msg) {
		logMsg(level, msg, null);
	}

	private void logMsg(DebugLevel level, String msg, Exception exp) {
		StringBuffer logBuffer = new StringBuffer();
		logBuffer.append(getName());
		logBuffer.append("-");
		logBuffer.append(msg);
		SubsystemOutbound.instance().logMsg(level, logBuffer.toString(), exp);
	}

	@Override
	public void run() {
		boolean ringingStartOrAnswered = false;
		boolean callAnswered = false;
		boolean cpaCompleted = false;

		logMsg(XDEBUG, "GWCallStateMonitorThread: Starting.. TimeOut Value : "
				+ timeoutValueForRingAndAnswerState);
		timedOut = false;

		Object stateMonitor = gwCall.getStateMonitor();

		// This result is only logged at exit, and missing it never calls handleTimeout; the
		// answered stage then starts its own full timeout.
		ringingStartOrAnswered = waitForRingingOrAnsweredState(stateMonitor);

		callAnswered = gwCall.isCallAnswered();
		// A stage is skipped when it was already reached, when monitoring was stopped, or when an
		// earlier stage timed out. If answering timed out, timedOut is true, so the CPA stage is
		// skipped and the disconnect is not posted a second time.
		if (shouldWaitForNextState(callAnswered)) {
			callAnswered = waitForAnsweredState(stateMonitor);
			checkStateAndHandleTimeout(callAnswered,
					"GWCallStateMonitorThread:waitForAnsweredState. Timed out");
		}

		cpaCompleted = gwCall.isCpaComplete();
		if (shouldWaitForNextState(cpaCompleted)) {
			cpaCompleted = waitForCPACompleteState(stateMonitor);
			checkStateAndHandleTimeout(cpaCompleted,
					"GWCallStateMonitorThread:waitForCPACompleteState. Timed out");
		}

		logMsg(XDEBUG, "GWCallStateMonitorThread: Exiting.. ringingStartOrAnswered: "
				+ ringingStartOrAnswered
				+ " , callAnswered: "
				+ callAnswered
				+ " , cpaCompleted: " + cpaCompleted);
	}

	/**
	 * Acts only when the stage was not reached; handleTimeout still declines if stopMonitor was
	 * called meanwhile.
	 */
	private void checkStateAndHandleTimeout(boolean stateChanged, String logMsgForTimeout) {
		if (stateChanged == false) {
			logMsg(DEBUG, logMsgForTimeout);
			handleTimeout();
		}
	}

	private boolean shouldWaitForNextState(boolean nextStateCompleted) {
		return !timedOut && !nextStateCompleted && !isStopMonitor();
	}

	private boolean waitForCPACompleteState(Object stateMonitor) {
		boolean cpaComplete = false;
		logMsg(XDEBUG, "GWCallStateMonitorThread:waitForCPACompleteState.");
		// The state is checked and wait is called while holding the monitor, so a notify sent
		// after the check cannot be lost by a notifier that locks the same object. The loop
		// re-tests the state and the deadline after every wakeup, so a notify about some other
		// state change does not end the wait early.
		synchronized (stateMonitor) {
			long targetTimeoutTime = System.currentTimeMillis()
					+ MAX_WAITTIME_MILLIS_FOR_CPA_AFTER_ANSWER;
			while (gwCall.isCpaComplete() == false
					&& canWait(targetTimeoutTime)) {
				try {
					stateMonitor
							.wait(MAX_WAITTIME_MILLIS_FOR_CPA_AFTER_ANSWER);
				} catch (InterruptedException e) {
					logInterruptedMsg(e, "waitForCPACompleteState");
					break;
				}
			}
		}
		// Read again after leaving the lock, so the result is the current state whether the loop
		// ended by state, deadline or interrupt.
		cpaComplete = gwCall.isCpaComplete();
		logMsg(XDEBUG, "GWCallStateMonitorThread:waitForAnsweredState. cpaComplete:"+cpaComplete);
		return cpaComplete;
	}

	private boolean waitForAnsweredState(Object stateMonitor) {
		boolean callAnswered = false;
		logMsg(XDEBUG, "GWCallStateMonitorThread:waitForAnsweredState.");
		synchronized (stateMonitor) {
			long targetTimeoutTime = System.currentTimeMillis()
					+ timeoutValueForRingAndAnswerState;
			while (gwCall.isCallAnswered() == false
					&& canWait(targetTimeoutTime)) {
				try {
					stateMonitor.wait(timeoutValueForRingAndAnswerState);
				} catch (InterruptedException e) {
					logInterruptedMsg(e, "waitForAnsweredState");
					break;
				}
			}
		}
		callAnswered = gwCall.isCallAnswered();
		logMsg(XDEBUG, "GWCallStateMonitorThread:waitForAnsweredState. callAnswered:"+callAnswered);
		return callAnswered;
	}

	private boolean waitForRingingOrAnsweredState(Object stateMonitor) {
		boolean ringingStartOrAnswered = false;
		logMsg(XDEBUG, "GWCallStateMonitorThread:waitForRingingOrAnsweredState.");
		synchronized (stateMonitor) {
			
			long targetTimeoutTime = System.currentTimeMillis()
					+ timeoutValueForRingAndAnswerState;
			// Ringing counts as reached if either ringing was received or the call was already
			// answered.
			while ( isGWCallRingingOrAnswered() == false
					&& canWait(targetTimeoutTime)) {
				try {
					stateMonitor.wait(timeoutValueForRingAndAnswerState);
				} catch (InterruptedException e) {
					logInterruptedMsg(e, "waitForRingingOrAnsweredState");
					break;
				}
			}
		}
		
		ringingStartOrAnswered = isGWCallRingingOrAnswered();
		logMsg(XDEBUG, "GWCallStateMonitorThread:waitForRingingOrAnsweredState ringingStartOrAnswered: "
				+ ringingStartOrAnswered
				+ " , callRingingReceived:"
				+ gwCall.isRingingReceived()
				+ " , callAnswered:" + gwCall.isCallAnswered());
		return ringingStartOrAnswered;
	}

	/**
	 * Example: a 30,000 ms timeout started at t=1,000 lets the loop keep waiting until t=31,000,
	 * or until stopMonitor sets the flag.
	 */
	private boolean canWait(long targetTimeoutTime) {
		return System.currentTimeMillis() < targetTimeoutTime
				&& !isStopMonitor();
	}

	/**
	 * Interrupts that follow stopMonitor are logged without the exception; any other interrupt is
	 * logged with it.
	 */
	private void logInterruptedMsg(InterruptedException e, String stateLogMsg) {
		if (isStopMonitor()) {
			logMsg(DEBUG,
					"GWCallStateMonitorThread:"
							+ stateLogMsg
							+ " Thread Interrupted. stopMonitor already invoked. Can ignore this.");
		} else {
			logMsg(DEBUG, "GWCallStateMonitorThread:" + stateLogMsg
					+ " Thread Interrupted.", e);
		}
	}

	private boolean isGWCallRingingOrAnswered() {
		return gwCall.isRingingReceived() || gwCall.isCallAnswered();
	}

	/**
	 * Checks the stop flag first so that a stopped monitor takes no action. timedOut is set before
	 * the agent cleanup and the disconnect post.
	 */
	private void handleTimeout() {
		if (isStopMonitor()) {
			logMsg(DEBUG,
					"GWCallStateMonitorThread: Timeout happened, but thread has been stopped. So not handling the timeout");
			return;
		}
		timedOut = true;
		handleAgentOutbound();
		Dialer.dialerMsgQ.post(new OutboundDisconnectGWCallReqMsg(gwCall));
		logMsg(DEBUG, "GWCallStateMonitorThread: Disconnecting due to timeout, dlcID: "
				+ gwCall.getDlcID());
	}

	/**
	 * Only campaigns whose running info is an AgentCampaignRunningInfo have the agent removed; any
	 * other campaign type, or a contact with no outbound info, returns without action.
	 */
	private void handleAgentOutbound() {
		GWCall gwCall = getGWCall();
		AgentDialer dialer = AgentDialer.instance();
		OutboundContactInfo obInfo = dialer.getOBContactInfo(gwCall);
		if (obInfo == null || gwCall == null) {
			return;
		}

		SIPCampaignRunningInfo sipCampInfo = obInfo.getRunningCampaignInfo();
		if (sipCampInfo instanceof AgentCampaignRunningInfo) {
			logMsg(DEBUG,
					"GWCallStateMonitorThread: Time out happended for "
							+ " dlcID: "
							+ gwCall.getDlcID()
							+ " handling agent outbound: removeAgentFromRunningInfoAndChangeState");
			dialer.removeAgentFromRunningInfoAndChangeState(
					(AgentCampaignRunningInfo) sipCampInfo, gwCall.getDlcID());
		}
	}

	private boolean isStopMonitor() {
		return stopMonitor;
	}

	private void setStopMonitor(boolean stopMonitor) {
		this.stopMonitor = stopMonitor;
	}

	/**
	 * The flag is set before the interrupt so that the woken wait loop, logInterruptedMsg and
	 * handleTimeout all see it and skip the timeout handling.
	 */
	public void stopMonitor() {
		logMsg(XDEBUG, "GWCallStateMonitorThread: Invoked stopMonitor");
		setStopMonitor(true);
		interrupt();
	}
}
