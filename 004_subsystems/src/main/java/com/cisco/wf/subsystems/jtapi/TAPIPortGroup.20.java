package com.cisco.wf.subsystems.jtapi;

import com.cisco.app.Application;
import com.cisco.app.ApplicationException;
import com.cisco.app.ApplicationTask;
import com.cisco.app.ApplicationTimeoutException;
import com.cisco.channel.Channel;
import com.cisco.channel.Listenable;
import com.cisco.contact.ContactApplicationTrigger;
import com.cisco.contact.ContactApplicationTriggerConfig;
import com.cisco.contact.ContactInactiveException;
import com.cisco.crs.jtapi.JTAPICallControlChannel;
import com.cisco.crs.jtapi.JTAPICallControlGroup;
import com.cisco.crs.jtapi.JTAPITriggerConfig;
import com.cisco.dialog.DTMFReceiver;
import com.cisco.executor.QueuedExecutor;
import com.cisco.jtapi.extensions.CiscoCall;
import com.cisco.jtapi.extensions.CiscoSynchronousObserver;
import com.cisco.jtapi.extensions.CiscoTerminal;
import com.cisco.jtapi.extensions.CiscoTerminalObserver;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.util.Collections;
import com.cisco.util.msgq.IMsgQ;
import com.cisco.wfapi.WFException;
import java.util.HashMap;
import java.util.Map;

import javax.telephony.Address;
import javax.telephony.Connection;
import javax.telephony.MethodNotSupportedException;
import javax.telephony.ResourceUnavailableException;
import javax.telephony.Terminal;
import javax.telephony.TerminalConnection;
import javax.telephony.callcontrol.CallControlCallObserver;
import javax.telephony.events.CallEv;
import javax.telephony.events.TermConnDroppedEv;
import javax.telephony.events.TermConnEv;
import javax.telephony.media.MediaCallObserver;
import javax.telephony.media.events.MediaTermConnDtmfEv;

