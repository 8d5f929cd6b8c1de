package com.cisco.wf.subsystems.rmcm;
import com.cisco.audit.AuditLogProvider;
import com.cisco.contact.ContactInactiveException;
import com.cisco.executor.ClockDaemon;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.user.User;
import com.cisco.util.ReasonCodes;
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
import com.cisco.wf.subsystems.rmcm.msgs.UserAuthJobResponse;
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

public class Agent extends Resource  implements ReasonCodes, LogLevels, LogRealTimeFailures, Mnemonics, SessionMsgHandler
{
    private static final int FORCE_LOGOUT = 255;
    private static final String BA_STATUS_AGENT_OUTBOUND = "CO";
    private static final String BA_STATUS_AGENT_OUTBOUND_TRANSFER_CONFERENCE = "ZO";
    private static final String BA_STATUS = "BAStatus";
    private static final String BA_CUSTOMER_NUMBER = "BACustomerNumber";
    private static final String BA_TIME_ZONE = "BATimeZone";
    private static final String BA_BUDDY_NAME = "BABuddyName";
    private static final String BA_ACCOUNT_NUMBER = "BAAccountNumber";
    private static final String BA_DIALED_LIST_ID = "BADialedListID";
    private static final String BA_CAMPAIGN_ID = "BACampaignID";
    private static final String BA_CAMPAIGN = "BACampaign";
    protected String iaqExtn;
	protected String previousIaqExtn; 
    /**
     * A single audit provider is shared by all agents.
     */
    protected static final AuditLogProvider auditLogProvider = new AuditLogProvider("Cisco Unified CCX Engine");
	protected String newIaqExtn;
    protected int deviceState;
    protected MsgQ cmMsgQ;
    protected MsgQ ctiMsgQ;
    private boolean autoAvail;
    private boolean autoWork;
    private int wrapupTime;
    protected ClockDaemon wrapupTimerCD;
    protected Object timerID;
    protected MsgQ rmMsgQ;

	protected String ipAddress;
	
	private static int IAQ_EXTN_LOOKUP_TIMEOUT = 1000;
    private Vector activeCalls;
    private Hashtable tpccCallbackRegistry;
    protected AgentTeam agentTeam;
    private boolean bSupervisor;
    
    private int rtpCodec = 0; // should be 0 initially
    private boolean offeringSecConsult;
    private boolean agentLogout;
    public int getAnnouncementGCID() {
		return announcementGCID;
	}



	public void setAnnouncementGCID(int announcementGCID) {
		this.announcementGCID = announcementGCID;
	}

	private int announcementGCID;
    private short retryCount;
    private boolean offeringSecConsultOrBTDuringWorkState;    
    private int primaryConsultContactId;
    private String primaryConsultContactIdStr;
    private String primaryConsultCallerStr;
    /**
     * supervisorAssistStatus always holds one of these three values, set by the three methods
     * below.
     */
    public static final int NO_SUPVERVISOR_REQ_PENDING = 0; 
    public static final int SUPERVISOR_ASSIST_REQ_PENDING = 1;
    public static final int EMERGENCY_CALL_REQ_PENDING = 2;
    
    
    public int getPrimaryConsultContactId()
	{
		return primaryConsultContactId;
	}



	public String getPrimaryConsultContactIdStr()
	{
		return primaryConsultContactIdStr;
	}



	public String getPrimaryConsultCallerStr()
	{
		return primaryConsultCallerStr;
	}



	private int supervisorAssistStatus ;
    private boolean OVERWRITE_CALLDATA =  true;
    private static final int AUTHENTICATE_SUCCESS = -1;
    private boolean provObserverInitializing;
    private int workStateCSQId;
    private int deviceOffReasonCode;

	/**
	 * Whether a silent monitoring of this agent has been requested
	 */
	private boolean silentMonitorRequested;
	/**
	 * Whether this agent is being silently monitored
	 */
	private boolean silentMonitoredStatus;
    
