package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.admin.iaq.AgentData;

import java.util.Hashtable;

/**
 * This message is sent when a single Rsrc resource has been updated.
 */
public class RsrcUpdatedMsg extends ConfigMsg {
	/**
	 * The id is handed to the parent constructor and also kept here so getDescription can print
	 * it.
	 */
	private String rsrcId = null;
	private AgentData agentData = null;
	/**
	 * The lock object is only carried through; this class never synchronizes on it.
	 */
	private Object lockObj = null;

	/**
	 * Constructor RsrcUpdatedMsg
	 * 
	 * @param rsrcId
	 * @param agentData
	 * @param lockObj
	 * @param cfgInfo
	 */
	public RsrcUpdatedMsg(String rsrcId, AgentData agentData, Object lockObj,
								   Hashtable cfgInfo) {
		super(RsrcMgrMsgConsts.MSG_RSRC_UPDATED, rsrcId, cfgInfo);
		this.rsrcId = rsrcId;
		this.agentData = agentData;
		this.lockObj = lockObj;
	}

	/**
	 * Method getAgentData
	 * 
	 * @return AgentData
	 */
	public AgentData getAgentData() {
		return agentData;
	}

	/**
	 * Method getLockObj
	 * 
	 * @return Object
	 */
	public Object getLockObj() {
		return lockObj;
	}

	/**
	 * Method getDescription
	 * 
	 * @return String
	 */
	@Override
	public String getDescription() {
		return "RsrcUpdatedMsg (Rsrc Id:" + rsrcId + ")";
	}
}
