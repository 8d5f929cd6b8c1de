package com.cisco.wf.subsystems.jtapi;
import com.cisco.app.ApplicationException;
import com.cisco.channel.Listenable;
import com.cisco.contact.ContactInactiveException;
import com.cisco.crs.jtapi.JTAPICallControlChannel;
import com.cisco.crs.jtapi.JTAPICallControlGroup;
import com.cisco.executor.QueuedExecutor;
import com.cisco.jtapi.extensions.CiscoCall;
import com.cisco.jtapi.extensions.CiscoCallChangedEv;
import com.cisco.jtapi.extensions.CiscoCallEv;
import com.cisco.jtapi.extensions.CiscoCallID;
import com.cisco.jtapi.extensions.CiscoConferenceEndEv;
import com.cisco.jtapi.extensions.CiscoConferenceStartEv;
import com.cisco.jtapi.extensions.CiscoConnection;
import com.cisco.jtapi.extensions.CiscoSynchronousObserver;
import com.cisco.jtapi.extensions.CiscoTerminalObserver;
import com.cisco.jtapi.extensions.CiscoTransferEndEv;
import com.cisco.jtapi.extensions.CiscoTransferStartEv;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.session.IncompatibleSessionException;
import com.cisco.util.msgq.IMsgQ;
import com.cisco.util.msgq.Message;
import javax.telephony.Call;
import javax.telephony.Connection;
import javax.telephony.Terminal;
import javax.telephony.TerminalConnection;
import javax.telephony.callcontrol.CallControlCallObserver;
import javax.telephony.events.CallEv;
import javax.telephony.media.MediaCallObserver;

/**
 * This class represents a family of CALLCONTROL devices (CTI ports).
 */
