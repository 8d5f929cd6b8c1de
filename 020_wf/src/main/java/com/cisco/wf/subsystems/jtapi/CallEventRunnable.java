/*
 * Processes one conference or transfer call event for a port's call observer when run. A start
 * event only arms a flag on the observer (conferenceStart or transferStart), and only when the
 * final call differs from the observer's current call or is null. The matching end event acts only
 * if that flag is set and clears it. It then cleans session entries for the final call, moves the
 * observer's registration onto the final call, and looks up this port's Connection and
 * TerminalConnection by the port's snum. Results leave as messages on observer.msgq, or by
 * abandoning and cleaning up the call when the final call is invalid, and every flag read and
 * write happens while holding the observer.port monitor.
 */
package com.cisco.wf.subsystems.jtapi;

import static com.cisco.wf.subsystems.jtapi.TAPIPortGroup.jtapiLog;

import com.cisco.app.ApplicationException;
import com.cisco.contact.ContactInactiveException;
import com.cisco.jtapi.extensions.CiscoCall;
import com.cisco.jtapi.extensions.CiscoCallID;
import com.cisco.jtapi.extensions.CiscoConferenceEndEv;
import com.cisco.jtapi.extensions.CiscoConferenceStartEv;
import com.cisco.jtapi.extensions.CiscoConnection;
import com.cisco.jtapi.extensions.CiscoTransferEndEv;
import com.cisco.jtapi.extensions.CiscoTransferStartEv;
import com.cisco.log.LogLevels;
import com.cisco.session.IncompatibleSessionException;
import com.cisco.session.Session;
import com.cisco.wf.subsystems.jtapi.TAPIPortGroup.Port.InCallObserverImpl;

import javax.telephony.Call;
import javax.telephony.Connection;
import javax.telephony.Terminal;
import javax.telephony.TerminalConnection;
import javax.telephony.events.CallEv;

/**
 * Pairs one event with the observer it was delivered to; both are fixed at construction, and run()
 * works on the observer's live state at the time it is called.
 */
class CallEventRunnable implements Runnable {

    /**
     * Event to dispatch; getID() picks the branch in run() and the event is then cast to the
     * matching Cisco type, so the ID and the runtime class must agree or the cast throws
     * ClassCastException.
     */
    private final CallEv callEv;

    /**
     * Observer whose flags, call references and message queue run() reads and updates; its port
     * field is also the lock taken by every branch that touches those flags.
     */
    private final InCallObserverImpl observer;

    CallEventRunnable(InCallObserverImpl observer, CallEv callEv) {
        this.observer = observer;
        this.callEv = callEv;
    }

