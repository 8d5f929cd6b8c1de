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
import com.cisco.agent.state.mgr.AgentStateManager;
import com.cisco.jtapi.extensions.CiscoProvider;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIControlFailureMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTISetAgentStateConfMsg;
import com.cisco.wf.subsystems.rmcm.jtapi.JtapiRIMgr;
import com.cisco.wf.subsystems.rmcm.jtapi.PersistentConnection;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactDisconnectedEventReqMsg;
import com.google.common.base.Optional;
import java.util.Collections;
import org.apache.axis.utils.StringUtils;
import com.cisco.user.UserAuthAdminLockedException;
import com.cisco.user.UserAuthExpiredException;
import com.cisco.user.UserAuthExpiredSuccessException;
import com.cisco.user.UserAuthHackedLockedException;
import com.cisco.user.UserAuthInactiveLockedException;
import com.cisco.user.UserAuthMustChangeException;
import com.cisco.user.UserException;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIMgrResponseMsg;
import java.util.Date;
import java.util.Iterator;
import com.cisco.call.CallDataContext;
import com.cisco.call.CallDataInfo;
import com.cisco.session.Session;
import com.cisco.wf.subsystems.ctiserver.msgs.CTISystemEventMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactCreatedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;
import com.cisco.wf.subsystems.rmcm.msgs.OutboundSessionOfferedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionOfferedMsg;
import com.cisco.app.Application;
import com.cisco.persistence.entities.ContactCallDetailRecord;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactConferencedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactPresentedEventReqMsg;
import com.cisco.call.CallDataContextMap;
import com.cisco.channel.DuplicateChannelException;
import com.cisco.contact.ContactContext;
import com.cisco.session.IllegalSessionStateException;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactConnectedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireRsrcDisconnectedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionActiveMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactServiceInitiatedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionAnsweredMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionInitiatedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactHeldEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactTalkingEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionHeldMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionTalkingMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactNotAnsweredEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionTerminatedMsg;
import com.cisco.contact.IllegalContactStateException;
import com.cisco.crs.jtapi.JTAPICallContact;
import com.cisco.session.IncompatibleSessionException;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactDataChangedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactTransferredEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionRedirectedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionTransferredMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionChangedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionConferencedMsg;
import com.cisco.jtapi.extensions.CiscoCall;
import com.cisco.wf.subsystems.ctiserver.msgs.CTICloseConfMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireRsrcRTPStartedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireRsrcRTPStoppedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.RTPMsgProperties;
import com.cisco.wf.subsystems.rmcm.msgs.SessionCancelledMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionConferenceEndMsg;
import com.cisco.app.ApplicationTask;
import com.cisco.app.ApplicationTaskInactiveException;
import com.cisco.call.CallControlChannel;
import com.cisco.channel.Channel;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIMgrMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactOriginatedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.OutboundSessionEstablishedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionFeatureCancelledMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionTransferEndMsg;
import java.util.List;
import com.cisco.wf.reporting.IAQRealTimeDataManager;
import com.cisco.wf.subsystems.rmcm.msgs.AllocateRsrcMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactFailedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.RmCmMsgResponse;
import com.cisco.wf.subsystems.rmcm.msgs.SessionFailedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionInvalidMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionNotAnsweredMsg;
import com.cisco.Ged188.io.MakeBlock;
import com.cisco.app.ApplicationException;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigIOException;
import com.cisco.crs.outbound.CampaignConfig;
import com.cisco.crs.outbound.DialingListConfig;
import com.cisco.user.AgentCapability;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIAgentStateEventMsg;
import com.cisco.wf.subsystems.rmcm.tpcc.TPCCCallback;
import com.cisco.wf.subsystems.rmcm.tpcc.TPCCReqMsgHandler;
import java.io.IOException;
import java.net.Socket;
import java.util.AbstractList;
import com.cisco.wf.subsystems.events.OutboundAddCallIDReqEvent;
import com.cisco.log.Log;
import com.cisco.wf.subsystems.rmcm.util.RmCmUtils;
import java.net.UnknownHostException;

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
	protected String newIaqExtn = null;
    protected int deviceState;
    protected MsgQ cmMsgQ = null;
    protected MsgQ ctiMsgQ = null;
    private boolean autoAvail = true;
    private boolean autoWork = false;
    private int wrapupTime = 0;
    protected ClockDaemon wrapupTimerCD = null;
    protected Object timerID = null;
    protected MsgQ rmMsgQ = null;

	protected String ipAddress;
	
	private static int IAQ_EXTN_LOOKUP_TIMEOUT = 1000;
    private Vector activeCalls = new Vector();
    private Hashtable tpccCallbackRegistry = new Hashtable();
    protected AgentTeam agentTeam;
    private boolean bSupervisor;
    
    private int rtpCodec = 0; // should be 0 initially
    private boolean offeringSecConsult = false;
    private boolean agentLogout = false;
    public int getAnnouncementGCID() {
		return announcementGCID;
	}



	public void setAnnouncementGCID(int announcementGCID) {
		this.announcementGCID = announcementGCID;
	}

	private int announcementGCID;
    private short retryCount;
    private boolean offeringSecConsultOrBTDuringWorkState = false;    
    private int primaryConsultContactId = -1;
    private String primaryConsultContactIdStr = null;
    private String primaryConsultCallerStr = null;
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



	private int supervisorAssistStatus  = 0;
    private boolean OVERWRITE_CALLDATA =  true;
    private static final int AUTHENTICATE_SUCCESS = -1;
    private boolean provObserverInitializing = false;
    private int workStateCSQId = -1;
    private int deviceOffReasonCode = Resource.NO_REASON_CODE;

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
	private Object redirectFwdLock = null;
	/**
	 * Object to which redirect forward call requests will be queued.
	 */
	private ClockDaemon redirectFwdClockDaemon  = null;
	/**
	 * Object used as the id associated to the redirect timer.
	 */
	private Object timerId = null;
	/**
	 * Hashtable that keeps the redirect forward timer Ids.
	 */
	private Hashtable redirectFwdTimerTable = null;	
	
	protected User user = null;

    private int prevReasonCode = Resource.NO_REASON_CODE;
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
			// new extension is mapped if it is unmapped or the table already names this agent,
			// compared without case. The old extension is handed to another agent found on it, or removed when none
			// is found.
			if(getState() == LOGOFF_STATE && !ad.getIAQExtension().equals( iaqExtn ))
			{
				String agentID = RIMgr.instance().getResID(ad.getIAQExtension());
				if(agentID == null || agentID.equalsIgnoreCase(id))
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
       if(state == WORK_STATE)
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


    //###########################################################################
    /**
    * This method handles CTI set agent state requests that are targeted for a Rsrc.
    * @param msg  Message that needs to be processed.
    */
    protected void processCTISetAgentStateReqMsg(CTISetAgentStateReqMsg msg)
    {
        try
        {

            // A forced value of 2 skips the protocol check and the state switch entirely and hands
            // the whole request to a UserAuthJob built from the message alone. The return keeps
            // the same request from also being dispatched by state.
            if (msg.getForced() == 2) {
                UserAuthJob authJob = new UserAuthJob(msg);
                RsrcMgr.instance().getAgentLoginExecutor().execute(authJob);
                return;
            }


            // A false result drops the request without a failure reply from this method.
            if(processSASReqProtocolDependent(msg) == false)
                return;

            int state = msg.getState();
            // Only states 0, 1, 2, 3 and 5 are dispatched. Any other value is ignored with no
            // reply.
            switch(state)
            {
                case 1:
                    processCTILogoffMsg(msg);
                    break;
                case 2:
                    processCTIUnavailableMsg(msg);
                    break;
                case 3:

                    processCTIAvailableMsg(msg);
                    break;
                case 0:
                    processCTILogonMsg(msg);
                    break;
                case 5:
                    processCTIWorkMsg(msg);
                    break;
            }
        }
        catch(Exception e)
        {
            // Any exception from the handlers is turned into a control failure reply, so the
            // client still gets an answer.
            String err = "Unable to set agent state because of unknown exception";
            rmLog.log("RESOURCE_STATE_CHANGE_FAILED",
                    new Object[] { RsrcMgr.getModuleInfo(), msg.getDescription(), err + "exception:" + e.toString()});
            CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(msg.getReqID(), 0, 0, err, msg.getSocket());
            postCTIMessage(cfMsg);

        }

    }
    /**
    * This method handles outbound set agent state requests that are targeted for a Rsrc.
    * @param msg  Message that needs to be processed.
    */
    private void processOutboundSetAgentStateReqMsg(OutboundSetAgentStateReqMsg msg)
    {
        // requests related to another agent coming here.
        // get the rsrc object from rsrcid in msg.
        String agentId = msg.getRsrcID();
        Resource res = RsrcMgr.instance().getResource(agentId);
        // An unknown resource ID ends processing with only a debug trace and no failure log.
        if (res == null)
        {
            if(rmLog.isEnabled(DEBUG))
            {
                StringBuffer traceStr = new StringBuffer("Agent ");
                traceStr.append(id).append(" .processOutboundSetAgentStateReqMsg: Resource is null. agentid: "+ agentId);
                rmLog.debug(traceStr.toString());
            }
            return;
        }
        String msgExtn = ((Agent)res).getIaqExtension();
        // The request applies only when the named agent's extension equals this agent's extension.
        if(msgExtn != null)
        {
            if(!iaqExtn.equals(msgExtn))
            {
                rmLog.log("RESOURCE_STATE_CHANGE_FAILED",
                        new Object[] { RsrcMgr.getModuleInfo(), msg.getDescription(),
                        "Extn in msg:"+msgExtn+" does not match agent's extn:"+iaqExtn});
                return;
            }
            int msgState = msg.getState();
            // Only states 2, 3 and 8 are acted on. Other values are ignored silently.
            switch(msgState)
            {
                case 2:
                    processOutboundUnavailableMsg(msg);
                    break;
                case 3:
                    processOutboundAvailableMsg(msg);
                    break;
                case 8:
                    processOutboundWorkStateMsg(msg);
                    break;
            }
        }
        else
            rmLog.log("RESOURCE_STATE_CHANGE_FAILED",
                    new Object[] { RsrcMgr.getModuleInfo(), msg.getDescription(), "Extn in msg is null"});
    }
    //###########################################################################

    /**
    * This method handles Available msg that is targeted for a Rsrc.
    * @param msg  Message that needs to be processed.
    */
    private void processOutboundAvailableMsg(OutboundSetAgentStateReqMsg msg)
    {
        if(rmLog.isEnabled(DEBUG))
        {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id).append(" .processOutboundAvailableMsg(").append(msg.getDescription()).append(")");
            rmLog.debug(traceStr.toString());
        }
        // No CTI request exists on the outbound path, so only the outbound message is passed on.
        processAvailableMsg(null, msg);
    }
    //###########################################################################
    /**
    * This method handles UNAVAILABLE msg that is targeted for a Rsrc.
    * @param msg  Message that needs to be processed.
    */
    private void processOutboundUnavailableMsg(OutboundSetAgentStateReqMsg msg)
    {
        if(rmLog.isEnabled(DEBUG))
        {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id).append(" .processOutboundUnavailableMsg(").append(msg.getDescription()).append(")");
            rmLog.debug(traceStr.toString());
        }
        int reasonCode = msg.getEventReasonCode();
        // From state 3 the agent is first removed from all ARLs. From state 9 its outbound
        // contacts are cleared. From states 5, 4 and 7 it moves to state 2 directly. Any other
        // state is logged and left unchanged.
        if(((state == AVAILABLE_STATE)))
        {
            removeRsrcFromAllArls();
            setState(UNAVAILABLE_STATE, reasonCode, NO_ESD_ID);
        }
        else if(((state == RESERVED_STATE)))
        {
            if(contacts.size() > 0)
            {
                // remove the contact related to the agent from the memory
                clearOutboundContacts();
            }
            setState(UNAVAILABLE_STATE, reasonCode, NO_ESD_ID);
        }
        else if(state == IN_SESSION_PENDING_UNAVAILABLE_STATE)
        {
            setState(UNAVAILABLE_STATE, reasonCode, NO_ESD_ID);
        }
        else if(state == IN_SESSION_STATE || state == IN_SESSION_PENDING_WORK_STATE)
        {
            setState(UNAVAILABLE_STATE, reasonCode, NO_ESD_ID);
        }
        else
        {
            rmLog.log("RESOURCE_STATE_CHANGE_FAILED",
                    new Object[] {RsrcMgr.getModuleInfo(), msg.getDescription(),
                    "from state "+getStateStr()+" to state UNAVAILABLE for OutboundSteAgentState"});
        }
    }
    //###########################################################################

    /**
    * This method handles WORK state msg that is targeted for a Rsrc. This would
    * flip the status of the agent based on its current state.
    */
    private void processOutboundWorkStateMsg(OutboundSetAgentStateReqMsg msg)
    {
        if(rmLog.isEnabled(DEBUG))
        {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id).append(" .processOutboundWorkStateMsg(").append(msg.getDescription()).append(")");
            rmLog.debug(traceStr.toString());
        }
        int reasonCode = msg.getEventReasonCode();
        // WORK (8) is reachable here only from states 4 or 7.
        if(state == IN_SESSION_STATE || state == IN_SESSION_PENDING_WORK_STATE)
        {
            setState(WORK_STATE, reasonCode, NO_ESD_ID);
        }
        else
        {
            rmLog.log("RESOURCE_STATE_CHANGE_FAILED",
                    new Object[] { RsrcMgr.getModuleInfo(), msg.getDescription(),
                    "from state "+getStateStr()+" to state WORK for OutboundSteAgentState"});
        }
    }

    /**
    * This is a place-holder method. It is used to do any protocol specific login checks/messages.
    * The returns from these checks aka message validations is returned as a boolean.
    */
    protected boolean processCTILogonMsgProtocolDependent(CTISetAgentStateReqMsg msg)
    {
        return true;
    }

    /**
    * This is a place-holder method. It is used to do any protocol specific login checks/messages.
    * On success we continue CM set-up etc. On failure we shuck out without doing anything.
    */
    protected boolean postProcessCTILogonMsgProtocolDependent(CTISetAgentStateReqMsg msg)
    {
        return true;
    }

    private void checkAndSetOBCapable(CTISetAgentStateReqMsg msg)
    {
        int serviceReq = msg.getServiceRequest();
        // Only bit 0 of the service request matters, and every login sets the flag one way or the
        // other. For example, 5 & 1 = 1 makes the agent outbound capable, while 4 & 1 = 0 does
        // not.
        int outboundBit = (serviceReq & 1);

        if((outboundBit != 0))
        {
            this.setOutboundCapable(true);
            if(rmLog.isEnabled(DEBUG))
            {
                StringBuffer traceStr = new StringBuffer("Agent ");
                traceStr.append(id).append(" is outbound capable.").append(")");
                rmLog.debug(traceStr.toString());
            }
        }
        else
        {
            this.setOutboundCapable(false);
            if(rmLog.isEnabled(DEBUG))
            {
                StringBuffer traceStr = new StringBuffer("Agent ");
                traceStr.append(id).append(" is not outbound capable.").append(")");
                rmLog.debug(traceStr.toString());
            }
        }
    }

    //###########################################################################
    /**
    * Validates a login request and hands it to a UserAuthJob for authentication.
    */
    private void processCTILogonMsg(CTISetAgentStateReqMsg msg)
    {
        if(rmLog.isEnabled(XDEBUG))
        {
            StringBuffer traceStr = new StringBuffer("Agent:");
            traceStr.append("processCTILogonMsg(").append(msg.getDescription()).append(")");
            rmLog.debug(XDEBUG, traceStr.toString());
        }
        /**
         * Agent DNs longer than 15 chars are rejected with a proper error.
         */
        if( msg.getAgentDN().length() > 15){
            String err = "Unable to login agent as agent DN is exceeding 15 Char Limit";
            trace.Trace(3, msg.getDescription() + ": " + err);
            CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(msg.getReqID(), 260, 0, err, msg.getSocket());
            postCTIMessage(cfMsg);
            return; }

        // The outbound flag is updated before the deleted check, so a login refused below still
        // changes it.
        checkAndSetOBCapable(msg);
        if(isDeleted())
        {
            String err = "Login failed because resource is deleted from RmCm.";
            rmLog.log("LOGIN_FAILED", new Object[] {RsrcMgr.getModuleInfo(), msg.getDescription(),"resource is deleted from RmCm."});
            CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(msg.getReqID(),0, 88009, err, msg.getSocket());
            postCTIMessage(cfMsg);
            return;
        }

        // The password is checked when nobody holds newIaqExtn yet, or on a forced (1) login. A
        // non-forced login onto an extension that is already open is authenticated without it.
        // This check looks at newIaqExtn, not the DN in the request.
        boolean checkAgentPassword = false;
        if(!RIMgr.instance().isExtnOpen(newIaqExtn))
            checkAgentPassword = true; // No one is logged in, so we want to validate agent
        else if (msg.getForced() == 1)
            checkAgentPassword = true;

        /**
         * If agent device selection is enabled and there are more than one terminal associated with the extension, agent
         * must select an active terminal while logging-in at login-time to receive calls.
         */
        if(SubsystemRmCm.isAgentDeviceSelectionEnabled() && TerminalsInfoCache.INSTANCE.getNumberOfTerminalsByExtension(msg.getAgentDN()) > 1 && StringUtils.isEmpty(msg.getAgentActiveTerminal())) {
            String err = "Login failed. The active terminal name is mandatory and is not provided as part of the login request.";
            CTIControlFailureMsg controlFailure = new CTIControlFailureMsg(msg.getReqID(), 0, 88058, err, msg.getSocket());
            rmLog.debug("Agent.processCTILogonMsg - Login failed. The active terminal name is mandatory and is not provided as part of the login request.");
            postCTIMessage(controlFailure);
            return;
        }

        // This method never changes the agent's state. All later login work is handed to the agent
        // login executor as an authentication job.
        UserAuthJob authJob = new UserAuthJob(msg, false ,checkAgentPassword);
        RsrcMgr.instance().getAgentLoginExecutor().execute(authJob);
    }

    //###########################################################################

    private void processUserAuthJobResponse(final UserAuthJobResponse respMsg) {
        rmLog.debug("Agent.processUserAuthJobResponse : Start Processing the response.. ");
        CTISetAgentStateReqMsg msg = respMsg.getStateMsg();
        UserAuthJobResponse.AuthResponse response = respMsg.getResponse();
        int authenticateResult = respMsg.getAuthResult();

        // A missing user fails with 88001. A failed authentication fails with 257 and carries the
        // authentication result as the second code.
        if (response == UserAuthJobResponse.AuthResponse.USER_NOT_FOUND) {
            CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(msg.getReqID(), 0, 88001,
                    "Unable to get user object", msg.getSocket());
            postCTIMessage(cfMsg);
            return;
        }
        if (response == UserAuthJobResponse.AuthResponse.AUTH_FAIL) {
            CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(msg.getReqID(), 257,
                    authenticateResult, "Unable to authenticate Resource.", msg.getSocket());
            postCTIMessage(cfMsg);
            return;
        }

        // Protocol specific checks
        if (!processCTILogonMsgProtocolDependent(msg))
            return;

        // -1 means the server chose no reason code. In that case the client's reason code is used
        // when the state is set to 1.
        int serverReasoncode = -1; //Use server reason code instead of client-reason code
        // sharedExtn is set only when the DN maps to a different resource ID (compared
        // case-insensitively). That resource must also own the DN as its primary extension, or the
        // DN must be a secondary extension.
        String someAgentID = RIMgr.instance().getResID(msg.getAgentDN());
        Agent otherAgent = (Agent) RsrcMgr.instance().getResource(someAgentID);
        boolean sharedExtn = false;
        if (someAgentID != null && ((otherAgent != null && otherAgent.getIaqExtension().equalsIgnoreCase(msg.getAgentDN())) || RIMgr.instance().isSecondaryExtn(msg.getAgentDN())) && !someAgentID.equalsIgnoreCase(msg.getRsrcID()))
        {
            sharedExtn = true;
        }

        // Any login that is not forced is refused unless the agent is logged off (state 1).
        if (state != LOGOFF_STATE && msg.getForced() == 0) {
            rmLog.log("LOGIN_FAILED",
                    new Object[] { RsrcMgr.getModuleInfo(), msg.getDescription(),  "resource's state is "+ getStateStr()});
            CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(msg.getReqID(), 259, 0, "error: agent is already logged in", msg.getSocket());
            postCTIMessage(cfMsg);
            return;
        }

        if (sharedExtn) {
            // The DN is used by another resource: refuse, take it over on a forced login,
            // or claim it if the other agent is already logged off.
            if (otherAgent != null && otherAgent.getState() != LOGOFF_STATE && msg.getForced() == 0) {
                rmLog.log("LOGIN_FAILED", new Object[] {RsrcMgr.getModuleInfo(), msg.getDescription(), "resource's extension being used by another resource " + someAgentID});
                CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(msg.getReqID(), 283, 0, "Error: resource's extension being used by another resource", msg.getSocket());
                postCTIMessage(cfMsg);
                return;
            } else if (otherAgent != null && otherAgent.getState() != LOGOFF_STATE && msg.getForced() == 1) {
                if (!RIMgr.instance().shutdownAddr(otherAgent.getIaqExtension())) {
                    rmLog.log("LOGIN_FAILED", new Object[] {RsrcMgr.getModuleInfo(), msg.getDescription(), "problems in JTAPI or CM"});
                    CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(msg.getReqID(), 0, 88001, "There are problems in JTAPI or CM", msg.getSocket());
                    postCTIMessage(cfMsg);
                    return;
                }
                otherAgent.moveAgentToLogoff(32741);
            }else {
                rmLog.debug("Shared Line Check: otherAgent=" + otherAgent + " is already in LOGOFF state");
                if (!RIMgr.instance().shutdownAddr(msg.getAgentDN())) {
                    rmLog.log("LOGIN_FAILED", new Object[] {RsrcMgr.getModuleInfo(), msg.getDescription(), "problems in JTAPI or CM"});
                    CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(msg.getReqID(), 0, 88001, "There are problems in JTAPI or CM", msg.getSocket());
                    postCTIMessage(cfMsg);
                    return;
                }
                RIMgr.instance().putExtnToResIDMapping(msg.getAgentDN(), msg.getRsrcID());
            }
        }

        // The old extension's mapping is removed only while it still points at this resource. A
        // mapping that another agent has claimed is left in place.
        if (!newIaqExtn.equals(iaqExtn)) {
            // drop this agent's mapping for its old extension
            String someAgID = RIMgr.instance().getResID(iaqExtn);
            if (someAgID != null && someAgID.equals(msg.getRsrcID())) {
                RIMgr.instance().removeExtnToResIDMapping(iaqExtn);
            }
        }

        // Forced login: clear the agent's existing session first.
        if (state != LOGOFF_STATE && !isAgentInSessionOrInSessionPending() && msg.getForced() == 1) {
            Contact ct = getIAQContact();
            if (ct != null) {
                // In state 9, only a queued contact allocated to this agent with IAQ state QUEUED_ALLOCATED gets
                // the interrupt. In every other state a disconnect event is posted to the RM queue
                // instead of being handled here.
                if (state == RESERVED_STATE) {
                    CallContact queuedCt = (CallContact)ct;
                    if (queuedCt.getAllocatedResource() == this && queuedCt.getIaqState() == Queuable.QUEUED_ALLOCATED) {
                        if (rmLog.isEnabled(XDEBUG))
                            rmLog.debug(XDEBUG, "forced login scen: setting ResourceUnAvailableInterrupt: " + this + " contact: " + queuedCt + "agent state: " + getStateStr());
                        setResourceUnAvailableInterrupt();
                    }
                }
                // force a disconnect to the RM thread
                if (state != RESERVED_STATE)
                    cmMsgQ.post(new CMFireContactDisconnectedEventReqMsg(ct, this, 0, 2, null, ((CallContact)ct).getConnectedAgents()));
            }

            // call shutdown addr
            if (!RIMgr.instance().shutdownAddr(iaqExtn)) {
                rmLog.log("LOGIN_FAILED", new Object[] {RsrcMgr.getModuleInfo(), msg.getDescription(), "problems in JTAPI or CM"});
                CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(msg.getReqID(), 0, 88001, "There are problems in JTAPI or CM", msg.getSocket());
                postCTIMessage(cfMsg);
                return;
            }
            // The login override reason 32767 applies unless the next check replaces it.
            prevState = UNAVAILABLE_STATE;

            // set so that we clean up any other references to this agent
            removeRsrcFromAllArls();
            // when we do the state change, use the login override reason code
            serverReasoncode = 32767;
        }
        // protocol dependent post processing
        if(!postProcessCTILogonMsgProtocolDependent(msg))
            return;
        setIPAddress(msg.getIPAddress());

        // Setting the state change reason code as AGENT_LOGOFF_DURING_LOGIN
        // whenever agent's primary extension is same as that of agent DN and
        // the request is for this agent.
        if (iaqExtn.equals(msg.getAgentDN()) && id.equals(msg.getRsrcID())) {
            if(rmLog.isEnabled(XDEBUG))
                rmLog.debug(XDEBUG, "setting the reason code as AGENT_LOGOFF_DURING_LOGIN = 32740.");
            serverReasoncode = 32740;
        }

        // we make iaqExtn the newIaqExtn
        iaqExtn = newIaqExtn;
        // When the agent is in session or pending logoff, the address is kept and the state is not
        // reset. Login goes straight on to the license check.
        if (!isAgentInSessionOrInSessionPending()) {
            //Use client reason code if there is no specific reason of state change in server.
            if(serverReasoncode == -1)
                serverReasoncode = msg.getEventReasonCode();
            setState(LOGOFF_STATE, serverReasoncode, NO_ESD_ID);
            contacts.clear();
            activeCalls.removeAllElements();
            // This flag is set for the duration of initAddr. It is cleared only after a successful
            // login, so each failure return below leaves it set.
            provObserverInitializing = true;
            setDeviceState(0);
            // Codes 291, 88004, 88008, 292 and 293 each get their own message. Any other positive
            // code is a generic JTAPI or CM failure. Zero or negative continues the login. Codes
            // 291, 292 and 293 go in the first code slot of the failure message, and the rest go
            // in the second.
            int errorCode = RIMgr.instance().initAddr(iaqExtn, id, msg.getAgentActiveTerminal());

            if (errorCode == 291) {
                String err = "The number of configured extensions for the agent device exceeds the maximum allowed.";
                rmLog.log("LOGIN_FAILED", new Object[]{RsrcMgr.getModuleInfo(), msg.getDescription(),
                        "number of configured extensions for agent [" + id + "] exceed maximum allowed"});
                CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(msg.getReqID(), 291, 0, err, msg.getSocket());
                postCTIMessage(cfMsg);
                return;
            }
            else if( errorCode ==  88004 )
            {
                String errText = "The agent device is Out Of Service or Unregistered";
                rmLog.log("LOGIN_FAILED", new Object[]{RsrcMgr.getModuleInfo(), msg.getDescription(), errText});
                CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(msg.getReqID(), 0, errorCode, errText, msg.getSocket());
                postCTIMessage(cfMsg);
                return;
            }
            else if( errorCode ==  88008 )
            {
                String errText = "The agent device is invalid";
                rmLog.log("LOGIN_FAILED", new Object[]{RsrcMgr.getModuleInfo(), msg.getDescription(), errText});
                CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(msg.getReqID(), 0, errorCode, errText, msg.getSocket());
                postCTIMessage(cfMsg);
                return;
            }
            else if (errorCode == 292) {
                String err = "An extension on the agent device is shared by more than one device.";
                rmLog.log("LOGIN_FAILED", new Object[]{RsrcMgr.getModuleInfo(), msg.getDescription(),
                        "an extension on agent [" + id + "] device is shared by multiple devices"});
                CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(msg.getReqID(), 292, 0, err, msg.getSocket());
                postCTIMessage(cfMsg);
                return;
            }
            else if (errorCode == 293) {
                String err = "An extension associated with the agent device is not unique and is configured on different partitions.";
                rmLog.log("LOGIN_FAILED", new Object[]{RsrcMgr.getModuleInfo(), msg.getDescription(),
                        "an extension on agent [" + id + "] device is not unique."});
                CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(msg.getReqID(), 293, 0, err, msg.getSocket());
                postCTIMessage(cfMsg);
                return;
            }
            else if (errorCode > 0)
            {
                String err = "Unable to login agent due to problems in JTAPI or CM";
                rmLog.log("LOGIN_FAILED", new Object[]{RsrcMgr.getModuleInfo(), msg.getDescription(), "problems in JTAPI or CM"});
/* -- COMMENT START --
                An agent cannot login to CCX from IPv6-enabled phone and receive a call, CCX does not support
                these types of os-engine comportability. Any attempt to do so will result in an error stating ...
                "You cannot login because the phone is IPV6-enabled. IPV6-enabled phones are not compatible with CAD."
                User must change his settings on the phone to disable IPV6, and then attempt to login via CAD.
                -- COMMENT END -- */
                if (errorCode == 88041) {
                    err = "You cannot login because the phone is IPV6-enabled. IPV6-enabled phones are not compatible with CAD.";
                    rmLog.log("LOGIN_FAILED", new Object[]{RsrcMgr.getModuleInfo(), msg.getDescription(),
                            "login failed because the phone is IPV6-enabled"});
                }
/* -- COMMENT START --
                An agent cannot login to CCX from JAL-enabled phone and receive a call, CCX does not support
                these types of os-engine comportability. Any attempt to do so will result in an error stating ...
                "You cannot login because the phone is JAL-enabled. JAL-enabled phones are not compatible with CAD."
                User must change his settings on the phone to disable JAL, and then attempt to login via CAD.
                -- COMMENT END -- */
                else if (errorCode == 88044) {
                    err = "You cannot login because the phone is JAL-enabled. JAL-enabled phones are not compatible with CAD.";
                    rmLog.log("LOGIN_FAILED", new Object[]{RsrcMgr.getModuleInfo(), msg.getDescription(),
                            "login failed because the phone is JAL-enabled"});
                }
/* -- COMMENT START --
                An agent cannot login to CCX from DTAL-enabled phone and receive a call, CCX does not support
                these types of os-engine comportability. Any attempt to do so will result in an error stating ...
                "You cannot login because the phone is DTAL-enabled. DTAL-enabled phones are not compatible with CAD."
                User must change his settings on the phone to disable DTAL, and then attempt to login via CAD.
                -- COMMENT END -- */
                else if (errorCode == 88045) {
                    err = "You cannot login because the phone is DTAL-enabled. DTAL-enabled phones are not compatible with CAD.";
                    rmLog.log("LOGIN_FAILED", new Object[]{RsrcMgr.getModuleInfo(), msg.getDescription(),
                            "login failed because the phone is DTAL-enabled"});
                }

                CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(msg.getReqID(), 0, errorCode, err, msg.getSocket());
                postCTIMessage(cfMsg);
                return;
            }
        }
        else
        {
            if (rmLog.isEnabled(XDEBUG))
                rmLog.debug(XDEBUG, "Agent is in IN_SESSION_PENDING_LOGOFF_STATE hence no need to initialize the address again.");
        }
        // agent login count check
        if(!checkAndComputeLicenseUsage(true, isSupervisor(), Optional.of(Collections.unmodifiableList(getESDIDs()))))
        {
            String err = "Unable to login agent because we have reached the limit of logged-in agents";
            trace.Trace(3, msg.getDescription() + ": " + err);
            CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(msg.getReqID(), 37, 0, err, msg.getSocket());
            postCTIMessage(cfMsg);
            return;
        }
        // track this agent in the agent state-mgr
        AgentStateManager.getInstance().login(id);

        Vector CSDids = getESDIDs();
        CTISetAgentStateConfMsg confMsg = new CTISetAgentStateConfMsg(msg.getReqID(), msg.getSocket());
        // The confirmation is handed to setState with the move to state 2 (reason 32760) rather
        // than posted here.
        setState(UNAVAILABLE_STATE, 32760, NO_ESD_ID, confMsg, CSDids, null, true, null);
        provObserverInitializing = false;
        prevState = UNAVAILABLE_STATE;
        prevStateSet = true;
        agentLogout = false;
        // The retry count is reset before each new persistent connection. This only happens when
        // the JTAPI manager supports persistent-connection calls.
        if(RIMgr.instance() instanceof JtapiRIMgr && ((JtapiRIMgr)RIMgr.instance()).isPCCallSupported())
        {
            resetRetryCount();
            PersistentConnection.createPersistentConnection((CiscoProvider)((JtapiRIMgr)RIMgr.instance()).getJTAPIProvider(),msg.getAgentDN());
        }

    }

    //===============================================================================

    private void auditAuthenticationError( String userId, String clientIpAddress) {
        // Every entry is written with the fixed source tag "ICD_CTI".
        auditLogProvider.auditAuthError( userId, clientIpAddress, "ICD_CTI" );
    }

    
    /**
     * This authenticates an agent within the agent descriptor using the password 
     * that was passed on signing in.
     */
    private int authenticateAgent(String userID, String password, String ipAddress) {
        // Returns -1 on success and 0 on a missing user or an unlisted failure. Each lock, expiry
        // or must-change exception returns its own code. A null user returns 0 without an audit
        // entry.
        int retVal = 0; 
        if (rmLog.isEnabled(DEBUG)) {
            StringBuffer traceStr = new StringBuffer("Trying to authenticate agent ");  
            rmLog.debug(traceStr.toString());
        }
        Exception exc = null;
        
        if (user != null) {
            try {
               user.authenticate(password, true); 
               retVal = -1;
            } catch (UserAuthAdminLockedException e) {
               exc = e;
               retVal = 88035;
            } catch (UserAuthHackedLockedException e) {
               exc = e;
               retVal = 88038;
            } catch (UserAuthInactiveLockedException e) {
               exc = e;   
               retVal = 88039;
            } catch (UserAuthExpiredSuccessException e) {
               exc = e;   
               retVal = 88037;
            } catch (UserAuthExpiredException e) {
               exc = e;   
               retVal = 88036;
            } catch (UserAuthMustChangeException e) {
               exc = e;   
               retVal = 88040;
            } catch (SecurityException e) {
               exc = e;
               if (rmLog.isEnabled(DEBUG)) {
	       	    String err = "SecurityException:: Agent:authenticateAgent: Unable to authenticate user."+exc;
		    rmLog.debug(err);
               }
               retVal = 0;
            } catch (UserException e) {
              exc = e;
              retVal = 0;
            } 
        }
        else {
           if (rmLog.isEnabled(DEBUG)) {
              String err = "User object is null for userId ";  
              rmLog.debug(err); 
           }
           retVal = 0; 
        }

        // Only failures that raised an exception are audited.
        if ( exc != null ){
            // Authentication failed: trace it and audit the error
            if (rmLog.isEnabled(DEBUG)) {
	            String err = "Unable to authenticate user "+" Exception: "+exc;
		        rmLog.debug(err);
                    }
            auditLogProvider.auditAuthError(userID, ipAddress, "ICD_CTI");
         }

        return retVal;
    }

    private void processCTIAvailableMsg(CTISetAgentStateReqMsg msg) {
        if (rmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id).append(" .processCTIAvailableMsg(").append(msg.getDescription()).append(")");
            rmLog.debug(XDEBUG, traceStr.toString());
        }
        processAvailableMsg(msg, null);
    }

    /**
     * Exactly one of msg and obMsg is expected to be non-null. msg is a CTI request that gets a
     * confirmation or a control failure back, and obMsg is an outbound request that gets neither.
     * Passing both as null throws on the first getDescription call.
     */
    private void processAvailableMsg(CTISetAgentStateReqMsg msg,
            OutboundSetAgentStateReqMsg obMsg) {
        int currDeviceState = getDeviceState();
        rmLog.debug("processAvailableMsg resetting prevReasonCode to NO_REASON_CODE");
        // The stored CTI reason is cleared on every available request, so a later
        // getUnavailableReasonCode no longer returns it and falls through to its default.
        prevReasonCode = Resource.NO_REASON_CODE;

        if (currDeviceState == 1
                || currDeviceState == 0) {
            {
                String err = "Resource's device is off";
                rmLog.log("RESOURCE_DEVICE_OFF", new Object[] {
                        RsrcMgr.getModuleInfo(),
                        (msg != null) ? msg.getDescription() : obMsg
                                .getDescription() });
                if (msg != null) {
                    CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(msg
                            .getReqID(),
                            34,
                            88004, err, msg.getSocket());
                    postCTIMessage(cfMsg);
                }
            }
            // The agent is moved to unavailable only when the device state was 0 or the request is
            // outbound. Once the device state is set to 1, a repeat CTI request posts the failure
            // and changes nothing else.
            if (currDeviceState == 0 || obMsg != null) {
                setDeviceState(1);
                sendSystemInstEvent(false);
                deviceOffReasonCode = 32759;
                setState(UNAVAILABLE_STATE, deviceOffReasonCode,
                        Resource.NO_ESD_ID);
            }
            return;
        } else if (currDeviceState == 4) {
            String err = "Resource's device is restricted";
            rmLog.log("RESOURCE_DEVICE_RESTRICTED", new Object[] {
                    RsrcMgr.getModuleInfo(),
                    (msg != null) ? msg.getDescription() : obMsg
                            .getDescription() });
            if (msg != null) {
                CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(msg
                        .getReqID(),
                        34,
                        88030, err, msg.getSocket());
                postCTIMessage(cfMsg);
            } else if (obMsg != null) {
                setState(UNAVAILABLE_STATE,
                        32754,
                        Resource.NO_ESD_ID);

            }
            return;
        } else if (currDeviceState == 5) {

            String err = "Resource's line is restricted";
            rmLog.log("RESOURCE_LINE_RESTRICTED", new Object[] {
                    RsrcMgr.getModuleInfo(),
                    (msg != null) ? msg.getDescription() : obMsg
                            .getDescription() });
            if (msg != null) {

                CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(msg
                        .getReqID(),
                        34,
                        88031, err, msg.getSocket());

                postCTIMessage(cfMsg);
            } else if (obMsg != null) {
                setState(UNAVAILABLE_STATE,
                        32753,
                        Resource.NO_ESD_ID);
            }

            return;

        }

        CTISetAgentStateConfMsg confMsg = null;

        if (msg != null) {

            confMsg = new CTISetAgentStateConfMsg(msg.getReqID(), msg
                    .getSocket());

        }

        // An outbound request is also accepted from state 9. A CTI request from state 9 falls to
        // the failure branch at the end of this method.
        if (state == UNAVAILABLE_STATE || state == WORK_STATE
                || (state == RESERVED_STATE && obMsg != null)) {
            if (contacts.size() > 0) {
                boolean canMoveToReady = moveToReady();
                if (!canMoveToReady) {
                    if (rmLog.isEnabled(DEBUG)) {
                        rmLog.debug("Can't make agent " + id
                                + " because active calls are: "
                                    + getAllActiveCallsStr());
                        rmLog.debug("or contact table size is "
                                + contacts.size());
                    }
                    rmLog
                            .log(
                                    "RESOURCE_DEVICE_BUSY",
                                    new Object[] {
                                            RsrcMgr.getModuleInfo(),
                                    (msg != null) ? msg.getDescription()
                                            : obMsg.getDescription() });
                    if (msg != null) {
                        String err = "Resource's device is busy";
                        CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(
                                msg.getReqID(),
                                33,
                                88005, err, msg.getSocket());
                        postCTIMessage(cfMsg);
                    } else if (state == RESERVED_STATE && obMsg!=null) {
                        int agntStatus = isAgentOnSecondaryLine() ? 32742 : 32761;
                        prevState = AVAILABLE_STATE;
                        prevStateSet = true;
                        setState(UNAVAILABLE_STATE, agntStatus,
                                Resource.NO_ESD_ID);
                    }

                    return;
                }
            }
            int reasonCode = msg != null ? msg.getEventReasonCode() : obMsg
                    .getEventReasonCode();
            setState(AVAILABLE_STATE, reasonCode, Resource.NO_ESD_ID, confMsg);

        }
        else if (state == IN_SESSION_PENDING_UNAVAILABLE_STATE || state == IN_SESSION_PENDING_WORK_STATE)
            {
            prevState = AVAILABLE_STATE;
            setState(IN_SESSION_STATE, msg!=null ? msg.getEventReasonCode() : obMsg.getEventReasonCode(), Resource.NO_ESD_ID,
                    confMsg);
            } 
        else {
            rmLog.log("RESOURCE_STATE_CHANGE_FAILED", new Object[] {
                    RsrcMgr.getModuleInfo(),
                    (msg != null) ? msg.getDescription() : obMsg
                            .getDescription(),
                    "from state " + getStateStr() + " to state AVAILABLE" });

            if (msg != null) {
                String err = "Resource could not go from: "
                        + getStateStr() + " to AVAILABLE";
                CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(msg
                        .getReqID(),
                        265,
                        0, err, msg.getSocket());
                postCTIMessage(cfMsg);
            }

        }
    }

    private void processWrapupTimerFiredMsg(WrapupTimerFiredMsg msg) {
        StringBuffer traceStr = new StringBuffer("Agent ");
	    traceStr.append(id).append(" .processWrapupTimerFiredMsg(").append(msg.getDescription()).append(")");
        // A timer that fires after the agent has left the work state is ignored
        if (getState() != WORK_STATE) {
            traceStr.append(" - Not Processing the message since agent is not in work state. Agent's state is "
                    + getState());
            rmLog.debug(DEBUG, traceStr.toString());
            return;
        }
        if (rmLog.isEnabled(XDEBUG)) {
            rmLog.debug(XDEBUG, traceStr.toString());
        }

        processWrapupTimerFiredMsgInner();
    }

    private void processWrapupTimerFiredMsgInner() {
	if (getState() != LOGOFF_STATE)
	{
		// Leaving work returns to unavailable when unavailable was the previous state. Otherwise
		// the agent becomes available only if auto-available is on, the device state is 3 or
		// moveToReady agrees, and the device state is not 1.
		if ( prevState==UNAVAILABLE_STATE )
			setState(UNAVAILABLE_STATE, getUnavailableReasonCode(), Resource.NO_ESD_ID);
		else if( autoAvail && (getDeviceState()==3 || moveToReady()) && getDeviceState() != 1)
		{
			setState(AVAILABLE_STATE, Resource.NO_REASON_CODE, Resource.NO_ESD_ID);
		}
		else 
		{
			setState(UNAVAILABLE_STATE, getUnavailableReasonCode(), Resource.NO_ESD_ID);
		}
	}
    }

    /**
     * The checks run in priority order: device state 1, then IPPC line, then a secondary line
     * under the team and global settings, then the last CTI unavailable reason, then the default.
     * The first match wins.
     */
    private int getUnavailableReasonCode()
    {
        int reason;
        if ( getDeviceState() == 1)
        reason = 32759;
        else if ( isAgentOnIPPCLine() ) 
            reason = 32762;
        // Agent is on a secondary line and the team and global settings ask for not ready on non-ICD calls
        else if ( isMoveToNotReadyOnNonIcdCallBasedOnTeamNGlobalSettings() && isAgentOnSecondaryLine() )
        reason = 32742;
        else if(prevReasonCode!= Resource.NO_REASON_CODE)
                reason = prevReasonCode;
        else
            reason = 32758;
        rmLog.debug("getUnavailableReasonCode:: "+ reason);
        return reason;

    }

    /**
     * Pass-through to the full setState without a confirmation message.
     */
    @Override
    protected int setState(int newState, int reasonCode, int esdID) {
        return setState(newState, reasonCode, esdID, null );

    } // setState

    @Override
    protected int setStateWithContactID(int newState, int reasonCode, int esdID, String contactID) {
        return setState(newState, reasonCode, esdID, null, null, null, false, contactID );
    } // setState - which takes the contact ID

    
    /**
     * Pass-through to the full setState without CSQ lists or contact ID.
     */
    @Override  
    protected int setState(int newState, int reasonCode, int esdID, CTIMgrResponseMsg confMsg) {
        return setState(newState, reasonCode, esdID, confMsg, null, null, false, null);
    } // setState

    /**
     * This method will attempt to change the local agent state.
     */
    protected int setState(int newState, int reasonCode, int esdID, CTIMgrResponseMsg confMsg, Vector loginCSQs, Vector logoutCSQs, boolean forcedFlag, String contactID) {
        // The wrap-up time goes to the base class only when entering state 8. Every other state
        // passes -1.
        int workTime = (newState == WORK_STATE ? wrapupTime : -1);
        int oldState = super.setState(newState, reasonCode, esdID, confMsg, loginCSQs, logoutCSQs, forcedFlag, workTime, contactID);
        
        // This runs only on entering state 1 with a pending extension. The new extension is mapped
        // to this agent when it is unmapped or the table already names this agent (case-insensitive).
        // The agent's current extension then goes to the agent returned by getAgentFromRsrcMgr, or
        // is unmapped when that returns null.
        if (newState == LOGOFF_STATE && !java.util.Objects.equals(newIaqExtn, iaqExtn)) {
            String agentID = RIMgr.instance().getResID(newIaqExtn);
            if (agentID == null || agentID.equalsIgnoreCase(id)) {
                RIMgr.instance().putExtnToResIDMapping(newIaqExtn, id);
            } else {
                if (rmLog.isEnabled(DEBUG)) {
                    rmLog.debug("Not invoking putExtnToResIDMapping because agentID: " +
                                agentID + " exists in that table");
                }
            }
            Agent otherAgt = RsrcMgr.instance().getAgentFromRsrcMgr(getIaqExtension(), id);
            if (otherAgt != null) {
               RIMgr.instance().putExtnToResIDMapping(otherAgt.getIaqExtension(), otherAgt.getID());
            } else {
               RIMgr.instance().removeExtnToResIDMapping(getIaqExtension());
            }
        }

        // First when exiting WORK state cancel previous WRAPUP TIMER
        // (if applicable)
        if (oldState == WORK_STATE) {
            // timerID is non-null only while a wrap-up timer is scheduled. It is cleared here so a
            // stale id is never cancelled twice.
            if (timerID != null) {
                if (rmLog.isEnabled(DEBUG)) {
                    rmLog.debug("Wrapup Timer Task Cancelling timerID="
                            + timerID + " for agent=" + id);
                }
                wrapupTimerCD.cancel(timerID);
                timerID = null;
            }
        }

        if (rmLog.isEnabled(DEBUG)) {
            rmLog.debug("Wrapup Timer value for agent=" + id + " in seconds="
                    + wrapupTime);
        }

        if (oldState != newState) {
            if (newState == WORK_STATE) {
            	// wrapupTime is in seconds. With 0 or less no timer is set, and the agent stays in
            	// state 8 until another request moves it.
            	if (wrapupTime > 0) {
                    if (rmLog.isEnabled(DEBUG)) {
                        rmLog.debug("Wrapup Timer Task will activate for agent="
                                + id + " in seconds=" + wrapupTime);
                    }
                    // Example: a wrapupTime of 30 schedules the task after 30000 ms.
                    timerID = wrapupTimerCD.executeAfterDelay("RUNWRAPUP",
                            wrapupTime * 1000 /* make milliseconds for timer */,
                            new Runnable() {
                                
                                
                                // The timer thread only posts a message to the resource manager
                                // queue. The state change then happens on the queue's handler,
                                // which drops the message if the agent has already left state 8.
                                public void run() {
                                    if (rmLog.isEnabled(LogLevels.DEBUG)) {
                                        rmLog
                                                .debug("Wrapup Timer Task activated (fired) for agent="
                                                        + id);
                                    }
                                    // post the wrapup timer message to the
                                    // resource manager queue
                                    RsrcMgr.instance().getRmMsgQ().post(
                                            new WrapupTimerFiredMsg(id,
                                                    new Date()));
                                }

                            } /* runnable */);
                }
            }

            // When exiting WORK state, drop associated contacts the agent no longer holds
            if (oldState == WORK_STATE) {
                // Leaving state 8 clears the work-state CSQ. It also drops, from both sides, each
                // associated contact that this agent no longer holds in its contact table.
                workStateCSQId = -1;
                Iterator associatedContactInfos = getAllAssociatedContacts();
                while (associatedContactInfos.hasNext()) {
                    AssociatedContactInfo aci = (AssociatedContactInfo) associatedContactInfos
                            .next();
                    CallContact callContact = aci.getCallContact();
                    String icdContactIDStr = callContact.getICDContactIDStr();
                    if (getContact(icdContactIDStr) == null) {
                        removeAssociatedContact(icdContactIDStr);
                        callContact.removeAssociatedResource(this);
                    }

                }
            }
        }
        return oldState;
    } // setState

    private void processCTIUnavailableMsg(CTISetAgentStateReqMsg msg) {
        if (rmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id).append(" .processCTIUnavailableMsg(").append(msg.getDescription()).append(")");
            rmLog.debug(XDEBUG, traceStr.toString());
        }
        int reasonCode = msg.getEventReasonCode();

        // The reason is stored before any state check, so it is kept even when the request is
        // refused below. getUnavailableReasonCode falls back to it later.
        prevReasonCode = reasonCode;

        CTISetAgentStateConfMsg confMsg = new CTISetAgentStateConfMsg(msg
                .getReqID(), msg.getSocket());

        if (state == AVAILABLE_STATE) {
            // An available agent is taken off all ARLs before it becomes unavailable.
            removeRsrcFromAllArls();
            setState(UNAVAILABLE_STATE, msg.getEventReasonCode(),
                     Resource.NO_ESD_ID, confMsg);
            prevStateSet = false;
        } else if (state == IN_SESSION_STATE || state == IN_SESSION_PENDING_WORK_STATE) {
            prevState = UNAVAILABLE_STATE;
            setState(IN_SESSION_PENDING_UNAVAILABLE_STATE, msg.getEventReasonCode(), Resource.NO_ESD_ID, confMsg);
        } else if (state == WORK_STATE) {
            // Force agent out of Work state due to state change
            if (!moveToReady()) {
                rmLog.debug(XDEBUG,
                        "Previous state is set to UNAVAILABLE_STATE when the agent moves to NOT READY from WORK state.");
                prevState = UNAVAILABLE_STATE;
            }
            setState(UNAVAILABLE_STATE, reasonCode, Resource.NO_ESD_ID, confMsg);
        } else if (state == UNAVAILABLE_STATE && reasonCode != Resource.NO_REASON_CODE) {
            prevState = UNAVAILABLE_STATE;
            setState(UNAVAILABLE_STATE, reasonCode, Resource.NO_ESD_ID, confMsg);
        }
        else if (state == IN_SESSION_PENDING_UNAVAILABLE_STATE && reasonCode != Resource.NO_REASON_CODE)
            {
            prevState = UNAVAILABLE_STATE;
            setState(IN_SESSION_PENDING_UNAVAILABLE_STATE, reasonCode, Resource.NO_ESD_ID, confMsg);
            }
        else {
            StringBuffer errBuf = new StringBuffer(50);
            errBuf.append("from state ").append(getStateStr());
	        errBuf.append(" to state UNAVAILABLE with reason code = ").append(reasonCode);

            rmLog.log("RESOURCE_STATE_CHANGE_FAILED", new Object[] {
                    RsrcMgr.getModuleInfo(), msg.getDescription(),
                    errBuf.toString() });
            errBuf.setLength(0);

	        errBuf.append("AD cannot request for resource to go from: ").append(getStateStr());
	        errBuf.append(" to UNAVAILABLE with reason code = ").append(reasonCode);

            CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(msg.getReqID(),
                    265,
                    0, errBuf.toString(), msg.getSocket());
            postCTIMessage(cfMsg);
        }
    }

    private void processCTILogoffMsg(CTISetAgentStateReqMsg msg) {
        if (rmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id).append(" .processCTILogoffMsg(").append(msg.getDescription()).append(")");
            traceStr.append(" reasonCode: ").append(msg.getEventReasonCode());
            rmLog.debug(XDEBUG, traceStr.toString());
        }
        // An agent in state 1 is answered with control failure 9 rather than the 265 used for
        // other refused states.
        if (state == LOGOFF_STATE) {
        	rmLog.debug("processCTILogoffMsg current agent state is LOGOFF_STATE, send Control Failure");

            sendControlFailure(msg, 9); 
            return;
        }
        CTISetAgentStateConfMsg confMsg = new CTISetAgentStateConfMsg(msg
                .getReqID(), msg.getSocket());

        // A forced logoff is accepted from any state except 1. A normal logoff is accepted only
        // from states 2, 8 and 3.
        if (msg.getForced() == 1) { // forced logout
            if (state == RESERVED_STATE) {
                setResourceUnAvailableInterrupt();
            }
            // A forced logoff without a reason code (0) uses the code that the trace names
            // CLOSE_CAD.
            if (msg.getEventReasonCode() == 0) {
                // no reason code given: log off with the close CAD reason
                rmLog.debug(XDEBUG, "Set reasoncode to CLOSE_CAD");
                this.moveAgentToLogoff(32766, confMsg);
            } else {
                // Reason 255 first puts the agent in state 6, as the trace names it, and then
                // continues with the normal logoff.
                if (255 == msg.getEventReasonCode()) { 
                    rmLog.debug ("processCTILogoffMsg() Forced logout. Moving agent to IN_SESSION_PENDING_LOGOFF_STATE");
                    setState(IN_SESSION_PENDING_LOGOFF_STATE,
                             255, Resource.NO_ESD_ID, confMsg);
                }
                moveAgentToLogoff(msg.getEventReasonCode(), confMsg);
            }
        } else if (state == UNAVAILABLE_STATE || state == WORK_STATE ||
                state == AVAILABLE_STATE) {
            moveAgentToLogoff(msg.getEventReasonCode(), confMsg);
        } else {
            sendControlFailure(msg, 265); 
        }
    }

    /**
     * The error text always says "Logoff failed", so this helper suits only the logoff path.
     */
    private void sendControlFailure(CTISetAgentStateReqMsg msg, int errorCode) {
        String err = "Logoff failed because resource's state is " +
                getStateStr();
        trace.Trace(3, msg.getDescription() + ": " + err);
        CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(msg.getReqID(),
                errorCode, 0, err, msg.getSocket());
        postCTIMessage(cfMsg);
    }

    private void processCTIWorkMsg(CTISetAgentStateReqMsg msg) {
        if (rmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id).append(" .processCTIWorkMsg(").append(msg.getDescription()).append(")");
            rmLog.debug(XDEBUG, traceStr.toString());
        }
        CTISetAgentStateConfMsg confMsg = new CTISetAgentStateConfMsg(msg
                .getReqID(), msg.getSocket());

        // The earlier previous state is saved in origPrevState before prevState is overwritten
        // with 8.
        if (state == IN_SESSION_STATE || state == IN_SESSION_PENDING_UNAVAILABLE_STATE) {
            origPrevState = prevState;

            prevState = WORK_STATE;
            setState(IN_SESSION_PENDING_WORK_STATE, msg.getEventReasonCode(),
                     Resource.NO_ESD_ID, confMsg);
        } else {
            rmLog.log("RESOURCE_STATE_CHANGE_FAILED", new Object[] {
                    RsrcMgr.getModuleInfo(), msg.getDescription(),
                    "from state " + getStateStr() + " to state WORK" });
            String err = "AD cannot request for resource to go from: " +
                    getStateStr() + " to WORK";
            CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(msg.getReqID(),
                    265,
                    0, err, msg.getSocket());
            postCTIMessage(cfMsg);
        }
    }

    private void processDeviceInSrvMsg(DeviceInServiceMsg msg) {

        if (rmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id).append(" .processDeviceInSrvMsg(").append(msg.getDescription()).append(")").append( ", current device state:").
            		append(convertDeviceStateToStr(getDeviceState()));
            rmLog.debug(XDEBUG, traceStr.toString());
        }
        boolean isNormalLogon = false;
        // A device state of 0 before the event means a normal logon. Any other value means the
        // device is coming back, for example after state 1 was set when an available request found
        // it off.
        if(getDeviceState() == 0)
        {
            isNormalLogon = true;
        }

        // The device state is set to 3 before any state change.
        setDeviceState(3);
        // Device came back into service outside a normal logon: move to not ready
        if (!isNormalLogon) {
            if ((getState() != WORK_STATE)&&
               (getState() != LOGOFF_STATE)) {
                setState(UNAVAILABLE_STATE, 32756,
                         Resource.NO_ESD_ID);
            }

            sendSystemInstEvent(true);
        }
    }


    /**
     * Maps the message reason code to a device state and reason code, moves the agent state if
     * needed, then posts an out-of-service system event unless the reason code is 9.
     */
    private void processDeviceOutOfSrvMsg(DeviceOutOfServiceMsg msg)
    throws InvalidStateTransitionException {
        if (rmLog.isEnabled( XDEBUG )) {
            StringBuffer traceStr = new StringBuffer( "Agent " );
            traceStr.append( id ).append( " .processDeviceOutOfSrvMsg(" ).
            append( msg.getDescription() ).append( ")" ).
            append( ", current device state:" ).
            append(convertDeviceStateToStr( getDeviceState() ));
            rmLog.debug( XDEBUG, traceStr.toString() );
        }
        // Nothing to do when the device state is 0
        if ( getDeviceState() == 0 ) {
            return;
        }
        // Device state 1 is the default; reason codes 10 and 11 below overwrite it with 4 and 5.
        setDeviceState( 1 );
        deviceOffReasonCode = Resource.NO_REASON_CODE;
        switch( msg.getReasonCode() ) {
            case 0 :
            case 3 :
            case 4 :
            case 6 :
            case 7 :
                deviceOffReasonCode = 32759;
                break;
            case 1 :
            case 2 :
            case 5 :
                deviceOffReasonCode = 32757;
                break;
            case 10 :
                deviceOffReasonCode = 32754;
                // Changing the device state
                setDeviceState( 4 );
                break;
            case 11 :
                deviceOffReasonCode = 32753;
                // Changing the device state
                setDeviceState( 5 );
                break;
            default :
                deviceOffReasonCode = Resource.NO_REASON_CODE;
                break;
        }
        // Agents in states 3, 9 or 2 all end in state 2; any other state outside this list and the
        // one below is left unchanged.
        if ( (state == AVAILABLE_STATE)
                || (state == RESERVED_STATE)
                || (state == UNAVAILABLE_STATE) ) {
            // Follow the agent off the network.
            if ( state == AVAILABLE_STATE ) {
                removeRsrcFromAllArls();
            }
            setState( UNAVAILABLE_STATE, deviceOffReasonCode,
                            Resource.NO_ESD_ID );
        } else if ( (state == IN_SESSION_STATE)
                || (state == IN_SESSION_PENDING_UNAVAILABLE_STATE)
                || (state == IN_SESSION_PENDING_WORK_STATE)
                || (state == IN_SESSION_PENDING_LOGOFF_STATE) ) {
            rmLog.log( "UNEXPECTED_MSG", new Object[] {
                            RsrcMgr.getModuleInfo(), msg.getDescription(),
                            "The resource is in Talking state" } );
            // State 6 is logged but kept; states 4, 5 and 7 move to state 5.
            if (state != IN_SESSION_PENDING_LOGOFF_STATE)
            {
                setState(IN_SESSION_PENDING_UNAVAILABLE_STATE, deviceOffReasonCode, Resource.NO_ESD_ID);
            }
        }
        // Reason code 9 falls into the default case, so the state changes above still apply with
        // no reason code, but no system event is posted.
        if ( msg.getReasonCode() == 9 ) {
            return;
        }
        // Post system event.
        sendSystemInstEvent( false );
    }

    /**
     * Post an in-service / out-of-service system event for this agent
     * @param isInService true if in-service event; false if out-of-service
     */
    private void sendSystemInstEvent(boolean isInService) {
        SubsystemRmCm rmcmSS = SubsystemRmCm.instance();
        // 11 marks in-service and 10 out-of-service; the event always lists only this agent.
        int instStatus = isInService ? 11
                                : 10;
        Vector connAgents = new Vector();
        connAgents.add(this);
        CTISystemEventMsg sysEvent = new CTISystemEventMsg(
                31,
                rmcmSS.getCTIState(rmcmSS.getState()),
                new Date(),
                instStatus,
                0,
                0,
                0,
                76,
                "",
                iaqExtn,
                connAgents);
        // Post the system event.
        postCTIMessage(sysEvent);
    }

    /**
     * Returns false, so the caller drops the message, when the called address maps to a known
     * resource in any state other than 1 or is a CTI route point. An address that maps to no
     * resource returns true.
     */
    private boolean isDestinationNonAgent( String msgProcessing,
                                           Resource rsrc,
                                           String contactId,
                                           String calledAddr ) {
        boolean retVal = true;
        // The event is ignored here when the called address belongs to a
        // resource that is not in state 1, or when it is a CTI route point.
        String calledRsrcId = RIMgr.instance().getResID( calledAddr );
        Resource calledRsrc = RsrcMgr.instance().getResource( calledRsrcId );
        if ( ((calledRsrc != null) && (calledRsrc.getState() != LOGOFF_STATE)) || RsrcMgr.instance().isCTIRoutePoint(calledAddr) ) {
            retVal = false;
            if ( rmLog.isEnabled( DEBUG ) ) {
                StringBuffer traceStr = new StringBuffer( "Agent " );
                traceStr.append( msgProcessing ).append( " " ).
                append( contactId ).append( " " ).append( rsrc.getID() ).
                append(
                    " being ignored because dest isn't a non-agent or a logged-out agent" );
                rmLog.debug( DEBUG, traceStr.toString() );
            }
        }
        return retVal;
    }

    private boolean isRmCmContactNull( String msgProcessing,
                                       Resource rsrc,
                                       String contactId,
                                       Contact contact ) {
        // True means the caller stops: there is no RmCm contact for the call.
        boolean retVal = false;
        if ( contact == null ) {
            retVal = true;
            if ( rmLog.isEnabled( DEBUG ) ) {
                StringBuffer traceStr = new StringBuffer( "Agent " );
                traceStr.append( msgProcessing ).append( " " ).
                append( contactId ).append( " " ).append( rsrc.getID() ).
                append( " being ignored because RmCm is null" );
                rmLog.debug( DEBUG, traceStr.toString() );
            }
        }
        return retVal;
    }

    private boolean isNonIAQContactToUnobservedParty( String msgProcessing,
                                                      Resource rsrc,
                                                      String contactId,
                                                      int callClass ) {
        // False means the caller stops: only classes 1 and 4 return true.
        boolean retVal = true;
        if ( (callClass != 1)
                && (callClass != 4) ) {
            retVal = false;
            if ( rmLog.isEnabled( DEBUG ) ) {
                StringBuffer traceStr = new StringBuffer( "Agent " );
                traceStr.append( msgProcessing ).append( " " ).
                append( contactId ).append( " " ).append( rsrc.getID() ).
                append( " being ignored because it isn't for non-IAQ call" );
                rmLog.debug( DEBUG, traceStr.toString() );
            }
        }
        return retVal;
    }

    // -------------------------------------------------------------------
    //                  Session Message Handler
    // -------------------------------------------------------------------

    @Override
    public synchronized void processOutboundSessionOfferedMsg( OutboundSessionOfferedMsg msg )
    throws InvalidStateTransitionException {
        String operation = "processOutboundSessionOfferedMsg";
        if ( rmLog.isEnabled( XDEBUG ) ) {
            StringBuffer traceStr = new StringBuffer( "Agent " );
            traceStr.append( id ).append( " " ).append( operation ).
            append( "(" ).append( msg.getDescription() ).append( ")" );
            rmLog.debug( XDEBUG, traceStr.toString() );
        }
        String rsrcId = msg.getContactTargetId();
        Resource rsrc = RsrcMgr.instance().getResource( rsrcId );
        String contactId = msg.getContactId();
        String calledAddr = msg.getCallObjectData().getCalledDevice();
        if ( (calledAddr == null) && rmLog.isEnabled( DEBUG ) ) {
            StringBuffer traceStr = new StringBuffer( "Agent " );
            traceStr.append( id ).append( " " ).append( operation ).
            append( "(" ).append( msg.getDescription() ).append( ")" );
            traceStr.append( " - getCalledAddress returned NULL for this call." );
            rmLog.debug( DEBUG, traceStr.toString() );
        }
        if ( !isDestinationNonAgent( operation, rsrc, contactId, calledAddr ) ) {
            return;
        }
        String mappingId = msg.getCallObjectData().getCallID().toString();
        Contact contact = ContactMgr.getRmCmContact( mappingId );
        if ( isRmCmContactNull( operation, rsrc, contactId, contact ) ) {
            return;
        }
        if ( !isNonIAQContactToUnobservedParty( operation, rsrc, contactId,
                        msg.getContactClass() ) ) {
            return;
        }
        com.cisco.contact.Contact appContact = null;
        appContact = contact.getAppContact();
        // Contacts whose app contact is external are dropped here; only the rest reach the common
        // handler.
        if ( (appContact != null) && ContactMgr.isAppContactExternal( appContact ) ) {
            if ( rmLog.isEnabled( DEBUG ) ) {
                StringBuffer traceStr = new StringBuffer(
                                "OutboundSessionOfferedMsg being ignored because appContact for RmCmContact [" );
                traceStr.append( contact.getContactId() ).append(
                                "] is of type (JTAPI/SIP)CallContact" );
                rmLog.debug( traceStr.toString() );
            }
            return;
        }
        else {
            // The call object data is passed twice, as the call data and as the data for the
            // session-offered event.
            processSessionOfferedMsgCommon( contact, msg.getContactClass(), msg.getSecondaryContactId(), msg.getCallObjectData(), msg.getDescription(), msg.getDate(), msg.getCallObjectData() );
        }
    }

    @Override
    public synchronized void processSessionOfferedMsg(SessionOfferedMsg msg)
    throws InvalidStateTransitionException {
        // Locks are nested as this agent's monitor, then redirectFwdLock; taking them in the other
        // order elsewhere could deadlock. redirectFwdLock must be set before any message arrives,
        // since synchronizing on null throws NullPointerException.
        synchronized (redirectFwdLock) {
            String operation = "processSessionOfferedMsg";
            if (rmLog.isEnabled(XDEBUG)) {
                StringBuffer traceStr = new StringBuffer("Agent ");
                traceStr.append(id).append(" ").append(operation).append("(").append(msg.getDescription()).append(")");
                rmLog.debug(XDEBUG, traceStr.toString());
            }
            // Clear the saved primary consult call data
            if (this.getState() != RESERVED_STATE || msg.getContactClass() == 2) {
                primaryConsultContactId = -1;
                primaryConsultContactIdStr = null;
                primaryConsultCallerStr = null;
            }
            String rsrcId = msg.getContactTargetId();
            Resource rsrc = RsrcMgr.instance().getResource(rsrcId);
            int callClass = msg.getContactClass();
            // this is the callIdinformation that CallEventData provides
            CallEventData callObjData = msg.getCallObjectData();
            String callId = callObjData.getCallID().toString();
            addActiveCall(callId);
            int callIDInt = new CallContactID(callObjData.getCallID()).intValue();
            String callerID = callObjData.getCallingDevice();
            if (rmLog.isEnabled(DEBUG)) {
                rmLog.debug("callId is: " + callId + " callIDInt is:" + callIDInt + "callerID is:" + callerID);
            }
            // Cancel a pending redirect on forward timer for this call
            Object timer = redirectFwdTimerTable.get(callId);
            if (timer != null) {
                if (rmLog.isEnabled(DEBUG)) {
                    rmLog.debug("Cancelling redirectFwd timer for contact:" + callId);
                }
                redirectFwdClockDaemon.cancel(timer);
                redirectFwdTimerTable.remove(callId);
            }
            Object mappingIdObj = callObjData.getCallID();
            String icdContactIDStr = null;
            // Class 2 has no null check: the target resource and its IAQ contact for this call
            // must exist.
            if (callClass == 2) {
                Contact icdContact = rsrc.getIAQContact(callId);
                com.cisco.contact.Contact appContact = icdContact.getAppContact();
                // The session is looked up by the implementation id of the app contact
                mappingIdObj = appContact.getImplId();
                icdContactIDStr = icdContact.getICDContactIDStr();
                if (rmLog.isEnabled(DEBUG)) {
                    rmLog.debug("Agent:processSessionOfferedmsg: IcdContactIDStr " + "when callClass==PRIMARY_CONSULT_CONTACT is:"
                            + icdContactIDStr);
                }
                // since this is a consult-queued call,
                // lets save these values;
                primaryConsultContactId = callIDInt;
                primaryConsultContactIdStr = callId;
                primaryConsultCallerStr = callerID;
            } else {
                icdContactIDStr = mappingIdObj.toString();
            }
            // 180000 ms is 3 minutes, used for call control types 0 and 1; any other type leaves
            // the timeout at 0.
            long sessionTimeout = 0;
            if (SubsystemRmCm.instance().getCallControlType() == 0) {
                sessionTimeout = 180000L;
            } else if (SubsystemRmCm.instance().getCallControlType() == 1) {
                sessionTimeout = 180000L;
            }
            Session session = Session.getSession(mappingIdObj, sessionTimeout);
            Contact callContact = ContactMgr.getRmCmContact(icdContactIDStr);
            // A contact and its created event are made only on the first offer for this id; later
            // offers reuse the existing contact.
            if (callContact == null) {
                SIPOutboundDialingListData agentOBDialingListData = RIMgr.instance().checkAndGetOutboundContactInfo(
                        callObjData);

                boolean bAgentOutbound = false;
                // A dialing-list match turns the call into class 0, so the class 1/4 branch below
                // is skipped and both the created event and the common handler see class 0.
                if (agentOBDialingListData != null) {
                    // the call is treated as agent outbound
                    bAgentOutbound = true;
                    callClass = 0;
                }
                CallContact newCallContact = createContactForCall(callObjData, session, false, callIDInt, callId, rsrc.getID(), callClass,
                        new com.cisco.contact.Contact.ReceivedImpl(), true, false);
                if ((callClass == 1) ||
                    (callClass == 4)) {
                    newCallContact.setContactType(callClass);
                    newCallContact.setACMICallType(CallContact.CALLTYPE_OTHER_IN);
                }
                //when agent is bound to an outbound contact, we should set the agent as connected resource
                if (bAgentOutbound) {
                    setCallContactDataForAgentOutbound(agentOBDialingListData, newCallContact);
                    // add to contactMap for the agent
                    addContact(newCallContact, 0, callObjData, false);
                    newCallContact.addConnectedResource(this);
                }
                callContact = newCallContact;

                com.cisco.call.CallContact appContact = (com.cisco.call.CallContact) callContact.getAppContact();

                //notification of Contact create, carrying the
                //ANI, DNIS and CallerEnteredDigit information.
                CallEventData ced = new CallEventData();
                ced.setEventDevice(callObjData.getEventDevice());
                if (appContact != null) {
                    String callerEnteredDigits = null;
                    CallDataContext callDataContext = getCallDataContext(appContact);
                    //Populate the call expanded variables for agent outbound calls
                    if (bAgentOutbound) {
                        populateCallExpVariablesForAgentOutbound(rsrc,agentOBDialingListData, callDataContext);
                    }
                    callerEnteredDigits = callDataContext.getVariable(3);
                    ced.setANI(getCallingNumber(appContact));
                    ced.setDNIS(appContact.getCalledNumber());
                    ced.setDialedNumber(appContact.getOriginalCalledNumber());
                    ced.setCallerEnteredDigits(callerEnteredDigits);
                    ced.setUserToUserInfo(appContact.getUserToUserInfo());
                }
                // ANI, DNIS, dialed number, caller entered digits and user-to-user info are filled
                // in only when there is an app contact; otherwise the event carries just the event
                // device.
                cmMsgQ.post(new CMFireContactCreatedEventReqMsg(callContact, callClass, msg.getDate(), ((CallContact) callContact).getConnectedAgents(), callObjData.getEventDevice(), ced));
            }
            CallEventData cedForSessionOffered = msg.getCallObjectData();
            processSessionOfferedMsgCommon( callContact, callClass,
                                            msg.getSecondaryContactId(),
                                            callObjData, msg.getDescription(),
                                            msg.getDate(), cedForSessionOffered);
        }
    }

    /*
     * Set call context data corresponding to agent outbound call
     */
    private void setCallContactDataForAgentOutbound(SIPOutboundDialingListData sipobDialingListData, CallContact newCallContact){
        newCallContact.setContactType(0);
        // ACMI call type 35 for a callback, 34 otherwise; the outbound call type is always 34.
        if (sipobDialingListData.isCallBack()) {
            newCallContact.setACMICallType(35);
        } else {
            newCallContact.setACMICallType(34);
        }
        newCallContact.setOutboundCallType(34);
        // The campaign id and the short-call minimum end time are stored in the session context
        // under these keys.
        newCallContact.getAppContact().getSession().getContext().put("CAMPAIGN_FOR_CALL", sipobDialingListData.getCampaignID());
        newCallContact.getAppContact().getSession().getContext().put("AGENTOB_SHORT_CALL_MIN_END_TIME", sipobDialingListData.getMinEndTimeForShortCall());
        int esdID = sipobDialingListData.getCSQId();
        ESD selectedEsd = RsrcMgr.instance().getEsdObject(esdID);
        newCallContact.setSelectedEsd(selectedEsd);
    }

	/**
	 * Removes all the BA call context variables from the call data context of the contact.
	 **/
	private static void removeResidualBAVariablesFromCallDataContext(CallContact ct) {
		com.cisco.contact.Contact appContact = ct.getAppContact();
		if (appContact == null)
			return;
		CallDataContext cdcxt = getCallDataContext(appContact);

		// BAStatus is the marker: when it is absent nothing is removed, even if other BA variables
		// exist. The populate method sets BAStatus last, so its presence means all eight were set.
		if (cdcxt == null) return;
		
		String currentBAStatus = cdcxt.getExpVariable("BAStatus");
		if (currentBAStatus == null) {
			return;
		}		
		
		/** reset the variables */
		cdcxt.removeExpVariable("BAStatus");
		cdcxt.removeExpVariable("BACampaign");
		cdcxt.removeExpVariable("BACampaignID");
		cdcxt.removeExpVariable("BADialedListID");
		cdcxt.removeExpVariable("BAAccountNumber");
		cdcxt.removeExpVariable("BABuddyName");
		cdcxt.removeExpVariable("BATimeZone");
		cdcxt.removeExpVariable("BACustomerNumber");
	}	
	
    /**
	 * Populate agent outbound info into calldatacontext
	 */
    private void populateCallExpVariablesForAgentOutbound(Resource rsrc,SIPOutboundDialingListData obDialingListData, CallDataContext callDataContext) {
		String dialedNumber = obDialingListData.getPhoneNumber();
		int timeZone = obDialingListData.getTimeZone();
		String campaignID = Integer.toString(obDialingListData.getCampaignID());
		String campaignName = obDialingListData.getCampaignName();
		// First and last name joined by a comma, e.g. "Ann" and "Lee" give "Ann,Lee"; a null part
		// appears as "null".
		String buddyName = obDialingListData.getFirstName() + "," + obDialingListData.getLastName();
		String accountNumber = obDialingListData.getAccountNumber();
		String dialingListID = Integer.toString(obDialingListData.getDlcID());
		String baStatusValue = getBAStatusValue(obDialingListData);
		CallDataInfo dataInfo = new CallDataInfo(rsrc, null, true);
		callDataContext.setExpVariable("BACampaign", campaignName, dataInfo);
		callDataContext.setExpVariable("BACampaignID", campaignID, dataInfo);
		callDataContext.setExpVariable("BADialedListID", dialingListID, dataInfo);
		callDataContext.setExpVariable("BAAccountNumber", accountNumber, dataInfo);
		callDataContext.setExpVariable("BABuddyName", buddyName, dataInfo);
		// timezoneFormat must be initialized before this runs, or format throws
		// NullPointerException.
		callDataContext.setExpVariable("BATimeZone", timezoneFormat.format(timeZone), dataInfo);
		callDataContext.setExpVariable("BACustomerNumber", dialedNumber, dataInfo);
		// BAStatus is written after the other seven variables, because the cleanup method treats
		// its presence as the marker that all of them exist.
		callDataContext.setExpVariable("BAStatus", baStatusValue, dataInfo);

	}
	
	private String getBAStatusValue(SIPOutboundDialingListData obDialingListData)
	{
		// "ZO" for a transferred or conferenced contact, "CO" for every other contact.
		if(obDialingListData.isTransferedOrConferenced())
				return "ZO";
		return "CO";
	}

	/**
	 * Handles an offered call on this agent: posts the matching presented or conferenced event,
	 * notifies call control, then moves the agent state. `contact` must be a non-null CallContact,
	 * because it is cast and dereferenced before any branch. Events are posted before the state
	 * checks, so an InvalidStateTransitionException thrown below leaves those events already
	 * queued.
	 */
	private synchronized void processSessionOfferedMsgCommon(
		Contact contact,
		int callClass,
		CallContactID contactID,
		CallEventData callObjData,
		String msgDescription,
		java.util.Date date,
		CallEventData ced)
		throws InvalidStateTransitionException {
		// -1 marks "no reason chosen"; it becomes NO_REASON_CODE only if the state actually
		// changes.
		int serverReasoncode = -1;
		String callId = callObjData.getCallID().toString();
		// Captured from the current app contact. For blind transfers the second leg replaces that
		// app contact, so those branches read contact.getSeqNum() again instead of using this
		// value.
		int seqNum = contact.getAppContact().getSeqNum();
		String contactId = ((CallContact) contact).getOriginalCallID();
		// This flag is only ever set here, never cleared.
		if (callClass == 3) {
			offeringSecConsult = true;
		}

		Vector connAgents = null;
		connAgents = ((CallContact) contact).getConnectedAgents();
		// The agent is added at most once, so a repeated offer does not duplicate it in the
		// connected list.
		if (!connAgents.contains(this)) {
			connAgents.addElement(this);
		}

		// Call type and outbound type are set for the second leg of a blind-transferred agent outbound call.
		ced = setAcmiCallTypeAndOutboundTypeForBlindXrLeg(contact, callClass, ced);
		boolean isAgentOutboundContact = isAgentOutboundContact(contact);

		// The presented event for an agent outbound call, or for the second leg of a
		// blind-transferred agent outbound call, is posted from here.
		if ((callClass == 0 && isAgentOutboundContact)
			|| (callClass == 1 && isAgentOutboundContact && ((CallContact) contact).isBlindTransferred())) {
			// The second leg must exist before posting, so the event carries the new leg and its
			// sequence number.
			if (((CallContact) contact).isBlindTransferred()) {
				rmLog.debug("Creating a  new app contact(hence a new call leg), for blind transfer - outbound");
				createSecondLegForBlindTransfer(contact, callObjData);
			}
			cmMsgQ.post(
				new CMFireContactPresentedEventReqMsg(
					contact,
					this,
					callClass,
					contactID,
					contact.getSeqNum(),
					false,
					date,
					connAgents,
					ced));
		} // endif
		else if (callClass == 2) {
			// Generate a contact presented event for this call
			String consultCallId = callObjData.getCallID().toString();
			if (rmLog.isEnabled(XDEBUG)) {
				rmLog.debug(XDEBUG, "Agent:processSessionOfferedMsgCommon- consultCallId is:" + consultCallId);
			}
			Contact ct = getIAQContact(consultCallId);

			// The agent may still hold call ids of calls that were cleared by other
			// parties or transferred off, so the IAQ contact does not exist in the
			// agent's contacts table. Such stale objects are cleaned up here.
			if (ct == null) {
				Vector connRsrc = ((CallContact) contact).getConnectedResources();
				// A contact that still has connected resources is left alone. Both returns skip
				// the call-control callback and the state update.
				if (connRsrc.size() != 0) {
					if (rmLog.isEnabled(DEBUG)) {
						rmLog.debug(
							DEBUG,
							"processSessionOfferedMsg, ct does not exist in agent's ct table and has no connected rsrcs");
					}
					return;
				}
				else {
					// Clean up the bwc table
					if (rmLog.isEnabled(DEBUG)) {
						rmLog.debug(DEBUG, "processSessionOfferedMsg, clean up ct: " + contact.getICDContactIDStr());
					}
					ContactMgr.cleanupContact(contact.getICDContactIDStr(), true);
					return;
				}
			}
			// Events here are posted on the IAQ contact `ct`, but with the sequence number of the
			// offered contact.
			com.cisco.call.CallContact appContact = (com.cisco.call.CallContact) ct.getAppContact();
			String extension = null;
			// The ced carries the extension of the controller agent.
			if (appContact != null) {
				extension = getCallingNumber(appContact);
				ced.setCallingDevice(extension);
				ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
				Application app = appContact.getApplication();
				ced.setAppId(app != null ? app.getCfg().getId() : -1);
			}
			// For an agent outbound contact, the expanded variable 'BAStatus' is set to 'ZO'
			// before the presented event is posted.
			if (isAgentOutboundContact(ct)) {
				CallDataContext callDataContext = getCallDataContext(appContact);
				callDataContext.setExpVariable("BAStatus", "ZO");
			}
			// The presented event is posted before the connected parties are updated,
			// as it already contains the controller's extension
			cmMsgQ.post(
				new CMFireContactPresentedEventReqMsg(
					ct,
					this,
					callClass,
					contactID,
					seqNum,
					false,
					date,
					connAgents,
					ced));

			// Send a conference event on the contact if a conference was queued for it
			if (((CallContact) contact).isConferenceQueued()) {
				Vector connectedPartyDevices = ced.getConnectedPartyDevices();
				if (rmLog.isEnabled(XDEBUG4)) {
					StringBuffer traceStr = new StringBuffer("connectedPartyDevices.size() = ");
					traceStr.append(connectedPartyDevices.size());
					rmLog.debug(traceStr.toString());
					for (int k = 0; k < connectedPartyDevices.size(); k++) {
						traceStr = new StringBuffer("connectedPartyDevices[");
						traceStr.append(k).append("] = ").append(connectedPartyDevices.get(k));
						rmLog.debug(traceStr.toString());
					}
				}

				// Example: 4 connected devices posts a second conferenced event with `ct` as both
				// primary and secondary and a party count of 4. With 3 or fewer, only the queued
				// flag is cleared.
				if (connectedPartyDevices.size() > 3)
					{
					if (rmLog.isEnabled(XDEBUG4)) {
						StringBuffer traceStr =
							new StringBuffer("post another conference event now with the same primary and secondary contact: ");
						traceStr.append(contactId);
						rmLog.debug(traceStr.toString());
					}
					Resource controller_resource = null;
					// Null when the controller extension is not a resource; it is passed on
					// unchanged.
					controller_resource =
						RsrcMgr.instance().getResourceFromExtension(((CallContact) contact).getControllerExtension());
					ced.setConferenceController(controller_resource);

					cmMsgQ.post(
						new CMFireContactConferencedEventReqMsg(
							ct,
							ct,
							controller_resource,
							this,
							callClass,
							callClass,
							connectedPartyDevices.size(),
							date,
							connAgents,
							ced));
				}
				else {
					((CallContact) contact).setConferenceQueued(false);
					if (rmLog.isEnabled(XDEBUG4)) {
						StringBuffer traceStr =
							new StringBuffer(
								"connectedPartyDevices.size() NOT > 3. Reseting conference queued flag for contact: ");
						traceStr.append(contactId);
						rmLog.debug(XDEBUG4, traceStr.toString());
					}
				}
			}
		} // end sec consult
		// Consult initiated by the agent, or a call that was not blind transferred
		else if (callClass == 3
			|| (callClass == 1 && contact != null && !((CallContact) contact).isBlindTransferred())
			|| callClass == 4)
			{
			boolean isRedirectFromWF = false;
			// The type is switched to 1, so a later offer for the same contact is not treated as a
			// workflow redirect again.
			if (((CallContact) contact).getContactType() == 0
				&& RIMgr.isNonICDRelatedContact(callClass)) {
				isRedirectFromWF = true; // mark it for the presented event
				((CallContact) contact).setContactType(1);
			}
			if (getContact(contactId) == null)
				{
				// Put this contact in the agent's contact table.
				addContact(contact, callClass, callObjData, false);
				com.cisco.call.CallContact appContact = (com.cisco.call.CallContact) contact.getAppContact();
				if (appContact != null) {
					ced.setCallingDevice(getCallingNumber(appContact));
					ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
					Application app = appContact.getApplication();
					ced.setAppId(app != null ? app.getCfg().getId() : -1);
					if (isRedirectFromWF) {
						// Used as the dialed number when the offer carries no called device.
						String calledAddr = "Unknown";
						if (callObjData.getCalledDevice() != null)
							calledAddr = callObjData.getCalledDevice();
						ced.setDialedNumber(calledAddr);
					}
				}
				cmMsgQ.post(
					new CMFireContactPresentedEventReqMsg(
						contact,
						this,
						callClass,
						contactID,
						seqNum,
						isRedirectFromWF,
						date,
						connAgents,
						ced));
			}
			else
				{
				com.cisco.call.CallContact appContact = (com.cisco.call.CallContact) contact.getAppContact();
				String destDN = appContact.getCalledNumber();
				ced.setCallingDevice(getCallingNumber(appContact));
				ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
				Application app = appContact.getApplication();
				ced.setAppId(app != null ? app.getCfg().getId() : -1);

				// Get resource id of calling and called parties
				String callingRsrc = RIMgr.instance().getResID(getCallingNumber(appContact));
				String calledRsrc = RIMgr.instance().getResID(destDN);

				// The called device is not a resource, or is a resource in state 1, and the
				// call comes from the IAQ extension: post a Presented event on the controller itself.
				if ((RsrcMgr.instance().getResourceFromExtension(destDN) == null
					|| (RsrcMgr.instance().getResourceFromExtension(destDN) != null
						&& RsrcMgr.instance().getResourceFromExtension(destDN).getState() == 1))
					&& getCallingNumber(appContact).equals(getIaqExtension())) {
					cmMsgQ.post(
						new CMFireContactPresentedEventReqMsg(
							contact,
							this,
							callClass,
							contactID,
							seqNum,
							false,
							date,
							connAgents,
							ced));
					return;
				}
				else if (
					(calledRsrc != null) && calledRsrc.equals(callingRsrc) && (destDN != null)
						&& !destDN.equals(getCallingNumber(appContact))) {
					if (rmLog.isEnabled(LogLevels.DEBUG)) {
						StringBuffer traceStr =
							new StringBuffer(
								"Agent is trying to initiate a call between his own extensions, because both calling and called extns are different but they belong to the same agent. ");
						rmLog.debug(traceStr.toString());
					}
					if (contact != null && contact instanceof CallContact) {
						((CallContact) contact).setCallBetweenExtsOfSameAgent(true);
						super.updateContactExtTypeMap(((CallContact) contact).getICDContactID(), ced);
					}

					// Agent is redirecting an existing call from one of its extensions to another
					cmMsgQ.post(
						new CMFireContactPresentedEventReqMsg(
							contact,
							this,
							callClass,
							contactID,
							seqNum,
							false,
							date,
							connAgents,
							ced));
				}
				else {
					// The contact can already exist for internal transfer/conference requests
					// targeted to the same agent on multiple extensions.
					if (!getContactXferredBetweenSameAgentExtns(contact)) {
						if (rmLog.isEnabled(LogLevels.DEBUG)) {
							StringBuffer traceStr =
								new StringBuffer("Not posting ContactPresentedEvent from Agent.processSessionOffered() ");
							traceStr
								.append("since contact ")
								.append(contactId)
								.append(" already exists in resource ")
								.append(getID())
								.append("'s contacts table");
							rmLog.debug(traceStr.toString());
						}
						// The contact is already known, so do not post a presented event.
						return;
					}
					else
						{
						rmLog.debug(
							"Posting Presented event after contact is transferred to other extension of agent"
								+ getID());
						cmMsgQ.post(
							new CMFireContactPresentedEventReqMsg(
								contact,
								this,
								callClass,
								contactID,
								seqNum,
								false,
								date,
								connAgents,
								ced));
					}
				}
			} // end else
		} // end initconsult
		// Presented event for the transferred leg of a blind transfer
		else if (
			(callClass == 0 || callClass == 1)
				&& contact != null
				&& ((CallContact) contact).isBlindTransferred()) {
			rmLog.debug("Creating a  new app contact(hence a new call leg), for blind transfer");
			createSecondLegForBlindTransfer(contact, callObjData);

			rmLog.debug("processSessionOfferedMsgCommon CMFireContactPresentedEventReqMsg");
			cmMsgQ.post(
				new CMFireContactPresentedEventReqMsg(
					contact,
					this,
					callClass,
					contactID,
					contact.getSeqNum(),
					false,
					date,
					connAgents,
					ced));
		}

		// Notify call control of the presented call
		if (contact != null)
			{
			makeTPCCCallback(contactID.toString(), 9, contact);
		}

		// The state is written only when a branch below picks a different value.
		int newState = state;

		// Look up the contact, first in the contact manager and then in this agent's table
		Contact ct = ContactMgr.getRmCmContact(contactId);
		if (ct == null) {
			ct = getContact(contactId);
		}

		if (ct != null) {
			// Class 1 is recorded as 1; classes 0 and 2 are both recorded as 0.
			if (((CallContact) ct).isBlindTransferred()
				&& (callClass == 0
					|| callClass == 2
					|| callClass == 1)) {
				rmLog.debug(
					"processSessionOfferedMsgCommon - BlindTransferred call. adding contact: "
						+ ct.getICDContactIDStr());
				if (callClass == 1) {
					addBlindTransferredContact(ct, 1, false);
				}
				else {
					addBlindTransferredContact(ct, 0, false);
				}
			}

			int numericContactID = ct.getICDContactID();
			int contactType = getContactExtType(numericContactID);
			// Only contacts of extension type 1 or 3 drive agent state changes.
			if (contactType == 1 || contactType == 3) {
				if (state == UNAVAILABLE_STATE || state == WORK_STATE) {
					// With agent device selection on, the previous state is not saved here.
					if (SubsystemRmCm.isAgentDeviceSelectionEnabled()) {
						if (rmLog.isEnabled(XDEBUG)) {
							rmLog.debug(
								"Agent device selection is enabled and agent's state= "
									+ state
									+ " and preveState= "
									+ prevState);
						}
					}
					else if (contacts.size() <= 1 && state == UNAVAILABLE_STATE) {
						prevState = UNAVAILABLE_STATE;
						prevStateSet = true;
					}
					if (callClass == 3
						|| (callClass == 0 && ((CallContact) ct).isBlindTransferred())) {
						newState = RESERVED_STATE;
						// Needs agentUnavailRNA. The next check sets workFromAutoWork under the
						// same state conditions, whether or not agentUnavailRNA is set.
						if ((state == WORK_STATE)
							&& SubsystemRmCm.agentUnavailRNA == true
							&& (prevState != WORK_STATE)) {
							if (rmLog.isEnabled(XDEBUG)) {
								rmLog.debug(
									"Agent in WORK State offered SEC_CONSULT. Setting offeringSecConsultOrBTDuringWorkState and prevstate to UNAVAILABLE_STATE ");
							}
							offeringSecConsultOrBTDuringWorkState = true;
							prevState = UNAVAILABLE_STATE;
							prevStateSet = true;
						}
						if ((state == WORK_STATE) && (prevState != WORK_STATE)) {
							if (rmLog.isEnabled(XDEBUG)) {
								rmLog.debug(
									"Agent was in WORK state due to Auto-Work. Setting workFromAutoWork to TRUE.");
							}
							workFromAutoWork = true;
						}
					}
				}
				else if (state == AVAILABLE_STATE) {
					// Example: two contacts of type 1 or 3 give 2. That throws unless this call is
					// between two extensions of the same agent.
					int totalContactsWithAgent = 0;
					if (contacts.size() > 0) {
						Iterator itr = contacts.values().iterator();
						while (itr.hasNext()) {
							ContactInfo cInfo = (ContactInfo) itr.next();
							if (getContactExtType(cInfo.getContactId().intValue()) == 1
								|| getContactExtType(cInfo.getContactId().intValue()) == 3) {
								totalContactsWithAgent++;
							}
						} //While Ends
					} //Ifs ends
					// A call between two extensions of the same agent is not an invalid state transition.
					boolean callBetweenExtsOfSameAgent = ((CallContact) ct).getCallBetweenExtsOfSameAgent();
					if (totalContactsWithAgent <= 1 || callBetweenExtsOfSameAgent == true) {
						prevState = AVAILABLE_STATE;
						prevStateSet = true;
					}
					else {
						String err =
							"Invalid state transition: "
								+ msgDescription
								+ " Num. Contacts:"
								+ contacts.size()
								+ " Total Monitored Contacts: "
								+ totalContactsWithAgent
								+ " State: "
								+ getStateStr();
						rmLog.log(
							"INVALID_STATE_TRANSITION",
							new Object[] {
								RsrcMgr.getModuleInfo(),
								msgDescription,
								"Num. Contacts: " + contacts.size() + " State: " + getStateStr()
							});
						throw new InvalidStateTransitionException(err);
					}

					// Class 3 or a blind-transferred class 0 moves to state 9. Class 1 or 4 moves
					// to state 2 with reason 32761. Any other class throws after the previous
					// state was already recorded.
					if (callClass == 3
						|| (callClass == 0 && ((CallContact) ct).isBlindTransferred())) {
						newState = RESERVED_STATE;
						removeRsrcFromAllArls();
					}
					else if (callClass == 1 || callClass == 4) {
						newState = UNAVAILABLE_STATE;
						removeRsrcFromAllArls();
						serverReasoncode = 32761;
					}
					else {
						String err =
							"Invalid state transition: "
								+ msgDescription
								+ " Num. Contacts:"
								+ contacts.size()
								+ " State: "
								+ getStateStr();
						rmLog.log(
							"INVALID_STATE_TRANSITION",
							new Object[] {
								RsrcMgr.getModuleInfo(),
								msgDescription,
								"Num. Contacts: "
									+ contacts.size()
									+ " Total Monitored Contacts: "
									+ totalContactsWithAgent
									+ " State: "
									+ getStateStr()
							});
						throw new InvalidStateTransitionException(err);
					}
				}
			}
		} // END of IF CT MON

		if (newState != state) {
			if (serverReasoncode == -1) {
				//Default value.
				serverReasoncode = NO_REASON_CODE;
			}

			if (shouldRecordContactID(newState)) {
				setStateWithContactID(newState, serverReasoncode, NO_ESD_ID, getParentContactId(contact));
			}
			else {
				setState(newState, serverReasoncode, NO_ESD_ID);
			}
		} //End if
	} //processSessionOfferedMsgCommon

	/**
	 * Sets the ACMI call type and the outbound type for the second leg of a
	 * blind-transferred call.
	 */
	private CallEventData setAcmiCallTypeAndOutboundTypeForBlindXrLeg(
		Contact contact,
		int callClass,
		CallEventData ced) {
		// A null contact returns `ced` as given, which may be null. A new CallEventData is created
		// only for a non-null contact.
		if (contact == null) {
			return ced;
		}
		if (ced == null) {
			ced = new CallEventData();
		}

		if (((CallContact) contact).isBlindTransferred()
			&& (callClass == 0
				|| callClass == 1
				|| callClass == 2)) {
			rmLog.debug("Setting the ACMI Call type of CallEventData to Calltype offered");
			ced.setACMICallType(CallContact.CALLTYPE_OFFERED);
			setOutboundType(contact, ced);
			// The contact type carried in the event is the call class of this offer.
			ced.setContactType(callClass);
		}
		return ced;
	}

	private void setOutboundType(Contact contact, CallEventData ced) {
		// Neither outbound kind leaves the outbound type as it was.
		if (((CallContact) contact).isAgentOutbound()) {
			ced.setOutboundType(ContactCallDetailRecord.OutBoundType.AGENT);
		}
		else if (((CallContact) contact).isPreviewOutbound()) {
			ced.setOutboundType(ContactCallDetailRecord.OutBoundType.PREVIEW);
		}
	}

	private void createSecondLegForBlindTransfer(Contact contact, CallEventData callObjData) {
		// Must be read before setAppContact below replaces it; the transfer marking and the
		// calling number come from this original leg.
		com.cisco.contact.Contact origAppContact = contact.getAppContact();

		// The new contact starts in the received state so that an established
		// event can be fired for it later.
		GenericAgentCallContact finalAppContact =
			createGenericAgentCallContact(callObjData, new com.cisco.contact.Contact.ReceivedImpl());
		ICDChannel icdChannel = getChannelFromAgent(finalAppContact);
		if (icdChannel != null)
			icdChannel.setICDContact(contact);

		createICDContactAdapter(icdChannel, finalAppContact, (CallContact) contact);

		// Add the new app contact to the session of the original contact
		// as it was not added to this session by the system.
		addAppFWContactToSession(finalAppContact, origAppContact.getSession());

		if (origAppContact instanceof AgentCallContact) {
			((AgentCallContact) origAppContact).transferred(callObjData.getEventDevice());
		}

		// After this the contact's app contact and sequence number refer to the new leg.
		contact.setAppContact(finalAppContact);
		((CallContact) contact).setSeqNum(finalAppContact.getSeqNum());
		String origCallingNumber = getCallingNumber((com.cisco.call.CallContact) origAppContact);
		// Carry the original calling number over to the new leg.
		finalAppContact.setTheCallingNumber(origCallingNumber);
	}

	private boolean isAgentOutboundContact(Contact contact) {
		boolean isAgentOutboundContact = false;

		if (contact instanceof CallContact) {
			CallContact rmCmContact = (CallContact) contact;
			if (rmCmContact.isAgentOutbound()) {
				isAgentOutboundContact = true;
			}
		}
		return isAgentOutboundContact;
	}

	/* Handles the CM-AS transformation scenario two */
	private static void checkForTransformedScenarioTwo(
		Resource rsrc,
		int callClass,
		java.util.Date date,
		CallEventData callObjData) {
		Object mappingId = callObjData.getCallID();
		CallContact callContact = (CallContact) ContactMgr.getRmCmContact(mappingId.toString());
		if (callContact == null) {
			// When the agent has an IAQ contact whose app contact points to another
			// call id, the bwc mappings are changed to that call.
			CallContact icdContact = (CallContact) rsrc.getIAQContact();
			if (icdContact != null) {
				// This is a possible In Consult scenario with CM.
				String consultICDContactIDStr = icdContact.getICDContactIDStr();
				int consultICDContactID = icdContact.getICDContactID();
				com.cisco.contact.Contact appContact = icdContact.getAppContact();
				Object implId = appContact.getImplId();
				if (!consultICDContactIDStr.equalsIgnoreCase(implId.toString())) {
					String origICDContactIDStr = implId.toString();
					// The numeric original id comes from the offered call id, while the string
					// form comes from the app contact's implId.
					int origICDContactID = new CallContactID(callObjData.getCallID()).intValue();
					ContactMgr.instance().processTransformation(
						icdContact,
						rsrc,
						consultICDContactID,
						consultICDContactIDStr,
						origICDContactID,
						origICDContactIDStr,
						callObjData,
						date,
						2,
						icdContact.getConnectedAgents());
				}
			}
		}
		// If no contact exists for this call, construct one in a session for it.
		if (callClass == 1 || callClass == 4) {
			// 180000 ms is 3 minutes for call control types 0 and 1; any other type passes 0.
			long sessionTimeout = 0;
			if (SubsystemRmCm.instance().getCallControlType() == 0) {
				sessionTimeout = 180000L;
			}
			else if (SubsystemRmCm.instance().getCallControlType() == 1) {
				sessionTimeout = 180000L;
			}
			Session session = Session.getSession(mappingId, sessionTimeout);
			// This tests the result of the lookup made before any transformation above.
			if (callContact == null) {
				CallContact newCallContact =
					createContactForCall(
						callObjData,
						session,
						true,
						new CallContactID(callObjData.getCallID()).intValue(),
						callObjData.getCallID().toString(),
						rsrc.getID(),
						callClass,
						new com.cisco.contact.Contact.ReceivedImpl(),
						true,
						true);
				newCallContact.setContactType(callClass);
			}
		}
	} // end checkForTransformedScenarioTwo


	/**
	 * This handles answering the contact.
	 * 
	 */
	private static void answerContact(String rsrcId, int callClass, CallEventData callObjData, Resource rsrc)
	{
    	// get the call contact
    	CallContact callContact = (CallContact)ContactMgr.getRmCmContact(callObjData.getCallID().toString());
    	int callIDInt = new CallContactID(callObjData.getCallID()).intValue();
    	String callID = callObjData.getCallID().toString();
    	com.cisco.contact.Contact appContact = callContact.getAppContact();
    	Contact iaqContactInAgentTable = rsrc.getIAQContact();
    	
    	// This branch handles only the inbound case: class 0, this agent's IAQ contact is this
    	// call, and the app contact is external. The agent contact then takes the app contact's
    	// place in its session.
    	if(callClass == 0 &&  iaqContactInAgentTable == callContact && ContactMgr.isAppContactExternal(appContact))
    	{
				GenericAgentCallContact agentContact = createGenericAgentCallContact(callObjData, new com.cisco.contact.Contact.ReceivedImpl());
				agentContact.answered();
					
	            ICDChannel icdChannel = getChannelFromAgent(agentContact);
		        CallDataContext callDataContext = getCallDataContext(appContact);
	            if (icdChannel != null)
	                icdChannel.setICDContact(callContact);

	            // A missing call data context is only traced, and processing goes on without it.
	            if(callDataContext == null && rmLog.isEnabled(DEBUG)) {
                       rmLog.debug("WARNING!!! .answerContact("+appContact.getId()+", "+agentContact.getId()+") callDataContext is null for call "+callIDInt+" ["+callID+"] and agent "+rsrcId);
	            } 
				 
                // create ICDContact adapter associated with appcontact and add to contact mgr
                createICDContactAdapter(icdChannel, agentContact, callContact);
				
				//Get the session of the appcontact
			      Session session = appContact.getSession();
                  if(session != null) {
				    try{
                                        if(rmLog.isEnabled(DEBUG)) {
                                            rmLog.debug("Session "+session.getId()+" .answerContact("+appContact.getId()+", "+agentContact.getId()+") in TermConnActiveEv for call "+callIDInt+" ["+callID+"] and agent "+rsrcId);
                                        }
    					//Set the session on the CallContact object
    					callContact.setSessionId(session.getId());
    					// Copy the session id and sequence number from the original app contact
    					// before it is replaced in the session.
    					callContact.setSeqNum(appContact.getSeqNum());
    					//Replace the app contact with agent contact in the sesion
    					ContactMgr.instance().replaceAppContactsInSession(appContact, agentContact, session);
    				}catch(com.cisco.session.IncompatibleSessionException ie){
    					rmLog.log("INCOMPATIBLE_SESSION_EXCEPTION", new Object[]{RsrcMgr.getModuleInfo(), ie, session, appContact});
    				}catch(com.cisco.session.IllegalSessionStateException ise){
    					rmLog.log("ILLEGAL_SESSION_STATE_EXCEPTION", new Object[]{RsrcMgr.getModuleInfo(), ise, session});
    				}catch(com.cisco.contact.IllegalContactStateException ice){
    					if(ice.getContact() == appContact){
    						rmLog.log("ILLEGAL_CONTACT_STATE_EXCEPTION", new Object[]{RsrcMgr.getModuleInfo(), ice, session, appContact});
    					}else if(ice.getContact() == agentContact){
    						rmLog.log("ILLEGAL_CONTACT_STATE_EXCEPTION", new Object[]{RsrcMgr.getModuleInfo(), ice, session, agentContact});
    					}
    				}
    			}
				
				// Swap the app contact only after the session replacement. The local appContact
				// still points at the original contact, so the calling number read below is the
				// caller's number and not the agent contact's.
				callContact.setAppContact(agentContact);
                // Set the calling number of the agentContact to the one of the app contact
                if(rmLog.isEnabled(DEBUG)) {
                    rmLog.debug("Setting ANI of App contact "+agentContact.getId()+" from "+ getCallingNumber(agentContact)+ " to " +getCallingNumber((com.cisco.call.CallContact)appContact)+" in TermConnActiveEv for call "+callIDInt+" ["+callID+"] and agent "+rsrcId);
                }
                String appCallingNumber = getCallingNumber((com.cisco.call.CallContact)appContact);
                agentContact.setTheCallingNumber(appCallingNumber);
    	}//if call is inbound
		//For consult and blind transfer calls answer the agent contact
		else if(callContact.getAppContact() instanceof AgentCallContact && (callClass == 4 || callClass == 1)) 
		{		
	         ((AgentCallContact) callContact.getAppContact()).answered();
		}

	}
    
    /**
     * This method creates a GenericAgentCallContact for the call, creates 
     * a new APP session if none is given and associates it with the call 
     * 
     */
    private static CallContact createContactForCall(CallEventData callObjData, Session session, boolean answer, int callIDInt, String callID, String rsrcId, int callClass, com.cisco.contact.Contact.State state, boolean bSendCallDataUpdateFlag, boolean removeBAVars)
    {
		if (rmLog.isEnabled(DEBUG))
		{
			StringBuffer traceStr = new StringBuffer("RIMACO.createContactForCall(ciscoCall, ");
			traceStr.append(session!=null?Long.toString(session.getId()) : "session == null");
			traceStr.append(", ").append(answer);
			traceStr.append(", ").append(callIDInt);
			traceStr.append(", ").append(rsrcId);
			traceStr.append(", ").append(RIMgr.getContactClass(callClass));
			traceStr.append(", ").append(state);
			traceStr.append(", ").append(bSendCallDataUpdateFlag);
			traceStr.append(")");
			rmLog.debug(traceStr.toString());
		}
        // create a GenericAgentCallContact
        GenericAgentCallContact agentContact = createGenericAgentCallContact(callObjData, state);		

        if (answer) {
			agentContact.answered();
		}
        
        // create a CallContact
        CallContact newCallContact = new CallContact(agentContact);  
        Object[] sessionHierarchy = null;
        // A new session is created only when none is given. Removing BA variables applies only to
        // an existing session.
        if (session == null) {
			// create a session
			Resource rsrc = RsrcMgr.instance().getResource(rsrcId);
			sessionHierarchy = getSessionHierarchy(newCallContact, callClass, rsrc, bSendCallDataUpdateFlag);
			long sessionTimeout = 0L;
			// 180000 ms is 180 s, for call control types 0 and 1. Any other type passes a timeout
			// of 0.
			if (SubsystemRmCm.instance().getCallControlType() == 0) {
				sessionTimeout = 180000L;
			} else if (SubsystemRmCm.instance().getCallControlType() == 1) {
				sessionTimeout = 180000L;
			}	

			session = Session.getSession(sessionHierarchy, sessionTimeout);
        }
		else if (removeBAVars)
		{
			rmLog.debug("Creating rmcmcontact for existing call and session. Removing BA vars if present from calldata context");
			//Removed the BA vars that might be present in the session
			removeResidualBAVariablesFromCallDataContext(newCallContact);
		}

        // register the new CallContact with the ContactMgr
        ContactMgr.addRmCmContact(new CallContactID(agentContact.getImplId()), newCallContact);
		
	    ICDChannel icdChannel = getChannelFromAgent(agentContact);
        if (icdChannel != null)
            icdChannel.setICDContact(newCallContact);
		
        // create ICDContact adapter associated with appcontact and add to contact mgr
        createICDContactAdapter(icdChannel, agentContact, newCallContact);
		//Add the calcontact to  session, i.e. call is with a session
		addAppFWContactToSession(agentContact, session, callIDInt, callID, rsrcId);
		
		//Set the session on the CallContact Object
        newCallContact.setSessionId(session.getId());
        // The session id and sequence number are taken from the new agent contact after it has
        // joined the session.
        newCallContact.setSeqNum(agentContact.getSeqNum());
        
		return newCallContact;
	}
	
    /**
     * Returns the channel from agentcontact
     * 
     */
	public static ICDChannel getChannelFromAgent(com.cisco.contact.Contact agentContact)
	{
		// Returns null when the contact is inactive. The exception is only logged.
		ICDChannel retVal = null;
		try
		{
	    	retVal = (ICDChannel)agentContact.getChannel(ICDChannel.class);
	    }
	    catch(ContactInactiveException ic) {
	        rmLog.log("CONTACT_INACTIVE_EXCEPTION", new Object[]{RsrcMgr.getModuleInfo(), ic, agentContact});
	    }
	    return retVal;
	}
	/**
     * Returns the call data context 
     * 
     */	
	private static CallDataContext getCallDataContext(com.cisco.contact.Contact appContact)
	{
	        return CallDataContextMap.instance().get(new ICDCallDataParameters(), appContact.getImplId().toString());
	}
	
	/**
     * Creates ICD contact adapter and adds it to Contact Manager
     * 
     */
	public static void createICDContactAdapter(ICDChannel icdChannel, GenericAgentCallContact agentContact, CallContact callContact)
	{
        // Errors are logged, not thrown. If adding the call control channel fails, the adapter
        // stays registered with ContactMgr and the CallContact.
        try{
	        ICDContactAdapter contactAdapter = new ICDContactAdapter(agentContact,callContact);	        
			
			ContactMgr.instance().addICDChannel(agentContact, icdChannel, contactAdapter);
	        callContact.setICDContactAdapter(contactAdapter);
	        agentContact.addChannel(ICDCallControlChannel.createChannel(agentContact.getProtocolType()));
        }
        catch(DuplicateChannelException e) {
			rmLog.log("DUPLICATE_CHANNEL_EXCEPTION", new Object[] { RsrcMgr.getModuleInfo(), e, agentContact });
        }
	    catch(Exception e) {
			rmLog.log("CAUGHT_EXCEPTION", new Object[] { RsrcMgr.getModuleInfo(), e });
		}		

	}
	
    /**
     * Traces and adds contact to the given session
     * 
     */
	private static void addAppFWContactToSession(AgentCallContact agentContact, Session session, int callIDInt, String callID, String resID)	{

		// add the agent contact to the session
                        if(rmLog.isEnabled(DEBUG)){
                                StringBuffer traceStr = new StringBuffer("Session ");
                                traceStr.append(session.getId()).append(" .addContact(").append(agentContact.getId());
                                traceStr.append(") in TermConnActiveEv for call ").append(callIDInt).append(" [").append(callID).append("] and agent ").append(resID);
                                rmLog.debug(traceStr.toString());
                        }
			addAppFWContactToSession(agentContact, session);
	}
    
    /**
     * Adds contact to session given a session
     * 
     */
    private static void addAppFWContactToSession(AgentCallContact agentContact, Session session)
    {
		   try{	
		        ContactMgr.instance().addAppContactToSession(agentContact, session, false);
		   }catch(IllegalSessionStateException ise){
			   rmLog.log("ILLEGAL_SESSION_STATE_EXCEPTION", new Object[]{RsrcMgr.getModuleInfo(), ise, session});
		   }catch(com.cisco.contact.IllegalContactStateException ice){
			   rmLog.log("ILLEGAL_CONTACT_STATE_EXCEPTION", new Object[]{RsrcMgr.getModuleInfo(), ice, session, agentContact});
		   }
	}
	
    

	/**
	 * Handles a session active message for this agent
	 */
	@Override
	public synchronized void processSessionActiveMsg(SessionActiveMsg msg) {
		
		if (rmLog.isEnabled(XDEBUG)) {
			StringBuffer traceStr = new StringBuffer("Agent ");
			traceStr.append(id).append(" .processSessionActiveMsg(").append(msg.getDescription()).append(")");
			rmLog.debug(XDEBUG, traceStr.toString());
		}
		// The device state is set before any early return, so it is updated even for ignored
		// messages.
		setDeviceState(2);
		
        CallEventData callObjData = msg.getCallObjectData();
        int eventReasonCode = -1;
		String currentCallingNumber = null;
        if(callObjData != null){
            eventReasonCode = callObjData.getEventReasonCode();
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id).append(" .processSessionActiveMsg:");
            traceStr.append(" CallEventData contains: eventReasonCode=" + eventReasonCode);
            rmLog.debug(XDEBUG, traceStr.toString());
			//remember the calling number reported with the event
			currentCallingNumber = callObjData.getCallingDevice();
        }else {
            // An empty CallEventData lets the setters below run unchanged. The reason code stays
            // -1 and the calling number stays null.
            callObjData = new CallEventData();
        }

		String contactId = msg.getContactId();
		String rsrcId = msg.getContactTargetId();
		Resource rsrc = RsrcMgr.instance().getResource(rsrcId);
		
		int callClass = msg.getContactClass();
		if (rmLog.isEnabled(XDEBUG))
		{
			StringBuffer traceStr = new StringBuffer("processSessionActiveMsg The contact id retreived from message is ");
			traceStr.append(contactId).append(". The call class passed is ").append(RIMgr.getContactClass(callClass));
			rmLog.debug(XDEBUG, traceStr.toString());
		}

		// get the call contact
		Contact ct = ContactMgr.getRmCmContact(contactId);
		
		// Correct the class before anything else reads it. Class 5 on an IAQ or IAQ-consult
		// contact goes through checkAndCorrectConsultClass, and class 1 on an agent-outbound
		// contact is treated as 0.
		callClass = checkAndCorrectCallClass(callClass, ct);

				setAcmiCallTypeAndOutboundTypeForBlindXrLeg(ct, callClass, callObjData);
		
		/// add connected call to active call table
		addActiveCall(contactId);

		// Check If scenario #2 was transformed on the DCC from outbound to blind transfer
		checkForTransformedScenarioTwo(rsrc, callClass, msg.getDate(), msg.getCallObjectData());

		// this will answer the internal and internal consult calls.
		answerContact(rsrcId, callClass, msg.getCallObjectData(), this);

        // Look the contact up again, since the steps above ran between the first lookup and this
        // point.
        if (ct == null) {
			if (rmLog.isEnabled(XDEBUG))
	        {
				StringBuffer traceStr = new StringBuffer("processSessionActiveMsg The contact retreived initially for contact id ");
				traceStr.append(contactId).append(" is null. Retreiving the contact again from ContactMgr ");
				rmLog.debug(XDEBUG, traceStr.toString());
	        }
	        ct = ContactMgr.getRmCmContact(contactId);
        }

		// Ignore the message if the contact is already connected to this agent

        ContactInfo contactInfo = getContactInfo(contactId);
		boolean contactAlreadyConnected = false;
		// A transfer between two extensions of the same agent is not treated as already connected,
		// so the reconnect is processed.
		if (contactInfo != null && !getContactXferredBetweenSameAgentExtns(ct))
		{
			contactAlreadyConnected = contactInfo.getIsConnected();
			if (contactAlreadyConnected)
			{
				if(rmLog.isEnabled(DEBUG)) {
					StringBuffer traceStr = new StringBuffer("SessionActiveMsg being ignored because contact ");
					traceStr.append(ct.getContactId()).append(" is already connected to agent ").append(getID());
					rmLog.debug(traceStr.toString());
				}
				//but, before we ignore, let's check the autowork and wrapuptime
				captureAutoWorkAndWrapupTime(ct);
				return;
			}
		}

		ESD esd = ((CallContact)ct).getSelectedEsd();
		captureAutoWorkAndWrapupTime(ct);	

		if (contactInfo != null) {				// contact info exists for this contact on this agent already...
			// Only classes 0, 1, 3 and 4 mark the contact connected and post the connected event.
			// Other classes fall through with no event.
			if (!contactAlreadyConnected && (callClass == 0 || callClass == 3 || callClass == 1 || callClass == 4))
			{
				contactInfo.setIsConnected(true);
				contactInfo.setCallObjectData(callObjData);
				
                ((CallContact)ct).addConnectedResource(this);

				com.cisco.contact.Contact appContact = ct.getAppContact();
				if(appContact != null) {
				    // With no calling number in the event, report the app contact's number.
				    // Otherwise the event's number is pushed onto the app contact, unless it is a
				    // CTI port. A blind-transferred preview outbound call gets the IAQ extension
				    // instead.
				    if(currentCallingNumber == null) {
                        callObjData.setCallingDevice(getCallingNumber((com.cisco.call.CallContact)appContact)); ///ANA of this call
                    }//RIMgrTerm has set the correct callingnumber already, so use the orginal one.
                    else {
                        if (appContact instanceof com.cisco.call.CallContact)
                        {
                            com.cisco.call.CallContact appCallContact = (com.cisco.call.CallContact)appContact;
		                    rmLog.debug("Current CalledDevice: " + callObjData.getCalledDevice());
		                    rmLog.debug("Current CallingNumber: " + currentCallingNumber);
							if(!RsrcMgr.instance().isCTIPort(currentCallingNumber))
		                    {
								if(((CallContact)ct).isBlindTransferred() && ((CallContact)ct).isPreviewOutbound()){
									String iaqExtension = getIaqExtension();							
									appCallContact.setCallingNumber(iaqExtension);
								}
								else {	
								
									appCallContact.setCallingNumber(currentCallingNumber);
			                        if(rmLog.isEnabled(DEBUG))
			                            rmLog.debug("Setting the calling number of appContact to " + currentCallingNumber);
								}		
		                    }
		                    else
		                    {
                                if(rmLog.isEnabled(DEBUG))
	                               rmLog.debug("Not setting the calling number of appContact to " + currentCallingNumber + " because its a CTI Port Or  BlindTransferred with Finesse");
		                    }
                        }
                    }
					callObjData.setLastRedirectDevice( ((com.cisco.call.CallContact)appContact).getLastRedirectedNumber());
					Application app = appContact.getApplication();
					if (app != null) {
					    callObjData.setAppId(app.getCfg().getId());
					} else {
					    callObjData.setAppId(-1);
					}

                    // -1 means the event carried no reason code, so the existing value is left
                    // untouched.
                    if(eventReasonCode != -1)
                        callObjData.setEventReasonCode(eventReasonCode);
				}
                
                // keep agent appfw happy by setting context handled
                ContactContext context = (appContact != null) ? appContact.getContext() : null;
                if(context != null)
		{        
			// Classes 1 and 4 on an external app contact are left unhandled. Every other case with
			// a context is marked handled.
			if((callClass == 1 || callClass == 4)
					&&	ContactMgr.isAppContactExternal(appContact))
			{
                    	 	if(rmLog.isEnabled(DEBUG))
				    rmLog.debug("Not setting the handled flag to true because call class is NON_IAQ and appContact is of type JCC");
			}
			else
				context.setHandled();
		}
                else {
                    if(rmLog.isEnabled(DEBUG)) {
                        StringBuffer traceStr = new StringBuffer("Could not set contact ");
                        traceStr.append(ct.getContactId()).append("'s handled flag to true because its context is null");
                        rmLog.debug(traceStr.toString());
                    }
                }
		
				// Promote ACMI call type 9 to 10 before posting, so the connected event carries
				// 10.
				if(((CallContact)ct).getACMICallType() == CallContact.CALLTYPE_OUT)
					((CallContact)ct).setACMICallType(CallContact.CALLTYPE_AGENT_INSIDE);
				// post CMFireContactConnectedEventMsg
				cmMsgQ.post(
					new CMFireContactConnectedEventReqMsg(ct, this, callClass, msg.getDate(), ((CallContact)ct).getConnectedAgents(), callObjData));
			}
		}
		else {                                // doesn't exist...means we've never been connected to it before...
			// A class 0 contact this agent never held is cleaned up only when no resource is
			// connected to it. Otherwise the method returns and skips the state handling below.
			if (callClass == 0) {
				// nothing to do while other resources are still connected,
				// otherwise clean up the contact
                Vector connRsrc = ((CallContact)ct).getConnectedResources();
                
                if(connRsrc.size() != 0) {
					if(rmLog.isEnabled(DEBUG)) {
						rmLog.debug(DEBUG, "processSessionActiveMsg, ct does not exist in agent's ct table and has connected rsrcs");
					}
					return;
				}
				else {
					if(rmLog.isEnabled(DEBUG)) {
						rmLog.debug(DEBUG, "processSessionActiveMsg, clean up ct: " + ct.getICDContactIDStr());
					}
					ContactMgr.cleanupContact(ct.getICDContactIDStr(), true);
				}
			}
			else if(callClass == 3 || callClass == 1 || callClass == 4)	{
				// The true flag adds the contact already marked connected, so no separate
				// setIsConnected is needed.
				contactInfo = addContact(ct, callClass, callObjData, true);	///connected on addContact
				((CallContact)ct).addConnectedResource(this);

				com.cisco.contact.Contact appContact = ct.getAppContact();
                // keep agent appfw happy by setting context handled
                ContactContext context = (appContact != null) ? appContact.getContext() : null;
                if(context != null)
                    context.setHandled();
                else {
                    if(rmLog.isEnabled(DEBUG)) {
                        StringBuffer traceStr = new StringBuffer("Could not set contact ");
                        traceStr.append(ct.getContactId()).append("'s handled flag to true because its context is null");
                        rmLog.debug(traceStr.toString());
                    }
                }

                if(eventReasonCode != -1) {
                    callObjData.setEventReasonCode(eventReasonCode);
                    if(rmLog.isEnabled(DEBUG)) {
                        StringBuffer traceStr = new StringBuffer("Agent.processSessionActiveMsg: EventReasonCode is set in CallEventData for  CMFireContactConnectedEventReqMsg");
                        rmLog.debug(traceStr.toString());
                    }
                }

				if(appContact != null)
				{
                    if(currentCallingNumber == null) {
                        callObjData.setCallingDevice(getCallingNumber((com.cisco.call.CallContact)appContact)); ///ANA of this call
                    }
                    callObjData.setLastRedirectDevice( ((com.cisco.call.CallContact)appContact).getLastRedirectedNumber());
					Application app = appContact.getApplication();
					if (app != null) {
					    callObjData.setAppId(app.getCfg().getId());
					} else {
					    callObjData.setAppId(-1);
					}

				}
				if(((CallContact)ct).getACMICallType() == CallContact.CALLTYPE_OUT)
					((CallContact)ct).setACMICallType(CallContact.CALLTYPE_AGENT_INSIDE);
				
				cmMsgQ.post(new CMFireContactConnectedEventReqMsg(ct, this, callClass, msg.getDate(), ((CallContact)ct).getConnectedAgents(), callObjData));
			}
		}
		
		// When an inbound contact is connected while its IAQ state is not NOT_IN_QUEUE, drop its queued
		// requests. The resource it was associated with is also detached and reported as
		// disconnected.
		if(callClass == 0)
		{
			int iaqState = ((CallContact)ct).getIaqState();
			if(iaqState != Queuable.NOT_IN_QUEUE)
			{
				// dequeue outstanding requests and disconnect the resource
				// the contact is associated with
				((CallContact)ct).dequeueAll(1);
				Object resObject = ContactMgr.getResourceFromContact(ct.getICDContactIDStr());
				// The association is removed before the disconnect event is posted, whether or not
				// a resource was found.
				ContactEndpointAssoc.remove(ct.getICDContactIDStr());
				if(resObject != null)
                {
					if (ct instanceof CallContact)
						((CallContact)ct).removeConnectedResource(resObject);
				}
				if(resObject != null)
					cmMsgQ.post(new CMFireRsrcDisconnectedEventReqMsg(ct, resObject, 0, msg.getDate(),((CallContact)ct).getConnectedAgents(), callObjData));
			}
		}
	
          if (ct != null){
			makeTPCCCallback(contactId, 10, ct);
		}
		
		int newState;
		Contact contact = ContactMgr.getRmCmContact(contactId);
		if(contact == null) 
			getContact(contactId);
		int contactType = -1;

		if(contact != null)
			contactType = getContactExtType(contact.getICDContactID());
			
		// the state is only changed for extension types 1 and 3
		if(contactType == 1 || contactType == 3) {
			newState = state;
			// Entering from state 9 moves to 4, except for classes 1 and 4. If a consult or blind
			// transfer was offered during work state, the previous state is recorded as 3 and the
			// flag is cleared.
			if((state == RESERVED_STATE)
			   && (callClass != 1 && callClass != 4))
			{
				newState = IN_SESSION_STATE;
	
				if(offeringSecConsultOrBTDuringWorkState) {
	                if(rmLog.isEnabled(XDEBUG)) {
	                    rmLog.debug("Agent.processSessionActiveMsg: Setting " +
	                    "offeringSecConsultOrBTDuringWorkState to false. Setting prevstate=AVAILABLE");
	                }
	                offeringSecConsultOrBTDuringWorkState = false;
					prevState = AVAILABLE_STATE;
					prevStateSet = true;
				}
			}
			
			// change and set state
			if(newState != state) {
				// The ESD id is passed only when entering state 4 and a selected ESD exists.
				int esdId = Resource.NO_ESD_ID;
				// pass the selected ESD along when entering state 4
				if(newState == IN_SESSION_STATE && esd != null)
					esdId = esd.getID();
				
				if(shouldRecordContactID(newState))
					setStateWithContactID(newState, Resource.NO_REASON_CODE, esdId, getParentContactId(ContactMgr.getRmCmContact(msg.getContactId())));
				else 
					setState(newState, Resource.NO_REASON_CODE, esdId);
	
				//After setting the state check for auto work
				if(newState == IN_SESSION_STATE)
				{
					// Decide the post-connect state once in state 4. Class 3 or a secondary
					// consult, coming from state 2 or 8, with auto-work off and auto-available on,
					// gives state 5. Otherwise auto-work gives 7 and no auto-available gives 5. If
					// none of these apply, the agent stays in 4.
					if((callClass == 3 || offeringSecConsult) && (prevState == UNAVAILABLE_STATE || prevState == WORK_STATE) && !autoWork && autoAvail)
						setState(IN_SESSION_PENDING_UNAVAILABLE_STATE, Resource.NO_REASON_CODE, Resource.NO_ESD_ID);

					else 
					{
						if(autoWork)
							setState(IN_SESSION_PENDING_WORK_STATE, Resource.NO_REASON_CODE, Resource.NO_ESD_ID);
						else if(!autoAvail)
							setState(IN_SESSION_PENDING_UNAVAILABLE_STATE, Resource.NO_REASON_CODE, Resource.NO_ESD_ID);
					}
				}
				// Reset only when the state actually changed. Otherwise a pending secondary
				// consult carries over to the next message.
				offeringSecConsult = false;
            }
		}
	}
	
	private void captureAutoWorkAndWrapupTime(Contact ct)
	{
		ESD esd = ((CallContact)ct).getSelectedEsd();
	
		if(esd != null)
		{
			autoWork = esd.getAutoWork();
			wrapupTime = esd.getWrapupTime();
        }

		//Take the ABR settings if an agent was selected

		Resource r = ((CallContact)ct).getSelectedRsrc();
		if(r != null)
		{
			autoWork = RsrcMgr.instance().getABRSetting().getAutoWork();
			wrapupTime = RsrcMgr.instance().getABRSetting().getWrapUpTime();	
		}

	}
	private int checkAndCorrectCallClass(int callClass, Contact contact)
	{
		int retCallClass = callClass;

		if(contact != null && contact instanceof CallContact)
		{
			CallContact callCt = (CallContact)contact;
    		if((callClass == 5) && isIAQConsultOrIAQContact(callCt))
			{
    			retCallClass = checkAndCorrectConsultClass(callClass, contact);
			}
    		else if (callClass == 1 && callCt.isAgentOutbound())
				retCallClass = 0;
		}
		return retCallClass;
	}

    /**
     * Reclassifies a consult call class based on the type of its parent contact.
     *
     * @param callClass Orginal incoming call class
     * @param contact Contact object
     * @return modified, if modifcation necessary, otherwise same callclass as passed in
     */
    protected int checkAndCorrectConsultClass(int callClass, Contact contact) {
        int retCallClass = callClass;
        if (rmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id);
            traceStr.append(" .processSessionActiveMsg::checkAndCorrectCallClass  The contact ");
            traceStr.append(" is IAQ_CONSULT_CONTACT.");
            rmLog.debug(XDEBUG, traceStr.toString());
        }
        // The contact must be a CallContact, or this cast throws. With no parent set, the class is
        // returned unchanged.
        CallContact origContact = ((CallContact) contact).getParentContact();
        if (origContact != null) {
            retCallClass = getModifiedConsultCallClass(callClass, origContact);
        } else {
            if (rmLog.isEnabled(XDEBUG)) {
                StringBuffer traceStr = new StringBuffer("Agent ");
                traceStr.append(id);
                traceStr.append(" .processSessionActiveMsg::checkAndCorrectCallClass");
                traceStr.append("  Parent contact is not set in consult contact");
                rmLog.debug(XDEBUG, traceStr.toString());
            }
        }
        return retCallClass;
    }

    /**
     * @param contact contact that is getting checked
     * @return true if IAQ consult or IAQ contact
     */
    protected boolean isIAQConsultOrIAQContact(CallContact contact) {
        // Only types 5 and 0 count. Any other type gives false.
        return (contact.getContactType() == 5) ||
                (contact.getContactType() == 0);
    }

    /**
     * Returns the consult call class, changed to 4 when the parent contact is of type 1 or 4.
     *
     * @param callClass incoming call class
     * @param origContact parent contact of the consult call
     * @return the possibly changed call class
     */
    private int getModifiedConsultCallClass(int callClass, CallContact origContact) {
        if (rmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id);
            traceStr.append(" .processSessionActiveMsg::checkAndCorrectCallClass");
            traceStr.append("::getModifiedConsultCallClass ");
            traceStr.append(" Parent contact retreived from the consult contact.");
            traceStr.append(" Parent Contact ID is : ");
            traceStr.append(origContact.getICDContactIDStr());
            rmLog.debug(XDEBUG, traceStr.toString());
        }
        // The parent is looked up again by its ICD id, and the type is checked on the contact
        // registered in ContactMgr. If none is registered, the class is returned unchanged.
        CallContact origRmCmContact = (CallContact) ContactMgr.getRmCmContact(origContact.getICDContactIDStr());
        if (origRmCmContact != null) {
            // Only parent types 1 and 4 change the class. For example, class 5 with a parent of
            // type 4 returns 4, while a parent of type 0 leaves it at 5.
            if ((origRmCmContact.getContactType() == 1) ||
                    (origRmCmContact.getContactType() == 4)) {
                if (rmLog.isEnabled(XDEBUG)) {
                    StringBuffer traceStr = new StringBuffer("Agent ");
                    traceStr.append(id);
                    traceStr.append(" .processSessionActiveMsg::checkAndCorrectCallClass");
                    traceStr.append("::getModifiedConsultCallClass ");
                    traceStr.append(" Parent contact exists in ContactMgr and is of type : ");
                    traceStr.append(RIMgr.getContactClass(origRmCmContact.getContactType()));
                    rmLog.debug(XDEBUG, traceStr.toString());
                }
                callClass = 4;
                if (rmLog.isEnabled(DEBUG)) {
                    StringBuffer traceStr = new StringBuffer("Agent ");
                    traceStr.append(id);
                    traceStr.append(" .processSessionActiveMsg::checkAndCorrectCallClass");
                    traceStr.append("::getModifiedConsultCallClass ");
                    traceStr.append(" Reclassified the IAQ_CONSULT_CALL as");
                    traceStr.append(" NON_IAQ_CONSULT since parent contact is NON_IAQ.");
                    rmLog.debug(DEBUG, traceStr.toString());
                }
            }
        }
        return callClass;
    }

    /**
     * Processes msg from the <code>SessionManager</code> that a contact has
     * been answered
     *
     * @param msg Encapsulates the contact, the event Date and the class
     */
    @Override
    public synchronized void processSessionAnsweredMsg(SessionAnsweredMsg msg) {

        if (rmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id);
            traceStr.append(" .processSessionAnsweredMsg(");
            traceStr.append(msg.getDescription());
            traceStr.append(")");
            rmLog.debug(XDEBUG, traceStr.toString());
        }
        // Get the contact from the msg
        int callClass = msg.getContactClass();
        String contactId = msg.getContactId();
        Contact contact = ContactMgr.getRmCmContact(contactId);
        com.cisco.contact.Contact appContact = null;
        if (contact != null) {
            appContact = contact.getAppContact();
        }
        // Answers for external app contacts are ignored before any lookup, so no connected event
        // is posted for them.
        if (appContact != null && ContactMgr.isAppContactExternal(appContact)) {
            if (rmLog.isEnabled(DEBUG)) {
                StringBuffer traceStr = new StringBuffer("SessionAnsweredMsg being ignored");
                traceStr.append(" because appContact for RmCmContact [");
                traceStr.append(contact.getContactId());
                traceStr.append("] is of type (JTAPI/SIP)CallContact");
                rmLog.debug(traceStr.toString());
            }
            return;
        }

        // Null means this agent holds no ContactInfo for the id, whether or not ContactMgr knows
        // the contact.
        ContactInfo contactInfo = this.getContactInfo(contactId);

        if (contactInfo != null) {
            // A contact known to this agent but not connected to it is ignored, and no event is
            // posted.
            if (!contactInfo.getIsConnected()) {
                if (rmLog.isEnabled(DEBUG)) {
                    StringBuffer traceStr = new StringBuffer("SessionAnsweredMsg being ignored");
                    traceStr.append(" because contact ");
                    traceStr.append(contact.getContactId());
                    traceStr.append(" is not connected to agent ");
                    traceStr.append(this.getID());
                    rmLog.debug(traceStr.toString());
                }
                return;
            }
            // Classes 1, 4, 5 and 3 always fire the connected event. Class 0 fires it only for
            // agent or preview outbound contacts. Other classes fall through without any event.
            if (callClass == 1 ||
                    callClass == 4 ||
                    callClass == 5 ||
                    callClass == 3 ||
                    (callClass == 0 && (((CallContact) contact).isAgentOrPreviewOutbound()))) {

                ContactContext context = (appContact != null) ? appContact.getContext() : null;
                if (context != null) {
                    context.setHandled();
                } else if (rmLog.isEnabled(DEBUG)) {
                    StringBuffer traceStr = new StringBuffer("Could not set contact ");
                    traceStr.append(contact.getContactId());
                    traceStr.append("'s handled flag to true because its context is null");
                    rmLog.debug(traceStr.toString());
                }
                CallEventData ced = msg.getCallEventData();
                // A fresh CallEventData is used when the message has none, so the setters below
                // and the posted event always get an object.
                if (ced == null) {
                    ced = new CallEventData();
                }

                // For redirected sessions the message's call id and devices are kept. Otherwise
                // they are replaced from the app contact.
                if (!msg.isRedirected() && appContact != null) {
                    ced.setCallID(((com.cisco.call.CallContact) appContact).getImplId());
                    ced.setCallingDevice(getCallingNumber((com.cisco.call.CallContact) appContact));
                    ced.setLastRedirectDevice(((com.cisco.call.CallContact) appContact).getLastRedirectedNumber());

                    Application app = appContact.getApplication();
                    // The app id is -1 when the contact has no application.
                    ced.setAppId(app != null ? app.getCfg().getId() : -1);
                    String currentCalledDevice = ced.getCurrentCalledDevice();
                    // A called device already in the message wins. Only null or "Unknown", in any
                    // case, is replaced with the app contact's called number.
                    if (currentCalledDevice == null || "Unknown".equalsIgnoreCase(currentCalledDevice)) {
                        if (rmLog.isEnabled(XDEBUG)) {
                            rmLog.debug(XDEBUG,
                                    "CurrentCalledDevice is either unknown or null. Putting the CurrentCalledDevice from Appcontact to CED");
                        }
                        ced.setCurrentCalledDevice(((com.cisco.call.CallContact) appContact).getCalledNumber());
                    } else {
                        if (rmLog.isEnabled(DEBUG)) {
                            rmLog.debug("CurrentCalledDevice is already present so not updating the CurrentCalledDevice = ["
                                    + currentCalledDevice + "]");
                        }
                    }
                }
                // Set the call object data on a GenericAgentCallContact
                if (appContact instanceof GenericAgentCallContact) {
                    ((GenericAgentCallContact) appContact).setCallObjectData(ced);
                }
                // This is posted last, after the handled flag is set and the event data is
                // complete.
                this.cmMsgQ.post(new CMFireContactConnectedEventReqMsg(contact, this, callClass, msg.getDate(),
                        ((CallContact) contact).getConnectedAgents(), ced));
            }
        } else {
            if (rmLog.isEnabled(DEBUG)) {
                StringBuffer traceStr = new StringBuffer("SessionAnsweredMsg being ignored");
                traceStr.append(" because couldn't find contactInfo for contact ");
                if (null != contact) {
                    traceStr.append(contact.getContactId());
                    traceStr.append(" and agent ");
                    traceStr.append(this.getID());
                    rmLog.debug(traceStr.toString());
                }
            }
        }
    } // end processSessionAnsweredMsg

    /**
     * Processes msg from the <code>SessionManager</code> that a contact is initiated
     *
     * @param msg Encapsulates the contact, the event Date and the class
     */
    @Override
    public synchronized void processSessionInitiatedMsg(SessionInitiatedMsg msg) {

        if (rmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id);
            traceStr.append(" .processSessionInitiatedMsg(");
            traceStr.append(msg.getDescription());
            traceStr.append(")");
            rmLog.debug(XDEBUG, traceStr.toString());
        }

        // Bring the contacts up to date before the CM events are sent
        checkContacts(false);

        // Get the contact
        Contact contact = null;
        int callClass = msg.getContactClass();
        String contactId = msg.getContactId();
        contact = ContactMgr.getRmCmContact(contactId);
        CallContact queuedCt = null;
        queuedCt = (CallContact) this.getIAQContact();

        if (queuedCt != null) {
            if (contact != null) {

                // The assigned IAQ contact is given back to the queue only if all of these hold:
                // it is allocated to this agent, its IAQ state is QUEUED_ALLOCATED, and the new session is for a
                // different contact. The ICD ids are compared ignoring case.
                if (queuedCt.getAllocatedResource() == this) {
                    if (queuedCt.getIaqState() == Queuable.QUEUED_ALLOCATED) {
                        if (!(queuedCt.getICDContactIDStr().equalsIgnoreCase(contact.getICDContactIDStr()))) {
                            StringBuffer traceStr = new StringBuffer("Agent ");
                            traceStr.append(id);
                            traceStr.append(" .processSessionInitiatedMsg()-");
                            traceStr.append("De-allocating the current assigned contact ");
                            traceStr.append(queuedCt.getICDContactIDStr());
                            traceStr.append(", as the phone has gone off-hook and agent has placed another call.");
                            traceStr.append("New call assigned - ");
                            traceStr.append(contact.getICDContactIDStr());
                            rmLog.debug(DEBUG, traceStr.toString());

                            ContactMgr.instance().deAllocateAndQueueContact(queuedCt);
                            removeAssociatedContact(queuedCt.getICDContactIDStr());
                        }
                    }
                }
            }
        }
        // The message must carry call object data, because it is dereferenced here and again below
        // without a null check.
        int callIDInt = new CallContactID(msg.getCallObjectData().getCallID()).intValue();
        String rsrcId = msg.getContactTargetId();
        Resource rsrc = RsrcMgr.instance().getResource(rsrcId);

        // This drops repeated initiated messages. The contact must exist in ContactMgr and already
        // have ContactInfo on this agent. The ACMI type 17 with class 0 case is excluded here so
        // that it reaches the branch below.
        if ((contact != null) && !(((CallContact) contact).getACMICallType() == CallContact.CALLTYPE_PREVIEW
                && callClass == 0)
                && this.getContactInfo(contactId) != null) {
            // RmCm contact already exists for this agent
            if (rmLog.isEnabled(DEBUG)) {
                StringBuffer traceStr = new StringBuffer("Agent ");
                traceStr.append("processSessionInitiatedMsg for ");
                traceStr.append(msg.getCallObjectData().getCallID());
                traceStr.append(" ");
                traceStr.append(contactId);
                traceStr.append(" ");
                traceStr.append(msg.getContactTargetId());
                traceStr.append(" ignored because RmCm contact already exists");
                rmLog.debug(DEBUG, traceStr.toString());
            }
            return;
        }
        // Calls with ACMI type 17 and class 0 take this branch even when the contact already has
        // ContactInfo on this agent. The branch posts only the service-initiated event, with no
        // created event. It returns before the supervisor assist and silent monitor flags are
        // reset at the end of the method.
        if ((contact != null) && (((CallContact) contact).getACMICallType() == CallContact.CALLTYPE_PREVIEW) &&
                callClass == 0) {

            // Outbound call: update the agent state and fire the service initiated event
            ICDChannel icdChannel = null;
            ((CallContact) contact).getAppContact();

            // If the app contact is inactive, the exception is only logged. The calling number is
            // then left unset, but the state changes below still happen.
            try {
                icdChannel = (ICDChannel) ((CallContact) contact).getAppContact().getChannel(ICDChannel.class);
            } catch (ContactInactiveException e) {
                rmLog.log(" CONTACT_INACTIVE_EXCEPTION");
            }
            if (icdChannel != null) {
                com.cisco.call.CallContact.Controller controller = icdChannel.getController();
                controller.setCallingNumber(this.getIaqExtension());
            }

            // The ESD is read before the state changes, so the autoWork choice below uses the
            // selected ESD. With no selected ESD, autoWork and wrapupTime keep whatever an earlier
            // call left in them.
            this.prevState = 3;
            ESD selectedEsd = ((CallContact) contact).getSelectedEsd();
            if (selectedEsd != null) {
                this.autoWork = selectedEsd.getAutoWork();
                this.wrapupTime = selectedEsd.getWrapupTime();
            }
            // The agent always passes through state 4 first. It then goes to 7 if autoWork is set,
            // or to 5 if autoAvail is false. Otherwise it stays in 4.
            this.setState(IN_SESSION_STATE, NO_REASON_CODE, NO_ESD_ID);
            if (this.autoWork) {
                this.setState(IN_SESSION_PENDING_WORK_STATE, NO_REASON_CODE, NO_ESD_ID);
            } else if (!this.autoAvail) {
                this.setState(IN_SESSION_PENDING_UNAVAILABLE_STATE, NO_REASON_CODE, NO_ESD_ID);
            }
            if (rmLog.isEnabled(XDEBUG3)) {
                rmLog.debug(XDEBUG3, "processSessionInitiatedMsg for outbound call ");
            }

            // Tell the CM that service has been initiated
            cmMsgQ.post(new CMFireContactServiceInitiatedEventReqMsg(contact, this, callClass, msg.getDate(),
                    ((CallContact) contact).getConnectedAgents(), msg.getCallObjectData()));
            return;
        }

        if (contact == null) {
            // Create contact for the call.
            contact = createContactForCall(msg.getCallObjectData(), null, false, callIDInt, contactId, rsrcId,
                    callClass, new com.cisco.contact.Contact.InitiatedImpl(), false, false);
        }

        // Special handling for consult calls just to get them classified correctly
        if ((callClass == 5)
                || (callClass == 1)
                || (callClass == 4)) {
            ((CallContact) contact).setContactType(callClass);
            // Consult IAQ contact is associated with the same ESD or resource as the IAQ contact
            if (callClass == 5) {
                // For class 5, rsrc must resolve to a resource. The consult takes the IAQ
                // contact's ESD, or that contact's resource only when it has no ESD.
                CallContact iaqContact = (CallContact) rsrc.getIAQRelatedContact();
                if (iaqContact != null) {
                    if (iaqContact.getSelectedEsd() != null) {
                        ((CallContact) contact).setSelectedEsd(iaqContact.getSelectedEsd());
                    } else {
                        ((CallContact) contact).setSelectedRsrc(iaqContact.getSelectedRsrc());
                    }
                }
            }
        }
        // This id is taken after any creation above, and it is used for the callback at the end.
        String secondaryContactId = contact.getICDContactIDStr();
        contactId = msg.getContactId();
        CallEventData callObjData = msg.getCallObjectData();

        // The order of these checks is the precedence. Supervisor assist 1 gives type 19, assist 2
        // gives 20, and a silent monitor request gives 21. Otherwise classes 5 and 4 get 12 and
        // every other class gets 9.
        if (supervisorAssistStatus == 1) {
            ((CallContact) contact).setACMICallType(CallContact.CALLTYPE_ASSIST);
        } else if (supervisorAssistStatus == 2) {
            ((CallContact) contact).setACMICallType(CallContact.CALLTYPE_EMERGENCY);
        } else if (getSilentMonitorRequested()) {
            rmLog.debug(XDEBUG, "Agent.java: This is Silent Monitor Call, setting the ACMI call type to CRACTIMessageConstants.CALLTYPE_SUPERVISOR_MONITOR:21");
            ((CallContact) contact).setACMICallType(21);
        } else if (callClass != 5 && callClass != 4) {
            ((CallContact) contact).setACMICallType(CallContact.CALLTYPE_OUT);
        } else {
            ((CallContact) contact).setACMICallType(CallContact.CALLTYPE_CONSULT);
        }

        // Call data is copied from parent to child only when a parent is set. An agent outbound
        // parent also passes on its outbound call type and sets BAStatus to "ZO".
        CallContact tempParent = ((CallContact) contact).getParentContact();
        if (tempParent != null) {
            com.cisco.contact.Contact parentContact = tempParent.getAppContact();
            CallDataContext parentCallDataContext = getCallDataContext(parentContact);
            CallDataContext childCallDataContext = getCallDataContext(contact.getAppContact());
            CallDataInfo callDataInfo = new CallDataInfo(null, null, false);
            copyCallData(parentCallDataContext, childCallDataContext, true, tempParent, contact, callDataInfo);
            if (tempParent.isAgentOutbound()) {
                ((CallContact) contact).setOutboundCallType(tempParent.getOutboundCallType());
                childCallDataContext.setExpVariable("BAStatus", "ZO", callDataInfo);
                rmLog.debug(DEBUG, "Agent:processSessionInitiatedMsg: Setting ACMI call Type, Outbound call Type and BA status for transfer for AgentOutbound");
            }
        }

        // Add a ContactInfo for this call for the resource
        if ((this.getContactInfo(contactId) == null) &&
                (callClass == 5 ||
                        callClass == 1 ||
                        callClass == 4)) {
            // ContactInfo is added, and the created and service-initiated events are posted, only
            // for classes 5, 1 and 4 when this agent has no ContactInfo yet. Other classes post no
            // CM event from this method.
            this.addContact(contact, callClass, callObjData, true);
            ((CallContact) contact).addConnectedResource(this);
            if ((callClass == 5) || (callClass == 4)) {
                CallContact parentContact = ((CallContact) contact).getParentContact();
                if (parentContact != null) {
                    // A parent whose extension type on this agent is 3 makes the consult carry the
                    // JAL flag as well.
                    if (this.getContactExtType(parentContact.getICDContactID()) == 3) {
                        rmLog.debug(XDEBUG, "Updating the extType flag for the consult call "
                                + "whose parent call survived on any line after JAL ");
                        this.putJALForContact(contact.getICDContactID());
                    }
                }

                if (parentContact != null) {
                    // The consult inherits a true monitoring flag from its parent. A false parent
                    // flag leaves the consult's flag as it was.
                    if (parentContact.getMonitoredCallFlag()) {
                        rmLog.debug(DEBUG, "Setting the consult call's monitoring flag=true because monitoring flag is true for parent call [" + parentContact.getICDContactID() + "] ");
                        ((CallContact) contact).setMonitoredCallFlag(true);
                    }
                }
            }

            String callerEnteredDigits = null;
            com.cisco.call.CallContact appContact = (com.cisco.call.CallContact) contact.getAppContact();
            if (appContact != null) {
                CallDataContext callDataContext = getCallDataContext(appContact);
                callerEnteredDigits = callDataContext.getVariable(3);
                // These values from the app contact overwrite what the message carried. They are
                // skipped when there is no app contact.
                callObjData.setANI(getCallingNumber(appContact));
                callObjData.setDNIS(appContact.getCalledNumber());
                callObjData.setDialedNumber(appContact.getOriginalCalledNumber());
                callObjData.setCallerEnteredDigits(callerEnteredDigits);
                Application app = appContact.getApplication();
                callObjData.setAppId(app != null ? app.getCfg().getId() : -1);
            }
            // Tell the CM that we have a new contact
            cmMsgQ.post(new CMFireContactCreatedEventReqMsg(contact, callClass, msg.getDate(),
                    ((CallContact) contact).getConnectedAgents(), callObjData.getEventDevice(), callObjData));

            // The created event is posted before the service-initiated event for the same contact.
            cmMsgQ.post(new CMFireContactServiceInitiatedEventReqMsg(contact, this, callClass, msg.getDate(),
                    ((CallContact) contact).getConnectedAgents(), callObjData));
            // Check the interrupt condition against the assigned IAQ contact
            if ((this.state == 9) && (this.reasonCode != 32747)) {
                // The IAQ contact is read again because it may have been deallocated above. The
                // interrupt check runs only in state 9 when the reason code is not 32747.
                queuedCt = (CallContact) this.getIAQContact();
                checkAndSetResourceUnAvailableInterrupt(queuedCt, callObjData.getEventDevice());
            }

        }

        // Reset the flags here as these are valid only for one call.
        this.resetSupervisorAssistStatus();
        // Both flags apply to one call only. Every path that reaches here clears them, whatever
        // class the call had.
        this.setSilentMonitorRequested(false);
        if (null != contact) {
            // The callback uses the id captured before the ACMI and ContactInfo updates. It is
            // skipped only when no contact exists.
            makeTPCCCallback(secondaryContactId, 28, contact);
        }

    } // end processSessionInitiatedMsg

    /**
     * Checks that both the RmCm contact and its App FW contact are present.
     *
     * @param operation name of the operation, used in the trace
     * @param contact RmCm contact
     * @param contactId contact id, used in the trace
     * @param resId resource id, used in the trace
     * @return false if either contact is null
     */
    private boolean verifyContactsNotNull(String operation, Contact contact, String contactId, String resId) {

        // This returns true only when both the RmCm contact and its App FW contact are present.
        // Each failure is traced only at DEBUG.
        boolean retVal = true;
        if (contact == null) {
            if (rmLog.isEnabled(DEBUG)) {
                StringBuffer traceStr = new StringBuffer("Agent ");
                traceStr.append(operation);
                traceStr.append(" ");
                traceStr.append(contactId);
                traceStr.append(" ");
                traceStr.append(resId);
                traceStr.append(" being ignored because RmCm contact is null");
                rmLog.debug(DEBUG, traceStr.toString());
            }
            retVal = false;
        } else if (contact.getAppContact() == null) {
            StringBuffer traceStr = new StringBuffer("Agent ");
            if (rmLog.isEnabled(DEBUG)) {
                traceStr.append(operation);
                traceStr.append(" ");
                traceStr.append(contactId);
                traceStr.append(" ");
                traceStr.append(resId);
                traceStr.append(" being ignored because App FW contact is null");
                rmLog.debug(DEBUG, traceStr.toString());
            }
            retVal = false;
        }
        return retVal;
    }

    @Override
    public synchronized void processSessionTalkingMsg(SessionTalkingMsg msg)
            throws InvalidStateTransitionException {
        if (rmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id)
                    .append(" .processSessionTalkingMsg(")
                    .append(msg.getDescription())
                    .append(")");
            rmLog.debug(XDEBUG, traceStr.toString());
        }

        int serverReasoncode = -1;
        int callClass = msg.getContactClass();
        int cause = msg.getCause();
        String contactId = msg.getContactId();
        Contact contact = ContactMgr.getRmCmContact(contactId);
        String resId = msg.getContactTargetId();
        int newState;

        // A failed null check ends the call without changing any state.
        if (!verifyContactsNotNull("processSessionTalkingMsg", contact, contactId, resId)) {
            return;
        }

        // Contact not yet in this agent's table: ignore the message if other resources
        // are already connected to it, otherwise clean up the contact.
        if (getContactInfo(contactId) == null && callClass == 0) {
            Vector connRsrc = ((CallContact) contact).getConnectedResources();
            if (connRsrc.size() != 0) {
                if (rmLog.isEnabled(DEBUG)) {
                    rmLog.debug(DEBUG,
                            "processSessionTalkingMsg, ct does not exist in agent's ct table and has connected rsrcs");
                }
                return;
            }

            if (rmLog.isEnabled(DEBUG)) {
                rmLog.debug(DEBUG, "processSessionTalkingMsg, clean up ct: " + contact.getICDContactIDStr());
            }
            ContactMgr.cleanupContact(contact.getICDContactIDStr(), true);
        }

        // Read after the possible cleanup above, so this may be null.
        ContactInfo contactInfo = getContactInfo(contactId);
        addActiveCall(contactId);

        if (getContact(contactId) != null) {
            // The held flag must be read before it is cleared below; a resumed call fires the
            // talking event only because of this order.
            if (cause == 4 || contactInfo.getIsHeld()) {
                // fire contact talking event for a barged or resumed contact
                cmMsgQ.post(new CMFireContactTalkingEventReqMsg(contact, this, callClass, msg.getDate(),
                        ((CallContact) contact).getConnectedAgents(), msg.getCallObjectData()));
            }
        }

        if (contactInfo != null) {
            contactInfo.setIsHeld(false);
        }

        // the numeric contactID determines whether this call is an ICD or non-ICD call.
        Contact ct = ContactMgr.getRmCmContact(contactId);
        if (ct == null) {
            ct = getContact(contactId);
        }
        // A value of -1 means neither lookup found the contact.
        int numericContactID = ct != null ? ct.getICDContactID() : -1;
        int contactType = getContactExtType(numericContactID);

        if (isContactOnAnyMonitoredLine(contactInfo, contactType,
                isMoveToNotReadyOnNonIcdCallBasedOnTeamNGlobalSettings())) {
            // The default keeps the current state, so setState below runs only if a branch picks a
            // different state.
            newState = state;

            if (state == UNAVAILABLE_STATE) {
                // The state stays 2; prevState is recorded at most once, since prevStateSet blocks
                // later overwrites.
                if ((callClass == 1
                        || isMoveToNotReadyOnNonIcdCallBasedOnTeamNGlobalSettings() && isAgentOnSecondaryLine())
                        && contacts.size() <= 1 && !prevStateSet) {
                    prevState = state;
                    prevStateSet = true;
                    newState = UNAVAILABLE_STATE;
                }
            } else if (state == AVAILABLE_STATE) {
                boolean isAgentOnSecondaryLine = isAgentOnSecondaryLine();
                // From state 3, a talking message is accepted only for callClass 1 or a call on a
                // secondary line.
                if (callClass != 1 && !isAgentOnSecondaryLine) {
                    String err = "Invalid state transition: " + msg.getDescription() + " Num. Contacts:" +
                            contacts.size() + " State: " + getStateStr();
                    rmLog.log("INVALID_STATE_TRANSITION",
                            new Object[] {
                                    RsrcMgr.getModuleInfo(), msg.getDescription(),
                                    "Num. Contacts: " + contacts.size() + " State: " + getStateStr()
                            });
                    throw new InvalidStateTransitionException(err);
                }
                rmLog.debug(
                        "processSessionTalking with callClass: " + callClass
                                + " and isAgentOnSecondaryLine? :"
                                + isAgentOnSecondaryLine);

                // Records 3 as the previous state before moving to state 2.
                prevState = AVAILABLE_STATE;
                prevStateSet = true;
                newState = UNAVAILABLE_STATE;
                removeRsrcFromAllArls();

                // reason code passed to setState()
                if(isAgentOnSecondaryLine){
                   // The reason code depends only on the line type, for example 32742 for a
                   // secondary-line call.
                   serverReasoncode = 32742;
                }else{
                   serverReasoncode = 32762;
                }

                // remember the reason code of this call-based state change
                prevReasonCode = serverReasoncode;
            } else if (state == IN_SESSION_STATE || state == IN_SESSION_PENDING_LOGOFF_STATE || state == IN_SESSION_PENDING_UNAVAILABLE_STATE || state == RESERVED_STATE || state == IN_SESSION_PENDING_WORK_STATE) {
                // With no contacts, callClass 0 is let through without a state change; any other
                // class throws.
                if (contacts.size() == 0) {
                    if (callClass != 0) {
                        String err = "Invalid state transition: " + msg.getDescription() +
                                " Num. Contacts:" + contacts.size() +
                                " State: " + getStateStr();
                        rmLog.log("INVALID_STATE_TRANSITION", new Object[] {
                                RsrcMgr.getModuleInfo(),
                                msg.getDescription(),
                                "Num. Contacts: " + contacts.size() +
                                        " State: " + getStateStr()
                        });
                        throw new InvalidStateTransitionException(err);
                    }
                } else if ((contacts.size() > 1 || contacts.size() == 1 &&
                                this.reasonCode == 32747) &&
                        callClass == 1 &&
                        (state == RESERVED_STATE)) {
                    prevState = AVAILABLE_STATE;
                    prevStateSet = true;
                    newState = UNAVAILABLE_STATE;
                    removeRsrcFromAllArls();
                    setState(newState,
                            isAgentOnSecondaryLine() && isMoveToNotReadyOnNonIcdCallBasedOnTeamNGlobalSettings()
                                    ? 32742
                                    : Resource.NO_REASON_CODE,
                            Resource.NO_ESD_ID);
                    // Returns here so the generic setState below cannot run a second time.
                    return;
                }
            }

            if (newState != state) {
                // -1 is the marker for "no branch chose a code".
                if (serverReasoncode == -1) {
                    serverReasoncode = Resource.NO_REASON_CODE;
                }
                setState(newState, serverReasoncode, Resource.NO_ESD_ID);
            }

        } else {
            rmLog.debug("processSessionTalkingMsg: ignoring since the contact is not on any monitored line for agent: " + getID());
        }

    }

    @Override
    public synchronized void processSessionHeldMsg(SessionHeldMsg msg)
            throws InvalidStateTransitionException {
        if (rmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id)
                    .append(" .processSessionHeldMsg(")
                    .append(msg.getDescription())
                    .append(")");
            rmLog.debug(XDEBUG, traceStr.toString());
        }

        String contactId = msg.getContactId();
        CallContact rmcmContact = (CallContact) ContactMgr.getRmCmContact(contactId);
        // Held messages for unknown contacts are dropped before the held flag is touched.
        if (rmcmContact == null) {
            StringBuffer traceStr = new StringBuffer("Ignoring SessionHeldMsg for contactID [");
            traceStr.append(contactId)
                    .append("] because the RmCmContact is NULL");
            rmLog.debug(XDEBUG, traceStr.toString());
            return;
        }
        if (rmcmContact.getAppContact() == null) {
            StringBuffer traceStr = new StringBuffer("Ignoring SessionHeldMsg for contactID [");
            traceStr.append(contactId)
                    .append("] because the AppFramework Contact is NULL");
            rmLog.debug(XDEBUG, traceStr.toString());
            return;
        }
        ContactInfo contactInfo = getContactInfo(contactId);

        if (contactInfo != null) {
            // Setting this flag makes a later talking message for the same contact fire a talking
            // event as a resume.
            contactInfo.setIsHeld(true);
        }

        // The held event is posted only when the contact is in this agent's own table.
        if (getContact(contactId) != null) {
            cmMsgQ.post(new CMFireContactHeldEventReqMsg(rmcmContact, this, msg.getContactClass(),
                    msg.getDate(),
                    rmcmContact.getConnectedAgents(),
                    msg.getCallObjectData(),
                    msg.getInitiationType()));
        }
    }

  /**
   * Handles the end of one call leg for this agent. Steps run in order: forget the active call,
   * maybe reclassify the contact, post the disconnect or not-answered event, drop the contact,
   * compute the next state and reason code, then apply them. Synchronized so these fields stay
   * consistent for the whole message. Throws InvalidStateTransitionException when a class 4
   * contact ends on a monitored line while no contacts remain in states 5, 6, 7, 4 or 9.
   */
  @Override
  public synchronized void processSessionTerminatedMsg(SessionTerminatedMsg msg)
  throws InvalidStateTransitionException
  {
    if (rmLog.isEnabled(XDEBUG))
    {
      StringBuffer traceStr = new StringBuffer("Agent ");
      traceStr.append(id).append(".processSessionTerminatedMsg(");
      traceStr.append(msg.getDescription());
      traceStr.append(")");
      rmLog.debug(XDEBUG,traceStr.toString());
    }

    int callClass = msg.getContactClass();

    String contactId = msg.getContactId();
    if (null != contactId) {
      removeActiveCall(contactId);
    }

    CallEventData ced = msg.getCallObjectData();
    String lrAddr = null;
    if (null != ced) {
      lrAddr = ced.getLastRedirectDevice();//LR Addr
    }
    
    ContactInfo contactInfo = getContactInfo(contactId);
    if (null != contactInfo)
    {
      if(rmLog.isEnabled(DEBUG))
      {
        StringBuffer traceStr = new StringBuffer(6);
        traceStr.append("Contact:");
        traceStr.append(contactId);
        traceStr.append(" isConnected: ");
        traceStr.append(contactInfo.getIsConnected());
        rmLog.debug(DEBUG, traceStr.toString());
      }
      /*
       * If it's IAQ Contact that's not be connected
       * and it has been routed on to Route point...
       * then change it to Primary consult
       */
      if (false == contactInfo.getIsConnected())
      {            
        // An unconnected class 0 contact whose last redirect device is a CTI route point is
        // treated as class 2 from here on, so it takes the early return below.
        // msg.getContactClass() still returns the original class.
        if (callClass == 0)
        {
          if (RsrcMgr.instance().isCTIRoutePoint(lrAddr)) {
            if(rmLog.isEnabled(DEBUG))
            {
              StringBuffer traceStr = new StringBuffer(6);
              traceStr.append("Reclassifying ");
              traceStr.append("IAQ_CONTACT as PRIMARY_CONSULT for ");
              traceStr.append(contactId);
              rmLog.debug(DEBUG, traceStr.toString());
            }
            callClass = 2;
          }
        }
      }
    }

    // The primary consult fields survive only while state is 9 and the message's own class is not
    // 2. This reads the original class, so a contact reclassified above does not clear them in
    // state 9.
    if (getState() != RESERVED_STATE || msg.getContactClass() == 2)
    {
      primaryConsultContactId = -1;
      primaryConsultContactIdStr = null;
      primaryConsultCallerStr = null;
    }

    // A class 2 ending never posts an event, never removes the contact and never changes state. It
    // only marks the IAQ contact's transfer completion state and may trigger a provider check.
    if (callClass == 2)
    {
      String callID = msg.getContactId();
      if (rmLog.isEnabled(XDEBUG)) {
        StringBuffer traceStr = new StringBuffer("Agent ");
        traceStr.append(id).append(".processSessionTerminatedMsg");
        traceStr.append(" Handle TermConnDroppedEv for PRIMARY_CONSULT [");
        traceStr.append(callID);
        traceStr.append(']');
        rmLog.debug(XDEBUG,traceStr.toString());
      }
      
      this.removeActiveCall(callID);

      CallContact iaqContact = (CallContact) getIAQContact();
      if (iaqContact != null) {
        CallContact.TransferCompletionState transferCompletionState = iaqContact.getTransferCompletionState();
        transferCompletionState.setRcvdTermConnDropped(true);

        boolean rcvdContactConnected = transferCompletionState.getRcvdContactConnected();
        boolean rcvdCiscoTransferStart = transferCompletionState.getRcvdCiscoTransferStart();
        //check if Contact Connected Event was received for IAQ contact connected
        //but Cisco transfer start event wasn't received (this means caller had dropped
        //the call during consult transfer.
        //if, yes then call the checkContactsAgainstProvider() method.
        if (rcvdContactConnected && !rcvdCiscoTransferStart) {
          if (rmLog.isEnabled(XDEBUG))
          {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id).append(".processSessionTerminatedMsg cleaning up contact");
            traceStr.append(iaqContact.getICDContactID());
            traceStr.append(" [").append(iaqContact.getICDContactIDStr());
            traceStr.append("] ");
            traceStr.append(" because we did not receive CiscoTransferStart event due to caller dropping call during consult transfer");
            rmLog.debug(traceStr.toString());
          }
          checkContactsAgainstProvider(0);
        }
      }
      return;
    }

    // ContactMgr's contact is preferred. The agent's own table is the fallback.
    Contact contact = ContactMgr.getRmCmContact(contactId);

    if (contact == null)
    {
      contact = getContact(contactId);
    }

    if (contact == null)
    {
      if (rmLog.isEnabled(DEBUG))
      {
        StringBuffer traceStr = new StringBuffer("Agent ");
        traceStr.append(id).append(".processSessionTerminatedMsg(");
        traceStr.append(msg.getDescription());
        traceStr.append(") - cannot find contact");
        rmLog.debug(DEBUG, traceStr.toString());
      }
      return;
    }

    // The list is passed to every fire event below. This agent, and an allocated agent holding a
    // primary consult, must be in it before posting.
    Vector connAgents = ((CallContact) contact).getConnectedAgents();

    // make sure this agent is in the contact's connected-agents list
    if (connAgents != null && !connAgents.contains(this))
      connAgents.addElement(this);

    //if the allocated agent holds the primary consult call, it is
    //added to the list of connected agents for this contact as well.
    Resource resource = ((CallContact) contact).getAllocatedResource();
    if (resource != null && resource instanceof Agent)
    {
      Agent allocatedRsrc = (Agent)resource;
      if ((allocatedRsrc.isPrimaryConsultContactIdInActiveCalls()) && 
        ! connAgents.contains(allocatedRsrc)) 
      {
        connAgents.addElement(allocatedRsrc);
      }
    }

    int cause = msg.getCause();
    CallEventData callObjData = msg.getCallObjectData();

    // rsrc is the message's target resource and may differ from this agent. Disconnect events
    // carry rsrc, while the not-answered event carries this.
    String rsrcId = msg.getContactTargetId();

    Resource rsrc = RsrcMgr.instance().getResource(rsrcId);
    
    boolean isAgentOutboundRNA = rsrc.isAgentOutboundRNA();
    
    if (!verifyContactsNotNull("processSessionTerminatedMsg",contact,contactId,rsrcId))
    {
      return;
    }

    if ((callClass == 3
            || callClass == 0)
            && cause == 1)
    {
      // reset the flag since the secondary consult/blind transfer call has ended
      offeringSecConsult = false;
    }

    Contact ct = ContactMgr.getRmCmContact(contactId);

    if (ct == null)
    {
      ct = getContact(contactId);
    }

    // -1 when neither lookup finds the contact. The ext type is derived from that value.
    int numericContactID = (ct != null) ? ct.getICDContactID() : -1;
    int contactType = getContactExtType(numericContactID);

    // The ext type is stamped on the call data before that data is posted.
    if (callObjData != null) {
      callObjData.setContactExtType(contactType);
    }

    if (contactInfo != null)
    {
      autoWork = false;

      if (contactInfo.getIsConnected())
      {
        if (cause == 1 &&
            (callClass == 0 ||
            callClass == 1))
        { // if the agent disconnected the call normally
          cmMsgQ.post(new CMFireRsrcDisconnectedEventReqMsg(
                  contact,rsrc,callClass,msg.getDate(),connAgents,callObjData));
        } 
        else if (callClass == 3 ||
                callClass == 5 ||
                callClass == 4 ||
                callClass == 0 ||
                callClass == 1 )
        {
          cmMsgQ.post(new CMFireRsrcDisconnectedEventReqMsg(
                  contact,rsrc,callClass,msg.getDate(),connAgents,callObjData));
        }        
      }
      else    // the call has not yet been connected to the agent....
      {
        // An unconnected class 3 or 4 contact ending with cause 1 counts as not answered by this
        // agent. Every other ending is a disconnect.
        if ((callClass == 3 ||
                callClass == 4) &&
                cause == 1)
        {
          cmMsgQ.post(new CMFireContactNotAnsweredEventReqMsg(contact, this,
                  callClass,msg.getDate(),connAgents,callObjData));
        }
        else
        {
          cmMsgQ.post(new CMFireRsrcDisconnectedEventReqMsg(
                  contact,rsrc,callClass,msg.getDate(),connAgents,callObjData));
        }
      }

      // the agent stays on the contact when he transferred it between his own extensions
      if (msg.getCause()==2 &&
            getContactXferredBetweenSameAgentExtns(contact))
      {
         rmLog.debug("in processSessionTerminated. NOT removing the agent ["+getID()+
             "] from contact because he has transferred the contact between his own extensions");
      }
      else
      {
          if (rmLog.isEnabled(DEBUG))
          {
            StringBuffer traceStr = new StringBuffer("in processSessionTerminated, removing contact ");
            traceStr.append(contactId);
            traceStr.append(" from agent ");
            traceStr.append(id);
            traceStr.append("'s contacts table");
            rmLog.debug(traceStr.toString());
          }
        ((CallContact) contact).removeConnectedResource(this);
      }
    }
    else if (contact != null &&
      contact instanceof CallContact &&
      ((CallContact)contact).getCallBetweenExtsOfSameAgent() )
    {
      rmLog.debug("In processSessionTerminated, Posting RsrcDisconnectedEvent " +
              "for contact which is not associated with agent "+getID()+
              "but it between his own extensions" );
      cmMsgQ.post(new CMFireRsrcDisconnectedEventReqMsg(contact,rsrc,
              callClass,msg.getDate(),connAgents,callObjData));
    }
    else
    {
      if (rmLog.isEnabled(DEBUG))
      {
        StringBuffer traceStr = new StringBuffer("Not posting ContactRsrcDisconnectedEvent from Agent.processSessionTerminated() since contact ");
        traceStr.append(contactId);
        traceStr.append(" doesn't exist in resource ");
        traceStr.append(getID());
        traceStr.append("'s contacts table");
        rmLog.debug(traceStr.toString());
      }
    }

    // the contact stays with the agent when he transferred it between his own extensions
    if (msg.getCause()==2 &&
      getContactXferredBetweenSameAgentExtns(contact))
    {
      rmLog.debug("in processSessionTerminated. NOT removing the contact from agent ["+getID()+
        "] because he has transferred the contact between his own extensions");
    } else {
      removeContact(contactId);
    }

    if (callClass == 2)
    {
      return;
    }

    // calls ended by a transfer don't change the agent's state here
    // unless TransferWithoutPCRFlag is set
    boolean ignoreStateChange = false;
    // ignoreStateChange still lets newState be computed and the associated contact be removed. It
    // only blocks setState and logoff. For example, class 3 ending with cause 2 leaves the state
    // as is unless TransferWithoutPCRFlag is set.
    if (((callClass == 3  &&
            (msg.getCause() == 2 ||
             msg.getCause() == 3)) ||
        (callClass == 5 &&
             msg.getCause() == 3) ||
        (callClass == 1 &&
             msg.getCause() == 2))
             && (TransferWithoutPCRFlag == false))
    {
      ignoreStateChange = true;
    }

    // set this agent's state appropriately
		int newState = state;    
		// True when no remaining contact has ext type 1 or 3. This includes an empty table.
		boolean noICDContactsOnAnyExtn = true;
		Iterator itr = contacts.values().iterator(); 
	     while(itr.hasNext()) {
			 ContactInfo cInfo = (ContactInfo)itr.next();
			 if(getContactExtType(cInfo.getContactId().intValue())==1||
					 getContactExtType(cInfo.getContactId().intValue())==3){
				 noICDContactsOnAnyExtn=false;
				 break;
			 }
		 }
        
        
		int nextReasonCode = Resource.NO_REASON_CODE;
		// State changes happen only when the ended contact is on a monitored line. Otherwise only
		// the own-extensions case in the final else can change the state.
		if (isContactOnAnyMonitoredLine(contactInfo, contactType, isMoveToNotReadyOnNonIcdCallBasedOnTeamNGlobalSettings())) {
            rmLog.debug("processSessionTerminated with callclass - "+callClass+ " contactType - "+contactType+"for agent :"+getID());
			if (state == UNAVAILABLE_STATE && !isAgentLogout()) 
			{
				rmLog.debug("processSessionTerminated: current state is UNAVAILABLE_STATE for agent "+getID());
				if(isAgentOnSecondaryLine()) {
					rmLog.debug(
						"processSessionTerminated: "
							+ "current state is maintained in UNAVAILABLE_STATE since secondary line is active for agent: "
							+ getID());
					newState = state;
				}
				else if ((callClass == 1)
					|| (callClass == 4)
					|| (callClass == 0)
					|| (callClass == 5)
					|| (callClass == 3) )
				{
					 // With no remaining ICD contacts, autoAvail returns to prevState. Otherwise
					 // the state stays at 2.
					 if(contacts.size()==0 || noICDContactsOnAnyExtn) {									
                        rmLog.debug("Inside contact size as zero : Call Type " + callClass + " Contact Type " + contactType + " and Previous reason code " + getReasonCode());
                        newState = (autoAvail) ? prevState : UNAVAILABLE_STATE;
						
						rmLog.debug("Exit state: Inside contact size as zero with states prev : " + prevState + " new state " + newState+ "current state " + state);
					 }
                // Only the single remaining contact is examined. It must be class 0 or 3 and the
                // ending cause must be 1.
                if (contacts.size()==1 && !noICDContactsOnAnyExtn)
					{					 
						rmLog.debug("Inside contact size as 1 with states prev : " + prevState + " new state " + newState+ "current state " + state);
						Iterator i = contacts.values().iterator();
						ContactInfo ci = (ContactInfo) i.next();
						if (((ci.getContactClass() == 0) || (ci.getContactClass() == 3)) && cause == 1) {
								if (ci.getIsConnected())
								{
									// The order sets priority: secondary consult to 5, then
									// outbound preview held at 2, then autoWork to 7, then manual
									// availability to 5, then 4. autoWork was cleared above
									// whenever this agent held the contact.
									if ( 
										((ci.getContactClass() == 3) || (offeringSecConsult == true))
												&& ((prevState == UNAVAILABLE_STATE)||(prevState == WORK_STATE))
												&&(!autoWork)
												&&(autoAvail)
										)
									{
										newState = IN_SESSION_PENDING_UNAVAILABLE_STATE;
									}
									else 
                                        if (IsAgentOnOBPreview() && prevState == AVAILABLE_STATE)
                                        {										
                                            newState = UNAVAILABLE_STATE;
                                            if (rmLog.isEnabled(DEBUG))
                                            {
                                                StringBuffer traceStr = new StringBuffer("Keeping agent state in Not Ready as ");
                                                traceStr.append(" Outbound preview call still being offered to agent");
                                                rmLog.debug(traceStr.toString());
                                            }
                                        }
                                        else 
											if (autoWork)
											{
											newState = IN_SESSION_PENDING_WORK_STATE;
											}
											else
											if (!autoAvail)
											{
                                            newState = IN_SESSION_PENDING_UNAVAILABLE_STATE;
											}
											else
											{
											newState = IN_SESSION_STATE;
											}
								} else {
									// the call has not yet been connected to the agent really.
									newState = RESERVED_STATE;
								}
								rmLog.debug("Exit : Inside contact size as 1 with states prev : " + prevState + " new state " + newState+ "current state " + state);
						}
					
					}else{
						 rmLog.debug(XDEBUG, 
							 "Either number of contacts is not 1 or there are non monitored contacts on secondary lines of agent. The contacts.size()=" +
							 contacts.size()
								);
                }
            }  
        } else if (state != IN_SESSION_STATE && state != RESERVED_STATE) {
            // The three blocks share one shape. With no contacts, classes 0, 1 and 5, and class 3
            // with cause 1, move state 5 to 2 and state 6 to 1. State 7 moves to 8, where class 3
            // also accepts cause 2. Class 4 throws.
            if (state == IN_SESSION_PENDING_UNAVAILABLE_STATE && !isAgentLogout()) {
                if (contacts.size() == 0) {
                    if (callClass == 0) {
                        newState = UNAVAILABLE_STATE;
                    } else if (callClass == 5) {
                        newState = UNAVAILABLE_STATE;
                    } else if (callClass == 3) {
                        if (msg.getCause() == 1) {
                            newState = UNAVAILABLE_STATE;
                        }
                    } else if (callClass == 1) {
                        newState = UNAVAILABLE_STATE;
                    } else if (callClass == 4) {
                        String err = "Invalid state transition: " + msg.getDescription() + " Num. Contacts:" + contacts.size() + " State: " + getStateStr();
                        rmLog.log("INVALID_STATE_TRANSITION",new Object[]{ RsrcMgr.getModuleInfo(),msg.getDescription(),"Num. Contacts: "+contacts.size()+" State: "+getStateStr()});
                        throw new InvalidStateTransitionException(err);
                    }
                } else if ((contacts.size() > 0) &&
                    ((getNumIAQContacts() == 0) &&
                    (getNumIAQConsultContacts() == 0) &&
                    (getNumPrimaryConsultContacts() == 0) &&
                    (getNumSecondaryConsultContacts() == 0) || noICDContactsOnAnyExtn)) {
                    newState = UNAVAILABLE_STATE;
                }
            } else if (state == IN_SESSION_PENDING_LOGOFF_STATE) {
                if (contacts.size() == 0) {
                    if (callClass == 0) {
                        newState = LOGOFF_STATE;
                    } else if (callClass == 5) {
                        newState = LOGOFF_STATE;
                    } else if (callClass == 3) {
                        if (msg.getCause() == 1) {
                            newState = LOGOFF_STATE;
                        }
                    } else if (callClass == 1) {
                        newState = LOGOFF_STATE;
                    } else if (callClass == 4) {
                        String err = "Invalid state transition: " + msg.getDescription() + " Num. Contacts:" + contacts.size() + " State: " + getStateStr();
                        rmLog.log("INVALID_STATE_TRANSITION",new Object[]{ RsrcMgr.getModuleInfo(),msg.getDescription(),"Num. Contacts: "+contacts.size()+" State: "+getStateStr()});
                        throw new InvalidStateTransitionException(err);
                    }
                } else if ((contacts.size() > 0) &&
                    ((getNumIAQContacts() == 0) &&
                    (getNumIAQConsultContacts() == 0) &&
                    (getNumPrimaryConsultContacts() == 0) &&
                    (getNumSecondaryConsultContacts() == 0) || noICDContactsOnAnyExtn)) {
                    newState = LOGOFF_STATE;
                }
            } else if (state == IN_SESSION_PENDING_WORK_STATE && !isAgentLogout()) {
                if (contacts.size() == 0) {
                    if (callClass != 0 && callClass != 5) {
                        if (callClass == 3) {
                            if ((msg.getCause() == 1) || (msg.getCause() == 2)) {
                                newState = WORK_STATE;
                            }
                        } else if (callClass == 1) {
                            newState = WORK_STATE;
                        } else if (callClass == 4) {
                            String err = "Invalid state transition: " + msg.getDescription() + " Num. Contacts:" + contacts.size() + " State: " + getStateStr();
                            rmLog.log("INVALID_STATE_TRANSITION",new Object[]{ RsrcMgr.getModuleInfo(),msg.getDescription(),"Num. Contacts: "+contacts.size()+" State: "+getStateStr()});
                            throw new InvalidStateTransitionException(err);
                        }
                    } else {
                        newState = WORK_STATE;
                    }
                } else if ((contacts.size() > 0) &&
                    ((getNumIAQContacts() == 0) &&
                    (getNumIAQConsultContacts() == 0) &&
                    (getNumPrimaryConsultContacts() == 0) &&
                    (getNumSecondaryConsultContacts() == 0) || noICDContactsOnAnyExtn)) {
                    newState = WORK_STATE;
                }
            }
        } else if (contacts.size() == 0) {
            if (callClass != 0 && callClass != 5 && callClass != 1 && callClass != 3) {
                if (callClass == 3) {
                    if (msg.getCause() == 1) {
                        if (state == RESERVED_STATE) {
                            if (!isAgentLogout()) {
                                newState = prevState;
                            }
                            offeringSecConsultOrBTDuringWorkState = false;
                        } else if (!isAgentLogout()) {
                            if (autoAvail) {
                                newState = AVAILABLE_STATE;
                            } else {
                                newState = prevState;
                            }
                        }
                    }
                } else if (callClass == 4) {
                    String err = "Invalid state transition: " + msg.getDescription() + " Num. Contacts:" + contacts.size() + " State: " + getStateStr();
                    rmLog.log("INVALID_STATE_TRANSITION",new Object[]{ RsrcMgr.getModuleInfo(),msg.getDescription(),"Num. Contacts: "+contacts.size()+" State: "+getStateStr()});
                    throw new InvalidStateTransitionException(err);
                }
            } else if (state == RESERVED_STATE && (((CallContact)contact).getOutboundCallType() != CallContact.CALLTYPE_PREVIEW || callClass != 0)) {
                if (isAgentOutboundContact(contact) && isAgentOutboundRNA) {
                    if(!isAgentLogout()) {						   
                        // When isAgentOutboundRNA is set, agentUnavailRNA chooses 2 over 3.
                        newState =  SubsystemRmCm.agentUnavailRNA ? 2 : 3;
                        rmLog.debug("Agent:processSessionTerminatedMsg()- changing state :"+newState);
                    }
                }
                else if(getReasonCode() == 32749){
                    if(!isAgentLogout()) {
                        newState = getStatePostUserBusy();
                    }
                    if(getStatePostUserBusy()==3)
                        setReasonCode(0);
                    setStatePostUserBusy(0);
                }else if(!isAgentLogout()) {
                    rmLog.debug("Agent:processSessionTerminatedMsg()- changing state to prevstate");
                    newState = prevState;
                }
                offeringSecConsultOrBTDuringWorkState = false;
            } else if (!isAgentLogout()) {
                // autoAvail moves to 3 unless the recorded prevState is 2. When prevStateSet is
                // false, prevState is ignored and 3 is used.
                if (autoAvail && (prevState != UNAVAILABLE_STATE ||
                    !prevStateSet)) {
                    newState = AVAILABLE_STATE;
                } else {
                    newState = prevState;
                }
            }
        } else if (contacts.size() > 0) {
            Iterator i = contacts.values().iterator();
            ContactInfo ci = (ContactInfo) i.next();
            CallEventData ciCed = ci.getCallObjectData();
            boolean isObReservation = false;
            // ACMI call type 18 marks an outbound reservation. With IAQ contacts still present,
            // the agent is held at 9.
            if (ciCed != null && ciCed.getACMICallType() == CallContact.CALLTYPE_RESERVATION) {
                isObReservation = true;
            }
            boolean canMoveToReady = moveToReady();
            // Coming from state 2 into 9 always blocks the move to ready, whatever moveToReady()
            // says.
            if (prevState == UNAVAILABLE_STATE && state == RESERVED_STATE) {
                canMoveToReady = false;
                rmLog.debug("Agent:processSessionTerminatedMsg()- Agent's previous state is UNAVAILABLE, current state is RESERVED, hence setting canMoveToReday as false");
            }
            if (!isAgentLogout()) {
                if ((getNumIAQContacts() == 0) &&
                    (getNumIAQConsultContacts() == 0) &&
                    (getNumPrimaryConsultContacts() == 0) &&
                    (getNumSecondaryConsultContacts() == 0) || noICDContactsOnAnyExtn) {
                    if (!canMoveToReady) {
                        newState = UNAVAILABLE_STATE;
                    } else if (autoAvail) {
                        newState = AVAILABLE_STATE;
                    } else {
                        newState = prevState;
                    }
                } else if (getNumIAQContacts() != 0 && isObReservation) {
                    newState = RESERVED_STATE;
                }
            }
        }
  }  // end contact Monitored check
  // the agent is not on a monitored line and this does not impact his state
  else
  {
	 
    // A call between the agent's own extensions may still move him to 3. This needs no contacts
    // left, autoAvail, an outgoing attempt and no logout.
    if (contacts.size() == 0 &&
          ((CallContact)contact).getCallBetweenExtsOfSameAgent() &&
        autoAvail && isAgentAttemptingOutGoingCall() && !isAgentLogout())
    {
      rmLog.debug("Agent:processSessionTerminatedMsg:Agent with call between his extns, auto available is enabled and moving the agent to Ready");
      newState = AVAILABLE_STATE;
    }
  }
  rmLog.debug("Out of all if blocks with states prev : " + prevState + " new state " + newState+ "current state " + state);

  // Going to state 2 keeps the current reason code. With none set, it uses 32742 when the non-ICD
  // not-ready setting applies and a secondary line is active, and 32755 otherwise. Leaving state 9
  // with a stored prevReasonCode below 32567 overrides both, so for example a stored 5 gives 5.
  if (newState == UNAVAILABLE_STATE)
  {
    nextReasonCode = getReasonCode();
    if(nextReasonCode == Resource.NO_REASON_CODE)
    nextReasonCode =  isMoveToNotReadyOnNonIcdCallBasedOnTeamNGlobalSettings() && isAgentOnSecondaryLine() ?
            32742 : 32755;
    
    if(state == RESERVED_STATE && prevReasonCode != Resource.NO_REASON_CODE && prevReasonCode < 32567)
      nextReasonCode = prevReasonCode;
  }
  else if ((newState == WORK_STATE) 
    && ((CallContact)contact).isAgentOrPreviewOutbound())
  {
    nextReasonCode = 32745;
    
  }

  // newState 1 logs the agent off instead of calling setState. The associated-contact cleanup and
  // work-state CSQ capture below are skipped on this path.
  if (newState == LOGOFF_STATE && !ignoreStateChange)
  {
    moveAgentToLogoff(0);
  }
  else
  {
    if (newState != state && !ignoreStateChange)
    {
      if (shouldRecordContactID (newState))
      {
        // The parent contact id comes from a fresh ContactMgr lookup by the message's contact id,
        // not from contact.
        setStateWithContactID (newState, nextReasonCode, Resource.NO_ESD_ID, getParentContactId (ContactMgr.getRmCmContact(msg.getContactId())));
            }
      else
      {
        setState(newState,nextReasonCode,Resource.NO_ESD_ID);
      }
    }

    // in the work states the contact stays associated with the resource
    if (newState != WORK_STATE &&
        newState!=IN_SESSION_PENDING_WORK_STATE)
    {
      removeAssociatedContact(contactId);
      contact.removeAssociatedResource(this);
    }
    else
    {
      rmLog.debug("Not Removing the Contact  "+contactId+
          " associated with the resource "+getID());
      rmLog.debug("As the state of the resource is "+newState);
    }

    if (newState == state && state == UNAVAILABLE_STATE)
    {
      removeAssociatedContact(contactId);

      contact.removeAssociatedResource(this);
    }

    // Remembers the work-state CSQ. It is left unchanged when no ESD was selected.
    if (newState == WORK_STATE &&
        contact != null)
    {
      ESD selectedEsd = ((CallContact)contact).getSelectedEsd();
      if (selectedEsd != null)
      {
      workStateCSQId = selectedEsd.getID();
    }
    }
  }
    
  // prevStateSet is cleared once no contacts remain, unless going to work state. The ready
  // decision above then ignores prevState next time.
  if (contacts.size() == 0 &&
            newState != WORK_STATE)
        {
    prevStateSet = false;
  }

    // Cleared on every path that reaches here. The early returns for class 2, a missing contact
    // and failed verification leave it set.
    if(workFromAutoWork){
      if(rmLog.isEnabled(XDEBUG)){
        rmLog.debug("The call has terminated for the agent. workFromAutoWork is set to FALSE.");
      }
      workFromAutoWork = false;
    }
    rmLog.debug("End of processing with states prev : " + prevState + " new state " + newState+ "current state " + state);
  }	

  /**
   * Refreshes the ContactInfo this agent keeps for the redirected contact with the contact
   * ContactMgr now holds. If the agent has no ContactInfo for it, the message is only logged.
   */
  @Override
  public synchronized void processSessionRedirectedMsg(SessionRedirectedMsg msg) {

    if (rmLog.isEnabled(XDEBUG)) {
      StringBuffer traceStr = new StringBuffer();
      traceStr.append("Agent ").append(id).append(" ");
      traceStr.append(".processSessionRedirectedMsg(");
      traceStr.append(msg.getDescription());
      traceStr.append(")");
      rmLog.debug(XDEBUG, traceStr.toString());
    }

    String contactId = msg.getContactId();
    Contact contact = ContactMgr.getRmCmContact(contactId);
    ContactInfo ci = getContactInfo(contactId);
    if (ci != null) {
      ci.setContactObj(contact); // NOTE!! Must update contact context in ContactInfo.
    }
    else {
      if (rmLog.isEnabled(DEBUG)) {
        StringBuffer traceStr = new StringBuffer();
        traceStr.append("ContactInfo is null in Agent ").append(id).append(" ");
        traceStr.append(".processSessionRedirectedMsg(");
        traceStr.append(msg.getDescription());
        traceStr.append(")");
        rmLog.debug(traceStr.toString());
      }
    }

  }

  /**
     Processes a session transferred message: reclassifies the original and
     consult contacts, moves the app contact and session data over to the
     surviving contact and posts the resulting events to the contact manager.
  */
  @Override
  public synchronized void processSessionTransferredMsg(SessionTransferredMsg msg) throws
      InvalidStateTransitionException {
    if (rmLog.isEnabled(XDEBUG)) {
      StringBuffer traceStr = new StringBuffer();
      traceStr.append("Agent ").append(id).append(" ");
      traceStr.append(".processSessionTransferredMsg(");
      traceStr.append(msg.getDescription());
      traceStr.append(")");
      rmLog.debug(XDEBUG, traceStr.toString());
    }

    String finalContactId = msg.getContactId();
    Contact finalContact = ContactMgr.getRmCmContact(finalContactId);
    int finalContactClass = msg.getFinalContactClass();
    String consultContactId = msg.getConsultContactId();
    Contact consultContact = ContactMgr.getRmCmContact(consultContactId);
    int consultContactClass = msg.getConsultContactClass();

    // This stays -1 when the consult lookup returns null, and the value reaches the transferred
    // event unchanged.
    int consultSessionSeqNum = -1;
    if (consultContact != null) {
      com.cisco.contact.Contact consultAppContact = consultContact.getAppContact();
      consultSessionSeqNum = consultAppContact.getSeqNum();
    }

    // This is also true when both lookups return null, so a message whose two contacts are both
    // unknown is dropped here as well.
    if (finalContact == consultContact || consultContact == null) {
      // Final and consult contact are the same, or the consult is unknown: drop the msg.
      rmLog.log("INVALID_PARAMETER",
                new Object[]{"agent(processSessionTransferredMsg)", "Final and consult contact", finalContactId});
      return;
    }

    String originalContactId = msg.getContactId();
    Contact originalContact = ContactMgr.getRmCmContact(originalContactId);

    int originalContactIdInt = originalContact.getId();
    int consultContactIdInt = consultContact.getId();

    String xferringRsrcId = msg.getContactTargetId();
    Object xferredRsrc = msg.getTransferredContactTarget();
    // ced gathers the flags set below and travels with every data-changed and transferred event
    // this method posts.
    CallEventData ced = new CallEventData();
    ced.setEventDevice(msg.getCallObjectData().getEventDevice());
    int xferredLCS = msg.getLCS();
    if (rmLog.isEnabled(XDEBUG4)) {
      rmLog.debug(XDEBUG4, "Agent " + id + " .processSessionTransferredMsg() msg.getLCS()=" + xferredLCS);
    }

    // A missing target is replaced by the string "unknown", so it goes through the String branches
    // below rather than failing every instanceof test.
    if (xferredRsrc == null) {
      xferredRsrc = new String("unknown");
    }

    String xferredAddr = msg.getTransferredAddress();

    if (rmLog.isEnabled(XDEBUG4)) {
      StringBuffer buf = new StringBuffer();
      buf.append("Agent ").append(id).append(" ");
      buf.append(".processSessionTransferredMsg() ");
      buf.append("finalContactId=" + finalContactId);
      buf.append(", consultContactId=" + consultContactId);
      buf.append(", originalContactId=" + originalContactId);
      buf.append(", originalContactIdInt=" + originalContactIdInt);
      buf.append(", consultContactIdInt=" + consultContactIdInt);
      buf.append(", xferringRsrcId=" + xferringRsrcId);
      buf.append(", xferredAddr=" + xferredAddr);
      rmLog.debug(buf.toString());
    }

    // Case of Arbitrary DT - in which agent C initiates a DT from C1 to C2
    if (isArbitraryConferenceOrTransfer(originalContact, originalContactId, consultContact, consultContactClass, consultContactId, xferringRsrcId)) {
      ced.setArbitraryConfOrTrans(true);
    }

    // Per the log text, extension type 3 marks a JALed surviving call.
    if (getContactExtType(finalContact.getICDContactID()) == 3) {
      rmLog.debug("Surviving call was JALed, so setting JALed flag as true in ced.");
      ced.setJALedCallForXferingRsrc(true);
    }

    //Determine what type of calls are being transferred

    CallContact originalCallContact = (CallContact)originalContact;
    CallContact consultCallContact = (CallContact)consultContact;

    // Declaring objects for storing the contactinfo of the list

    ContactInfo ciSurvCall = null;
    ContactInfo ciNonSurvCall = null;

    // This is an instance field read throughout the rest of the method, so it is reset here.
    // Otherwise the outcome of the previous transfer handled by this agent would steer this one.
    TransferWithoutPCRFlag = false;

    //flag to notify if other call survived direct transfer.
    boolean otherCallSurvivedDTFlag = false;

    // If PCR doesnot exist
    if((consultCallContact.getParentContact() != originalContact) && (originalCallContact.getChildContact() != consultContact)){
      rmLog.debug("DirTrfr Scenario  Detected. PCR does not exists between the calls.");
      rmLog.debug("DirTrfr : Final call class:"+RIMgr.getContactClass(finalContactClass));
      rmLog.debug("DirTrfr : Consult call class:"+RIMgr.getContactClass(consultContactClass));
      TransferWithoutPCRFlag = true;
      // Clearing the parent links means the parent test before transferred() below no longer sees
      // the consult call as the original's parent.
      if(consultCallContact != null && consultCallContact.getParentContact() !=null ){
        consultCallContact.setParentContact(null, false);
      }
      if(originalCallContact != null && originalCallContact.getParentContact() !=null ){
        originalCallContact.setParentContact(null, false);
      }

      ciSurvCall = getContactInfo(originalContactId);
      ciNonSurvCall = getContactInfo(consultContactId);

      // Each branch below handles one pair of classes. The local class variables change together
      // with the contact types because the local values, not the contact types, select the event
      // posted at the end. Example: final 1 with consult 0 makes the original call type 0 and
      // finalContactClass 0, so the pair becomes 0/0 and takes the first posting path.
      if((finalContactClass == 1 ) && (consultContactClass == 0)){
        rmLog.debug("DirTrfr 1 : Reclassification to IAQ. Setting otherCallSurvivedDTFlag");
        originalCallContact.setContactType(0);
        finalContactClass = 0;
        originalCallContact.setOutboundCallType(consultCallContact.getOutboundCallType());
        otherCallSurvivedDTFlag = true;
        rmLog.debug("DirTrfr 1 : setIAQForTransferringResource true for "+this);
        ced.setIAQForTransferringResource(true);

      }else if((finalContactClass == 0 ) && (consultContactClass == 1)){
        rmLog.debug("DirTrfr 2 : Reclassification to IAQ.");
        consultCallContact.setContactType(0);
        consultContactClass = 0;
        rmLog.debug("DirTrfr 2 : setIAQForTransferringResource true for "+this);
        ced.setIAQForTransferringResource(true);

      }else if((finalContactClass == 0 ) && (consultContactClass == 0) && (getContactInfo(consultContactId).getContactClass() == 1)  ){
        rmLog.debug("DirTrfr 3 : Reclassification to IAQ");
        if(getContactInfo(originalContactId).getContactClass() == 0){
          ced.setIAQForTransferringResource(true);
        }else{
          ced.setNONIAQForTransferringResource(true);
        }

      }else if((finalContactClass == 0) && (consultContactClass == 0) && (getContactInfo(originalContactId).getContactClass() == 1)){
        rmLog.debug("DirTrfr 4 : Reclassification to IAQ. Setting otherCallSurvivedDTFlag");
        otherCallSurvivedDTFlag = true;
        originalCallContact.setOutboundCallType(consultCallContact.getOutboundCallType());
        ced.setNONIAQForTransferringResource(true);

      }else if((finalContactClass == 5 && consultContactClass == 1) || (finalContactClass == 3 && consultContactClass == 1) || (finalContactClass == 4 && consultContactClass == 1) ){

        rmLog.debug("DirTrfr 5 : Reclassification to NON_IAQ");
        originalCallContact.setContactType(1);
        finalContactClass = 1;

      }else if((finalContactClass == 1 && consultContactClass == 5) || (finalContactClass == 1 && consultContactClass == 3) || (finalContactClass == 1 && consultContactClass == 4)){

        if((finalContactClass == 1 && consultContactClass == 4) && originalCallContact.getContactType() == 0){
          rmLog.debug("DirTrfr 6 : Agent gets NON_IAQ_CONSULT and then initiates NON_IAQ to RP. Setting otherCallSurvivedDTFlag");
          consultContactClass = 1;
          consultCallContact.setContactType(1);
        }else{
          rmLog.debug("DirTrfr 6 : Reclassification to NON_IAQ. Setting otherCallSurvivedDTFlag");
          consultCallContact.setContactType(1);
          consultContactClass = 1;
        }
        otherCallSurvivedDTFlag = true;

      }else if((finalContactClass == 1) && (consultContactClass == 1)){
        rmLog.debug("DirTrfr 7 : This is the case where both calls are NON_IAQ");

        // Both calls arrive as class 1, and the current contact types decide which one ends as
        // class 0. If neither call is type 0, both classes stay 1.
        if(consultCallContact.getContactType() == 0){
          rmLog.debug("DirTrfr 7 : This is the scenario where agent DT's the NON_IAQ to RP");
          originalCallContact.setContactType(0);
          finalContactClass = 0;
        }else if(originalCallContact.getContactType() == 0){ //Which call survives.
          otherCallSurvivedDTFlag = true;
          rmLog.debug("DirTrfr 7 : This is the scenario where agent DT's the NON_IAQ to RP and c2 survives. Setting otherCallSurvivedDTFlag");
          finalContactClass = 0;
        }
        rmLog.debug("DirTrfr 7 : setNONIAQForTransferringResource true for "+this);
        ced.setNONIAQForTransferringResource(true);

      }else if((finalContactClass == 5) && (consultContactClass == 0)){
        rmLog.debug("DirTrfr 8 : After breaking PCR,c2 survives.Reclassify to IAQ. Setting otherCallSurvivedDTFlag");
        originalCallContact.setContactType(0);
        finalContactClass = 0;
        otherCallSurvivedDTFlag = true;

      }else if((finalContactClass == 0) && (consultContactClass == 3)){
        rmLog.debug("DirTrfr 9 : DirTrfr and c2 survives. Reclassifying to IAQ.Setting otherCallSurvivedDTFlag");
        otherCallSurvivedDTFlag = true;
        consultCallContact.setContactType(0);
        consultContactClass = 0;

      }else if((finalContactClass == 3 && consultContactClass == 0) || (finalContactClass == 4 && consultContactClass == 0)){
        rmLog.debug("DirTrfr 10 : Reclassification to IAQ");
        originalCallContact.setContactType(0);
        finalContactClass = 0;

      }else if((finalContactClass == 0 && consultContactClass == 5) || (finalContactClass == 0  && consultContactClass == 1)){
        rmLog.debug("DirTrfr 11 : Reclassification to IAQ (non surviving call)");
        consultCallContact.setContactType(0);
        consultContactClass = 0;

      }else if((finalContactClass == 5 && consultContactClass == 4) || (finalContactClass == 4 && consultContactClass == 5) || (finalContactClass == 5 && consultContactClass == 3) || (finalContactClass == 3 && consultContactClass == 5)|| (finalContactClass == 3 && consultContactClass == 4)|| (finalContactClass == 4 && consultContactClass == 3)|| (finalContactClass == 4 && consultContactClass == 4)|| (finalContactClass == 5 && consultContactClass == 5)|| (finalContactClass == 3 && consultContactClass == 3)){
        rmLog.debug("Survival : Changing the Calltype from "+ RIMgr.getContactClass(finalContactClass)+" to NON IAQ for surviving call");
        originalCallContact.setContactType(1);
        finalContactClass = 1;
        rmLog.debug("Survival : Changing the Calltype from "+ RIMgr.getContactClass(consultContactClass)+" to NON IAQ for non surviving call");
        consultCallContact.setContactType(1);
        consultContactClass = 1;

      }
    }else{
      rmLog.debug("Transfer: PCR exists between the calls");
    }


    //
    // Set array of agents that are connected to the call so that
    // all agents can be updated that are party to the call.
    //

    Vector connAgents = ((CallContact)originalContact).getConnectedAgents();
    boolean xferTargetIsAgent = false; // := false if transfer target is not an agent,
    // i.e. is an unknown or CTI port

    Vector consultCtAgents = ((CallContact)consultContact).getConnectedAgents();
    // Agents on the consult call join the original call's list without duplicates, so every agent
    // on either call gets the events posted with connAgents.
    for (int i=0; i < consultCtAgents.size(); i++) {
      Agent ag = (Agent)consultCtAgents.elementAt(i);
      if (!connAgents.contains(ag)) {
        connAgents.addElement(ag);
      }
    }

    // Transfer target can be an agent or an unknown or a CTI Port.
    if (xferredRsrc != null && xferredRsrc instanceof Agent) {
      xferTargetIsAgent = true;
      if (!connAgents.contains((Agent)xferredRsrc)) {
        connAgents.addElement((Agent)xferredRsrc);
      }
    }

    if(originalCallContact != null) {
      if (originalCallContact.getACMICallType() != CallContact.CALLTYPE_CONFERENCE) {
        originalCallContact.setACMICallType( CallContact.CALLTYPE_TRANSFER_IN );
      }
    }

    // These values are read before originalContact.setAppContact() installs a new app contact
    // below. From then on origAppContact and originalSessionSeqNum keep referring to the app
    // contact held before the transfer.
    com.cisco.contact.Contact origAppContact = originalContact.getAppContact();
    int originalSessionSeqNum = -1;
    if (origAppContact != null) {
      originalSessionSeqNum = origAppContact.getSeqNum();
    }

    com.cisco.contact.Contact consultAppContact = consultContact.getAppContact();
    CallDataContext consultCallDataContext = getCallDataContext(consultAppContact);
    boolean isArbitraryFlag = ced.getArbitraryConfOrTransFlag() ;

    // A Resource target in any state other than 1 is treated as a logged-on agent. Targets in
    // state 1 fall through to the unknown branch further down.
    if ((xferredRsrc instanceof Resource) && (((Resource)xferredRsrc).getState() != 1)){
      String xferredRsrcId = "unknown";

      xferredRsrcId = ((Resource)xferredRsrc).getID();
      if (rmLog.isEnabled(DEBUG)) {
        StringBuffer traceStr = new StringBuffer();
        traceStr.append("xferredRes is a logged on agent");
        rmLog.debug(traceStr.toString());
      }

      // A new app contact replaces the original call's one. It is marked answered only when the
      // consult app contact is already answered, so it carries that state over.
      if (origAppContact instanceof AgentCallContact) {
        GenericAgentCallContact finalAppContact = createGenericAgentCallContact(msg.getCallObjectData(), new com.cisco.contact.Contact.ReceivedImpl());
        if (consultAppContact.getState() instanceof com.cisco.call.CallContact.AnsweredImpl) {
          finalAppContact.answered();
        }

        // Create a new channel with the genericAgentCallContact
        ICDChannel icdChannel = getChannelFromAgent(finalAppContact);
        if (icdChannel != null)
            icdChannel.setICDContact(originalContact);

        ICDContactAdapter contactAdapter =
          new ICDContactAdapter(finalAppContact, originalContact);
        originalContact.setICDContactAdapter(contactAdapter);

        // A duplicate channel or any other failure is logged, and processing continues with the
        // new app contact regardless.
        try {
          ContactMgr.instance().addICDChannel(finalAppContact,
                                              icdChannel,
                                              contactAdapter);
        }
        catch(DuplicateChannelException e) {
          rmLog.log("DUPLICATE_CHANNEL_EXCEPTION",
                    new Object[]{RsrcMgr.getModuleInfo(),
                    e,
                    finalAppContact});
        }
        catch(Exception e) {
          rmLog.log("CAUGHT_EXCEPTION",
                    new Object[]{RsrcMgr.getModuleInfo(),
                    e});
        }

        originalContact.setAppContact(finalAppContact);

        // Consult call data is copied into the new app contact, and the merged result is announced
        // at once, before the transferred event posted at the end of the method.
        CallDataContext finalCallDataContext = getCallDataContext(finalAppContact);
        if (finalCallDataContext != null && consultCallDataContext != null) {
          copyCallData(consultCallDataContext, finalCallDataContext, OVERWRITE_CALLDATA, consultContact, originalContact);
          rmLog.debug("Agent.processSessionTransferredMsg(): Posting CMFireContactDataChangedEventReqMsg after merging calldatacontext");
          cmMsgQ.post(new CMFireContactDataChangedEventReqMsg(originalContact, this, 0, finalCallDataContext.getVariables(), finalCallDataContext.getExpVariables(), null, new Date(), connAgents, ced));
        } else if (rmLog.isEnabled(DEBUG)) {
          rmLog.debug("WARNING!!! Agent.processSessionTransferredMsg #2: callDataContext is null");
        }

        // Agent outbound call
        if (originalCallContact.getOutboundCallType() == 34) {
          cmMsgQ.post(new CMFireContactDataChangedEventReqMsg(originalContact, this, 0, finalCallDataContext.getVariables(), finalCallDataContext.getExpVariables(), null, new Date(), connAgents, ced));
          if (rmLog.isEnabled(XDEBUG)) {
            rmLog.debug(XDEBUG, "Agent.processSessionTransferredMsg(): post CMFireContactDataChangedEventReqMsg For Agent Outbound Call");
          }
        }

        Session session = origAppContact.getSession();
        if (session != null) {
          // Add new App Contact to same session as old AppContact
          try {
            if (rmLog.isEnabled(DEBUG)) {
              StringBuffer traceStr = new StringBuffer();
              traceStr.append("Session ").append(session.getId());
              traceStr.append(" .addContact(").append(finalAppContact.getId()).append(") ");
              traceStr.append("in CiscoTransferStartEv for ");
              traceStr.append("original call ").append(originalContactIdInt);
              traceStr.append(" [" + originalContactId + "], ");
              traceStr.append("consult call ").append(consultContactIdInt);
              traceStr.append(" [" + consultContactId);
              traceStr.append("], ");
              traceStr.append("transferring resource ").append(xferringRsrcId);
              traceStr.append(", and transferred resource ").append(xferredRsrcId);
              rmLog.debug(traceStr.toString());
            }
            // Keeping the new app contact in the old session carries the session across the
            // transfer. Failures are logged and do not stop the transfer.
            ContactMgr.instance().addAppContactToSession(finalAppContact, session, false);
          }
          catch(IllegalSessionStateException e) {
            rmLog.log("ILLEGAL_SESSION_STATE_EXCEPTION",
                      new Object[]{RsrcMgr.getModuleInfo(),
                      e, session});
          }
          catch(IllegalContactStateException e) {
            rmLog.log("ILLEGAL_CONTACT_STATE_EXCEPTION",
                      new Object[]{RsrcMgr.getModuleInfo(),
                      e, session, finalAppContact});
          }

          // Three call transfer: the consult call's child moves to the original call
          CallContact childOfConsultContact = consultCallContact.getChildContact();

          // The consult call's child is moved under the original call, so the child stays linked
          // to the surviving call.
          if (childOfConsultContact != null){
            childOfConsultContact.setParentContact(originalCallContact, true);
            originalCallContact.setChildContact(childOfConsultContact, false);
            Object [] sessionHierarchy = getSessionHierarchy(childOfConsultContact, -1, null);
            Session.getSession(sessionHierarchy);
          }

          // In a linked transfer, an original of type 0 or 5 with a consult call of type 0 turns
          // the consult call into type 5. In a direct transfer the consult type is left alone.
          // Either way, the new app contact takes the old app contact's calling number.
          if (((originalCallContact.getContactType() == 0) || (originalCallContact.getContactType() == 5)) &&
              (consultCallContact.getContactType() == 0)) {

            if(!TransferWithoutPCRFlag){
              if (rmLog.isEnabled(DEBUG)) {
                StringBuffer traceStr = new StringBuffer(0);
                traceStr.append("Agent: reclassifying RmCm contact ");
                traceStr.append(consultContact.getICDContactID());
                traceStr.append("[").append(consultContact.getICDContactIDStr()).append("] ");
                traceStr.append("(").append(consultContact.getId()).append(")");
                traceStr.append(" from ").append(consultCallContact.getContactType());
                traceStr.append(" to IAQ_CONSULT_CONTACT");
                rmLog.debug(traceStr.toString());
              }
              consultCallContact.setContactType(5);
            }

            if (rmLog.isEnabled(DEBUG)) {
              StringBuffer traceStr = new StringBuffer();
              traceStr.append("Setting ANI of App contact ");
              traceStr.append(finalAppContact.getId());
              traceStr.append(" from ").append(getCallingNumber(finalAppContact));
              traceStr.append(" to ").append(getCallingNumber((com.cisco.call.CallContact)origAppContact));
              traceStr.append(" in CiscoTransferStartEv for ");
              traceStr.append("original call ").append(originalContactIdInt);
              traceStr.append(" [").append(originalContactId).append("], ");
              traceStr.append("consult call ").append(consultContactIdInt);
              traceStr.append(" [").append(consultContactId).append("], ");
              traceStr.append("transferring resource ").append(
                  xferringRsrcId);
              traceStr.append(", and transferred resource ").append(xferredRsrcId);
              rmLog.debug(traceStr.toString());
            }

            // Carry the original call's ANI over to the new app contact
            String origCallingNumber = getCallingNumber((com.cisco.call.CallContact)origAppContact);
            finalAppContact.setTheCallingNumber(origCallingNumber);
          }

          // An original of type 1 or 4 with a consult call of type 0 makes the original 0 and the
          // consult 4. The local classes follow so the posting path below matches.
          if ((originalCallContact.getContactType() == 1 || originalCallContact.getContactType() == 4 ) && consultCallContact.getContactType() == 0) {

            if (rmLog.isEnabled(DEBUG)) {
              StringBuffer traceStr = new StringBuffer();
              traceStr.append("Agent: reclassifying RmCm contact ");
              traceStr.append(consultContact.getICDContactID());
              traceStr.append("[").append(consultContact.getICDContactIDStr()).append("] ");
              traceStr.append("(").append(consultContact.getId()).append(")");
              traceStr.append(" from ").append(consultCallContact.getContactType());
              traceStr.append(" to NON_IAQ_CONSULT_CONTACT and origContact to IAQ_CONTACT");
              rmLog.debug(traceStr.toString());
            }
            originalCallContact.setContactType(0);
            consultCallContact.setContactType(4);

            finalContactClass = 0;
            consultContactClass = 4;

            if (rmLog.isEnabled(DEBUG)) {
              StringBuffer traceStr = new StringBuffer();
              traceStr.append("Setting ANI of App contact ");
              traceStr.append(finalAppContact.getId());
              traceStr.append(" from ").append(getCallingNumber(finalAppContact));
              traceStr.append(" to ").append(getCallingNumber((com.cisco.call.CallContact)origAppContact));
              traceStr.append(" in CiscoTransferStartEv for ");
              traceStr.append("original call ").append(originalContactIdInt);
              traceStr.append(" [").append(originalContactId).append("], ");
              traceStr.append("consult call ").append(consultContactIdInt);
              traceStr.append(" [").append(consultContactId).append("], ");
              traceStr.append("transferring resource ").append(xferringRsrcId);
              traceStr.append(", and transferred resource ").append(xferredRsrcId);
              rmLog.debug(traceStr.toString());
            }

            // Carry the original call's ANI over to the new app contact
            String origCallingNumber = getCallingNumber((com.cisco.call.CallContact)origAppContact);
            finalAppContact.setTheCallingNumber(origCallingNumber);
          }
        }
        else {
          if (rmLog.isEnabled(DEBUG)) {
            StringBuffer traceStr = new StringBuffer();
            traceStr.append("The original App FW contact's session is null");
            rmLog.debug(traceStr.toString());
          }
        }

      } else { // origAppContact is not AgentCallContact
        // Linked transfer with a non-agent app contact: only the local class becomes 1, and the
        // contact type itself is not changed.
        if(!TransferWithoutPCRFlag){
          finalContactClass = 1;
        }
        else if ((Object) origAppContact instanceof JTAPICallContact){
          rmLog.debug("SURVIVING CALL IS EITHER QUEUED OR ALLOCATED");

          // Only an active JTAPI app contact is swapped in its session through a temporary app
          // contact. The log records this as advancing the session sequence number.
          if(origAppContact.isActive()){
            rmLog.debug("origAppContact is active incrementing sequence number of session");
            GenericAgentCallContact tempAppContact = createGenericAgentCallContact(msg.getCallObjectData(), new com.cisco.contact.Contact.ReceivedImpl());
            Session session = origAppContact.getSession();
            updateContactInSession(consultAppContact, origAppContact, tempAppContact, session);
          }else
            rmLog.debug("origAppContact is not active. NOT Incrementing sequence number of session");

        }else {
          rmLog.debug("origAppContact is neither Agent Call Contact nor JTAPI Call Contact. NOT Incrementing sequence number of session");
        }
      }


    } else if ((xferredRsrc instanceof String) && RsrcMgr.instance().isCTIPort((String)xferredRsrc)) {

      String xferredRsrcId = (String)xferredRsrc;

      if (rmLog.isEnabled(DEBUG)) {
        StringBuffer traceStr = new StringBuffer();
        traceStr.append("xferredRes is a CTI port");
        rmLog.debug(traceStr.toString());
      }

      // The original call always becomes class 0 here. The consult call is moved to 4 only in a
      // linked transfer.
      if ((originalCallContact.getContactType() == 1 || originalCallContact.getContactType() == 4)
          && consultCallContact.getContactType() == 0) {

        originalCallContact.setContactType(0);
        finalContactClass = 0;

        if(!TransferWithoutPCRFlag){
          if (rmLog.isEnabled(DEBUG)) {
            StringBuffer traceStr = new StringBuffer();
            traceStr.append("Agent: reclassifying RmCm contact ");
            traceStr.append(consultContact.getICDContactID());
            traceStr.append("[").append(consultContact.getICDContactIDStr()).append("] ");
            traceStr.append("(").append(consultContact.getId()).append(")");
            traceStr.append(" from ").append(consultCallContact.getContactType());
            traceStr.append(" to NON_IAQ_CONSULT_CONTACT and origContact to IAQ_CONTACT");
            rmLog.debug(traceStr.toString());
          }
          consultCallContact.setContactType(4);
          consultContactClass = 4;
        }
      }


      // The consult call still has a queue request outstanding, so the handler polls until the
      // request clears or the limit passes. Because the method is synchronized, this agent's
      // monitor stays held for the whole wait.
      if(consultCallContact.getIaqState() == Queuable.NOT_IN_QUEUE && consultCallContact.getPostedQueueReq() ){

        if (rmLog.isEnabled(DEBUG)) {
          StringBuffer traceStr = new StringBuffer();
          traceStr.append("xferredRes is a CTI port: Waiting for consult contact to be fully queued ");
          traceStr.append(consultContact.getICDContactID()).append(",").append(consultCallContact.getPostedQueueReq());
          rmLog.debug(traceStr.toString());
        }

        try{
          // The counter starts at 1 and the loop runs while counter*10 < 1500. That allows at most
          // 149 sleeps of 10 ms, about 1.49 s. A timeout is not reported; processing simply
          // continues.
          int maxWaitCtr = 1;
          while(consultCallContact.getPostedQueueReq() && ((maxWaitCtr * 10) < 1500)){ /* max wait time has been set to 1500ms*/
            maxWaitCtr++;
            Thread.sleep(10);
          }
        }catch (Exception te) {
          if (rmLog.isEnabled(DEBUG)) {
            StringBuffer traceStr = new StringBuffer();
            traceStr.append("xferredRes is a CTI port: Exception occured ");
            rmLog.debug(traceStr.toString());
          }
        }

        if (rmLog.isEnabled(DEBUG)) {
          StringBuffer traceStr = new StringBuffer();
          traceStr.append("xferredRes is a CTI port: Finished waiting for consult contact to be fully queued ");
          traceStr.append(consultContact.getICDContactID()).append(",").append(consultCallContact.getPostedQueueReq());
          rmLog.debug(traceStr.toString());
        }

      }

      // Call data also needs to be copied when xfer to CTI port happens.
      ContactMgr.copyDataFromConsultToOrigContact(originalCallContact, consultCallContact);

      // Set LCS of the surviving call
      if (consultCallContact.getIaqState() == Queuable.QUEUED_WAITING) {
        xferredLCS = 5;
      } else if (consultCallContact.getIaqState() == Queuable.QUEUED_ALLOCATED) {
        // For iaq state QUEUED_ALLOCATED, the LCS and address come from the allocated agent's primary consult
        // call, and only when that call is among the agent's active calls. Otherwise the values
        // from the message stay.
        Resource allocatedRsrc = consultCallContact.getAllocatedResource();
        if (allocatedRsrc != null) {
          if (allocatedRsrc instanceof Agent) {
            Agent ag = (Agent)allocatedRsrc;
            int agPrimaryConsultCallId = ag.getPrimaryConsultContactId();

            if (ag.isPrimaryConsultContactIdInActiveCalls()) {
              if (rmLog.isEnabled(XDEBUG4)) {
                rmLog.debug("Agent " + id + " .processSessionTransferredMsg() ag.isPrimaryConsultContactIdInActiveCalls()=true");
              }
              xferredLCS = RIMgr.instance().getLCS(ag, agPrimaryConsultCallId);
              xferredAddr = ag.getIaqExtension();

              if (rmLog.isEnabled(DEBUG)) {
                StringBuffer traceStr = new StringBuffer();
                traceStr.append("Agent ");
                traceStr.append(this.getID()).append(".");
                traceStr.append("processSessionTransferredMsg() ");
                traceStr.append("xferredRsrc to is: ").append(xferredRsrc);
                traceStr.append(" and calling address of primary consult for agent ");
                traceStr.append(ag.getID()).append(" is: ").append(ag.getPrimaryConsultCallerStr());
                rmLog.debug(traceStr.toString());
              }
              if (!connAgents.contains(ag)) {
                connAgents.addElement(ag);

                if (rmLog.isEnabled(DEBUG)) {
                  StringBuffer traceStr = new StringBuffer();
                  traceStr.append("Agent ");
                  traceStr.append(this.getID()).append(".");
                  traceStr.append("processSessionTransferredMsg() ");
                  traceStr.append("Adding agent ");
                  traceStr.append(ag.getID()).append(" to ");
                  traceStr.append("connAgents vector ");
                  rmLog.debug(traceStr.toString());
                }
              }
            }
          }
        } else {
          if (rmLog.isEnabled(DEBUG)) {
            StringBuffer traceStr = new StringBuffer();
            traceStr.append("allocatedRsrc is null for consult contact ").append(consultContact.getICDContactID());
            traceStr.append("[").append(consultContact.getICDContactIDStr()).append("] ");
            traceStr.append("(").append(consultContact.getId()).append(")");
            rmLog.debug(traceStr.toString());
          }
        }
      }

      // The surviving RmCm contact takes over the consult call's app contact and its adapter.
      ContactMgr.instance().associateAppWithRmCmContact((com.cisco.call.CallContact)consultAppContact, originalCallContact, consultCallContact.getICDContactAdapter());

      String origCallingNumber = getCallingNumber((com.cisco.call.CallContact)origAppContact);
      ContactMgr.setCallingNumber(originalCallContact, consultCallContact, origCallingNumber);

      // Update the contact-endpoint association for the
      // surviving contact
      Object resource = ContactMgr.getResourceFromContact(consultContact.getICDContactIDStr());

      // The endpoint mapping moves from the consult call's id to the original call's id. Nothing
      // changes when no resource is mapped to the consult call.
      if (resource != null) {
        ContactEndpointAssoc.remove(consultContact.getICDContactIDStr());
        ContactEndpointAssoc.add(originalContact.getICDCallContactID(), resource);
      }

      Object origCiscoCallID =
        msg.getCallObjectData().getCallID();
      Object consultCiscoCallID = msg.getConsultCiscoCallID();


      // Clear mapping ID if both IDs to clear are not null
      if ((consultCiscoCallID != null) && (origCiscoCallID != null)) {

        if (rmLog.isEnabled(DEBUG)) {
          StringBuffer traceStr = new StringBuffer();
          traceStr.append("Clearing mapping ID ");
          traceStr.append(consultCiscoCallID);
          traceStr.append(" in CiscoTransferStartEv");
          traceStr.append(" for original call ").append(originalContactIdInt);
          traceStr.append(" [").append(originalContactId).append("], ");
          traceStr.append("consult call ").append(consultContactIdInt);
          traceStr.append(" [").append(consultContactId).append("], ");
          traceStr.append("transferring resource ").append(xferringRsrcId);
          traceStr.append(", and transferred resource ").append(xferredRsrcId);
          traceStr.append(", and origCiscoCallID ").append(origCiscoCallID);
          rmLog.debug(traceStr.toString());
        }

        // Linked transfers clean the mapping through Session.cleanSessions. Direct transfers
        // instead merge the consult app contact into the surviving call's session.
        if(!TransferWithoutPCRFlag){
          boolean cleaned = false;
          try {
            cleaned =
              Session.cleanSessions(consultCiscoCallID, origCiscoCallID, false);
          }catch(IncompatibleSessionException e) {
            rmLog.log("INCOMPATIBLE_SESSION_EXCEPTION",
                      new Object[]{RsrcMgr.getModuleInfo(),
                      e, null, null});
          }

          if (rmLog.isEnabled(XDEBUG)) {
            if (cleaned) {
              StringBuffer traceStr = new StringBuffer();
              traceStr.append("Cleaned mapping ID ");
              traceStr.append(consultContactId);
              traceStr.append(" in CiscoTransferStartEv");
              traceStr.append(" for original call ").append(originalContactIdInt);
              traceStr.append(" [").append(originalContactId).append("], ");
              traceStr.append("consult call ").append(consultContactIdInt);
              traceStr.append(" [").append(consultContactId).append("], ");
              traceStr.append("transferring resource ").append(xferringRsrcId);
              traceStr.append(", and transferred resource ").append(xferredRsrcId);
              rmLog.debug(traceStr.toString());
            }
            else {
              StringBuffer traceStr = new StringBuffer();
              traceStr.append("Didn't clear mapping ID ");
              traceStr.append(consultContactId);
              traceStr.append(" in CiscoTransferStartEv");
              traceStr.append(" for original call ").append(originalContactIdInt);
              traceStr.append(" [").append(originalContactId).append("], ");
              traceStr.append("consult call ").append(consultContactIdInt);
              traceStr.append(" [").append(consultContactId).append("], ");
              traceStr.append("transferring resource ").append(xferringRsrcId);
              traceStr.append(", and transferred resource ").append(xferredRsrcId);
              rmLog.debug(traceStr.toString());
            }
          }
        } else{

          rmLog.debug("DT/DTAL: Handling Sessions");

          if (origAppContact != null){
            Session originalSession = origAppContact.getSession();
            rmLog.debug("DT/DTAL: Getting session for surviving contact. RmCm Contact ID " + originalContact.getICDContactIDStr() + " Session ID " + originalSession.getId());
            try{
              rmLog.debug("DT/DTAL: Adding AppFW Contact of Consult Call to Surviving Call's session ");
              originalSession.mergeContact(consultAppContact);
            }catch(IllegalSessionStateException e){
              rmLog.log("ILLEGAL_SESSION_STATE_EXCEPTION", new Object[]{RsrcMgr.getModuleInfo(), e, originalSession});
            }catch(IllegalContactStateException e){
              rmLog.log("ILLEGAL_CONTACT_STATE_EXCEPTION", new Object[]{RsrcMgr.getModuleInfo(), e, originalSession, origAppContact});
            }

          }else
            rmLog.debug("Error : OriginalAppContact is null! SessionId and SeqNumber will not be updated in Transfer Event.");

        }
      }

     // Case of Arbitrary DT - in which agent C initiates a DT from C1 to C2, or a DT to a unmonitored extn.
    } else if((xferredRsrc instanceof String) && isArbitraryFlag) {

        // The target is never resolved in this branch, so the logs report it as "unknown".
        String xferredRsrcId = "unknown";

        if (rmLog.isEnabled(DEBUG)) {
          StringBuffer traceStr = new StringBuffer();
          traceStr.append("This is the case when agent 1 transfers to agent 2 and call C2");
          traceStr.append(" survives or agent 1 transfers to Unmonitored extension and any");
          traceStr.append(" call survives");

          rmLog.debug(traceStr.toString());
        }

        if (origAppContact instanceof AgentCallContact) {
          GenericAgentCallContact finalAppContact = createGenericAgentCallContact(msg.getCallObjectData(), new com.cisco.contact.Contact.ReceivedImpl());

          if (consultAppContact.getState() instanceof com.cisco.call.CallContact.AnsweredImpl) {
            finalAppContact.answered();
          }

          // Create a new channel with the genericAgentCallContact
          ICDChannel icdChannel = getChannelFromAgent(finalAppContact);
          if (icdChannel != null)
              icdChannel.setICDContact(originalContact);

          ICDContactAdapter contactAdapter =
            new ICDContactAdapter(finalAppContact, originalContact);
          originalContact.setICDContactAdapter(contactAdapter);

          try {
            ContactMgr.instance().addICDChannel(finalAppContact,
                                                icdChannel,
                                                contactAdapter);
          }
          catch(DuplicateChannelException e) {
            rmLog.log("DUPLICATE_CHANNEL_EXCEPTION",
                      new Object[]{RsrcMgr.getModuleInfo(),
                      e,
                      finalAppContact});
          }
          catch(Exception e) {
            rmLog.log("CAUGHT_EXCEPTION",
                      new Object[]{RsrcMgr.getModuleInfo(),
                      e});
          }

          originalContact.setAppContact(finalAppContact);

          CallDataContext finalCallDataContext = getCallDataContext(finalAppContact);
          if (finalCallDataContext != null && consultCallDataContext != null) {
            copyCallData(consultCallDataContext, finalCallDataContext, OVERWRITE_CALLDATA, consultContact, originalContact);
          } else if (rmLog.isEnabled(DEBUG)) {
            rmLog.debug("WARNING!!! Agent.processSessionTransferredMsg #2: callDataContext is null");
          }

          Session session = origAppContact.getSession();
          if (session != null) {
            // Add new App Contact to same session as old AppContact
            try {
              if (rmLog.isEnabled(DEBUG)) {
                StringBuffer traceStr = new StringBuffer();
                traceStr.append("Session ").append(session.getId());
                traceStr.append(" .addContact(").append(finalAppContact.getId()).append(") ");
                traceStr.append("in CiscoTransferStartEv for ");
                traceStr.append("original call ").append(originalContactIdInt);
                traceStr.append(" [" + originalContactId + "], ");
                traceStr.append("consult call ").append(consultContactIdInt);
                traceStr.append(" [" + consultContactId);
                traceStr.append("], ");
                traceStr.append("transferring resource ").append(xferringRsrcId);
                traceStr.append(", and transferred resource ").append(xferredRsrcId);
                rmLog.debug(traceStr.toString());
              }
              ContactMgr.instance().addAppContactToSession(finalAppContact, session, false);
            }
            catch(IllegalSessionStateException e) {
              rmLog.log("ILLEGAL_SESSION_STATE_EXCEPTION",
                        new Object[]{RsrcMgr.getModuleInfo(),
                        e, session});
            }
            catch(IllegalContactStateException e) {
              rmLog.log("ILLEGAL_CONTACT_STATE_EXCEPTION",
                        new Object[]{RsrcMgr.getModuleInfo(),
                        e, session, finalAppContact});
            }

            // Three call transfer: the consult call's child moves to the original call
            CallContact childOfConsultContact = consultCallContact.getChildContact();


            if (childOfConsultContact != null){
              childOfConsultContact.setParentContact(originalCallContact, true);
              originalCallContact.setChildContact(childOfConsultContact, false);
              Object [] sessionHierarchy = getSessionHierarchy(childOfConsultContact, -1, null);
              Session.getSession(sessionHierarchy);
            }
          }
          else {
            if (rmLog.isEnabled(DEBUG)) {
              StringBuffer traceStr = new StringBuffer();
              traceStr.append("The original App FW contact's session is null");
              rmLog.debug(traceStr.toString());
            }
          }

        } else if((Object) origAppContact instanceof JTAPICallContact){

          rmLog.debug("SURVIVING CALL is a JTAPICallContact");
          // Per the log below, iaq state QUEUED_ALLOCATED means the surviving call is queued and allocated. Its
          // allocated agent joins connAgents so it receives the transfer events.
          if (originalCallContact.getIaqState() == Queuable.QUEUED_ALLOCATED) {
            Resource allocatedRsrc = originalCallContact.getAllocatedResource();
            if ((allocatedRsrc != null) && (allocatedRsrc instanceof Agent)) {
              Agent ag = (Agent)allocatedRsrc;
              if (!connAgents.contains(ag)) {
                connAgents.addElement(ag);
                rmLog.debug("Adding allocated agent "+ag.getID()+" to the list of connAgents vector");
              }
            } else {
              rmLog.debug("Error :surviving call is in QUEUED_ALLOCATED but agent is not allocated to it. Not adding to connAgents vector");
            }
          }

          if(origAppContact.isActive()){

            // Create a copy of new App Contact with same session info as old AppContact
            GenericAgentCallContact tempAppContact = createGenericAgentCallContact(msg.getCallObjectData(), new com.cisco.contact.Contact.ReceivedImpl());
            Session session = origAppContact.getSession();
            updateContactInSession(consultAppContact, origAppContact, tempAppContact, session);
          }else
            rmLog.debug("origAppContact is not active. NOT Incrementing sequence number of session");

        }else{
          rmLog.debug("Updating Session Sequence Number because SURVIVING CALL is neither AgentCallContact nor JTAPICallContact");
        }

    } else if ((((xferredRsrc instanceof Resource) && (((Resource)xferredRsrc).getState() == 1)) || (xferredRsrc instanceof String) )) {

      if (rmLog.isEnabled(DEBUG)) {
        StringBuffer traceStr = new StringBuffer();
        traceStr.append("xferredRes is uknown (1)");
        rmLog.debug(traceStr.toString());
      }

      xferredRsrc = new String("unknown");
      xferTargetIsAgent = false;

    } else {
      // We couldn't figure out the xferred device id, so consider
      // it to be in an unknown state.

      if (rmLog.isEnabled(DEBUG)) {
        StringBuffer traceStr = new StringBuffer();
        traceStr.append("xferredRes is uknown (2)");
        rmLog.debug(traceStr.toString());
      }

      xferredRsrc = new String("unknown");
    }

    // Move the original app contact to the transferred state.
    if(originalCallContact.getParentContact() != consultContact){

      // This step is skipped only when the consult call is the original's parent. Agent targets
      // give their IAQ extension as the destination, CTI ports their own id, and everything else
      // "unknown".
      String destinationNumber = null;

      if((xferredRsrc instanceof Resource) && (((Resource)xferredRsrc).getState() != 1)){
        destinationNumber = ((Agent)xferredRsrc).getIaqExtension();
      } else if((xferredRsrc instanceof String)  && RsrcMgr.instance().isCTIPort((String)xferredRsrc)){
        destinationNumber = (String)xferredRsrc;
      } else {
        destinationNumber = new String("unknown");
      }

      // Only an AgentCallContact is moved to the transferred state; other app contacts are left as
      // they are.
      if (origAppContact instanceof AgentCallContact) {
        ((AgentCallContact)origAppContact).transferred(destinationNumber);
      }
    }

    // The consult app contact may not yet be in the transferred state
    // Do what ever is required to put all the call contacts in the transferred state
    // Need to do this only for the arbitrary transfer or conference feature.
    if (isArbitraryFlag && origAppContact instanceof
        AgentCallContact && consultAppContact instanceof
        AgentCallContact ) {
      rmLog.debug("Survival : processSessionTransferredMsg():Both calls are of type AgentCallContact");
      Session finalSession = origAppContact.getSession();

      // Now originalAppContact is in Transferred state
      // Need to get the session information for the consult contact as well
      // and merge the call data between the two calls

      // Checking if Consult call's contact has already moved to transferred state or not
      if (!(consultAppContact.getState() instanceof com.cisco.call.CallContact.TransferredImpl)) {
        rmLog.debug("Survival : processSessionTransferredMsg():moving Consult calls AppFW contact to transferred state");
        // Unlike the block above, a CTI port is not used as the destination here; any non-agent
        // target gives "unknown".
        String destinationNumber = null;
        if((xferredRsrc instanceof Resource) && (((Resource)xferredRsrc).getState() != 1)){
          destinationNumber = ((Agent)xferredRsrc).getIaqExtension();
        } else {
          destinationNumber = "unknown";
        }

        ((AgentCallContact)consultAppContact).transferred(destinationNumber);
      }

      // Merge the call data values from the consult calls session
      // into the session for the original call before breaking the session
      try {
        rmLog.debug("Survival : processSessionTransferredMsg():calling mergeContact to merge data of independent sessions");
        // With no session on the original app contact, the merge is skipped without a log entry.
        if (finalSession != null) {

          // let the merge session method take care of session merging
          finalSession.mergeContact(consultAppContact);
        }
      }catch(IllegalContactStateException e) {
        rmLog.log("ILLEGAL_CONTACT_STATE_EXCEPTION",
                  new Object[]{RsrcMgr.getModuleInfo(),
                  e, finalSession, consultAppContact});
      }
      catch(IllegalSessionStateException e) {
        rmLog.log("ILLEGAL_SESSION_STATE_EXCEPTION",
                  new Object[]{RsrcMgr.getModuleInfo(),
                  e, finalSession});
      }
    }

    if ((originalCallContact !=null) && (consultCallContact != null)){ // NOT NULL CHECk is IMP
      // Carry the monitored call flag over to the surviving call
      if ((originalCallContact.getMonitoredCallFlag() == false) && (consultCallContact.getMonitoredCallFlag() == true)) {
        // The flag is only ever raised: a monitored consult call marks the surviving call
        // monitored, never the reverse.
        originalCallContact.setMonitoredCallFlag(true);
        if (rmLog.isEnabled(DEBUG)) {
          rmLog.debug("Agent " + id + ".processSessionTransferredMsg(), setting MonitoredCallFlag to true. TransferWithoutPCRFlag:" + TransferWithoutPCRFlag);
        }
      }
    }

    if(TransferWithoutPCRFlag){

      rmLog.debug("Agent "+id+" .processSessionTransferredMsg: TransferWithoutPCRFlag:"+TransferWithoutPCRFlag);

    }else if (xferTargetIsAgent && (xferringRsrcId != null) && xferringRsrcId.equals(((Agent)xferredRsrc).getID())){

      // The same agent is on both ends, so the transfer ran between that agent's own extensions.
      rmLog.debug("Agent "+id+" .processSessionTransferredMsg: xfer is happening between own extensions");
      if ((originalCallContact.getMonitoredCallFlag() == false) && (consultCallContact.getMonitoredCallFlag() == true)) {
        originalCallContact.setMonitoredCallFlag(true);
      }

      int originalContactExtType = getContactExtType(originalContact.getICDContactID());
      int consultContactExtType = getContactExtType(consultContact.getICDContactID());

      // The extension type is copied from the consult call only when the two types differ, the
      // original is neither 3 nor 1, and the consult call is 3 or 1. Example: original 2 with
      // consult 3 is copied; original 3 with consult 1 is left as is.
      if((originalContactExtType != consultContactExtType) && (originalContactExtType != 3 ) && (originalContactExtType != 1 )){
        if((consultContactExtType == 3 ) || (consultContactExtType == 1)){

          //setting extensionType of contact to extensionType of the consult contact. This is required for retrieving the corresponding ContactInfo in a CallInfo object
          updateExtTypeOfContact(originalContact.getICDContactID(), consultContact.getICDContactID());

        }
      }

      // Mark the surviving call as transferred between the same agent's extensions.
      if(consultCallContact.getCallBetweenExtsOfSameAgent())
        setContactXferredBetweenSameAgentExtns(originalCallContact);

    }

    com.cisco.contact.Contact originalAppContact = msg.getOriginalAppContact();
    CallEventData finalCallObjData = msg.getCallObjectData();
    int numParties = msg.getNumParties();

    // Post the transfer event to the contact manager
    // based on the conditions specified...

    if (((consultContactClass == 5) || (consultContactClass == 4)) || ((consultContactClass == 0) && (finalContactClass == 0)) ||((consultContactClass == 1) && (finalContactClass == 1))|| ((finalContactClass == 0) && (consultContactClass == 1) && TransferWithoutPCRFlag)) {

      if (xferredRsrc instanceof Resource) {

        Resource theXferredRsrc = (Resource)xferredRsrc;
        ContactInfo finalContactInfo = null;
        // Only an Agent target receives the final contact and the updated extension type.
        if (theXferredRsrc instanceof Agent) {
          // Update contact information for new call
          finalContactInfo = ((Agent)theXferredRsrc).addContact(finalContact,
                                                                finalContactClass,
                                                                finalCallObjData, false);
          ((Agent)theXferredRsrc).updateExtTypeOfContact(originalContact.getICDContactID(), consultContact.getICDContactID());
        }

        // In a direct transfer, the original call's selected ESD is preferred and the consult
        // call's is the fallback. With neither, auto work is false and the id is
        // Resource.NO_ESD_ID.
        if(TransferWithoutPCRFlag){
          boolean esdAutoWork = false;
          ESD selectedEsd = ((CallContact)originalContact).getSelectedEsd();
          if (selectedEsd != null) {
            esdAutoWork = selectedEsd.getAutoWork();
          } else {
            selectedEsd = ((CallContact)consultContact).getSelectedEsd();
            if (selectedEsd != null) {
              esdAutoWork = selectedEsd.getAutoWork();
            }
          }
          int esdID = Resource.NO_ESD_ID;
          if (selectedEsd != null) {
            esdID = selectedEsd.getID();
          }

          Vector connAgentsNonSurvivingCall = ((CallContact)consultContact).getConnectedAgents();
          setAgentStateForNonPCRTransConf(finalContactClass, consultContactClass, originalContact, consultContact, finalCallObjData, this, esdAutoWork, connAgents, connAgentsNonSurvivingCall, esdID, true, ciSurvCall, ciNonSurvCall);

        }

        // Update call information of the previous call
        ContactInfo consultContactInfo =
          theXferredRsrc.getContactInfo(consultContactId);

        // A held consult call on the target sets LCS 4. A connected one marks the final contact as
        // connected to the target and handled.
        if (consultContactInfo != null) {
          if (consultContactInfo.getIsHeld()) {
            xferredLCS = 4;
          }

          if (consultContactInfo.getIsConnected()) {
            if (rmLog.isEnabled(DEBUG)) {
              rmLog.debug(
                  "in processSessionXferred, consultContactInfo is connected");
            }
            finalContactInfo.setIsConnected(true);
            ((CallContact)finalContact).addConnectedResource(theXferredRsrc);

            com.cisco.contact.Contact finalAppContact =
              finalContact.getAppContact();
            ContactContext context = finalAppContact.getContext();
            if (context != null) {
              context.setHandled();
            } else {
              if (rmLog.isEnabled(DEBUG)) {
                StringBuffer traceStr = new StringBuffer();
                traceStr.append("Could not set contact ");
                traceStr.append(finalContact.getContactId()).append("'s ");
                traceStr.append("handled flag to true because its context is null");
                rmLog.debug(traceStr.toString());
              }
            }
          }
        } else {
          if (rmLog.isEnabled(DEBUG)) {
            rmLog.debug("in processSessionXferred, consultcontactinfo is null");
          }
        }
      }

      com.cisco.call.CallContact cedAppContact =
        (com.cisco.call.CallContact)consultContact.getAppContact();
      if (cedAppContact != null) {
        ced.setCalledDevice(cedAppContact.getCalledNumber());
      }

      // While the LCS is still 65535 for an agent target, it is looked up for the consult contact
      // first and then for the final contact.
      if (xferredLCS == 65535 && xferTargetIsAgent) {

        if (consultContact != null) {
          if (rmLog.isEnabled(XDEBUG3)) {
            rmLog.debug(XDEBUG3, "Agent " + id + " .processSessionTransferredMsg: xferTargetIsAgent using finalContact case, xferredLCS=" + xferredLCS);
          }
          xferredLCS = RIMgr.instance().getLCS((Agent)xferredRsrc, consultContact.getICDContactID());
          if (xferredLCS == 65535) {
            xferredLCS = RIMgr.instance().getLCS((Agent)xferredRsrc, finalContact.getICDContactID());
            if (rmLog.isEnabled(XDEBUG3)) {
              rmLog.debug(XDEBUG3, "Agent " + id + " .processSessionTransferredMsg: xferTargetIsAgent using finalContact case, xferredLCS=" + xferredLCS);
            }
          }
        }
      }
      ced.setLCS(xferredLCS);

      // Need to carry over connected devices values.
      ced.setConnectedPartyDevices(msg.getConnectedParties());

      // When transfer between own Extension surviving call
      // should remain here
      if(consultCallContact.getCallBetweenExtsOfSameAgent() && xferTargetIsAgent && (xferringRsrcId != null) && xferringRsrcId.equals(((Agent)xferredRsrc).getID())){
        rmLog.debug("Agent "+id+" .processSessionTransferredMsg: Not removing the contact because xfer is happening between his own extensions");
      }else{
        rmLog.debug("Agent "+id+" .processSessionTransferredMsg: Removing the contact.");
        contacts.remove(finalContactId);
        ((CallContact)finalContact).removeConnectedResource(this);
      }

      // For String targets, a CTI port or "unknown", the connected resource moves from the consult
      // contact to the final contact before the transferred event is posted.
      if (xferredRsrc instanceof String) {
        if(TransferWithoutPCRFlag){
          boolean esdAutoWork = false;
          ESD selectedEsd = ((CallContact)originalContact).getSelectedEsd();
          if (selectedEsd != null) {
            esdAutoWork = selectedEsd.getAutoWork();
          } else {
            selectedEsd = ((CallContact)consultContact).getSelectedEsd();
            if (selectedEsd != null) {
              esdAutoWork = selectedEsd.getAutoWork();
            }
          }
          int esdID = Resource.NO_ESD_ID;
          if (selectedEsd != null) {
            esdID = selectedEsd.getID();
          }

          ((CallContact)originalContact).getConnectedAgents();
          Vector connAgentsNonSurvivingCall = ((CallContact)consultContact).getConnectedAgents();
          setAgentStateForNonPCRTransConf(finalContactClass, consultContactClass, originalContact, consultContact, finalCallObjData, this, esdAutoWork, connAgents, connAgentsNonSurvivingCall, esdID, true,ciSurvCall, ciNonSurvCall);


        }

        if (consultContact != null) {
          if (rmLog.isEnabled(DEBUG)) {
            StringBuffer traceStr = new StringBuffer();
            traceStr.append("Removing resource ");
            traceStr.append(xferredRsrc).append(" ");
            traceStr.append("from contact ").append(consultContact.getICDContactID());
            traceStr.append("'s list of connected resources");
            rmLog.debug(traceStr.toString());
          }
          ((CallContact)consultContact).removeConnectedResource(xferredRsrc);
        }

        if (rmLog.isEnabled(DEBUG)) {
          StringBuffer traceStr = new StringBuffer();
          traceStr.append("Adding resource ");
          traceStr.append(xferredRsrc).append(" ");
          traceStr.append("from contact ").append(finalContact.getICDContactID());
          traceStr.append("'s list of connected resources");
          rmLog.debug(traceStr.toString());
        }
        ((CallContact)finalContact).addConnectedResource(xferredRsrc);

        // The transferred event is posted before the data-changed event below, so listeners see
        // the transfer first.
        cmMsgQ.post(new CMFireContactTransferredEventReqMsg(finalContact, consultContact, originalAppContact, consultSessionSeqNum, this, xferredRsrc, xferredAddr, finalContactClass, consultContactClass, numParties, false, msg.getDate(), connAgents, ced, originalSessionSeqNum));

        // The call data here goes into the message's original app contact, not into the one held
        // by originalContact.
        CallDataContext finalCallDataContext = getCallDataContext(originalAppContact);
        if (finalCallDataContext != null && consultCallDataContext != null) {
          copyCallData(consultCallDataContext, finalCallDataContext, OVERWRITE_CALLDATA, consultContact, originalContact);
          rmLog.debug("Agent.processSessionTransferredMsg(): Posting CMFireContactDataChangedEventReqMsg after merging calldatacontext");
          cmMsgQ.post(new CMFireContactDataChangedEventReqMsg(originalContact, this, 0, finalCallDataContext.getVariables(), finalCallDataContext.getExpVariables(), null, new Date(), connAgents, ced));
        } else if (rmLog.isEnabled(DEBUG)) {
          rmLog.debug("WARNING!!! Agent.processSessionTransferredMsg #2: callDataContext is null");
        }

        CallContact cc = (CallContact)consultContact;
        if (cc.getIaqState() == Queuable.QUEUED_ALLOCATED) {
          // Now that we notified about the transfer, go ahead
          // and inject a call release for the contact so that
          // the call gets cleaned up.
          cmMsgQ.post(new CMFireRsrcDisconnectedEventReqMsg(consultContact,
                                                            xferredRsrc,
                                                            0,
                                                            msg.getDate(),
                                                            consultCtAgents,
                                                            finalCallObjData));

          // Get the allocated resource
          Resource allocatedRsrc = cc.getAllocatedResource();
          // The allocated agent takes over the final contact and drops the consult contact and its
          // association.
          if (allocatedRsrc != null) {
            ContactInfo finalContactInfo = null;
            finalContactInfo = ((Agent)allocatedRsrc).addContact(finalContact,
                finalContactClass,
                finalCallObjData,
                false);
            allocatedRsrc.removeContact(consultContactId);
            allocatedRsrc.removeAssociatedContact(consultContactId);
            if (allocatedRsrc instanceof Agent) {
              cc.removeAssociatedResource(allocatedRsrc);
            }
          }
        }
      } else {
        // Resource targets post only the transferred event; the connected-resource bookkeeping
        // above applies to String targets.
        cmMsgQ.post(new CMFireContactTransferredEventReqMsg(finalContact, consultContact, originalAppContact, consultSessionSeqNum, this, xferredRsrc, xferredAddr, finalContactClass, consultContactClass, numParties, false, msg.getDate(), connAgents, ced, originalSessionSeqNum));
      }
    } else if ((finalContactClass == 5) && (consultContactClass == 0)) {
      ((CallContact)finalContact).setContactType(0);
      ((CallContact)finalContact).setParentContact(null, false);
      // The final call, now type 0 with no parent, is reported with LCS 3 and the transferred
      // address as the called device, while the event still carries class 5.
      ced.setCalledDevice(xferredAddr);
      ced.setLCS(3);
      ced.setConnectedPartyDevices(msg.getConnectedParties());
      cmMsgQ.post(new CMFireContactTransferredEventReqMsg(finalContact, consultContact, originalAppContact, consultSessionSeqNum, this, xferredRsrc, xferredAddr, finalContactClass, consultContactClass, numParties, false, msg.getDate(), connAgents, ced, originalSessionSeqNum));
    } else if ((finalContactClass == 4) && (consultContactClass == 1)) {
      ((CallContact)finalContact).setContactType(1);
      ((CallContact)finalContact).setParentContact(null, false);
      // Same handling for final 4 with consult 1: the final call becomes type 1 with no parent and
      // is reported with LCS 3.
      ced.setCalledDevice(xferredAddr);
      ced.setLCS(3);
      ced.setConnectedPartyDevices(msg.getConnectedParties());
      cmMsgQ.post(new CMFireContactTransferredEventReqMsg(finalContact, consultContact, originalAppContact, consultSessionSeqNum, this, xferredRsrc, xferredAddr, finalContactClass, consultContactClass, numParties, false, msg.getDate(), connAgents, ced, originalSessionSeqNum));
    }
  }
    // take call contacts corresponding to the source (original party) and the destination(consult party), and merge the consult 
    // call contact to the main call to the agent
    private void updateContactInSession(
            com.cisco.contact.Contact consultAppContact,
            com.cisco.contact.Contact origAppContact,
            GenericAgentCallContact tempAppContact, Session session) {
        try {
            ContactMgr.instance().addAppContactToSession(tempAppContact,
                    session, false);
            // The temporary contact must already be in the session, added just above, before it
            // can replace the original contact. It is marked transferred only after the swap.
            ContactMgr.instance().replaceAppContactsInSession(tempAppContact,
                    origAppContact, session);
            tempAppContact.transferred("unknown"); 
            

            if (consultAppContact instanceof AgentCallContact) {
                rmLog
                        .debug("moving consultAppContact to final state(transfered)");

                ((AgentCallContact) consultAppContact).transferred("unknown");

                rmLog
                        .debug("calling mergeContact for merging session data of independent session");
                // Only an AgentCallContact consult leg is moved to transferred and merged into
                // this session. Any other contact type is left as it is.
                session.mergeContact(consultAppContact);
            } else {
                rmLog
                        .debug("Not calling mergeContact because consultAppContact is not instanceof AgentCallContact ");
            }
        } catch (IllegalSessionStateException e) {
            rmLog.log("ILLEGAL_SESSION_STATE_EXCEPTION", new Object[] {
                    RsrcMgr.getModuleInfo(), e, session });
        } catch (IllegalContactStateException e) {
            rmLog.log("ILLEGAL_CONTACT_STATE_EXCEPTION", new Object[] {
                    RsrcMgr.getModuleInfo(), e, session, tempAppContact });
            // Clear the call that caused the exception
            String callIdHavingException = e.getContact()
                    .getImplId().toString();
            rmLog.debug("Clearing call contact: " + e);
            // The call cleared is the one named by the exception, which may be any contact touched
            // above. Only the temporary contact is then removed from the session.
            ContactMgr.clearCallManually(callIdHavingException);
            rmLog.debug("Remove call contact from session: " + tempAppContact);
            ContactMgr.instance().removeAppContactFromSession(tempAppContact,
                    session);
        }
        
    }

    @Override
    public synchronized void processSessionChangedMsg(SessionChangedMsg msg) {

        CallEventData newCallObjData = msg.getNewCallObjectData();
        Object mappingIdObj = newCallObjData.getCallID();
        String callId = mappingIdObj.toString();
        int callIDInt = new CallContactID(mappingIdObj).intValue();
        int callClass = msg.getNewContactClass();
        Contact callContact = null;

        callContact = ContactMgr.getRmCmContact(callId);
        // A contact is built only for a call ID not yet known here, so a repeated message for the
        // same call changes nothing.
        if (callContact == null) {
            long sessionTimeout = 0L;
            if (SubsystemRmCm.instance().getCallControlType() == 0) {
                // 180000 ms is three minutes. Both call control types 0 and 1 use it, and any
                // other type keeps a timeout of 0.
                sessionTimeout = 180000L;
            } else if (SubsystemRmCm.instance().getCallControlType() == 1) {
                sessionTimeout = 180000L;
            }

            Session session = Session.getSession(mappingIdObj, sessionTimeout);

            CallContact newCallContact = createContactForCall(newCallObjData,
                    session, false, callIDInt, callId, id, callClass,
                    new com.cisco.contact.Contact.InitiatedImpl(),true,false);
            newCallContact.setContactType(callClass);

            addContact(newCallContact, callClass, newCallObjData, false);

            // map the contact class to the ACMI call type
            if (callClass == 1
                    || callClass == 4) {
                newCallContact
                        .setACMICallType(CallContact.CALLTYPE_OTHER_IN);

            } else if (callClass == 0) {
                newCallContact
                        .setACMICallType(CallContact.CALLTYPE_ACD_IN);

            } else if (callClass == 5) {
                newCallContact
                        .setACMICallType(CallContact.CALLTYPE_CONSULT);

            } else {
                newCallContact.setACMICallType(CallContact.CALLTYPE_INVALID);

            }
        }
    }

    /**
     * Processes a session conferenced message: reconciles the original and consult
     * contacts, merges call data and sessions, and posts the conferenced event.
     * @param msg the session conferenced message to process
     */
    @Override
    synchronized public void processSessionConferencedMsg(
        SessionConferencedMsg msg)
        throws InvalidStateTransitionException {
        if (rmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id).append(" .processSessionConferencedMsg(").append(msg.getDescription()).append(")");
            rmLog.debug(XDEBUG, traceStr.toString());
        }

        String originalContactId = msg.getContactId();
        String consultContactId = msg.getConsultContactId();
        Contact originalContact = ContactMgr.getRmCmContact(originalContactId);
        Contact consultContact = ContactMgr.getRmCmContact(consultContactId);
        CallEventData originalCallObjData = msg.getCallObjectData();
        int originalContactClass = msg.getOriginalContactClass();
        int consultContactClass = msg.getConsultContactClass();
        Object conferencedRsrc = msg.getConferencedContactTarget();

        //********** begin sanity check 1 of 1 **********
        // verify the original and consult contacts to make sure that they
        // are not the same...
        if (originalContact == consultContact || originalContact == null || consultContact == null) {
            rmLog.log("INVALID_PARAMETER", new Object[] { "agent(processSessionConferencedMsg)",
                    "Original and consult contact", originalContactId });
            return;
        }
        //**********   end sanity check 1 of 1   **********

        if (conferencedRsrc == null)
            conferencedRsrc = new String("unknown");

        int numParties = msg.getNumParties();
        int originalContactIdInt = originalContact.getId();
        int consultContactIdInt = consultContact.getId();
        String conferencingRsrcId = msg.getContactTargetId();

        CallEventData callObjData = msg.getCallObjectData();
        int conferencedLCS = callObjData.getLCS();
        if (rmLog.isEnabled(XDEBUG4))
            rmLog.debug(XDEBUG4, "Agent " + id + " .processSessionConferencedMsg() ced.getLCS()=" + conferencedLCS);
        if (isArbitraryConferenceOrTransfer(originalContact,
                                            originalContactId,
                                            consultContact,
                                            consultContactClass,
                                            consultContactId,
                                            conferencingRsrcId) ) {
            callObjData.setArbitraryConfOrTrans(true);
        }
        CallContact originalCallContact = (CallContact) originalContact;
        CallContact consultCallContact = (CallContact) consultContact;
        boolean nonPCRConferenceFlag = false;
        ContactInfo ciSurvCall = null;
        ContactInfo ciNonSurvCall = null;
        // The calls count as parent and child (PCR) if either link points at the other contact.
        // Only when both links are missing is the merge handled as a survival (non-PCR)
        // conference. nonPCRConferenceFlag then drives every "Survival" step further down.
        if (((CallContact)consultContact).getParentContact() != originalContact && ((CallContact)originalContact).getChildContact() != consultContact)
        {
            rmLog.debug("Survival : PCR do not exists between the calls.");
            nonPCRConferenceFlag = true;
            // Any existing parent links are cleared so the two merged calls are not tied to
            // another call.
            if (consultContact != null && ((CallContact)consultContact).getParentContact() != null)
                ((CallContact)consultContact).setParentContact(null, false);
            if (originalContact != null && ((CallContact)originalContact).getParentContact() != null)
                ((CallContact)originalContact).setParentContact(null, false);

            // The contact info of both calls is taken before reclassification and passed to
            // setAgentStateForNonPCRTransConf later.
            ciSurvCall = getContactInfo(originalContactId);
            ciNonSurvCall = getContactInfo(consultContactId);
            // Reclassify the calls of a merge without a parent/child relation:
            // where one side is IAQ (class 0) the other side becomes IAQ as well.
            if    ( (originalContactClass == 1 && consultContactClass == 0) ||
                    (originalContactClass == 5 && consultContactClass == 0) ||
                    (originalContactClass == 3 && consultContactClass == 0) ||
                    (originalContactClass == 4 && consultContactClass == 0))
            {
                rmLog.debug("Survival : Changing the Calltype from " + RIMgr.getContactClass(originalContactClass) + " to IAQ for surviving call");
                originalCallContact.setContactType(0);
                originalContactClass = 0;
            }
            else if ((originalContactClass == 0 && consultContactClass == 1) ||
                     (originalContactClass == 0 && consultContactClass == 5) ||
                     (originalContactClass == 0 && consultContactClass == 3) ||
                     (originalContactClass == 0 && consultContactClass == 4))
            {
                rmLog.debug("Survival : Changing the Calltype from " + RIMgr.getContactClass(consultContactClass) + " to IAQ for non surviving call (Consult)");
                consultCallContact.setContactType(0);
                consultContactClass = 0;
            }
            else if ((originalContactClass == 5 && consultContactClass == 1) ||
                     (originalContactClass == 3 && consultContactClass == 1) ||
                     (originalContactClass == 4 && consultContactClass == 1))
            {
                rmLog.debug("Survival : Changing the Calltype from " + RIMgr.getContactClass(originalContactClass) + " to NON IAQ for surviving call");
                originalCallContact.setContactType(1);
                originalContactClass = 1;
            }
            else if ((originalContactClass == 1 && consultContactClass == 5) ||
                     (originalContactClass == 1 && consultContactClass == 3) ||
                     (originalContactClass == 1 && consultContactClass == 4))
            {
                rmLog.debug("Survival : Changing the Calltype from " + RIMgr.getContactClass(consultContactClass) + " to NON IAQ for non surviving call");
                consultCallContact.setContactType(1);
                consultContactClass = 1;
            }
            // Neither call is IAQ or NON_IAQ: both calls become NON_IAQ
            else if (originalContactClass == 5 && consultContactClass == 4 ||
                     originalContactClass == 4 && consultContactClass == 5 ||
                     originalContactClass == 5 && consultContactClass == 3 ||
                     originalContactClass == 3 && consultContactClass == 5 ||
                     originalContactClass == 3 && consultContactClass == 4 ||
                     originalContactClass == 4 && consultContactClass == 3 ||
                     originalContactClass == 4 && consultContactClass == 4 ||
                     originalContactClass == 5 && consultContactClass == 5 ||
                     originalContactClass == 3 && consultContactClass == 3)
            {
                rmLog.debug("Survival : Changing the Calltype from " + RIMgr.getContactClass(originalContactClass) + " to NON IAQ for surviving call");
                originalCallContact.setContactType(1);
                originalContactClass = 1;
                rmLog.debug("Survival : Changing the Calltype from " + RIMgr.getContactClass(consultContactClass) + " to NON IAQ for non surviving call");
                consultCallContact.setContactType(1);
                consultContactClass = 1;
            }
            else
            {
                //Else condition. This means either both calls are of NON_IAQ type or both calls are of IAQ type
                rmLog.debug("Survival : Else condition. This means either both calls are of NON_IAQ type or both calls are of IAQ type ");
                // Both calls arrived as class 1, so the type stored on each contact decides. If
                // one is stored as 0 and the other as 1 or 4, the original becomes IAQ and the
                // consult NON_IAQ. For example, stored original 4 with stored consult 0 gives
                // original 0 and consult 1.
                if (originalContactClass == 1 && consultContactClass == 1)
                {
                    if ( (originalCallContact.getContactType() == 0 &&
                         (consultCallContact.getContactType() == 1 || consultCallContact.getContactType() == 4)) || (
                         (originalCallContact.getContactType() == 1 || originalCallContact.getContactType() == 4) &&
                         consultCallContact.getContactType() == 0) )
                    {
                        rmLog.debug("Survival : Changing the class of OriginalContactClass as IAQ and ConsultContactClass as Non IAQ");
                        originalContactClass = 0;
                        originalCallContact.setContactType(0);
                        consultContactClass = 1;
                        consultCallContact.setContactType(1);
                    }
                }
            }

            // Preview (type 17) is copied to whichever call lacks it. The consult is tested first,
            // and when both are 17 neither call changes.
            if (consultCallContact.getACMICallType() == CallContact.CALLTYPE_PREVIEW) {
                rmLog.debug("Survival : Setting CallType of surviving call to PREVIEW as consult call is of type PREVIEW");
                originalCallContact.setACMICallType(CallContact.CALLTYPE_PREVIEW);
                originalCallContact.setOutboundCallType(CallContact.CALLTYPE_PREVIEW);
            }
            else if (originalCallContact.getACMICallType() == CallContact.CALLTYPE_PREVIEW) {
                rmLog.debug("Survival : Setting CallType of non surviving call to PREVIEW as original call is of type PREVIEW");
                consultCallContact.setACMICallType(CallContact.CALLTYPE_PREVIEW);
                consultCallContact.setOutboundCallType(CallContact.CALLTYPE_PREVIEW);
            }
        }
        else
        {
            rmLog.debug("Survival : PCR exists between the calls");
        }

        // This runs after the preview copy, so a 17 set on the original above is replaced by 15
        // unless the original holds 23. The outbound call type set above is not touched here.
        if (originalCallContact != null && originalCallContact.getACMICallType() != CallContact.CALLTYPE_SUPERVISOR_BARGE_IN)
            originalCallContact.setACMICallType(CallContact.CALLTYPE_CONFERENCE);

        com.cisco.contact.Contact origAppContact = originalContact.getAppContact();
        CallDataContext origCallDataContext = getCallDataContext(origAppContact);
        com.cisco.contact.Contact consultAppContact = consultContact.getAppContact();
        CallDataContext consultCallDataContext = getCallDataContext(consultAppContact);
        Vector connectedAgents = originalCallContact.getConnectedAgents();

        // Call data is merged only when both calls have a data context, consult into original. The
        // data-changed event then carries the original's merged variables.
        if (origCallDataContext != null && consultCallDataContext != null) {
            copyCallData(consultCallDataContext, origCallDataContext, OVERWRITE_CALLDATA, consultContact, originalCallContact);
            rmLog.debug("Agent.processSessionConferencedMsg(): Posting CMFireContactDataChangedEventReqMsg after merging calldatacontext");
            cmMsgQ.post(new CMFireContactDataChangedEventReqMsg(originalContact, this, 0,
              origCallDataContext.getVariables(), origCallDataContext.getExpVariables(),
              null, new Date(), connectedAgents, callObjData));
        } else if (rmLog.isEnabled(DEBUG))
            rmLog.debug("WARNING!!! Agent.processSessionConferencedMsg #2: callDataContext is null");

        // Adding this for Outbound Agent.
        if (originalCallContact.getOutboundCallType() == 34) {
            origCallDataContext.setExpVariable("BAStatus", "ZO");
            cmMsgQ.post(new CMFireContactDataChangedEventReqMsg(originalCallContact, this, 0,
            origCallDataContext.getVariables(), origCallDataContext.getExpVariables(),
            null, new Date(), connectedAgents, callObjData));
            if (rmLog.isEnabled(XDEBUG)) {
                rmLog.debug(XDEBUG, "Agent.processSessionConferencedMsg(): post CMFireContactDataChangedEventReqMsg For Agent Outbound Call");
            }
        }
        // This is taken before the branches below may replace conferencedRsrc with "unknown". The
        // LCS lookup near the end depends on it.
        boolean confTargetIsAgent = conferencedRsrc != null && conferencedRsrc instanceof Agent;
        // A Resource in any state other than 1 is handled here. A Resource in state 1 falls to the
        // "unknown" branch further down.
        if ((conferencedRsrc instanceof Resource && (((Resource) conferencedRsrc).getState() != 1)) ) {
            ((Resource)conferencedRsrc).getID();
            if (rmLog.isEnabled(DEBUG)) {
                StringBuffer traceStr = new StringBuffer("conferencedRes is a logged on agent");
                rmLog.debug(traceStr.toString());
            }

            if (origAppContact instanceof AgentCallContact) {
                // The consult's child is re-parented to the original so the parent/child chain
                // continues past the consult call.
                CallContact childOfConsultContact = consultCallContact.getChildContact();
                if (childOfConsultContact != null) {
                    childOfConsultContact.setParentContact(originalCallContact, true);
                    originalCallContact.setChildContact(childOfConsultContact, false);
                    Object[] sessionHierarchy = getSessionHierarchy(childOfConsultContact, -1, null);
                    Session.getSession(sessionHierarchy);
                }

                // An IAQ consult on an IAQ_CONSULT (5) original is marked IAQ_CONSULT_CONTACT.
                // Only the contact changes; consultContactClass keeps its earlier value for the
                // event.
                if (originalCallContact.getContactType() == 5 && consultCallContact.getContactType() == 0) {
                    if (rmLog.isEnabled(DEBUG)) {
                        StringBuffer traceStr = new StringBuffer("Agent: reclassifying RmCm contact ");
                        traceStr.append(consultContact.getICDContactID()).
                          append("[").append(consultContact.getICDContactIDStr()).append("] (").
                            append(consultContact.getId()).append(") from ").append(consultCallContact.getContactType()).
                          append(" to IAQ_CONSULT_CONTACT");
                        rmLog.debug(traceStr.toString());
                    }

                    // go ahead and update the RmCm call contact datastructures to reflect the fact that this
                    // consult contact is now an iaq consult contact
                    consultCallContact.setContactType(5);
                }

                // Outside a survival merge, the original contact becomes the IAQ contact
                // and the consult contact its non-IAQ consult contact
                if ((originalCallContact.getContactType() == 1 || originalCallContact.getContactType() == 4) &&
                        consultCallContact.getContactType() == 0 && !nonPCRConferenceFlag) {

                    if (rmLog.isEnabled(DEBUG)) {
                        StringBuffer traceStr = new StringBuffer("Agent: reclassifying RmCm contact ");
                        traceStr.append(consultContact.getICDContactID()).append("[").append(consultContact.getICDContactIDStr()).
                          append("] (").append(consultContact.getId()).append(")").
                            append(" from ").append(consultCallContact.getContactType()).
                            append(" to NON_IAQ_CONSULT_CONTACT and originalContact to IAQ_CONTACT");
                        rmLog.debug(traceStr.toString());
                    }

                    originalCallContact.setContactType(0);
                    consultCallContact.setContactType(4);
                    originalContactClass = 0;
                    consultContactClass = 4;
                }
            } else {
                // The original app contact is not an AgentCallContact, so the event reports the
                // original as class 1. The contact's stored type is left unchanged.
                originalContactClass = 1;
            }


        } else if (conferencedRsrc instanceof String && RsrcMgr.instance().isCTIPort((String)conferencedRsrc)) {
            String conferencedRsrcId = (String)conferencedRsrc;
            if (rmLog.isEnabled(DEBUG)) {
                StringBuffer traceStr = new StringBuffer("conferencedRes is a CTI port");
                rmLog.debug(traceStr.toString());
            }

            // conferencing to a CTI port: the original contact becomes the IAQ contact
            // and the consult contact its non-IAQ consult contact
            if ((originalCallContact.getContactType() == 1 || originalCallContact.getContactType() == 4) &&
                consultCallContact.getContactType() == 0) {

                if (rmLog.isEnabled(DEBUG)) {
                    StringBuffer traceStr = new StringBuffer("Agent: reclassifying RmCm contact ");
                    traceStr.append(consultContact.getICDContactID()).
                      append("[").append(consultContact.getICDContactIDStr()).append("] (").
                        append(consultContact.getId()).append(") from ").append(consultCallContact.getContactType()).
                      append(" to NON_IAQ_CONSULT_CONTACT and originalContact to IAQ_CONTACT");
                    rmLog.debug(traceStr.toString());
                }

                originalCallContact.setContactType(0);
                consultCallContact.setContactType(4);
                originalContactClass = 0;
                consultContactClass = 4;
            }

            if (rmLog.isEnabled(DEBUG)) {
                StringBuffer traceStr = new StringBuffer("conferencedRes is a CTI port");
                rmLog.debug(traceStr.toString());
            }

            // copy the data of the consult contact to the original contact
            ContactMgr.copyDataFromConsultToOrigContact(originalCallContact, consultCallContact);

            // Per the log, IAQ state 2 is QUEUED_WAITING: the conference is marked queued and LCS
            // 5 is reported. In state 3 (QUEUED_ALLOCATED), the conference counts as queued only
            // while the allocated agent has no primary consult contact.
            if (consultCallContact.getIaqState() == Queuable.QUEUED_WAITING) {
                conferencedLCS = 5;
                if (rmLog.isEnabled(XDEBUG4))
                    rmLog.debug(XDEBUG4, "processSessionConferencedMsg(): consultCallContact state= QUEUED_WAITING, conferencedLCS=" + conferencedLCS);
                originalCallContact.setConferenceQueued(true);
            } else if (consultCallContact.getIaqState() == Queuable.QUEUED_ALLOCATED) {
                Resource allocatedRsrc = consultCallContact.getAllocatedResource();
                if (allocatedRsrc != null) {
                    if (allocatedRsrc instanceof Agent) {
                        Agent ag = (Agent)allocatedRsrc;
                        if (ag.getPrimaryConsultContactIdStr() == null) {
                            originalCallContact.setConferenceQueued(true);
                        }
                    }
                } else {
                    StringBuffer traceStr = new StringBuffer("allocatedRsrc is null for consult contact ");
                    traceStr.append(consultContact.getICDContactID()).
                          append("[").append(consultContact.getICDContactIDStr()).append("] (").
                            append(consultContact.getId()).append(")");
                    rmLog.log("ACTION_ON_RESOURCE_FAILED", new Object[] {"agent(processSessionConferencedMsg)",
                    "allocatedRsrc is null for consult contact ", consultContact.getICDContactIDStr(), traceStr.toString()});
                }
            }

            // link the consult call with the appfw call side from the original call
            ContactMgr.instance().associateAppWithRmCmContact((com.cisco.call.CallContact)consultAppContact, originalCallContact, consultCallContact.getICDContactAdapter());

            // Add calling number attribute if present
            String origCallingNumber = getCallingNumber((com.cisco.call.CallContact)origAppContact);
            ContactMgr.setCallingNumber(originalCallContact, consultCallContact, origCallingNumber);

            // If an endpoint is associated with the consult call, associate it with the original call instead
            Object resource = ContactMgr.getResourceFromContact(consultContact.getICDContactIDStr());
            // Any endpoint association moves from the consult id to the original call's id, so
            // only one of the two keeps it.
            if (resource != null) {
                ContactEndpointAssoc.remove(consultContact.getICDContactIDStr());
                ContactEndpointAssoc.add(originalContact.getICDCallContactID(), resource);
            }

            // move the AppFW contact for the Consult call to be on the IAQ call's session
            Session finalSession = origAppContact.getSession();
            // If the original app contact has no session, no session changes are made; the case is
            // only logged.
            if (finalSession != null) {
                try {
                    // In a survival merge the consult contact is first merged into the original's
                    // session. It has its own try, so a failure there is logged and the contact
                    // replacement still runs.
                    if (nonPCRConferenceFlag) {
                        try {
                            rmLog.debug("Session handling for SJ/JAL : Adding AppFW Contact of Consult Call to Surviving Call's session");
                            finalSession.mergeContact(consultAppContact);
                        } catch (IllegalContactStateException e) {
                            rmLog.log("ILLEGAL_CONTACT_STATE_EXCEPTION", new Object[] { RsrcMgr.getModuleInfo(), e, finalSession, consultAppContact});
                        }
                        catch (IllegalSessionStateException e) {
                            rmLog.log("ILLEGAL_SESSION_STATE_EXCEPTION", new Object[]{RsrcMgr.getModuleInfo(), e, finalSession});
                        }
                    }

                    if (rmLog.isEnabled(DEBUG)) {
                        StringBuffer traceStr = new StringBuffer("Session ");
                        traceStr.append(finalSession.getId()).append(" .replaceContact(").append(origAppContact.getId()).
                            append(", ").append(consultAppContact.getId()).
                            append(") in CiscoConferenceStartEv for original call ").
                            append(originalContactIdInt).append(" [").append(originalContactId + "]").
                            append(", consult call ").append(consultContactIdInt).append(" [").append(consultContactId).append("]").
                            append(", conferencing resource ").append(conferencingRsrcId).
                            append(", and conferenced resource ").append(conferencedRsrcId);
                        rmLog.debug(traceStr.toString());
                    }
                    // The original's sequence number and session id are recorded before the app
                    // contacts are swapped within the session.
                    originalCallContact.setSeqNum(origAppContact.getSeqNum());
                    originalCallContact.setSessionId(finalSession.getId());
                    ContactMgr.instance().replaceAppContactsInSession(origAppContact, consultAppContact, finalSession);

                } catch (IncompatibleSessionException e) {
                    rmLog.log("INCOMPATIBLE_SESSION_EXCEPTION", new Object[] { RsrcMgr.getModuleInfo(), e, finalSession, origAppContact});
                } catch (IllegalSessionStateException e) {
                    rmLog.log("ILLEGAL_SESSION_STATE_EXCEPTION", new Object[] { RsrcMgr.getModuleInfo(), e, finalSession});
                } catch (IllegalContactStateException e) {
                    rmLog.log("ILLEGAL_CONTACT_STATE_EXCEPTION", new Object[] { RsrcMgr.getModuleInfo(), e, finalSession, consultAppContact});
                }
            } else if (rmLog.isEnabled(DEBUG)) {
                StringBuffer traceStr = new StringBuffer("origAppContact.getSession() is null");
                rmLog.debug(traceStr.toString());
            }

            // Let the associated contact events flow...
            if (origAppContact instanceof AgentCallContact) {
                ((AgentCallContact)origAppContact).disconnected();
            }

        } else if ((conferencedRsrc instanceof Resource && ((Resource)conferencedRsrc).getState() == 1) ||
          (conferencedRsrc instanceof String)
          ) {
            if (rmLog.isEnabled(DEBUG)) {
                StringBuffer traceStr = new StringBuffer("conferencedRes is uknown (1)");
                rmLog.debug(traceStr.toString());
            }
            conferencedRsrc = new String("unknown");
        } else {
            if (rmLog.isEnabled(DEBUG)) {
                StringBuffer traceStr = new StringBuffer("conferencedRes is uknown (2)");
                rmLog.debug(traceStr.toString());
            }
            conferencedRsrc = new String("unknown");
        }

        //Start - Survival
        if (nonPCRConferenceFlag && (!(conferencedRsrc instanceof String) || !RsrcMgr.instance().isCTIPort((String)conferencedRsrc)) ) {
            if (originalCallContact.getIaqState() == Queuable.QUEUED_WAITING) {
                conferencedLCS = 5;
                originalCallContact.setConferenceQueued(true);
                rmLog.debug("Survival : processSessionConferencedMsg(): original Contact state= QUEUED_WAITING, conferencedLCS=" + conferencedLCS);
            }
            if (originalCallContact.getIaqState() == Queuable.QUEUED_ALLOCATED) {
                Resource allocatedRsrc = originalCallContact.getAllocatedResource();
                if (allocatedRsrc != null) {
                    rmLog.debug("Survival : processSessionConferencedMsg(): original Contact state= QUEUED_ALLOCATED");
                    if (allocatedRsrc instanceof Agent) {
                        Agent ag = (Agent)allocatedRsrc;
                        rmLog.debug("Survival : processSessionConferencedMsg(): ag =" + ag.getID());
                        if (ag.getPrimaryConsultContactIdStr() == null) {
                            originalCallContact.setConferenceQueued(true);
                            rmLog.debug("Survival : processSessionConferencedMsg(): setting conferenced flag to true");
                        }
                        else {
                            rmLog.debug("Survival : processSessionConferencedMsg(): ag.getPrimaryConsultContactIdStr() != null. The call will be ringing at allocated agent extension");
                        }
                    }
                }
            }
        }

        // Session data is merged only when both app contacts are AgentCallContacts in the answered
        // state, or when the surviving one is a JTAPICallContact. In both cases the consult
        // contact is moved to disconnected before mergeContact.
        if (nonPCRConferenceFlag) {
            //To merge Session data into the Agent's Session
            if (origAppContact instanceof AgentCallContact && consultAppContact instanceof AgentCallContact)
            {
                rmLog.debug("Survival : processSessionConferencedMsg():Both calls are AgentCallContacts");
                if ( (origAppContact.getState() instanceof com.cisco.call.CallContact.AnsweredImpl) &&
                        (consultAppContact.getState() instanceof com.cisco.call.CallContact.AnsweredImpl))
                {
                    rmLog.debug("Survival : processSessionConferencedMsg():Both calls are in ANSWERED state");
                    Session finalSession = origAppContact.getSession();

                    rmLog.debug("Survival : processSessionConferencedMsg():moving Consult calls AppFW contact to disconnected state");
                    ((AgentCallContact)consultAppContact).disconnected();

                    if (finalSession != null) {
                    try {
                        finalSession.mergeContact(consultAppContact);
                    } catch (IllegalContactStateException e) {
                        rmLog.log("ILLEGAL_CONTACT_STATE_EXCEPTION", new Object[] { RsrcMgr.getModuleInfo(), e, finalSession, consultAppContact});
                    } catch (IllegalSessionStateException e) {
                        rmLog.log("ILLEGAL_SESSION_STATE_EXCEPTION", new Object[]{RsrcMgr.getModuleInfo(), e, finalSession});
                    }
                    }
                }
                else {
                    rmLog.debug("Survival : processSessionConferencedMsg():Both calls are NOT in ANSWERED state. Ignoring merge of session data");
                    rmLog.debug("Survival : processSessionConferencedMsg():Surviving Call's state :" + origAppContact.getState().getName());
                    rmLog.debug("Survival : processSessionConferencedMsg():Non Surviving Call's state :" + consultAppContact.getState().getName());
                }
            }
            else if ( ((Object) origAppContact instanceof JTAPICallContact) ) {
                rmLog.debug("Survival : processSessionConferencedMsg(): Surviving call is a JTAPICallContact");
                Session finalSession = origAppContact.getSession();

                if (consultAppContact instanceof AgentCallContact) {
                    rmLog.debug("Survival : processSessionConferencedMsg(): calling merge for merging session data");
                    ((AgentCallContact)consultAppContact).disconnected();
                    if (finalSession != null) {
                    try {
                        finalSession.mergeContact(consultAppContact);
                    } catch (IllegalContactStateException e) {
                        rmLog.log("ILLEGAL_CONTACT_STATE_EXCEPTION", new Object[] { RsrcMgr.getModuleInfo(), e, finalSession, consultAppContact});
                    } catch (IllegalSessionStateException e) {
                        rmLog.log("ILLEGAL_SESSION_STATE_EXCEPTION", new Object[]{RsrcMgr.getModuleInfo(), e, finalSession});
                    }
                    }
                }
                else
                    rmLog.debug("Survival : processSessionConferencedMsg(): consult call not instanceof AgentCallContact, so not calling mergeContact");
            }
        }

        // Put the JAL data on the original contact when the extension types of the two calls differ in this way
        if (nonPCRConferenceFlag) {
            int originalExtType = getContactExtType(originalContact.getICDContactID());
            int consultExtType = getContactExtType(consultContact.getICDContactID());

            // JAL data is put on the original only when one call's extension type is 1 or 3 and
            // the other's is 2, in either order.
            if (((originalExtType == 1 ||
                  originalExtType == 3) &&
                  consultExtType == 2)
                 ||
                ((consultExtType == 1 ||
                  consultExtType == 3) &&
                  originalExtType == 2))
            {
                putJALForContact(originalContact.getICDContactID());
            }
        }

        // Only these class pairs reach the connected-resource updates and the conferenced event.
        // Other pairs post nothing here: for example consult class 3, or consult class 0 with
        // original class 4.
        if ((consultContactClass == 5) ||
                (consultContactClass == 4) ||
                (consultContactClass == 0 && originalContactClass == 0) ||
                (consultContactClass == 0 && originalContactClass == 1) ||
                (consultContactClass == 1 && originalContactClass == 1) ||
                (consultContactClass == 1 && originalContactClass == 0)
        ) {
            // A Resource target (one in a state other than 1) runs this block and then also the
            // else block below, because that else pairs with the String test. A String target (a
            // CTI port or "unknown") runs only the String block.
            if (conferencedRsrc instanceof Resource) {
                Resource theConferencedRsrc = (Resource) conferencedRsrc;

                // set the contact info for the conferenced resource to connected since we want the party that we
                // are consulting to essentially be considered connected
                ContactInfo originalContactInfo = null;

                // Only an Agent target gets the original contact added. The original is marked
                // connected only if the target was already connected on the consult.
                if (theConferencedRsrc instanceof Agent)
                    originalContactInfo = ((Agent)theConferencedRsrc).addContact(originalContact, originalContactClass, originalCallObjData, false);

                ContactInfo consultContactInfo = theConferencedRsrc.getContactInfo(consultContactId);
                if (consultContactInfo != null) {
                    if (consultContactInfo.getIsConnected()) {
                        if (originalContactInfo != null)
                            originalContactInfo.setIsConnected(true);
                        ((CallContact)originalContact).addConnectedResource(theConferencedRsrc);
                    }
                } else if (rmLog.isEnabled(DEBUG)) {
                    rmLog.debug("in processSessionconferenced, consultcontactinfo is null");
                }
            }

            if (conferencedRsrc instanceof String) {
                // remove the conferenced resource from the consult contact
                if (consultContact != null) {
                    if (rmLog.isEnabled(DEBUG)) {
                        StringBuffer traceStr = new StringBuffer("Removing resource ");
                        traceStr.append(conferencedRsrc).append(
                            " from contact ").append(consultContact.getICDContactID()).append("'s list of connected resources");
                        rmLog.debug(traceStr.toString());
                    }

                    ((CallContact)consultContact).removeConnectedResource(conferencedRsrc);
                }
                if (rmLog.isEnabled(DEBUG)) {
                    StringBuffer traceStr = new StringBuffer("Adding resource ");
                    traceStr.append(conferencedRsrc).append(
                        " from contact ").append(originalContact.getICDContactID()).append("'s list of connected resources");
                    rmLog.debug(traceStr.toString());
                }

                ((CallContact)originalContact).addConnectedResource(conferencedRsrc);
                Vector connAgents = ((CallContact)originalContact).getConnectedAgents();
                // If the consult is QUEUED_ALLOCATED to an agent whose primary consult is among
                // its active calls, that agent is added to connAgents. The agent's LCS for that
                // call is used only when its primary consult caller string equals the conferenced
                // String.
                if (((CallContact)consultContact).getIaqState() == Queuable.QUEUED_ALLOCATED) {
                    Resource allocatedRsrc = ((CallContact)consultContact).getAllocatedResource();
                    if (allocatedRsrc instanceof Agent) {
                        Agent ag = (Agent)allocatedRsrc;
                        int agPrimaryConsultCallId = ag.getPrimaryConsultContactId();
                        if (ag.isPrimaryConsultContactIdInActiveCalls()) {
                            if (ag.getPrimaryConsultCallerStr().equals( conferencedRsrc) ) {
                                conferencedLCS = RIMgr.instance().getLCS(ag , agPrimaryConsultCallId);
                                if (rmLog.isEnabled(XDEBUG4))
                                    rmLog.debug(XDEBUG4, "processSessionConferencedMsg(): consultCallContact state=QUEUED_ALLOCATED, conferencedLCS ="
                                    + conferencedLCS);
                            }
                            else if (rmLog.isEnabled(DEBUG)) {
                                StringBuffer traceStr = new StringBuffer("Agent ");
                                traceStr.append(getID()).append(".processSessionConferencedMsg() ").
                                    append("conferencedRsrc to is: ").append(conferencedRsrc).
                                    append(" and calling address of primary consult for agent ").append(ag.getID()).
                                    append(" is: ").append(ag.getPrimaryConsultCallerStr());
                                rmLog.debug(traceStr.toString());
                            }

                            // if this agent's primary consult isn't already in the list of connected
                            // agents, then add it now so watchers will be watching it
                            if (!connAgents.contains(ag)) {
                                connAgents.addElement(ag);
                                if (rmLog.isEnabled(DEBUG)) {
                                    StringBuffer traceStr = new StringBuffer("Agent ");
                                    traceStr.append(getID()).append(".processSessionConferencedMsg() ").
                                      append("Adding agent ").append(ag.getID()).append(" to connAgents vector ");
                                    rmLog.debug(traceStr.toString());
                                }
                            }
                        }
                    }
                }
                if (nonPCRConferenceFlag) {
                    // This is the survival counterpart of the check above, using the original
                    // contact's allocated agent. Here the LCS is only logged and never assigned.
                    if ( ((CallContact)originalContact).getIaqState() == Queuable.QUEUED_ALLOCATED && (!(conferencedRsrc instanceof String) || !RsrcMgr.instance().isCTIPort((String)conferencedRsrc)) ) {
                        Resource allocatedRsrc = ((CallContact)originalContact).getAllocatedResource();
                        if (allocatedRsrc instanceof Agent) {
                            Agent ag = (Agent)allocatedRsrc;
                            int agPrimaryConsultCallId = ag.getPrimaryConsultContactId();
                            if ( ag.isPrimaryConsultContactIdInActiveCalls() ) {
                                rmLog.debug("LCS : " + conferencedLCS + "  LCS of consult call " + RIMgr.instance().getLCS(ag, agPrimaryConsultCallId));

                                // if this agent's primary consult isn't already in the list of connected
                                // agents, then add it now so watchers will be watching it
                                if ( !connAgents.contains(ag) ) {
                                    connAgents.addElement(ag);
                                    if (rmLog.isEnabled(DEBUG)) {
                                        StringBuffer traceStr = new StringBuffer("Survival Agent ");
                                        traceStr.append(getID()).append(".processSessionConferencedMsg() ").
                                          append("Adding agent ").append(ag.getID()).append(" to connAgents vector ");
                                        rmLog.debug(traceStr.toString());
                                    }
                                }
                            }
                        }
                    }
                    // The original's ESD is preferred, falling back to the consult's ESD. If
                    // neither has one, Resource.NO_ESD_ID is used and auto work stays false.
                    boolean esdAutoWork = false;
                    ESD selectedEsd = ((CallContact)originalContact).getSelectedEsd();
                    if (selectedEsd != null) {
                        esdAutoWork = selectedEsd.getAutoWork();
                    }
                    else {
                        selectedEsd = ((CallContact)consultContact).getSelectedEsd();
                        if (selectedEsd != null) {
                            esdAutoWork = selectedEsd.getAutoWork();
                        }
                    }
                    int esdID = Resource.NO_ESD_ID;
                    if (selectedEsd != null) {
                        esdID = selectedEsd.getID();
                    }
                    Vector connAgentsNonSurvivingCall = ((CallContact)consultContact).getConnectedAgents();
                    setAgentStateForNonPCRTransConf(originalContactClass, consultContactClass, originalContact, consultContact,
                                                    callObjData,
                                                    this,
                                                    esdAutoWork,
                                                    connAgents,
                                                    connAgentsNonSurvivingCall,
                                                    esdID, false, ciSurvCall, ciNonSurvCall);
                }

                //set the LCS in the callData object
                callObjData.setLCS(conferencedLCS);

                //set the controller so we know who started the conference.
                callObjData.setConferenceController(this);

                //set the last controller extension to this agent
                ((CallContact)originalContact).setControllerExtension(callObjData.getEventDevice());

                // go ahead and fire a CMFireContactConferencedEventReqMsg
                cmMsgQ.post(new CMFireContactConferencedEventReqMsg(originalContact,
                    consultContact, this, conferencedRsrc,
                    originalContactClass, consultContactClass,
                    numParties, msg.getDate(), connAgents, callObjData));

                // For a QUEUED_ALLOCATED consult, the resource-disconnected event is posted after
                // the conferenced event. The allocated resource is then given the original contact
                // in place of the consult.
                if (((CallContact)consultContact).getIaqState() == Queuable.QUEUED_ALLOCATED) {
                    cmMsgQ.post(new CMFireRsrcDisconnectedEventReqMsg(consultContact,
                                                                    conferencedRsrc,
                                                                    0,
                                                                    msg.getDate(),
                                                                    ((CallContact)consultContact).getConnectedAgents(),
                                                                    originalCallObjData
                                                                    ));

                    // move the allocated resource from the consult contact to the original contact
                    Resource allocatedRsrc = ((CallContact)consultContact).getAllocatedResource();
                    if (allocatedRsrc != null) {
                        ContactInfo originalContactInfo = null;
                        originalContactInfo = ((Agent)allocatedRsrc).addContact(originalContact, originalContactClass, originalCallObjData, false);
                        allocatedRsrc.removeContact(consultContactId);
                        // The consult contact id is removed from the allocated resource after the
                        // original is added to it.
                        allocatedRsrc.removeContact(consultContactId);
                    }
                }

            } else {
                // If we're conferencing to an agent so we should keep the connected resources up to date
                if (conferencedRsrc != null && conferencedRsrc instanceof Agent) {
                    if (rmLog.isEnabled(DEBUG)) {
                        StringBuffer traceStr = new StringBuffer("Adding resource ");
                        traceStr.append(conferencedRsrc).append(
                            " to contact ").append(originalContact.getICDContactID()).append("'s list of connected resources");
                        rmLog.debug(traceStr.toString());
                    }
                    ((CallContact)originalContact).addConnectedResource(conferencedRsrc);
                    ((Agent)conferencedRsrc).updateExtTypeOfContact(originalContact.getICDContactID(), consultContact.getICDContactID());
                }
                Vector connAgents = ((CallContact)originalContact).getConnectedAgents();

                //START SURVIVAL
                //The processing equivalent to setAgentState in a normal call
                if (nonPCRConferenceFlag) {
                    boolean esdAutoWork = false;
                    ESD selectedEsd = ((CallContact)originalContact).getSelectedEsd();
                    if (selectedEsd != null) {
                        esdAutoWork = selectedEsd.getAutoWork();
                    }
                    else {
                        selectedEsd = ((CallContact)consultContact).getSelectedEsd();
                        if (selectedEsd != null) {
                            esdAutoWork = selectedEsd.getAutoWork();
                        }
                    }
                    int esdID = Resource.NO_ESD_ID;
                    if (selectedEsd != null) {
                        esdID = selectedEsd.getID();
                    }
                    Vector connAgentsNonSurvivingCall = ((CallContact)consultContact).getConnectedAgents();
                    setAgentStateForNonPCRTransConf(originalContactClass, consultContactClass, originalContact, consultContact,
                                                    callObjData,
                                                    this,
                                                    esdAutoWork,
                                                    connAgents,
                                                    connAgentsNonSurvivingCall,
                                                    esdID, false, ciSurvCall, ciNonSurvCall);
                }
                //END SURVIVAL

                // Set LCS value properly if conference to Agent.
                if (conferencedLCS == 65535 && confTargetIsAgent && consultContact != null) {
                    if (rmLog.isEnabled(XDEBUG3))
                        rmLog.debug(XDEBUG3, "Agent " + id + " .processSessionConferencedMsg: confTargetIsAgent using finalContact case, conferencedLCS=" + conferencedLCS);
                    // Use the LCS of the conferenced agent for the consult call, else for the original call
                    conferencedLCS = RIMgr.instance().getLCS( (Agent)conferencedRsrc, consultContact.getICDContactID());
                    if (conferencedLCS == 65535) {
                        conferencedLCS = RIMgr.instance().getLCS( (Agent)conferencedRsrc, originalContact.getICDContactID());
                        if (rmLog.isEnabled(XDEBUG3))
                            rmLog.debug(XDEBUG3, "Agent " + id + " .processSessionConferencedMsg: confTargetIsAgent using originalContact case, conferencedLCS=" + conferencedLCS);
                    }
                }

                //set the LCS in the callData object
                callObjData.setLCS(conferencedLCS);

                //set the controller so we know who started the conference.
                callObjData.setConferenceController(this);

                //set the last controller extension to this agent
                ((CallContact)originalContact).setControllerExtension(callObjData.getEventDevice());

                // go ahead and fire a CMFireContactConferencedEventReqMsg
                cmMsgQ.post(new CMFireContactConferencedEventReqMsg(originalContact,
                    consultContact, this, conferencedRsrc,
                    originalContactClass, consultContactClass,
                    numParties, msg.getDate(), connAgents, callObjData));
            }
        }
    }


@Override
public synchronized void processSessionConferenceEndMsg(SessionConferenceEndMsg msg) throws InvalidStateTransitionException {
  if (rmLog.isEnabled(XDEBUG))
  {
    StringBuffer traceStr = new StringBuffer("Agent ");
    traceStr.append(id).append(" .processSessionConferenceEndMsg(").append(msg.getDescription()).append(")");
    rmLog.debug(XDEBUG,traceStr.toString());
  } // if
  String originalContactIDStr = msg.getContactId();
  String consultContactIDStr = msg.getConsultContactId();
  // Both contacts are cast to CallContact, so the IDs in the message must name call contacts.
  CallContact originalContact = (CallContact) ContactMgr.getRmCmContact(originalContactIDStr);
  CallContact consultContact = (CallContact) ContactMgr.getRmCmContact(consultContactIDStr);
  if (!msg.isSuccess())
  {
    int origCallIDInt = originalContact.getICDContactID();
    int consultCallIDInt = consultContact.getICDContactID();

    if (rmLog.isEnabled(DEBUG))
    {
      StringBuffer traceStr = new StringBuffer("CiscoConferenceEnd received with isSuccess set to false. The original contact ");
      traceStr.append(origCallIDInt).append("[").append(originalContactIDStr).append("]");
      traceStr.append(", Consult contact ").append(consultCallIDInt).append("[").append(consultContactIDStr).append("]");
      rmLog.debug(traceStr.toString());
    } // if

    // Post FireEvent Messages
    String ctiPort = (String) ContactMgr.getResourceFromContact(originalContactIDStr);
    // This local queue comes from the contact manager and hides the agent's own cmMsgQ field
    // within this block.
    MsgQ cmMsgQ = ContactMgr.instance().getCmMsgQ();
    // Fire the disconnect on the consult call only when it is no longer active.
    CiscoCall consultCall = (CiscoCall) consultContact.getCall();
    if (consultCall.getState() != CiscoCall.ACTIVE)
    {
      if ( rmLog.isEnabled(XDEBUG)) {
        rmLog.debug( XDEBUG,"processSessionConferenceEndMsg:Call state in not  ACTIVE, hence posting CMFireContactDisconnectedEventReqMsg for consult call"+consultContactIDStr);
      } // if

      cmMsgQ.post(
        new CMFireContactDisconnectedEventReqMsg(
          consultContact, null, consultContact.getContactType(), 2,
          null, null, consultContact.getConnectedAgents(), msg.getCallObjectData()));
    }
    if (ctiPort != null) {
      // The event is built before the port is removed, so it carries the connected agents as they
      // were with the port still attached.
      cmMsgQ.post(
        new CMFireRsrcDisconnectedEventReqMsg(
          originalContact, ctiPort, 0, msg.getDate(),
          originalContact.getConnectedAgents(), msg.getCallObjectData()));
      ContactEndpointAssoc.remove(originalContactIDStr);
      originalContact.removeConnectedResource(ctiPort);
    } // if

    // Fire disconnect on the conferencing endpt. Only if the
    // confRsrc is connected on the original Contact
    Object confObject = originalContact.getConferenceRsrc();
    if (confObject != null) {
      // The conference resource is only handled when it is still connected to the original
      // contact. It is removed before its event is built, so that event's agent list no longer
      // includes it.
      if (originalContact.getConnectedResources().contains(confObject)){
        // Remove associated contact information if confRsrc is an Agent.
        if (confObject instanceof Agent) {
          Resource confRsrc = (Resource) confObject;
          confRsrc.removeAssociatedContact(originalContactIDStr);
          originalContact.removeAssociatedResource(confRsrc);
        }
        originalContact.removeConnectedResource(confObject);
        cmMsgQ.post(
        new CMFireRsrcDisconnectedEventReqMsg(
          originalContact, confObject, 0, msg.getDate(),
          originalContact.getConnectedAgents(), msg.getCallObjectData()));
      }
    }
    originalContact.dequeueAll(2,msg.getDate());
  } // if
  // Cleared on success and failure alike, so a later conference on this contact never sees a stale
  // conference resource.
  originalContact.setConferenceRsrc(null);
}



/**
 * Types 1 and 3 always count as monitored. Type 2 counts only when secondary monitoring is asked
 * for and the contact is connected. A null contactInfo counts as not connected.
 */
private boolean isContactOnAnyMonitoredLine(ContactInfo contactInfo,
  int contactExtType, boolean isSecondaryToBeMonitored){
  boolean isContactConnected = false;
  if (contactInfo != null )
    isContactConnected = contactInfo.getIsConnected();
  rmLog.debug("Inside isContactOnAnyMonitoredLine with Contact ExtType" +contactExtType);
  boolean retVal = ((contactExtType == 1) ||
    (contactExtType == 3)
    || (isSecondaryToBeMonitored && contactExtType == 2 &&
    isContactConnected)) ;

  rmLog.debug("returning isContactOnAnyMonitoredLine with: "+retVal);
  return retVal;
}


  /**
   * True only when neither link exists: the consult's parent is not the original and the
   * original's child is not the consult. These are reference comparisons, and both contacts are
   * cast to CallContact.
   */
  private boolean isArbitraryConferenceOrTransfer(Contact originalContact, String originalContactId,
    Contact consultContact, int consultContactClass, String consultContactId, String rsrcId) {
    boolean retVal = false;
    if (((CallContact) consultContact).getParentContact() != originalContact &&
        ((CallContact) originalContact).getChildContact() != consultContact) {
      StringBuffer traceStr = new StringBuffer("Agent: ");
      traceStr.append("SessionConferenced/TransferredMsg").append(" for original call ").append(originalContact.getId());
      traceStr.append(" [").append(originalContactId).append("]");
      traceStr.append(" and consult call ").append(consultContact.getId());
      traceStr.append(" [").append(consultContactId).append("]");
      traceStr.append(" not being ignored ").append("due to arbitrary conf/xfer scenario");
      rmLog.debug(traceStr.toString());
      retVal = true;
    }
    return retVal;
  }


  /**
   * Records the payload type as rtpCodec and posts a started event whose agent list holds only
   * this agent. It posts on the cmMsgQ field, which starts as null and must be assigned before RTP
   * messages arrive.
   */
  private void processSessionRTPStartedMsg(SessionRTPStartedMsg msg) {
    if (rmLog.isEnabled(XDEBUG))
    {
      StringBuffer traceStr = new StringBuffer("Agent ");
      traceStr.append(id).append(" .processSessionRTPStartedMsg(").append(msg.getDescription()).append(")");
      rmLog.debug(XDEBUG, traceStr.toString());
    } // if
    boolean isIAQ_CONSULT_CONTACT = false;
    int callClass = msg.getContactClass();
    Contact contact = msg.getContact();
    msg.getContactID();
    RTPMsgProperties rtpProperties = msg.getRTPMsgProperties();
    rtpCodec = rtpProperties.getPayloadType();
    // Look up the contact on this agent that the RTP message is for
    int rtpcallid = rtpProperties.getConnectionCallId();
    // Null when this agent holds no contact for the connection call ID.
    ContactInfo rtpcinfo = getContactInfo(rtpcallid);
    if(rtpcinfo != null)
    {
      if (rmLog.isEnabled(XDEBUG)){
        rmLog.debug(XDEBUG,"contact for which the RTP msg is for this contact : " + rtpcinfo.toString());
        rmLog.debug(XDEBUG,"rtpCodec from the RTP msg is " + rtpCodec);
      } // if
      // Contact classes 5 and 3 are the ones flagged here.
      if(rtpcinfo.getContactClass() == 5
        || rtpcinfo.getContactClass() == 3 )
      {
        isIAQ_CONSULT_CONTACT = true;
      } // if
    }
    else{
      if (rmLog.isEnabled(XDEBUG))
      {
        rmLog.debug(XDEBUG,"isIAQ_CONSULT_CONTACT is set to " + isIAQ_CONSULT_CONTACT);
      } // if
    }

    if (rmLog.isEnabled(XDEBUG)) {
      rmLog.debug( XDEBUG,"isIAQ_CONSULT_CONTACT is set to " + isIAQ_CONSULT_CONTACT);
    } // if

    Vector connAgents = new Vector();
    connAgents.addElement(this);
    cmMsgQ.post(new CMFireRsrcRTPStartedEventReqMsg(contact, this, callClass, rtpProperties, msg.getDate(),
      connAgents));
  }


  /**
   * Resets rtpCodec to 0 and posts a stopped event listing only this agent.
   */
  private void processSessionRTPStoppedMsg(SessionRTPStoppedMsg msg) {
    if (rmLog.isEnabled(XDEBUG))
    {
      StringBuffer traceStr = new StringBuffer("Agent ");
      traceStr.append(id).append(" .processSessionRTPStoppedMsg(").append(msg.getDescription()).append(")");
      rmLog.debug(XDEBUG, traceStr.toString());
    } // if
    int callClass = msg.getContactClass();
    Contact contact = msg.getContact();
    msg.getContactID();
    RTPMsgProperties rtpProperties = msg.getRTPMsgProperties();
    rtpCodec = 0;
    Vector connAgents = new Vector();
    connAgents.addElement(this);
    cmMsgQ.post(new CMFireRsrcRTPStoppedEventReqMsg(contact, this, callClass, rtpProperties, msg.getDate(),
      connAgents));
  }


  // Takes the agent out of service, logging it off or moving it to pending logoff
  private void processADOutOfServiceMsg(ADOutOfServiceMsg msg){
    if (rmLog.isEnabled(XDEBUG))
    {
      StringBuffer traceStr = new StringBuffer("Agent ");
      traceStr.append(id).append(" .processADOutOfServiceMsg(").append(msg.getDescription()).append(")");
      rmLog.debug(XDEBUG, traceStr.toString());
    } // if
    // States 3, 2, 1 and 8 log off at once. States 5, 4 and 7 log off only when the logoff is
    // forced and otherwise go to pending logoff (6). Reserved (9) interrupts the route before
    // logging off. Any other state, 6 included, is left unchanged.
    if (state == AVAILABLE_STATE || state == UNAVAILABLE_STATE ||
      state == LOGOFF_STATE || state == WORK_STATE) {
      rmLog.debug(" .processADOutOfServiceMsg() moving agent to LogOff");
      moveAgentToLogoff(msg.getReasonCode());
    }else if(state == IN_SESSION_PENDING_UNAVAILABLE_STATE ||
      state == IN_SESSION_STATE || state == IN_SESSION_PENDING_WORK_STATE){
      if(msg.getForcedLogoff()){
        rmLog.debug(" .processADOutOfServiceMsg() moving agent to LogOff. ForcedLogoff true");
        moveAgentToLogoff(msg.getReasonCode());
      }
      else{
        rmLog.debug(" .processADOutOfServiceMsg() moving agent to IN_SESSION_PENDING_LOGOFF_STATE");
        setState(IN_SESSION_PENDING_LOGOFF_STATE, msg.getReasonCode(), NO_ESD_ID);
      }
    }else if (state == RESERVED_STATE) {
      rmLog.debug(" .processADOutOfServiceMsg() moving agent to LogOff. Agent in RESERVED_STATE");
      // Need to interrupt the route resourceUnavailable to the call.
      setResourceUnAvailableInterrupt();
      moveAgentToLogoff(msg.getReasonCode());
    }
  }

  // Shut down the IPCC extension and update the agent state.
  private void processCTICloseRequest(CTICloseReqMsg msg) {
    if (rmLog.isEnabled(XDEBUG))
    {
      StringBuffer traceStr = new StringBuffer("Agent ");
      traceStr.append(id).append(" .processCTICloseRequest(").append(msg.getDescription()).append(")");
      rmLog.debug(XDEBUG, traceStr.toString());
    } // if

    // The failure or close confirmation is sent before the state changes below, and the state is
    // updated whether or not the shutdown succeeded.
    if (!RIMgr.instance().shutdownAddr(iaqExtn)) {
      if (rmLog.isEnabled(DEBUG)) {
        StringBuffer traceStr = new StringBuffer("Error: Closing extension ");
        traceStr.append(iaqExtn).append(" throws exception");
        rmLog.debug(traceStr.toString());
      } // if
      CTIFailureConfMsg failureMsg = new CTIFailureConfMsg(
        msg.getReqID(), 88001, msg.getSocket());
      postCTIMessage(failureMsg);
    } else {
      CTICloseConfMsg conf = new CTICloseConfMsg(msg.getReqID(), msg.getSocket());
      postCTIMessage(conf);
    } // if
    // While a session is in progress move to pending logoff, otherwise log the agent out
    if(state == IN_SESSION_STATE || state == IN_SESSION_PENDING_UNAVAILABLE_STATE
      || state == IN_SESSION_PENDING_WORK_STATE)
    {
      // Both the pending-logoff path and the logout path use reason code 32766.
      setState(IN_SESSION_PENDING_LOGOFF_STATE, 32766, NO_ESD_ID);
    }
    else if (state != IN_SESSION_PENDING_LOGOFF_STATE && state != LOGOFF_STATE) {
      // States 6 and 1 are left untouched. An agent in state 3 is also taken out of all ARLs
      // first.
      if (state == AVAILABLE_STATE)
      {
        removeRsrcFromAllArls();
      } // if
      // The device state is set first, then the agent state, then the terminal mapping is removed
      // and the state manager is told to log the agent out.
      setDeviceState(1);
      setState(LOGOFF_STATE, 32766, NO_ESD_ID);
      // Remove the agent's terminal mapping
      RIMgr.instance().removeAgentToTerminalMapping(id);
      AgentStateManager.getInstance().logout(this.id);
    } // if
  }


  @Override
  public synchronized void processSessionCancelledMsg(SessionCancelledMsg msg) throws InvalidStateTransitionException {
    if (rmLog.isEnabled(XDEBUG))
    {
      StringBuffer traceStr = new StringBuffer("Agent ");
      traceStr.append(id).append(".processSessionCancelledMsg(").append(msg.getDescription()).append(")");
      rmLog.debug(XDEBUG, traceStr.toString());
    } // if
    int serverReasoncode = -1;
    String contactId = msg.getContactId();
    Contact contact = ContactMgr.getRmCmContact(contactId);
    if (contact == null) {
      contact = getContact(contactId);
    }
    if (contact == null) {
      if (rmLog.isEnabled(DEBUG))
      {
        StringBuffer traceStr = new StringBuffer("Agent ");
        traceStr.append(id).append(".processSessionCancelledMsg(").append(msg.getDescription()).append(") - cannot find contact");
        rmLog.debug(DEBUG, traceStr.toString());
      } // if
      return;
    }
    CallContact call = (CallContact) contact;
    try {
      // Look the contact up again to get its extension type
      Contact ct = ContactMgr.getRmCmContact(contactId);
      if (ct == null) ct = getContact(contactId);
      int numericContactID = (ct != null) ? ct.getICDContactID() : -1;
      //get Contact ExtensionType of the this Contact
      int contactType = getContactExtType(numericContactID);

      removeContact(contactId);
      ((CallContact) contact).removeConnectedResource(this);
      removeAssociatedContact(contactId);
      contact.removeAssociatedResource(this);
      // When no contacts remain, prevStateSet is reset so the next session saves its state afresh.
      if (contacts.size() == 0) {
        prevStateSet = false;
      }
      // With call control type 1, the child contact is also detached from this agent and removed
      // from its active calls.
      if (SubsystemRmCm.instance().getCallControlType() == 1)
      {
        // for an ACD call, remove the child as well from the list of Active calls, if its not
        // already done
        CallContact childContact = call.getChildContact();
        if (childContact != null) {
          String childContactId = childContact.getICDContactIDStr();
          rmLog.debug(DEBUG,"processSessionCancelledMsg: Removing the child contact from list of Active calls:" + childContactId);
          Contact childRmCmContact = ContactMgr.getRmCmContact(childContactId);
          if(childRmCmContact == null) childRmCmContact = getContact(childContactId);
          if (childRmCmContact != null){
            ((CallContact)childRmCmContact).removeConnectedResource(this);
            childRmCmContact.removeAssociatedResource(this);
          } // if
          removeContact(childContactId);
          removeAssociatedContact(childContactId);
          removeActiveCall(childContactId);
          rmLog.debug(DEBUG,"processSessionCancelledMsg: Removed the clild contact from list of Active calls.");
        } // if

      } // if
      // Calling setAllocatedResource with a null parameter lets us clear out older vals
      call.setAllocatedResource(null);
      // Clear the allocated resource of the child contact as well
      CallContact cContact = call.getChildContact();
      if (cContact != null) {
        if (rmLog.isEnabled(DEBUG)) {
          StringBuffer traceStr = new StringBuffer("setting child Contact ");
          traceStr.append(cContact.getICDContactIDStr()).append(" allocated resource to null.");
          rmLog.debug(traceStr.toString());
        }
        cContact.setAllocatedResource(null);
      }

      // The cause 4 check runs second, so it wins: cause 4 always leaves IAQ state NOT_IN_QUEUE.
      if (call.getIaqState() != Queuable.NOT_IN_QUEUE)    call.setIaqState(Queuable.QUEUED_WAITING);
      if (msg.getCause() == 4)    call.setIaqState(Queuable.NOT_IN_QUEUE);

      // newState starts equal to the current state. If no branch changes it, no setState happens
      // below.
      int newState = state;

      // Only contacts on an always monitored extension change the agent state
    if (contactType == 1 || contactType == 3) {

      if (state == IN_SESSION_PENDING_UNAVAILABLE_STATE) {
        // If no consult or IAQ contacts remain, change state
        if (getNumSecondaryConsultContacts() == 0 && getNumIAQContacts() == 0 &&
          getNumIAQConsultContacts() == 0) {
          newState = UNAVAILABLE_STATE;
        }
        // For these causes allocate the call aggressively.
        if (msg.getCause() == 2 ||
            msg.getCause() == 3 ||
            msg.getCause() == 6) {
          // Re-try the call that was last queued by this agent.
          RsrcMgr.instance().allocateAvailableRsrc(contact);
        }
      } // else
      else if (state == IN_SESSION_PENDING_LOGOFF_STATE) {
        // If no consult or IAQ contacts remain, change state
        if (getNumSecondaryConsultContacts() == 0 && getNumIAQContacts() == 0 &&
          getNumIAQConsultContacts() == 0) {
          newState = LOGOFF_STATE;
        }
        // For these causes allocate the call aggressively.
        if (msg.getCause() == 2 ||
            msg.getCause() == 3 ||
            msg.getCause() == 6) {
          // Re-try the call that was last queued by this agent.
          RsrcMgr.instance().allocateAvailableRsrc(contact);
        }
      } // else if
      else if (state == UNAVAILABLE_STATE) {
        // In state 2, only causes 6, 5 and 1 retry allocation. Any other cause throws, which skips
        // the state change, but the finally block still runs.
        if (msg.getCause() == 6 ||
            msg.getCause() == 5 ||
            msg.getCause() == 1) {
          // Re-try the call that was last queued by this agent.
          if (rmLog.isEnabled(DEBUG)) {
            StringBuffer traceStr = new StringBuffer("processSessionCancelMsg: ");
            traceStr.append("allocating resource after session cancelled ").append(" State: ").append(getStateStr());
            rmLog.debug(traceStr.toString());
          } // if
          RsrcMgr.instance().allocateAvailableRsrc(contact);
        }
        else {
          String err = "Invalid state transition: " + msg.getDescription() +
                       " Num. Contacts:" + contacts.size() +
                       " State: " + getStateStr();
          rmLog.log("INVALID_STATE_TRANSITION",
                                new Object[] {RsrcMgr.getModuleInfo(),msg.getDescription(),
                                "Num. Contacts: " + contacts.size() +
                                " State: " + getStateStr()});
          throw(new InvalidStateTransitionException(err));
        }
      }
      else if (state == AVAILABLE_STATE) {
        // State 3 always throws for a contact on extension type 1 or 3.
        String err = "Invalid state transition: " + msg.getDescription() +
                     " Num. Contacts:" + contacts.size() +
                     " State: " + getStateStr();
        rmLog.log("INVALID_STATE_TRANSITION",
                              new Object[] {RsrcMgr.getModuleInfo(),msg.getDescription(),
                              "Num. Contacts: " + contacts.size() +
                              " State: " + getStateStr()});
        throw(new InvalidStateTransitionException(err));
      }
      else if (state == LOGOFF_STATE){
        // Re-try the call that was last queued by this agent.
        if (msg.getCause() == 5)
          RsrcMgr.instance().allocateAvailableRsrc(contact);
      }
      else if (state == IN_SESSION_STATE || state == RESERVED_STATE || state == IN_SESSION_PENDING_WORK_STATE) {
      // Causes 2, 3 and 6 go to the else branch below. Causes 4, 5, 1 and 0 restore a state. Cause
      // 7 in state 9 gives state 2 with reason 32759. Any other cause leaves newState unchanged.
      if (msg.getCause() != 2 &&
        msg.getCause() != 3 &&
        msg.getCause() != 6){

      if (msg.getCause() == 4 || msg.getCause() == 5 ||
        msg.getCause() == 1 || msg.getCause() == 0){

        // Non-IAQ contacts that are not all on the secondary line keep the agent in state 2.
        if((getNumNonIAQConsultContacts() > 0 || getNumNonIAQContacts() > 0) && !allContactsOnSecondaryLine())
        {
          if (rmLog.isEnabled(XDEBUG)){
          rmLog.debug(XDEBUG,"processSessionCancelledMsg: Agent  [" + getID() + "] has atleast one NON_IAQ/NON_IAQ_CONSULT call on his IPCC extn or a JALed call. So putting him in" +
            " NR state");
          }
          newState = UNAVAILABLE_STATE;
        }
        else{
        if(getNumSecondaryConsultContacts() == 0
           && getNumIAQContacts() == 0 && getNumIAQConsultContacts() == 0
          ){
            //set state as prevState
            newState = prevState;
          }
          else if(allContactsOnSecondaryLine()){
            if (rmLog.isEnabled(XDEBUG)){
              rmLog.debug(XDEBUG,"processSessionCancelledMsg: Agent  [" + getID() + "] has no call on his IPCC extn or a JALed call." +
               " So computing next agent state for " + msg.getCause());
            }
            newState = prevState;
          }
        }
        // Restore the state saved for the user busy case
        if (state == RESERVED_STATE && getReasonCode() == 32749) {
          // When the saved post-busy state is 3, the reason code is cleared as well.
          newState = getStatePostUserBusy();
          if (getStatePostUserBusy() == 3) {
            setReasonCode(0);
          }
        }

      }
      else if (msg.getCause() == 7 && state == RESERVED_STATE) {
        rmLog.debug("processSessionCancelledMsg: Consult call failed due to network problem");
        newState = UNAVAILABLE_STATE;
        serverReasoncode = 32759;
      }
    }
    else {
      // prevState is overwritten here according to agentUnavailRNA, and cause 2 forces both
      // prevState and newState to 2.
      if (msg.getCause() == 3) {
        call.resetJtapiMismatchCount();
      }
      if (SubsystemRmCm.agentUnavailRNA) {
        prevState = UNAVAILABLE_STATE;
      } else {
        prevState = AVAILABLE_STATE;
      }
      if (msg.getCause() == 2) {
        prevState = UNAVAILABLE_STATE;
        newState = UNAVAILABLE_STATE;
      }
      else if (getNumSecondaryConsultContacts() == 0
         && getNumIAQContacts() == 0 && getNumIAQConsultContacts() == 0) {
        if (SubsystemRmCm.agentUnavailRNA) {
          serverReasoncode = 32763;
          newState = UNAVAILABLE_STATE;
        } else {
          newState = AVAILABLE_STATE;
        }
      }
      else if (allContactsOnSecondaryLine()) {
        if (rmLog.isEnabled(XDEBUG)){
          rmLog.debug(XDEBUG,"processSessionCancelledMsg: Agent  [" + getID() + "] has no call on his IPCC extn or a JALed call." +
           " So computing next agent state for RNA.");
        }
        if (SubsystemRmCm.agentUnavailRNA) {
          serverReasoncode = 32763;
          newState = UNAVAILABLE_STATE;
        } else {
          newState = AVAILABLE_STATE;
        }
      }
      // Runs after the branches above and can override newState, but it leaves serverReasoncode as
      // they set it.
      if (state == RESERVED_STATE && msg.getCause() == 3) {
        if (SubsystemRmCm.agentUnavailRNA) {
          newState = UNAVAILABLE_STATE;
        } else {
          newState = AVAILABLE_STATE;
        }
      }
      // Re-try the call that was last queued by this agent.
      RsrcMgr.instance().allocateAvailableRsrc(contact);
    }
    } //else if
  } //outer if
    // Cleared for every outcome that gets this far, including contacts on other extension types.
    setStatePostUserBusy(0);
    // If new State gets calculated - change state
    if (newState == LOGOFF_STATE) {
      // This is checked before comparing with the current state, so an agent already in state 1
      // still goes through moveAgentToLogoff(0).
      moveAgentToLogoff(0);
    }
    else if (newState != state) {
      // -1 means no branch chose a reason, so the default NO_REASON_CODE is used.
      if(serverReasoncode == -1){
        serverReasoncode = NO_REASON_CODE;
      }
    setState(newState, serverReasoncode, NO_ESD_ID);
  }
  }
  finally {
    // Runs even when an InvalidStateTransitionException is thrown above.
    if (call != null) {
      call.sessionCancelledExecuted();
    }
  } // finally
}
    //	////////////////////////////////////////////////////////////
    //	Abstract/Override Functions
    //	////////////////////////////////////////////////////////////
    @Override
    public synchronized void processOutboundSessionEstablishedMsg(OutboundSessionEstablishedMsg msg) {
        if (rmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id).append(" .processOutboundSessionEstablishedMsg(").append(msg.getDescription()).append(
                    ")");
            rmLog.debug(XDEBUG, traceStr.toString());
        }
        Resource targetResource = RsrcMgr.instance().getResource(msg.getContactTargetId());

        String contactId = msg.getContactId();
        Contact contact = ContactMgr.getRmCmContact(contactId);
        int calltype = 6;
        if (contact != null) {
        	// The contact is assumed to be a CallContact; any other type throws
        	// ClassCastException.
        	calltype = ((CallContact) contact).getContactType();
        }
        // Check here to see if we have already posted an originated for this contact
        if ((contact != null) && (!((CallContact)contact).getPostedOriginated())) {
            if (rmLog.isEnabled(XDEBUG)) {
                String traceStr = new String("processOutboundSessionEstablishedMsg() about to post CMFireContactOriginatedEventReqMsg");
                rmLog.debug(XDEBUG, traceStr);
            }
            Vector connAgents = new Vector();
            // The originated event names only this agent as connected.
            connAgents.addElement(this);

            com.cisco.call.CallContact appContact = (com.cisco.call.CallContact) contact.getAppContact();
            CallEventData ced = new CallEventData();
            ced.setEventDevice(msg.getCallObjectData().getEventDevice()); // this agent
            if (appContact != null) {
                // only assign the call object data to direct calls
                if (appContact instanceof GenericAgentCallContact) {
                    ((GenericAgentCallContact) appContact).setCallObjectData(msg.getCallObjectData());
                }
                ced.setCallingDevice(getCallingNumber(appContact));
                ced.setOriginalCalledDevice(appContact.getOriginalCalledNumber());
                Application app = appContact.getApplication();
                // -1 marks a contact with no application.
                ced.setAppId(app != null ? app.getCfg().getId() : -1);
            }

            // the CM will build an originated event for the agent
            cmMsgQ.post(new CMFireContactOriginatedEventReqMsg(contact, this, calltype, msg
                    .getDate(), connAgents, ced));
            // Set the flag in the contact object
            ((CallContact) contact).setPostedOriginated(true);
        }
    }

    @Override
    public void processSessionTransferEndMsg(SessionTransferEndMsg msg) throws InvalidStateTransitionException {
        if (rmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id).append(" .processSessionTransferEndMsg(").append(msg.getDescription()).append(")");
            rmLog.debug(XDEBUG, traceStr.toString());
        }
        // A successful transfer needs nothing from this agent. Only a failed transfer cleans up
        // the contact.
        if (msg.isSuccess()) {
            return;
        }
        // else if the transfer ended in failure,
        //  we will cleanup the contact associated with this agent
        ContactInfo ci = getContactInfo(msg.getContactId());
        // Null when this agent no longer holds the contact; nothing is cleaned up then.
        if (ci != null) {
            cleanupContact(ci);
        }
    }

    @Override
    public void processSessionFeatureCancelledMsg(SessionFeatureCancelledMsg msg) throws
            InvalidStateTransitionException {
        if (rmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id).append(" .processSessionFeatureCancelledMsg(").append(msg.getDescription()).append(
                    " State:").append(getStateStr()).append(")");
            rmLog.debug(XDEBUG, traceStr.toString());
        }
        String contactId = msg.getContactId();
        String consultedResId = msg.getConsultedId();
        int consultingClass = msg.getConsultingClass();
        int consultedClass = msg.getConsultedClass();
        // The consulted resource is cast to Agent, so a resource of another type throws
        // ClassCastException. A null result is handled at the checks below.
        Agent consultedAgent = (Agent) RsrcMgr.instance().getResource(consultedResId);

        CallContact rmcmContact = (CallContact) ContactMgr.getRmCmContact(contactId);
        
        // Both early returns leave every agent and contact unchanged. The contact may have ended
        // before this message arrived.
        if( rmcmContact == null ){
            StringBuffer traceStr = new StringBuffer( "Ignoring SessionFeatureCancelledMsg for contactID [" );
            traceStr.append( contactId ).append( "] because the RmCmContact is NULL" );
            rmLog.debug( XDEBUG, traceStr.toString() );
            return;
            }

        // check to see if this contact exists - it could have ended before this call was made
        if (rmcmContact.getAppContact() == null) {
            StringBuffer traceStr = new StringBuffer("Ignoring SessionFeatureCancelledMsg for contactID [");
            traceStr.append(contactId).append("] because the AppFramework Contact is NULL");
            rmLog.debug(XDEBUG, traceStr.toString());
            return;
        }

        ContactInfo consultingCI = null;
        ContactInfo consultedCI = null;
        // Looked up on this agent, the consulting side. The consulted side is looked up on
        // consultedAgent further below.
        consultingCI = getContactInfo(contactId);

        // reset the consulting contact class
        if ((consultingClass == 5) ||
            (consultingClass == 4)) {
            consultingCI.setContactClass(1);
        }

        // The consulted agent is adjusted only if it exists, is logged in, and holds the consult
        // as class 3 or 4. Otherwise only this agent's side and the contact are reset.
        if ((consultedAgent != null) && Resource.isLoggedIn(consultedAgent) &&
            ((consultedClass == 3) || (consultedClass == 4))) {
                List contactList = consultedAgent.getIAQRelatedContactList();
                // A state change is computed only when the consulted agent has exactly one
                // IAQ-related contact and the class is not 4. For class 4 only the consulted
                // contact's class is reset further below.
                if (contactList.size() == 1 &&
                    (consultedClass != 4)) {
                    int currentState = consultedAgent.getState();
                    // Starts equal to the current state, so the default branch and any path that
                    // leaves newState alone cause no change.
                    int newState = consultedAgent.getState();
                    int previousState = consultedAgent.getPrevState();
                    boolean fromAutoWork = consultedAgent.workFromAutoWork;
                    boolean agentAutoAvail = consultedAgent.getAutoAvail();
                    if (rmLog.isEnabled(XDEBUG)) {
                        // Show Resource info (State, PrevState) also
                        StringBuffer traceStr = new StringBuffer("Agent ");
                        traceStr.append(id).append(" .processSessionFeatureCancelledMsg ").append("(State:").append(
                            getStateStr())
                            .append(" PrevState:").append(convertStateToStr(prevState)).append(") (ConsultedRsrc:")
                            .append(consultedAgent.getID()).append(" State:").append(convertStateToStr(currentState))
                            .append(
                            " PrevState:").append(convertStateToStr(previousState)).append(" AutoAvail:").append(
                            agentAutoAvail).append(" WorkFromAutoWork:").append(fromAutoWork).append(")");
                        rmLog.debug(traceStr);
                    }
                    switch (currentState) {
                        case 4:
                        case 5:
                        case 7:
                        case 9:
                            // From auto-work, only the state to return to is chosen: 2 or 3. When
                            // current is 9 the current state is kept; otherwise the agent drops to
                            // 2.
                            if (fromAutoWork) {
                                // the previous state depends on the RNA setting when reserved,
                                // otherwise on the auto-available setting
                                if ((currentState == 9 && SubsystemRmCm.agentUnavailRNA) ||
                                        (currentState != 9 && !agentAutoAvail)) {
                                    consultedAgent.setPrevState(2);
                                }
                                else {
                                    consultedAgent.setPrevState(3);
                                }
                                consultedAgent.prevStateSet = true;
                                if (currentState != 9) {
                                    newState = UNAVAILABLE_STATE;
                                }
                            }
                            else if (previousState == 8) {
                                if( currentState == 9 ) {
                            	newState = WORK_STATE;
                                }
                                else if( currentState == 7 ) {
                                    consultedAgent.setPrevState(consultedAgent.getOrigPrevState());
                                    consultedAgent.prevStateSet = true;
                                    newState = UNAVAILABLE_STATE;
                                }
                                else {
                                    consultedAgent.setPrevState(2);
                                    consultedAgent.prevStateSet = true;
                                newState = UNAVAILABLE_STATE;
                            }
                                }
                            else {
                                // In every other case the agent simply returns to its recorded
                                // previous state.
                                newState = previousState;
                            }

                            break;
                        case 6:
                            // State 6 always becomes 1.
                            newState = LOGOFF_STATE;
                            break;
                        default:
                            if (rmLog.isEnabled(DEBUG)) {
                                StringBuffer traceStr = new StringBuffer("Agent ");
                                traceStr.append(id).append(
                                    " does not require a state change because not in TALKING/RESERVED state.");
                                rmLog.debug(traceStr.toString());
                            }
                            break;
                    }   // switch(currentState)

                    // rCode is 32749 only when the new state is 1, 2 or 3, and 0 otherwise. The
                    // state is set before the reason code.
                    if (newState != currentState) {
                        int rCode = 0;
                        if (newState == UNAVAILABLE_STATE || newState == LOGOFF_STATE ||
                            newState == AVAILABLE_STATE) {
                            rCode = 32749;
                        }
                        if (rmLog.isEnabled(XDEBUG)) {
                            rmLog.debug(
                                "New state for ConsultedAgent " + consultedAgent.getID() + " is "
                                    + convertStateToStr(newState) + " with reason code " + rCode);
                        }
                        consultedAgent.setStatePostUserBusy(newState);
                        consultedAgent.setReasonCode(rCode);
                    } // newState != currentState
                }
            consultedCI = consultedAgent.getContactInfo(contactId);
            if (consultedCI != null) {
                consultedCI.setContactClass(1);
            }
        }

        // Contact type 0 is kept; every other type becomes 1.
        if (rmcmContact.getContactType() != 0) {
            rmcmContact.setContactType(1);
        }

        // see if there's a consulting contact to remove, and remove it
        CallContact parentContact = rmcmContact.getParentContact();
        // Unlinks parent and child on both sides before the contact is marked cancelled and its
        // session promoted.
        if (parentContact != null) {
            parentContact.setChildContact(null, false);
        }

        rmcmContact.setParentContact(null, false);
        rmcmContact.setCancelled(true);
        // promote the contact's session back to its parent's state
        Session session = rmcmContact.getAppContact().getSession();
        try {
            session.promote();
            if (rmLog.isEnabled(XDEBUG)) {
                rmLog.debug("Session after promotion: " + session.toString());
            }
        }
        catch (IllegalSessionStateException ex) {
            rmLog.log("ILLEGAL_SESSION_STATE_EXCEPTION", new Object[]{RsrcMgr.getModuleInfo(), ex,
                                                                    session});
        }

        if (rmLog.isEnabled(XDEBUG)) {
            StringBuffer str = new StringBuffer("Agent ");
            str.append(id).append(" processSessionFeatureCancelledMsg after being processed ").append(
                    " ContactType:").append(RIMgr.getContactClass(rmcmContact.getContactType())).
                    append(" ConsultingClass:").
                    append(RIMgr.getContactClass(consultingCI.getContactClass())).
                    append(" ConsultingState:").append(getStateStr()).
                    append(" ConsultedClass:").append(
                    (consultedCI != null ? RIMgr.getContactClass(consultedCI.getContactClass()) : "Unknown")).
                    append(" ConsultedState:").
                    append(consultedAgent != null ? consultedAgent.getStateStr() : "Unknown");
            rmLog.debug(str.toString());

        }
    }   // processSessionFeatureCancelledMsg(SessionFeatureCancelledMsg msg)

    /**
     * Sends a message to the CTI Server
     */
    protected void postCTIMessage(CTIMgrMsg msg) {
        if (rmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id).append(" .postCTIMessage(").append(msg.getDescription()).append(")");

            rmLog.debug(XDEBUG, traceStr.toString());
        }

        if (rmLog.isEnabled(DEBUG)) {
            StringBuffer traceStr = new StringBuffer("Posting msg ");
            traceStr.append(msg.getDescription()).append(" in CTI Server's message queue");

            rmLog.debug(traceStr.toString());
        }

        // The CTI queue is fetched from RsrcMgr on every post, so the field always holds the queue
        // last used.
        ctiMsgQ = RsrcMgr.instance().getCTIMsgQ();
        ctiMsgQ.post(msg);
    }

    /**
     * Invokes the RM workflow once for each ESD of this agent
     */
    protected void invokeRMWf() {
        if (rmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id).append(" .invokeRMWf()");

            rmLog.debug(XDEBUG, traceStr.toString());
        }

        WFWorkflowTask task = null;
        WFContext context = null;

        WFInvoker invoker = RsrcMgr.instance().getInvoker();
        try {
            // One RM workflow task per ESD, each given this resource id and that ESD id in its
            // private context.
            Iterator i = getAllEsdOrderPairs();
            while (i.hasNext()) {
                Resource.EsdOrderPair pair = (Resource.EsdOrderPair) i.next();
                int esdID = pair.getId();
                task = invoker.createWorkflowTask(RsrcMgr.instance().getRmWf());
                context = task.getContextPrivate();
                try {
                    // fill in the values that this workflow instance will try to use
                    context.setValue(RsrcMgr.instance().resIDPrivIndex, id);
                    context.setValue(RsrcMgr.instance().esdIDPrivIndex, esdID);
                }
                catch (IllegalArgumentException e) {
                    // If we failed to setup the Context Objects, skip this ESD
                    rmLog.log("ERROR_CONFIGURING_WF", new Object[]{RsrcMgr.getModuleInfo(),
                                                                 "Unable to set private ctx variables", Integer.valueOf(esdID), id, e});
                    // A context that cannot be filled skips only this ESD. The remaining ESDs are
                    // still invoked.
                    continue;
                }

                // A WFException here stops the whole loop. ESDs after the failing one are not
                // invoked.
                invoker.invoke(task, true);
            }
        }
        catch (WFException e) {
            // If there is a problem during invocation, make the resource available to the ESDs again
            synchronized (RsrcMgr.instance().getResourceMeshListGroup()) {
                // Runs under the resource mesh list group lock, the same object other code
                // synchronizes on when changing availability.
                makeRsrcAvailableToESDs();
            }
            rmLog.log("ERROR_INVOKING_WF", new Object[]{RsrcMgr.getModuleInfo(), e});
        }
    }

    public boolean isIAQContact(String contactID) {
        // getContactInfo may return null or a non-ContactInfo; both yield false. Only class 0
        // counts as IAQ.
        Object ob = getContactInfo(contactID);
        ContactInfo ci = null;
        if (ob != null) {
            if (ob instanceof ContactInfo) {
                ci = (ContactInfo) ob;
                if (ci.getContactClass() == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Returns the number of IAQ contact within the contacts Map for this Agent
     */
    private int getNumIAQContacts() {
        // Scans every entry on each call. The five counters below differ only in the class value
        // they match: 5, 3, 2, 4 and 1.
        int count = 0;
        ContactInfo ci = null;

        Iterator i = contacts.values().iterator();
        while (i.hasNext()) {
            ci = (ContactInfo) i.next();
            if (ci.getContactClass() == 0) {
                ++count;
            }
        }
        return count;
    }

    /** Returns the number of IAQ Consult contacts within the contacts Map for this Agent
     */
    private int getNumIAQConsultContacts() {
        int count = 0;
        ContactInfo ci = null;

        Iterator i = contacts.values().iterator();
        while (i.hasNext()) {
            ci = (ContactInfo) i.next();
            if (ci.getContactClass() == 5) {
                ++count;
            }
        }
        return count;
    }

    /** Returns the number of Secondary Consult contacts within the contacts Map for this Agent
     */
    private int getNumSecondaryConsultContacts() {
        int count = 0;
        ContactInfo ci = null;

        Iterator i = contacts.values().iterator();
        while (i.hasNext()) {
            ci = (ContactInfo) i.next();
            if (ci.getContactClass() == 3) {
                ++count;
            }
        }
        return count;
    }

    /** Returns the number of Primary Consult contacts within the contacts Map for this Agent
     */
    private int getNumPrimaryConsultContacts() {
        int count = 0;
        ContactInfo ci = null;

        Iterator i = contacts.values().iterator();
        while (i.hasNext()) {
            ci = (ContactInfo) i.next();
            if (ci.getContactClass() == 2) {
                ++count;
            }
        }
        return count;
    }

    /** Returns the number of NonIAQ Consult contacts within the contacts Map for this Agent
     */
    private int getNumNonIAQConsultContacts() {
        int count = 0;
        ContactInfo ci = null;

        Iterator i = contacts.values().iterator();
        while (i.hasNext()) {
            ci = (ContactInfo) i.next();
            if (ci.getContactClass() == 4) {
                ++count;
            }
        }
        return count;
    }

    /** Returns the number of NonIAQ contacts within the contacts Map for this Agent
     */
    private int getNumNonIAQContacts() {
        int count = 0;
        ContactInfo ci = null;

        Iterator i = contacts.values().iterator();
        while (i.hasNext()) {
            ci = (ContactInfo) i.next();
            if (ci.getContactClass() == 1) {
                ++count;
            }
        }
        return count;
    }

    /** Returns true if the Agent is involved into an Outbound Preview.
     */
    private boolean IsAgentOnOBPreview() {
        boolean onPreview = false;
        ContactInfo ci = null;

        // Checks every contact with no early exit. One contact with ACMI call type 18 is enough to
        // return true.
        Iterator i = contacts.values().iterator();
        while (i.hasNext()) {
            ci = (ContactInfo) i.next();
            // extract the call type from the Contact
            Contact contact = ContactMgr.getRmCmContact(ci.getContactId().toString());
            if (rmLog.isEnabled(XDEBUG)) {
                rmLog.debug(XDEBUG, "IsAgentOnOBPreview() Call ID is : " + ci.getContactId().toString());
                rmLog.debug(XDEBUG, "IsAgentOnOBPreview() Call type is : " +
                        ((CallContact) contact).getACMICallType());
            }
            // this was an Outbound Preview therefore now this flag will hold to true
            if (((CallContact) contact).getACMICallType() == CallContact.CALLTYPE_RESERVATION) {
                onPreview = true;
            }
        }
        if (rmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("Agent.");
            traceStr.append("IsAgentOnOBPreview results in :").append(onPreview);

            rmLog.debug(XDEBUG, traceStr.toString());
        }
        return onPreview;
    }

    /**
     * Reserves this agent for the offered contact and interrupts the contact's
     * application task; if the contact has no task yet, the next contact is
     * offered instead.
     */
    private void contactOffered(Contact ct) {
        if (rmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id).append(" .contactOffered(").append(ct.getICDContactID()).append("[").append(
                    ct.getICDContactIDStr()).append("])");

            rmLog.debug(XDEBUG, traceStr.toString());
        }
        // Prepare for 'task' interruption
        com.cisco.contact.Contact appContact = ct.getAppContact();
        Channel channel = null;
        boolean appTaskNull = true;

        // Loops until an offered contact has an application task. A contact without one is
        // skipped, and the agent is offered to the next contact from ContactMgr. The continue
        // after scheduling always ends the loop, because appTaskNull is already false by then.
        while (appTaskNull) {
            ApplicationTask appTask = appContact.getTask();
            if (appTask != null) {
                appTaskNull = false;
                //make sure the contact is still "around"
                try {
                    channel = appContact.getChannel(CallControlChannel.class);
                }
                catch (ContactInactiveException e) {
                    if (rmLog != null && rmLog.isEnabled(DEBUG)) {
                        StringBuffer traceStr = new StringBuffer("Agent: ");
                        traceStr.append(this).append(" is offered a contact: ").append(ct.getICDContactID()).append(
                                ", but the contact has terminated");
                        rmLog.debug(traceStr.toString(), e);
                    }
                    // The contact ended before reservation. Local state has not yet been set to 9,
                    // so getState() is the state before the offer, and that state is reported back
                    // to RsrcMgr before giving up.
                    RsrcMgr.instance().updateAgentState(id, getState());
                    return;
                }

                // The contact is recorded with class 0, the class isIAQContact and
                // getNumIAQContacts count. This happens before the state change below, so the
                // contact is already known when the reserved state is published.
                addContact(ct, 0, null, false);

                // Fixes the state the agent returns to once the reservation ends to 3.
                // prevStateSet marks it as chosen here and not overwritten.
                prevState = AVAILABLE_STATE;
                prevStateSet = true;

                int esdID = ((CallContact) ct).getSelectedEsd().getID();
                // Moves this agent to 9 for the contact's selected ESD, tagged with the parent
                // contact id.
                setStateWithContactID(9, Resource.NO_REASON_CODE, esdID, getParentContactId(ct));

                // Final copies are needed because the anonymous Runnable below captures them.
                final int finalEsdID = esdID;
                final Contact contact = ct;
                boolean notInterrupted = true;
                while( notInterrupted ) {
                    if( rmLog != null && rmLog.isEnabled( LogLevels.DEBUG ) ) {
                        StringBuffer traceStr = new StringBuffer( "Task: " );
                        traceStr.append( appTask.getTask().getID() ).append( " Ready to interrupt the Application task. " ).
                           append( "[Resource = " ).append( this ).append( ", " ).
                           append( "Selected Esd = " ).append( finalEsdID ).append( ", " ).
                           append( "Contact = " ).append( ct.getICDContactIDStr() ).append( "]" );
                        rmLog.debug( traceStr.toString() );
                        }

                    try {
                        // The interrupt runs on the interrupt executor, not on the offering
                        // thread. If execute() itself throws InterruptedException, the outer loop
                        // submits the same Runnable again. notInterrupted is cleared only once the
                        // executor has accepted it, so one offer schedules exactly one
                        // interrupting Runnable.
                        RsrcMgr.instance().getInterruptExecutor().execute("INTERRUPT_RSRC_AVAIL", new Runnable() {
                            @Override
                            public void run() {
                                // Retries only while interrupt() throws InterruptedException.
                                // Every other outcome ends the Runnable: success returns at once,
                                // an inactive task falls through to the return below, and any
                                // other exception releases the agent.
                                while (true) {
                                     if (rmLog != null && rmLog.isEnabled(DEBUG)) {
                                        StringBuffer traceStr = new StringBuffer("Task: ");
                                        traceStr.append(appTask.getTask().getID()).append(
                                           " Start interrupting the task.");
                                        rmLog.debug(traceStr.toString());
                                        }
                                     try {
                                         appTask.interrupt(new ResourceAvailableInterruption(finalEsdID, Agent.this));
                                         if (rmLog != null && rmLog.isEnabled(DEBUG)) {
                                            StringBuffer traceStr = new StringBuffer("Task: ");
                                            traceStr.append(appTask.getTask().getID()).append(
                                              " Interrupting the task has been successful.");
                                            rmLog.debug(traceStr.toString());
                                            }
                                         return;
                                         }
                                     catch (InterruptedException e) {
                                         if (rmLog != null && rmLog.isEnabled(DEBUG)) {
                                            StringBuffer traceStr = new StringBuffer("Task: ");
                                            traceStr.append(appTask.getTask().getID()) .append(
                                               " Interrupt attempt failed b/c another thread has interrupted this thread");
                                            rmLog.debug(traceStr.toString(), e);
                                            traceStr = new StringBuffer("Task: ");
                                            traceStr.append(appTask.getTask().getID()).append(
                                                " Try to re-interrupt the task.");
                                            rmLog.debug(traceStr.toString());
                                            }
                                         // retry the interruption
                                         continue;
                                         }
                                     catch (ApplicationTaskInactiveException e) {
                                         // If the app task has ended, we stop trying to interrupt it
                                         if (rmLog != null && rmLog.isEnabled(DEBUG)) {
                                             StringBuffer traceStr = new StringBuffer();
                                             traceStr.append("Task: ").append(appTask.getTask().getID()).append(
                                                " Stop trying to interrupt the task b/c it has terminated");
                                             rmLog.debug(traceStr.toString(), e);
                                             }
                                         }
                                     catch (Exception e) {
                                             // we log the failure to interrupt the task
                                             if (rmLog != null) {
                                                 rmLog.log("INTERRUPT_APP_TASK_FAILED", new Object[]{RsrcMgr.getModuleInfo(), e});
                                                }
                                             // Any other failure hands the agent back to the pool
                                             // by cancelling its session for this contact with
                                             // code 5. Without this the agent would stay reserved
                                             // for a contact whose task never learns of it.
                                             if (rmLog != null && rmLog.isEnabled(DEBUG)) {
                                                 StringBuffer traceStr = new StringBuffer("Task: ");
                                                 traceStr.append(appTask.getTask().getID()).append(
                                                         " Release agent: ").append(Agent.this).append(
                                                         " to the resource pool b/c ").append(
                                                         "the task could not be interrupted");
                                                 rmLog.debug(traceStr.toString(), e);
                                                 }
                                             // release the agent from this session
                                             RsrcMgr.instance().cancelSession(Agent.this, contact,
                                                     5);
                                         }
                                         // Reached after ApplicationTaskInactiveException or any
                                         // other exception. Neither case is retried.
                                         return;
                                     }
                                }
                            });
                        notInterrupted = false;
                        }   // try
                    catch (InterruptedException e) {
                        if (rmLog != null && rmLog.isEnabled(DEBUG)) {
                            StringBuffer traceStr = new StringBuffer("Task: ");
                            traceStr.append(appTask.getTask().getID()).append(
                                " Can't get the Executor to run the task to interrupt the Application Task");
                            rmLog.debug(traceStr.toString(), e);
                            traceStr = new StringBuffer("Task: ");
                            traceStr.append(appTask.getTask().getID()).append(" Try to interrupt the task again.");
                            rmLog.debug(traceStr.toString());
                            }
                        }
                    } // while
                // the interruption has been scheduled, nothing else to offer
                continue;
                }

            // A null result means no contact is waiting. The agent's current state is then
            // re-published and the offer ends.
            ct = ContactMgr.instance().offerResource(this);

            if (ct == null) {
                RsrcMgr.instance().updateAgentState(id, getState());
                return;
            }
            appContact = ct.getAppContact();
        }
    } // contactOffered(Contact ct)

	////////////////////////////////////////////////////////
	// Implements the Resource.availableAgentOffered() method
    /**
    * Reserves this Agent for an available-agent type of offer;
    * if the reservation fails, the contact is queued again.
    */
    @Override
    public void availableAgentOffered(com.cisco.wf.subsystems.rmcm.Contact contact) {
        if (rmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id).append(" .availableAgentOffered(").append(contact.getICDContactID())
            .append("[").append(contact.getICDContactIDStr()).append("])");

            rmLog.debug(XDEBUG, traceStr.toString());
        }

       // A true result means RsrcMgr accepted state 9 for this agent. The agent is then removed
       // from every ARL before the contact is handled, so no second contact can be offered to it
       // meanwhile.
       if( RsrcMgr.instance().updateAgentState(id,9) ) {
            // Have to remove resource while cannot be offered additional calls
            removeRsrcFromAllArls();
            contactOffered(contact);
			}
        else
			{
			// Reservation failed, thus release the contact
            if (rmLog.isEnabled(DEBUG)) {
               rmLog.debug(DEBUG, "availableAgentOffered(): Deallocating contact as agent " + id + " reserve fails.");
               }
            // When the reservation is refused, the contact is released from this agent and queued
            // again. The agent itself is left as it was.
            ContactMgr.instance().deAllocateAndQueueContact((CallContact) contact);
			}
    }
	/**
	 * Carries the logoff arguments so that logOffAgent can run on the agent login executor instead
	 * of on the caller's thread.
	 */
	private class AgentLogOffJob implements Runnable
	{
		private int reasonCode;	
		private CTIMgrResponseMsg confMsg;
		
		public AgentLogOffJob(int reasonCode, CTIMgrResponseMsg confMsg)
		{
			this.reasonCode = reasonCode;
			this.confMsg = confMsg;
		}
		
		public void run(){
			logOffAgent(reasonCode, confMsg);
		}
	}
	

	public void moveAgentToLogoff(int reasonCode)
	{
		moveAgentToLogoff(reasonCode, null);
	}

	/**
	 * Logoff is asynchronous: the job is queued on the agent login executor and this method
	 * returns before the agent's state changes.
	 */
	private void moveAgentToLogoff(int reasonCode, CTIMgrResponseMsg confMsg)
	{
		AgentLogOffJob logOffJob = new AgentLogOffJob(reasonCode, confMsg);
		RsrcMgr.instance().getAgentLoginExecutor().execute(logOffJob);
	}
	
	private void logOffAgent(int reasonCode, CTIMgrResponseMsg confMsg){
    	if (rmLog.isEnabled(XDEBUG)) {
			StringBuffer traceStr  = new StringBuffer("Agent ");
			traceStr.append(id).
				append(" .moveAgentToLogoff(").append(reasonCode).append(")");
    		rmLog.debug(XDEBUG, traceStr.toString());
    	}
    	// State 1 is the state set further down, so a repeated logoff request returns here without
    	// doing anything.
    	if(state == LOGOFF_STATE) {
	    	if (rmLog.isEnabled(XDEBUG)) {
				StringBuffer traceStr  = new StringBuffer("Agent : ");
				traceStr.append(id).
					append(" is already in LOGOFF state");
	    		rmLog.debug(XDEBUG, traceStr.toString());
	    	}
    		return;
    	}
    	// The logoff steps run under the agent's lock, so synchronized methods such as
    	// checkContacts never see the agent halfway through them.
    	synchronized(this) {
        	// An agent is removed from its ARLs only when it is in state 3.
        	if(state == AVAILABLE_STATE) {
        		// take the agent out of every ARL before logging it off
        		removeRsrcFromAllArls();
        	}
        	RIMgr.instance().shutdownAddr(iaqExtn);
        	setDeviceState(1);
        	
        	// reset the contacts associated stat and log the state
        	IAQRealTimeDataManager.instance().resetNumHandledAssociatedContactsStat(id);
        	IAQRealTimeDataManager.instance().resetNumPresentedAssociatedContactsStat(id);

        	setState(LOGOFF_STATE, reasonCode, NO_ESD_ID, confMsg);
        	RIMgr.instance().removeAgentToTerminalMapping(id);
        	AgentStateManager.getInstance().logout(id);
    	}
	}
	
	/**
	 * Returns -1 when no ContactInfo is stored for the id.
	 */
	public int getContactClass(String id) {
		Object ob = getContactInfo(id);
		ContactInfo ci = null;
		if (ob != null && (ob instanceof ContactInfo)) {
			ci = (ContactInfo)ob;
		} else {
			return -1;
		}
		return ci.getContactClass();
	}
	
	public int getContactClass(int id) {
		Object ob = getContactInfo(id);
		ContactInfo ci = null;
		if (ob != null && (ob instanceof ContactInfo)) {
			ci = (ContactInfo)ob;
		} else {
			return -1;
		}
		return ci.getContactClass();
	}
	
	protected ContactInfo addContact(Contact ct, int contactType, CallEventData callObjData, boolean isConnected) {
    	if (rmLog.isEnabled(XDEBUG)) {
			StringBuffer traceStr  = new StringBuffer("Agent ");
			traceStr.append(id).
				append(" .addContact(").append(ct.getICDContactID()).
				append(" [").append(ct.getICDContactIDStr()).append("], ").
				append(RIMgr.getContactClass(contactType)).append(", ");
			// If the call id's string form is null, -1 is written to the trace instead.
			if (callObjData == null) {
				traceStr.append("null");
			} else if (callObjData.getCallID().toString() != null) {
				traceStr.append(callObjData.getCallID().toString());
			} else {
				traceStr.append(-1);
			}
			traceStr.append(", ").append(isConnected).
				append(")");
    		rmLog.debug(XDEBUG, traceStr.toString());
    	}

		ContactInfo ci = super.addContact(ct, contactType, isConnected);
		ci.setCallObjectData(callObjData);
		super.updateContactExtTypeMap(ct.getICDContactID(), callObjData);
		return ci;
	}
	
	/**
	 * This returns the live Vector, not a copy; changes made by callers affect this agent's list.
	 */
	public Vector getActiveCalls()
	{
		return activeCalls;
	}

	/**
	 * Device state 3 is set whenever the list is empty after the removal, even if the call was not
	 * in the list.
	 */
	public void removeActiveCall(String call)
	{
    	if (rmLog.isEnabled(XDEBUG)) {
			StringBuffer traceStr  = new StringBuffer("Agent ");
			traceStr.append(id).
				append(" .removeActiveCall(").append(call).append(")");
    		rmLog.debug(XDEBUG, traceStr.toString());
    	}
		activeCalls.removeElement(call);
		if (activeCalls.size() == 0) {
			setDeviceState(3);
		}
	}

	/**
	 * Returns false when no primary consult id is set. Every element of activeCalls is cast to
	 * String.
	 */
	public boolean isPrimaryConsultContactIdInActiveCalls() {
		boolean found = false;
		String callId = null;
		if (primaryConsultContactIdStr == null) {
			if (rmLog.isEnabled(XDEBUG)) {
				StringBuffer traceStr  = new StringBuffer("Agent ");
				traceStr.append(id).
					append(".primaryConsultIdStr is null");
				rmLog.debug(XDEBUG, traceStr.toString());
			}
			return false;
		}
		for (int i =0; i < activeCalls.size(); i++) {
			callId = (String)activeCalls.elementAt(i);
			if (callId.equals(primaryConsultContactIdStr)) {
				if (rmLog.isEnabled(XDEBUG)) {
					StringBuffer traceStr  = new StringBuffer("Agent ");
					traceStr.append(id).
						append(".primaryConsultId found in Agent's activeCalls list");
					rmLog.debug(XDEBUG, traceStr.toString());
				}
				found = true;
				break;
			}
		}//for
		if ((found == false) &&
			(rmLog.isEnabled(XDEBUG))) {
			StringBuffer traceStr  = new StringBuffer("Agent ");
			traceStr.append(id).
				append(".primaryConsultId NOT found in Agent's activeCalls list");
			rmLog.debug(XDEBUG, traceStr.toString());
		}
		return found;
	}
	
	/**
	 * The new contact is added before the old one is removed.
	 */
	public void replaceContact(
			String oldCtId, Contact newCt, int newCallClass, CallEventData newCallObjData, boolean connected)
	{
		addContact(newCt, newCallClass, newCallObjData, connected);
		removeContact(oldCtId);
	}
	
	/**
	 * A call id already in the list is not added twice. call must be non-null, and device state 2
	 * is set whenever the list is non-empty afterwards, even for a duplicate.
	 */
	public void addActiveCall(String call)
	{
    	if (rmLog.isEnabled(XDEBUG)) {
			StringBuffer traceStr  = new StringBuffer("Agent ");
			traceStr.append(id).
				append(" .addActiveCall(").append(call).append(")");
    		rmLog.debug(XDEBUG, traceStr.toString());
    	}
		boolean addCall = true;
		for(int i=0; i<activeCalls.size(); i++) {
			String curCall = (String)activeCalls.elementAt(i);
			if(call.equals(curCall)) { 
				addCall = false;
			}
		}
		if(addCall)
			activeCalls.addElement(call);
		if(activeCalls.size() > 0)
			setDeviceState(2);
	}

	/**
	 * Each id is followed by a space, for example "c1 c2 "; with no active calls the result is "".
	 */
	private String getAllActiveCallsStr() {
		String calls = "";
		for (int i = 0; i < activeCalls.size(); i++) {
			calls = calls + (String)activeCalls.elementAt(i) + " ";
		}
		return calls;
	}
	
	/**
	 * Checks the agent's contacts against the provider when the agent has been
	 * reserved longer than the configured threshold, or when it is in a session
	 * or a pending session.
	 */
	public synchronized void checkContacts(boolean bCleanup) {
		if (rmLog.isEnabled(XDEBUG)) {
			rmLog.debug(XDEBUG, "Checkcontacts for agent: " + id);
		}
		// A cleanup request passes a mismatch count of 1, a plain check passes 0.
		int mismatchCount = bCleanup ? 1 : 0;
		// Outside state 9, or with reason code 32747, only agents in states 4 to 7 are checked. In
		// state 9 otherwise, the check runs only once the time in that state is strictly greater
		// than the threshold.
		if (getState() != RESERVED_STATE || reasonCode == 32747){
			if (isAgentInSessionOrInSessionPending()){
				checkContactsAgainstProvider(mismatchCount);
			}
		} else {
			// reserved: check only once the time spent in this state exceeds the threshold
			long duration = 
				IAQRealTimeDataManager.instance().getRsrcDurationInState(id);
			if (rmLog.isEnabled(DEBUG)) {
				rmLog.debug(DEBUG,
						"checkContacts(), agent's Reserved duration:" + duration +
						" Threshold:" + SubsystemRmCm.instance().getReservedDurationThreshold());
			}
			if (duration > SubsystemRmCm.instance().getReservedDurationThreshold()){
				checkContactsAgainstProvider(mismatchCount);
			}
		}
	}

	private boolean isAgentInSessionOrInSessionPending() {
		return ((getState() == IN_SESSION_STATE) ||
				(getState() == IN_SESSION_PENDING_WORK_STATE) ||
				(getState() == IN_SESSION_PENDING_UNAVAILABLE_STATE) ||
				(getState() == IN_SESSION_PENDING_LOGOFF_STATE));
	}
	
	/**
	 * Hands the agent's contacts to the call control observer for comparison
	 * with the provider.
	 */
	public void checkContactsAgainstProvider(int mismatchCount) {
		Iterator contacts = getContacts();
		RIMgr.instance().getRmCmCallControlObserver().checkContactsAgainstProvider(mismatchCount, contacts, this);
	}
	
	public void cleanupContact(ContactInfo ci) 
	{
		Date date = new Date();
		Contact ct = ci.getContactObj();
		
		rmLog.log("CLEANUP_STUCK_CONTACT", new Object[]{ct.getICDContactIDStr(), getIaqExtension(), "cleanupContact"});
		
		// In state 9 the pending session is cancelled and the contact is cleaned up with true. In
		// every other state a terminated message is posted to the RM queue and cleanup is passed
		// false. Both branches cast the contact to CallContact and remove its id from the active
		// calls.
		if (getState() == RESERVED_STATE) {
			// reserved: cancel the pending session
			RsrcMgr.instance().cancelSession(this, ct, 4);
			removeActiveCall(ct.getICDContactIDStr());
			((CallContact)ct).addConnectedResource(this);
			ContactMgr.cleanupContact(ct.getICDContactIDStr(), true);
		} else {
			SessionTerminatedMsg tMsg = new SessionTerminatedMsg(this, id, 
					ct.getICDContactIDStr(), 
					1, 
					ci.getContactClass(),
					null,
					date);
			RsrcMgr.instance().getRmMsgQ().post(tMsg);
			removeActiveCall(ct.getICDContactIDStr());
			ContactMgr.cleanupContact(ct.getICDContactIDStr(), false);                
		}
	}
	

	/**
	 * Sets ResourceUnAvailableInterruption for the contact if it is allocated to this
	 * agent in the QUEUED_ALLOCATED state; otherwise logs an invalid state transition.
	 * 
	 * @param queuedCt the queued contact
	 *            , deviceExtn (used if device being removed from group)
	 *            
	 */
	private void checkAndSetResourceUnAvailableInterrupt(final CallContact queuedCt, final String deviceExtn) {
		if ((rmLog != null) && rmLog.isEnabled(DEBUG)) {
			StringBuffer traceStr = new StringBuffer(
					"Agent:checkAndSetResourceUnAvailableInterrupt while in RESERVED.");
			traceStr.append(" Agent ID: ");
			traceStr.append(getID());
			rmLog.debug(traceStr.toString());
		}
		
		// Contact state is read when the job runs on the interrupt executor, not when it is
		// scheduled.
		Runnable job = new Runnable()
		{
			public void run() {
				if ((rmLog != null) && rmLog.isEnabled(DEBUG)) {
					StringBuffer traceStr =
							new StringBuffer(
									"Agent:checkAndSetResourceUnAvailableInterrupt Running the job.");
					rmLog.debug(traceStr.toString());
				}
				 if (queuedCt != null && (queuedCt.getAllocatedResource() == Agent.this)
                    && (queuedCt.getIaqState() == Queuable.QUEUED_ALLOCATED) && !RIMgr.instance().isSecondaryExtn(deviceExtn)) {
					// false makes the second job run inline, since this code is already on the
					// interrupt executor thread.
					setResourceUnAvailableInterrupt(false); // run in the same thread
				} else {
					StringBuffer err =
							new StringBuffer(
									"Invalid agent state: in RESERVED state at least one contact must be in ").append("QUEUED_ALLOCATED queued state and allocated resource must be :")
									.append(Agent.this.toString()).append(" ::Current State: ").append(
											 Agent.this.getStateStr())
									.append(" QUEUED_ALLOCATED contact: " + queuedCt);

					rmLog.log("INVALID_STATE_TRANSITION", new Object[]{RsrcMgr.getModuleInfo(), err,
							" State: " + Agent.this.getStateStr()});
				}
			}// run
		}; // runnable implementation
		
		
		// If execute is interrupted, the failure is only logged and the job does not run.
		try
		{
			// use interrupt executor
			RsrcMgr.instance().getInterruptExecutor()
				.execute("INTERRUPT_RSRC_UN_AVAIL", job);
		}
		catch (InterruptedException e)
		{
			if ((rmLog != null)) {
				rmLog.log("INTERRUPT_APP_TASK_FAILED", new Object[]{RsrcMgr.getModuleInfo(), e});
			}
		}
		
	} // checkAndSetResourceUnAvailableInterrupt
	
	private void setResourceUnAvailableInterrupt() {
		setResourceUnAvailableInterrupt(true); // by default use executor
	}
	
	private void setResourceUnAvailableInterrupt( boolean bUseRsrcMgrInterruptExecutor) {
		if ((rmLog != null) && rmLog.isEnabled(DEBUG)) {
			StringBuffer traceStr = new StringBuffer(
					"Agent:setResourceUnAvailableInterrupt while in RESERVED / Logoff.  Creating a new Runnable. ");
			traceStr.append("Flag bUseRsrcMgrInterruptExecutor : ");
			traceStr.append(bUseRsrcMgrInterruptExecutor);
			traceStr.append(" Agent ID: ");
			traceStr.append(getID());
			rmLog.debug(traceStr.toString());
		}
		
		Runnable job = new Runnable()
		{
			public void run()
			{
				if ((rmLog != null) && rmLog.isEnabled(DEBUG))
				{
					StringBuffer traceStr =
						new StringBuffer(
							"Agent:setResourceUnAvailableInterrupt:  Running the Job");
					traceStr.append(" Agent ID: ");
					traceStr.append(getID());
					rmLog.debug(traceStr.toString());
				}
				
				
				ContactInfo ci = null;
				CallContact callCt = null;
				CallContact ct = null;
				int esdID = -1;
				// Takes the first CallContact allocated to this agent; if several match, the map's
				// iteration order decides which one.
				for (Iterator i = contacts.values().iterator(); i.hasNext(); )
				{
					ci = (ContactInfo) i.next();
					if (ci.getContactObj() instanceof CallContact)
					{
						callCt = (CallContact) ci.getContactObj();
						if (callCt.getAllocatedResource() == Agent.this)
						{
							ct = callCt;
							break;
						}
					}
				}
				
				if (ct != null)
				{
					com.cisco.contact.Contact appContact = ct.getAppContact();
					ApplicationTask appTask = appContact.getTask();
					try
					{
						// The task is interrupted only if the contact reaches the connecting state
						// within the wait; otherwise only a debug line is written.
						if (isContactConnecting(ct)) {
							
							if ((rmLog != null) && rmLog.isEnabled(DEBUG))
							{
								rmLog.debug("Agent: isContactConnecting is true.Contact is in connecting state. Hence going to interrupt ");
							}
							
							appTask.interrupt(new ResourceUnAvailableInterruption(Agent.this));
							if ((rmLog != null) && rmLog.isEnabled(DEBUG))
							{
								StringBuffer traceStr = new StringBuffer(
										"Task: ");
								traceStr.append(appTask.getTask().getID()).
								append(" setting ResourceUnAvailableInterruption has been successful.");
								rmLog.debug(traceStr.toString());
							}
							
						} else {
							if ((rmLog != null) && rmLog.isEnabled(DEBUG))
							{
								StringBuffer traceStr = new StringBuffer(
										"Task: ");
								traceStr
									.append(appTask.getTask().getID())
									.append(" canceled setting ResourceUnAvailableInterruption . Contact is not in connecting state.");
								traceStr.append(" Contact : ");
								traceStr.append(ct);
								rmLog.debug(traceStr.toString());
							}
						}
						
					}
					catch (InterruptedException e)
					{
						if ((rmLog != null))
						{
							rmLog.log("INTERRUPT_APP_TASK_FAILED", new Object[]{RsrcMgr.getModuleInfo(), e});
						}
					}
					catch (ApplicationTaskInactiveException e)
					{
						if ((rmLog != null) && rmLog.isEnabled(DEBUG))
						{
							StringBuffer traceStr = new StringBuffer();
							traceStr.append("Task: ").append(appTask.getTask().getID())
							.append("setting ResourceUnAvailableInterruption failed b/c task has terminated");
							rmLog.debug(traceStr.toString(), e);
						}
					}
					catch(Exception e)
					{
						if (rmLog != null)
						{
							rmLog.log("INTERRUPT_APP_TASK_FAILED", new Object[]{RsrcMgr.getModuleInfo(), e});
						}
					}
				} 
				else if ((rmLog != null) && rmLog.isEnabled(DEBUG))
				{
					rmLog.debug(" Canceled setting ResourceUnAvailableInterruption . The contact is no longer associated to the agent.");
				} // else
			}// run
			
			// waits up to 500 ms for the contact to reach the connecting state
			private boolean isContactConnecting(CallContact ct) {
				rmLog.debug("Agent: Checking isContactConnecting");
	    		
	        	boolean isConnecting = ct.isConnecting();
	     		long targetMillis = System.currentTimeMillis() + 500L;
	         	while (!isConnecting && (System.currentTimeMillis() <= targetMillis)) {
	         		rmLog.debug("Agent: Before calling waitForOneInteration");
	     	        synchronized(ct) {
	     	        	try {
							rmLog.debug("Agent: Waiting to check if isContactConnecting is becoming true ");
							// The connecting flag is checked again while holding the contact's
							// monitor, so the wait is skipped if the flag changed after the outer
							// check.
							if (!ct.isConnecting()) {
								ct.wait(100);
							}
							rmLog.debug("Agent: Waited for isContactConnecting to become true   ");
						} catch (InterruptedException e) {
							rmLog.debug("InterruptedException caught while waiting to check the contact's connecting status");
						}
	     	        }
	     	       if (ct.isConnecting()) {
	     	    	   isConnecting = true;
	     	    	  rmLog.debug("Agent: isContactConnecting is True");
	     	       }
	         
	         	}
	         	rmLog.debug("Agent:  isContactConnecting check ends after wait and isConnecting is " + isConnecting);
	         	
	         	return isConnecting;
	     	}
			
		}; // runnable implementation
		
		// true hands the job to the interrupt executor and returns at once; false runs it on the
		// calling thread.
		if (bUseRsrcMgrInterruptExecutor) // use executor submit job and return immediately.
		{
			try
			{
				// use interrupt executor
				RsrcMgr.instance().getInterruptExecutor()
					.execute("INTERRUPT_RSRC_UN_AVAIL", job);
			}
			catch (InterruptedException e)
			{
				if ((rmLog != null))
				{
					rmLog.log("INTERRUPT_APP_TASK_FAILED", new Object[]{RsrcMgr.getModuleInfo(), e});
				}
			}
		} 
		else
		{
			job.run(); // run in the same thread
		}
		
	} // setResourceUnAvailableInterrupt
	

	public void processSessionFailedMsg(SessionFailedMsg msg)
		throws InvalidStateTransitionException
	{
    	if (rmLog.isEnabled(XDEBUG)) {
			StringBuffer traceStr  = new StringBuffer("Agent ");
			traceStr.append(id).
				append(" .processSessionFailedMsg(").append(msg.getDescription()).append(")");
    		rmLog.debug(XDEBUG, traceStr.toString());
    	}
		// The failed-event request carries only this agent as its connected agent.
		Vector connAgents = new Vector();
		connAgents.addElement(this);
		if (rmLog.isEnabled(LogLevels.XDEBUG)) {
			rmLog.debug(LogLevels.XDEBUG, "Agent: " + getID() + ": Posting CMFireContactFailedEventReqMsg" );
		}
		// The contact comes from the message, or else is looked up by its int id; if neither
		// lookup finds one, the message is dropped.
		Contact ct = msg.getRmCmContact();
		if (ct == null) {
			ct = ContactMgr.getRmCmContact(msg.getContactIdInt());
		}
		if (ct == null) {
			rmLog.debug(LogLevels.XDEBUG, "Agent: " + getID() + ": Ignoring SessionFailedMsg as RmCmContact is NULL" );
			return;
		}
		cmMsgQ.post(
			new CMFireContactFailedEventReqMsg(ct, ((CallContact)ct).getContactType(), 
				msg.getDate(), msg.getContactIdInt(), 
				msg.getCallObjectData().getEventDevice(),
				msg.getFailedDevice(), msg.getCalledDevice(), 
				msg.getEventCause(), connAgents));
	}

	public void processSessionInvalidMsg(SessionInvalidMsg msg)
		throws InvalidStateTransitionException
	{
		if (rmLog.isEnabled(DEBUG)) {
			rmLog.debug("unimplemented Agent.processSessionInvalidMsg() called");
		}
	}

	public void processSessionNotAnsweredMsg(SessionNotAnsweredMsg msg)
		throws InvalidStateTransitionException
	{
		if (rmLog.isEnabled(DEBUG)) {
			rmLog.debug("unimplemented Agent.processSessionNotAnsweredMsg() called");
		}
	}

	public void processAllocateRsrcMsg(AllocateRsrcMsg msg)
	{
    	if (rmLog.isEnabled(XDEBUG)) {
			StringBuffer traceStr  = new StringBuffer("Agent.processAllocateRsrcMsg(");
			traceStr.append(msg.getDescription()).append(")");
    		rmLog.debug(traceStr.toString());
    	}
		RmCmMsgResponse resp = msg.getResponse();
		if (resp == null) {
			return;
		}
		// The whole allocation runs under the response's monitor, because resp.notify() below must
		// hold it; a caller waiting on resp wakes only after a result has been stored.
		synchronized (resp) {
			boolean allocated = false;
       		try {
       			ICDChannel icdChannel = msg.getChannel();
       			CallContact callContact = (CallContact) icdChannel.getICDContact();

   				com.cisco.contact.Contact appContact = callContact.getAppContact();
   				ApplicationTask appTask = appContact.getTask();
   				if (appTask == null) {
   					if (rmLog.isEnabled(DEBUG)) {
   						rmLog.debug("ApplicationTask is null and return from processAllocateRsrcMsg method");
   					}
   					resp.setException(
   						new ApplicationTaskInactiveException(
   							"Task is null"));
   					return;
   				}
           		// The contact is enqueued for this agent even when the agent is not in state 3; in
           		// that case the method returns and the waiter receives FALSE.
           		callContact.enqueue(this);

	   			if (state != AVAILABLE_STATE) {
	   				return;
	   			}
    			try {
		       		allocateRsrc(callContact);
		       		// The IAQ state QUEUED_ALLOCATED and the selected resource are set only after allocateRsrc
		       		// succeeds; checkAndSetResourceUnAvailableInterrupt tests this same state 3
		       		// and allocated resource.
		       		callContact.setIaqState(Queuable.QUEUED_ALLOCATED);
		       		callContact.setSelectedRsrc(this);
		       		allocated = true;
    			} catch (InvalidStateTransitionException e) {
    				if (rmLog.isEnabled(DEBUG)) {
    					rmLog.debug("Agent is not in ready state");
    				}
    			} catch (ContactInactiveException e) {
    				if (rmLog.isEnabled(DEBUG)) {
    					rmLog.debug("Contact has been terminated.");
    				}
    			}
       		} finally {
       			if (allocated) {
       				// Inserting at index 0 puts this result ahead of anything already in the
       				// result list.
       				resp.getResultObjects().add(0, Boolean.TRUE);
       			} else {
       				resp.getResultObjects().add(0, Boolean.FALSE);
       			}
       			resp.notify();
       		}
		}
	}

    /**
     * Asks the resource manager to allocate this agent for the contact of the
     * given channel and waits for the result.
     */
    public boolean allocate(ICDChannel icdChannel)
	throws ApplicationException {

	// Only call contacts can be allocated. Any other contact kind returns false without posting a
	// request.
	Contact contact = icdChannel.getICDContact();
	if (!(contact instanceof CallContact)) {
	    rmLog.debug("Contact is not a CallContact");
	    return false;
	}

	if (rmLog.isEnabled(XDEBUG)) {
	    StringBuffer traceStr = new StringBuffer("Agent.allocate(");
	    traceStr.append(id).append(", ")
		.append(contact.getICDContactID()).append(" [")
		.append(contact.getICDContactIDStr())
		.append("])");

	    rmLog.debug(XDEBUG, traceStr.toString());
	}

	Vector resultVector = new Vector(1);
	RmCmMsgResponse resp = new RmCmMsgResponse(resultVector);
	// The request is posted while holding the monitor of resp. A notify issued under that monitor
	// therefore cannot run before wait() releases it, so the reply is not lost.
	synchronized(resp) {
	    RsrcMgr.instance().getRmMsgQ().post(
		new AllocateRsrcMsg(getID(), resp, icdChannel));
	    boolean interrupted = false;
	    while (resultVector.isEmpty()) {
		try {
		    resp.wait();
		} catch (InterruptedException e) {
		    // Keep waiting for the handler, then restore the interrupt flag
		    interrupted = true;
		}
	    }
	    if (interrupted) {
		Thread.currentThread().interrupt();
	    }
	}

	// Only an ApplicationException is rethrown. Any other exception carried by the response is
	// dropped here, and the boolean result is used.
	Exception excpt = resp.getException();
	if (excpt instanceof ApplicationException)
	    throw (ApplicationException)excpt;

	resultVector = resp.getResultObjects();
	Boolean result = (Boolean)resultVector.elementAt(0);

	if (rmLog.isEnabled(XDEBUG)) {
	    StringBuffer traceStr = new StringBuffer("Agent.allocate(");
	    traceStr.append(id).append(", ")
		.append(contact.getICDContactID()).append(" [")
		.append(contact.getICDContactIDStr()).append("]) returning ")
		.append(result.booleanValue());

	    rmLog.debug(XDEBUG, traceStr.toString());
	}

	return result != null ? result.booleanValue() : false;

    } // allocate()

    public static GenericAgentCallContact createGenericAgentCallContact(
	    CallEventData ced,
	    com.cisco.contact.Contact.State initialState) {
	if (rmLog.isEnabled(XDEBUG)) {
	    StringBuffer traceStr = new StringBuffer("Agent.createGenericAgentCallContact(");
	    traceStr.append(ced.getCallID()).append(", ")
		   .append(initialState.getName())
		   .append(")");
	    
	    rmLog.debug(XDEBUG, traceStr.toString());
	}
	
	GenericAgentCallContact agentContact =
	    new GenericAgentCallContact(ced.getCallID());
	
	// Only Received and Initiated trigger a transition. Any other initial state leaves the new
	// contact in the state its constructor gives it.
	if (initialState instanceof com.cisco.contact.Contact.Received) {
	    agentContact.received();
	} else if (initialState instanceof com.cisco.contact.Contact.Initiated) {
	    agentContact.initiated();
	}
	
	agentContact.setCallObjectData(ced);
	agentContact.setArrivalType(1);
	
	return agentContact;
	
    }
    
    
    public static Object[] getSessionHierarchy(CallContact icdContact,
					       int contactType,
					       Resource agent) {
	// Defaults bSendCallDataUpdateFlag to true.
	return getSessionHierarchy(icdContact, contactType, agent, true);
    }

    /**
     * Attaches the contact to a parent contact of the agent where needed and
     * returns the session mapping IDs of the contact and its parents.
     * The contact hierarchy is traced if RmCm debug is enabled.
     *
     * bSendCallDataUpdateFlag is passed on to setChildContact() of the parent.
     */
    public static Object[] getSessionHierarchy(CallContact icdContact,
					       int contactType,
					       Resource agent,
					       boolean bSendCallDataUpdateFlag) {

	if (rmLog.isEnabled(DEBUG)) {

	    StringBuffer traceStr = new StringBuffer("Agent.getSessionHierarchy(");
	    traceStr.append(icdContact.getICDContactID()).append(" [")
		.append(icdContact.getICDContactIDStr())
		.append("] (").append(icdContact.getId())
		.append("), ")
		.append(RIMgr.getContactClass(contactType))
		.append(", ");

	    if (agent != null) {
		traceStr.append(agent.getID())
		    .append(", " + bSendCallDataUpdateFlag + ")");
	    } else {
		traceStr.append(", null, " + bSendCallDataUpdateFlag + ")");
		rmLog.debug( traceStr.toString());
	    }

	    rmLog.debug(traceStr.toString());
	}

	// Attach the contact to a parent contact of the agent
	if ((contactType != -1 && agent != null)
	    && icdContact.getParentContact() == null) {

	    Iterator contacts = agent.getContacts();

	    // The first contact of the agent whose class matches becomes the parent. The choice
	    // follows the iteration order of the agent's contacts. If none matches, the contact stays
	    // without a parent.
	    if (contactType == 4) {

	        Iterator i = contacts;
	        while (i.hasNext()) {
    	    	ContactInfo ci = (ContactInfo)i.next();

	    	    if (ci.getContactClass() == 1 ||
	    	        ci.getContactClass() == 4) {

        		    // The child is set on the parent first, and then the parent on the child with
        		    // false. Both links exist before the hierarchy walk below.
        		    CallContact parentContact = (CallContact)ci.getContactObj();
        		    parentContact.setChildContact(icdContact, true, bSendCallDataUpdateFlag);
        		    icdContact.setParentContact(parentContact, false);
        		    break;
	    	    }
	        }
	    } else if (contactType == 5) {

	        Iterator i = contacts;
	        while (i.hasNext()) {
	    	    ContactInfo ci = (ContactInfo)i.next();

	    	    if (ci.getContactClass() == 0 ||
	    	        ci.getContactClass() == 5 ||
	    	        ci.getContactClass() == 3) {

        		    CallContact parentContact = (CallContact)ci.getContactObj();
        		    parentContact.setChildContact(icdContact, true, bSendCallDataUpdateFlag);
        		    icdContact.setParentContact(parentContact, false);
        		    break;
	    	    }
	        }
	    }
	}

	// This code builds session hierarchy
	Vector mappingIDs = new Vector(5);
	CallContact curContact = icdContact;
	CallContact prevContact = null;
	Object mID;
	Object callID;

	// Walks from the contact up through its parents. Each level adds its first session mapping ID,
	// or its call impl ID if it has no session or no mappings. The result starts with the contact
	// itself, followed by its parent, and so on.
	for (;;) {
	    com.cisco.call.CallContact appContact = curContact.getCall();
	    callID = appContact.getImplId();
	    Session sess = appContact.getSession();
	    if (sess != null) {
		Iterator sessionMappingIDs = sess.getMappings();
		if (sessionMappingIDs != null && sessionMappingIDs.hasNext()) {

		    mID = sessionMappingIDs.next();

		    mappingIDs.addElement(mID);

		} else {
		    mappingIDs.addElement(callID);
		}
	    } else {
		mappingIDs.addElement(callID);
	    }

	    // Check for loop in contact hierarchy: the parent is the initial
	    // contact or its callID was already collected, so cut the link and break
	    prevContact = curContact;
	    curContact = curContact.getParentContact();
	    if (curContact != null) {
		// Example: A's parent is B and B's parent is A. The walk collects A's and B's IDs, then
		// meets A again, clears B's parent link and stops. The result has two entries and the walk
		// cannot loop forever.
		if (curContact == icdContact ||
		    mappingIDs.indexOf(curContact.getCall().getImplId()) != -1) {
		    if (rmLog.isEnabled(XDEBUG))
			rmLog.debug(XDEBUG, "loop in contact hierarchy, quit "
				    + "building vector of mapping ids");
		    prevContact.setParentContact(null, false);
		    break;
		}
	    } else {
		break;
	    }
	}

	Object[] sessionHierarchy = new Object[mappingIDs.size()];
	mappingIDs.copyInto(sessionHierarchy);
	if (rmLog.isEnabled(XDEBUG)) {
	    StringBuffer traceStr = new StringBuffer("[ ");
	    for (int i = 0; i < sessionHierarchy.length; i ++) 
		traceStr.append(sessionHierarchy[i].toString()).append(" ");
	    traceStr.append("]");
	    StringBuffer traceBuf = new StringBuffer("returning ");
	    traceBuf.append(traceStr.toString()).append("from Agent.getSessionHierarchy(")
		.append(icdContact.getICDContactID()).append(" [")
		.append(icdContact.getICDContactIDStr())
		.append("] (").append(icdContact.getId())
		.append("), ")
		.append(RIMgr.getContactClass(contactType))
		.append(", ");

	    if (agent != null) {
		traceBuf.append(agent.getID())
		    .append(")");
	    } else {
		traceBuf.append(", null)");
	    }
	    rmLog.debug(XDEBUG, traceBuf.toString());
	}

	return sessionHierarchy;
    } // getSessionHierarchy()
 
    
    public User getUserObj() {
	return user; 
    }
    
    // Registers a handler only if none is registered for the call yet
    public void registTPCCCallback(String callId, TPCCReqMsgHandler h) {
	// A second registration for the same call ID is ignored and does not replace the first
	// handler.
	if(tpccCallbackRegistry.get(callId) == null) {
	    tpccCallbackRegistry.put(callId, h); 
	}
    }
    
    public void deregistTPCCCallback(String callId) {
	tpccCallbackRegistry.remove(callId);
    }
    
    // Errors raised by the callback are ignored
    public void makeTPCCCallback(String callId, int eventId, Object arg) {
	// Every exception is swallowed, including a failed cast of the handler, so the caller never
	// sees a callback failure.
	try {
	    TPCCReqMsgHandler h = (TPCCReqMsgHandler)tpccCallbackRegistry.get(callId);
	    if(h != null) {
		((TPCCCallback)h).tpccCallback(eventId, arg); 
	    }
	} catch(Exception ex) {
	    
	}
    }
    
    /**
     * Copy the call context data from one generic contact to another.
     */
    private void copyCallData(CallDataContext sourceContext,
			      CallDataContext destContext,
			      boolean overwrite,
			      Contact srcContact, 
			      Contact destContact) {

	// A default CallDataInfo is used when the caller supplies none.
	CallDataInfo callDataInfo = new CallDataInfo(null, null, false); 
	copyCallData(
		     sourceContext, destContext, overwrite, 
		     srcContact, destContact, callDataInfo);

    }


    /**
     * Copy the call context data from one generic contact to another.
     * Copy with given call data info.
     */
    private void copyCallData(CallDataContext sourceContext,
			      CallDataContext destContext,
			      boolean overwrite,
			      Contact srcContact, 
			      Contact destContact,
			      CallDataInfo cdi) {

	// traceStr stays null when DEBUG is off. It is passed on as null and is only printed when
	// DEBUG is on.
	StringBuffer traceStr = null;
	if (rmLog.isEnabled(DEBUG)) {
	    traceStr = new StringBuffer("Agent.copyCallData: ");
	    if (srcContact != null) {
		traceStr.append(" src contact ")
		    .append(srcContact.getICDContactID()).append("[")
		    .append(srcContact.getICDContactIDStr()).append("] ");
	    }
	    if (destContact != null) {
		traceStr.append(" dest contact ")
		    .append(destContact.getICDContactID()).append("[")
		    .append(destContact.getICDContactIDStr()).append("]");
	    }
	    traceStr.append("\n");
	}

	CallDataContext.copyCallData(
		    sourceContext, destContext,
		    cdi, overwrite, traceStr);

	if (rmLog.isEnabled(DEBUG)) {
	    rmLog.debug(traceStr.toString());
	}

    } // copyCallData()


    /**
     * Adds the agent to the CSQ with the supplied int ID, if it is not in it yet.
     *
     * Overridden from base class to additionally send an Agent State
     * Event towards CTI, unless the agent is logged out.
     *
     * @param esdID The ID of the ESD being added
     * @param order The order the agent shall have in the ESD
     */
    @Override
    public void addEsd(int esdID, int order) {

	// -1 means the agent is not yet in the CSQ. Adding it twice therefore changes nothing and
	// sends no second event.
	if(getOrderInEsd(esdID) == -1) {
	    
	    super.addEsd(esdID, order);

	    // If already logged out, don't send this event.
	    if (getState() != LOGOFF_STATE) {
		// The event lists only this one CSQ as logged in.
		Vector addedCSQs = new Vector(1);
		addedCSQs.add(Integer.valueOf(esdID));
		generateBlockAgentStateEvent(
					     (int)IAQRealTimeDataManager.instance().getRsrcDurationInState(id), 
					     this.convertStateToADState(), reasonCode, id,
					     addedCSQs, null, null, false);
	
	    }

		}
	
    }


    /**
     * Removes the agent from the CSQ with the supplied int ID, if it is in it.
     *
     * Overridden from base class to additionally send an Agent State
     * Event towards CTI, unless the agent is logged out.
     */
    @Override
    public void removeEsd(int esdId) {

	// Removing a CSQ the agent is not in does nothing and sends no event.
	if (getOrderInEsd(esdId) != -1) {

	    super.removeEsd(esdId);

	    // Generate only if we are still logged in. 
	    if(getState() != LOGOFF_STATE) { 
		Vector removedCSQs = new Vector(1);
		removedCSQs.add(Integer.valueOf(esdId));
		generateBlockAgentStateEvent(
					     (int)IAQRealTimeDataManager.instance().getRsrcDurationInState(id), 
					     this.convertStateToADState(), reasonCode, id,
					     null, removedCSQs, null, false);
	    }
	}
    }


    /**
     * Add CSQs contained in Vector of CSQOrder datastructures
     */
    private void addEsds(Vector csqs) {
	for(int j=0; j<csqs.size(); j++){
	    CSQOrder csq_order = (CSQOrder) csqs.get(j);

	    // Base class version, so no state event is sent per CSQ
	    super.addEsd(csq_order.getCSQID(), csq_order.getOrder());
	}
    }

    /**
     * Remove CSQs contained in Vector of CSQ IDs
     */
    private void removeEsds(Vector csqs) {
	for(int j=0; j<csqs.size(); j++){
	    Integer csq = (Integer) csqs.get(j);
	    // Base class version, so no state event is sent per CSQ
	    super.removeEsd(csq);
	}
    }

    /**
     * Method used by RM to request CM to change resource's ESD membership
     */
    public void postReskill(ReskillData rsd) {

	// Reskill add
	Vector addedCSQs = rsd.getAddedCSQs();
	// The IDs are collected before the CSQs are added, so one combined event can report both
	// additions and removals after both changes are done.
	Vector loginCSQs = new Vector(addedCSQs.size());
	for(int j=0; j<addedCSQs.size(); j++){
	    CSQOrder csq_order = (CSQOrder) addedCSQs.get(j);
	    loginCSQs.add(Integer.valueOf(csq_order.getCSQID()));
	}
	// Both vectors from the ReskillData must be non-null. Empty vectors still produce an event
	// while the agent is not in state 1.
	this.addEsds(addedCSQs);

	// Reskill remove
	Vector logoutCSQs = rsd.getRemovedCSQs();
	this.removeEsds(logoutCSQs);

	if (this.getState() != LOGOFF_STATE) { 
	    
	    this.generateBlockAgentStateEvent(
		    (int)IAQRealTimeDataManager.instance().getRsrcDurationInState(id), 
					  this.convertStateToADState(), reasonCode, id,
					  loginCSQs, logoutCSQs, null, false);
	}
    }
    
    
    /* Posts CTIAgentStateEventMsg instances towards CTI. With 99 or more
     * CSQs in total, the login and logout CSQs are sent in separate
     * messages of up to 99 CSQs each.
     */
    private void generateBlockAgentStateEvent(
	int duration, int state, int reason, String rsrcID,
	AbstractList loginCSQs, AbstractList logoutCSQs, 
	Socket s, boolean isForced) {


	// Counts the CSQs over both lists. A null list counts as 0.
	int ncsq = 0 + 
	    (loginCSQs != null? loginCSQs.size() : 0) +
	    (logoutCSQs != null? logoutCSQs.size() : 0);

	int ResourceExtension = 0;
	try {
	    // The extension may not fit in an int; 0 is used then
	    ResourceExtension =  Integer.valueOf(iaqExtn);
	} catch (Exception Ex) {
	    if (rmLog.isEnabled(DEBUG)) {
		rmLog.debug("Agent Extension has exceeded the Integer limit: Setting to 0; Original value is "+iaqExtn);
	    }
	    ResourceExtension =  0;
	}

	// Example: 60 login and 38 logout CSQs make 98, which goes in one message. 60 and 40 make 100,
	// which goes as one login message of 60 and one logout message of 40. 150 login CSQs go as two
	// messages of 99 and 51.
	if (ncsq < 99) {
	    CTIAgentStateEventMsg eventMsg = new CTIAgentStateEventMsg(
		ResourceExtension, duration,
		state, reason, iaqExtn, rsrcID,
		loginCSQs, logoutCSQs, -1, s, isForced);
	    
	    postCTIMessage(eventMsg);
	} else {
	    // Split between login and logout messages,
	    // each including up to 99 CSQs.
	    if (loginCSQs != null) {
		MakeBlock block = new MakeBlock(loginCSQs, 99);
		AbstractList block_data;
		while (null != (block_data = block.GetNextBlock())) {
		    CTIAgentStateEventMsg eventMsg = new CTIAgentStateEventMsg(
			ResourceExtension, duration, state, reason,
			iaqExtn, rsrcID,
			block_data, null, -1, s, isForced);

		    postCTIMessage(eventMsg);
		}
	    }

	    if (logoutCSQs != null) {
		MakeBlock block = new MakeBlock(logoutCSQs, 99);
		AbstractList block_data;
		while (null != (block_data = block.GetNextBlock())) {
		    CTIAgentStateEventMsg eventMsg = new CTIAgentStateEventMsg(
			ResourceExtension, duration, state, reason,
			iaqExtn, rsrcID,
			null, block_data, -1, s, isForced);

		    postCTIMessage(eventMsg);
		}
	    }
	}
    }

    /**
     * Gets the deviceOffReasonCode member of this object.
     * @return      Returns the deviceOffReasonCode.
     */
    protected int getDeviceOffReasonCode() {
	return this.deviceOffReasonCode;
    }

    /**
     * Start a timer (as given by the redirect forward timeout) for the 
     * redirect forwarded call, unless the agent already has the contact.
     *
     * If the timer expires, the call is cleaned up at that time.
     *
     * @param          implID   This is the ct.implID
     */
    public void startTimerForRedirectFwd(final String implID) {

	// A timeout of 0 means that this feature is disabled
	// and there is no need to start a timer.
	long timeout = SubsystemRmCm.instance().getRedirectFwdTimeout();

	// The feature is off when the timeout is 0, so no timer is started and nothing is added to the
	// table.
	if (timeout == 0) {
	    if (rmLog.isEnabled(DEBUG)) {
		rmLog.debug("RedirectFwd timer is disabled.");
	    }
	    return;
	}

	// The contact check and the table update happen under one lock, so they are not interleaved
	// with another start for this agent.
	synchronized(redirectFwdLock) {

	    // No timer is started if the agent already holds the contact.
	    if (getContact(implID) == null) {
		if (rmLog.isEnabled(DEBUG)) {
		    rmLog.debug("Starting redirectFwd timer for ct: " + implID +" with timeout:"+timeout);
		}

		// timerId holds only the most recent timer. Per-contact ids are kept in
		// redirectFwdTimerTable.
		timerId = redirectFwdClockDaemon.executeAfterDelay(
		    "REDIRECT_FWD", 
		    timeout, 
		    new Runnable() {
			    @Override
			    public void run() {
				if (rmLog.isEnabled(DEBUG)) {
				    rmLog.debug("RedirectFwd timer expired for ct: " + implID);
				}

				// Now cleanup
				cleanupAfterRedirectFwdTimerExpired(implID);
			    }
			});

		// Need to update the hashtable for the RedirectFwdTimerId
		redirectFwdTimerTable.put(implID, timerId);
	    } else {
		if(rmLog.isEnabled(DEBUG)) {
		    rmLog.debug("Not starting redirectfwd timer since agent table has ct: " + implID);
		}
	    }
	}

    }

    /**
     * Clean up method that is to be called after the redirectFwd timer expires.
     */
    public void cleanupAfterRedirectFwdTimerExpired(String implID) {

	// The table entry is removed first, so it does not remain when the contact is already gone and
	// the method returns early.
	redirectFwdTimerTable.remove(implID);

	ContactMgr.instance();
	CallContact ct = (CallContact)ContactMgr.getRmCmContact(implID);

	if (ct == null) {
	    if (rmLog.isEnabled(DEBUG)) {
		rmLog.debug("Returning from cleanupAfterRedirectFwdTimerExpired since rmcmContact is null, ct implID:" +implID);
	    }
	    return;
	}

	com.cisco.contact.Contact appContact = ct.getAppContact();
	// The application contact is marked disconnected before the contact is cleaned up through
	// ContactMgr.
	if (appContact != null && appContact instanceof AgentCallContact) {
	    ((GenericAgentCallContact)appContact).disconnected();
	}

	// Clean up the appContact and Rmcm contact
	ContactMgr.instance();
	ContactMgr.cleanupContact(implID, true);
    }

    /**
     * Method called to obtain the calling number.
     *
     * @param appContact The application contact for which the calling number is to be found out
     * @return a String representing the calling number.
     */
    private static String getCallingNumber(com.cisco.call.CallContact appContact) {

	String calling_number = appContact.getCallingNumber();

	// A null calling number, or one that is a CTI port, is replaced by "Unknown".
	if (calling_number == null || RsrcMgr.instance().isCTIPort(calling_number)) {
	    // Missing or CTI port calling numbers are reported as "Unknown"
	    if (rmLog.isEnabled(DEBUG)) {
		rmLog.debug("Agent.getCallingNumber(): set calling number " +
					(calling_number == null? "" : calling_number) + " to Unknown for contact " + 
					appContact.getId());
	    }

	    calling_number = "Unknown";	    
	}
	return calling_number;
    }

    /**
     * To get agent extension from user object
     * @param user User
     * @return  String extension
     */
    protected static String getExtnFromUserObj(User user) {
	AgentCapability agtCap = null;

	// Returns null for a null user, for a user whose capability lookup fails, or for a user
	// without an AgentCapability.
	if (user != null) {
	    try {
		agtCap = (AgentCapability)user.getCapability(AgentCapability.class);
	    } catch (UserException e) {
		if (rmLog.isEnabled(DEBUG)) {
		    rmLog.debug("Agent.getExtnFromUserObj(): getCapability for user: " + user.getId()
				+ " throws:" + e);
		}
		return null;
	    }
	    if (agtCap != null) {
		return agtCap.getExtension();
	    }
	}
	return null;
    }
    /**
     * Goes to local reserved state maintained in RMCM. Reserves the agent
     * for a preview dialer outbound call.
     */
    public boolean reserveOutboundRsrc() {
	return reserveOutboundRsrc(DialerType.PREVIEW_DIALER);
    }
    
    /**
     * Goes to local reserved state maintained in RMCM. Reserves the agent
     * for an outbound call
     * @param dialerType the type of the dialer the agent is reserved for
     * @return true if it successfully reserves an agent for outbound else false
     */
    public boolean reserveOutboundRsrc(DialerType dialerType) {
	return reserveOutboundRsrc(dialerType, NO_ESD_ID);
    }

    /**
     * Goes to local reserved state maintained in RMCM. Reserves the agent
     * for an outbound call
     * @param dialerType the type of the dialer the agent is reserved for
     * @param esdId the CSQ ID the agent is reserved for
     * @return true if it successfully reserves an agent for outbound else false
     */
    public boolean reserveOutboundRsrc(DialerType dialerType, int esdId) {
 
	int reason_code;
	boolean set_prev_state_to_ready = false;
	// Each dialer type maps to its own reason code. Other types use NO_REASON_CODE.
	switch(dialerType) {
	case AGENT_DIALER:
	    reason_code = 32747;
	    set_prev_state_to_ready = true;
	    break;
	case PREVIEW_DIALER:
	    reason_code = 32746;
	    break;
	default:
	    reason_code = NO_REASON_CODE;
	    break;
	}
	// The agent is removed from all ARLs before the state update is attempted. This happens even
	// if the update is refused and false is returned.
	removeRsrcFromAllArls();
	
	//If reserving a dialer agent, set agent's previous state to ready prior to setting its state
	if(set_prev_state_to_ready) {
	    prevState = AVAILABLE_STATE;
	    prevStateSet = true;
	}
	// The local state is changed only after RsrcMgr accepts the update.
	if(RsrcMgr.instance().updateAgentState(id, 9)){
	    setState( RESERVED_STATE, reason_code, esdId);
	    return true;
	} else {
		StringBuilder builder = new StringBuilder("Could not reserve agentId ")
		.append(id)
		.append(" for CsqID: ")
		.append(esdId);
	
		rmLog.debug(builder.toString());
		return false;
	}
    }
    

    /**
     * Set ECCVs for the outbound call in the call datamap
     * @param dialObj DialingListConfig
     * @param rmcmContact the Contact object
     * @param phoneNumber
     * @param timeZone the time zone of the dialed customer
     * @return the eccv map
     */
    private CallDataContext setEccvs4OutboundCall(DialingListConfig dialObj, CallContact rmcmContact, String phoneNumber, int timeZone) {
	com.cisco.call.CallContact contact = (com.cisco.call.CallContact)rmcmContact.getAppContact();
	CallDataContextMap map = CallDataContextMap.instance();
	ICDCallDataParameters params = new ICDCallDataParameters();
	// Looks up the call data context by the contact's impl ID. The ECCVs below are written into
	// it.
	CallDataContext data = map.get(params, contact.getImplId().toString());
	CallDataInfo cdi = new CallDataInfo(this, null, false); 
	data.setExpVariable("BAStatus", "DO", cdi);

	// set fields from DialingListConfig configObj
	int campaignIdInt = dialObj.getCampaignID();
	int dialListId = dialObj.getDialingListID();
	// Fetch the CampaignConfig object
	CampaignConfig camp = null;
	try {
	    camp = CampaignConfig.getCampaign(campaignIdInt);
	}
	catch (IOException ioe) {
	    if(rmLog.isEnabled(DEBUG)) {
		rmLog.debug(DEBUG, "Import error for CampaignConfig object "+ioe);
	    }
	}
	catch (ClassNotFoundException cnfe) {
	    if(rmLog.isEnabled(DEBUG)) {
		rmLog.debug(DEBUG, "Cannot load class CampaignConfig object "+cnfe);
	    }

	}
	catch (ConfigIOException cioe) {
	    if(rmLog.isEnabled(DEBUG)) {
		rmLog.debug(DEBUG, "I/O error occured while retreiving CampaignConfig object from datastore "+cioe);
	    }
	}
	catch (ConfigException ce) {
	    if(rmLog.isEnabled(DEBUG)) {
		rmLog.debug(DEBUG, "Error retreiving CampaignConfig object "+ce);
	    }

	}
	data.setExpVariable("BAResponse", "", cdi);
	data.setExpVariable("BACampaign", (camp != null) ? camp.getCampaignName() : "", cdi);
	data.setExpVariable("BACampaignID", Integer.valueOf(campaignIdInt).toString(), cdi);
	data.setExpVariable("BADialedListID", Integer.valueOf(dialListId).toString(), cdi);
	data.setExpVariable("user.layout", "OODefault", cdi);
	String firstName = dialObj.getFirstName();
	String lastName = dialObj.getLastName();
	String buddyName = "";
	// The name is "first,last" when either part is non-empty. For example, "Ann" and "" give
	// "Ann,". When both are empty, the name is "".
	if (!"".equals(firstName) || !"".equals(lastName)) {
	    buddyName = firstName+","+lastName;
	}
	data.setExpVariable("BABuddyName", buddyName, cdi);
	data.setExpVariable("BAAccountNumber", dialObj.getAccountNumber(), cdi);
	// Unlike the values above, these two are set without the CallDataInfo.
	data.setExpVariable("BACustomerNumber", phoneNumber);
	data.setExpVariable("BATimeZone", timezoneFormat.format(timeZone));
	rmcmContact.setOutboundCallType(CallContact.CALLTYPE_RESERVATION);
	return data;

    }
   
    /**
     * Uses the given call, or creates one if icdcall is null, and returns it. Returns null only
     * when creation fails. A contact keyed by the call id's string form is created if none exists,
     * and this agent is attached to it.
     */
    public ICDCall getIcdCall4AllocateRsrcsReq(ICDCall icdcall) 
   {
      if (rmLog.isEnabled(XDEBUG))rmLog.debug(XDEBUG,"Agent.getIcdCall4AllocateRsrcsReq(): ");

      ICDCall         l_icdCall = null;
      CallContactID   l_icdCallId = null;

      //fetch ICD call from allocate resources request
      if (icdcall != null)
      {
          if(rmLog.isEnabled(XDEBUG3))
              rmLog.debug(XDEBUG3,"Agent.getIcdCall4AllocateRsrcsReq() - we got an icd call");

          l_icdCall = icdcall;
      }
      //create an ICD call
      else
      {
          // Callers must handle the null return when no ICD call can be created.
          try {l_icdCall = ICDCallControlChannel.createICDCall();}
          catch (ICDTelephonyException e)
          {
              if (rmLog.isEnabled(DEBUG))rmLog.debug(DEBUG,"Agent.getIcdCall4AllocateRsrcsReq():  fail to create ICDCall");
              return null;
          }
      }
      // Set the "call_id" for this call
      l_icdCallId = new CallContactID(l_icdCall.getCallId());

      // get Contact for this call
      CallContact rmcmContact = (CallContact)ContactMgr.getRmCmContact(l_icdCallId.toString());

      //set ced here.
      // Also set the protocolType in the callEvent data
      CallEventData   ced = new CallEventData();
      ced.setCallID(l_icdCall.getCallId());
      ced.setProtocolType(SubsystemRmCm.instance().getCallControlType());
      // Set the "user_to_user_info" here for this call, using the CallContactID.toString
      ced.setUserToUserInfo(l_icdCallId.toString());

      // A new contact is made only when none is registered for this id. The addContact and
      // addConnectedResource steps below run in both cases.
      if (rmcmContact == null)
      {
          Session session = null;
          rmcmContact = createContactForCall(ced, session,
                                           false, l_icdCallId.intValue(), l_icdCallId.toString(),
                                           getID(), 0, new com.cisco.contact.Contact.InitiatedImpl(), false, false);

		  rmcmContact.setContactType(0);
		  // 18 is the same ACMI call type that placeOutboundReservationCall sets on its contacts
		  // and events.
		  rmcmContact.setACMICallType(CallContact.CALLTYPE_RESERVATION);
      }
      //add ContactInfo in RmCmContact
      addContact(rmcmContact, 0, ced, true);
      rmcmContact.addConnectedResource(this);
      return l_icdCall;
   }
   
   /**
    * Used to place reservation call, set context data and post fabricated events
    */
   public void placeOutboundReservationCall(DialingListConfig dialObj, ICDCall icdcall, CallContactID fakeCallID, 
           boolean icdCallExisted, String phoneNumber, int timeZone)
   {
      if (rmLog.isEnabled(DEBUG))
      {
         rmLog.debug( "Agent.placeOutboundReservationCall(): " + 
		              "dialObj : " + dialObj + 
					  " icdcall : " + icdcall + " fakeCallID : " + fakeCallID +
					  " icdCallExisted : " + icdCallExisted + 
					  " phoneNumber : " + phoneNumber + 
					  " timeZone : " + timeZone );
      }

      ICDCall         l_icdCall = null;
      ICDCall         l_fake_icdCall = null;	  
      CallContactID   l_fakeCallId = null;
      CallContactID   l_icdCallId = null;

	  // icdCallInMsg comes from the caller. fakeidInMsg is true only when the caller supplied
	  // fakeCallID; together they select one of the four branches below.
	  boolean icdCallInMsg = icdCallExisted;
	  boolean fakeidInMsg = false;
	  
      // fetch ICD call from allocate resources request
      l_icdCall = icdcall;

	  // Set the CallContactID for this call.
      l_icdCallId = new CallContactID(l_icdCall.getCallId());
	  
      // With no fake id supplied, a throwaway ICDCall is created only to get a fresh call id. It
      // is deleted at the end. If creation fails, nothing is posted.
      if (fakeCallID == null)
      { 
          try {
	  	      l_fake_icdCall = ICDCallControlChannel.createICDCall();
		      l_fakeCallId = new CallContactID(l_fake_icdCall.getCallId());
	      }
          catch (ICDTelephonyException e)
          {
              if (rmLog.isEnabled(DEBUG)) rmLog.debug("Agent.getIcdCall4AllocateRsrcsReq():  fail to create ICDCall");
              return;
          }
      }
	  else
      {
          l_fakeCallId = fakeCallID;
		  fakeidInMsg = true;
	  }

	  // post OutboundAddCallIDReqEvent
	  OutboundAddCallIDReqEvent outboundAddCallidEv = new OutboundAddCallIDReqEvent(l_fakeCallId, l_icdCallId);
	  if (rmLog.isEnabled(XDEBUG))
		 rmLog.debug(XDEBUG, "Agent.placeOutboundReservationCall(): posting OutboundAddCallIDReqEvent - fakeCallId: "+l_fakeCallId.intValue()+" icdCallId: "+l_icdCallId.intValue());
   	  // This event is posted before the contact lookup, so it still goes out when the method
   	  // returns early because no contact exists.
   	  SubsystemRmCm.getEventQueue().postEvent(outboundAddCallidEv);

	  // set ced
   	  CallEventData ced = new CallEventData();
	  ced.setCallID(l_icdCall.getCallId());
	  ced.setProtocolType(SubsystemRmCm.instance().getCallControlType());
	  ced.setUserToUserInfo(l_icdCallId.toString());
	  ced.setCallingDevice("System");
	  ced.setEventDevice(iaqExtn);
	  // Setup of connectedAgents vector. 
	  Vector connAgents = new Vector();
	  // Every message in a branch shares this one vector, which holds only this agent.
	  connAgents.add(this);

	  // Get Contact for this call
	  CallContact rmcmContact = (CallContact) ContactMgr.getRmCmContact(l_icdCallId.toString());
	  
	  // If we did not find the contact for this call, something is wrong.
	  if (rmcmContact == null) 
	  {
		 if (rmLog.isEnabled(DEBUG)) rmLog.debug("Agent.placeOutboundReservationCall(): rmcmContact is null");
		 if (!fakeidInMsg) {
		    try {
		       ICDCallControlChannel.deleteICDCall(l_fake_icdCall);
		    } catch (ICDTelephonyException e) {
		       if (rmLog.isEnabled(DEBUG)) rmLog.debug("Agent.placeOutboundReservationCall():  fail to delete ICDCall");
		    }
		 }
		 return;
	  }
		
	  // Add the fakeCallID to the ContactMgr.
	  ContactMgr.addRmCmContact(l_fakeCallId, rmcmContact);
	  // The same contact is now registered under the fake id as well as the ICD call id, so a
	  // lookup by either id reaches it.
	  updateContactExtTypeMap(l_fakeCallId.intValue(), ced);
	  //
	  // fire events...
	  //
	  
	  CallDataContext context = null;
	  
	  // The two flags pick the event set: both present gives Presented and DataChanged with no
	  // Created; icd only gives Created and Presented; fake only gives Created, Presented and
	  // DataChanged; neither gives Created and Presented.
	  if (icdCallInMsg && fakeidInMsg)
	  { 
	     // set dialObj,contactCallID & CallEventdata in CallDataContext	  
		 ced.setFakeCallID(l_fakeCallId);
		 context = setEccvs4OutboundCall(dialObj, rmcmContact, phoneNumber, timeZone);	
		 //
		 // get ECCVs from context
		 //
		 String[] callVars = context.getVariables();
		 String baCampaignID = context.getExpVariable("BACampaignID");
		 // Integer.valueOf throws NumberFormatException if BACampaignID is null or not numeric, so
		 // nothing in this branch gets posted; setEccvs4OutboundCall must supply a numeric value.
		 int baCampaignIDInt = Integer.valueOf(baCampaignID).intValue();
		 ced.setBACampaignID(baCampaignIDInt);		 
		 ced.setACMICallType(CallContact.CALLTYPE_RESERVATION);
		 //
		 // post CMFireContactPresentedEventReqMsg
		 //
		 cmMsgQ.post(new CMFireContactPresentedEventReqMsg(rmcmContact, 
	                                                       this, 
							  							   0, 
                                                           18, 
							  							   l_fakeCallId, 
							  							   0, 
							  							   false, 
							  							   new Date(), 
							  							   connAgents, 
							  							   ced ));
		 if (rmLog.isEnabled(XDEBUG3))
		 	rmLog.debug(XDEBUG3, "Agent.placeOutboundReservationCall(): post CMFireContactPresentedEventReqMsg. both of icdcall & fakecall in msg.");		 
	  	 //
		 //post  CMFireContactDataChangedEventReqMsg
		 //
		 cmMsgQ.post(new CMFireContactDataChangedEventReqMsg( rmcmContact,
                                                              this, 
								 							  0, 
								 							  callVars,
								 							  context.getExpVariables(),
								 							  null,
                                                              new Date(), 
								 							  connAgents, 
								 							  ced ));
		 if (rmLog.isEnabled(XDEBUG3))
	        rmLog.debug(XDEBUG3, "Agent.placeOutboundReservationCall(): post CMFireContactDataChangedEventReqMsg. both of icdcall & fakecall in msg.");
	  } 
	  else if ( icdCallInMsg &&  !fakeidInMsg ) 
	 {
		 // The ICD call came in but no fake id did. Reporting is told to ignore the IEF event.
		 ced.setFakeCallID(l_fakeCallId);
		 ced.setReportingIgnoreIEFEventFlag(true);
		 context = setEccvs4OutboundCall(dialObj, rmcmContact, phoneNumber, timeZone);
		 //
		 // set eccvs
		 //
		 String baCampaignID = context.getExpVariable("BACampaignID");
		 int baCampaignIDInt = Integer.valueOf(baCampaignID).intValue();
		 ced.setBACampaignID(baCampaignIDInt);
		 ced.setACMICallType(CallContact.CALLTYPE_RESERVATION);

		 //
		 // post  CMFireContactCreatedEventReqMsg
		 //
		 cmMsgQ.post(new CMFireContactCreatedEventReqMsg(rmcmContact,
                                                         0,
							  							 new Date(), 
							  							 connAgents,
							  							 getIaqExtension(), 
							  							 ced  ));
		 if (rmLog.isEnabled(XDEBUG3))
		 	rmLog.debug(XDEBUG3, "Agent.placeOutboundReservationCall():"  + 
						" post CMFireContactCreatedEventReqMsg."  	  +
						" rmcmContact id : " + rmcmContact.getICDCallContactID() + 
						" icdcall in msg & fakecall not in msg");

		 // l_fake_icdCall is non-null here because fakeidInMsg is false, so it was created at the
		 // top of the method.
		 ced.setFakeCallID(l_fakeCallId);
		 //
		 // post CMFireContactPresentedEventReqMsg
		 // 
		 cmMsgQ.post(new CMFireContactPresentedEventReqMsg(rmcmContact, 
                                                           this,
							  							   0, 
                                                           18,
							  							   new CallContactID(l_fake_icdCall.getCallId()), 
							  							   0, 
							  							   false, 
							  							   new Date(),
                                                           connAgents, 
							  							   ced ));
		 if (rmLog.isEnabled(XDEBUG3))
		 	rmLog.debug(XDEBUG3, "Agent.placeOutboundReservationCall():" +
                             	 " post CMFireContactPresentedEventReqMsg." +
								 " this is the case (icdCallInMsg) && !(fakeidInMsg)");
	} 
	else if ( !icdCallInMsg && fakeidInMsg) 
	{
		//
        // set dialObj,contactCallID & CallEventdata in CallDataContext 
		//
		ced.setCTIIgnoreIEFEventFlag(true);
		// Only a fake id came in. CTI, not reporting, is told to ignore the IEF event.
		context = setEccvs4OutboundCall(dialObj, rmcmContact, phoneNumber, timeZone);
	
		//
	    // get ECCVs from context.
		//
		String[] callVars = context.getVariables();
		String baCampaignID = context.getExpVariable("BACampaignID");
		int baCampaignIDInt = Integer.valueOf(baCampaignID).intValue();
		ced.setBACampaignID(baCampaignIDInt);
		ced.setACMICallType(CallContact.CALLTYPE_RESERVATION);
		 //
		 // post  CMFireContactCreatedEventReqMsg
		 //
		 cmMsgQ.post(new CMFireContactCreatedEventReqMsg(rmcmContact, 
							  							 0,
							  							 new Date(), 
							  							 connAgents, 
							  							 getIaqExtension(), 
							  							 ced ));
		 if (rmLog.isEnabled(XDEBUG3))
		 	rmLog.debug(XDEBUG3, "Agent.placeOutboundReservationCall():" +
               	         " post CMFireContactCreatedEventReqMsg."  +
						 " rmcmContact id : " + rmcmContact.getICDCallContactID() +
						 " no icdcall in msg & fakecall is in msg.");
			
		// In this branch the caller's fakeCallID is the same object as l_fakeCallId, so it is used
		// directly.
		ced.setFakeCallID(l_fakeCallId);
		 //
		 // post CMFireContactPresentedEventReqMsg
		 // 
		 cmMsgQ.post(new CMFireContactPresentedEventReqMsg(rmcmContact, 
                                                           this, 
							  							   0, 
                                                           18,
							  							   fakeCallID, 
							  							   0, 
							  							   false, 
							  							   new Date(), 
							  							   connAgents, 
							  							   ced ));
		 if (rmLog.isEnabled(XDEBUG3))
		 	rmLog.debug(XDEBUG3, "Agent.placeOutboundReservationCall():" +
               	         " post CMFireContactPresentedEventReqMsg." +
						 " in !(icdCallInMsg) && (fakeidInMsg) case");
		 //
		 //post  CMFireContactDataChangedEventReqMsg
		 //
		 cmMsgQ.post(new CMFireContactDataChangedEventReqMsg( rmcmContact,
                                                              this,
							  								  0,
							  								  callVars,
							  								  context.getExpVariables(),
							  								  null,
                                                              new Date(), 
							  								  connAgents, 
							  								  ced ));
		 if (rmLog.isEnabled(XDEBUG3))
		 	rmLog.debug(XDEBUG3, "Agent.placeOutboundReservationCall():" + 
						         " post CMFireContactDataChangedEventReqMsg." +
								 " in !(icdCallInMsg) && (fakeidInMsg) case");

	  } 
	  else if ( !icdCallInMsg && !fakeidInMsg ) 
	  {
		// Neither came in, so both the fake id and the fake ICDCall were created locally.
		ced.setFakeCallID(l_fakeCallId);
		//
        // set dialObj,contactCallID & CallEventdata in CallDataContext 
		//
		context = setEccvs4OutboundCall(dialObj, rmcmContact, phoneNumber, timeZone);
		//
		// set ECCVs
		//
		String baCampaignID = context.getExpVariable("BACampaignID");
		int baCampaignIDInt = Integer.valueOf(baCampaignID).intValue();
		ced.setBACampaignID(baCampaignIDInt);
		ced.setACMICallType(CallContact.CALLTYPE_RESERVATION);

		 //
		 // post  CMFireContactCreatedEventReqMsg
		 //
		 cmMsgQ.post(new CMFireContactCreatedEventReqMsg( rmcmContact, 
							  							  0, 
							  							  new Date(), 
							  							  connAgents, 
							  							  getIaqExtension(), 
							  							  ced ));
		 if (rmLog.isEnabled(XDEBUG3))
		 	rmLog.debug(XDEBUG3, "Agent.placeOutboundReservationCall():" + 
								 " post CMFireContactCreatedEventReqMsg."  +
								 " rmcmContact id : " + rmcmContact.getICDCallContactID() +
								 " Both icdcall & fakecall not in msg.");

		 //
		 // post CMFireContactPresentedEventReqMsg
		 // 
		 cmMsgQ.post(new CMFireContactPresentedEventReqMsg( rmcmContact, 
                                                            this, 
							  								0, 
                                                            18,
							  								new CallContactID(l_fake_icdCall.getCallId()), 
							  								0, 
							  								false, 
							  								new Date(), 
							  								connAgents, 
							  								ced ));
		 if (rmLog.isEnabled(XDEBUG3))
		 	rmLog.debug(XDEBUG3, "Agent.placeOutboundReservationCall():" + 
                	 	" post CMFireContactPresentedEventReqMsg" ); 	 	
	 }	
	 // end if/else if
	   
	// here we would like to delete the ICDCall object which locally created. 
    if(!fakeidInMsg){
 	   	// Only the locally created fake ICDCall is deleted. A caller-supplied fake id has no local
 	   	// call object. A failure here skips only the final debug log.
 	   	try{
	   		ICDCallControlChannel.deleteICDCall(l_fake_icdCall);	   	
 	  	}
       	catch (ICDTelephonyException e) 
	    {
			if (rmLog.isEnabled(DEBUG)) rmLog.debug("Agent.placeOutboundReservationCall():  fail to delete ICDCall");
	      	return;
	    }		
	}
    if (rmLog.isEnabled(XDEBUG))
   		rmLog.debug(XDEBUG, "Agent.placeOutboundReservationCall(): before return! ");
	
   }

    public void setAgentStateForNonPCRTransConf(int survivingContactClass, // class of surviving call
            int nonSurvivingContactClass, // class of non-surviving call
            Contact survivingContact, // surviving call info
            Contact nonSurvivingContact, // non-surviving call info
            CallEventData callObjDataSurvivingCall, // callObject info of surviving call
            Agent xingAgent, // the agent who has transferred/conferenced the call
            boolean esdAutoWork, Vector<String> agentsInSurvivingCall, Vector<String> agentsInNonSurvivingCall,
            int esdID, boolean isTransfer, ContactInfo ciSurvCallforXfAgent, ContactInfo ciNonSurvCallforXfAgent
    ) {

        rmLog.debug("Survival : setAgentStateForNonPCRTransConf . Xing agent is " + xingAgent.getID());

        if (rmLog.isEnabled(XDEBUG))
            rmLog.debug(XDEBUG, "Survival : surviving call type : " + RIMgr.getContactClass(survivingContactClass)
                    + " non-surviving call type " + RIMgr.getContactClass(nonSurvivingContactClass));

        if (survivingContact == null || nonSurvivingContact == null) {
            rmLog.debug("Survival : setAgentStateForNonPCRTransConf exiting as either surviving or non "
                    + "surviving contact is null ");
            return;
        }

        int survivingContactID = survivingContact.getICDContactID();
        int nonSurvivingContactID = nonSurvivingContact.getICDContactID();

        int noOfAgentsinSurvivingCall = agentsInSurvivingCall.size();

        int xferringAgentSurvContactClass = 6;
        int xferringAgentNonSurvContactClass = 6;

        // get xferring call and update the call class of surviving call to whatever is the
        // surviving call class
        if (ciSurvCallforXfAgent != null) {
            xferringAgentSurvContactClass = ciSurvCallforXfAgent.getContactClass();
            ciSurvCallforXfAgent.setContactClass(survivingContactClass);
        } else {
            rmLog.debug("Survival : setAgentStateForNonPCRTransConf Surviving contact " + survivingContactID
                    + " is null for xing agent " + getID() + ". Adding contact to agent");
            addContact(survivingContact, survivingContactClass, callObjDataSurvivingCall, false);
            xferringAgentSurvContactClass = survivingContactClass;
        }

        // update call class of non surviving call also to whatever is the class
        // for non surviving call
        if (ciNonSurvCallforXfAgent != null) {
            xferringAgentNonSurvContactClass = ciNonSurvCallforXfAgent.getContactClass();
            ciNonSurvCallforXfAgent.setContactClass(nonSurvivingContactClass);
        } else {
            rmLog.debug("Survival : setAgentStateForNonPCRTransConf NON Surviving contact " + nonSurvivingContactID
                    + " is null for xing agent " + getID());

            if (getContactInfo(nonSurvivingContactID) != null) {
                addContact(nonSurvivingContact, nonSurvivingContactClass,
                        getContactInfo(nonSurvivingContactID).getCallObjectData(), false);
            } else
                addContact(nonSurvivingContact, nonSurvivingContactClass, null, false);

            xferringAgentNonSurvContactClass = nonSurvivingContactClass;
        }
        rmLog.debug("Survival : setAgentStateForNonPCRTransConf For xfering resource, Type of Surviving contact is "
                + RIMgr.getContactClass(xferringAgentSurvContactClass) + " and non surviving contact is  "
                + RIMgr.getContactClass(xferringAgentNonSurvContactClass));

        for (int i = 0; i < noOfAgentsinSurvivingCall; i++) {
            Object objResource = agentsInSurvivingCall.get(i);

            if (objResource instanceof Agent) {
                rmLog.debug("Survival : setAgentStateForNonPCRTransConf . checking for "
                        + ((Agent) objResource).getID());

                // if this is not the xing agent
                if (!objResource.equals(xingAgent)) {
                    ((Agent) objResource).updateExtTypeOfContact(survivingContactID, nonSurvivingContactID);
                }

                // get line type of the call
                int contactExtType = ((Resource) objResource).getContactExtType(survivingContactID);

                // surviving call is neither on the IPCC extension (1) nor a JALed call (3)
                if (contactExtType != 1 && contactExtType != 3) {
                    // for the xing agent of a transfer only update the contact classes
                    // of the surviving and non surviving calls
                    if (isTransfer && objResource.equals(xingAgent)) {
                        ContactInfo survivingContactInfo = ((Agent) objResource).getContactInfo(survivingContactID);

                        ContactInfo nonSurvivingContactInfo = ((Agent) objResource)
                                .getContactInfo(nonSurvivingContactID);

                        if (survivingContactInfo != null) {
                            survivingContactInfo.setContactClass(survivingContactClass);
                        }
                        if (nonSurvivingContactInfo != null) {
                            nonSurvivingContactInfo.setContactClass(nonSurvivingContactClass);
                        }
                    }
                } else {
                    rmLog.debug("Survival : setAgentStateForNonPCRTransConf . agent has contact of primary/after jal ext ");

                    // get current state of resource
                    int rsrcCurrentState = ((Resource) objResource).getState();
                    rmLog.debug("Survival : setAgentStateForNonPCRTransConf . current state : "
                            + ((Resource) objResource).getStateStr());

                    // check to see if the surviving call is a new contact
                    // for this Agent created after JAL
                    if (((Agent) objResource).getContactInfo(survivingContactID) == null) {
                        rmLog.debug("Survival : setAgentStateForNonPCRTransConf  agent " + ((Agent) objResource).getID()
                                + "do not have contactInfo for surviving contact " + survivingContactID
                                + ". So Adding contact to agent");

                        // add surviving new contact info
                        ((Agent) objResource).addContact(survivingContact, survivingContactClass,
                                callObjDataSurvivingCall, false);

                        if (contactExtType == 3) {
                            ((Agent) objResource).putJALForContact(survivingContactID);
                        }
                    }

                    // now get Surviving contact info for this agent.
                    ContactInfo survivingContactInfo = ((Agent) objResource).getContactInfo(survivingContactID);

                    // just a validation check
                    if (survivingContactInfo == null) {
                        rmLog.debug("Survival : ERROR setAgentStateForNonPCRTransConf contactInfo for agent "
                                + ((Agent) objResource).getID() + " and contact " + survivingContactID
                                + " is still null. So ignoring this agent");
                        // ignore resource no point proceeding ahead.
                        continue;
                    }

                    // now we need to update contactClass of surviving call
                    // for this agent. First we try to get surviving call class
                    // from the non surviving call info of this agent.
                    if (agentsInNonSurvivingCall.contains(objResource) && !objResource.equals(xingAgent)) {
                        rmLog.debug("Survival : setAgentStateForNonPCRTransConf agent "
                                + ((Agent) objResource).getID() + "is a part of non surviving call.");
                        ContactInfo nonSurvivingContactInfo = ((Agent) objResource)
                                .getContactInfo(nonSurvivingContactID);
                        if (nonSurvivingContactInfo == null) {
                            rmLog.debug("Survival : setAgentStateForNonPCRTransConf contactInfo for agent"
                                    + ((Agent) objResource).getID() + " and non surviving contact "
                                    + nonSurvivingContactID + " is null");
                            // ignore this call and just set call class as
                            // whatever is from surviving.
                        } else if (rmLog.isEnabled(XDEBUG3))// non surviving call
                                                            // info not null
                            rmLog.debug(XDEBUG3, "Survival : setAgentStateForNonPCRTransConf contactclass for agent"
                                    + ((Agent) objResource).getID() + " of non surviving call is "
                                    + RIMgr.getContactClass(nonSurvivingContactInfo.getContactClass()));

                        if ((nonSurvivingContactClass != survivingContactClass && nonSurvivingContactInfo != null)
                                || (nonSurvivingContactInfo != null && nonSurvivingContactInfo.getContactClass() != xferringAgentNonSurvContactClass)) {

                            // if both non surviving and surviving calls have different classes 
                            // OR
                            // if class of non surviving call is different from the call class of the xfering agent's non surviving call
                            // reset call class of surviving call to whatever is from non surviving call
                            int agentNonSurvContantClass = nonSurvivingContactInfo.getContactClass();
                            survivingContactInfo.setContactClass(agentNonSurvContantClass);

                            rmLog.debug("Survival : setAgentStateForNonPCRTransConf" + " agent is a part of non "
                                    + "surviving call. And its a xing to " + "RP scenario so set "
                                    + RIMgr.getContactClass(agentNonSurvContantClass));

                        } else // otherwise keep the surviving call class
                        {
                            rmLog.debug("Survival : setAgentStateForNonPCRTransConf Surviving and Non Surviving calls have same class");
                            survivingContactInfo.setContactClass(survivingContactClass);
                            rmLog.debug("Survival : setAgentStateForNonPCRTransConf "
                                    + "agent is a part of non surviving call. Set call class " + "as "
                                    + RIMgr.getContactClass(survivingContactClass));

                        }
                    } else if (objResource.equals(xingAgent)) {
                        rmLog.debug("Survival : setAgentStateForNonPCRTransConf agent is Xing");

                        if (rsrcCurrentState == UNAVAILABLE_STATE) {
                            if ((survivingContactClass == 0 && (nonSurvivingContactClass == 1 || nonSurvivingContactClass == 4))
                                    || (nonSurvivingContactClass == 0 && (survivingContactClass == 1 || survivingContactClass == 4))) {
                                survivingContactInfo.setContactClass(1);
                                rmLog.debug("Survival : setAgentStateForNonPCRTransConf set contact type as NON IAQ as he is xing to RP");
                            } else {
                                // keep the surviving call class for the xing agent
                                survivingContactInfo.setContactClass(survivingContactClass);
                                rmLog.debug("Survival : setAgentStateForNonPCRTransConf set contact type as "
                                        + RIMgr.getContactClass(survivingContactClass) + "");
                            }
                        }

                        else {
                            // keep the surviving call class for the xing agent
                            survivingContactInfo.setContactClass(survivingContactClass);
                            rmLog.debug("Survival : setAgentStateForNonPCRTransConf set contact type as "
                                    + RIMgr.getContactClass(survivingContactClass) + "");

                        }
                    } else // agent does not have a non surviving call
                    {
                        if (rmLog.isEnabled(XDEBUG3))
                            rmLog.debug(XDEBUG3, "Survival : setAgentStateForNonPCRTransConf contactclass for agent"
                                    + ((Agent) objResource).getID() + " of  surviving call is "
                                    + RIMgr.getContactClass(survivingContactInfo.getContactClass()));

                        if (nonSurvivingContactClass == survivingContactClass
                                && survivingContactInfo.getContactClass() == xferringAgentSurvContactClass) {
                            // reset the call type to the new surviving call type
                            survivingContactInfo.setContactClass(survivingContactClass);

                            rmLog.debug("Survival : setAgentStateForNonPCRTransConf "
                                    + "agent is a part of surviving call. set call class " + "as "
                                    + RIMgr.getContactClass(survivingContactClass));
                        } else {
                            rmLog.debug("Survival : setAgentStateForNonPCRTransConf "
                                    + "NOT updating the call class of surviving call for this agent "
                                    + "because of xfer to RP scenario");
                        }
                    }

                    int contactClass = survivingContactInfo.getContactClass();

                    if (contactClass == 0 && rsrcCurrentState != IN_SESSION_STATE && rsrcCurrentState != RESERVED_STATE
                            && rsrcCurrentState != IN_SESSION_PENDING_UNAVAILABLE_STATE && rsrcCurrentState != IN_SESSION_PENDING_WORK_STATE && rsrcCurrentState != IN_SESSION_PENDING_LOGOFF_STATE) {

                        rmLog.debug("Survival Setting state RESERVED followed by " + "TALKING for "
                                + ((Resource) objResource).getID());
                        // move the agent through RESERVED (9) to TALKING (4)
                        // for the surviving call

                        ((Resource) objResource).setState(RESERVED_STATE, 0, Resource.NO_ESD_ID);

                        ((Resource) objResource).setState(IN_SESSION_STATE, 0, esdID);

                        int rsrcPrevState = ((Resource) objResource).getPrevState();
                        boolean rsrcAutoAvail = ((Agent) objResource).getAutoAvail();

                        if (!(rsrcPrevState == 2 || rsrcPrevState == 8)
                                || esdAutoWork || !rsrcAutoAvail) {
                            if (esdAutoWork) {
                                ((Resource) objResource).setState(IN_SESSION_PENDING_WORK_STATE, Resource.NO_REASON_CODE,
                                        Resource.NO_ESD_ID);
                            } else if (!rsrcAutoAvail) {
                                ((Resource) objResource).setState(IN_SESSION_PENDING_UNAVAILABLE_STATE, Resource.NO_REASON_CODE,
                                        Resource.NO_ESD_ID);
                            }
                        } else {
                            ((Resource) objResource).setState(IN_SESSION_PENDING_UNAVAILABLE_STATE, Resource.NO_REASON_CODE,
                                    Resource.NO_ESD_ID);
                        }
                    } else if ((contactClass == 1) && (rsrcCurrentState != UNAVAILABLE_STATE)
                            && (!objResource.equals(xingAgent))) {
                        // move the agent to state 2 unless another contact on the
                        // IPCC or JAL extension has class 0, 5 or 3

                        boolean moveToNotReady = true;
                        Iterator itr = ((Agent) objResource).contacts.values().iterator();
                        while (itr.hasNext()) {
                            ContactInfo cInfo = (ContactInfo) itr.next();
                            int cid = cInfo.getContactId().intValue();
                            // skip a contact that is both the surviving and the non surviving one
                            if (cid == survivingContactID && cid == nonSurvivingContactID)
                                continue;

                            int extType = (((Agent) objResource).getContactExtType(cid));
                            if (extType != 1 && extType != 3)
                                continue;

                            int callClass = cInfo.getContactClass();
                            if (callClass == 0 || callClass == 5 || callClass == 3) {
                                moveToNotReady = false;
                                break;
                            }
                        }

                        if (moveToNotReady) {
                            ((Resource) objResource).setState(UNAVAILABLE_STATE, 0, Resource.NO_ESD_ID);
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks whether none of the agent's contacts is on a monitored line.
     *
     * @return true if the agent can be moved to ready
     */
    public boolean moveToReady() {
        boolean canMoveToReady = true;
        Iterator iterator = contacts.values().iterator();
        while (iterator.hasNext()) {
            ContactInfo ci = (ContactInfo) iterator.next();
            int contactExtType = getContactExtType(ci.getContactId().intValue());
            boolean isSecondaryLineToBeMonitored = isMoveToNotReadyOnNonIcdCallBasedOnTeamNGlobalSettings();

            if (isContactOnAnyMonitoredLine(ci, contactExtType, isSecondaryLineToBeMonitored)) {
                canMoveToReady = false;
                break;
            }
        }
        return canMoveToReady;
    }

    private boolean isAgentOnSecondaryLine() {
        boolean isAgentOnSecondaryLine = false;
        if (isMoveToNotReadyOnNonIcdCallBasedOnTeamNGlobalSettings()) {
            isAgentOnSecondaryLine = isAgentOnLine(2, false);
        }
        return isAgentOnSecondaryLine;
    }

    private boolean isAgentOnIPPCLine() {
        return isAgentOnLine(1, true);
    }

    private boolean isAgentOnLine(int line, boolean isLineIPCC) {
        boolean agentOnLine = false;
        Iterator iterator = contacts.values().iterator();

        while (iterator.hasNext()) {
            ContactInfo ci = (ContactInfo) iterator.next();
            if (getContactExtType(ci.getContactId().intValue()) == line) {
                agentOnLine = (isLineIPCC) ? true : ci.getIsConnected();
                break;
            }
        }

        return agentOnLine;
    }

    // true if the current reason code is one of the outgoing call attempt codes
    private boolean isAgentAttemptingOutGoingCall() {
        int currentReasonCode = getReasonCode();
        return (currentReasonCode == 32762
                || currentReasonCode == 32742);
    }

    private boolean allContactsOnSecondaryLine() {
        boolean allContactsOnSecondaryExtension = false;

        // this method must know about all contacts that the agent is engaged in
        // and verify that none of them are on the JTAPI or IPCC extensions.
        // if there is at least one contact on this extension, the agent is
        // engaged in ACD work.

        Iterator i = contacts.values().iterator();

        while (i.hasNext()) {
            ContactInfo ci = (ContactInfo) i.next();
            if (ci == null)
                continue;

            int contactExtType = getContactExtType(ci.getContactId().intValue());

            if (contactExtType == 1 || contactExtType == 3) {
                if (rmLog.isEnabled(XDEBUG2))
                    rmLog.debug(XDEBUG2, "allContactsOnSecondaryLine: Agent  [" + getID()
                            + "] has call on his IPCC extn or a JALed call. So ignoring agent state computation.");

                allContactsOnSecondaryExtension = false;
                break;
            } else if (contactExtType == 2) {
                allContactsOnSecondaryExtension = true;
            } else {
                if (rmLog.isEnabled(DEBUG))
                    rmLog.debug(DEBUG, "allContactsOnSecondaryLine: Extension information for Contact ["
                            + ci.getContactId().intValue() + "] and Agent  [" + getID() + "] is not found.");

                // unknown extension: assume the contact is not an ACD call
                allContactsOnSecondaryExtension = true;
            }
        }

        return allContactsOnSecondaryExtension;
    }

    private boolean isMoveToNotReadyOnNonIcdCallBasedOnTeamNGlobalSettings() {
        return getAgentTeam().isNonAcdBusyOverride() ? getAgentTeam().isAcdBusyOnNonAcdBusy()
                : SubsystemRmCm.isMoveAgentToNotReadyOnNonIcdCall();
    }

    class UserAuthJob implements Runnable {
        private CTISetAgentStateReqMsg msg = null;
        boolean bSimpleMode = true;
        boolean bCheckPassword = true;
        private String clientIpAddress = null;

        public UserAuthJob(CTISetAgentStateReqMsg stateMsg) {
            this(stateMsg, true, true);
        }

        public UserAuthJob(CTISetAgentStateReqMsg stateMsg, boolean bMode, boolean bCheckPwd) {
            msg = stateMsg;
            bSimpleMode = bMode;
            bCheckPassword = bCheckPwd;
            clientIpAddress = getClientIPfromMessage(msg);
            // Bypass the password validation if the request comes from the local or remote node.
            if (isRequestFromLocalOrRemoteCCXNode(clientIpAddress))
                bCheckPassword = false;
        }

        private String getClientIPfromMessage(CTISetAgentStateReqMsg msg) {
            String clientIP = null;
            if (msg != null && msg.getSocket() != null) {
                return msg.getSocket().getInetAddress().getHostAddress();
            } else {
                rmLog.log(
                        "UserAuthJob::getClientIPfromMessage Invalid message received. cannot retreive client socket info");
            }
            return clientIP;
        }

        private void handleAuthSuccess() {
            if (bSimpleMode == true) {
                // the user authentication check was successful, so a confirm msg
                // is sent back
                CTISetAgentStateConfMsg confMsg = new CTISetAgentStateConfMsg(msg.getReqID(), msg.getSocket());
                postCTIMessage(confMsg);
            } else {
                rmMsgQ = RsrcMgr.instance().getRmMsgQ();

                UserAuthJobResponse response = new UserAuthJobResponse(msg,
                        UserAuthJobResponse.AuthResponse.AUTH_SUCCESS, -1);
                rmMsgQ.post(response);
            }
        }

        private void handleAuthFailure(int errorCode) {
            if (bSimpleMode == true) {
                // if the user authentication check was unsuccessful then return a
                // control failure msg back to the agent desktop.
                CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(msg.getReqID(), 257,
                        errorCode, "Unable to authenticate Resource.", msg.getSocket());
                postCTIMessage(cfMsg);
            } else {
                rmMsgQ = RsrcMgr.instance().getRmMsgQ();

                UserAuthJobResponse response = new UserAuthJobResponse(msg,
                        UserAuthJobResponse.AuthResponse.AUTH_FAIL, errorCode);
                rmMsgQ.post(response);
            }
        }

        private void handleUserNotFoundError() {
            if (bSimpleMode == true) {
                CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(msg.getReqID(), 0,
                        88001, "Unable to get user object", msg.getSocket());
                postCTIMessage(cfMsg);
            } else {
                rmMsgQ = RsrcMgr.instance().getRmMsgQ();

                UserAuthJobResponse response = new UserAuthJobResponse(msg,
                        UserAuthJobResponse.AuthResponse.USER_NOT_FOUND);
                rmMsgQ.post(response);
            }
        }

        // ------------------------------------------------------------------------
        // run() - fetch the user object and, unless the password check is
        // skipped, authenticate the agent. The result is either sent back as a
        // CTI message (simple mode) or posted to the RsrcMgr queue, whose thread
        // hands it to processUserAuthJobResponse under the agent's lock.
        // ------------------------------------------------------------------------
        @Override
        public void run() {
            if (rmLog.isEnabled(LogLevels.XDEBUG)) {
                StringBuffer traceStr = new StringBuffer("Agent ");
                traceStr.append(" UserAuthJob::run - user authentication check for agent ");

                rmLog.debug(LogLevels.XDEBUG, traceStr.toString());
            }

            boolean userNotFound = false;

            try {
                user = User.getUserById(msg.getRsrcID());
            } catch (UserException e) {
                userNotFound = true;
                rmLog.log("UNABLE_TO_GET_USER",
                        new Object[]{RsrcMgr.getModuleInfo(), msg.getDescription(), "Unable to get user object"});
                auditAuthenticationError(msg.getRsrcID(), clientIpAddress);
            }

            if (userNotFound) {
                handleUserNotFoundError();
            }

            else {
                // if the password check is required

                if (bCheckPassword) {
                    int authenticateResult = authenticateAgent(msg.getRsrcID(), msg.getAgentPassword(),
                            clientIpAddress);

                    // if the user auth check succeeds
                    if (authenticateResult == -1) {
                        if (rmLog.isEnabled(LogLevels.XDEBUG)) {
                            StringBuffer traceStr = new StringBuffer("Agent ");
                            traceStr.append(id).append(" . UserAuthJob - authenticate agent succesful");

                            rmLog.debug(LogLevels.XDEBUG, traceStr.toString());
                        }

                        handleAuthSuccess();
                    }

                    // this else block is executed when user authentication fails
                    else {
                        rmLog.log("LOGIN_FAILED",
                                new Object[]{RsrcMgr.getModuleInfo(), msg.getDescription(),
                                "Unable to authenticate Resource, " + "authenticateResult:" + authenticateResult});

                        handleAuthFailure(authenticateResult);
                    }
                } else {
                    if (rmLog.isEnabled(LogLevels.XDEBUG)) {
                        StringBuffer traceStr = new StringBuffer("Agent ");
                        traceStr.append(id).append(
                                " . UserAuthJob - authenticate agent is " + "skipped since password check flag is false. Processing as successful auth response. ");

                        rmLog.debug(LogLevels.XDEBUG, traceStr.toString());
                    }

                    handleAuthSuccess();
                }
            }
        }

        private boolean isRequestFromLocalOrRemoteCCXNode(String clientIp) {
            boolean isValidIp = false;
            if (clientIp != null) {
                try {
                    if (rmLog.isEnabled(LogLevels.DEBUG)) {
                        rmLog.debug(
                                "UserAuthJob::isRequestFromLocalOrRemoteCCXNode Received Client IP-Address:" + clientIp);
                    }
                    if (clientIp.equals("127.0.0.1") || clientIp.equals(RmCmUtils.getCurrentNodeIpAddr())
                            || clientIp.equals(RmCmUtils.getRemoteNodeHostIpAddr())) {
                        isValidIp = true;
                    }
                } catch (UnknownHostException ex) {
                    rmLog.log("CAUGHT_EXCEPTION", new Object[]{RsrcMgr.getModuleInfo(), ex});
                    isValidIp = false;
                }
            }
            return isValidIp;
        }
    }

    protected Log getLogger() {
        return rmLog;
    }

    boolean shouldRecordContactID(int newState) {
        return (newState == RESERVED_STATE || newState == IN_SESSION_STATE
                || newState == WORK_STATE);
    }
	////////////////////////////////////////////////////////
}