public abstract class TAPIPortGroup 
    extends 
        JTAPICallControlGroup
    implements
        LogLevels,
        LogRealTimeFailures,
        Mnemonics,
        LogCTIPortGroupFailures
{

    /**
     * This log is shared by every port in the group. Debug output is always guarded by
     * isEnabled(DEBUG), so messages are not built when debug is off.
     */
    protected static Log jtapiLog = null;

    protected static QueuedExecutor queuedExecutor;
    
    /**
     * Represents a single CallControl device, ie CTI port.
     */
    public class Port extends JTAPICallControlChannel implements Listenable {
        
        /**
         * Matched against connection address names and terminal address names to find this port's
         * leg in a new call. It is also part of the executor task key.
         */
        private final String snum;

        /**
         * This is read by the observer for stateIndex and the waiting flags, separately from the
         * observer's own final call field.
         */
        CallImpl call = null;

        /**
         * This field hides the group-wide static executor of the same name. Inside
         * InCallObserverImpl, the plain name queuedExecutor resolves to this per-port field, so
         * event tasks go here and not to the static one.
         */
        private QueuedExecutor queuedExecutor = null;

        private boolean transferStart = false;
        
        /**
         * This observer stays with one CallImpl while the underlying Cisco call changes. On
         * transfer end, conference end or a qualifying call change, it moves itself onto the final
         * or surviving call.
         */
        class InCallObserverImpl implements
                InCallObserver, CallControlCallObserver,
                CiscoTerminalObserver,
                MediaCallObserver, CiscoSynchronousObserver
        {
            /**
             * This is the Cisco call currently observed. It is replaced only through setCiscoCall,
             * after the observer has attached to the new call.
             */
            private CiscoCall ciscoCall; 
            /**
             * The CallImpl is final and stays the same for the life of the observer, while
             * ciscoCall is replaced each time the observer moves to a final or surviving call.
             * This field is distinct from Port.this.call. The code below reads Port.this.call for
             * stateIndex and for the waiting flags, but uses this field for sessions, abandon and
             * messages.
             */
            final CallImpl call;
            /**
             * These three fields describe this port's leg of the observed call. They are updated
             * together when the port's terminal connection is found on a new call.
             */
            private Connection connectionObject = null;
            private Terminal termObject = null;
            private TerminalConnection termConnObject = null;
            /**
             * This field hides Port.transferStart. Every read and write of transferStart inside
             * the event handler touches this per-observer flag, never the port's flag.
             */
            boolean transferStart = false;
            /**
             * These flags are set by a start event, cleared by the matching end event, and
             * accessed only while holding the Port lock.
             */
            boolean conferenceStart = false; 
            
            /**
             * The handler below only ever sets this to 5, on each path where the call is found
             * dropped or invalid during a transfer, conference or call change.
             */
            private int termConnState = 0;
            
            /**
             * Results of event handling are posted here. Success paths post the call messages for
             * conference end, transfer end and call change, and failures post an inactive-contact
             * exception.
             */
            IMsgQ msgq;
            
            /**
             * This suppresses the FindBugs warning for the broad catch (Exception) blocks below,
             * which deliberately turn any failure into an abort.
             */
            @edu.umd.cs.findbugs.annotations.SuppressWarnings(justification = "Old Code", value = "REC_CATCH_EXCEPTION")
            private void processCiscoCallEv(final CallEv callEv) {
                try {
                    // Handling is deferred to the executor, and this method returns before the
                    // event is processed. The task key combines a fixed prefix with snum, so every
                    // task from this port carries the same key.
                    queuedExecutor.execute("CALL_EV:" + Port.this.snum,
                            new Runnable() {
                                @Override
                                public void run() {
                                    // conference start: remember that a conference is in progress
                                    if (callEv.getID() == 1073754115) {
                                        if (jtapiLog.isEnabled(DEBUG)) {
                                            jtapiLog
                                                    .debug()
                                                    .append(getIDs())
                                                    .append(
                                                            ", got ConferenceStart event BEFORE port.this")
                                                    .flush();
                                        }
                                        // Start and end branches change the flags and terminal
                                        // fields only under the Port lock. This keeps them
                                        // consistent with other code that synchronizes on the
                                        // Port.
                                        synchronized (Port.this) {
                                            // The cast is bound to the event ID tested above. An
                                            // event of another type with this ID would throw
                                            // ClassCastException inside the task.
                                            CiscoConferenceStartEv cfrStartEv = (CiscoConferenceStartEv) callEv;
                                            CiscoCall finalCall = (CiscoCall) cfrStartEv.getFinalCall();
                                            if (finalCall != null) {
                                                CiscoCallID finalCallID = finalCall.getCallID();
                                                // The final call is the call already observed, so
                                                // the flag is left unset. The matching ConferenceEnd
                                                // will therefore do nothing, and the observer stays
                                                // where it is.
                                                if (ciscoCall.getCallID() == finalCallID) {
                                                    if (jtapiLog.isEnabled(DEBUG)) {
                                                        jtapiLog
                                                                .debug()
                                                                .append(getIDs())
                                                                .append(
                                                                        ", got ConferenceStart event, and final call ")
                                                                .append(
                                                                        finalCallID)
                                                                .append(
                                                                        " is the same as the consult call")
                                                                .flush();
                                                    }
                                                } else {
                                                    conferenceStart = true;
                                                    if (jtapiLog.isEnabled(DEBUG)) {
                                                        jtapiLog
                                                                .debug()
                                                                .append(getIDs())
                                                                .append(
                                                                        ", got ConferenceStart event, final call MediaId: ")
                                                                .append(
                                                                        finalCallID)
                                                                .append(
                                                                        ", conferenceStart is set to ")
                                                                .append(
                                                                        conferenceStart)
                                                                .flush();
                                                    }
                                                }
                                            } else {
                                                // A null final call still sets the flag, so the
                                                // matching ConferenceEnd will be processed.
                                                conferenceStart = true;
                                                if (jtapiLog.isEnabled(DEBUG)) {
                                                    jtapiLog
                                                            .debug()
                                                            .append(getIDs())
                                                            .append(
                                                                    ", got ConferenceStart event with null final call")
                                                            .append(
                                                                    ", conferenceStart is set to ")
                                                            .append(
                                                                    conferenceStart)
                                                            .flush();
                                                }
                                            }
                                        }
                                    // conference end: add CallObserver to final call and clean up Sessions
                                    } else if (callEv.getID() == 1073754114) {
                                        // finalCall and its ID are read before the Port lock is
                                        // taken. getCallID is called on finalCall without a null
                                        // check, unlike the start branch.
                                        CiscoConferenceEndEv confEndEv = (CiscoConferenceEndEv) callEv;
                                        CiscoCall finalCall = (CiscoCall) confEndEv.getFinalCall();
                                        CiscoCallID finalCallID = finalCall
                                                .getCallID();
                                        synchronized (Port.this) {
                                            if (jtapiLog.isEnabled(DEBUG)) {
                                                jtapiLog
                                                        .debug()
                                                        .append(getIDs())
                                                        .append(
                                                                ", got ConferenceEnd event, finalCall: ")
                                                        .append(finalCall)
                                                        .append(
                                                                ", consultCall: ")
                                                        .append(ciscoCall)
                                                        .append(", success: ")
                                                        .append(
                                                                confEndEv
                                                                        .isSuccess())
                                                        .append(
                                                                ", conferenceStart: ")
                                                        .append(
                                                                conferenceStart)
                                                        .flush();
                                            }
                                            // The flag is cleared before anything else, so a
                                            // second ConferenceEnd for the same conference is
                                            // skipped. An end event with no earlier start that set
                                            // the flag is ignored completely, including its
                                            // failure log.
                                            if (conferenceStart) {
                                                conferenceStart = false;
                                                // A failed end on a call that is already INVALID
                                                // takes the abandon path. The steps are abort, mark
                                                // termConnState, abandon the CallImpl, clean up, and
                                                // post the inactive-contact exception. The return
                                                // also skips session cleanup, the observer move and
                                                // the CONFERENCE_END_FAILED log below.
                                                if (finalCall.getState() == Call.INVALID
                                                        && confEndEv
                                                                .isSuccess() == false) {

                                                    abortCall(17);
                                                    termConnState = 5;
                                                    if (jtapiLog
                                                            .isEnabled(DEBUG)) {
                                                        jtapiLog
                                                                .debug()
                                                                .append(getIDs())
                                                                .append(
                                                                        " call is invalid while being completed in a transfer")
                                                                .append(
                                                                        " and transfer fails, Terminal: ")
                                                                .append(
                                                                        termObject)
                                                                .flush();
                                                    }
                                                    call.abandoned();
                                                    cleanUpCall();
                                                    msgq
                                                            .post(new WFExecutionExceptionMessage(
                                                                    new ContactInactiveException(
                                                                            call,
                                                                            Port.this,
                                                                            " conference can not be completed at this cti port")));
                                                    return;
                                                }
                                                // Sessions are re-keyed from the last entry of
                                                // call.sessionMapIDs to the final call's ID.
                                                // sessionMapIDs must hold at least one entry. An
                                                // empty array throws ArrayIndexOutOfBoundsException,
                                                // which this catch does not handle. An
                                                // IncompatibleSessionException is only logged, and
                                                // the observer is still moved.
                                                try {
                                                    boolean retVal = com.cisco.session.Session
                                                            .cleanSessions(
                                                                    call.sessionMapIDs[call.sessionMapIDs.length - 1],
                                                                    finalCallID);
                                                    if (jtapiLog
                                                            .isEnabled(DEBUG)) {
                                                        jtapiLog
                                                                .debug()
                                                                .append(getIDs())
                                                                .append(
                                                                        ", cleanSessions(")
                                                                .append(
                                                                        call.sessionMapIDs[call.sessionMapIDs.length - 1])
                                                                .append(", ")
                                                                .append(
                                                                        finalCallID)
                                                                .append(
                                                                        ") returns ")
                                                                .append(retVal)
                                                                .flush();
                                                    }
                                                } catch (IncompatibleSessionException e) {
                                                    jtapiLog
                                                            .log(
                                                                    "CLEAN_SESSION_MAP_FAIL",
                                                                    new Object[] {
                                                                            getIDs(),
                                                                            call.sessionMapIDs[call.sessionMapIDs.length - 1],
                                                                            finalCallID,
                                                                            e });
                                                }

                                                try {
                                                    if (jtapiLog
                                                            .isEnabled(DEBUG)) {
                                                        jtapiLog
                                                                .debug()
                                                                .append(getIDs())
                                                                .append(
                                                                        ", Attaching observer to final call: ")
                                                                .append(
                                                                        finalCallID)
                                                                .flush();
                                                    }
                                                    // The new call is observed before the old one is
                                                    // dropped, so the observer is never detached from
                                                    // both calls at once. setCiscoCall has to follow the
                                                    // removal, because removeObserver is called on the
                                                    // old ciscoCall.
                                                    finalCall.addObserver(InCallObserverImpl.this);
                                                    ciscoCall.removeObserver(InCallObserverImpl.this);
                                                    setCiscoCall(finalCall);
                                                    Connection[] conns = finalCall
                                                            .getConnections();
                                                    CiscoConnection finalConn = null;
                                                    // get the connection for this
                                                    // port
                                                    if (conns != null) {
                                                        // The first connection whose address name equals
                                                        // snum is taken. If that connection is not a
                                                        // CiscoConnection, the loop still stops and
                                                        // finalConn stays null, so the call is treated as if
                                                        // it had no connection for this port.
                                                        for (int j = 0; j < conns.length; j++) {
                                                            if (Port.this.snum
                                                                    .equals(conns[j]
                                                                            .getAddress()
                                                                            .getName())) {
                                                                if (conns[j] instanceof CiscoConnection) {
                                                                    finalConn = (CiscoConnection) conns[j];
                                                                }
                                                                break;
                                                            }
                                                        }
                                                    }
                                                    // No connection for this port was found. An INVALID
                                                    // call with a successful end is treated as a caller
                                                    // hang-up: the call is abandoned and the contact is
                                                    // reported inactive. Any other state logs
                                                    // NO_CONNECTION and aborts, and the observer stays
                                                    // on the final call.
                                                    if (finalConn == null) {
                                                        if (finalCall
                                                                .getState() == Call.INVALID
                                                                && confEndEv
                                                                        .isSuccess()) {
                                                            termConnState = 5;
                                                            if (jtapiLog
                                                                    .isEnabled(DEBUG)) {
                                                                jtapiLog
                                                                        .debug()
                                                                        .append(
                                                                                getIDs())
                                                                        .append(
                                                                                " call is dropped by caller,")
                                                                        .append(
                                                                                " while being joined into a conference")
                                                                        .append(
                                                                                ", Terminal: ")
                                                                        .append(
                                                                                termObject)
                                                                        .flush();
                                                            }
                                                            call.abandoned();
                                                            cleanUpCall();
                                                            msgq
                                                                    .post(new WFExecutionExceptionMessage(
                                                                            new ContactInactiveException(
                                                                                    call,
                                                                                    Port.this,
                                                                                    " Call dropped")));
                                                        } else {
                                                            // This comma-separated list of the call's
                                                            // connections is built only for the log. For
                                                            // example, three connections a, b and c are logged
                                                            // as "a,b,c", and a null array gives an empty
                                                            // string.
                                                            StringBuffer connList = new StringBuffer();
                                                            if (conns != null) {
                                                                for (int j = 0; j < conns.length; j++) {
                                                                    if (j > 0) {
                                                                        connList
                                                                                .append(",");
                                                                    }
                                                                    connList
                                                                            .append(conns[j]
                                                                                    .toString());
                                                                }
                                                            }
                                                            jtapiLog
                                                                    .log(
                                                                            "NO_CONNECTION",
                                                                            new Object[] {
                                                                                    getIDs(),
                                                                                    connList
                                                                                            .toString(),
                                                                                    "CONFERENCE_END" });
                                                            abortCall(21);
                                                        }
                                                    } else {
                                                        // find the termConn object for this port
                                                        TerminalConnection[] termConns = finalConn
                                                                .getTerminalConnections();
                                                        TerminalConnection finalTermConn = null;
                                                        if (termConns != null) {
                                                            for (int k = 0; k < termConns.length; k++) {
                                                                Terminal tempTerm = termConns[k]
                                                                        .getTerminal();
                                                                // A terminal is matched by the name of its first
                                                                // address. A terminal with no addresses throws
                                                                // ArrayIndexOutOfBoundsException here. The catch
                                                                // below turns that into a logged
                                                                // UNABLE_ADD_CALL_OBSERVER and an abort.
                                                                if (snum
                                                                        .equals(tempTerm
                                                                                .getAddresses()[0]
                                                                                .getName())) {
                                                                    finalTermConn = termConns[k];
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                        // The terminal connection, terminal and connection
                                                        // fields are replaced only together and only on this
                                                        // success path. On every other path they keep the
                                                        // values from the previous call.
                                                        if (finalTermConn != null) {
                                                            Terminal termFinal = finalTermConn
                                                                    .getTerminal();
                                                            termConnObject = finalTermConn;
                                                            termObject = termFinal;
                                                            connectionObject = finalTermConn
                                                                    .getConnection();
                                                            if (jtapiLog
                                                                    .isEnabled(DEBUG)) {
                                                                jtapiLog
                                                                        .debug()
                                                                        .append(
                                                                                getIDs())
                                                                        .append(
                                                                                ", set terminal connections on term: ")
                                                                        .append(
                                                                                termFinal
                                                                                        .getName())
                                                                        .flush();
                                                            }
                                                            msgq
                                                                    .post(new CallMessageConferenceEnded(
                                                                            call));
                                                        } else {
                                                            if (finalCall
                                                                    .getState() == Call.INVALID
                                                                    && confEndEv
                                                                            .isSuccess()) {
                                                                termConnState = 5;
                                                                if (jtapiLog
                                                                        .isEnabled(DEBUG)) {
                                                                    jtapiLog
                                                                            .debug()
                                                                            .append(
                                                                                    getIDs())
                                                                            .append(
                                                                                    " call is dropped by caller,")
                                                                            .append(
                                                                                    " while being joined into a conference")
                                                                            .append(
                                                                                    ", Terminal: ")
                                                                            .append(
                                                                                    termObject)
                                                                            .flush();
                                                                }
                                                                call
                                                                        .abandoned();
                                                                cleanUpCall();
                                                                msgq
                                                                        .post(new WFExecutionExceptionMessage(
                                                                                new ContactInactiveException(
                                                                                        call,
                                                                                        Port.this,
                                                                                        " Call dropped")));
                                                            } else {
                                                                // Here the list is built from terminal connections,
                                                                // not connections, and is passed to the log as the
                                                                // StringBuffer itself.
                                                                StringBuffer connList = new StringBuffer();
                                                                if (termConns != null) {
                                                                    for (int j = 0; j < termConns.length; j++) {
                                                                        if (j > 0) {
                                                                            connList
                                                                                    .append(",");
                                                                        }
                                                                        connList
                                                                                .append(termConns[j]
                                                                                        .toString());
                                                                    }
                                                                }
                                                                jtapiLog
                                                                        .log(
                                                                                "NO_TERMINAL_CONNECTION",
                                                                                new Object[] {
                                                                                        getIDs(),
                                                                                        connList,
                                                                                        "CONFERENCE_END" });
                                                                abortCall(21);
                                                            }
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    jtapiLog
                                                            .log(
                                                                    "UNABLE_ADD_CALL_OBSERVER",
                                                                    new Object[] {
                                                                            getIDs(),
                                                                            "CONFERENCE_END",
                                                                            e });
                                                    abortCall(new ApplicationException(
                                                            getIDs()
                                                                    + "CONFERENCE_END",
                                                            e));
                                                }
                                                // The failure is logged even when the observer was
                                                // moved successfully. The early return on an INVALID
                                                // final call never reaches this point.
                                                if (!confEndEv.isSuccess()) {
                                                    jtapiLog
                                                            .log(
                                                                    "CONFERENCE_END_FAILED",
                                                                    new Object[] { getIDs()
                                                                            + " "
                                                                            + finalCall });
                                                }
                                            }
                                        }

                                    }
                                    // transfer start: remember that a transfer is in progress
                                    else if (callEv.getID() == 1073754118) {
                                        // The lock guards transferStart, which the TransferEnd
                                        // task reads under the same lock.
                                        synchronized (Port.this) {
                                            CiscoTransferStartEv trStartEv = (CiscoTransferStartEv) callEv;
                                            CiscoCall finalCall = (CiscoCall) trStartEv.getFinalCall();
                                            CiscoCall transCall = (CiscoCall) trStartEv.getTransferredCall();
                                            if (finalCall != null) {
                                                CiscoCallID finalCallID = finalCall.getCallID();
                                                // The final call is already the observed call, so
                                                // transferStart stays false and the later
                                                // TransferEnd is skipped. The transferred call is
                                                // read only for the log line.
                                                if (ciscoCall.getCallID() == finalCallID) {
                                                    if (jtapiLog.isEnabled(DEBUG)) {
                                                        jtapiLog
                                                                .debug()
                                                                .append(getIDs())
                                                                .append(
                                                                        ", got TransferStart event, and final call ")
                                                                .append(
                                                                        finalCallID)
                                                                .append(
                                                                        " is the same as the consult call")
                                                                .append(
                                                                        ", Transferred call in event ")
                                                                .append(
                                                                        transCall)
                                                                .flush();
                                                    }
                                                } else {
                                                    transferStart = true;
                                                    if (jtapiLog.isEnabled(DEBUG)) {
                                                        jtapiLog
                                                                .debug()
                                                                .append(getIDs())
                                                                .append(
                                                                        ", got TransferStart event, final call MediaId: ")
                                                                .append(
                                                                        finalCallID)
                                                                .append(
                                                                        ", Transferred call in event ")
                                                                .append(
                                                                        transCall)
                                                                .append(
                                                                        ", transferStart is set to ")
                                                                .append(
                                                                        transferStart)
                                                                .flush();
                                                    }
                                                }
                                            } else {
                                                // A null final call also arms the flag, so the
                                                // matching TransferEnd will be processed.
                                                transferStart = true;
                                                if (jtapiLog.isEnabled(DEBUG)) {
                                                    jtapiLog
                                                            .debug()
                                                            .append(getIDs())
                                                            .append(
                                                                    ", got TransferStart event with null final call")
                                                            .append(
                                                                    ", transferStart is set to ")
                                                            .append(
                                                                    transferStart)
                                                            .flush();
                                                }
                                            }
                                        }
                                    // transfer end: add CallObserver to final call and clean up Sessions
                                    } else if (callEv.getID() == 1073754117) {
                                        CiscoTransferEndEv trEndEv = (CiscoTransferEndEv) callEv;
                                        // finalCall is read outside the lock, and its ID is taken
                                        // before any state check, as on conference end.
                                        final CiscoCall finalCall = (CiscoCall) trEndEv
                                                .getFinalCall();
                                        CiscoCallID finalCallID = finalCall
                                                .getCallID();
                                        synchronized (Port.this) {
                                            if (jtapiLog.isEnabled(DEBUG)) {
                                                jtapiLog
                                                        .debug()
                                                        .append(getIDs())
                                                        .append(
                                                                ", got TransferEnd event, finalCall: ")
                                                        .append(finalCall)
                                                        .append(
                                                                ", consultCall: ")
                                                        .append(ciscoCall)
                                                        .append(", success: ")
                                                        .append(
                                                                trEndEv
                                                                        .isSuccess())
                                                        .append(
                                                                ", transferStart: ")
                                                        .append(transferStart)
                                                        .flush();
                                            }
                                            // The flag is consumed here just as in the conference
                                            // path. A TransferEnd that arrives without a
                                            // TransferStart that set the flag does nothing beyond
                                            // the debug log.
                                            if (transferStart) {
                                                transferStart = false;
                                                // This is the failed-transfer abandon path, and the
                                                // order of steps matches the conference path. The
                                                // return skips session cleanup, the observer move
                                                // and the TRANSFER_END_FAILED log.
                                                if (finalCall.getState() == Call.INVALID
                                                        && trEndEv
                                                                .isSuccess() == false) {

                                                    // abortCall runs before termConnState is set and
                                                    // before the CallImpl is abandoned.
                                                    abortCall(17);
                                                    termConnState = 5;
                                                    if (jtapiLog
                                                            .isEnabled(DEBUG)) {
                                                        jtapiLog
                                                                .debug()
                                                                .append(getIDs())
                                                                .append(
                                                                        " call is invalid while being completed in a transfer")
                                                                .append(
                                                                        " and transfer fails, Terminal: ")
                                                                .append(
                                                                        termObject)
                                                                .flush();
                                                    }
                                                    // The abandoned call is still passed into the
                                                    // exception, together with this Port.
                                                    call.abandoned();
                                                    cleanUpCall();
                                                    msgq
                                                            .post(new WFExecutionExceptionMessage(
                                                                    new ContactInactiveException(
                                                                            call,
                                                                            Port.this,
                                                                            " transfer can not be completed at this cti port")));
                                                    return;
                                                }
                                                // This is the same session cleanup as on conference
                                                // end. A failure is logged and the move onto the
                                                // final call continues, and sessionMapIDs must not
                                                // be empty.
                                                try {
                                                    boolean retVal = com.cisco.session.Session
                                                            .cleanSessions(
                                                                    call.sessionMapIDs[call.sessionMapIDs.length - 1],
                                                                    finalCallID);
                                                    if (jtapiLog
                                                            .isEnabled(DEBUG)) {
                                                        jtapiLog
                                                                .debug()
                                                                .append(getIDs())
                                                                .append(
                                                                        ", cleanSessions(")
                                                                .append(
                                                                        call.sessionMapIDs[call.sessionMapIDs.length - 1])
                                                                .append(", ")
                                                                .append(
                                                                        finalCallID)
                                                                .append(
                                                                        ") returns ")
                                                                .append(retVal)
                                                                .flush();
                                                    }
                                                } catch (IncompatibleSessionException e) {
                                                    jtapiLog
                                                            .log(
                                                                    "CLEAN_SESSION_MAP_FAIL",
                                                                    new Object[] {
                                                                            getIDs(),
                                                                            call.sessionMapIDs[call.sessionMapIDs.length - 1],
                                                                            finalCallID,
                                                                            e });
                                                }

                                                try {
                                                    if (jtapiLog
                                                            .isEnabled(DEBUG)) {
                                                        jtapiLog
                                                                .debug()
                                                                .append(getIDs())
                                                                .append(
                                                                        ", Attaching observer to final call: ")
                                                                .append(
                                                                        finalCallID)
                                                                .flush();
                                                    }
                                                    // The order matches the conference path. Add to the
                                                    // final call first, then remove from the old
                                                    // ciscoCall, then switch ciscoCall.
                                                    // updateCallingNumber runs only after the switch, so
                                                    // it sees the final call already in place.
                                                    finalCall.addObserver(InCallObserverImpl.this);
                                                    ciscoCall.removeObserver(InCallObserverImpl.this);
                                                    setCiscoCall(finalCall);
                                                    // This is called on transfer end and call change,
                                                    // but not on conference end.
                                                    call
                                                            .updateCallingNumber();
                                                    Connection[] conns = finalCall
                                                            .getConnections();
                                                    CiscoConnection finalConn = null;
                                                    // get the connection for this
                                                    // port
                                                    if (conns != null) {
                                                        // Matching works as in the conference path. Only the
                                                        // first connection named snum is considered, and a
                                                        // connection that is not a CiscoConnection counts as
                                                        // missing.
                                                        for (int j = 0; j < conns.length; j++) {
                                                            if (Port.this.snum
                                                                    .equals(conns[j]
                                                                            .getAddress()
                                                                            .getName())) {
                                                                if (conns[j] instanceof CiscoConnection) {
                                                                    finalConn = (CiscoConnection) conns[j];
                                                                }
                                                                break;
                                                            }
                                                        }
                                                    }
                                                    // This is the same decision as on conference end. A
                                                    // successful end on an INVALID call is a caller
                                                    // drop, and anything else is logged as NO_CONNECTION
                                                    // and aborted.
                                                    if (finalConn == null) {
                                                        if (finalCall
                                                                .getState() == Call.INVALID
                                                                && trEndEv
                                                                        .isSuccess()) {
                                                            termConnState = 5;
                                                            if (jtapiLog
                                                                    .isEnabled(DEBUG)) {
                                                                jtapiLog
                                                                        .debug()
                                                                        .append(
                                                                                getIDs())
                                                                        .append(
                                                                                " call is dropped by caller,")
                                                                        .append(
                                                                                " while being completed in a transfer")
                                                                        .append(
                                                                                ", Terminal: ")
                                                                        .append(
                                                                                termObject)
                                                                        .flush();
                                                            }
                                                            call.abandoned();
                                                            cleanUpCall();
                                                            msgq
                                                                    .post(new WFExecutionExceptionMessage(
                                                                            new ContactInactiveException(
                                                                                    call,
                                                                                    Port.this,
                                                                                    " Call dropped")));
                                                        } else {
                                                            StringBuffer connList = new StringBuffer();
                                                            if (conns != null) {
                                                                for (int j = 0; j < conns.length; j++) {
                                                                    if (j > 0) {
                                                                        connList
                                                                                .append(",");
                                                                    }
                                                                    connList
                                                                            .append(conns[j]
                                                                                    .toString());
                                                                }
                                                            }
                                                            jtapiLog
                                                                    .log(
                                                                            "NO_CONNECTION",
                                                                            new Object[] {
                                                                                    getIDs(),
                                                                                    connList
                                                                                            .toString(),
                                                                                    "TRANSFER_END" });
                                                            abortCall(21);
                                                        }
                                                    } else {
                                                        TerminalConnection[] termConns = finalConn
                                                                .getTerminalConnections();
                                                        TerminalConnection finalTermConn = null;
                                                        if (termConns != null) {
                                                            for (int k = 0; k < termConns.length; k++) {
                                                                Terminal tempTerm = termConns[k]
                                                                        .getTerminal();
                                                                if (snum
                                                                        .equals(tempTerm
                                                                                .getAddresses()[0]
                                                                                .getName())) {
                                                                    finalTermConn = termConns[k];
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                        // This is the only path that posts
                                                        // CallMessageTransferEnded. On every other outcome,
                                                        // msgq receives either an exception message or
                                                        // nothing.
                                                        if (finalTermConn != null) {
                                                            Terminal termFinal = finalTermConn
                                                                    .getTerminal();
                                                            termConnObject = finalTermConn;
                                                            termObject = termFinal;
                                                            connectionObject = finalTermConn
                                                                    .getConnection();
                                                            if (jtapiLog
                                                                    .isEnabled(DEBUG)) {
                                                                jtapiLog
                                                                        .debug()
                                                                        .append(
                                                                                getIDs())
                                                                        .append(
                                                                                ", set terminal connections on term: ")
                                                                        .append(
                                                                                termFinal
                                                                                        .getName())
                                                                        .flush();
                                                            }
                                                            msgq
                                                                    .post(new CallMessageTransferEnded(
                                                                            call));
                                                        } else {
                                                            if (finalCall
                                                                    .getState() == Call.INVALID
                                                                    && trEndEv
                                                                            .isSuccess()) {
                                                                termConnState = 5;
                                                                if (jtapiLog
                                                                        .isEnabled(DEBUG)) {
                                                                    jtapiLog
                                                                            .debug()
                                                                            .append(
                                                                                    getIDs())
                                                                            .append(
                                                                                    " call is dropped by caller,")
                                                                            .append(
                                                                                    " while being completed in a transfer")
                                                                            .append(
                                                                                    ", Terminal: ")
                                                                            .append(
                                                                                    termObject)
                                                                            .flush();
                                                                }
                                                                call
                                                                        .abandoned();
                                                                cleanUpCall();
                                                                msgq
                                                                        .post(new WFExecutionExceptionMessage(
                                                                                new ContactInactiveException(
                                                                                        call,
                                                                                        Port.this,
                                                                                        " Call dropped")));
                                                            } else if (Port.this.call.stateIndex == 1) {
                                                                // the transfer completed in received state
                                                                if (jtapiLog.isEnabled(DEBUG)) {
                                                                    // No abort happens here and nothing is posted. The
                                                                    // terminal-connection fields keep their old values,
                                                                    // and termConnState is left unchanged.
                                                                    jtapiLog
                                                                            .debug()
                                                                            .append(
                                                                                    getIDs())
                                                                            .append(
                                                                                    " No terminal connections found for the final call,")
                                                                            .append(
                                                                                    " the transfer completed in received state before the call is accepted.")
                                                                            .append(
                                                                                    " Terminal Connections will be created after the call is accepted.")
                                                                            .flush();
                                                                }
                                                            } else {
                                                                StringBuffer connList = new StringBuffer();
                                                                if (termConns != null) {
                                                                    for (int j = 0; j < termConns.length; j++) {
                                                                        if (j > 0) {
                                                                            connList
                                                                                    .append(",");
                                                                        }
                                                                        connList
                                                                                .append(termConns[j]
                                                                                        .toString());
                                                                    }
                                                                }
                                                                jtapiLog
                                                                        .log(
                                                                                "NO_TERMINAL_CONNECTION",
                                                                                new Object[] {
                                                                                        getIDs(),
                                                                                        connList,
                                                                                        "TRANSFER_END" });
                                                                abortCall(21);
                                                            }
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    jtapiLog
                                                            .log(
                                                                    "UNABLE_ADD_CALL_OBSERVER",
                                                                    new Object[] {
                                                                            getIDs(),
                                                                            "TRANSFER_END",
                                                                            e });
                                                    abortCall(new ApplicationException(
                                                            getIDs()
                                                                    + "TRANSFER_END",
                                                            e));
                                                }
                                                // Logged after the move whatever the move's outcome.
                                                // The abandon path above returns before reaching it.
                                                if (!trEndEv.isSuccess()) {
                                                    jtapiLog
                                                            .log(
                                                                    "TRANSFER_END_FAILED",
                                                                    new Object[] { getIDs()
                                                                            + " "
                                                                            + finalCall });
                                                }
                                            }
                                        }

                                    // call changed: follow the surviving call
                                    } else if (callEv.getID() == 1073754120) {
                                        int feature_reason = ((CiscoCallEv) callEv)
                                                .getCiscoFeatureReason();
                                        int cause = ((CiscoCallEv) callEv)
                                                .getCause();
                                        CiscoCallChangedEv callChgEv = (CiscoCallChangedEv) callEv;
                                        CiscoCall survivingCall = (CiscoCall) callChgEv
                                                .getSurvivingCall();
                                        final CiscoCallID survivingCallID = survivingCall
                                                .getCallID();
                                        CiscoCall orgCall = (CiscoCall) callChgEv
                                                .getOriginalCall();
                                        // Only these feature reasons combined with cause 100 are
                                        // handled. Any other CallChanged is logged at debug and
                                        // ignored, and the observer stays on its current call. The
                                        // surviving call's ID is read above even when the event is
                                        // ignored.
                                        if ((feature_reason == 24 || feature_reason == 25)
                                                && cause == 100) {
                                            // call is changed due to REFER/Replace - go ahead
                                            synchronized (Port.this) {
                                                if (jtapiLog.isEnabled(DEBUG)) {
                                                    jtapiLog
                                                            .debug()
                                                            .append(getIDs())
                                                            .append(
                                                                    ", got CiscoCallChangedEvent, Surviving call : ")
                                                            .append(
                                                                    survivingCall)
                                                            .append(
                                                                    ", original call: ")
                                                            .append(orgCall)
                                                            .flush();
                                                }

                                                // No start flag guards this path. Every qualifying
                                                // CallChanged cleans sessions toward the surviving
                                                // call's ID, and sessionMapIDs must not be empty.
                                                try {
                                                    boolean retVal = com.cisco.session.Session
                                                            .cleanSessions(
                                                                    call.sessionMapIDs[call.sessionMapIDs.length - 1],
                                                                    survivingCallID);
                                                    if (jtapiLog
                                                            .isEnabled(DEBUG)) {
                                                        jtapiLog
                                                                .debug()
                                                                .append(getIDs())
                                                                .append(
                                                                        ", cleanSessions(")
                                                                .append(
                                                                        call.sessionMapIDs[call.sessionMapIDs.length - 1])
                                                                .append(", ")
                                                                .append(
                                                                        survivingCallID)
                                                                .append(
                                                                        ") returns ")
                                                                .append(retVal)
                                                                .flush();
                                                    }
                                                } catch (IncompatibleSessionException e) {
                                                    jtapiLog
                                                            .log(
                                                                    "CLEAN_SESSION_MAP_FAIL",
                                                                    new Object[] {
                                                                            getIDs(),
                                                                            call.sessionMapIDs[call.sessionMapIDs.length - 1],
                                                                            survivingCallID,
                                                                            e });
                                                }

                                                try {
                                                    if (jtapiLog
                                                            .isEnabled(DEBUG)) {
                                                        jtapiLog
                                                                .debug()
                                                                .append(getIDs())
                                                                .append(
                                                                        ", Attaching observer to surviving call: ")
                                                                .append(
                                                                        survivingCallID)
                                                                .flush();
                                                    }
                                                    // This is the same move as in the transfer and
                                                    // conference paths. The observer attaches to the
                                                    // surviving call, leaves the original call, and then
                                                    // updateCallingNumber runs against the new
                                                    // ciscoCall.
                                                    survivingCall.addObserver(InCallObserverImpl.this);
                                                    ciscoCall.removeObserver(InCallObserverImpl.this);
                                                    setCiscoCall(survivingCall);
                                                    call
                                                            .updateCallingNumber();
                                                    Connection[] conns = survivingCall
                                                            .getConnections();
                                                    Connection survivingConn = null;
                                                    // get the connection for this
                                                    // port
                                                    if (conns != null) {
                                                        // The first connection named snum decides the
                                                        // result. A match that is not a CiscoConnection
                                                        // leaves survivingConn null and leads to the wait
                                                        // below.
                                                        for (int j = 0; j < conns.length; j++) {
                                                            if (Port.this.snum
                                                                    .equals(conns[j]
                                                                            .getAddress()
                                                                            .getName())) {
                                                                if (conns[j] instanceof CiscoConnection) {
                                                                    survivingConn = (CiscoConnection) conns[j];
                                                                }
                                                                break;
                                                            }
                                                        }
                                                    }
                                                    // The port lock taken by the outer synchronized
                                                    // block is still held here. The nested synchronized
                                                    // block only re-enters it, so other threads that
                                                    // lock the Port stay blocked for the whole wait of
                                                    // up to 5000 ms. The wait result is only logged. The
                                                    // connections are searched again either way, and
                                                    // only that second search decides the outcome.
                                                    if (survivingConn == null) {
                                                        jtapiLog
                                                                .debug(
                                                                        LogLevels.DEBUG,
                                                                        "No Surviving Connection received, wait for 5 seconds");
                                                        Message msg = null;
                                                        synchronized (Port.this) {
                                                            Port.this.call
                                                                    .setWaitingForConnCreated(true);
                                                        }
                                                        msg = waitForConnCreated(
                                                                5000, true);
                                                        if (msg == null) {
                                                            jtapiLog
                                                                    .debug("ConnCreated not received for "
                                                                            + Port.this.snum
                                                                            + " and call "
                                                                            + call);
                                                        } else {
                                                            jtapiLog
                                                                    .debug("ConnCreated Received for "
                                                                            + Port.this.snum
                                                                            + " and call "
                                                                            + call);
                                                        }
                                                        // This flag is cleared outside the nested block, but
                                                        // still under the outer Port lock. It is cleared
                                                        // whether or not ConnCreated arrived, so a late
                                                        // event no longer finds the call waiting.
                                                        Port.this.call
                                                                .setWaitingForConnCreated(
                                                                        false);
                                                        // check again
                                                        conns = survivingCall
                                                                .getConnections();
                                                        if (conns != null) {
                                                            for (int j = 0; j < conns.length; j++) {
                                                                if (Port.this.snum
                                                                        .equals(conns[j]
                                                                                .getAddress()
                                                                                .getName())) {
                                                                    if (conns[j] instanceof CiscoConnection) {
                                                                        survivingConn = (CiscoConnection) conns[j];
                                                                    }
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    }
                                                    // After the wait, an INVALID surviving call counts
                                                    // as a caller drop. This event carries no success
                                                    // flag, so only the call state is checked here,
                                                    // unlike the transfer and conference paths.
                                                    if (survivingConn == null) {
                                                        if (survivingCall
                                                                .getState() == Call.INVALID) {
                                                            termConnState = 5;
                                                            if (jtapiLog
                                                                    .isEnabled(DEBUG)) {
                                                                jtapiLog
                                                                        .debug()
                                                                        .append(
                                                                                getIDs())
                                                                        .append(
                                                                                " call is dropped by caller,")
                                                                        .append(
                                                                                " while being completed in a REFER/REPLACE")
                                                                        .append(
                                                                                ", Terminal: ")
                                                                        .append(
                                                                                termObject)
                                                                        .flush();
                                                            }
                                                            call.abandoned();
                                                            cleanUpCall();
                                                            msgq
                                                                    .post(new WFExecutionExceptionMessage(
                                                                            new ContactInactiveException(
                                                                                    call,
                                                                                    Port.this,
                                                                                    " Call dropped")));
                                                        } else {
                                                            StringBuffer connList = new StringBuffer();
                                                            if (conns != null) {
                                                                for (int j = 0; j < conns.length; j++) {
                                                                    if (j > 0) {
                                                                        connList
                                                                                .append(",");
                                                                    }
                                                                    connList
                                                                            .append(conns[j]
                                                                                    .toString());
                                                                }
                                                            }
                                                            jtapiLog
                                                                    .log(
                                                                            "NO_CONNECTION",
                                                                            new Object[] {
                                                                                    getIDs(),
                                                                                    connList
                                                                                            .toString(),
                                                                                    "CALL_CHANGED" });
                                                            abortCall(21);
                                                        }
                                                    } else {
                                                        // find the termConn object for this port
                                                        TerminalConnection[] termConns = survivingConn
                                                                .getTerminalConnections();
                                                        TerminalConnection survivingTermConn = null;
                                                        if (termConns != null) {
                                                            for (int k = 0; k < termConns.length; k++) {
                                                                Terminal tempTerm = termConns[k]
                                                                        .getTerminal();
                                                                if (snum
                                                                        .equals(tempTerm
                                                                                .getAddresses()[0]
                                                                                .getName())) {
                                                                    survivingTermConn = termConns[k];
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                        // This is the same bounded wait as for the
                                                        // connection: up to 5000 ms with the Port lock held.
                                                        // Only the search repeated afterwards counts, so a
                                                        // missing TermConnCreated ends in the dropped-call
                                                        // or abort branch below.
                                                        if (survivingTermConn == null) {
                                                            jtapiLog
                                                                    .debug(
                                                                            LogLevels.DEBUG,
                                                                            "No Surviving Terminal Connection received, wait for 5 seconds");
                                                            Message msg = null;
                                                            synchronized (Port.this) {
                                                                Port.this.call
                                                                        .setWaitingForTermConnCreated(true);
                                                            }
                                                            msg = waitForTermConnCreated(
                                                                    5000, true);
                                                            if (msg == null) {
                                                                jtapiLog
                                                                        .debug("TermConnCreated not received for "
                                                                                + Port.this.snum
                                                                                + " and call "
                                                                                + call);
                                                            } else {
                                                                jtapiLog
                                                                        .debug("TermConnCreated Received for "
                                                                                + Port.this.snum
                                                                                + " and call "
                                                                                + call);
                                                            }
                                                            // This clears the flag whether or not
                                                            // TermConnCreated arrived, before the terminal
                                                            // connections are searched again.
                                                            Port.this.call
                                                                    .setWaitingForTermConnCreated(false);
                                                            // check again
                                                            termConns = survivingConn
                                                                    .getTerminalConnections();
                                                            if (termConns != null) {
                                                                for (int k = 0; k < termConns.length; k++) {
                                                                    Terminal tempTerm = termConns[k]
                                                                            .getTerminal();
                                                                    if (snum
                                                                            .equals(tempTerm
                                                                                    .getAddresses()[0]
                                                                                    .getName())) {
                                                                        survivingTermConn = termConns[k];
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                        // Success requires a terminal connection for this
                                                        // port on the surviving call. Only then are the
                                                        // three terminal fields updated and
                                                        // CallMessageCallChanged posted.
                                                        if (survivingTermConn != null) {
                                                            Terminal termSurviving = survivingTermConn
                                                                    .getTerminal();
                                                            termConnObject = survivingTermConn;
                                                            termObject = termSurviving;
                                                            connectionObject = survivingTermConn
                                                                    .getConnection();
                                                            if (jtapiLog
                                                                    .isEnabled(DEBUG)) {
                                                                jtapiLog
                                                                        .debug()
                                                                        .append(
                                                                                getIDs())
                                                                        .append(
                                                                                ", set terminal connections on term: ")
                                                                        .append(
                                                                                termSurviving
                                                                                        .getName())
                                                                        .flush();
                                                            }
                                                            msgq
                                                                    .post(new CallMessageCallChanged(
                                                                            call));
                                                        } else {
                                                            if (survivingCall
                                                                    .getState() == Call.INVALID) {
                                                                termConnState = 5;
                                                                if (jtapiLog
                                                                        .isEnabled(DEBUG)) {
                                                                    jtapiLog
                                                                            .debug()
                                                                            .append(
                                                                                    getIDs())
                                                                            .append(
                                                                                    " call is dropped by caller,")
                                                                            .append(
                                                                                    " while being completed in a REFER/REPLACE")
                                                                            .append(
                                                                                    ", Terminal: ")
                                                                            .append(
                                                                                    termObject)
                                                                            .flush();
                                                                }
                                                                call
                                                                        .abandoned();
                                                                cleanUpCall();
                                                                msgq
                                                                        .post(new WFExecutionExceptionMessage(
                                                                                new ContactInactiveException(
                                                                                        call,
                                                                                        Port.this,
                                                                                        " Call dropped")));
                                                            } else {
                                                                StringBuffer connList = new StringBuffer();
                                                                if (termConns != null) {
                                                                    for (int j = 0; j < termConns.length; j++) {
                                                                        if (j > 0) {
                                                                            connList
                                                                                    .append(",");
                                                                        }
                                                                        connList
                                                                                .append(termConns[j]
                                                                                        .toString());
                                                                    }
                                                                }
                                                                jtapiLog
                                                                        .log(
                                                                                "NO_TERMINAL_CONNECTION",
                                                                                new Object[] {
                                                                                        getIDs(),
                                                                                        connList,
                                                                                        "CALL_CHANGED" });
                                                                abortCall(21);
                                                            }
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    jtapiLog
                                                            .log(
                                                                    "UNABLE_ADD_CALL_OBSERVER",
                                                                    new Object[] {
                                                                            getIDs(),
                                                                            "CALL_CHANGED",
                                                                            e });
                                                    abortCall(new ApplicationException(
                                                            getIDs()
                                                                    + "CALL_CHANGED",
                                                            e));
                                                }
                                            }
                                        } else {
                                            // An ignored CallChanged leaves ciscoCall, sessions
                                            // and terminal fields untouched and posts nothing.
                                            if (jtapiLog.isEnabled(DEBUG)) {
                                                jtapiLog
                                                        .debug()
                                                        .append(getIDs())
                                                        .append(
                                                                ", got CiscoCallChangedEvent, Ignoring it because it is not due to REFER/REPLACE. Surviving call : ")
                                                        .append(survivingCall)
                                                        .append(
                                                                ", original call: ")
                                                        .append(orgCall)
                                                        .flush();
                                            }
                                        }
                                    }
                                }
                            });
                } catch (InterruptedException e) {
                    // If submission is interrupted, the event is logged and never handled. No
                    // flag, session or observer changes for it.
                    jtapiLog.log("CALL_EVENT_PROCESS_INTERRUPT",
                            new Object[] { getIDs(), "CISCO CALL EV " + callEv,
                                    e });
                }
            }    
        }    
    }
}
