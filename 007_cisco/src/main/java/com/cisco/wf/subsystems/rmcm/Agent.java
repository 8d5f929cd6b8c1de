/*
 * Models one agent as a resource in the resource manager: it holds the agent's extension,
 * auto-available and supervisor flags, device state, and the message queues it posts to, and it
 * reacts to messages addressed to it. Instances are built through newInstance, which picks a
 * subclass by call-control type. Configuration changes arrive through update, which can remap the
 * extension in the RIMgr table and log the agent off. Runtime messages arrive through processMsg,
 * which dispatches by message ID to handlers; the CTI query handlers answer by posting a
 * confirmation carrying the request's socket. Both update and processMsg lock the agent instance,
 * so the two never interleave for one agent.
 */
package com.cisco.wf.subsystems.rmcm;
import com.cisco.call.CallDataContext;
import com.cisco.contact.ContactInactiveException;
import com.cisco.executor.ClockDaemon;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.user.User;
import com.cisco.util.msgq.MsgQ;
import com.cisco.wf.admin.iaq.AgentData;
import com.cisco.wf.reporting.AgentQueueStatus;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIFailureConfMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIQueryAgentQueueStatisticsConfMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIQueryCSDAgentStatisticsConf;
import com.cisco.wf.subsystems.rmcm.jasmin.JasminAgent;
import com.cisco.wf.subsystems.rmcm.jtapi.JtapiAgent;
import com.cisco.wf.subsystems.rmcm.msgs.ADOutOfServiceMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CTICloseReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CTIQueryAgentQueueStatisticsReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CTIQueryCSDAgentStatisticsReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CTISetAgentStateReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.DeviceInServiceMsg;
import com.cisco.wf.subsystems.rmcm.msgs.DeviceOutOfServiceMsg;
import com.cisco.wf.subsystems.rmcm.msgs.OutboundSetAgentStateReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.RsrcMgrMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionMsgHandler;
import com.cisco.wf.subsystems.rmcm.msgs.SessionRTPStartedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionRTPStoppedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.StartMonitorReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.StopMonitorReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.WrapupTimerFiredMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIQueryAgentStateConfMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIQueryAgentStateReqMsg;
import com.cisco.wfapi.WFContext;
import com.cisco.wfapi.WFException;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.subsystem.WFInvoker;
import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The constructor assigns name, id, numericID, rsrcGroupID, trace and rmLog without declaring
 * them, so these are instance fields inherited from Resource.
 */
