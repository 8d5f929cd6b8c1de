package com.cisco.wf.subsystems.rmcm;

import com.cisco.call.CallControlChannel;
import com.cisco.call.CallDataContext;
import com.cisco.call.CallDataContextMap;
import com.cisco.call.CallDataInfo;
import com.cisco.call.CallEvent;
import com.cisco.channel.Channel;
import com.cisco.contact.ContactAdapter;
import com.cisco.contact.ContactEvent;
import com.cisco.contact.ContactInactiveException;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.util.msgq.MsgQ;
import com.cisco.wf.subsystems.rmcm.msgs.ContactImplIdChangedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.ContactRejectedEventMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionActiveMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionAnsweredMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionCancelledMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionIDChangedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionMsgHandler;
import com.cisco.wf.subsystems.rmcm.msgs.SessionNotAnsweredMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionOfferedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionRedirectedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionTerminatedMsg;
import com.cisco.wfapi.WFException;
import com.cisco.wfapi.WFTracingLog;

/**
 * An <code>ICDContactAdapter</code> is an implementation of a
 * <code>ContactAdapter</code> implemented by the <em>ContactMgr</em>, for an <em>ICD</em> contact
 * source. Its main responsibility as an adapter is to listen to contact events from the the
 * application framework API and re-dispatch them as Contact subsystem or IEF source specific events
 */
