/*
 * Watches agent terminal connections for ring-no-answer. Callers register a connection with a
 * deadline record through addCall, and a java.util.Timer runs handleRNATimeout once a second. When
 * a deadline has passed and the connection is still ringing, the agent's Resource is flagged, an
 * AgentOutboundRNAMsg is posted to the dialer listener queue and the call is dropped, after which
 * the entry is removed. getInstance(Log) must run before the no-argument getInstance returns
 * anything.
 */
package com.cisco.wf.subsystems.rmcm;

import com.cisco.jtapi.extensions.CiscoCall;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.subsystems.rmcm.msgs.AgentOutboundRNAMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

import javax.telephony.callcontrol.CallControlTerminalConnection;

public class AgentRNATimerThread implements LogLevels, Mnemonics {

	private Log rmLog;
	private static AgentRNATimerThread instance;
	HashMap<CallControlTerminalConnection, AgentIdRNATimeOUT> terminalConnectionAgentIdRNATimeoutMap;
	private TimerTask timeOutCheckerTask;
	private Timer timeOutChecker;
	private static final long INTERVAL = 1000L;

	/**
	 * Static, so it guards the map of whichever instance is current; addCall, removeCall and the
	 * snapshot in handleRNATimeout take it.
	 */
	private static ReentrantLock dataLock = new ReentrantLock();

	private AgentRNATimerThread(Log log) {
		this.rmLog = log;
		terminalConnectionAgentIdRNATimeoutMap = new HashMap<CallControlTerminalConnection, AgentIdRNATimeOUT>();
		timeOutChecker = new Timer();
		createTaskAndSchedule();
	}

	/**
	 * Returns null until getInstance(Log) has run, and again after shutdown.
	 */
	public static AgentRNATimerThread getInstance() {
		return instance;
	}

	/**
	 * Returns the singleton, creating it with the given log on first use.
	 *
	 * @param log
	 * @return the singleton instance
	 */
	public static synchronized AgentRNATimerThread getInstance(Log log) {
		if (instance == null) {
			instance = new AgentRNATimerThread(log);
		}

		return instance;
	}

	private void createTaskAndSchedule() {
		timeOutCheckerTask = new TimerTask() {
			@Override
			public void run() {
				try {
					// Throwable is caught because an exception escaping a TimerTask ends the
					// Timer's thread and cancels all later runs.
					handleRNATimeout();
				} catch (Throwable t) {
					// Just debug that this task failed.
					t.printStackTrace();
					rmLog.debug(DEBUG, "Error while invoking the AgentRNATimerThread task.", t);
				}
			}
		};
		// Fixed-delay schedule: the first run comes one INTERVAL after scheduling, and each later
		// run one INTERVAL after the previous run.
		timeOutChecker.schedule(timeOutCheckerTask, INTERVAL, INTERVAL);
	}

	/**
	 * handle Ringing State on Agent Terminals
	 */
	private void handleRNATimeout() {
		long currentTimeInMillis = System.currentTimeMillis();
		List<Map.Entry<CallControlTerminalConnection, AgentIdRNATimeOUT>> entryList = new ArrayList<Map.Entry<CallControlTerminalConnection, AgentIdRNATimeOUT>>(
				this.terminalConnectionAgentIdRNATimeoutMap.size());

		dataLock.lock();
		try {
			// Entries are copied under the lock and handled after it is released, so addCall and
			// removeCall never wait on the telephony calls below.
			entryList.addAll(this.terminalConnectionAgentIdRNATimeoutMap
					.entrySet());
		} finally {
			dataLock.unlock();
		}

		for (Map.Entry<CallControlTerminalConnection, AgentIdRNATimeOUT> mapEntry : entryList) {
			try {
				AgentIdRNATimeOUT agentIdTimeout = mapEntry.getValue();
				Long timeout = agentIdTimeout.getTimeout();
				// A deadline of 10000 is skipped by a run at 9500 and handled by the next run,
				// around 10500, so an entry is acted on up to about one interval late.
				if (currentTimeInMillis < timeout) {
					continue;
				}
				
				rmLog.debug("AgentRNATimerThread.handleRNATimeout() -- RNA timedout");

				CallControlTerminalConnection termConn = mapEntry.getKey();

				// drop the RNA'd call only if it is still in the ringing state
				if (CallControlTerminalConnection.RINGING == termConn.getState()) {
					// Check on agent and update the agent status
					String resourceId = agentIdTimeout.getResourceId();
					Resource rsrc = RsrcMgr.instance().getResource(resourceId);
					if (rsrc != null) {
						rsrc.setAgentOutboundRNA(true);
					}
					// Now drop the call.
					AgentOutboundRNAMsg outboundAgentRNAMsg = new AgentOutboundRNAMsg(
							agentIdTimeout.getResourceCallId(), resourceId);
					RIMgr.postMessageToDialerListenerMsgQ(outboundAgentRNAMsg);
					rmLog.debug("AgentRNATimerThread.handleRNATimeout() -- terminal still in ringing state, dropping the call");
					CiscoCall ciscoCall = (CiscoCall) termConn.getConnection().getCall();
					ciscoCall.drop();
				}
				// the timed-out entry is removed whether or not the call was dropped
				removeCall(termConn);
			} catch (Exception e) {
				// Failures are caught per entry so the remaining entries are still handled; if the
				// failure comes before removeCall, the entry stays and is retried on the next run.
				rmLog.debug("AgentRNATimerThread.handleRNATimeout() --"
						+ e.getMessage(), e);
			}
		}
	}

	/**
	 * removeCall
	 *
	 * @param termConn
	 */
	public void removeCall(CallControlTerminalConnection termConn) {
		// remove current entry from call timers table
		dataLock.lock();
		try {
			this.terminalConnectionAgentIdRNATimeoutMap.remove(termConn);
		} finally {
			dataLock.unlock();
		}
	}

	/**
	 * @param termConn
	 * @param agentIdTimeOUT
	 */
	public void addCall(CallControlTerminalConnection termConn,
						AgentIdRNATimeOUT agentIdTimeOUT) {
		dataLock.lock();
		try {
			this.terminalConnectionAgentIdRNATimeoutMap.put(termConn, agentIdTimeOUT);
		} finally {
			dataLock.unlock();
		}
	}

	public void shutdown() {
		// Timer.cancel discards every scheduled task and ends the timer thread, and a cancelled
		// timer cannot schedule again, so reschedule must not follow shutdown on this instance.
		this.timeOutChecker.cancel();
		this.cancelTask();
		killInstance();
	}

	/**
	 * Null 'out' the instance.
	 */
	private static void killInstance() {
		instance = null;
	}

	public void cancelTask() {
		timeOutCheckerTask.cancel();
	}

	/**
	 * Returns the live map, not a copy; its values hold deadlines, not ring start times.
	 */
	public HashMap<CallControlTerminalConnection, AgentIdRNATimeOUT> getCallwithRingStartTime() {
		return terminalConnectionAgentIdRNATimeoutMap;
	}

	/**
	 * Adds a new task to the same timer without cancelling the old one; call cancelTask first, or
	 * the check runs twice per interval.
	 */
	public void reschedule() {
		createTaskAndSchedule();
	}
}
