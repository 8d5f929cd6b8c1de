/*
 * Adds the Jasmin-specific checks that an agent's CTI state and login requests go through. A
 * request must name the agent's own extension, and at login that extension must be configured
 * once, unshared and monitorable in the AXL phone directory. After login the extension and last
 * logon time are saved on the user's agent capability. Each failed check logs the reason, posts a
 * CTIControlFailureMsg back to the request's socket and returns false; true lets processing
 * continue. The extension fields, user, rmLog and postCTIMessage come from the Agent superclass.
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

public class JasminAgent extends Agent {
    /**
     * Passes every argument through to Agent unchanged.
     */
    public JasminAgent(String agentName, String agentID,
			   String extn, boolean autoAvail,
			   int numericID, int rsrcGroupID,
			   boolean bSupervisor, String firstName, String lastName)
    {
	super(agentName,
	      agentID,
	      extn,
	      autoAvail,
	      numericID,
	      rsrcGroupID,
	      bSupervisor,
	      firstName,
	      lastName);
    }

    /**
     * A request without an agent DN returns false without logging or posting a reply. State 0
     * skips the extension check, so only other states must match iaqExtn. For example, with
     * iaqExtn 1001 a DN of 1002 fails and 1001 passes.
     */
    public boolean processSASReqProtocolDependent(CTISetAgentStateReqMsg setAgentStateMsg)
    {
	String agentDN = setAgentStateMsg.getAgentDN();
	if (agentDN == null) {
	    return false;
	}
		
	// if logging in with an agentDN which doesn't match the one assign in the system for this agent,
	// then the login should fail immediately.
	if (setAgentStateMsg.getState() != 0 &&
	    !iaqExtn.equals(agentDN)) {
	    rmLog.log("RESOURCE_STATE_CHANGE_FAILED",
		      new Object[] {RsrcMgr.getModuleInfo(),
				    setAgentStateMsg.getDescription(),
				    "Extn in msg:" + agentDN +
				    " does not match agent's extn:" + iaqExtn});
	    CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(setAgentStateMsg.getReqID(),
								  1010,
								  0,
								  "The agent instrument is invalid: " + agentDN,
								  setAgentStateMsg.getSocket());
	    // This reply is posted directly to the resource manager's CTI queue rather than through
	    // postCTIMessage.
	    RsrcMgr.instance().getCTIMsgQ().post(cfMsg);
	    return false;
	}
	return true;
    }
 
    /**
     * Perform other protocol dependent processing for CTI Control Logon msg.
     *
     * @return whether this msg has been successfully processed.
     */
    public boolean processCTILogonMsgProtocolDependent(CTISetAgentStateReqMsg msg)
    {					
	String agentDN = msg.getAgentDN();
	try {
	    // The agent extension must be neither shared nor unmonitorable.
	    List phoneInfoList = CMEEPhoneDNSOAPAdmin.getHandle().getEPhoneDNByExtn(agentDN);
	    // More than one directory entry is reported as a shared extension. This check runs before
	    // the empty check, so two matches give the shared error code rather than the
	    // invalid-instrument one.
	    if (phoneInfoList.size() > 1) {
		StringBuffer traceStr = new StringBuffer(256).append("Error: Agent extension ").append(agentDN).append(" is shared");
		rmLog.log("LOGIN_FAILED",
			  new Object[] {RsrcMgr.getModuleInfo(),
					msg.getDescription(), 
					traceStr.toString()});	
		CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(msg.getReqID(),
								       0,
								       88032,
								       traceStr.toString(),
								       msg.getSocket());
		postCTIMessage(cfMsg);
		return false;
	    }
	    if (phoneInfoList.isEmpty()) {
		StringBuffer traceStr = new StringBuffer(256).append("Error: Agent extension ").append(agentDN).append(" is not configured");
		rmLog.log("LOGIN_FAILED",
			  new Object[] {RsrcMgr.getModuleInfo(),
					msg.getDescription(), 
					traceStr.toString()});	
		CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(msg.getReqID(),
								       1010,
								       0,
								       "The agent instrument is invalid: " + agentDN,
								       msg.getSocket());
		postCTIMessage(cfMsg);
		return false;
	    }
	    // Only the first entry is examined; the two size checks above leave exactly one entry at
	    // this point.
	    AXLEPhoneDN phoneInfo = (AXLEPhoneDN) phoneInfoList.get(0);
	    if (phoneInfo.isShared() || !phoneInfo.isMonitorable()) {
		StringBuffer traceStr = new StringBuffer(256).append("Error: Agent extension ").append(agentDN).append(" isShared:").append(phoneInfo.isShared()).append(" isMonitorable:").append(phoneInfo.isMonitorable());
		rmLog.log("LOGIN_FAILED",
			  new Object[] {RsrcMgr.getModuleInfo(),
					msg.getDescription(), 
					traceStr.toString()});	
		
		// a shared extension takes precedence over a non-monitorable one
		int errorCode = 0;
		if (phoneInfo.isShared()) {
		    errorCode = 88032;
		} else if (!phoneInfo.isMonitorable()) {
		    errorCode = 88031;
		}
		
		CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(msg.getReqID(), 
								       0, 
								       errorCode,
								       traceStr.toString(),
								       msg.getSocket());
		postCTIMessage(cfMsg);
		return false;				
	    }
	    
	} catch (AXLException ex) {
	    StringBuffer traceStr = new StringBuffer(128).append("Error: Unable to access axl for Agent extension ").append(agentDN);
	    rmLog.log("LOGIN_FAILED",
		      new Object[] {RsrcMgr.getModuleInfo(),
				    msg.getDescription(), 
				    traceStr.toString() + " AXLException: " + ex.getMessage()});	
	    CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(msg.getReqID(), 
								   260,
								   0,
								   traceStr.toString(), 
								   msg.getSocket());
	    postCTIMessage(cfMsg);
	    return false;
	}
	// newIaqExtn is set only after every check passes, so any failure leaves it unchanged.
	newIaqExtn = agentDN;
	return true;
    } // processCTILogonMsgProtocolDependent


    /**
     * Perform other protocol dependent after configured logon processing for CTI Control Logon msg.
     *
     * @return whether this msg has been successfully processed.
     */
    public boolean postProcessCTILogonMsgProtocolDependent(CTISetAgentStateReqMsg msg)
    {
	String agentDN = msg.getAgentDN();
	try {
	    // The stored extension is rewritten only when it differs, but the last logon time is
	    // always stamped; commit is called once, after both changes.
	    AgentCapability agentCap = (AgentCapability)user.getCapability(AgentCapability.class);
	    if (!agentDN.equals(agentCap.getExtension())) {
		agentCap.setExtension(agentDN);
	    }
	    agentCap.setLastLogon(System.currentTimeMillis());
	    agentCap.commit();
	    return true;
	} catch (UserException ue) {
	    StringBuffer traceStr = new StringBuffer(256).append("JasminAgent.processCTILogonMsg: unable to set agent extension or logon timestamp for ").append(agentDN).append(" -  ").append(ue.getMessage());
	    // The detailed trace and the exception log are written only at DEBUG level, but the
	    // failure reply is always posted.
	    if (rmLog.isEnabled(DEBUG))
		{
		    rmLog.debug(traceStr.toString());
		    rmLog.log("CAUGHT_EXCEPTION",
			      new Object[] {RsrcMgr.getModuleInfo(), ue});
		}
	    CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(msg.getReqID(), 
								   0, 
								   88033,
								   traceStr.toString(), 
								   msg.getSocket());
	    postCTIMessage(cfMsg);
	    return false;
	}
    } // postProcessCTILogonMsgProtocolDependent

} // end JasminAgent