	private boolean cucmBasedRecordingStatus;
    private int silentMonitoringCallID;

	// Call id of the consult call used for a supervisor barge-in
	private String bargeInConsultCallId = null;

	/**
	 * Object to be held to lock the redirect feature timer request.
	 */
	private Object redirectFwdLock;
	/**
	 * Object to which redirect forward call requests will be queued.
	 */
	private ClockDaemon redirectFwdClockDaemon ;
	/**
	 * Object used as the id associated to the redirect timer.
	 */
	private Object timerId;
	/**
	 * Hashtable that keeps the redirect forward timer Ids.
	 */
	private Hashtable redirectFwdTimerTable;	
	
	protected User user;

    private int prevReasonCode;
	/**
	 * This flag is used to track whether the Agent is deleted.
	 */
	private boolean deleted ;

	private boolean needtoCheckIPv6;
	private DecimalFormat timezoneFormat;
	private final boolean arbitraryConf = false;
	
	boolean TransferWithoutPCRFlag = false;
	
    protected boolean workFromAutoWork = false;

	private static final int AGENT_DN_MAX_LENGTH = 15;
    
    /**
     * The shared message queues, trace, log and wrapup clock are taken from the RsrcMgr and
     * ContactMgr singletons. Both must exist before any agent is built.
     */
    private Agent(String agentName,
                  String agentID,
                  String extn,
                  int numID,
                  int rgID,
                  String firstName,
                  String lastName)
    {
        iaqExtn = null;
        previousIaqExtn = null;
        newIaqExtn = null;
        deviceState = 0;
        cmMsgQ = null;
        ctiMsgQ = null;
        autoAvail = true;
        autoWork = false;
        wrapupTime = 0;
        wrapupTimerCD = null;
        ipAddress = null;
        timerID = null;
        rmMsgQ = null;
        activeCalls = new Vector();        
        tpccCallbackRegistry = new Hashtable();
        agentTeam = null;
        bSupervisor = false;
        offeringSecConsult = false;
        agentLogout = false;        
        announcementGCID=0;
        retryCount = 0;
        offeringSecConsultOrBTDuringWorkState = false;
        primaryConsultContactId = -1;
        primaryConsultContactIdStr = null;
        primaryConsultCallerStr = null;
        supervisorAssistStatus = NO_SUPVERVISOR_REQ_PENDING;
        OVERWRITE_CALLDATA =  true;
        provObserverInitializing = false;
        workStateCSQId = -1;
        deviceOffReasonCode = Resource.NO_REASON_CODE;
        silentMonitorRequested=false;
        silentMonitoredStatus=false;
        cucmBasedRecordingStatus =false;
        silentMonitoringCallID=-1;
		bargeInConsultCallId = null;
		timerId=null;
		user=null;
        prevReasonCode = Resource.NO_REASON_CODE;
		deleted = false;
		needtoCheckIPv6 = false;

        name = agentName;
        this.firstName = firstName;
        this.lastName = lastName;
        id = agentID;
        iaqExtn = extn;
        // At creation the previous extension equals the current one, so nothing looks changed yet.
        previousIaqExtn = extn;
        numericID = numID;
        rsrcGroupID = rgID;        
        trace = RsrcMgr.instance().getTraceObject();
        rmLog = RsrcMgr.instance().getLogObject();
        rmMsgQ = RsrcMgr.instance().getRmMsgQ();
        cmMsgQ = ContactMgr.instance().getCmMsgQ();
        ctiMsgQ =  RsrcMgr.instance().getCTIMsgQ();        
        wrapupTimerCD = RsrcMgr.instance().getWrapupTimerClockDaemon();
        supervisorAssistStatus = NO_SUPVERVISOR_REQ_PENDING;
		redirectFwdLock = new Object();
		// Each agent owns a separate redirect-forward ClockDaemon and timer table, so redirect
		// timers are kept per agent.
		redirectFwdClockDaemon = new ClockDaemon("REDIRECT_FWD",rmLog);
		redirectFwdTimerTable = new Hashtable(5);
		// Time zone values are printed with exactly five digits and an explicit sign, and no
		// grouping. For example, 330 gives "+00330" and -500 gives "-00500". A value over five
		// digits loses its high-order digits: 123456 gives "+23456".
		timezoneFormat = new DecimalFormat();
		timezoneFormat.setMaximumIntegerDigits(5);
		timezoneFormat.setMinimumIntegerDigits(5);
		timezoneFormat.setGroupingUsed(false);
		timezoneFormat.setPositivePrefix("+");
		timezoneFormat.setNegativePrefix("-");
    }