public class ICDContactAdapter extends ContactAdapter implements LogLevels, LogRealTimeFailures,
        Mnemonics {

    /**
     * Shared counter behind the per-adapter ids. It counts up from 0 across all adapters in the
     * process.
     */
    private static int staticId = 0;

    // unique id
    private int id;

    private static Log cmLog = ContactMgr.cmLog;

    public static WFTracingLog trace = ContactMgr.trace;

    // The (API level) contact that is associated with this adapter
    private com.cisco.contact.Contact appContact = null;

    // The (IEF level) contact corresponding to the API contact
    private Contact iefSourceContact = null;

    // Initialize to false before a client sets it to true
    private boolean isAdapterActive;

    // ctiPort number of a placed call
    private String ctiPortPlacingCall;

    // Reference to the cm msgQ
    MsgQ msgQ = ContactMgr.instance().getCmMsgQ();

    // save a reference to rmMsgQ - so that we dont need to retrieve
    // the reference on every event
    private static MsgQ rmMsgQ;

    // Cached session msg handler
    private SessionMsgHandler ctiportMsgHandler = null;

    /**
     * Constructs a new instance of <code>ICDContactAdapter</code>.
     * 
     * @param appContact <code>com.cisco.contact.Contact</code> object with which this adapter is
     *        associated
     * @param iefSourceContact <code>Contact</code> object with which this adapter is associated
     */

    public ICDContactAdapter(com.cisco.contact.Contact appContact, Contact iefSourceContact) {
        // Post-increment: this adapter takes the counter's current value. For example, with
        // staticId at 3 this id is 3 and the counter becomes 4.
        synchronized (ICDContactAdapter.class) {
            id = staticId++;
        }
        // Both constructor arguments are dereferenced here when XDEBUG is on, and by every event
        // handler later, so neither may be null.
        if (cmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("ICDContactAdapter created with ID ");
            traceStr.append(id).append(", App FW contact ").append(appContact.getId()).append(
                    ", and RmCm contact ").append(iefSourceContact.getICDContactID()).append(" [")
                    .append(iefSourceContact.getICDContactIDStr()).append("]");

            cmLog.debug(XDEBUG, traceStr.toString());
        }

        this.appContact = appContact;
        this.iefSourceContact = iefSourceContact;
        // Adapters start inactive. Only contactAttributed can activate one, and then only for an
        // inbound contact that is not an AgentCallContact; accepted, connected and aborted events
        // are dropped until then (an aborted call the program placed is reported as terminated).
        isAdapterActive = false;
        // rmMsgQ is static, so each construction overwrites the queue reference shared by every
        // adapter.
        rmMsgQ = RsrcMgr.instance().getRmMsgQ();
        // Stays null until contactAccepted runs on an inactive adapter whose contact has a port
        // number. Redirect messages carry this value, null or not.
        this.ctiPortPlacingCall = null;
    }

    /**
     * Get the integer identifier for this object
     * 
     * @return integer id
     */
    public int getId() {
        return id;
    }

    /**
     * Set the RmCm contact corresponding to this adapter
     * 
     * @param iefSourceContact <code>Contact</code> object corresponding to this adapter
     */
    public void setIefSourceContact(Contact iefSourceContact) {
        // The trace is written before the swap, so the logged ids are those of the incoming
        // contact; it must not be null.
        if (cmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("ICDContactAdapter ");
            traceStr.append(id).append(").setIefSourceContact(").append(
                    iefSourceContact.getICDContactID()).append(" [").append(
                    iefSourceContact.getICDContactIDStr()).append("])");
            cmLog.debug(XDEBUG, traceStr.toString());
        }
        this.iefSourceContact = iefSourceContact;
    }

    /**
     * ContactAttributed event handler for the adapter
     * 
     * @param event <code>ContactEvent</code> object
     */
    public void contactAttributed(ContactEvent event) {
        if (cmLog.isEnabled(DEBUG)) {
            StringBuffer traceStr = new StringBuffer("ICDContactAdapter ");
            traceStr.append(id).append(" : ContactAttributed received for App FW contact ").append(
                    appContact.getId()).append(", iefSourceContact is ").append(
                    iefSourceContact.getICDContactID()).append(" [").append(
                    iefSourceContact.getICDContactIDStr()).append("] (")
                    .append(iefSourceContact.getId()).append(")");
            cmLog.debug(traceStr.toString());
        }
        // Agent call contacts never activate, and for other contacts only inbound ones do. Any
        // other contact stays inactive for its whole life.
        if (!(appContact instanceof AgentCallContact)) {
            if (appContact.isInbound()) {
                isAdapterActive = true;
                cmLog.debug("check Attrib : isAdapterActive set to true");
            }
        }

        // The caller's number goes into the call data now, before the task runs: the offered
        // message below adds the RmCm contact (and the number) only later, on the RM thread.
        CallDataContext callData = CallDataContextMap.instance().get(new ICDCallDataParameters(), appContact.getImplId().toString());
        if (callData.getVariable(2) == null) {
            callData.setVariable(2, ((com.cisco.call.CallContact) appContact).getCallingNumber(), new CallDataInfo(null, null, false));
        }

        // The handler is resolved before the message is built. The offered message is posted even
        // when no handler is found, and then carries a null target.
        setSessionMsgHandler();
        SessionOfferedMsg offeredMsg = new SessionOfferedMsg(ctiportMsgHandler, null,
                null,
                iefSourceContact, 0, event.getTime(), null);

        rmMsgQ.post(offeredMsg);
    }

    /**
     * ContactAccepted event handler for the adapter
     * 
     * @param event <code>ContactEvent</code> object
     */
    public void contactAccepted(ContactEvent event) {
        if (cmLog.isEnabled(DEBUG)) {
            StringBuffer traceStr = new StringBuffer("ICDContactAdapter ");
            traceStr.append(id).append(" : ContactAccepted received for App FW contact ").append(
                    appContact.getId()).append(", iefSourceContact is ").append(
                    iefSourceContact.getICDContactID()).append(" [").append(
                    iefSourceContact.getICDContactIDStr()).append("] (")
                    .append(iefSourceContact.getId()).append(")");
            cmLog.debug(traceStr.toString());
        }

        // An inactive adapter sends no active message. It only records the CTI port, so that a
        // later redirect message can name the port the call was placed from.
        if (!isAdapterActive) {
            if (cmLog.isEnabled(DEBUG)) {
                StringBuffer traceStr = new StringBuffer(
                        "ContactMgr: Ignoring ICDContactAdapter ");
                traceStr.append(id).append(" .contactAccepted () because ICDContactAdapter"
                        + " is inactive");
                cmLog.debug(traceStr.toString());
            }

            // save ctiPort string in class instance variable
            String ctiPort = getCTIPortNumber();
            // A null port leaves ctiPortPlacingCall untouched, so a value recorded by an earlier
            // accepted event survives.
            if (ctiPort == null) {
                if (cmLog.isEnabled(DEBUG)) {
                    StringBuffer traceStr = new StringBuffer(
                            "ctiPort is null in ICDContactAdapter ");
                    traceStr.append(id).append(" .contactAccepted (").append(appContact.getId())
                            .append(", ").append(iefSourceContact.getICDContactID()).append(" [")
                            .append(iefSourceContact.getICDContactIDStr()).append("])");
                    cmLog.debug(traceStr.toString());
                }
            } else {
                ctiPortPlacingCall = ctiPort;
            }
            return;
        }

        // Reached only for active adapters, so a SessionActiveMsg is posted only after
        // contactAttributed has activated this adapter.
        setSessionMsgHandler();
        SessionActiveMsg activeMsg = new SessionActiveMsg(ctiportMsgHandler, null,
                iefSourceContact.getICDContactIDStr(),
                0, event.getTime(),
                null);

        rmMsgQ.post(activeMsg);
    }

    /**
     * ContactRejected event handler for the adapter
     * 
     * @param event <code>ContactEvent</code> object
     */
    public void contactRejected(ContactEvent event) {
        if (cmLog.isEnabled(DEBUG)) {
            StringBuffer traceStr = new StringBuffer("ICDContactAdapter ");
            traceStr.append(id).append(" : ContactRejected received for App FW contact ").append(
                    appContact.getId()).append(", iefSourceContact is ").append(
                    iefSourceContact.getICDContactID()).append(" [").append(
                    iefSourceContact.getICDContactIDStr()).append("] (")
                    .append(iefSourceContact.getId()).append(")");
            cmLog.debug(traceStr.toString());
        }
        // The lookup decides the route. With no port handler, the rejection goes to the contact
        // event handler as a ContactRejectedEventMsg; with one, it goes to the port as a cancel.
        setSessionMsgHandler();
        // The framework reason is translated before either message is built. Reasons missing from
        // the table are sent as 0.
        byte rejReason = convert(event.getReason());
        if (ctiportMsgHandler == null) {

            ContactRejectedEventMsg contactRejectedMsg = new ContactRejectedEventMsg(
                    getContactEventMsgHandler(), iefSourceContact.getICDContactIDStr(),
                    rejReason, event.getTime(), iefSourceContact);
            rmMsgQ.post(contactRejectedMsg);
        } else {
            SessionCancelledMsg cancelledMsg = new SessionCancelledMsg(ctiportMsgHandler, null,
                    iefSourceContact.getICDContactIDStr(),
                    -1, rejReason, event.getTime());

            rmMsgQ.post(cancelledMsg);

        }
    }

    /**
     * ContactTerminated event handler for the adapter
     * 
     * @param event <code>ContactEvent</code> object
     */
    public void contactTerminated(ContactEvent event) {
        if (cmLog.isEnabled(DEBUG)) {
            StringBuffer traceStr = new StringBuffer("ICDContactAdapter ");
            traceStr.append(id).append(" : ContactTerminated received for App FW contact ").append(
                    appContact.getId()).append(", iefSourceContact is ").append(
                    iefSourceContact.getICDContactID()).append(" [").append(
                    iefSourceContact.getICDContactIDStr()).append("] (")
                    .append(iefSourceContact.getId()).append(")");
            cmLog.debug(traceStr.toString());
        }

        // Only external contacts are reported
        if (!ContactMgr.isAppContactExternal(appContact)) {
            return;
        }

        // Redirected call
        if (event.getID() == 8192) {
            SessionRedirectedMsg redirectedMsg = new SessionRedirectedMsg(ctiportMsgHandler, null,
                    iefSourceContact.getICDContactIDStr(), 0, ((CallEvent) event).getDestination(),
                    event.getState(), ctiPortPlacingCall, event.getTime(), appContact);

            rmMsgQ.post(redirectedMsg);
            return;
        }

        // The handler is not looked up again here. The message uses whatever an earlier event
        // resolved, possibly null.
        SessionTerminatedMsg terminatedMsg = new SessionTerminatedMsg(ctiportMsgHandler, // target
                                                                                         // handler
                null,
                iefSourceContact.getICDContactIDStr(), // contact id
                9, 0, null, event.getTime());

        rmMsgQ.post(terminatedMsg);

    }

    /**
     * ContactAborting event handler for the adapter
     * 
     * @param event <code>ContactEvent</code> object
     */
    public void contactAborting(ContactEvent event) {
        // Ignored
    }

    /**
     * ContactAborted event handler for the adapter
     * 
     * @param event <code>ContactEvent</code> object
     */
    public void contactAborted(ContactEvent event) {
        if (cmLog.isEnabled(DEBUG)) {
            StringBuffer traceStr = new StringBuffer("ICDContactAdapter ");
            traceStr.append(id).append(" : ContactAborted received for App FW contact ").append(
                    appContact.getId()).append(", iefSourceContact is ").append(
                    iefSourceContact.getICDContactID()).append(" [").append(
                    iefSourceContact.getICDContactIDStr()).append("] (")
                    .append(iefSourceContact.getId()).append(")");
            cmLog.debug(traceStr.toString());
        }
        // A call the program placed never activates its adapter: ended by its failed task, it is
        // reported as its termination is, so that RmCm ends its contact and writes its row.
        if (!isAdapterActive && !appContact.isInbound()) {
            contactTerminated(event);
            return;
        }
        // Same gate as contactAccepted, but nothing is recorded before returning.
        if (!isAdapterActive) {
            if (cmLog.isEnabled(DEBUG)) {
                StringBuffer traceStr = new StringBuffer(
                        "ContactMgr: Ignoring ICDContactAdapter ");
                traceStr.append(id).append(" .contactAborted () because ICDContactAdapter"
                        + " is inactive");
                cmLog.debug(traceStr.toString());
            }

            return;
        }

        // Picks the text sent with the termination. For a WFException the wrapped detail's
        // toString is used when present; otherwise the class name is used, for example
        // "com.cisco.wfapi.WFException".
        Throwable exception = event.getException();
        String abortExceptionString = null;

        if (exception instanceof WFException) {

            Throwable abortException = ((WFException) exception).detail;
            if (abortException != null) {
                abortExceptionString = abortException.toString();
            } else {
                abortExceptionString = exception.getClass().getName();
            }
        } else {
            abortExceptionString = exception.getClass().getName();
        }

        cmLog.debug("ICDContactAdapter:contactAborted - "
                + "This call was aborted. The exception is " + abortExceptionString);

        // Aborts are reported with code 8 and the exception text, while contactTerminated uses 9
        // with no text. Receivers can tell the two apart only by these values.
        SessionTerminatedMsg terminatedMsg = new SessionTerminatedMsg(ctiportMsgHandler, // target
                                                                                         // handler
                null,
                iefSourceContact.getICDContactIDStr(), // contact id
                8, 0,
                abortExceptionString, event.getTime());

        rmMsgQ.post(terminatedMsg);
    }

    /**
     * ContactConnected event handler for the adapter
     * 
     * @param event <code>ContactEvent</code> object
     */
    public void contactConnected(ContactEvent event) {
        if (cmLog.isEnabled(DEBUG)) {
            StringBuffer traceStr = new StringBuffer("ICDContactAdapter ");
            traceStr.append(id).append(" : ContactConnected received for App FW contact ").append(
                    appContact.getId()).append(", iefSourceContact is ").append(
                    iefSourceContact.getICDContactID()).append(" [").append(
                    iefSourceContact.getICDContactIDStr()).append("] (")
                    .append(iefSourceContact.getId()).append(")");
            cmLog.debug(traceStr.toString());
        }

        if (!isAdapterActive) {
            if (cmLog.isEnabled(DEBUG)) {
                StringBuffer traceStr = new StringBuffer(
                        "ContactMgr: Ignoring ICDContactAdapter ");
                traceStr.append(id).append(" .contactConnected () because ICDContactAdapter"
                        + " is inactive");
                cmLog.debug(traceStr.toString());
            }
            return;
        }

        // The event must carry a resource, whose id identifies who answered.
        SessionAnsweredMsg answeredMsg = new SessionAnsweredMsg(ctiportMsgHandler,
                event.getResource().getId(), iefSourceContact.getICDContactIDStr(), 0, event
                        .getTime());

        rmMsgQ.post(answeredMsg);
    }

    /**
     * ContactConnectFailed event handler for the adapter
     * 
     * @param event <code>ContactEvent</code> object
     */
    public void contactConnectFailed(ContactEvent event) {
        if (cmLog.isEnabled(DEBUG)) {
            StringBuffer traceStr = new StringBuffer("ICDContactAdapter ");
            traceStr.append(id).append(" : ContactConnectFailed received for App FW contact ")
                    .append(appContact.getId()).append("with reason as ").append(
                            com.cisco.contact.Contact.Reason.toString(event.getReason())).append(
                            ", iefSourceContact is ").append(iefSourceContact.getICDContactID())
                    .append(" [").append(iefSourceContact.getICDContactIDStr()).append("] (")
                    .append(iefSourceContact.getId()).append(")");

            cmLog.debug(traceStr.toString());
        }

        // Posted whether or not the adapter is active, unlike connected. The raw framework reason
        // is passed through without the conversion used for rejections.
        SessionNotAnsweredMsg notAnsweredMsg = new SessionNotAnsweredMsg(ctiportMsgHandler, null,
                iefSourceContact.getICDContactIDStr(),
                event.getResource().getId(), event.getReason(), event.getTime());

        rmMsgQ.post(notAnsweredMsg);
    }

    /**
     * ContactImplIdChanged event handler for the adapter
     * 
     * @param event <code>ContactEvent</code> object
     */
    public void contactImplIdChanged(ContactEvent event) {
        if (cmLog.isEnabled(DEBUG)) {
            StringBuffer traceStr = new StringBuffer("ICDContactAdapter ");
            traceStr.append(id).append(" : ContactImplIdChanged received for App FW contact ")
                    .append(appContact.getId()).append(", iefSourceContact is ").append(
                            iefSourceContact.getICDContactID()).append(" [").append(
                            iefSourceContact.getICDContactIDStr()).append("] (")
                    .append(iefSourceContact.getId()).append(")");
            cmLog.debug(traceStr.toString());
        }
        // Agent call contacts do not report implementation id changes. Other contacts report to
        // the contact event handler rather than to the port's handler.
        if (!(appContact instanceof AgentCallContact)) {
            ContactImplIdChangedMsg ctMsg = new ContactImplIdChangedMsg(
                    getContactEventMsgHandler(), event.getLastContactImplId(),
                    event.getContactImplId(), iefSourceContact, event.getTime());

            rmMsgQ.post(ctMsg);
        }
    }

    /**
     * Looks up the port's session handler the first time and caches it. Once a handler is cached
     * it is never looked up again. While none is found, each call retries, and a null port number
     * leaves the handler null.
     */
    private void setSessionMsgHandler() {

        // Get the ctiportnumber and initialize ctiportMsgHandler
        if (ctiportMsgHandler == null) {
            String ctiPortnumber = this.getCTIPortNumber();

            if (ctiPortnumber != null) {
                ctiportMsgHandler = RsrcMgr.instance().getSessionMsgHandler(ctiPortnumber);
                if (ctiportMsgHandler == null) {
                    // We need to identify this port to RsrcMngr if it already does not know
                    cmLog.debug("Adding a CTIPort object for cti port number = "
                            + ctiPortnumber);
                    // A port unknown to RsrcMgr is registered, then the lookup is tried once more.
                    // If that also fails the handler stays null and the next event retries.
                    RsrcMgr.instance().addCTIPort(ctiPortnumber);
                    ctiportMsgHandler = RsrcMgr.instance()
                            .getSessionMsgHandler(ctiPortnumber);
                }

                if (ctiportMsgHandler != null) {
                    // case 0 : successfully retrieved a handler
                    cmLog.debug("Successfully obtained a CTIPort as handler "
                            + "for SessionMsgs ");

                } else {
                    cmLog.debug("SessionMessageHandler " + "could not be found ");
                }
            }
        }
    }

    /**
     * ContactSessionChanged event handler for the adapter
     * 
     * @param event <code>ContactEvent</code> object
     */
    public void contactSessionChanged(ContactEvent event) {
        if (cmLog.isEnabled(DEBUG)) {
            StringBuffer traceStr = new StringBuffer("ICDContactAdapter ");
            traceStr.append(id).append(" : ContactSessionChanged received for App FW contact ")
                    .append(appContact.getId()).append(", iefSourceContact is ").append(
                            iefSourceContact.getICDContactID()).append(" [").append(
                            iefSourceContact.getICDContactIDStr()).append("] (")
                    .append(iefSourceContact.getId()).append(")");
            cmLog.debug(traceStr.toString());
        }

        // Both sessions are required; if either is null, no message is posted.
        if ((event.getLastSession() == null) || (event.getSession() == null)) {
            cmLog.debug("Ignoring contactSessionChanged because "
                    + "either the new or old session is null");

            return;
        }

        // Just put this for a trace.
        StringBuffer strBuf = new StringBuffer();
        if (event.getSession() != null) {
            strBuf.append("New session ID:" + event.getSession().getId());
        } else {
            strBuf.append("New session ID:Null");
        }

        if (event.getLastSession() != null) {
            strBuf.append(" Old session ID:" + event.getLastSession().getId());
        } else {
            strBuf.append(" Old session ID:Null");
        }

        strBuf.append(" New seq num:" + event.getContactSeqNum());
        strBuf.append(" Old seq num:" + event.getLastContactSeqNum());

        if (cmLog.isEnabled(DEBUG)) {
            cmLog.debug(strBuf.toString());
        }

        // Session changes go to the contact event handler with no port id, so they are routed
        // whether or not a port handler was found.
        SessionIDChangedMsg changedMsg = new SessionIDChangedMsg(getContactEventMsgHandler(),
                null, // ctiPortId
                iefSourceContact.getICDContactIDStr(), 0,
                event.getTime(), event.getSession(), event.getLastSession(), event
                        .getContactSeqNum(), event.getLastContactSeqNum());

        rmMsgQ.post(changedMsg);
    }

    // Returns the port number from the contact's call control channel, or null
    private String getCTIPortNumber() {
        String ctiPortnumber = null;
        Channel channel = null;
        // An inactive contact is logged and treated like a contact without a channel, so the
        // method returns null instead of throwing.
        try {
            channel = appContact.getChannel(CallControlChannel.class);
        } catch (ContactInactiveException e) {
            cmLog.log("CONTACT_INACTIVE_EXCEPTION", new Object[] { ContactMgr.getModuleInfo(), e,
                    appContact });
        }
        if (channel != null) {
            // A String impl id is used as it is, and a non-negative Integer becomes its decimal
            // text, for example 3 becomes "3". Negative Integers and other types give null.
            Object chID = channel.getImplId();
            if (chID instanceof String) {
                ctiPortnumber = (String) chID;
            } else if ((chID instanceof Integer) && ((Integer) chID).intValue() > -1) {
                ctiPortnumber = ((Integer) chID).toString();
            }
        } else {
            if (cmLog.isEnabled(DEBUG)) {
                StringBuffer traceStr = new StringBuffer("channel is null in ICDContactAdapter ");
                traceStr.append(id).append(" .contactAccepted (").append(appContact.getId())
                        .append(", ").append(iefSourceContact.getICDContactID()).append(" [")
                        .append(iefSourceContact.getICDContactIDStr()).append("])");
                cmLog.debug(traceStr.toString());
            }
        }
        return ctiPortnumber;
    }

    private ContactEventMsgHandler getContactEventMsgHandler() {
        return ContactMgr.instance().getContactEventMsgHandler();
    }

    // Maps a contact reject reason to the reject type sent to the resource manager
    private byte convert(int contactRejectReason) {
        // Only the listed reasons are mapped. Any other value, such as 2, 3, 8, 10 or 11, falls
        // through to 0.
        switch (contactRejectReason) {
            case 0:
                return 21;
            case 1:
                return 8;
            case 4:
                return 18;
            case 5:
                return 17;
            case 6:
                return 16;
            case 7:
                return 20;
            case 9:
                return 19;
            case 12:
                return 5;
            case 13:
                return 7;
            case 14:
                return 13;
            case 15:
                return 12;
            case 16:
                return 14;
            case 17:
                return 15;
            case 18:
                return 10;
            case 19:
                return 6;
            case 20:
                return 9;
            case 21:
                return 11;

        }
        return 0;
    }
}
