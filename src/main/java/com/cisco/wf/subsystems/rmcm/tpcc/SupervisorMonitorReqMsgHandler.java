/*
 * Handles a supervisor silent-monitor request. handle() rejects an unknown agent device and then
 * queues itself on TPCCMsgProcessor's executor. runHandler() looks up both the supervisor and the
 * agent again, so it fails if either has gone by then. It also refuses an agent that is already
 * silent monitored, or a supervisor who is not on the agent's team or not in the available or
 * unavailable state. It then starts monitoring, stores the monitoring call ID on the supervisor,
 * and posts a confirmation. On a telephony failure it posts a failure built from the exception and
 * clears the supervisor's request flag.
 */
package com.cisco.wf.subsystems.rmcm.tpcc;

import com.cisco.wf.subsystems.ctiserver.msgs.CTIControlFailureMsg;
import com.cisco.wf.subsystems.rmcm.ACMILookup;
import com.cisco.wf.subsystems.rmcm.Agent;
import com.cisco.wf.subsystems.rmcm.Resource;
import com.cisco.wf.subsystems.rmcm.ICDCallControlChannel;
import com.cisco.wf.subsystems.rmcm.ICDTelephonyException;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIMgrTPCCConfMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIMgrTPCCReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTISuperviseCallConfMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTISupervisorMonitorReqMsg;

import java.util.ArrayList;
import java.util.List;

public class SupervisorMonitorReqMsgHandler extends TPCCReqMsgHandler   {
	
	/**
	 * Set in handle() and read in runHandler() for the team data, so handle() must run first.
	 */
	private Agent agent = null;
	
	public SupervisorMonitorReqMsgHandler(CTIMgrTPCCReqMsg msg) {
		super(msg);
	}

	@Override
	public void handle() throws Exception {
		if (_rmLog != null && _rmLog.isEnabled(XDEBUG4)) {
			String msgDescription = "Invoked " + this.getClass().getSimpleName()
					+ ".handle() : Input Message: " + getMsg().getDescription();
			_rmLog.debug(XDEBUG4, msgDescription);
		}
		agent = getAgent(getMsg().getAgentDevice());
        if (agent == null) {
            CTIControlFailureMsg failMsg = new CTIControlFailureMsg(
                    getMsg().getInvokeId(), 256,
                    88050,
                    "Invalid Agent Device Specified", getMsg().getSocket());
            postFailMsg(failMsg);
            return;
        }
		
        // The task name comes from the runtime class, so a subclass would be labelled with its own
        // name.
        TPCCMsgProcessor.getInstance().execute(this.getClass().getSimpleName(), this);
	}

	public CTISupervisorMonitorReqMsg getMsg() {
		return (CTISupervisorMonitorReqMsg) _msg;
	}