    /**
     * Constructor
     * @param agentID the agent ID string
     * @param extn the default extension the agent is to use
     * @param numericID the agent's numeric ID
     * @param rsrcGroupID the agent's resource group ID
     */
    protected Agent(String agentName,
                    String agentID,
                    String extn,
                    boolean autoAvail,
                    int numericID,
                    int rsrcGroupID,
                    boolean bSupervisor,
                    String firstName,
                    String lastName)
    {
        // autoAvail defaults to true in the private constructor and is overwritten here.
        // newIaqExtn starts out equal to the current extension.
        this(agentName, 
             agentID, 
             extn, 
             numericID, 
             rsrcGroupID, 
             firstName, 
             lastName);
        this.autoAvail = autoAvail;
        newIaqExtn = extn;
        this.bSupervisor = bSupervisor;
    }

    // Creates the agent for the configured call control type.
    public static Agent newInstance(String agentName,
                                    String agentID,
                                    String extn,
                                    boolean autoAvail,
                                    int numericID,
                                    int rsrcGroupID,
                                    boolean bSupervisor,
                                    String firstName,
                                    String lastName)
    {
        // Call control type 0 builds a JtapiAgent and 1 builds a JasminAgent. Any other value
        // returns null, so callers must check the result.
        if (SubsystemRmCm.instance().getCallControlType() == 0)
			return new JtapiAgent(agentName, agentID, extn, autoAvail,
								  numericID, rsrcGroupID, bSupervisor,
								  firstName, lastName);
        else if (SubsystemRmCm.instance().getCallControlType() == 1)
			return new JasminAgent(agentName, agentID, extn, autoAvail,
								   numericID, rsrcGroupID, bSupervisor,
								   firstName, lastName);
		else
			return null;
    }

    /**
     * Returns the extension the agent is currently using.
     * @return the agent's current extension, or null if not logged in
     */
    public String getIaqExtension()
	{
		return iaqExtn;
	}

    /**
     * Sets the extension the agent is currently using.
     * @param extn the agent's current extension
     */
    public void setIaqExtension(String extn)
	{
		iaqExtn = extn;
	}

    /**
     * Returns the new IAQ extension of the agent
     * @return the agent's new extension
     */
	public String getNewIaqExtension()
	{
		return newIaqExtn;
	}

