package com.cisco.wf.subsystems.jtapi;
import com.cisco.app.ApplicationTask;
import com.cisco.call.CallContact;
import com.cisco.channel.Listenable;
import com.cisco.contact.ContactInactiveException;
import com.cisco.contact.IllegalContactStateException;
import com.cisco.crs.jtapi.JTAPICallControlChannel;
import com.cisco.crs.jtapi.JTAPICallControlGroup;
import com.cisco.executor.PooledExecutor;
import com.cisco.executor.QueuedExecutor;
import com.cisco.jtapi.extensions.CiscoCallEv;
import com.cisco.jtapi.extensions.CiscoSynchronousObserver;
import com.cisco.jtapi.extensions.CiscoTerminalObserver;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.user.User;
import com.cisco.util.msgq.IMsgQ;
import com.cisco.util.msgq.Message;
import com.cisco.util.msgq.MsgQ;
import com.cisco.util.msgq.MsgQTimeoutException;
import com.cisco.wfapi.WFExecutionException;
import javax.telephony.Connection;
import javax.telephony.InvalidStateException;
import javax.telephony.MethodNotSupportedException;
import javax.telephony.PrivilegeViolationException;
import javax.telephony.ResourceUnavailableException;
import javax.telephony.Terminal;
import javax.telephony.callcontrol.CallControlCallObserver;
import javax.telephony.callcontrol.CallControlConnection;
import javax.telephony.callcontrol.events.CallCtlEv;
import javax.telephony.events.CallEv;
import javax.telephony.events.ConnEv;
import javax.telephony.events.TermConnEv;
import javax.telephony.media.MediaCallObserver;