	@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "DM_CONVERT_CASE" , justification = "Lowercase string conversions are used " +
    		"only for comparisons. So, we don't expect any problems with locales")
	@Override
	public void runHandler() {
		String supervisorConnectionDeviceID = getMsg().getSupervisorConnectionDeviceID();
		String agentDevice = getMsg().getAgentDevice();
		// The lookup is repeated at run time rather than reusing the field, so a supervisor or
		// agent that is missing when the task runs is reported as invalid.
		Agent thisSupervisor = getAgent(supervisorConnectionDeviceID);
		Agent thisAgent = getAgent(agentDevice);

		if (thisSupervisor == null || thisAgent == null) {
			_rmLog.debug("Agent or Supervisor is null. returning.... thisSupervisor=" + thisSupervisor + "thisAgent="
					+ thisAgent);
            CTIControlFailureMsg failMsg = new CTIControlFailureMsg(
                    getMsg().getInvokeId(), 256,
                    88050,
                    "Invalid Agent or Supervisor Device Specified", getMsg().getSocket());
            postFailMsg(failMsg);
			return;
		}

		// An agent can be in only one silent monitoring session. A second request fails with codes
		// 33 and 88056.
		if(thisAgent.isSilentMonitored()){
            _rmLog.debug("thisAgent.isSilentMonitored() is true. returning...");
            String failStr = new String("Agent with ID: " + thisAgent.getID()+" is already in another silent monitoring. hence returning...");
            CTIControlFailureMsg failMsg = new CTIControlFailureMsg(getMsg().getInvokeId(),
                    33, 88056, failStr, getMsg().getSocket());
            postFailMsg(failMsg);
            return;
		}
		
		/* Explicitly validate the supervisor ID 
		 */
		String primarySupervisorID = agent.getAgentTeam().getPrimarySupervisor();
		Object secondarySuperIDs[] = agent.getAgentTeam().getSecondarySupervisors();
		// The request fails only when the team has neither a primary nor any secondary supervisor.
		if (primarySupervisorID == null && secondarySuperIDs.length == 0) {
            CTIControlFailureMsg failMsg = new CTIControlFailureMsg(
                    getMsg().getInvokeId(), 256,
                    88050,
                    "Invalid Supervisor data in request. The agent is not "
                            + "associated with any supervisor(s)",
                    getMsg().getSocket());
            postFailMsg(failMsg);
            return;
        }
		// Secondary IDs are lowercased so that List.contains, which compares exactly, matches IDs
		// that differ only in case. For example, the stored "SupA" becomes "supa" and matches a
		// supervisor ID of "SUPA".
		List<String> secondarySupervisors = new ArrayList<String>();
		for(Object supervisorID : secondarySuperIDs){
			secondarySupervisors.add(((String)supervisorID).toLowerCase());
		}
		if ( (primarySupervisorID != null && primarySupervisorID.equalsIgnoreCase(thisSupervisor.getID())) 
				|| (secondarySupervisors.contains(thisSupervisor.getID().toLowerCase())  ) ){
			// Only the AVAILABLE and UNAVAILABLE states let a supervisor start monitoring. Any
			// other state fails with codes 33 and 88027.
			if (thisSupervisor.getState() != Resource.AVAILABLE_STATE && thisSupervisor.getState() != Resource.UNAVAILABLE_STATE) {
				// Supervisor is not in proper Supervisor state to initiate Silent Monitoring.
				String failStr = new String("Supervisor with ID: " + thisSupervisor.getID() + " is currently in: "
						+ thisSupervisor.getStateStr() + " state. He is not allowed to initiate silent monitoring.");
				CTIControlFailureMsg failMsg = new CTIControlFailureMsg(getMsg().getInvokeId(),
						33, 88027,
						failStr,
                        getMsg().getSocket());
				postFailMsg(failMsg);
				return;
			}
			try {
				// The request flag is set before the monitor call and cleared in the catch if that
				// call throws. On success it stays set, and the returned call ID is stored on the
				// supervisor.
				thisSupervisor.setSilentMonitorRequested(true);
				int monitorCallID = ICDCallControlChannel.monitor(supervisorConnectionDeviceID, agentDevice, -1);
				thisSupervisor.setSilentMonitoringCallID(monitorCallID);
		    	
				CTIMgrTPCCConfMsg confMsg = new CTISuperviseCallConfMsg(getMsg().getInvokeId(),
					monitorCallID, 0, convertDeviceId(getMsg().getAgentDevice()), getMsg().getSocket());
				postConfMsg(confMsg);
			} catch (ICDTelephonyException e) {
				_rmLog.debug(XDEBUG, this.getClass().getSimpleName()
						+ ": ICDTelephonyException thrown.", e);
				String failErrorText = new String("Error from " + "Supervisor Monitor "
						+ "request. Description: " + e.getMessage());
				// The failure and error codes are derived from the exception through ACMILookup.
				// The JTAPI error code is only logged.
				int failureCode = ACMILookup.getFailureCode(e);
				int jtapi_errorCode = ACMILookup.getErrorCode(e);
				_rmLog.debug("JTAPI error code:" + jtapi_errorCode);
				int errorCode = ACMILookup.getUCCXErrorCode(e);
	            CTIControlFailureMsg failMsg = new CTIControlFailureMsg(
	                    this.getMsg().getInvokeId(), failureCode,
	                    errorCode, failErrorText, this.getMsg().getSocket());
	            postFailMsg(failMsg);
	            thisSupervisor.setSilentMonitorRequested(false);
	        }
		}
		else{
			// The supervisor resolved but is neither the primary nor any secondary supervisor of
			// the agent's team.
			CTIControlFailureMsg failMsg = new CTIControlFailureMsg(
                    getMsg().getInvokeId(), 256,
                    88050,
                    "Invalid Supervisor data in request. The agent is not "
                            + "associated with supervisor ID = " + thisSupervisor.getID()
                            ,
                    getMsg().getSocket());
            postFailMsg(failMsg);
            return;
		}

	}
	
	/**
	 * Returns null for a null or empty extension without asking the resource manager. Otherwise it
	 * looks the extension up in RsrcMgr and casts the result to Agent.
	 */
	@Override
	public Agent getAgent(String agentExtension) {

        if (agentExtension == null || agentExtension.equals(""))
            return null;

        return (Agent) RsrcMgr.instance().getResourceFromExtension(agentExtension);

    }
}