	/**
	 * Applies changed configuration to a live agent. It locks the same monitor as processMsg, so
	 * state messages never see a half-updated agent.
	 */
	public void update(AgentData ad)
	{
 		// Need synchronized modifier because of updating fields.
		synchronized(this)
		{
			// Set PrevIaq to new and set new to the updated extension
			previousIaqExtn = newIaqExtn;
			newIaqExtn = ad.getIAQExtension();
			setNumericID(ad.getNumericID()); // update numeric id in resource
			autoAvail = ad.getAutoAvailable();  // Update autoAvail
			rsrcGroupID = ad.getResourceGroupID(); // update rsrcgrpid 
			id = ad.getUserID(); // update agent id 
			name = ad.getFullName(); // update name
			firstName = ad.getFirstName(); // update first name 
			lastName = ad.getLastName(); // update last name  
			// Only type 2 makes the agent a supervisor; any other type clears the flag.
			bSupervisor = (2 == ad.getType()); // bSupervisor
			// Set deleted flag to false, as the agent is present while updating.
			deleted = false;
			
			// A changed extension while in state 1 moves the extension-to-resource mapping. The
			// new extension is mapped only if the table already names this agent, compared without
			// case. The old extension is handed to another agent found on it, or removed when none
			// is found.
			if(getState() == 1 && !ad.getIAQExtension().equals( iaqExtn ))
			{
				String agentID = RIMgr.instance().getResID(ad.getIAQExtension());
				if(agentID != null && agentID.equalsIgnoreCase(id))
					RIMgr.instance().putExtnToResIDMapping(ad.getIAQExtension(), id);
				else if( rmLog.isEnabled(DEBUG))
     				rmLog.debug("Not invoking putExtnToResIDMapping because agentID: "+agentID+" exists in that table");
				
				Agent otherAgt = RsrcMgr.instance().getAgentFromRsrcMgr( getIaqExtension(), id  );
				if(  otherAgt != null )
					RIMgr.instance().putExtnToResIDMapping( otherAgt.getIaqExtension(), otherAgt.getID()  );
				else
					RIMgr.instance().removeExtnToResIDMapping(getIaqExtension()); 				
			}
			if (rmLog.isEnabled(XDEBUG))
			{
				StringBuffer traceStr = new StringBuffer("Updating ");
				traceStr.append(id).append("'s ");
				traceStr.append("Auto-Avail to ").append(autoAvail).append(", ");
				traceStr.append("numeric ID to ").append(numericID).append(", ");
				traceStr.append("rsrcGroupID to ").append(rsrcGroupID).append(", ");
				traceStr.append("assignedTeamID to ").append(agentTeam.getTeamID()).append(", ");	
				traceStr.append("newIaqExtn to ").append(newIaqExtn).append(", ");
				traceStr.append("name to ").append(name).append(", ");
				traceStr.append("supervisor to ").append(bSupervisor);
				rmLog.debug(XDEBUG, traceStr.toString());
			}
	        
			// The comparison here ignores case, unlike the equals check above, so a change in
			// letter case alone does not force a logoff. iaqExtn keeps the old value; the new one
			// waits in newIaqExtn.
			if (!ad.getIAQExtension().equalsIgnoreCase(this.getIaqExtension())) {
				rmLog.debug("Agent ICD Extension changed !, logging off Agent: " + id + " Old Extension: " + iaqExtn
						   		        + " New Extension:" + newIaqExtn);
				moveAgentToLogoff(32750);
			} // end if !equal
	    
		}  // end synchronized
		
	}

	
	public String getPreviousIaqExtn() {
		return previousIaqExtn;
	}

	public void setPreviousIaqExtn(String val){
		previousIaqExtn = val;
	}

	/**
     * Marks the agent as deleted and sets the new iaq extn field to empty string.
     */
    public void markDeleted(){
    	newIaqExtn = "";
    	
    	deleted = true;
    }

    public boolean isDeleted()
    {
        return ( deleted );
    }


	public String getIPAddress()
	{
		return ipAddress;
	}

	
    /**
     * Sets the IP address of the agent
     * @param ipAddress the agent's IP address
     */
	public void setIPAddress(String ipAddress)
	{
		this.ipAddress = ipAddress;
	}

	public boolean isAgentLogout(){
		return (agentLogout );
	}


    public void setAgentLogout(boolean logout){
		agentLogout = logout;
	}
  
	public short getRetryCount() {
		return retryCount;
	}



	public void resetRetryCount() {
		retryCount = 0;
	}
    
	public void incrementRetryCount() {
		// retryCount is a short, so it wraps to a negative value after 32767 increments unless
		// resetRetryCount is called.
		retryCount++;
	}
	
    /**
     * Returns the agent Device state
     * @return the agent's device state
     */
    public int getDeviceState() {
		return deviceState;
    }

    /**
     * Sets the autoAvail field
     */
    public void setAutoAvail(boolean autoAvail){
		this.autoAvail = autoAvail;
	}

