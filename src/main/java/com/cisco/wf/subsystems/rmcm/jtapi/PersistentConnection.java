/*
 * Manages the persistent call between an agent's address and a remote-destination terminal through
 * Cisco JTAPI, using only static methods. Creation first finds a terminal with active remote
 * destinations, reuses the address's existing persistent connection if there is one, and otherwise
 * tries to create one up to MaxRetryCount times. Announcements are played on that connection, and
 * the resulting global call ID is stored on the Agent that owns the extension. Closing marks the
 * agent as logged out, then drops the call. Every JTAPI failure is logged at debug level and
 * turned into a null result or a silent return instead of an exception.
 */
package com.cisco.wf.subsystems.rmcm.jtapi;

import com.cisco.crs.sysparams.SystemParamsConfig;
import com.cisco.jtapi.PlatformExceptionImpl;
import com.cisco.jtapi.extensions.CiscoAddress;
import com.cisco.jtapi.extensions.CiscoCall;
import com.cisco.jtapi.extensions.CiscoCallID;
import com.cisco.jtapi.extensions.CiscoConnection;
import com.cisco.jtapi.extensions.CiscoProvider;
import com.cisco.jtapi.extensions.CiscoRemoteDestinationInfo;
import com.cisco.jtapi.extensions.CiscoRemoteTerminal;
import com.cisco.jtapi.extensions.CiscoTerminal;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.subsystems.rmcm.Agent;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;

import javax.telephony.Connection;
import javax.telephony.InvalidArgumentException;
import javax.telephony.InvalidStateException;
import javax.telephony.MethodNotSupportedException;
import javax.telephony.PlatformException;
import javax.telephony.PrivilegeViolationException;
import javax.telephony.ResourceUnavailableException;
import javax.telephony.Terminal;

public class PersistentConnection implements LogLevels {

    public static final String CallerIDNumber = "EC Mode";// The default number
    // to be displayed to
    // the agent
    public static final String CallerIDName = "EC Mode";// The default name to
    // be displayed to the
    // agent
    public static final String UCCX_PC_PROMPT = "UCCX Persistent Connection Prompt";
    public static final String UCCX_CU_CALL_PROMPT = "UCCX Customer Call Prompt";
    public static final int RETRY_DELAY = 30000;
    /**
     * createPersistentWithRetry makes at most this many attempts, one after another with no pause
     * between them.
     */
    public static final int MaxRetryCount = 3;
    private static Log rmLog = null;
    static {

        // The logger is taken once when the class loads, so RsrcMgr.instance() must already work
        // the first time any method here is called.
        rmLog = RsrcMgr.instance().getLogObject();
    }

    /**
     * This method returns true if the PC Flag is enabled, else false
     */
    public static boolean isPCFlagEnabled() {

        // Any exception while reading the system parameters makes the flag read as enabled.
        try {

            SystemParamsConfig sysParamsConfigObject = SystemParamsConfig
                    .getSystemParamsConfig();
            return sysParamsConfigObject.isEncFlag();

        } catch (Exception e) {
            logMessage("PersistentConnection::Exception occurred while retrieving the System config object, using default value (TRUE):"
                    + e.getMessage());

            return true;// Default should be true
        }

    }

    /**
     * Returns null when the extension has no address, when no terminal has active remote
     * destinations, when every creation attempt fails, or when one of the caught JTAPI exceptions
     * is thrown; it never throws those exceptions itself.
     */
    public static CiscoCall createPersistentConnection(
            CiscoProvider ciscoJtapiProvider, String extn) {

        logMessage("PersistentConnection::createPersistentConnection check for persistent connection for extension:"
                + extn);
        try {

            CiscoAddress addr = (CiscoAddress) ciscoJtapiProvider
                    .getAddress(extn);

            if (addr == null) {
                return null;
            }

            Terminal term = getRDTerminal(addr);

            if (term == null) {
                return null;
            }

            logMessage("PersistentConnection::createPersistentConnection for address:terminal:"
                    + addr.getName() + ':' + term.getName());

            // Get the persistent connection
            CiscoCall ciscoCall = getPersistentConnection(addr, term);
            // Reusing the existing call keeps a second persistent connection from being created
            // for the same address and terminal.
            if (ciscoCall != null) {
                return ciscoCall;
            }

            // create a persistent connection
            return createPersistentWithRetry(addr, term);

        } catch (InvalidStateException e) {
            logErrorMessage("createPersistentConnection:" + e.toString());
        } catch (InvalidArgumentException e) {
            logErrorMessage("createPersistentConnection:" + e.toString());
        } catch (PlatformException e) {
            logErrorMessage("createPersistentConnection:" + e.toString());
        } catch (MethodNotSupportedException e) {
            logErrorMessage("createPersistentConnection:" + e.toString());
        }

        return null;

    }

