/*
 * Tracks one agent resource for resource and contact management: it reports agent state to the CTI
 * manager, watches redirect or forward contacts with a timer, and sets up outbound reservation
 * calls. State reports go through generateBlockAgentStateEvent, which splits large ARL lists over
 * several CTIAgentStateEventMsg messages. startTimerForRedirectFwd schedules
 * cleanupAfterRedirectFwdTimerExpired on a shared clock daemon and records each pending timer in
 * redirectFwdTimerTable under the contact id. For outbound calls, getIcdCall4AllocateRsrcsReq
 * binds an ICD call and its contact to this agent. placeOutboundReservationCall later fills the
 * call data through setEccvs4OutboundCall and posts contact events to cmMsgQ.
 */
package com.cisco.wf.subsystems.rmcm;

import com.cisco.Ged188.io.MakeBlock;
import com.cisco.call.CallDataContext;
import com.cisco.call.CallDataContextMap;
import com.cisco.call.CallDataInfo;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigIOException;
import com.cisco.crs.outbound.CampaignConfig;
import com.cisco.crs.outbound.DialingListConfig;
import com.cisco.executor.ClockDaemon;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.session.Session;
import com.cisco.user.AgentCapability;
import com.cisco.user.User;
import com.cisco.user.UserException;
import com.cisco.util.msgq.MsgQ;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIAgentStateEventMsg;
import com.cisco.wf.subsystems.events.OutboundAddCallIDReqEvent;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactCreatedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactDataChangedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactPresentedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;
import com.cisco.wf.subsystems.rmcm.msgs.SessionMsgHandler;