    /**
     * Returns the autoAvail field
     */
    public boolean getAutoAvail() {
		return autoAvail;
	}

    /**
     * Sets the agent Device state
     * @param devState the device state to set
     */
    public void setDeviceState(int devState)
    {
     	// The trace is written before the assignment, so it shows both the old and the new device
     	// state.
     	if (rmLog.isEnabled(XDEBUG)) 
     	{
   			StringBuffer traceStr = new StringBuffer("Agent ");
			traceStr.append(id).append(" .setDeviceState(");
			traceStr.append(Resource.convertDeviceStateToStr(devState)).append(") ");
			traceStr.append("from ").append(Resource.convertDeviceStateToStr(deviceState));
			rmLog.debug(XDEBUG, traceStr.toString());	
     	}
    	
    	deviceState = devState;
    }

    /**
     * Returns the team to which the agent is logged in
     * @return the agent's current team
     */
    public AgentTeam getAgentTeam()
	{
		return agentTeam;
	}

    /**
     * Sets the team to which the agent is logged in
     * @param agentTeam the team to which the agent is to be associated.
     */
    public void setAgentTeam(AgentTeam agentTeam)
	{
		this.agentTeam = agentTeam;
	}

    /**
     * Is the agent a supervisor
     * @return boolean indicating whether the agent is a supervisor
     */
    public boolean isSupervisor()
	{
		return this.bSupervisor;
	}
    
    /**
     * Set/Reset the agent's supervisor state
     * @param bFlag boolean indicating whether the agent is a supervisor
     */
    public void setSupervisor(boolean bFlag)
	{
		this.bSupervisor = bFlag;
	}

    @Override
    public void allocateRsrc(Contact ct)
		throws InvalidStateTransitionException, ContactInactiveException
    {

		if (rmLog.isEnabled(DEBUG))
		{
			StringBuffer traceStr = new StringBuffer("Agent ");
			traceStr.append(id).append(".allocateRsrc(");
			traceStr.append(ct.getICDContactID()).append(")");
			rmLog.debug(traceStr.toString());
		}
		// The base class allocates first. Call data is fetched only for call contacts, and only
		// after that allocation succeeds.
		super.allocateRsrc(ct);
		
		if (ct instanceof CallContact)
		{
			CallContact callContact = (CallContact) ct;
			com.cisco.call.CallContact appContact = (com.cisco.call.CallContact) callContact.getAppContact();
			getCallDataContext( appContact );
		} // end if CallContact
		
    }

    public void setSupervisorAssistRequested()
	{
		supervisorAssistStatus = SUPERVISOR_ASSIST_REQ_PENDING;
		
	}
    public void setEmergencyCallRequested()
	{
		supervisorAssistStatus = EMERGENCY_CALL_REQ_PENDING;
		
	}
    public void resetSupervisorAssistStatus()
	{
		supervisorAssistStatus = NO_SUPVERVISOR_REQ_PENDING;
		
	}
    
	 public void setSilentMonitorRequested(boolean request){
	 	silentMonitorRequested=request;
	 	rmLog.debug(XDEBUG5,"Agent.java: Agent.setSilentMonitorRequested("+request+"):"+name+":SilentMonitorRequested="+silentMonitorRequested);	 		 	
	 }


	public boolean getSilentMonitorRequested(){
		rmLog.debug(XDEBUG5,"Agent.java:inside Agent.getSilentMonitorRequested():"+name+":SilentMonitorRequested="+silentMonitorRequested);	 		 	
		return silentMonitorRequested;
	}    
	
	public boolean isSilentMonitored(){
		return silentMonitoredStatus;
	}

	public void setSilentMonitoredStatus(boolean silentMonitoredStatus){
		this.silentMonitoredStatus=silentMonitoredStatus;				
	}
	
	public int getSilentMonitoringCallID(){
		return silentMonitoringCallID;
	}
	