    /**
     * Returns the first terminal of type 635 whose active remote destination array is not null; an
     * empty array still counts, since only null is checked.
     */
    public static Terminal getRDTerminal(CiscoAddress addr)
            throws InvalidStateException {

        logMessage("PersistentConnection::getRDTerminal check for active remote destination for :"
                + addr.getName());

        Terminal[] terms = addr.getTerminals();

        if (terms == null) {
            return null;
        }

        for (int count = 0; count < terms.length; count++) {

            // The cast assumes every terminal on the address is a CiscoTerminal.
            int terminalType = ((CiscoTerminal) terms[count]).getType();

            // is a RD? (635 is the remote terminal type)
            if (terminalType == 635) {
                Terminal term = (CiscoRemoteTerminal) terms[count];

                // Is an active Remote destination ?
                CiscoRemoteDestinationInfo[] rdi = ((CiscoRemoteTerminal) term)
                        .getActiveRemoteDestinations();

                if (rdi != null) {
                    logMessage("PersistentConnection::getRDTerminal active remote destination present for :"
                            + addr.getName()
                            + ":"
                            + term.getName());
                    return term;
                }

            }
        }

        logMessage("PersistentConnection::getRDTerminal address does not have terminal with active remote destination"
                + addr.getName());

        return null;
    }

    /**
     * Each failed attempt is logged and counted; the first non-null call returns at once.
     */
    private static CiscoCall createPersistentWithRetry(CiscoAddress addr,
            Terminal term) {

        int count = 0;
        CiscoCall call = null;

        do {

            try {

                logMessage("PersistentConnection::createPersistenceWithRetry for  "
                        + addr.getName() + ':' + term.getName());

                // The agent's display shows the fixed CallerIDNumber and CallerIDName for the
                // persistent call.
                call = addr.createPersistentCall(term,
                        PersistentConnection.CallerIDNumber,
                        PersistentConnection.CallerIDName);

                logMessage("PersistentConnection::createPersistenceWithRetry success for  "
                        + addr.getName() + ':' + term.getName());

            } catch (PlatformException e) {
                logErrorMessage("PersistentConnection::createPersistenceWithRetry"
                        + e.toString());
            } catch (InvalidStateException e) {
                logErrorMessage("PersistentConnection::createPersistenceWithRetry"
                        + e.toString());
            } catch (MethodNotSupportedException e) {
                logErrorMessage("PersistentConnection::createPersistenceWithRetry"
                        + e.toString());
            } catch (ResourceUnavailableException e) {
                logErrorMessage("PersistentConnection::createPersistenceWithRetry"
                        + e.toString());
            }

            // Successfully established PC
            if (call != null) {

                logMessage("PersistentConnection::createPersistenceWithRetry is successfuly "
                        + call.getCurrentCalledAddress().getName()
                        + ':'
                        + call.getCallingAddress().getName());

                return call;
            }

            // count the failed attempt
            ++count;

            logMessage("PersistentConnection::createPersistentWithRetry retry "
                    + count + " for address:terminal:" + addr.getName() + ':'
                    + term.getName());

        } while (count < MaxRetryCount);

        return null;
    }

    /**
     * 
     * @param addr
     *            remote destination address
     * @param announcementID
     *            Announcement prompt (maps to the ID when the prompt is
     *            uploaded in CCMIP
     */
    public static void startAnnouncement(CiscoAddress addr, String announcementID) {

        try {
            Terminal rdTerminal = getRDTerminal(addr);

            if (null != rdTerminal) {
                logMessage("PersistentConnection::startAnnouncement base for address :"
                        + addr.getName());
                startAnnouncement(addr, rdTerminal, announcementID);
            }
        } catch (InvalidStateException e) {
            logErrorMessage("startAnnouncement base:" + e.toString());
        }

    }

    /**
     * 
     * @param addr
     *            RD remote destination address
     * @param term
     *            RD terminal
     * @param announcementID
     */
    public static void startAnnouncement(CiscoAddress addr, Terminal term,
            String announcementID) {
        CiscoConnection persistentConnection = null;

        try {

            persistentConnection = (CiscoConnection) addr
                    .getPersistentConnection(term);
            if (null == persistentConnection) {

                logMessage("PersistentConnection::startAnnouncement PC does not exists for address:terminal:"
                        + addr.getName() + ':' + term.getName());
                return;
            }

            logMessage("PersistentConnection::startAnnouncement for address:terminal:"
                    + addr.getName()
                    + ':'
                    + term.getName()
                    + " announcementID :" + announcementID);

            // wait briefly before playing the persistent connection prompt
            if (announcementID
                    .equalsIgnoreCase(PersistentConnection.UCCX_PC_PROMPT)) {

                try {

                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so callers can still see it; the announcement is
                    // still played after the interrupt.
                    Thread.currentThread().interrupt();
                    logErrorMessage(e.toString());
                }

            }

            CiscoCall ciscoCall = addr.startAnnouncement(term,
                    announcementID);

            int gcID = getAnnouncementGCID(ciscoCall);

            // The ID is stored on the agent only after startAnnouncement returns a call; a JTAPI
            // exception skips the store.
            setAnnouncementGCID(addr, gcID);

            logMessage("PersistentConnection::startAnnouncement set done for gcID:"
                    + gcID);

            logMessage("PersistentConnection::startAnnouncement completed for address:terminal:"
                    + addr.getName() + ':' + term.getName());

        } catch (PlatformException e) {
            logErrorMessage("startAnnouncement main:" + e.toString());
        } catch (InvalidStateException e) {
            logErrorMessage("startAnnouncement main:" + e.toString());
        } catch (ResourceUnavailableException e) {
            logErrorMessage("startAnnouncement main:" + e.toString());
        } catch (MethodNotSupportedException e) {
            logErrorMessage("startAnnouncement main:" + e.toString());
        }

    }