/**
* Implements a <b>TAPI Application Driver</b>.
* This driver handles inbound and outbound voice calls via JTAPI interface
* to the CallManager.
* 
* @see javax.telephony.callcontrol.CallControlCallObserver
*/
public abstract class TAPIPortGroup extends JTAPICallControlGroup
                                    implements LogLevels, LogRealTimeFailures, Mnemonics,
                                               LogCTIPortGroupFailures
{
    protected static Log jtapiLog;
    protected static PooledExecutor executor;
    protected static QueuedExecutor queuedExecutor;

    public class Port extends JTAPICallControlChannel implements Listenable
    {
        private final String snum;
        InCallObserverImpl inCallObs = null;
        CallImpl call = null;
        private QueuedExecutor queuedExecutor = null;

        /**
         * Observer for all call events of inbound calls.
         */
        class InCallObserverImpl implements InCallObserver,
                                            CallControlCallObserver,
                                            CiscoTerminalObserver,
                                            MediaCallObserver,
                                            CiscoSynchronousObserver
        {
            final CallImpl call;  // link to the call contact that this observer is for
            private final Route route;
            private String reasonCode = null;
            private Connection connectionObject = null;
            private ApplicationTask task = null;
            private int termConnState = 0;
            private boolean disconnected = false;

            private boolean consultObsAvailable = false;

            IMsgQ msgq;

            /**
             * Rejects/Diverts a call.
             * This method is synchronized on the port, as is the handling of the call state.
             * @param reason the reason why the contact is being diverted
             */
            public void reject(int reason) throws WFExecutionException
            {
                // Set only when the contact's rejected notification is deferred until the DROPPED
                // event, so the wait below runs outside the port lock.
                boolean waitForDroppedEv = false;
                // Holding the port monitor keeps these checks and the JTAPI action atomic with the
                // port's call-state handling, which uses the same monitor.
                synchronized(Port.this)
                {
                    // the call may already be dropped
                    if(disconnected || termConnState == 5)
                    {
                        if(jtapiLog.isEnabled(DEBUG))
                        {
                            jtapiLog.debug("Channel.reject() [" + getIDs() + "] dropped before rejecting.");
                        }
                        Port.this.isAborted();
                        throw new ContactInactiveException(call, Port.this, " Call dropped");
                    }
                    // A null call skips this check and falls through to the connection tests.
                    if((call != null) && (call.getState() != CallContact.RECEIVED) && (call.getState() != CallContact.INITIATED))
                    {
                        // it is not safe to reject the call now.
                        Exception e = new IllegalContactStateException(call, Port.this, "can't reject a call in " + call.getState() + " call state");
                        jtapiLog.log("REJECT_FAILED", new Object[] {getIDs(), e});
                        throw (IllegalContactStateException) e;
                    }

                    // The connection takes priority: the route connection is used only when no
                    // connection object exists.
                    if(connectionObject != null)
                    {
                        // In state 49 the connection is rejected outright, and the contact is
                        // marked rejected straight away below.
                        if(connectionObject.getState() == 49)
                        {
                            try
                            {
                                if(jtapiLog.isEnabled(DEBUG))
                                {
                                    jtapiLog.debug("Channel.reject() [" + getIDs() + "] is rejecting the connection, conn state: " + connectionObject.getState());
                                }
                                ((CallControlConnection)connectionObject).reject();
                            }
                            catch(Exception e)
                            {
                                jtapiLog.log("REJECT_FAILED", new Object[] {getIDs(), e});
                                throw new WFExecutionException(getIDs() + ", Unable to reject connection", e);
                            }
                        }
                        else if((connectionObject.getState() == 50) ||
                                (connectionObject.getState() == 51))
                        {
                            try
                            {
                                if(jtapiLog.isEnabled(DEBUG))
                                {
                                    jtapiLog.debug("Channel.reject() [" + getIDs() + "] is disconnecting the connection, conn state: " + connectionObject.getState());
                                }
                                connectionObject.disconnect();

                                // the rejected notification waits for the DROPPED event
                                if(call != null)
                                {
                                    call.rejecting(reason);
                                    waitForDroppedEv = true;
                                }
                            }
                            catch(Exception e)
                            {
                                jtapiLog.log("REJECT_FAILED", new Object[] {getIDs(), e});
                                throw new WFExecutionException(getIDs() + ", Unable to disconnect connection", e);
                            }
                        }
                    }
                    else if((call != null) && (call.routeConnection != null))
                    {
                        try
                        {
                            if(jtapiLog.isEnabled(DEBUG))
                            {
                                jtapiLog.debug("Channel.reject() [" + getIDs() + "] is ending the route connection: " + call.routeConnection);
                            }
                            call.routeConnection.reject();
                        }
                        catch(MethodNotSupportedException ee)
                        {
                            if(jtapiLog.isEnabled(DEBUG))
                            {
                                jtapiLog.debug("Channel.reject() [" + getIDs() + "] is ending the route connection: " + call.routeConnection +
                                               ", gets Routing Exception: " +
                                                getCCNExceptionDetails(ee) +
                                                ee);
                            }
                            throw new WFExecutionException(getIDs() + ", Unable to reject call", ee);
                        }
                        catch(InvalidStateException ee)
                        {
                            if(jtapiLog.isEnabled(DEBUG))
                            {
                                jtapiLog.debug("Channel.reject() [" + getIDs() + "] is ending the route connection: " + call.routeConnection +
                                               ", gets Routing Exception: " +
                                                getCCNExceptionDetails(ee) +
                                                ee);
                            }
                            throw new WFExecutionException(getIDs() + ", Unable to reject call", ee);
                        }
                        catch(PrivilegeViolationException ee)
                        {
                            if(jtapiLog.isEnabled(DEBUG))
                            {
                                jtapiLog.debug("Channel.reject() [" + getIDs() + "] is ending the route connection: " + call.routeConnection +
                                               ", gets Routing Exception: " +
                                                getCCNExceptionDetails(ee) +
                                                ee);
                            }
                            throw new WFExecutionException(getIDs() + ", Unable to reject call", ee);
                        }
                        catch(ResourceUnavailableException ee)
                        {
                            if(jtapiLog.isEnabled(DEBUG))
                            {
                                jtapiLog.debug("Channel.reject() [" + getIDs() + "] is ending the route connection: " + call.routeConnection +
                                               ", gets Routing Exception: " +
                                                getCCNExceptionDetails(ee) +
                                                ee);
                            }
                            throw new WFExecutionException(getIDs() + ", Unable to reject call", ee);
                        }
                    }
                    else // neither a connection nor a route connection to reject
                    {
                        jtapiLog.log("REJECT_FAILED", new Object[] {getIDs(), "Both connection and call object is null"});
                        throw new WFExecutionException(getIDs() + ", Unable to reject connection because both connection and call object is null");
                    }
                    // For the immediate cases the notification happens here, still under the lock,
                    // before the route is released.
                    if((call != null) && !waitForDroppedEv)
                    {
                        call.rejected(reason);
                    }
                    if(route != null)
                    {
                        route.release(Port.this);
                    }
                    // Set last, so a reject that threw above leaves the observer able to accept
                    // another attempt.
                    disconnected = true;
                } // end of synchronized block
                // The wait runs without the port lock so the DROPPED event handling, which uses
                // that lock, can proceed. It waits at most 5000 ms.
                if(waitForDroppedEv && (inCallObs != null) && !inCallObs.waitForCallFinalState(5000L, true))
                {
                    jtapiLog.log("REJECT_FAILED", new Object[] {inCallObs.getIDs(), ", reject times out waiting for DROPPED_EV"});
                    // If DROPPED never arrived, the contact is marked rejected here instead.
                    synchronized (Port.this)
                    {
                        if(call != null)
                        {
                            call.rejected(reason);
                        }
                    }
                }
            }

            public final String getCalledAddress()
            {
                // These getters require a non-null call and throw NullPointerException otherwise.
                return call.getOriginalCalledNumber();
            }

            public final String getOriginalCalledAddress()
            {
                return call.getOriginalCalledAddress();
            }

            public final String getCallingAddress()
            {
                return call.getCallingNumber();
            }

            public final String getLastRedirectedAddress()
            {
                return call.getLastRedirectedNumber();
            }

            /**
             * The string is computed once from the arrival type and cached. For example, arrival
             * type 6 gives "FORWARD_ALL", and any unlisted type gives "UNKNOWN".
             */
            public final String getReasonCode()
            {
                if(reasonCode == null)
                {
                    switch(call.getArrivalType())
                    {
                        case 2:
                            reasonCode = "DIRECT";
                            break;
                        case 3:
                            reasonCode = "TRANSFERRED";
                            break;
                        case 6:
                            reasonCode = "FORWARD_ALL";
                            break;
                        case 4:
                            reasonCode = "FORWARD_NO_ANSWER";
                            break;
                        case 5:
                            reasonCode = "FORWARD_BUSY";
                            break;
                        case 7:
                            reasonCode = "REDIRECT";
                            break;
                        default:
                            reasonCode = "UNKNOWN";
                    }
                }
                return reasonCode;
            }

            public final boolean isCallDropped()
            {
                // The same value 5 that reject treats as already dropped.
                return termConnState == 5;
            }

            public final String getTapiPort()
            {
                return Port.this.getNumberStr();
            }

            public final long getTaskID()
            {
                // Returns -1 while no task is attached.
                return (task == null) ? -1 : task.getId();
            }

            public final CallContact getCall()
            {
                return call;
            }

            /**
             * Watches a consult call started from the original call. It relays the consult's
             * progress (ringing, talking, failed, forwarded, dropped) to msg_q as CallMessages,
             * and forwards one message from the original call's queue.
             */
            private class ConsultCallObserver implements CallControlCallObserver,
                                                         CiscoSynchronousObserver
            {
                private MsgQ msg_q;
                private String consultDest;
                private boolean callForwarded = false;

                /**
                 * Ensures transferStarted and CallMessageRinging happen at most once, whether
                 * event 104, 209 or 210 arrives first.
                 */
                private boolean postedRinging = false;

                /**
                 * msg_q is the consult call's queue, and msgq in the enclosing observer is the
                 * original call's queue. timeout bounds how long the relay task waits on the
                 * original queue.
                 */
                public ConsultCallObserver(MsgQ msg_q, String extn, final long timeout)
                {
                    this.msg_q = msg_q;
                    consultDest = extn;

                    try
                    {
                        // Raised under the observer monitor before the relay task starts. The
                        // task's finally block, or the catch below if it never starts, lowers it
                        // again.
                        synchronized(InCallObserverImpl.this)
                        {
                            consultObsAvailable = true;
                        }

                        executor.execute("CONSULT_CALL_OBS:" + consultDest,

                            new Runnable()
                            {
                                public void run()
                                {
                                    try
                                    {
                                        // message ids peeked from the original call's queue
                                        int[] msg_id = {13, 16};
                                        Message msg = null;

                                        try
                                        {
                                            msg = msgq.peek(msg_id, timeout);
                                        }
                                        catch(MsgQTimeoutException e)
                                        {
                                            if(jtapiLog.isEnabled(DEBUG))
                                            {
                                                jtapiLog.debug().append(getIDs()).append(", ConsultCallObserver() has timed out peeking from msgQ").flush();
                                            }
                                        }

                                        // When the message peeked is an InterruptMessage, type 16
                                        // entries are cleared from the original queue. Any failure
                                        // is only logged, and the message is still forwarded
                                        // below.
                                        if(msg instanceof InterruptMessage)
                                        {
                                            try
                                            {
                                                msgq.removeType(16);
                                            }
                                            catch(Exception e)
                                            {
                                                if(jtapiLog.isEnabled(DEBUG))
                                                {
                                                     jtapiLog.debug().append(getIDs()).append(", ConsultCallObserver() gets exception when removing InterruptMessage from msgQ").append(e).flush();
                                                }
                                            }
                                        }

                                        if(msg != null)
                                        {
                                            if(jtapiLog.isEnabled(DEBUG))
                                            {
                                                jtapiLog.debug(getIDs() + ", ConsultCallObserver():Received msg from original call " + msg.getDescription());
                                            }
                                            // The peeked message object itself is posted to the
                                            // consult queue.
                                            msg_q.post(msg);
                                        }
                                    }
                                    finally
                                    {
                                        synchronized(InCallObserverImpl.this)
                                        {
                                            consultObsAvailable = false;
                                            msgq.removeType(16);
                                        }
                                    }
                                }
                            }
                        );
                    }
                    catch(OutOfMemoryError e)
                    {
                        throw e;
                    }
                    catch(StackOverflowError e)
                    {
                        throw e;
                    }
                    catch(ThreadDeath e)
                    {
                        throw e;
                    }
                    catch(Throwable e)
                    {
                        jtapiLog.log("UNABLE_READ_DROPPED", new Object[] {snum, e});

                        synchronized(InCallObserverImpl.this)
                        {
                            consultObsAvailable = false;
                            msgq.removeType(16);
                        }
                    }
                }

                /**
                 * Dispatches each event by its type and the address it concerns. Events matching
                 * no branch below are ignored.
                 */
                public void callChangedEvent(CallEv[] eventList)
                {
                    for (int i = 0; i < eventList.length; i++)
                    {
                        if(jtapiLog.isEnabled(DEBUG))
                        {
                            jtapiLog.debug().append("OrigCall=").append(getIDs()).
                                    append(", ConsultEvent= ").append(eventList[i]).flush();
                        }

                        if(eventList[i] instanceof TermConnEv)
                        {
                            // Only the terminal's first address is compared with this port's
                            // number.
                            Terminal term = ((TermConnEv)eventList[i]).getTerminalConnection().getTerminal();
                            if(snum.equals(term.getAddresses()[0].getName()))
                            {
                                processTermConnEvForConsult(eventList[i]);
                            }
                        }
                        else if(eventList[i] instanceof ConnEv)
                        {
                            Connection conn = ((ConnEv)eventList[i]).getConnection();
                            // Connection events on the current consult destination are relayed as
                            // consult progress.
                            if(consultDest.equals(conn.getAddress().getName()))
                            {
                                processConnEvForConsult(eventList[i]);
                            }
                            else
                            {
                                // On this port's own connection, only event 207 is handled,
                                // through the same failure mapping.
                                if(snum.equals(conn.getAddress().getName()))
                                {
                                    if(eventList[i].getID() == 207)
                                    {
                                        processConnFailedEvForConsult(eventList[i]);
                                    }
                                }
                                else
                                {
                                    // Event 106 on a third address moves consultDest to that
                                    // address. It is treated as a forward only when the call has a
                                    // resource; otherwise only the destination changes.
                                    if(eventList[i].getID() == 106)
                                    {
                                        consultDest = conn.getAddress().getName();
                                        User rsrc = call.getResource();

                                        if(jtapiLog.isEnabled(DEBUG))
                                        {
                                            jtapiLog.debug().append(getIDs()).append(", ConsultCallObserver CREATED, new dest: ").append(consultDest).append(", resource=").append(rsrc).flush();
                                        }
                                        if(rsrc != null)
                                        {
                                            callForwarded = true;
                                            processConnEvForConsult(eventList[i]);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                /**
                 * Only event 117 on this port's terminal is acted on, and it becomes a
                 * CallMessageDropped on the consult queue.
                 */
                private void processTermConnEvForConsult(final CallEv callEv)
                {
                    switch(callEv.getID())
                    {
                        case 117:
                        {
                            try
                            {
                                // Inside Port this is Port's own queuedExecutor field, which
                                // shadows the group's static one. Posting through it keeps
                                // messages in the order the events were queued.
                                queuedExecutor.execute("TERM_CONN_EV:" + consultDest,
                                                       new Runnable()
                                                       {
                                                           public void run()
                                                           {
                                                               if(callEv.getID() == 117)
                                                               {
                                                                   // send a CallMessageDropped.
                                                                   if(jtapiLog.isEnabled(DEBUG))
                                                                   {
                                                                       jtapiLog.debug().append(getIDs()).append(", ConsultCallObserver DROPPED, term=").append(((TermConnEv)callEv).getTerminalConnection().getTerminal().getAddresses()[0].getName()).flush();
                                                                   }
                                                                   msg_q.post(new CallMessageDropped(null));
                                                               }
                                                           }
                                                       }
                               );
                            }
                            catch(InterruptedException e)
                            {
                                jtapiLog.log("CALL_EVENT_PROCESS_INTERRUPT", new Object[] {getIDs(), "CONSULT" + callEv, e});
                            }
                            // An interrupt while queueing drops this event after logging it, with
                            // no retry.
                            return;
                        }
                        default:
                            return;
                    }
                }

                /**
                 * Posts the outcome of a connection event of the consult call to its message queue.
                 * @param callEv JTAPI event for the consult call.
                 */
                private void processConnEvForConsult(final CallEv callEv)
                {
                    // Only these ids are queued. Within run, 104, 209 and 210 mean ringing, 206
                    // means talking, 207 means failed, and 106 means forwarded.
                    switch(callEv.getID())
                    {
                        case 104:
                        case 106:
                        case 206:
                        case 207:
                        case 209:
                        case 210:
                        {
                            try
                            {
                                queuedExecutor.execute("CONN_EV:" + consultDest,
                                                       new Runnable()
                                                       {
                                                           public void run()
                                                           {
                                                               if(callEv.getID() == 104)
                                                               {
                                                                   if(jtapiLog.isEnabled(DEBUG))
                                                                   {
                                                                       jtapiLog.debug().append(getIDs()).append(", ConsultCallObserver RINGING").flush();
                                                                   }
                                                                   if(!postedRinging)
                                                                   {
                                                                       // The call is told the transfer has started before
                                                                       // the ringing message is posted.
                                                                       call.transferStarted(consultDest);
                                                                       msg_q.post(new CallMessageRinging(null));
                                                                       // to avoid a second CallMessageRinging is posted
                                                                       postedRinging = true;
                                                                   }
                                                               }
                                                               else if(callEv.getID() == 206)
                                                               {
                                                                   Connection conn = ((ConnEv)callEv).getConnection();
                                                                   if(jtapiLog.isEnabled(DEBUG))
                                                                   {
                                                                       jtapiLog.debug().append(getIDs()).append(", ConsultCallObserver TALKING - CallCtlConnEstablished, ").append(conn).flush();
                                                                   }
                                                                   msg_q.post(new CallMessageTalking(null));
                                                               }
                                                               else if(((callEv.getID() == 209) ||
                                                                       (callEv.getID() == 210)))
                                                               {
                                                                   if(jtapiLog.isEnabled(DEBUG))
                                                                   {
                                                                       jtapiLog.debug().append(getIDs()).
                                                                               append(", ConsultCallObserver RINGING").
                                                                               append(" - Network events").
                                                                               append(" Already posted ringing? : ").
                                                                               append(postedRinging).flush();
                                                                   }
                                                                   if(!postedRinging)
                                                                   {
                                                                       call.transferStarted(consultDest);

                                                                       msg_q.post(new CallMessageRinging(null));

                                                                       postedRinging = true;
                                                                   }
                                                               }
                                                               else if(callEv.getID() == 207)
                                                               {
                                                                   int cause = callEv.getCause();
                                                                   // The event must also implement CallCtlEv and
                                                                   // CiscoCallEv for these casts. Otherwise a
                                                                   // ClassCastException is thrown on the executor
                                                                   // thread and no message is posted.
                                                                   int callCtlCause = ((CallCtlEv)callEv).getCallControlCause();
                                                                   int ciscoCause = ((CiscoCallEv)callEv).getCiscoCause();
                                                                   if(jtapiLog.isEnabled(DEBUG))
                                                                   {
                                                                       jtapiLog.debug().append(getIDs()).append(", ConsultCallObserver FAILED, cause: ").append(cause).append(", callctl cause: ").append(callCtlCause).flush();
                                                                   }
                                                                   // map the failure cause to the reason of the CallMessageFailed
                                                                   if(((callCtlCause == 203) || (ciscoCause == 1174405137)))
                                                                   {
                                                                       msg_q.post(new CallMessageFailed(null, 4));
                                                                   }
                                                                   else if(callCtlCause == 103)
                                                                   {
                                                                       msg_q.post(new CallMessageFailed(null, 6));
                                                                   }
                                                                   else if(callCtlCause == 108)
                                                                   {
                                                                       msg_q.post(new CallMessageFailed(null, 23));
                                                                   }
                                                                   else
                                                                   {
                                                                       msg_q.post(new CallMessageFailed(null, 7));
                                                                   }
                                                               }
                                                               else if((callEv.getID() == 106) && callForwarded)
                                                               {
                                                                   if(jtapiLog.isEnabled(DEBUG))
                                                                   {
                                                                       jtapiLog.debug().append(getIDs()).append(", ConsultCallObserver FORWARDED, dest: ").append(consultDest).flush();
                                                                   }

                                                                   msg_q.post(new CallMessageForwarded(null));
                                                               }
                                                           }
                                                       }
                               );
                            }
                            catch(InterruptedException e)
                            {
                                jtapiLog.log("CALL_EVENT_PROCESS_INTERRUPT", new Object[] {getIDs(), "CONSULT" + callEv, e});
                            }
                            return;
                        }
                        default:
                            return;
                    }
                }

                /**
                 * Handles a failure reported on this port's own connection during the consult. It
                 * maps causes to CallMessageFailed reasons exactly as event 207 does in
                 * processConnEvForConsult.
                 */
                private void processConnFailedEvForConsult(final CallEv callEv)
                {
                    try
                    {
                        queuedExecutor.execute("CONN_FAILED:" + consultDest,
                                   new Runnable()
                                   {
                                       public void run()
                                       {
                                           int cause = callEv.getCause();
                                           int callCtlCause = ((CallCtlEv)callEv).getCallControlCause();
                                           int ciscoCause = ((CiscoCallEv)callEv).getCiscoCause();
                                           if(jtapiLog.isEnabled(DEBUG))
                                           {
                                               jtapiLog.debug(getIDs() + ", ConsultCallObserver FAILED, cause: " + cause + ", callctl cause: " + callCtlCause);
                                           }
                                           // map the failure cause to the reason of the CallMessageFailed
                                           if((callCtlCause == 203) || (ciscoCause == 1174405137))
                                           {
                                               msg_q.post(new CallMessageFailed(null, 4));
                                           }
                                           else if(callCtlCause == 103)
                                           {
                                               msg_q.post(new CallMessageFailed(null, 6));
                                           }
                                           else if(callCtlCause == 108) {
                                               msg_q.post(new CallMessageFailed(null, 23));
                                           }
                                           else {
                                               msg_q.post(new CallMessageFailed(null, 7));
                                           }
                                       }
                                   });
                    }
                    catch(InterruptedException e)
                    {
                        jtapiLog.log("CALL_EVENT_PROCESS_INTERRUPT", new Object[] {getIDs(), "CONSULT" + callEv, e});
                    }
                }
            }
        }
    }
}