	public void setSilentMonitoringCallID(int callID){
		this.silentMonitoringCallID=callID;				
	}

	
	public void setCucmBasedRecordingStatus(boolean recordingStatus){
		cucmBasedRecordingStatus = recordingStatus;
	}
	
	public boolean getCucmBasedRecordingStatus(){
		return cucmBasedRecordingStatus ;
	}

	public boolean getProvObserverInitializingFlag(){
		return provObserverInitializing;
	}

	public String getBargeInConsultCallId(){
		return bargeInConsultCallId;
	}

	public void setBargeInConsultCallId(String consultCallId) {
		this.bargeInConsultCallId = consultCallId;
	}
	
			
    @Override
    public String toString()
    {
		StringBuffer displayStr = new StringBuffer("Rsrc Name:");
		displayStr.append(name).append(" ID:").append(id).append(" IAQ Extn:").append(iaqExtn);

		return displayStr.toString();
    }

    /**
     * Invokes the insert resource operation of the ARL workflow
     * @param esdID the ID of the ESD to which the resource is being added
     */
    public void insertRsrcIntoArl(int esdID)
    {
		if (rmLog.isEnabled(XDEBUG))
		{
			StringBuffer traceStr = new StringBuffer("Agent ");
			traceStr.append(id).append(" .insertRsrcIntoArl(");
			traceStr.append(esdID).append(")");
			rmLog.debug(XDEBUG, traceStr.toString());
		}
		
		WFWorkflowTask task = null;
		WFContext context = null;
		WFInvoker invoker = RsrcMgr.instance().getInvoker();

		// Only a WFException falls back to making the resource available directly. This covers a
		// failure in createWorkflowTask as well as in invoke.
		try
		{
			task = invoker.createWorkflowTask(RsrcMgr.instance().getRmWf());
			context = task.getContextPrivate();
			try
			{
				context.setValue(RsrcMgr.instance().resIDPrivIndex, id);
				context.setValue(RsrcMgr.instance().esdIDPrivIndex, esdID);
			}
			catch(IllegalArgumentException iae)
			{
				rmLog.log("ERROR_CONFIGURING_WF", new Object[] {RsrcMgr.getModuleInfo(), "Unable to set private ctx variables", esdID, id, iae});
				// An error setting a context variable returns before invoke and skips the
				// direct-availability fallback, so the resource is not offered to its ESDs here.
				return;
			}
			// Passing true starts the ARL workflow with the resource ID and ESD ID already set in
			// its private context.
			invoker.invoke(task, true);
		}
		catch (WFException we)
		{
            // The workflow could not be started, so make the rsrc
            // available to its ESDs directly.
          synchronized(RsrcMgr.instance().getResourceMeshListGroup()){
              makeRsrcAvailableToESDs();
          }                  
  
            rmLog.log("ERROR_INVOKING_WF", new Object[] {RsrcMgr.getModuleInfo(), we});
        }

     }
    

    @Override
    public void processMsg(RsrcMgrMsg msg)
		throws InvalidStateTransitionException
    {
 		// All message handling for one agent runs under the agent's own monitor. A message ID that
 		// no case matches is dropped silently.
 		synchronized(this)
		{
			switch (msg.getID())
			{
				case 22 :
					processCTISetAgentStateReqMsg((CTISetAgentStateReqMsg) msg);
					break;
				case 92 :
					processOutboundSetAgentStateReqMsg((OutboundSetAgentStateReqMsg) msg); 
					break;
				case 36 :
					processCTIQueryAgentStateReqMsg((CTIQueryAgentStateReqMsg) msg);
					break;
				case 37 :
					processCTIQueryCSDAgentStatisticsReqMsg((CTIQueryCSDAgentStatisticsReqMsg) msg);
					break;
				case 7 :
					processDeviceInSrvMsg((DeviceInServiceMsg) msg);
					break;
				case 8 :
					processDeviceOutOfSrvMsg((DeviceOutOfServiceMsg) msg);
					break;
				case 52:
					processWrapupTimerFiredMsg((WrapupTimerFiredMsg)msg);
					break;
				case 29 :
					processSessionRTPStartedMsg((SessionRTPStartedMsg)msg);
					break;
				case 30 :
					processSessionRTPStoppedMsg((SessionRTPStoppedMsg)msg);
					break;
				case 6 :
					processADOutOfServiceMsg((ADOutOfServiceMsg)msg);
					break;					
				case 25:
					processCTICloseRequest((CTICloseReqMsg)msg);
					break;
				case 101:
					processUserAuthJobResponse((UserAuthJobResponse)msg);
					break;		
				case 55:
					processCTIQueryAgentQueueStatisticsReqMsg((CTIQueryAgentQueueStatisticsReqMsg)msg);
					break;
			}
		}
    }

