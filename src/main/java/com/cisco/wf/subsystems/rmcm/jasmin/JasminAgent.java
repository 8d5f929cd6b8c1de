/*
 * Agent subclass that adds checks specific to JASMIN extensions to the set-state and logon flows.
 * A set-state request is rejected when its extension differs from the agent's current one, except
 * when the requested state is 0. Logon looks up the extension through the AXL ephone-DN interface
 * and refuses it when the extension is shared, missing or not monitorable. A passing logon records
 * the extension in newIaqExtn. After logon, the extension and logon time are written back to the
 * user's agent capability. Every rejection is logged and answered with a CTIControlFailureMsg that
 * carries the request id and socket.
 */
package com.cisco.wf.subsystems.rmcm.jasmin;

import com.cisco.config.axl.AXLException;
import com.cisco.config.axl.cme.AXLEPhoneDN;
import com.cisco.config.axl.cme.CMEEPhoneDNSOAPAdmin;
import com.cisco.user.AgentCapability;
import com.cisco.user.UserException;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIControlFailureMsg;
import com.cisco.wf.subsystems.rmcm.Agent;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;
import com.cisco.wf.subsystems.rmcm.msgs.CTISetAgentStateReqMsg;

import java.util.List;

/**
 *	JasminAgent is special case inplementation of Resource Agent.
 */
public class JasminAgent extends Agent
{
	public JasminAgent(String agentName, String agentID, String extn, boolean autoAvail, int numericID, int rsrcGroupID, boolean bSupervisor, String firstName,String lastName) {
		super(agentName, agentID, extn, autoAvail, numericID, rsrcGroupID, bSupervisor, firstName,lastName);
	}
		
	/**
	 * Returns true to let the request proceed; on false the caller's request is refused.
	 */
	public boolean processSASReqProtocolDependent(CTISetAgentStateReqMsg setAgentStateMsg) {
		String newAgentExtn = setAgentStateMsg.getAgentDN();
		// A missing DN is refused quietly, with no log entry and no failure message posted.
		if (newAgentExtn == null) {
			return false;
		}
		// A request with state 0 skips the extension match entirely; any other state needs the DN
		// to equal iaqExtn exactly.
		if (setAgentStateMsg.getState() != 0 && !iaqExtn.equals(newAgentExtn)) {
			getLogger().log("RESOURCE_STATE_CHANGE_FAILED", new Object[] {
																			  RsrcMgr.getModuleInfo(),
																			  setAgentStateMsg.getDescription(),
																			  "Extn in msg:"+newAgentExtn+" does not match agent's extn:"+iaqExtn});
			CTIControlFailureMsg ctiCFMsg = new CTIControlFailureMsg(setAgentStateMsg.getReqID(),1010, 0,
																	 "The agent instrument is invalid: "+newAgentExtn,
																	 setAgentStateMsg.getSocket());
			// This path posts straight to the RsrcMgr CTI queue, while the logon checks below use
			// postCTIMessage.
			RsrcMgr.instance().getCTIMsgQ().post(ctiCFMsg);
			return false;
		}	
		return true;
	}
	