import java.io.IOException;
import java.net.Socket;
import java.text.DecimalFormat;
import java.util.AbstractList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class Agent extends Resource 
    implements LogLevels, LogRealTimeFailures, Mnemonics, SessionMsgHandler
    {

    /**
     * Extension kept as a string; it is parsed to an int when building CTI messages, with 0 used
     * whenever it does not parse.
     */
    protected String iaqExtn;
    /**
     * Starts null. placeOutboundReservationCall posts every contact event to this queue, so it
     * must be set before that method runs.
     */
    protected MsgQ cmMsgQ = null;
    /**
     * Starts at NO_REASON_CODE and is only read here, through getDeviceOffReasonCode.
     */
    private int deviceOffReasonCode = Resource.NO_REASON_CODE;
    /**
     * Guards the check and schedule in startTimerForRedirectFwd, so a contact lookup and the timer
     * it leads to happen as one step.
     */
    private Object redirectFwdLock = new Object();
    private ClockDaemon redirectFwdClockDaemon = new ClockDaemon("REDIRECT_FWD", rmLog);
    /**
     * Handle of the most recently scheduled redirect/forward timer; each new schedule overwrites
     * it, while the per-contact handles live in redirectFwdTimerTable.
     */
    private Object timerId = null;
    /**
     * Maps a contact implID to its pending redirect/forward timer handle; an entry is removed when
     * that timer fires.
     */
    private Hashtable redirectFwdTimerTable = new Hashtable(5);
    /**
     * Formats a timezone offset as a signed five-digit number, e.g. 330 becomes "+00330" and -500
     * becomes "-00500".
     */
    private DecimalFormat timezoneFormat = new DecimalFormat("+00000;-00000");

    /**
     * Posts agent state to the CTI manager as one message or as several, depending on the combined
     * size of the login and logout ARL lists. A null list counts as size 0.
     */
    private void generateBlockAgentStateEvent(  int            duration, 
                                                int            state,
                                                int            reason, 
                                                String         rsrcType, 
                                                AbstractList    loginArls,
                                                AbstractList    logoutArls,
                                                Socket         s,
                                                boolean        isForced)
    {
        // Example: 40 login plus 50 logout ARLs give 90, below 99, so one message carries both
        // lists; 80 plus 30 give 110, so the else branch splits them.
        if (
                ((loginArls != null)?loginArls.size():0) + 
                ((logoutArls != null) ?logoutArls.size():0) < 99)
        {
            int ResourceExtension = 0;
            try {
               // A non-numeric extension or one beyond int range, such as "12ab", throws here and
               // ends up as 0. This has the same result as getIaqExtnAsInt.
               ResourceExtension = (new Integer(iaqExtn)).intValue();
            } catch (Exception Ex)
            {
                if (rmLog.isEnabled(DEBUG))
                {
                    rmLog.debug("Agent Extension has exceeded the Integer" +
                                 " limit: Setting to 0; Original value is " +iaqExtn);
                }
                ResourceExtension = 0;
            }

            CTIAgentStateEventMsg eventMsg = new CTIAgentStateEventMsg(
                                                     ResourceExtension,
                                                    duration,
                                                    state,
                                                    reason,
                                                    iaqExtn,
                                                    rsrcType,
                                                    loginArls,
                                                    logoutArls,
                                                    s,
                                                    isForced);

           postCTIMessage(eventMsg);
        }
        else
        {
            // In the split path no message carries both lists: login blocks go out with a null
            // logout list, and logout blocks go out afterwards with a null login list.
            MakeBlock block;
            AbstractList block_data;

            // split loginArls and generate multiple events
            if(loginArls!= null)
            {
                // The list is handed to MakeBlock with a block size of 99, and GetNextBlock is
                // called until it returns null, giving one CTI message per block.
                block = new MakeBlock(loginArls, 99);

                while( null != (block_data = block.GetNextBlock()))
                {
                   // generate CTI Message
                   CTIAgentStateEventMsg eventMsg =
                           new CTIAgentStateEventMsg(
                                    getIaqExtnAsInt(),
                                    duration,
                                    state,
                                    reason,
                                    iaqExtn,
                                    rsrcType,
                                    block_data,
                                    null,
                                    s,
                                    isForced
                                    );

                    // post message to ctimgr.
                    postCTIMessage(eventMsg);
                }
            }

            // split logoutArls an generate multiple events
            if(logoutArls != null)
            {
                // Logout blocks are posted only after every login block, so the receiver sees all
                // logins for this state change first.
                block = new MakeBlock(logoutArls, 99);

                while( null != (block_data = block.GetNextBlock()))
                {
                   // generate CTI Message
                   CTIAgentStateEventMsg eventMsg =
                           new CTIAgentStateEventMsg(
                                    getIaqExtnAsInt(),
                                    duration,
                                    state,
                                    reason,
                                    iaqExtn,
                                    rsrcType,
                                    null,
                                    block_data,
                                    s,
                                    isForced
                                    );
                   // post message to ctimgr.
                   postCTIMessage(eventMsg);
                }
            }
        }
    }

    /**
     * Returns the stored device-off reason code, which is NO_REASON_CODE unless changed.
     */
    protected int getDeviceOffReasonCode()
    {
        return deviceOffReasonCode;
    }

    /**
     * Parses iaqExtn and returns 0 on any exception, including a null or out-of-range extension.
     */
    private int getIaqExtnAsInt()
    {
        try {
            return (new Integer(iaqExtn)).intValue();
        } catch (Exception Ex)
        {
            return 0;
        }
    }

    /**
     * Schedules a one-shot cleanup for contact implID after the configured redirect/forward
     * timeout, but only if this agent does not already hold that contact.
     */
    public void startTimerForRedirectFwd(String implID)
    {
        // The timeout comes from the subsystem singleton on each call, so a change in
        // configuration applies to the next timer started.
        long timeout = SubsystemRmCm.instance().getRedirectFwdTimeout();
        // a timeout of 0 disables the timer
        if (timeout == 0L)
        {
            if (rmLog.isEnabled(DEBUG))
                rmLog.debug("RedirectFwd timer is disabled.");
            return;
        }
        synchronized (redirectFwdLock)
        {
            // If the agent already has the contact, no timer is scheduled and nothing is added to
            // redirectFwdTimerTable.
            if (getContact(implID) == null)
            {
                if (rmLog.isEnabled(DEBUG))
                    rmLog.debug("Starting redirectFwd timer for ct: " + implID + " with timeout:" + timeout);
                // The Runnable runs later on the clock daemon's thread, outside redirectFwdLock,
                // and takes implID from the enclosing method parameter.
                timerId = redirectFwdClockDaemon.executeAfterDelay("REDIRECT_FWD", timeout, new Runnable() {
                    @Override
                    public void run() {
                        if (rmLog.isEnabled(DEBUG))
                            rmLog.debug("RedirectFwd timer expired for ct: " + implID);
                        Agent.this.cleanupAfterRedirectFwdTimerExpired(implID);
                    }
                });
                // The handle is stored after scheduling, so a very short timeout could let the
                // task remove the entry before it is put, leaving an entry behind.
                redirectFwdTimerTable.put(implID, timerId);
            }
            else if (rmLog.isEnabled(DEBUG))
            {
                rmLog.debug("Not starting redirectfwd timer since agent table has ct: " + implID);
            }
        }
    }

    /**
     * Runs when a redirect/forward timer fires: drops the timer entry, tells the application
     * contact it was disconnected, and has ContactMgr clean the contact up.
     */
    public void cleanupAfterRedirectFwdTimerExpired(String implID)
    {
        // The entry is removed first and without redirectFwdLock, so it is gone even when the
        // contact lookup below finds nothing.
        redirectFwdTimerTable.remove(implID);
        CallContact ct = (CallContact) ContactMgr.instance().getRmCmContact(implID);
        // Without a resource-manager contact there is nothing to disconnect or clean up, so the
        // method returns after removing the timer entry.
        if (ct == null)
        {
            if (rmLog.isEnabled(DEBUG))
                rmLog.debug("Returning from cleanupAfterRedirectFwdTimerExpired since rmcmContact is null, ct implID:"
                        + implID);
            return;
        }
        com.cisco.contact.Contact appContact = ct.getAppContact();
        // Only an application contact of the agent call kind is told it disconnected; other kinds
        // go straight to cleanupContact.
        if (appContact != null && appContact instanceof AgentCallContact)
        {
            ((GenericAgentCallContact) appContact).disconnected();
        }
        // The second argument is passed as true to ContactMgr; its meaning lies in ContactMgr.
        ContactMgr.instance().cleanupContact(implID, true);
    }

    /**
     * Returns the contact's calling number, replacing it with "Unknown" when it is null or belongs
     * to a CTI port.
     */
    private static String getCallingNumber(com.cisco.call.CallContact appContact)
    {
        String calling_number = appContact.getCallingNumber();
        // CTI port numbers are not reported as calling numbers
        if (calling_number == null || RsrcMgr.instance().isCTIPort(calling_number))
        {
            if (rmLog.isEnabled(DEBUG))
                rmLog.debug("Agent.getCallingNumber(): set calling number "
                        + (calling_number == null ? "" : calling_number) + " to Unknown for contact "
                        + appContact.getId());
            calling_number = "Unknown";
        }
        return calling_number;
    }

    /**
     * Returns the agent extension from the user's AgentCapability. It returns null for a null
     * user, when getCapability throws UserException, or when the user has no such capability.
     */
    protected static String getExtnFromUserObj(User user)
    {
        AgentCapability agtCap = null;

        if (user != null)
        {
            try
            {
                agtCap = (AgentCapability)user.getCapability(AgentCapability.class);
            }
            catch(UserException ue)
            {
                if (rmLog.isEnabled(DEBUG))
                    rmLog.debug("Agent.getExtnFromUserObj(): " +
                                "getCapability for user: " + user.getId() +
                                " throws:" + ue);
                return null;
            }
            if(agtCap != null)
                return agtCap.getExtension();
        }
        return null;
    }

    /**
     * Removes the agent from all the ARLs and marks him reserved
     */
    public void reserveOutboundRsrc()
    {
        // Leave all CSQs
        removeRsrcFromAllArls();

        // Set agent in reserved state
        setState(9,
                NO_REASON_CODE, NO_ESD_ID);
    }


    /**
     * Fills the call data context of the contact's application call with the outbound variables
     * from the dialing list entry, then marks the contact with outbound call type 18. It returns
     * the filled context so the caller can read the variables back.
     */
    private CallDataContext setEccvs4OutboundCall(DialingListConfig dialObj, CallContact rmcmContact, String phoneNumber, int timeZone) {
        com.cisco.call.CallContact contact =
            (com.cisco.call.CallContact) rmcmContact.getAppContact();
        CallDataContextMap contextMap = CallDataContextMap.instance();
        // The context is looked up by the application contact's implId string, so every variable
        // set below goes to that call.
        CallDataContext context = contextMap.get( new ICDCallDataParameters(), contact.getImplId().toString());

        // set BAStatus at the DO stage
        CallDataInfo dataInfo = new CallDataInfo( this, null, false);
        context.setExpVariable("BAStatus", "DO", dataInfo);

        // Set IEF call data variables
        int campaignIdInt = dialObj.getCampaignID();
        int dialListId = dialObj.getDialingListID();
        CampaignConfig camp = null;
        try {
            // Any lookup failure below is only logged, and camp stays null; BACampaign is then set
            // to an empty string instead of stopping the call.
            camp = CampaignConfig.getCampaign(campaignIdInt);
        } catch (IOException ioe) {
            if (rmLog.isEnabled(DEBUG)) rmLog.debug(DEBUG, "Import error for CampaignConfig object " + ioe);
        } catch (ClassNotFoundException cnfe) {
            if (rmLog.isEnabled(DEBUG)) rmLog.debug(DEBUG, "Cannot load class CampaignConfig object " + cnfe);
        } catch (ConfigIOException cioe) {
            if (rmLog.isEnabled(DEBUG)) rmLog.debug(DEBUG, "I/O error occured while retreiving CampaignConfig object from datastore " + cioe);
        } catch (ConfigException ce) {
            if (rmLog.isEnabled(DEBUG)) rmLog.debug(DEBUG, "Error retreiving CampaignConfig object " + ce);
        }

        context.setExpVariable("BAResponse", "", dataInfo);
        context.setExpVariable("BACampaign", (camp != null) ? camp.getCampaignName() : "", dataInfo);
        // The campaign id is stored as a decimal string, e.g. 42 becomes "42";
        // placeOutboundReservationCall parses BACampaignID back into an int.
        context.setExpVariable("BACampaignID", (new Integer(campaignIdInt)).toString(), dataInfo);
        context.setExpVariable("BADialedListID", (new Integer(dialListId)).toString(), dataInfo);
        context.setExpVariable("user.layout", "OODefault", dataInfo);

        String firstName = dialObj.getFirstName();
        String lastName  = dialObj.getLastName();
        String buddyName = "";
        // A buddy name is built unless both names are empty; first name "x" with empty last name
        // gives "x,", and both empty gives "".
        if (!("".equals(firstName) && "".equals(lastName))) {
            buddyName = firstName + "," + lastName;
        }
        context.setExpVariable("BABuddyName", buddyName, dataInfo);

        context.setExpVariable("BAAccountNumber", dialObj.getAccountNumber(), dataInfo);
        // These two variables are set through the overload without dataInfo, unlike the other
        // variables set here.
        context.setExpVariable("BACustomerNumber", phoneNumber);
        // timeZone is formatted by timezoneFormat, e.g. -60 is stored as "-00060".
        context.setExpVariable("BATimeZone", timezoneFormat.format(timeZone));
        rmcmContact.setOutboundCallType(18);

        return context;
    }

    /**
     * Binds an ICD call to this agent for a resource allocation request and returns that call. It
     * returns null only when a new ICD call cannot be created.
     */
    public ICDCall getIcdCall4AllocateRsrcsReq(ICDCall icdcall) {
        if (rmLog.isEnabled(XDEBUG)) rmLog.debug(XDEBUG, "Agent.getIcdCall4AllocateRsrcsReq(): ");
        ICDCall l_icdCall = null;
        CallContactID l_icdCallId = null;
        // A call passed in is reused as it is; with null a new ICD call is created through
        // ICDCallControlChannel.
        if (icdcall != null) {
            if (rmLog.isEnabled(XDEBUG3)) rmLog.debug(XDEBUG3, "Agent.getIcdCall4AllocateRsrcsReq() - we got an icd call");
            l_icdCall = icdcall;
        } else {
            try {
                l_icdCall = ICDCallControlChannel.createICDCall();
            } catch (ICDTelephonyException e) {
                if (rmLog.isEnabled(DEBUG)) rmLog.debug(DEBUG, "Agent.getIcdCall4AllocateRsrcsReq():  fail to create ICDCall");
                return null;
            }
        }
        l_icdCallId =  new CallContactID(l_icdCall.getCallId());
        // The contact is looked up by the call id string, the same key that CallEventData carries
        // as user-to-user info.
        CallContact rmcmContact = (CallContact) ContactMgr.getRmCmContact(l_icdCallId.toString());
        CallEventData ced = new CallEventData();
        ced.setCallID(l_icdCall.getCallId());
        ced.setProtocolType(SubsystemRmCm.instance().getCallControlType());
        ced.setUserToUserInfo(l_icdCallId.toString());
        // A contact is created only when none exists, and gets contact type 0 and ACMI call type
        // 18; an existing contact keeps its types.
        if (rmcmContact == null) {
            Session session = null;
            rmcmContact = createContactForCall(ced, session, false, l_icdCallId.intValue(),l_icdCallId.toString(), getID(), 0, new com.cisco.contact.Contact.InitiatedImpl(), false);
            rmcmContact.setContactType(0);
                       rmcmContact.setACMICallType(18);
        }
        // Both steps run for new and existing contacts, so the contact is added to this agent and
        // the agent to the contact's connected resources.
        addContact(rmcmContact, 0, ced, true);
        rmcmContact.addConnectedResource(this);
        return l_icdCall;

    }

    /**
     * Registers an outbound reservation call under a second, fake call id and posts the contact
     * events for it to cmMsgQ. Which events are posted depends on whether the ICD call already
     * existed and whether a fake id was supplied. icdcall must be non-null, since its id is read
     * at once.
     */
    public void placeOutboundReservationCall(
            DialingListConfig dialObj, ICDCall icdcall, CallContactID fakeCallID, boolean icdCallExisted, String phoneNumber, int timeZone) {
        if (rmLog.isEnabled(DEBUG)) rmLog.debug(
            "Agent.placeOutboundReservationCall(): dialObj : " 
            + dialObj  			+ " icdcall : " 
            + icdcall 			+ " fakeCallID : " 
            + fakeCallID		+ " icdCallExisted : " 
            + icdCallExisted	+ " phoneNumber : " 
            + phoneNumber		+ " timeZone : " 
            + timeZone);
        ICDCall l_icdCall = null;
        ICDCall l_fake_icdCall = null;
        CallContactID l_fakeCallId = null;
        CallContactID l_icdCallId = null;
        // icdCallInMsg is taken from the caller, while fakeidInMsg is true only when fakeCallID is
        // non-null; together they choose one of the four branches below.
        boolean icdCallInMsg = icdCallExisted;
        boolean fakeidInMsg = false;
        l_icdCall = icdcall;
        l_icdCallId =  new CallContactID(l_icdCall.getCallId());
        // With no fake id supplied, a fresh ICD call is created only to obtain a new id. It is
        // deleted again before the method returns.
        if(fakeCallID == null) {
            // create icdcall id
            try {
                // This temporary call exists only to supply an id. If creating it fails, the
                // method returns before posting anything.
                l_fake_icdCall = ICDCallControlChannel.createICDCall();
                l_fakeCallId =  new CallContactID(l_fake_icdCall.getCallId());
            } catch (ICDTelephonyException e) {
                if (rmLog.isEnabled(DEBUG)) rmLog.debug("Agent.getIcdCall4AllocateRsrcsReq():  fail to create ICDCall");
                return;
            }
        } else {
            l_fakeCallId = fakeCallID;
            fakeidInMsg = true;
        }
        // The fake-to-real id mapping event is posted before the contact lookup, so it goes out
        // even when the method then returns because no contact exists.
        OutboundAddCallIDReqEvent outboundAddCallidEv = new OutboundAddCallIDReqEvent(l_fakeCallId, l_icdCallId);
        if (rmLog.isEnabled(XDEBUG)) {
            rmLog.debug(XDEBUG, "Agent.placeOutboundReservationCall(): posting OutboundAddCallIDReqEvent - fakeCallId: " + l_fakeCallId.intValue() + " icdCallId: " + l_icdCallId.intValue());
        }
        SubsystemRmCm.getEventQueue().postEvent(outboundAddCallidEv);
            
        CallEventData ced = new CallEventData();
        ced.setCallID(l_icdCall.getCallId());
        ced.setProtocolType(SubsystemRmCm.instance().getCallControlType());
        ced.setUserToUserInfo(l_icdCallId.toString());
        ced.setCallingDevice("System");
        ced.setEventDevice(iaqExtn);

        Vector connAgents = new Vector();
        connAgents.add(this);
        CallContact rmcmContact = (CallContact) ContactMgr.getRmCmContact(l_icdCallId.toString());
        // Without a contact no events are posted; a temporary call created here is deleted before
        // returning, while a fake id supplied by the caller is left alone.
        if(rmcmContact == null) {
            if (rmLog.isEnabled(DEBUG)) rmLog.debug("Agent.placeOutboundReservationCall(): rmcmContact is null");
            if(!fakeidInMsg) {
                try {
                    ICDCallControlChannel.deleteICDCall(l_fake_icdCall);
                } catch (ICDTelephonyException e) {
                    if (rmLog.isEnabled(DEBUG)) rmLog.debug("Agent.placeOutboundReservationCall():  fail to delete ICDCall");
                }
            }
            return;
        }
        // From here the same contact is also reachable under the fake id, and its extension-type
        // map entry is keyed by the fake id's int value.
        ContactMgr.addRmCmContact(l_fakeCallId, rmcmContact);
        updateContactExtTypeMap(l_fakeCallId.intValue(), ced);
        CallDataContext context = null;
        // Both ids supplied: only Presented and DataChanged are posted, with no Created event.
        if(icdCallInMsg && fakeidInMsg) {
            ced.setFakeCallID(l_fakeCallId);
            context = setEccvs4OutboundCall(dialObj, rmcmContact, phoneNumber, timeZone);
            String[] callVars = context.getVariables();
            String baCampaignID = context.getExpVariable("BACampaignID");
            // BACampaignID was set from an int by setEccvs4OutboundCall, so this parse reads back
            // the same campaign id.
            int baCampaignIDInt = (new Integer(baCampaignID)).intValue();
            ced.setBACampaignID(baCampaignIDInt);
            ced.setACMICallType(18);
            cmMsgQ.post(new CMFireContactPresentedEventReqMsg(rmcmContact, this, 0, 18, l_fakeCallId, 0, false,  new Date(), connAgents, ced));
            if(rmLog.isEnabled(XDEBUG3)) rmLog.debug(XDEBUG3, "Agent.placeOutboundReservationCall(): post CMFireContactPresentedEventReqMsg. both of icdcall & fakecall in msg.");
            cmMsgQ.post(new CMFireContactDataChangedEventReqMsg(rmcmContact, this, 0, callVars, context.getExpVariables(), null, new Date(), connAgents, ced));
            if(rmLog.isEnabled(XDEBUG3)) rmLog.debug(XDEBUG3, "Agent.placeOutboundReservationCall(): post CMFireContactDataChangedEventReqMsg. both of icdcall & fakecall in msg.");
        } else if(icdCallInMsg && !fakeidInMsg) {
           ced.setFakeCallID(l_fakeCallId);
           ced.setReportingIgnoreIEFEventFlag(true);
           context = setEccvs4OutboundCall(dialObj, rmcmContact, phoneNumber, timeZone);
           String baCampaignID = context.getExpVariable("BACampaignID");
           int baCampaignIDInt = (new Integer(baCampaignID)).intValue();
           ced.setBACampaignID(baCampaignIDInt);
           ced.setACMICallType(18);
           cmMsgQ.post(new CMFireContactCreatedEventReqMsg(rmcmContact, 0, new Date(), connAgents, getIaqExtension(),ced));
           if(rmLog.isEnabled(XDEBUG3)) rmLog.debug(XDEBUG3, "Agent.placeOutboundReservationCall(): post CMFireContactCreatedEventReqMsg. rmcmContact id : " + rmcmContact.getICDCallContactID() + " icdcall in msg & fakecall not in msg");
           // prepare fake id for this case
           ced.setFakeCallID(l_fakeCallId);
           // l_fake_icdCall is non-null here because this branch runs only when fakeCallID was
           // null, so the temporary call was created above.
           cmMsgQ.post(new CMFireContactPresentedEventReqMsg(rmcmContact, this, 0, 18, new CallContactID(l_fake_icdCall.getCallId()), 0, false, new Date(), connAgents, ced));
           if(rmLog.isEnabled(XDEBUG3)) rmLog.debug(XDEBUG3, "Agent.placeOutboundReservationCall(): post CMFireContactPresentedEventReqMsg. this is the case (icdCallInMsg) && !(fakeidInMsg)");
        } else if(!icdCallInMsg && fakeidInMsg) {
           ced.setCTIIgnoreIEFEventFlag(true);
           context = setEccvs4OutboundCall(dialObj, rmcmContact, phoneNumber, timeZone);
           String[] callVars = context.getVariables();
           String baCampaignID = context.getExpVariable("BACampaignID");
           int baCampaignIDInt = (new Integer(baCampaignID)).intValue();
           ced.setBACampaignID(baCampaignIDInt);
           ced.setACMICallType(18);
           cmMsgQ.post(new CMFireContactCreatedEventReqMsg(rmcmContact, 0, new Date(), connAgents, getIaqExtension(),ced));
           if(rmLog.isEnabled(XDEBUG3)) rmLog.debug(XDEBUG3, "Agent.placeOutboundReservationCall(): post CMFireContactCreatedEventReqMsg. rmcmContact id : " + rmcmContact.getICDCallContactID() + " no icdcall in msg & fakecall is in msg.");
           ced.setFakeCallID(l_fakeCallId);
           cmMsgQ.post(new CMFireContactPresentedEventReqMsg(rmcmContact, this, 0, 18, fakeCallID, 0, false, new Date(), connAgents, ced));
           if(rmLog.isEnabled(XDEBUG3)) rmLog.debug(XDEBUG3, "Agent.placeOutboundReservationCall(): post CMFireContactPresentedEventReqMsg. in !(icdCallInMsg) && (fakeidInMsg) case");
           cmMsgQ.post(new CMFireContactDataChangedEventReqMsg(rmcmContact, this, 0, callVars, context.getExpVariables(), null, new Date(), connAgents, ced));
           if(rmLog.isEnabled(XDEBUG3)) rmLog.debug(XDEBUG3, "Agent.placeOutboundReservationCall(): post CMFireContactDataChangedEventReqMsg. in !(icdCallInMsg) && (fakeidInMsg) case");
        } else if(!icdCallInMsg && !fakeidInMsg) {
           ced.setFakeCallID(l_fakeCallId);
           context = setEccvs4OutboundCall(dialObj, rmcmContact, phoneNumber, timeZone);
           String baCampaignID = context.getExpVariable("BACampaignID");
           int baCampaignIDInt = (new Integer(baCampaignID)).intValue();
           ced.setBACampaignID(baCampaignIDInt);
           ced.setACMICallType(18);
           cmMsgQ.post(new CMFireContactCreatedEventReqMsg(rmcmContact, 0, new Date(), connAgents, getIaqExtension(),ced));
           if(rmLog.isEnabled(XDEBUG3)) rmLog.debug(XDEBUG3, "Agent.placeOutboundReservationCall(): post CMFireContactCreatedEventReqMsg. rmcmContact id : " + rmcmContact.getICDCallContactID() + " Both icdcall & fakecall not in msg.");
           cmMsgQ.post(new CMFireContactPresentedEventReqMsg(rmcmContact, this, 0, 18, new CallContactID(l_fake_icdCall.getCallId()), 0, false, new Date(), connAgents, ced));
           if(rmLog.isEnabled(XDEBUG3)) rmLog.debug(XDEBUG3, "Agent.placeOutboundReservationCall(): post CMFireContactPresentedEventReqMsg");
        }
        // A temporary call created here is deleted at the end, after its id has been placed in the
        // events and the contact mapping; a caller-supplied fake id is kept.
        if(!fakeidInMsg) {
           // Delete ICDCallId, it is no loger used.
           try {
                ICDCallControlChannel.deleteICDCall(l_fake_icdCall);
            } catch (ICDTelephonyException e) {
                if (rmLog.isEnabled(DEBUG)) rmLog.debug("Agent.placeOutboundReservationCall():  fail to delete ICDCall");
                // A failed delete is only logged; the early return skips just the final log line.
                return;
            }
        }
        if (rmLog.isEnabled(XDEBUG)) rmLog.debug(XDEBUG, "Agent.placeOutboundReservationCall(): before return! ");
        
           
    }

}