    /**
     * Reads the global call ID from the call's CiscoCallID.
     */
    public static int getAnnouncementGCID(CiscoCall ciscoCall) {

        CiscoCallID callID = ciscoCall.getCallID();

        return callID.getGlobalCallID();

    }

    /**
     * Looks up the resource by the address name, which is the extension, and expects an Agent to
     * be registered for it.
     */
    public static void setAnnouncementGCID(CiscoAddress addr,
            int announcementGCID) {

        // Get the agent associated with address.

        Agent agent = (Agent) RsrcMgr.instance().getResourceFromExtension(
                addr.getName());

        logMessage("PersistentConnection::setAnnouncementGCID :"
                + announcementGCID + ":" + agent.getName());

        // set the gcID in agent
        agent.setAnnouncementGCID(announcementGCID);

    }

    /**
     * Returns the Call behind the existing persistent connection, or null when there is none.
     */
    private static CiscoCall getPersistentConnection(CiscoAddress addr,
            Terminal term) throws MethodNotSupportedException {

        Connection persistentConnection = null;
        CiscoCall call = null;

        logMessage("PersistentConnection::getPersistentConnection for address:terminal:"
                + addr.getName() + ':' + term.getName());

        try {

            // NOTE: this API can throw a NullPointerException
            persistentConnection = addr.getPersistentConnection(term);
        } catch (NullPointerException e) {
            logErrorMessage("PersistentConnection::getPersistentConnection:"
                    + e.toString());
        }

        logMessage("PersistentConnection::getPersistentConnection call success for address:terminal:"
                + addr.getName() + ':' + term.getName());

        if (null != persistentConnection) {

            logMessage("PersistentConnection::getPersistentConnection exists for address:terminal:"
                    + addr.getName() + ':' + term.getName());
            call = (CiscoCall) persistentConnection.getCall();
        }

        return call;

    }

    public static void closePersistentConnection(CiscoAddress addr,
            Terminal term) {

        try {

            // set the logout flag to true
            Agent agent = (Agent) RsrcMgr.instance().getResourceFromExtension(
                    addr.getName());
            // The logout flag is set before the drop, so it is already true by the time the call
            // ends.
            agent.setAgentLogout(true);

            CiscoCall call = getPersistentConnection(addr, term);

            // A null call, when no persistent connection exists, is handled by the overload, which
            // logs and returns.
            closePersistentConnection(call);

            logMessage("PersistentConnection::closePersistentConnection closed for address:terminal:"
                    + addr.getName() + ':' + term.getName()
                    + ", agent=" + agent.getName());

        } catch (MethodNotSupportedException e) {
            logErrorMessage("closePersistentConnection base:" + e.toString());
        }

    }

    /**
     * Drops the whole call; each JTAPI failure is logged and swallowed, so callers never learn
     * whether the drop worked.
     */
    public static void closePersistentConnection(CiscoCall call) {

        if (call == null) {

            logMessage("PersistentConnection::closePersistentConnection Call does not exists:");
            return;
        }

        try {

            logMessage("PersistentConnection::closePersistentConnection close PC call:"
                    + call);
            call.drop();
            logMessage("PersistentConnection::closePersistentConnection closed PC call:"
                    + call);

        } catch (MethodNotSupportedException e) {
            logErrorMessage("closePersistentConnection main:" + e.toString());
        } catch (PrivilegeViolationException e) {
            logErrorMessage("closePersistentConnection main:" + e.toString());
        } catch (ResourceUnavailableException e) {
            logErrorMessage("closePersistentConnection main:" + e.toString());
        } catch (InvalidStateException e) {
            logErrorMessage("closePersistentConnection main:" + e.toString());
        } catch (PlatformExceptionImpl e) {
            logErrorMessage("closePersistentConnection main:" + e.toString());
        }

    }

    private static void logMessage(String message) {
        if (rmLog.isEnabled(DEBUG)) {

            rmLog.debug(message);

        }

    }

    /**
     * Errors go through the same DEBUG check and debug channel as ordinary messages, so they are
     * written only when DEBUG is enabled.
     */
    private static void logErrorMessage(String message) {
        if (rmLog.isEnabled(DEBUG)) {

            rmLog.debug(message);

        }

    }

}