	private void processCTIQueryAgentStateReqMsg(CTIQueryAgentStateReqMsg msg)
	{
        CTIQueryAgentStateConfMsg conf = null;
       Vector csqIDList = getESDIDs();
       int selectedSkillGroup = -1;
       // In state 8 the reported skill group is the CSQ stored for work state, which is -1 until
       // set. Otherwise it comes from the IAQ contact's selected ESD. It stays -1 when there is no
       // contact or no selected ESD.
       if(state == 8)
       {
            selectedSkillGroup = workStateCSQId;
       }
       else
       {
       		Contact iaqCt = getIAQContact();
       		if(iaqCt != null)
       		{
       			// This cast assumes any IAQ contact is a CallContact.
       			ESD selectedEsd = ((CallContact)iaqCt).getSelectedEsd();
       			if(selectedEsd != null)
       				selectedSkillGroup = selectedEsd.getID();
       		}
       }

        // The count sent is the size of esdsList, while the ID list comes from getESDIDs.
        conf = new CTIQueryAgentStateConfMsg(msg.getReqID(),this.convertStateToADState(),
                esdsList.size(),csqIDList,msg.getAgentExtension(),msg.getAgentInstrument(),msg.getAgentID(),selectedSkillGroup,msg.getSocket());
          
        this.postCTIMessage(conf);
	}
    
	private void processCTIQueryCSDAgentStatisticsReqMsg(CTIQueryCSDAgentStatisticsReqMsg msg)
    {
        CTIQueryCSDAgentStatisticsConf conf = null;
        AgentQueueStatus stats = new AgentQueueStatus(id);
        
        // The sum of queue lengths and the oldest-contact value are narrowed to int for the CTI
        // reply.
        conf = new CTIQueryCSDAgentStatisticsConf(msg.getReqID(),msg.getRsrcID(),(int)stats.getSumQueueLength(),(int)stats.getMaxOldestContact(), msg.getSocket());
        
        this.postCTIMessage(conf);
    }

    private void processCTIQueryAgentQueueStatisticsReqMsg(CTIQueryAgentQueueStatisticsReqMsg msg)
    {
    
        CTIFailureConfMsg failureMsg = null;
        CTIQueryAgentQueueStatisticsConfMsg conf = null;
        
        AgentQueueStatus stats = new AgentQueueStatus(id);
        if (stats == null )
        {
            failureMsg = new CTIFailureConfMsg(msg.getInvokeId(), 88019, "AgentQueueStatus is null",msg.getSocket());
            this.postCTIMessage(failureMsg);
        }
        else
        {
            conf = new CTIQueryAgentQueueStatisticsConfMsg(msg.getReqID(),msg.getRsrcID(),(int)stats.getSumQueueLength(),(int)stats.getMaxOldestContact(), msg.getSocket());
            this.postCTIMessage(conf);
        }
                
    }
	 
    /**
     * Protocol Dependent SAS (SetAgentState) Request Processing
     */
    protected boolean processSASReqProtocolDependent(CTISetAgentStateReqMsg msg)
    {
        return true;
    }
}