    /**
     * Dispatches on the event ID: four IDs are handled and any other ID returns without effect.
     * Nothing is returned; results leave through observer.msgq, observer fields and log output.
     */
    public void run() {
      // Events with this ID are cast to CiscoConferenceStartEv; this branch only decides whether
      // to arm observer.conferenceStart.
      if (callEv.getID() == 1073754115) {
          // Written before the port lock is taken, so the line appears as soon as the event runs,
          // even while another holder keeps observer.port locked.
          if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
              jtapiLog.debug().append(observer.getIDs()).append(", got ConferenceStart event BEFORE port.this").flush();
          }
          // Holding observer.port orders this flag write with the ConferenceEnd branch, which
          // reads and clears the same flag under the same lock.
          synchronized (observer.port) {
            CiscoConferenceStartEv cfrStartEv = (CiscoConferenceStartEv) callEv;
            CiscoCall finalCall = (CiscoCall) cfrStartEv.getFinalCall();
            if (finalCall != null) {
              CiscoCallID finalCallID = finalCall.getCallID();
              // When the final call's ID is the observer's current call ID (compared with ==),
              // there is no other call to move onto, so conferenceStart is left as it was and only
              // a debug line is written.
              if (observer.ciscoCall.getCallID() == finalCallID) {
                  if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
                      jtapiLog.debug().append(observer.getIDs()).append(", got ConferenceStart event, and final call ").append(finalCallID)
                            .append(" is the same as the consult call").flush();
                  }
              } else {
                  // A different final call means the end event has to move the observer onto it,
                  // so the flag is armed.
                  observer.conferenceStart = true;
                  if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
                      jtapiLog.debug().append(observer.getIDs()).append(", got ConferenceStart event, final call MediaId: ")
                            .append(finalCallID).append(", conferenceStart is set to ").append(observer.conferenceStart).flush();
                  }
              }
            } else {
              // A null final call also arms the flag; the end handler then clears it and returns
              // early if its own final call is null.
              observer.conferenceStart = true;
              if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
                  jtapiLog.debug().append(observer.getIDs()).append(", got ConferenceStart event with null final call")
                        .append(", conferenceStart is set to ").append(observer.conferenceStart).flush();
              }
            }
          }
      } else if (callEv.getID() == 1073754114) {
          // Events with this ID are cast to CiscoConferenceEndEv; the final call and its ID are
          // read before locking, with finalCallID null when there is no final call.
          CiscoConferenceEndEv confEndEv = (CiscoConferenceEndEv) callEv;
          CiscoCall finalCall = (CiscoCall) confEndEv.getFinalCall();
          com.cisco.jtapi.extensions.CiscoCallID finalCallID = finalCall != null ? finalCall.getCallID() : null;
          synchronized (observer.port) {
              if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
                  jtapiLog.debug().append(observer.getIDs())
                        .append(", got ConferenceEnd event, finalCall: ").append(finalCall)
                        .append(", consultCall: ").append(observer.ciscoCall)
                        .append(", success: ").append(confEndEv.isSuccess())
                        .append(", conferenceStart: ").append(observer.conferenceStart).flush();
              }
              // Only an end event that follows an armed start is acted on; otherwise the branch
              // does nothing beyond the debug line.
              if (observer.conferenceStart) {
                  // Cleared before any other step, so the flag is reset on every exit below,
                  // including the early returns and the catch path, and a repeated end event is
                  // ignored.
                  observer.conferenceStart = false;
                  // Without a final call there is nothing to move to, so the observer stays on
                  // its current call.
                  if (finalCall == null) {
                      return;
                  }
                  // An invalid final call with an unsuccessful end leaves nothing to move onto.
                  // The contact gets reason 17 and termConnState 5, and is abandoned and cleaned
                  // up. A WFExecutionExceptionMessage carrying a ContactInactiveException is then
                  // posted, and the return skips session cleanup and re-attachment.
                  if (finalCall.getState() == Call.INVALID && confEndEv.isSuccess() == false) {
                      observer.setReason(17);
                      observer.termConnState = 5;
                      if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
                          jtapiLog.debug().append(observer.getIDs()).append(
                                " call is invalid while being completed " + "in a transfer")
                                .append(" and transfer fails, Terminal: ").append(observer.termObject).flush();
                      }
                      // abandoned() runs before cleanUpCall() and before the post, so the call is
                      // already marked abandoned when the exception message is queued.
                      observer.call.abandoned();
                      observer.cleanUpCall();
                      observer.msgq.post(new WFExecutionExceptionMessage(new ContactInactiveException(observer.call, observer.port,
                            " conference can not be completed at this cti port")));
                      return;
                  }

                  // remove 2nd consult call info from call object
                try {
                    // Uses the last entry of call.sessionMapIDs, e.g. index 2 when there are three
                    // entries; an empty array throws ArrayIndexOutOfBoundsException, which this
                    // catch does not handle, so run() would end there.
                    boolean retVal = Session.cleanSessions(observer.call.sessionMapIDs[observer.call.sessionMapIDs.length - 1],
                            finalCallID);
                    if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
                        jtapiLog.debug().append(observer.getIDs()).append(", cleanSessions(").append(
                                observer.call.sessionMapIDs[observer.call.sessionMapIDs.length - 1]).append(", ").append(finalCallID)
                                .append(") returns ").append(retVal).flush();
                    }
                } catch (IncompatibleSessionException e) {
                    // Failure here is only logged with the same session ID and final call ID; the
                    // switch to the final call still goes ahead.
                    jtapiLog.log("CLEAN_SESSION_MAP_FAIL", new Object[] { observer.getIDs(),
                                        observer.call.sessionMapIDs[observer.call.sessionMapIDs.length - 1], finalCallID, e });
                }

                //get the new Terminal and TerminalConnection from finalCall,
                // and attach itself to the finalCall as an observer
                try {
                    if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
                        jtapiLog.debug().append(observer.getIDs()).append(", Attaching observer to final call: ").append(
                                finalCallID).flush();
                    }
                    // The observer is added to the final call before it is removed from the old
                    // one; if addObserver throws, the catch below runs with the observer still on
                    // its old call and ciscoCall unchanged.
                    finalCall.addObserver(observer);
                    observer.ciscoCall.removeObserver(observer);
                    // From here observer.ciscoCall is the final call, so later start events
                    // compare their final call against it.
                    observer.setCiscoCall(finalCall);

                    TerminalConnection finalTermConn = null;
                    TerminalConnection termConns[] = null;
                    // Takes the first connection whose address name equals port.snum; the loop
                    // stops at that match even when it is not a CiscoConnection, which leaves
                    // finalConn null. A null array counts as no match.
                    Connection conns[] = finalCall.getConnections();
                    CiscoConnection finalConn = null;
                    if (conns != null) {
                        for (int j = 0; j < conns.length; j++) {
                            if (observer.port.snum.equals(conns[j].getAddress().getName())) {
                                if (conns[j] instanceof CiscoConnection) {
                                    finalConn = (CiscoConnection) conns[j];
                                }
                                break;
                            }
                        }
                    }

                    // With no connection for this port there are two outcomes. If the final call
                    // is invalid but the end succeeded, the call is abandoned and cleaned up and a
                    // ContactInactiveException message is posted. Otherwise the connections are
                    // logged and reason 21 is set, and the observer stays registered on the final
                    // call.
                    if (finalConn == null) {
                        //log for connection not found
                        if (finalCall.getState() == Call.INVALID && confEndEv.isSuccess()) {
                            observer.termConnState = 5;
                            if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
                                jtapiLog.debug().append(observer.getIDs()).append(
                                    " call is dropped by caller," + " while being joined into a conference")
                                    .append(", Terminal: ").append(observer.termObject).flush();
                            }
                            observer.call.abandoned();
                            observer.cleanUpCall();
                            observer.msgq.post(new WFExecutionExceptionMessage(new ContactInactiveException(observer.call,
                                  observer.port, " Call dropped")));
                        } else {
                            // Joins every connection's toString() with commas for the log, e.g.
                            // three connections give "a,b,c"; a null array yields an empty list.
                            StringBuffer connList = new StringBuffer();
                            if (conns != null) {
                                for (int j = 0; j < conns.length; j++) {
                                    if (j > 0) {
                                        connList.append(",");
                                    }
                                    connList.append(conns[j].toString());
                                }
                            }
                            jtapiLog.log("NO_CONNECTION",
                                                    new Object[] { observer.getIDs(), connList.toString(), "CONFERENCE_END" });
                            // No message is posted on this path; the reason is the only observer
                            // state changed.
                            observer.setReason(21);
                        }
                    } else { //finalConn != null
                        // Takes the first terminal connection whose terminal's first address name
                        // equals port.snum; a terminal with no addresses makes getAddresses()[0]
                        // throw, which lands in the outer catch.
                        termConns = finalConn.getTerminalConnections();
                        finalTermConn = null;
                        if (termConns != null) {
                            for (int k = 0; k < termConns.length; k++) {
                                Terminal tempTerm = termConns[k].getTerminal();
                                if (observer.port.snum.equals(tempTerm.getAddresses()[0].getName())) {
                                    finalTermConn = termConns[k];
                                    break;
                                }
                            }
                        }

                        // On a match, the terminal connection, terminal and connection fields are
                        // all replaced before CallMessageConferenceEnded is posted, so the message
                        // follows the switch to the final call's objects.
                        if (finalTermConn != null) {
                            Terminal termFinal = finalTermConn.getTerminal();
                            observer.termConnObject = finalTermConn;
                            observer.termObject = termFinal;
                            observer.connectionObject = finalTermConn.getConnection();
                            if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
                                jtapiLog.debug().append(observer.getIDs()).append(", set terminal connections on term: ").append(
                                        termFinal.getName()).flush();
                            }
                            observer.msgq.post(new CallMessageConferenceEnded(observer.call));
                        } else if (finalCall.getState() == Call.INVALID && confEndEv.isSuccess()) {
                            observer.termConnState = 5;
                            if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
                                jtapiLog.debug().append(observer.getIDs()).append(
                                    " call is dropped by caller," + " while being joined into a conference")
                                    .append(", Terminal: ").append(observer.termObject).flush();
                            }
                            observer.call.abandoned();
                            observer.cleanUpCall();
                            observer.msgq.post(new WFExecutionExceptionMessage(new ContactInactiveException(observer.call,
                                  observer.port, " Call dropped")));
                        } else {
                            // Lists the terminal connections comma-separated for the log, then
                            // sets reason 21; the observer stays on the final call without a
                            // posted message.
                            StringBuffer connList = new StringBuffer();
                            if (termConns != null) {
                                for (int j = 0; j < termConns.length; j++) {
                                    if (j > 0) {
                                        connList.append(",");
                                    }
                                    connList.append(termConns[j].toString());
                                }
                            }
                            jtapiLog.log("NO_TERMINAL_CONNECTION",
                                                    new Object[] { observer.getIDs(), connList, "CONFERENCE_END" });
                            observer.setReason(21);
                        }
                    }
                } catch (Exception e) {
                    // Any exception from re-registration or the lookups is logged and handed to
                    // postIfServiceInitiated inside an ApplicationException whose text is the
                    // observer IDs followed by CONFERENCE_END.
                    jtapiLog.log("UNABLE_ADD_CALL_OBSERVER", new Object[] { observer.getIDs(), "CONFERENCE_END", e });
                    observer.postIfServiceInitiated(new ApplicationException(new StringBuffer().append(observer.getIDs())
                          .append("CONFERENCE_END").toString(), e));
                }

                // Reached on every path that did not return early, so a failed end is logged even
                // when the observer was moved and CallMessageConferenceEnded was posted.
                if (confEndEv.isSuccess() == false) {
                    jtapiLog.log("CONFERENCE_END_FAILED", new Object[] { new StringBuffer().append(observer.getIDs())
                                          .append(" ").append(finalCall).toString() });
                }
            }
          }
      } else if (callEv.getID() == 1073754118) {
          // Events with ID 1073754118 are cast to CiscoTransferStartEv and handled like the
          // conference start above, with observer.transferStart as the flag.
          synchronized (observer.port) {
            CiscoTransferStartEv trStartEv = (CiscoTransferStartEv) callEv;
            CiscoCall finalCall = (CiscoCall) trStartEv.getFinalCall();
            if (finalCall != null) {
              CiscoCallID finalCallID = finalCall.getCallID();
              if (observer.ciscoCall.getCallID() == finalCallID) {
                  if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
                      jtapiLog.debug().append(observer.getIDs()).append(", got TransferStart event, and final call ").append(
                              finalCallID).append(" is the same as the consult call").flush();
                  }
              } else {
                  observer.transferStart = true;
                  if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
                      jtapiLog.debug().append(observer.getIDs()).append(", got TransferStart event, final call MediaId: ").append(
                                            finalCallID).append(", transferStart is set to ").append(observer.transferStart).flush();
                  }
              }
            } else {
              observer.transferStart = true;
              if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
                  jtapiLog.debug().append(observer.getIDs()).append(", got TransferStart event with null final call").append(
                                        ", transferStart is set to ").append(observer.transferStart).flush();
              }
            }
          }
      } else if (callEv.getID() == 1073754117) {
          // Events with ID 1073754117 follow the same steps as ConferenceEnd with transferStart as
          // the flag; the differences are the updateCallingNumber call after switching calls and
          // posting CallMessageTransferEnded.
          CiscoTransferEndEv trEndEv = (CiscoTransferEndEv) callEv;
          CiscoCall finalCall = (CiscoCall) trEndEv.getFinalCall();
          com.cisco.jtapi.extensions.CiscoCallID finalCallID = finalCall != null ? finalCall.getCallID() : null;
          synchronized (observer.port) {
            if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
                jtapiLog.debug().append(observer.getIDs()).append(", got TransferEnd event, finalCall: ").append(
                        finalCall).append(", consultCall: ").append(observer.ciscoCall).append(", success: ").append(
                        trEndEv.isSuccess()).append(", transferStart: ").append(observer.transferStart).flush();
            }
            if (observer.transferStart) {
                // Cleared before anything else, so every exit below leaves the flag reset and a
                // duplicate end event is ignored.
                observer.transferStart = false;
                // Without a final call there is nothing to move to, so the observer stays on
                // its current call.
                if (finalCall == null) {
                    return;
                }
                // An invalid final call with an unsuccessful end abandons and cleans up the
                // contact with reason 17 and termConnState 5, and returns before session cleanup.
                if (finalCall.getState() == Call.INVALID && trEndEv.isSuccess() == false) {
                    observer.setReason(17);
                    observer.termConnState = 5;
                    if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
                        jtapiLog.debug().append(observer.getIDs()).append(
                                " call is invalid" + " while being completed in a transfer").append(
                                " and transfer fails, Terminal: ").append(observer.termObject).flush();
                    }
                    observer.call.abandoned();
                    observer.cleanUpCall();
                    observer.msgq.post(new WFExecutionExceptionMessage(new ContactInactiveException(observer.call, observer.port,
                          " transfer can not be completed at this cti port")));
                    return;
                }

                // remove 2nd consult call info from call object
                try {
                    // Same session cleanup as the conference path: the last sessionMapIDs entry is
                    // used, and only IncompatibleSessionException is caught.
                    boolean retVal = Session.cleanSessions(observer.call.sessionMapIDs[observer.call.sessionMapIDs.length - 1],
                            finalCallID);
                    if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
                        jtapiLog.debug().append(observer.getIDs()).append(", cleanSessions(").append(
                                observer.call.sessionMapIDs[observer.call.sessionMapIDs.length - 1]).append(", ").append(finalCallID)
                                .append(") returns ").append(retVal).flush();
                    }
                } catch (IncompatibleSessionException e) {
                    jtapiLog.log("CLEAN_SESSION_MAP_FAIL", new Object[] { observer.getIDs(),
                                        observer.call.sessionMapIDs[observer.call.sessionMapIDs.length - 1], finalCallID, e });
                }

                //get the new Terminal and TerminalConnection from finalCall,
                // and attach itself to the finalCall as an observer
                try {
                    if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
                        jtapiLog.debug().append(observer.getIDs()).append(", Attaching observer to final call: ").append(
                                finalCallID).flush();
                    }
                    // Add before remove, so a failing addObserver leaves the observer on its old
                    // call.
                    finalCall.addObserver(observer);
                    observer.ciscoCall.removeObserver(observer);
                    observer.setCiscoCall(finalCall);
                    // Runs only after setCiscoCall has switched the observer to the final call;
                    // the conference path has no such step.
                    observer.call.updateCallingNumber();

                    TerminalConnection finalTermConn = null;
                    TerminalConnection termConns[] = null;
                    // Same search as the conference path: the first connection whose address name
                    // equals port.snum, with a null result if that match is not a CiscoConnection.
                    Connection conns[] = finalCall.getConnections();
                    CiscoConnection finalConn = null;
                    if (conns != null) {
                        for (int j = 0; j < conns.length; j++) {
                            if (observer.port.snum.equals(conns[j].getAddress().getName())) {
                                if (conns[j] instanceof CiscoConnection) {
                                    finalConn = (CiscoConnection) conns[j];
                                }
                                break;
                            }
                        }
                    }

                    // No connection for this port either means a dropped call (invalid final call,
                    // successful end) or a logged lookup failure with reason 21.
                    if (finalConn == null) {
                        //log for connection not found
                        if (finalCall.getState() == Call.INVALID && trEndEv.isSuccess()) {
                            observer.termConnState = 5;
                            if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
                                jtapiLog.debug().append(observer.getIDs()).append(
                                    " call is dropped by caller," + " while being completed in a transfer")
                                    .append(", Terminal: ").append(observer.termObject).flush();
                            }
                            observer.call.abandoned();
                            observer.cleanUpCall();
                            observer.msgq.post(new WFExecutionExceptionMessage(new ContactInactiveException(observer.call,
                                  observer.port, " Call dropped")));
                        } else {
                            StringBuffer connList = new StringBuffer();
                            if (conns != null) {
                                for (int j = 0; j < conns.length; j++) {
                                    if (j > 0) {
                                        connList.append(",");
                                    }
                                    connList.append(conns[j].toString());
                                }
                            }
                            jtapiLog.log("NO_CONNECTION",
                                                    new Object[] { observer.getIDs(), connList.toString(), "TRANSFER_END" });
                            observer.setReason(21);
                        }
                    } else { //finalConn != null
                        // Matches on the first address of each terminal, as in the conference
                        // path.
                        termConns = finalConn.getTerminalConnections();
                        finalTermConn = null;
                        if (termConns != null) {
                            for (int k = 0; k < termConns.length; k++) {
                                Terminal tempTerm = termConns[k].getTerminal();
                                if (observer.port.snum.equals(tempTerm.getAddresses()[0].getName())) {
                                    finalTermConn = termConns[k];
                                    break;
                                }
                            }
                        }

                        // All three observer fields are replaced before CallMessageTransferEnded
                        // is posted.
                        if (finalTermConn != null) {
                            Terminal termFinal = finalTermConn.getTerminal();
                            observer.termConnObject = finalTermConn;
                            observer.termObject = termFinal;
                            observer.connectionObject = finalTermConn.getConnection();
                            if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
                                jtapiLog.debug().append(observer.getIDs()).append(", set terminal connections on term: ").append(
                                        termFinal.getName()).flush();
                            }
                            observer.msgq.post(new CallMessageTransferEnded(observer.call));
                        } else if (finalCall.getState() == Call.INVALID && trEndEv.isSuccess()) {
                            observer.termConnState = 5;
                            if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
                                jtapiLog.debug().append(observer.getIDs()).append(
                                    " call is dropped by caller," + " while being completed in a transfer")
                                    .append(", Terminal: ").append(observer.termObject).flush();
                            }
                            observer.call.abandoned();
                            observer.cleanUpCall();
                            observer.msgq.post(new WFExecutionExceptionMessage(new ContactInactiveException(observer.call,
                                  observer.port, " Call dropped")));
                        } else {
                            // Comma-separated terminal connection list for the log; reason 21 is
                            // set and no message is posted.
                            StringBuffer connList = new StringBuffer();
                            if (termConns != null) {
                                for (int j = 0; j < termConns.length; j++) {
                                    if (j > 0) {
                                        connList.append(",");
                                    }
                                    connList.append(termConns[j].toString());
                                }
                            }
                            jtapiLog.log("NO_TERMINAL_CONNECTION",
                                                    new Object[] { observer.getIDs(), connList, "TRANSFER_END" });
                            observer.setReason(21);
                        }
                    }
                } catch (Exception e) {
                    // Exceptions are logged and handed to postIfServiceInitiated with the observer
                    // IDs followed by TRANSFER_END as the text.
                    jtapiLog.log("UNABLE_ADD_CALL_OBSERVER", new Object[] { observer.getIDs(), "TRANSFER_END", e });
                    observer.postIfServiceInitiated(new ApplicationException(new StringBuffer().append(observer.getIDs())
                          .append("TRANSFER_END").toString(), e));
                }

                // Also reached after a successful switch, so any unsuccessful end that did not
                // return early is logged.
                if (trEndEv.isSuccess() == false) {
                    jtapiLog.log("TRANSFER_END_FAILED", new Object[] { new StringBuffer().append(observer.getIDs()).append(
                                        " ").append(finalCall).toString() });
                }
            }
          }
      }
    }
}