public abstract class TAPIPortGroup extends JTAPICallControlGroup implements LogLevels, 
    LogRealTimeFailures, LogCTIPortGroupFailures, Mnemonics
{
    /**
     * Trigger config for each route number
     */
    static Map<String,JTAPITriggerConfig> dnVsTriggerConfig = Collections.synchronizedMap(new HashMap<String,JTAPITriggerConfig>(36));

    /**
     * Queued Executor shared by all port groups
     */
    protected static QueuedExecutor queuedExecutor;

    /**
     * JTAPI Logger instance
     */
    protected static Log jtapiLog;

    /**
     * A single call channel. Event handling in its observer locks this Port instance, so state
     * updates for the port never interleave.
     */
    public class Port extends JTAPICallControlChannel implements Listenable 
    {
        /**
         * Call on port, if any.
         */
        CallImpl call = null;

        private final String snum;
        final Address address;

        // JTAPI Queued Executor
        private QueuedExecutor queuedExecutor = null;
        private boolean transferStart = false;

        /**
         * Tracks one call on the port. It turns JTAPI terminal-connection events into messages on
         * msgq and starts the workflow application when the call rings.
         */
        class InCallObserverImpl
                implements InCallObserver, CallControlCallObserver, CiscoTerminalObserver,
                           MediaCallObserver, CiscoSynchronousObserver {

            private CiscoCall ciscoConsultCall = null;
            final CallImpl call;
            private final Route route;
            private Connection connectionObject = null;
            private Terminal termObject = null;
            private TerminalConnection termConnObject = null;
            private ApplicationTask task = null;
            private boolean wfInvoked = false;
            /**
             * Shadows Port.transferStart. Inside this observer the name refers to this field,
             * which is what the transfer DROPPED branch tests.
             */
            boolean transferStart = false;
            boolean conferenceStart = false;
            /**
             * Values used below are 3 ringing, 4 active, 5 dropped and 6 held, and 0 until the
             * first event.
             */
            private int termConnState = 0;

            private DTMFReceiver dtmfInReceiver = null;
            private boolean answered = false;
            private boolean disconnected = false;
            private boolean cleaned = false;
            IMsgQ msgq;
            private boolean outCall = false;

            private boolean redirecting = false;

            /**
             * Only reads callEv here. The handling runs later on the shared executor under a key
             * made from this port's snum, not on the thread that delivered the event.
             */
            private void processTermConnEv(CallEv callEv) {
                try {
                    queuedExecutor.execute("TERM_CONN_EV:" + snum,
                          new Runnable() {
                         
                        public void run() {
                            TerminalConnection termConn = ((TermConnEv) callEv).getTerminalConnection();
                            Terminal term = termConn.getTerminal();

                            // 115: terminal connection ACTIVE
                            if (callEv.getID() == 115) {
                              // Only inbound calls mark the call answered. Outbound calls post
                              // CallMessageEstablished instead of CallMessageActive.
                              if ( ! outCall ) {

                                synchronized (TAPIPortGroup.Port.this) {
                                if ( jtapiLog.isEnabled( LogLevels.DEBUG ) )
                                    jtapiLog.debug(getIDs() + ", TerminalConnection to Terminal: " + term.getName() + " is ACTIVE");

                                    termConnState = 4;
                                    termConnObject = termConn;
                                    termObject = term;
                                    connectionObject = termConn.getConnection();
                                    answered = true;
                                    call.answered();
                                }
                                // Posted after releasing the port lock. The outbound branch below
                                // posts while still holding it.
                                msgq.post(new CallMessageActive(call));
                              } else {

                                synchronized (TAPIPortGroup.Port.this)
                                {
                                  if ( jtapiLog.isEnabled( LogLevels.DEBUG ) )
                                    jtapiLog.debug(getIDs() + ", TerminalConnection to Terminal: " + term.getName() + " is ACTIVE");
  
                                  termConnState = 4;
                                  termConnObject = termConn;
                                  termObject = term;
                                  connectionObject = termConn.getConnection();
                                  msgq.post(new CallMessageEstablished(call));
                                }
                              }
                            // 216: terminal connection HELD
                            } else if (callEv.getID() == 216) {
                            
                                synchronized (TAPIPortGroup.Port.this) {
                                    if (jtapiLog.isEnabled(LogLevels.DEBUG))
                                    jtapiLog.debug(getIDs() + ", TerminalConnection to Terminal: " + term.getName() + " is HELD");

                                    termConnState = 6;
                                }
                                
                                msgq.post(new CallMessageHeld(call));

                            // 119: terminal connection RINGING
                            } else if (callEv.getID() == 119) {

                              // Ringing latency is measured only when XDEBUG5 is on and
                              // afterAcceptTimer was set. A zero timer means no start point.
                              if( jtapiLog.isEnabled(LogLevels.XDEBUG5) && call.afterAcceptTimer != 0L )
                                call.connRingingTime = System.currentTimeMillis() - call.afterAcceptTimer;

                                synchronized (TAPIPortGroup.Port.this) {

                                    // A RINGING that arrives after the drop or cleanup must not
                                    // start a workflow for a call that is already gone.
                                    if ((termConnState == 5) || cleaned || disconnected) {
                                      if (jtapiLog.isEnabled(LogLevels.DEBUG))
                                        jtapiLog.debug(getIDs() + ", TerminalConnection to Terminal: " + term.getName() + " is RINGING but call was already dropped");
                                        return;
                                    }

                                  // Only the first RINGING invokes an application. wfInvoked is
                                  // set at the end of this branch whatever the outcome.
                                  if (wfInvoked) return;

                                  termConnState = 3;
                                  termConnObject = termConn;
                                  termObject = term;
                                  connectionObject = termConn.getConnection();

                                  call.accepted();

                                  if ( jtapiLog.isEnabled( LogLevels.DEBUG ) )
                                    jtapiLog.debug().append(getIDs()).append(", TerminalConnection to Terminal: ").append(term.getName()).append(" is RINGING, ").append(connectionObject.toString()).flush();

                                  // The loop leaves only by break on success or by return after
                                  // abort(21). Neither exception is retried.
                                  while(true) {
                                    try {
                                      term.addObserver(InCallObserverImpl.this);
                                      break;
                                    }
                                    catch (MethodNotSupportedException e) {
                                    if ( jtapiLog.isEnabled( LogLevels.DEBUG ) )
                                      jtapiLog.debug().append(getIDs()).append(" addObserver throws exception: ").append(e).flush();
                                      abort(21);
                                      return;
                                    }
                                    catch (ResourceUnavailableException e) {
                                    if ( jtapiLog.isEnabled( LogLevels.DEBUG ) )
                                      jtapiLog.debug().append(getIDs()).append(" addObserver throws exception: ").append(e).flush();
                                      abort(21);
                                      return;
                                    }
                                  }

                                Application app = route.getApplication();
                                ApplicationData appData = route.getApplicationData();
                                
                                ContactApplicationTrigger trigger;
                                try {
                   
                                    if(jtapiLog.isEnabled(LogLevels.XDEBUG))
                                        jtapiLog.debug(LogLevels.XDEBUG).append("Before creating ContactApplicationTrigger, dnVsTriggerConfig=" +dnVsTriggerConfig).flush();
                                  // Any failure building the trigger aborts the call with 21
                                  // before an application is invoked.
                                  trigger = new ContactApplicationTrigger(
                                      call,
                                      (ContactApplicationTriggerConfig) dnVsTriggerConfig.get(route.getNumberStr()),
                                      route.getLocale());
                                
                                 } catch (Exception e) {
                                     jtapiLog.debug("Exception thrown while creating new ContactApplicationTrigger: ", e);                     
                                     jtapiLog.log("UNABLE_PROCESS_CALL", new Object[] { getIDs(), route.getNumberStr(), app.getName(), e });
                                    abort(21);
                                    return;
                                
                                 }
                                 // now invoke the WF application
                                 long appTimeout = 0;
                                 // Sampled once so the remaining budget and the XDEBUG5 report use
                                 // the same instant.
                                 long getAppTime = System.currentTimeMillis();
                                
                                 try {
                                  if (app != null) {
                                   // Remaining trigger budget is call start plus trigger timeout
                                   // minus now. For example 1000 + 3000 - 3500 gives 500 ms. An
                                   // overrun is passed as 0L, never as a negative value. With no
                                   // application this block is skipped, task stays null and the
                                   // system default runs below.
                                   if( (appTimeout=(call.getTime()+route.getTriggerTimeout()-getAppTime)) < 0 ) task = app.invoke(trigger, 0L);
                                   else task = app.invoke(trigger, appTimeout);
                                   if (!wfInvoked)
                                    call.attributed(task, appData);
                                   else
                                    call.diverted(task,appData);
                                  if ( jtapiLog.isEnabled( LogLevels.DEBUG ) )
                                    jtapiLog.debug().append(getIDs()).append(" associated with Task ID: ").append(getTaskID()).flush();
                                  }
                                 } catch (ApplicationTimeoutException ape) {

                                    if( jtapiLog.isEnabled(LogLevels.XDEBUG5) ){
                                      long chTime = call.getGetIdleChannelTime();
                                      long selRouteTime =call.getSelectRouteTime();
                                      long redirectTime = call.getConnRedirectTime();
                                      long acceptTime = call.getConnAcceptTime();
                                      // The reported total is the sum of the selectRoute,
                                      // redirect, offered, accept and ringing phases. A
                                      // selectRoute above 2200 ms is flagged in the text.
                                      jtapiLog.debug(LogLevels.XDEBUG5).append(getIDs()).append(", getIdleChannels:").append(chTime).append(", [selectRoute:").append(selRouteTime).append("]+[conn.redirect:").append(redirectTime)
                                      .append("]+[offered:").append(call.connOfferedTime).append("]+[conn.accept:").append(acceptTime).append("]+[ringing:").append(call.connRingingTime).append("]=")
                                      .append(selRouteTime+redirectTime+call.connOfferedTime+acceptTime+call.connRingingTime)
                                      .append(selRouteTime>2200L?" ms, selectRoute over 2200 ms":" ms")
                                      .append(", from call received to getting apps:").append(getAppTime-call.getTime())
                                      .append(", exceeds trigger timeout by:").append(-appTimeout).flush();
                                    }
                                    // A negative budget means the trigger timeout had already
                                    // passed before invoke. For appTimeout = -200 the message
                                    // reads "expires 200 ms before invoking".
                                    if( appTimeout < 0 )
                                      ape = new ApplicationTimeoutException("Trigger timeout expires "+(-appTimeout)+" ms before invoking the application", ape);
                                    
                                   jtapiLog.log("UNABLE_PROCESS_CALL", new Object[] { getIDs(), route.getNumberStr(), app.getName(), ape });
                                   // Clearing task on every failure makes the default-treatment
                                   // fallback below run.
                                   task = null;
                                   call.aborting(ape);
                                 } catch (InterruptedException ie) {
                                  jtapiLog.log("UNABLE_PROCESS_CALL", new Object[] { getIDs(), route.getNumberStr(), app.getName(), ie });
                                  task = null;
                                  call.aborting(ie);
                                 } catch (WFException we) {
                                  jtapiLog.log("UNABLE_PROCESS_CALL", new Object[] { getIDs(), route.getNumberStr(), app.getName(), we });
                                  task = null;
                                  call.aborting(we);
                                 }
                                 // Fallback order is the application's default, or the system
                                 // default when there is no application. If no task comes back at
                                 // all, the call is aborted with 4.
                                 if (task == null) {
                                  try {
                                   if (app != null) {
                                    task = app.invokeDefault(trigger);
                                   } else {
                                    task = Application.invokeSystemDefault(trigger);
                                   }
                                   if (task != null) {
                                    if (!wfInvoked)
                                     call.attributed(task,appData);
                                    else
                                     call.diverted(task,appData);
                                   if ( jtapiLog.isEnabled( LogLevels.DEBUG ) )
                                    jtapiLog.debug(getIDs() + " associated with Task ID: " + getTaskID());
                                   } else {
                                    abort(4);
                                   }
                                  } catch (InterruptedException ie) {
                                   jtapiLog.log("UNABLE_PROCESS_CALL",
                                     new Object[] { getIDs(), route.getNumberStr(),"Default Treatment", ie });
                                   abort(ie);
                                  } catch (WFException we) {
                                   jtapiLog.log("UNABLE_PROCESS_CALL",
                                     new Object[] { getIDs(), route.getNumberStr(),"Default Treatment", we });
                                   abort(we);
                                  }
                                 }
                                // Set even after an abort, so a repeated RINGING returns at the
                                // check above.
                                wfInvoked = true;
                                }
                            // 117: terminal connection DROPPED
                            } else if (callEv.getID() == 117) {
                                // Decided under the lock, but the drop message is posted after the
                                // lock is released.
                                boolean dropped_event=false;
                                synchronized (TAPIPortGroup.Port.this) {
                                TermConnDroppedEv termEv = (TermConnDroppedEv)callEv;
                                if ( jtapiLog.isEnabled( LogLevels.DEBUG ) )
                                jtapiLog.debug().append(getIDs())
                                .append(" gets TermConnDroppedEv, meta code:").append(termEv.getMetaCode())
                                .append(", cause code:").append(termEv.getCause()).flush();                                
                                
                                // 133: call merging
                                if( termEv.getMetaCode() == 133) { 
                                  // In a merge, losing the consult call is expected and leaves the
                                  // main call alone.
                                  if(termEv.getCall().equals(ciscoConsultCall)) {
                                    if ( jtapiLog.isEnabled( LogLevels.DEBUG ) )
                                      jtapiLog.debug().append(getIDs()).append(", Ignoring DROPPED event for consult call: ").append(((CiscoCall)termEv.getCall()).getCallID()).append(", call merging.").flush();
                                    return;

                                  }
                                  
                                  // The main call is treated as gone only when no conference is in
                                  // progress, or while redirecting. Otherwise the drop belongs to
                                  // the conference.
                                  if( !conferenceStart || redirecting ) {
                                    termConnState = 5;
                                    if ( jtapiLog.isEnabled( LogLevels.DEBUG ) )
                                      jtapiLog.debug().append(getIDs()).append(", TerminalConnection to Terminal: ").append(term.getName()).append(" is DROPPED, ").append(((CiscoCall)termEv.getCall()).getCallID()).append(", call merging")
                                      .append(", Redirecting:").append(redirecting)
                                      .flush();
                                   call.abandoned();
                                   cleanUpCall();
                                   dropped_event=true;
                                  }
                                  
                                }
                                // 134: call transferring
                                else if( termEv.getMetaCode() == 134) {
                                  // Same rule as for merging: the consult call's drop is ignored
                                  // during a transfer.
                                  if(termEv.getCall().equals(ciscoConsultCall)) {
                                    if ( jtapiLog.isEnabled( LogLevels.DEBUG ) )
                                      jtapiLog.debug().append(getIDs()).append(", Ignoring DROPPED event for consult call: ").append(((CiscoCall)termEv.getCall()).getCallID()).append(", call transferring.").flush();
                                    return;

                                  }
                                  
                                  // Tests this observer's transferStart, not the Port field.
                                  if( !transferStart || redirecting) {
                                    termConnState = 5;
                                    if ( jtapiLog.isEnabled( LogLevels.DEBUG ) )
                                    jtapiLog.debug().append(getIDs()).append(", TerminalConnection to Terminal: ").append(term.getName()).append(" is DROPPED, ").append(((CiscoCall)termEv.getCall()).getCallID()).append(", call transferring")
                                    .append(", Redirecting:").append(redirecting)
                                    .flush();
                                   call.abandoned();
                                   cleanUpCall();
                                   dropped_event=true;
                                  }
                                }
                                else {
                                  // Any other meta code always ends the call.
                                  termConnState = 5;
                                  if ( jtapiLog.isEnabled( LogLevels.DEBUG ) )
                                    jtapiLog.debug().append(getIDs()).append(", TerminalConnection to Terminal: ").append(term.getName()).append(" is DROPPED, ").append(((CiscoCall)termEv.getCall()).getCallID()).flush();
                                 call.abandoned();
                                 cleanUpCall();
                                 dropped_event=true;
                                }

                                // A port marked out of service that sees a drop while its first
                                // terminal reports state 1 is put back to IDLE. Ports with no
                                // terminals keep their state.
                                if( dropped_event && Port.this.getState() == Channel.OUT_OF_SERVICE ) {
                                  Terminal[] ts = null;
                                  if( (ts=address.getTerminals()) !=null && ts.length != 0 ) {
                                    CiscoTerminal ct = (CiscoTerminal)ts[0];
                                    if( ct.getState() == 1 ) {
                                      if ( jtapiLog.isEnabled( LogLevels.DEBUG ) )
                                        jtapiLog.debug().append(getIDs()).append(", ").append(Port.this).append(" gets ").append("DROPPED_EV").append(" before recovered, set it back to IDLE").flush();
                                      Port.this.setState(Channel.IDLE);
                                    }
                                  }
                                }
                                }
                                // Posted after the port lock is released, and only when this event
                                // actually ended the call.
                                if( dropped_event )
                                msgq.post(new WFExecutionExceptionMessage(new ContactInactiveException(call, Port.this, " Call dropped")));
                            // 401: DTMF digit detected
                            } else if (callEv.getID() == 401) {
                                synchronized (TAPIPortGroup.Port.this)
                                {
                                    // The digit goes both to msgq and, if a receiver is attached,
                                    // to that receiver.
                                    char digit = ((MediaTermConnDtmfEv) callEv).getDtmfDigit();
                                    if ( jtapiLog.isEnabled( LogLevels.DEBUG ) ) jtapiLog.debug().append(getIDs()).append(" Digit received: ").append(digit).flush();
                                    msgq.post(new CallMessageDtmfDigit(call, digit));
                                    try
                                    {
                                        // A receiver failure is ignored so the digit already
                                        // posted to msgq still stands.
                                        if(dtmfInReceiver!=null) dtmfInReceiver.injectDTMF(String.valueOf(digit));
                                    } catch (ApplicationException ae) { /* ignore */ }
                                }
                            }
                        }
                    });
                } catch (InterruptedException ie) {
                  // If queuing is interrupted, the event is logged and never handled, so none of
                  // the state above changes for it.
                  jtapiLog.log("CALL_EVENT_PROCESS_INTERRUPT", new Object[] { getIDs(), "TERM CONNECTION " + callEv, ie });
                }
            }
        } // InCallObserverImpl
    }
}