	/**
	 *	Additional extension validations for Jasmin agents
	 */
	public boolean processCTILogonMsgProtocolDependent(CTISetAgentStateReqMsg setAgentStateMsg) {
		// The checks run in order: more than one entry, then none, then the first entry's flags.
		// The first one that fails decides the error sent back.
		String newAgentExtn = setAgentStateMsg.getAgentDN();
		
		try {
			/* First use CMEEPhoneDNSOAPAdmin AXL interface to check whether extension given by agent is valid
			and is not shared and unshared-monitorable */
			List phoneInfoList= CMEEPhoneDNSOAPAdmin.getHandle().getEPhoneDNByExtn(newAgentExtn);
			// More than one match is treated as shared and answered with 88032, the same code as
			// the isShared flag below.
			if (phoneInfoList.size() > 1) {
				StringBuffer traceStr = new StringBuffer(256);
				traceStr.append("Error: Agent extension ").append(newAgentExtn).append(" is shared");

				getLogger().log("LOGIN_FAILED", new Object[] {
																  RsrcMgr.getModuleInfo(),
																  setAgentStateMsg.getDescription(),
																  traceStr.toString() });

				CTIControlFailureMsg ctiCFMsg = new CTIControlFailureMsg(setAgentStateMsg.getReqID(),
																			 0, 88032, traceStr.toString(), setAgentStateMsg.getSocket());
				this.postCTIMessage( ctiCFMsg );
				return false;
			}
			
			// An empty list means the extension has no phone entry; it is reported as an invalid
			// instrument with 1010, the same code used for a mismatched extension.
			if (phoneInfoList.isEmpty()) {
				StringBuffer traceStr = new StringBuffer(256);
				traceStr.append("Error: Agent extension ").append(newAgentExtn).append(" is not configured");

				getLogger().log("LOGIN_FAILED", new Object[] {
																  RsrcMgr.getModuleInfo(),
																  setAgentStateMsg.getDescription(),
																  traceStr.toString() });

				CTIControlFailureMsg ctiCFMsg = new CTIControlFailureMsg(setAgentStateMsg.getReqID(), 1010, 0,
																			 "The agent instrument is invalid: "+newAgentExtn,
																			 setAgentStateMsg.getSocket());
				this.postCTIMessage( ctiCFMsg );
				return false;
			}
			// From here the list holds exactly one entry.
			AXLEPhoneDN phoneInfo = (AXLEPhoneDN) phoneInfoList.get(0);
			
			if (phoneInfo.isShared() || !phoneInfo.isMonitorable()) {
				StringBuffer traceStr = new StringBuffer(256);
				traceStr.append("Error: Agent extension ").append(newAgentExtn).append(" isShared:").append(phoneInfo.isShared())
					.append(" isMonitorable:").append(phoneInfo.isMonitorable());

				getLogger().log("LOGIN_FAILED", new Object[] {
																  RsrcMgr.getModuleInfo(),
																  setAgentStateMsg.getDescription(),
																  traceStr.toString() });

				// Shared is tested first, so an extension that is both shared and unmonitorable is
				// reported as 88032, not 88031.
				int errorCode = 0;
				if (phoneInfo.isShared()) {
					errorCode = 88032;
				} else if (!phoneInfo.isMonitorable()) {
					errorCode = 88031;
				}

				CTIControlFailureMsg ctiCFMsg = new CTIControlFailureMsg(setAgentStateMsg.getReqID(),
																			 0, errorCode, traceStr.toString(), setAgentStateMsg.getSocket());
				this.postCTIMessage( ctiCFMsg );
				return false;
			}
			
		} catch (AXLException e) {
			// An AXL lookup failure refuses the logon with code 260 in the second constructor
			// slot. The exception text goes only to the log, not to the failure message.
			StringBuffer traceStr = new StringBuffer(128);
			traceStr.append("Error: Unable to access axl for Agent extension ").append(newAgentExtn);
			getLogger().log("LOGIN_FAILED", new Object[] {
															  RsrcMgr.getModuleInfo(),
															  setAgentStateMsg.getDescription(),
															  traceStr.toString() + " AXLException: " + e.getMessage() });
			
			CTIControlFailureMsg ctiCFMsg = new CTIControlFailureMsg(setAgentStateMsg.getReqID(),
																		 260, 0, traceStr.toString(), setAgentStateMsg.getSocket());
			this.postCTIMessage( ctiCFMsg );
			return false;
		}
		
		// Here byPass this base class validation as we are doing it here
		newIaqExtn = newAgentExtn;

		// True is returned only after newIaqExtn has been set; every earlier exit returns false
		// and leaves it unchanged.
		return true;
	}

	
	/**
	 *	Updates the agent's extension and last logon time in the user object
	 */
	public boolean postProcessCTILogonMsgProtocolDependent(CTISetAgentStateReqMsg setAgentStateMsg) {
		// Runs after a successful logon and persists the extension and logon time to the user's
		// agent capability.
		String newAgentExtn = setAgentStateMsg.getAgentDN();

		try {
			// The extension is written only when it differs from the stored one, but the logon
			// time is set and committed every time.
			AgentCapability agentCap = (AgentCapability)user.getCapability(AgentCapability.class);
		
			// If person object has diffrent extn, then set the new ext
			if (!newAgentExtn.equals( agentCap.getExtension())) {
				agentCap.setExtension(newAgentExtn);  		
			}

			//set agent last logon time in person object
			agentCap.setLastLogon(System.currentTimeMillis());
			// Both changes are saved by this single commit, so a UserException here means neither
			// is known to be stored.
			agentCap.commit();

			return true;
		} catch (UserException ue) {
			StringBuffer traceStr = new StringBuffer(256);
			traceStr.append("JasminAgent.processCTILogonMsg: unable to set agent extension or logon timestamp for ").append(newAgentExtn);
			traceStr.append(" -  ").append(ue.getMessage());
			// Details are logged only when DEBUG is enabled, but the failure message with code
			// 88033 is posted either way.
			if( getLogger().isEnabled(DEBUG) ){
				getLogger().debug( traceStr.toString() );
				getLogger().log("CAUGHT_EXCEPTION", new Object[] {
					RsrcMgr.getModuleInfo(),
					ue });
			}
        
			CTIControlFailureMsg ctiCFMsg = new CTIControlFailureMsg(setAgentStateMsg.getReqID(),
				0, 88033, traceStr.toString(), setAgentStateMsg.getSocket());
			this.postCTIMessage( ctiCFMsg );
		}
		// Reached only through the UserException path, since the success path returns true inside
		// the try.
		return false;
	}
}