public class Agent extends Resource
    implements LogLevels, LogRealTimeFailures, Mnemonics, SessionMsgHandler
{
    /**
     * Extension the agent is currently mapped under; update() reads it but never writes it, so it
     * keeps the old value until setIaqExtension is called.
     */
    protected String iaqExtn;
    /**
     * Extension from the latest configuration; set by the public constructor and update(), and set
     * to an empty string by markDeleted().
     */
    protected String newIaqExtn = null;
    protected int deviceState=0;
    protected MsgQ cmMsgQ = null;
    protected MsgQ ctiMsgQ = null;
    private boolean autoAvail = true;
    private boolean autoWork = false;
    private int wrapupTime = 0;
    protected ClockDaemon wrapupTimerCD = null;
    protected Object timerID = null;
    protected MsgQ rmMsgQ = null;
    protected String ipAddress = null;
    private static int IAQ_EXTN_LOOKUP_TIMEOUT = 1000;
    private Vector activeCalls = new Vector();
    private Hashtable monitoringContacts = null;
    private Hashtable tpccCallbackRegistry = new Hashtable();
    protected AgentTeam agentTeam = null;
    private boolean bSupervisor = false;
    private int rtpCodec = 0;
    private boolean offeringSecConsult = false;
    private boolean offeringSecConsultWorkState = false;
    private int  primaryConsultContactId = -1;
    private String  primaryConsultContactIdStr = null;
    private String  primaryConsultCallerStr = null;
    /**
     * Values held in supervisorAssistStatus; each setter overwrites the last, so an emergency
     * request replaces a pending assist request.
     */
    public static final int NO_SUPVERVISOR_REQ_PENDING = 0;
    public static final int SUPERVISOR_ASSIST_REQ_PENDING = 1;
    public static final int EMERGENCY_CALL_REQ_PENDING = 2;

    public int getPrimaryConsultContactId() {
        return primaryConsultContactId;
    }

    public String getPrimaryConsultContactIdStr() {
        return primaryConsultContactIdStr;
    }

    public String getPrimaryConsultCallerStr() {
        return primaryConsultCallerStr;
    }

    private int supervisorAssistStatus = 0;
    private boolean OVERWRITE_CALLDATA = true;
    /**
     * Reason codes used by the system itself, for example ICD_EXTENSION_CHANGED passed to
     * moveAgentToLogoff by update(). All of them, 32749 to 32767, sit above MAX_REASONCODE
     * (32567).
     */
    public static final int AGT_RELOGON       = 32767;
    public static final int CLOSE_CAD         = 32766;
    public static final int CONN_DOWN         = 32765;
    public static final int CRS_FAILURE       = 32764;
    public static final int AGT_RNA           = 32763;
    public static final int AGT_OFFHOOK       = 32762;
    public static final int AGT_NON_ICD       = 32761;
    public static final int AGT_LOGON         = 32760;
    public static final int PHONE_DOWN        = 32759;
    public static final int WORK_TIMER_EXP    = 32758;
    public static final int CM_FAILOVER       = 32757;
    public static final int PHONE_UP          = 32756;
    public static final int CALL_ENDED        = 32755;
    public static final int DEVICE_RESTRICTED = 32754;
    public static final int LINE_RESTRICTED   = 32753;
    public static final int CANCEL_RESERVATION= 32752;
    public static final int AGENT_SKIPS       = 32751;
    public static final int ICD_EXTENSION_CHANGED = 32750;
    public static final int CANCEL_FEATURE    = 32749;

    public static final int MAX_REASONCODE    = 32567;
    private static final int AUTHENTICATE_SUCCESS  =  -1;
    private boolean provObserverInitializing = false;

    private int workStateCSQId = -1;
    private int deviceOffReasonCode = Resource.NO_REASON_CODE;
    /**
     * Per-agent lock, clock daemon and timer table for redirect forwarding, all created in the
     * private constructor.
     */
    private Object redirectFwdLock = null;
    private ClockDaemon redirectFwdClockDaemon = null;
    private Object timerId = null;
    private Hashtable redirectFwdTimerTable = null;
    protected User user = null;
    private int prevReasonCode = Resource.NO_REASON_CODE;
    private boolean needtoCheckIPv6 = false;
    private DecimalFormat timezoneFormat;
    private final boolean arbitraryConf = false;
    boolean TransferWithoutPCRFlag = false;
    protected boolean workFromAutoWork = false;

    /**
     * Takes the shared log, trace object and the RM, CM and CTI queues from the manager
     * singletons, and shares the manager's wrapup-timer clock daemon. Each agent gets its own
     * REDIRECT_FWD clock daemon.
     */
    private Agent(String agentName, String agentID, String extn, int numID,
                  int rgID, String firstName, String lastName)
    {
        name = agentName;
        this.firstName = firstName; this.lastName = lastName;
        id= agentID;
        iaqExtn = extn;
        numericID = numID;
        rsrcGroupID = rgID;
        trace = RsrcMgr.instance().getTraceObject();
        rmLog = RsrcMgr.instance().getLogObject();
        rmMsgQ = RsrcMgr.instance().getRmMsgQ();
        cmMsgQ = ContactMgr.instance().getCmMsgQ();
        ctiMsgQ = RsrcMgr.instance().getCTIMsgQ();
        monitoringContacts = new Hashtable(10);
        wrapupTimerCD = RsrcMgr.instance().getWrapupTimerClockDaemon();
        supervisorAssistStatus = 0;

        redirectFwdLock = new Object();
        redirectFwdClockDaemon = new ClockDaemon("REDIRECT_FWD", rmLog);
        redirectFwdTimerTable = new Hashtable(5);

        //For formatting timezone offset as string
        timezoneFormat = new DecimalFormat();
        // Always prints exactly five integer digits with an explicit sign and no grouping. For
        // example, 330 becomes "+00330" and -480 becomes "-00480". A value with more than five
        // digits keeps only its low five.
        timezoneFormat.setMaximumIntegerDigits(5);
        timezoneFormat.setMinimumIntegerDigits(5);
        timezoneFormat.setGroupingUsed(false);
        timezoneFormat.setPositivePrefix("+");
        timezoneFormat.setNegativePrefix("-");
    }

    /**
     * Used by subclasses; newIaqExtn starts equal to iaqExtn, so a new agent has no pending
     * extension change.
     */
    protected Agent(String agentName, String agentID, String extn, boolean autoAvail,
                    int numericID, int rsrcGroupID, boolean bSupervisor,
                    String firstName, String lastName)
    {
        this(agentName, agentID, extn, numericID, rsrcGroupID, firstName, lastName);
        this.autoAvail = autoAvail;
        this.newIaqExtn = extn;
        this.bSupervisor = bSupervisor;
    }

    /**
     * Call-control type 0 yields a JtapiAgent and 1 yields a JasminAgent. Any other type returns
     * null, so callers must handle a null result.
     */
    public static Agent newInstance(String agentName, String agentID,
                                    String extn, boolean autoAvail, int numericID,
                                    int rsrcGroupID, boolean bSupervisor,
                                    String firstName, String lastName)
    {
        if(SubsystemRmCm.instance().getCallControlType() == 0)
        {
            return new JtapiAgent(agentName, agentID, extn, autoAvail, numericID,
                                  rsrcGroupID, bSupervisor, firstName, lastName);
        }
        else if(SubsystemRmCm.instance().getCallControlType() == 1)
        {
            return new JasminAgent(agentName, agentID, extn, autoAvail,
                                   numericID, rsrcGroupID, bSupervisor,
                                   firstName, lastName);
        }
       return null;
    }

    /**
     * Returns the ICD extension of this agent.
     * @return The ICD extension.
     */
    public String getIaqExtension()
    {
        return iaqExtn;
    }

    /**
     * Sets the iaq Extension
     * @param extn The extension
     */
    public void setIaqExtension(String extn)
    {
        iaqExtn = extn;
    }


    /*
     * Returns the IAQ extension from the latest configuration update of the agent.
     */

    public String getNewIaqExtension()
    {
        return newIaqExtn;
    }

    /**
     * Copies every configured attribute under the agent's lock and clears the deleted flag, so a
     * re-added agent is live again. iaqExtn itself is left unchanged here; it is only compared
     * against the new extension.
     */
    public void update(AgentData ad)
    {
      synchronized(this)
      {
        newIaqExtn = ad.getIAQExtension();
        setNumericID(ad.getNumericID());
        autoAvail = ad.getAutoAvailable();
        rsrcGroupID = ad.getResourceGroupID();
        id = ad.getUserID();
        name = ad.getFullName(); firstName = ad.getFirstName(); lastName = ad.getLastName();
        bSupervisor = 2 == ad.getType();
        deleted = false;

        // The test here is case-sensitive, but the logoff test below ignores case. An extension
        // that differs only in letter case is therefore remapped but does not log the agent off.
        if(getState() == 1 && !(ad.getIAQExtension().equals(iaqExtn)))
        {    //If agent is logged on, update extension to resource mapping
             // The new extension is mapped only if it is unmapped or already resolves to this
             // agent's ID (case-insensitive). If it is held by another ID, it is left alone and
             // only logged.
             String agentID = RIMgr.instance().getResID(ad.getIAQExtension());
             if(agentID == null || agentID.equalsIgnoreCase(id))
             {
                 RIMgr.instance().putExtnToResIDMapping(ad.getIAQExtension(), id);
             }
             else
            {
               if (rmLog.isEnabled(DEBUG))
               {
                  rmLog.debug("Not invoking putExtnToResIDMapping because agentID: " + agentID +
                            " exists in that table");
               }
            }
            // The old extension is then freed. If the manager returns an agent for the old
            // extension and this ID, the old extension is pointed at that agent's ID; otherwise
            // its mapping is removed.
            Agent otherAgt = RsrcMgr.instance().getAgentFromRsrcMgr(getIaqExtension(), id);
            if(otherAgt!=null)
            {
                RIMgr.instance().putExtnToResIDMapping(otherAgt.getIaqExtension(),
				otherAgt.getID());
            }
            else
            {
                RIMgr.instance().removeExtnToResIDMapping(getIaqExtension());
            }
        }
        // The trace reads agentTeam.getTeamID(), so it expects the team to be assigned whenever
        // XDEBUG is enabled.
        if(rmLog.isEnabled(XDEBUG))
        {
            StringBuffer traceStr = new StringBuffer("Updating ");
            traceStr.append(id).append("'s Auto-Avail to ").append(autoAvail).append(", numeric ID to ").append(numericID).append(", rsrcGroupID to ").append(rsrcGroupID);
            traceStr.append(", assignedTeamID to ").append(agentTeam.getTeamID()).append(", newIaqExtn to ").append(newIaqExtn);
            traceStr.append(", name to ").append(name);
            traceStr.append(", supervisor to ").append(bSupervisor);

            rmLog.debug(XDEBUG, traceStr.toString());
        }

            //If the iaq extn has changed, logoff agent.
            if(!ad.getIAQExtension().equalsIgnoreCase(getIaqExtension()))
            {
                // The logoff runs whatever the agent's state and uses ICD_EXTENSION_CHANGED as the
                // reason. It still runs under the lock taken at the top of update().
                rmLog.debug("Agent ICD Extension changed !, logging off Agent: " +
                            id + " Old Extension: " + iaqExtn +
                            " New Extension:" + newIaqExtn);
                moveAgentToLogoff(ICD_EXTENSION_CHANGED);
            }
      }
    }

    private boolean deleted = false;

    /**
     * Only sets flags; the agent is not removed from any table here, and a later update() resets
     * deleted to false.
     */
    public void markDeleted()
    {
        newIaqExtn = "";
        deleted = true;
    }

    public boolean isDeleted()
    {
        return deleted;
    }

    public String getIPAddress()
    {
        return ipAddress;
    }

    public void setIPAddress(String ipAddress)
    {
        this.ipAddress = ipAddress;
    }

    public int getDeviceState()
    {
        return deviceState;
    }

    public void setAutoAvail(boolean autoAvail)
    {
        this.autoAvail = autoAvail;
    }

    public boolean getAutoAvail()
    {
        return autoAvail;
    }

    /**
     * The trace is written before the assignment, so it shows both the new state and the state
     * being replaced.
     */
    public void setDeviceState(int devState)
    {
        if(rmLog.isEnabled(XDEBUG))
        {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id).append(" .setDeviceState(").append(Resource.convertDeviceStateToStr(devState));
            traceStr.append(") from ").append(Resource.convertDeviceStateToStr(deviceState));
            rmLog.debug(XDEBUG, traceStr.toString());
        }
        deviceState=devState;
    }

    public AgentTeam getAgentTeam() {
        return agentTeam;
    }

    public void setAgentTeam(AgentTeam agentTeam) {
        this.agentTeam = agentTeam;
    }

    public boolean isSupervisor()
    {
        return bSupervisor;
    }

    public void setSupervisor(boolean bFlag)
    {
        bSupervisor = bFlag;
    }

    /**
     * Allocates the RI and does book keeping.
     * @param ct The contact need to be allocated.
     * @exception InvalidStateTransitionException
     * @exception ContactInactiveException
     */
    @Override
    public void allocateRsrc(Contact ct)
        throws InvalidStateTransitionException,
               ContactInactiveException
    {
        if(rmLog.isEnabled(DEBUG))
        {
             StringBuffer traceStr = new StringBuffer("Agent ");
             traceStr.append(id).append(".allocateRsrc(").append(ct.getICDContactID()).append(")");
             rmLog.debug(traceStr.toString());
        }

        super.allocateRsrc(ct);

        if(ct instanceof CallContact)
        {
            CallContact callContact = (CallContact) ct;
            com.cisco.call.CallContact appContact =
                (com.cisco.call.CallContact) callContact.getAppContact();

            CallDataContext callDataContext = getCallDataContext(appContact);
            setWrapupData(callContact.getICDContactIDStr(),
                          callDataContext.getVariable(15));
         }
    }

    public void setSupervisorAssistRequested()
    {
       supervisorAssistStatus = Agent.SUPERVISOR_ASSIST_REQ_PENDING;
    }

    public void setEmergencyCallRequested()
    {
       supervisorAssistStatus = Agent.EMERGENCY_CALL_REQ_PENDING;
    }

    public void resetSupervisorAssistStatus()
    {
       supervisorAssistStatus = Agent.NO_SUPVERVISOR_REQ_PENDING;
    }

   
    public boolean getProvObserverInitializingFlag()
    {
      return provObserverInitializing;
    }

    @Override
    public String toString()
    {
        return "Rsrc Name:" + name + " ID:" + id + " IAQ Extn:" + iaqExtn;
    }

    /**
     * Starts the manager's workflow with this agent's ID and the ESD ID in private context slots.
     * If a slot cannot be set, the error is logged and the workflow is not started. If creating or
     * invoking the task throws WFException, the resource is made available to ESDs before the
     * error is logged.
     */
    public void insertRsrcIntoArl(int esdID)
    {
        if(rmLog.isEnabled(XDEBUG))
        {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id).append(" .insertRsrcIntoArl(").append(esdID).append(")");
            rmLog.debug(XDEBUG, traceStr.toString());
        }
        WFWorkflowTask task= null;
        WFContext context = null;
        WFInvoker invoker = RsrcMgr.instance().getInvoker();
        try
        {
            task = invoker.createWorkflowTask(RsrcMgr.instance().getRmWf());
            context = task.getContextPrivate();
            try
            {
                context.setValue(RsrcMgr.instance().resIDPrivIndex, id);
                context.setValue(RsrcMgr.instance().esdIDPrivIndex, new Integer(esdID));
            }
            catch(IllegalArgumentException e)
            {
                rmLog.log("ERROR_CONFIGURING_WF", new Object[]{RsrcMgr.getModuleInfo(), "Unable to set private ctx variables",new Integer(esdID), id, e});
                return;
            }
            invoker.invoke(task, true);
        }
        catch(WFException e)
        {
            makeRsrcAvailableToESDs();
            rmLog.log("ERROR_INVOKING_WF", new Object[]{RsrcMgr.getModuleInfo(), e});
        }
    }

    /**
     * Runs every handler under the agent's lock, the same lock update() takes. Message IDs without
     * a case fall to the empty default and are dropped silently. A mismatch between an ID and its
     * message class would fail at the cast.
     */
    @Override
    public void processMsg(RsrcMgrMsg msg)
        throws InvalidStateTransitionException
    {
      synchronized(this)
      {
        switch(msg.getID())
        {
            case 6:
                processADOutOfServiceMsg((ADOutOfServiceMsg)msg); break;

            case 7:
                //Device is now InService
                processDeviceInSrvMsg((DeviceInServiceMsg)msg); break;

            case 8:
                //Device is now out of service
                processDeviceOutOfSrvMsg((DeviceOutOfServiceMsg)msg); break;

            case 29:
                processSessionRTPStartedMsg((SessionRTPStartedMsg) msg); break;

            case 30:
                processSessionRTPStoppedMsg((SessionRTPStoppedMsg) msg); break;

            case 25:
                processCTICloseRequest((CTICloseReqMsg)msg); break;

            case 22:
                  processCTISetAgentStateReqMsg((CTISetAgentStateReqMsg)msg); break;

            case 36:
                  processCTIQueryAgentStateReqMsg((CTIQueryAgentStateReqMsg)msg); break;

            case 37:
                  processCTIQueryCSDAgentStatisticsReqMsg((CTIQueryCSDAgentStatisticsReqMsg)msg); break;

            case 55:
                  processCTIQueryAgentQueueStatisticsReqMsg((CTIQueryAgentQueueStatisticsReqMsg)msg); break;

            case 52:
                processWrapupTimerFiredMsg((WrapupTimerFiredMsg)msg); break;

            case 40:
                processStartMonitorMsg((StartMonitorReqMsg)msg); break;

            case 41:
                processStopMonitorMsg((StopMonitorReqMsg)msg); break;
                
        
            case 92:
                  processOutboundSetAgentStateReqMsg((OutboundSetAgentStateReqMsg)msg); break;

            default:
        }
      }
    }

    /**
     * @brief Return the state of agent and CSQs in which he is enrolled.
     *
     * This method queries an agent's status and returns the state of the agent.  Apart from the
     * state the method will also return an array of enrolled CSQs and also the CSQ that the
     * agent is currently working on.
     *
     * @param msg an object with an agent ID and handler ID of the query to be processed.
     */

    private void processCTIQueryAgentStateReqMsg(CTIQueryAgentStateReqMsg msg)
    {
        // Builds the reply from three sources: the CSQ ID list from getESDIDs(), the list count
        // from esdsList.size(), and the selected skill group. The skill group defaults to -1 when
        // none is known.
        Vector csqIDList = getESDIDs();
        int selectedSkillGroup = -1;

        // In state 8 the CSQ stored in workStateCSQId is reported. Otherwise the CSQ is the
        // selected ESD of the current IAQ contact, which stays -1 when there is no such contact or
        // no ESD was selected.
        if (state == 8) {
            selectedSkillGroup = workStateCSQId;
        }
        else {
            Contact iaqCt = getIAQContact();
            if(iaqCt != null) {
                ESD selectedEsd =  ((CallContact)iaqCt).getSelectedEsd();
                if(selectedEsd != null) {
                    selectedSkillGroup = selectedEsd.getID();
                }
            }
        }

        // The agent's extension, instrument and ID are echoed from the request rather than taken
        // from this object, and the reply goes back on the request's socket.
        CTIQueryAgentStateConfMsg conf =
            new CTIQueryAgentStateConfMsg(msg.getReqID(),
                                          convertStateToADState(), // convert wfos state to unified state
                                          esdsList.size(),
                                          csqIDList,
                                          msg.getAgentExtension(),
                                          msg.getAgentInstrument(),
                                          msg.getAgentID(),
                                          selectedSkillGroup,
                                          msg.getSocket());
        postCTIMessage(conf);
    }

    /**
     * Returns the current statistics of CSDAgent
     * @param msg
     */

 private void processCTIQueryCSDAgentStatisticsReqMsg(CTIQueryCSDAgentStatisticsReqMsg msg)
 { 
        // Statistics are computed afresh for this agent's ID on each request; the queue-length sum
        // and oldest-contact maximum are narrowed to int for the reply.
        AgentQueueStatus stats = new AgentQueueStatus(id);
        CTIQueryCSDAgentStatisticsConf conf =
            new CTIQueryCSDAgentStatisticsConf(msg.getReqID(),
                                               msg.getRsrcID(),
                                               (int) stats.getSumQueueLength(),
                                               (int) stats.getMaxOldestContact(),
                                               msg.getSocket());
        postCTIMessage(conf);
    }


    private void processCTIQueryAgentQueueStatisticsReqMsg(CTIQueryAgentQueueStatisticsReqMsg msg)
    {
       // Same figures as the CSD statistics query, but sent in a queue-statistics confirmation.
       // The failure path posts error code 88019, addressed by the request's invoke ID rather than
       // its request ID.
       AgentQueueStatus stats = new AgentQueueStatus(id);

        //Check to avoid NullpointerException if stats is null
        if (stats == null)
        {
          CTIFailureConfMsg failureMsg = new CTIFailureConfMsg(msg.getInvokeId(), 88019,
				      "AgentQueueStatus is null",msg.getSocket());
          postCTIMessage(failureMsg);
          return;
        }

        CTIQueryAgentQueueStatisticsConfMsg conf =
            new CTIQueryAgentQueueStatisticsConfMsg(msg.getReqID(),
                                               msg.getRsrcID(),
                                               (int) stats.getSumQueueLength(),
                                               (int) stats.getMaxOldestContact(),
                                               msg.getSocket());
        postCTIMessage(conf);
        
        
    }

    /**
     * Protected hook that returns true here; the return value's use is decided by its callers.
     */
    protected boolean processSASReqProtocolDependent(CTISetAgentStateReqMsg msg) {
        return true;
    }

}// End class Agent
