package com.cisco.wf.subsystems.rmcm;

import com.cisco.agent.state.MediaStateListener;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.util.msgq.MsgQ;
import com.cisco.wf.subsystems.rmcm.msgs.MediaStateChangeMsg;

/**
 * This class implements the MediaStateListener interface for receiving media
 * state changes for the Agents. It will queue the event to be process in a
 * different thread.
 */
public class RmCmAgentMediaStateListener implements MediaStateListener {

	private static final RmCmAgentMediaStateListener INSTANCE = new RmCmAgentMediaStateListener();

	/**
	 * Taken when the class is first loaded, so RsrcMgr must already be usable by then.
	 */
	private final Log rmLog = RsrcMgr.instance().getLogObject();

	public static RmCmAgentMediaStateListener getInstance() {
		return INSTANCE;
	}

	public void mediaStateUpdated(String agentId) {
		if (rmLog.isEnabled(LogLevels.DEBUG)) {
			rmLog.debug("RmCmAgentMediaStateListener: AgentId: " + agentId + ". Posting to RM Queue for processing.");
		}

		// Only posts the event. Processing happens on the thread draining the RM queue, not on the
		// caller's thread.
		MsgQ msgQ = RsrcMgr.instance().getRmMsgQ();
		msgQ.post(new MediaStateChangeMsg(agentId));
	}
}
