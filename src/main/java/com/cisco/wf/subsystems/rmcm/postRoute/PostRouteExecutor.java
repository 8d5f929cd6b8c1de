/*
 * Runs one post-route exchange for a call. execute gathers the call's identifiers and call-data
 * variables and sends a route request over the socket that PostRouteMgr holds for the route point.
 * It then blocks until notifyRouteSelect or notifyRouteEnd sets msgType under this object's lock
 * and wakes it. execute returns the selected route on a route select and null otherwise; only a
 * timeout is reported back to PostRouteMgr.
 */
package com.cisco.wf.subsystems.rmcm.postRoute;

import com.cisco.call.CallControlChannel;
import com.cisco.call.CallDataContext;
import com.cisco.call.CallDataContextMap;
import com.cisco.channel.Channel;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIMgrRouteRequestMsg;
import com.cisco.wf.subsystems.rmcm.CallContact;
import com.cisco.wf.subsystems.rmcm.ICDCallDataParameters;
import com.cisco.wf.subsystems.rmcm.SubsystemRmCm;

import java.net.Socket;
import java.util.HashMap;

public class PostRouteExecutor implements LogLevels, LogRealTimeFailures {

	public static final int ROUTE_END = 1;

	public static final int ROUTE_SELECT = 2;

	private Log traceLog = SubsystemRmCm.instance().getLogObject();

	int routeReqId = 0;

	/**
	 * Zero means no outcome yet; it becomes ROUTE_END or ROUTE_SELECT once a notify method runs.
	 */
	int msgType = 0;

	String routeSelect = null;

	CallContact saved_icdContact = null;

	PostRouteMgr prMgr = PostRouteMgr.instance();

	public PostRouteExecutor(int rtReqId) {
		routeReqId = rtReqId;
	}

	public void setRouteSelect(String rs) {
		routeSelect = rs;
	}

	public String execute(String routePoint, int timeOut, int routingCrossRefID,
			CallContact icdContact) {

		// A timeout of 5 seconds becomes 5000 ms, used both in the request and for the wait; 0
		// makes the wait have no deadline.
		int timeOut_ms = timeOut * 1000;
		saved_icdContact = icdContact;

		CallDataContext callDataContext = null;
		com.cisco.call.CallContact contact = (com.cisco.call.CallContact) icdContact
				.getAppContact();

		callDataContext = CallDataContextMap.instance().get(
				new ICDCallDataParameters(), contact.getImplId().toString());
		
		Channel channel = null;
		Object cTIPort = null;
		// Any failure getting the call control channel or its id returns null before a request is
		// sent.
		try {
			channel = contact.getChannel(CallControlChannel.class);
			cTIPort = channel.getImplId();
		} catch (Exception e) {
			if (traceLog.isEnabled(DEBUG)) {
				traceLog.debug(DEBUG, "In PostRouteExecutor.execute() found ctiport=null. Exception is "+e.getMessage());
			}
			return null;
		}

		Socket s = prMgr.getPIMSocket(routePoint);
		if (s == null) {
			if (traceLog.isEnabled(XDEBUG)) {
				traceLog.debug(XDEBUG,
						"In PostRouteExecutor.execute() found Socket=null");
			}
			return null;
		}

		int connectionCallID = icdContact.getICDContactID();
		String connectionDeviceID = (String)cTIPort;
		String callingNum = contact.getCallingNumber();

		String callingDevice;
		
		// A missing calling number is sent as an empty string rather than null.
		if (callingNum != null) {
			callingDevice = contact.getCallingNumber();
		} else {
			callingDevice = "";
		}
		String ani = callDataContext.getVariable(2);
		String dnis = contact.getCalledNumber();
		String dialedNumber = contact.getOriginalCalledNumber();
		String callerEntererdDigits = callDataContext.getVariable(3);

		// Call variables 1 to 10 come from context slots 4 to 13 in order, after ani (slot 2) and
		// the caller-entered digits (slot 3).
		String[] cVars = new String[10];
		cVars[0] = callDataContext.getVariable(4);
		cVars[1] = callDataContext.getVariable(5);
		cVars[2] = callDataContext.getVariable(6);
		cVars[3] = callDataContext.getVariable(7);
		cVars[4] = callDataContext.getVariable(8);
		cVars[5] = callDataContext.getVariable(9);
		cVars[6] = callDataContext.getVariable(10);
		cVars[7] = callDataContext.getVariable(11);
		cVars[8] = callDataContext.getVariable(12);
		cVars[9] = callDataContext.getVariable(13);

		HashMap eccs = callDataContext.getExpVariables();

		prMgr.sendRouteRequest(new CTIMgrRouteRequestMsg(s, routingCrossRefID,
				connectionCallID, timeOut_ms, connectionDeviceID, routePoint,
				callingDevice, ani, dnis, dialedNumber, callerEntererdDigits,
				cVars, eccs));

		// Wait for a route select or route end notification, or the timeout
		synchronized (this) {

			// Both notify methods synchronize on this same object. A notification that arrived
			// before this block is seen through msgType, and waiting resumes until one arrives.
			try {
				long deadline = System.currentTimeMillis() + timeOut_ms;
				long remaining = timeOut_ms;
				// Looping covers wakeups that come before an outcome arrives; remaining is
				// recomputed from the fixed deadline, so repeated wakeups never extend the total
				// wait.
				while (msgType == 0) {
					wait(remaining);
					if (timeOut_ms != 0) {
						remaining = deadline - System.currentTimeMillis();
						if (remaining <= 0) {
							break;
						}
					}
				}
			} catch (InterruptedException e) {

				// Interruption returns null without reporting a timeout to PostRouteMgr.
				return null;
			}

		}

		if (msgType == ROUTE_SELECT) {
			return routeSelect;

		}

		else {
			if (msgType == ROUTE_END) {

				return null;
			}

		}

		// Reached only when the deadline passed with msgType still 0.
		prMgr.processRouteRequestTimeout(routePoint, routingCrossRefID);

		return null;
	}

	/**
	 * execute reads routeSelect after it sees ROUTE_SELECT, so setRouteSelect is expected to run
	 * before this call.
	 */
	synchronized void notifyRouteSelect() {
		
		msgType = ROUTE_SELECT;

		notify();
	}

	synchronized void notifyRouteEnd() {

		msgType = ROUTE_END;

		notify();

	}

	public CallContact get_icdContact() {
		return saved_icdContact;
	}

}
