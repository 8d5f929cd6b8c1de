/*
 * Manages supervisor monitoring of this agent's calls by joining two RTP media streams to the
 * SplkSubsystem singleton's simultaneous-monitoring service. startMonitor opens a "to agent"
 * stream and a "from agent" stream, starts monitoring and records the handle, streams, server and
 * status on the supervisor's CallContact. stopMonitor undoes that work. Handlers for call offer,
 * session end, transfer and VoIP server outage start, stop or move monitoring sessions. Each
 * handler then tells the supervisor's application task through an interrupt that runs on an
 * executor thread. All of them share the monitoringContacts table.
 */
package com.cisco.wf.subsystems.rmcm;

import com.cisco.app.ApplicationException;
import com.cisco.app.ApplicationTask;
import com.cisco.app.ApplicationTaskInactiveException;
import com.cisco.dialog.RTPDialogChannel;
import com.cisco.dialog.RTPInputStream;
import com.cisco.dialog.RTPProperties;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.subsystems.rmcm.msgs.SessionMsgHandler;
import com.cisco.wf.subsystems.rmcm.msgs.SessionTerminatedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionTransferredMsg;
import com.cisco.wf.subsystems.rmcm.msgs.VoipServerDownMsg;
import com.spanlink.VOIPMonitor.subsystem.SplkSubsystem;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public class Agent extends Resource implements LogLevels, LogRealTimeFailures, Mnemonics, SessionMsgHandler
{
    /**
     * Extension passed to startSimultaneousMonitoring; the termination and transfer handlers also
     * compare it with a candidate agent's extension so that monitoring is never handed back to
     * this agent.
     */
    protected String iaqExtn;
    /**
     * Maps a monitoring contact's ICD contact ID string to its CallContact. Every method here
     * dereferences it without a null check, so it must hold a table before any of them runs.
     */
    private Hashtable monitoringContacts = null;
    /**
     * Agent-side codec value; zero disables the codec match in startMonitor, and any other value
     * must equal the supervisor stream's payload minus one.
     */
    private int rtpCodec = 0;

    /**
     * Opens two RTP streams on the supervisor contact's media channel and asks the subsystem to
     * stream this agent's call to them. It returns 1 on success, -6 if media setup fails and -5 if
     * the subsystem call fails or throws. On success the contact owns both streams and is entered
     * in monitoringContacts; on any failure every stream it opened is closed.
     */
    public int startMonitor(CallContact ct, Contact monitoredParty, boolean checkAgentCodec) {
        int toAgentPort = -1;
        int fromAgentPort = -1;
        RTPInputStream toAgentStream = null;
        RTPInputStream fromAgentStream = null;

        com.cisco.contact.Contact afwCt = ct.getAppContact ();
        if (rmLog.isEnabled(XDEBUG))
            rmLog.debug("startMonitor called for contact: " + ct.getAllIdsStr());

        try
        {
            // A missing channel, a failed cast or any other exception during setup lands in one of
            // the catch blocks below, so each of them yields -6.
            RTPDialogChannel mediaDlgChannel =  (RTPDialogChannel) afwCt.getChannel(RTPDialogChannel.class);
            RTPProperties.Input inProp = mediaDlgChannel.getRemoteSource ();
            // Only payload types 2 through 5 inclusive are accepted. For example, a payload of 1
            // or 6 returns -6 here, before any stream is opened, so nothing has to be closed.
            if (inProp.getPayload() < 2 || inProp.getPayload() > 5) {
                if (rmLog.isEnabled(DEBUG))
                    rmLog.debug("startMonitor's media setup failed due to wrong codec type for supervsior's stream: inProp.getPayload=" +inProp.getPayload());
                return -6;
            }
            if (checkAgentCodec) {
                // With checkAgentCodec set and rtpCodec 3, only payload 4 passes; if rtpCodec is 0
                // this test is skipped.
                if (rtpCodec != 0 && (rtpCodec+1) != inProp.getPayload()) {
                    if (rmLog.isEnabled(DEBUG))
                        rmLog.debug("startMonitor's media setup failed due to wrong codec type for Agent's stream: rtpCodec=" +rtpCodec + " supervisor stream codec ="+inProp.getPayload());
                    return -6;
                }
            }

               // open the dialog channel's 2 RTP streams for the toAgent and fromAgent ports
            toAgentStream = mediaDlgChannel.create(inProp);
            // Both streams are created from the same remote-source properties, and each gets its
            // own local port; those two ports are what the subsystem is told to send to.
            toAgentPort = toAgentStream.getSource().getPort();
            fromAgentStream = mediaDlgChannel.create(inProp);
            fromAgentPort = fromAgentStream.getSource().getPort();
        }
        catch (ApplicationException e)
        {
            if (rmLog.isEnabled(DEBUG))
               rmLog.debug("startMonitor's media setup got ApplicationException: " + e);
            // If the first create succeeded and the second threw, only toAgentStream is non-null,
            // and these null checks close just that one.
            if (toAgentStream != null)
                toAgentStream.close();
            if (fromAgentStream != null)
                fromAgentStream.close();
            return -6;
         }
        catch (Exception ee)
        {
            if (rmLog.isEnabled(DEBUG))
               rmLog.debug("startMonitor's media setup got exception: " + ee);
            if (toAgentStream != null)
                toAgentStream.close();
            if (fromAgentStream != null)
                fromAgentStream.close();
            return -6;
         }

        // One-element array used as an out parameter; the subsystem writes the monitoring handle
        // into slot 0, and stopMonitor later needs that handle.
        int[] handleHolder = new int[1];
        int result = -5;

        try
        {
            if (rmLog.isEnabled(DEBUG))
            {
              StringBuffer traceStr = new StringBuffer("Invoking startSimultaneousMonitoring with extn: ");
              traceStr.append(iaqExtn).append(", consumerId ").append(ct.getICDContactID())
               .append(", host IP:").append(RsrcMgr.instance().getHostIPAddr())
               .append(", to agent port:").append(toAgentPort)
               .append(", from agent port").append(fromAgentPort);
              rmLog.debug(traceStr.toString());
            }

	    // The license is obtained before the subsystem call, inside the try, so an exception here
	    // is handled like a failed start.
	    ct.obtainVoipLicense();
            // Out parameter that receives the VoIP server used for this session; it is stored on
            // the contact so that stopAllMonitoringContacts can match it against a server-down
            // event.
            StringBuffer voipServer = new StringBuffer();
            // The casts to short keep the low 16 bits, so a port above 32767 is passed with the
            // same bits but reads as a negative Java short.
            result = SplkSubsystem.instance().startSimultaneousMonitoring(iaqExtn,
                                                                      ct.getICDContactIDStr(),
                                                                      RsrcMgr.instance().getHostIPAddr(),	// monitor host
                                                                      (short) toAgentPort,		   	// to agent's stream
    					                              (short) fromAgentPort,		   	// from agent's stream
                                                                      handleHolder,
                                                                      voipServer);

	    // The subsystem reports success as 0; this method maps that to 1 for its callers.
	    if (result == 0) {
                if (rmLog.isEnabled(DEBUG)) {
                    StringBuffer traceStr = new StringBuffer("Invoked startSimultaneousMonitoring, handle returned: ");
                    traceStr.append(handleHolder[0]);
                    rmLog.debug(traceStr.toString());
                }

                // update the contact with the Agent's RTP stream info
                ct.setToAgentStream( toAgentStream);
                // The streams handed to the contact here are the ones stopMonitor later closes
                // through the contact's getters.
                ct.setFromAgentStream( fromAgentStream);
                ct.setMonitoringHandle( handleHolder[0]);
                ct.setVoipServer( voipServer.toString());
                ct.setMonitoredParty (this);
                // Status 1 marks an active session. The other handlers in this class stop or move
                // only contacts in that state.
                ct.setMonitoringStatus(1, monitoredParty);
                // This comes after all the setters, so a contact enters the table only once its
                // handle and streams are set.
                addMonitoringCt(ct);
                result = 1;
            }
            else 
            {
                // close the rtp media ports that are idle now since monitoring failed to start
                toAgentStream.close();
                fromAgentStream.close();
                rmLog.log("UNABLE_TO_START_MONITORING", 
                      new Object[]{RsrcMgr.getModuleInfo(),"startSimultaneousMonitor returned 0"});
                // Any nonzero subsystem result is reported to the caller as -5, whatever its
                // actual value.
                result = -5;
             }
        }
        catch (Exception se)
        {
            // close the rtp media ports that are idle now since monitoring failed to start
            toAgentStream.close();
            fromAgentStream.close();
            rmLog.log("UNABLE_TO_START_MONITORING", 
                      new Object[]{RsrcMgr.getModuleInfo(),se});
            result = -5;
         }
        return result;
    }

    /**
     * Stops monitoring with the default reset state 3.
     */
    private int  stopMonitor(CallContact cc, int cause) {
        return stopMonitor( cc, cause, 3);
    }

    /**
     * Stops the session named by the contact's handle, closes and clears both streams, and resets
     * the contact's monitoring status with the given cause and reset state. The status is reset
     * whether the subsystem succeeds, fails or throws. It returns 101 when the subsystem returns
     * 0, and -9 otherwise. The contact's streams must be set, as they are after a successful
     * startMonitor, because both are closed without null checks.
     */
    private int  stopMonitor(CallContact cc, int cause, int resetState) {
        int monitorHandle = cc.getMonitoringHandle();
        RTPInputStream toAgentStream = cc.getToAgentStream();
        RTPInputStream fromAgentStream = cc.getFromAgentStream();
 
        if (rmLog.isEnabled(XDEBUG))
            rmLog.debug("stopMonitor called for contact: " + cc.getAllIdsStr());

        int result = 0;
        try
        {
            if (rmLog.isEnabled(DEBUG))
            {
              StringBuffer traceStr = new StringBuffer("Invoking stopSimultaneousMonitoring with handle: ");
              traceStr.append(monitorHandle);
              rmLog.debug(traceStr.toString());
            }

            result = SplkSubsystem.instance().stopSimultaneousMonitoring(monitorHandle);

            if (rmLog.isEnabled(DEBUG))
            {
              StringBuffer traceStr = new StringBuffer("stopSimultaneousMonitoring (handle: ");
              traceStr.append(monitorHandle);
              traceStr.append(") returns status:").append(result);
              rmLog.debug(traceStr.toString());
            }

            // close the rtp media ports
            cc.getToAgentStream().close();
            cc.getFromAgentStream().close();
            cc.setToAgentStream( null);
            cc.setFromAgentStream( null);

            // Status is reset before the result is mapped, so the contact leaves the monitoring
            // state even when the subsystem reports a failure.
            resetMonitoringStatus( cc, cause, resetState);

            if (result == 0)
            {
                // 0 from the subsystem becomes 101; callers such as the transfer handler test for
                // exactly 101.
                result = 101;
            }
            else
            {
                rmLog.log("UNABLE_TO_STOP_MONITORING", 
                      new Object[]{RsrcMgr.getModuleInfo(),"stopMonitor"});
                result = -9;
             }
        }
        catch (Exception se)
        {
            // close the rtp media ports
            cc.getToAgentStream().close();
            cc.getFromAgentStream().close();
            cc.setToAgentStream( null);
            cc.setFromAgentStream( null);

            resetMonitoringStatus( cc, cause, resetState);

            rmLog.log("UNABLE_TO_STOP_MONITORING", 
                      new Object[]{RsrcMgr.getModuleInfo(),se});
            result = -9;
        }
        return result;
    }

    /**
     * Handles a VoIP server outage. Active sessions on the failed server are stopped, and pending
     * ones are reset when the event reports out of service. Each affected contact's task then gets
     * a stop interrupt with cause -5.
     */
    public void stopAllMonitoringContacts( VoipServerDownMsg downEvent) {
        Enumeration en;
        if (rmLog.isEnabled(DEBUG))
            rmLog.debug( "begin Agent.stopAllMonitoringContacts contacts size="+monitoringContacts.size());

        en = monitoringContacts.keys();
        while(en.hasMoreElements()) {
           String monitoringCtId = (String) en.nextElement();
           CallContact monitoringCt = (CallContact) monitoringContacts.get(monitoringCtId);

            if (rmLog.isEnabled(DEBUG)) {
               StringBuffer traceStr = new StringBuffer("Agent.stopAllMonitoringContacts ( ");
               traceStr.append(monitoringCt.getAllIdsStr())
                   .append(",status=")
                   .append(RmonStateId.getStateString( monitoringCt.getMonitoringStatus()));
               rmLog.debug(traceStr.toString());
            }

           boolean doInterrupt = false;
           // Only active sessions have streams and a recorded server, so only they go through
           // stopMonitor.
           if (monitoringCt.getMonitoringStatus() == 1 )
           {
               // stop only when this monitoring's server is the one that went down
               if (downEvent.isBadServer(monitoringCt.getVoipServer())) {
                   // close the rtp media ports, reset the monitoring status and interrupt the monitoring task
                    stopMonitor(monitoringCt, -5);
                    doInterrupt = true;
               }
            } else if (monitoringCt.getMonitoringStatus() == 6 && downEvent.isOutofService()) { 
                // media setup is pending, yet the server went down
                doInterrupt = true;
                resetMonitoringStatus(monitoringCt, -5);
            }

            if (doInterrupt) {
                // Runs once per affected contact, after its state has been reset, so the task sees
                // the new status when it handles the interrupt.
                generateMonitorInterrupt( monitoringCt.getAppContact(), monitoringCt, false, -5);
            }
        }
        if ( rmLog.isEnabled(DEBUG))
            rmLog.debug( "done Agent.stopAllMonitoringContacts");
    }

    /**
     * Uses -1 as the cause; the start branch ignores the cause.
     */
    private void generateMonitorInterrupt( com.cisco.contact.Contact afwCt, CallContact cc, boolean start)
    {
        generateMonitorInterrupt(afwCt, cc, start, -1);
    }
    /**
     * Sends a start or stop monitor interruption to the contact's application task on the resource
     * manager's interrupt executor and returns without waiting. The outer loop resubmits while
     * execute throws InterruptedException. The runnable retries the interrupt itself until it
     * succeeds, until the task turns out to have terminated, or until some other exception occurs.
     * When the contact has no task, it is only removed from monitoringContacts.
     */
    private void generateMonitorInterrupt( com.cisco.contact.Contact afwCt, CallContact cc, boolean start, int cause)
    {
        final ApplicationTask appTask = afwCt.getTask();
        // Used only in trace text; the executor gets its own start or stop name string below.
        final String interruptStr = (start)?"StartMonitorInterrupt":"StopMonitorInterrupt";

        if (appTask != null)
        {
            while (true)
            {
                try
                {
                    RsrcMgr.instance().getInterruptExecutor().execute(
                        ((start) ? "INTERRUPT_START_MONITOR" : "INTERRUPT_STOP_MONITOR"),
                            new Runnable() {
                                public void run()
                                {
                                    while (true)
                                    {
                                        if (rmLog != null && rmLog.isEnabled(DEBUG))
                                        {
                                            StringBuffer traceStr = new StringBuffer("Task: ");
                                            traceStr.append(appTask.getTask().getID())
                                                .append(" Start interrupting task with " + interruptStr);
                                            rmLog.debug(traceStr.toString());
                                        }

                                        try
                                        {
                                            // Both interruptions carry this agent's id, its
                                            // extension and the contact's initial monitored party;
                                            // only the stop interruption also carries the cause.
                                            if (start)
                                            {
                                                appTask.interrupt( new StartMonitorInterruption(id, iaqExtn, cc.getInitialMonitoredPartyStr()));
                                            }
                                            else
                                            {
                                                appTask.interrupt( new StopMonitorInterruption(id, iaqExtn, cc.getInitialMonitoredPartyStr(), cause));
                                            }

                                            if (rmLog != null && rmLog.isEnabled(DEBUG))
                                            {
                                                StringBuffer traceStr = new StringBuffer("Task: ");
                                                traceStr.append(appTask.getTask().getID())
                                                    .append(" Interrupting the task has been successful.");
                                                rmLog.debug(traceStr.toString());
                                            }
                                            // Leaves the retry loop after a successful interrupt;
                                            // the two catch blocks below that do not break make
                                            // the loop try again.
                                            break;
                                        }
                                        catch (InterruptedException e)
                                        {
                                            // This is a standard Java InterruptedException.
                                            // It signifies some kind of synchronization exception with
                                            // another thread, not necessarily a terminated interrupt
                                            if (rmLog != null && rmLog.isEnabled(DEBUG))
                                            {
                                                StringBuffer traceStr = new StringBuffer("Task: ");
                                                traceStr.append(appTask.getTask().getID())
                                                    .append(" Interrupt attempt failed b/c another thread has interrupted this thread");
                                                rmLog.debug(traceStr.toString(), e);
                                                traceStr = new StringBuffer("Task: ");
                                                traceStr.append(appTask.getTask().getID())
                                                    .append(" Try to re-interrupt the task.");
                                                rmLog.debug(traceStr.toString());
                                            }
                                        }
                                        catch (ApplicationTaskInactiveException e)
                                        {
                                            if (rmLog != null && rmLog.isEnabled(DEBUG))
                                            {
                                                StringBuffer traceStr = new StringBuffer();
                                                traceStr.append("Task: ").append(appTask.getTask().getID())
                                                    .append(" Stop trying to interrupt the task b/c it has terminated");
                                                rmLog.debug(traceStr.toString(), e);
                                            }

                                            // Remove the contact for Monitoring
                                            if (start)
                                                removeMonitoringCt( cc);
                                            break;
                                        }
                                        catch (Exception e)
                                        {
                                            if (rmLog != null)
                                                rmLog.log("INTERRUPT_APP_TASK_FAILED",
                                                        new Object[] { RsrcMgr.getModuleInfo(), e });
                                            // A failed start interrupt resets the contact's status
                                            // with cause 3; a failed stop interrupt changes no
                                            // state.
                                            if (start)
                                                resetMonitoringStatus( cc, 3);

                                            break;
                                        }
                                    }
                                }
                            });
                    // Breaks the outer loop once the runnable is queued; the interrupt itself
                    // happens later on the executor's thread.
                    break;
                } catch (InterruptedException e)
                {
                    if (rmLog != null && rmLog.isEnabled(DEBUG))
                    {
                        StringBuffer traceStr = new StringBuffer("Task: ");
                        traceStr.append(appTask.getTask().getID())
                            .append(" Can't get the Executor to run the task to interrupt the Application Task: ")
                            .append(e.toString()).append("... Try to re-interrupt the task.");
                        rmLog.debug(traceStr.toString());
                    }
                }
            } // while (true)
        }  // if (appTask != null)
        else
            removeMonitoringCt( cc);
    }

    /**
     * Removes the entry keyed by the contact's ICD contact ID string; a null contact is ignored.
     */
    private void removeMonitoringCt(CallContact cc) {
        if (cc!=null) {
            if (rmLog.isEnabled(XDEBUG)) {
               StringBuffer traceStr = new StringBuffer("Agent ");
               traceStr.append(id)
                     .append( " .removeMonitoringCt(Contact:")
                     .append(cc.getAllIdsStr());
               rmLog.debug(XDEBUG, traceStr.toString());
             }
             monitoringContacts.remove( cc.getICDContactIDStr()) ;
        }
    }

    /**
     * Keyed by the ICD contact ID string, so adding a contact whose ID is already present replaces
     * the earlier entry.
     */
    private void addMonitoringCt(CallContact cc) {
        if (cc!=null) {
            if (rmLog.isEnabled(XDEBUG)) {
               StringBuffer traceStr = new StringBuffer("Agent ");
               traceStr.append(id)
                     .append( " .addMonitoringCt(Contact:")
                     .append(cc.getAllIdsStr());
               rmLog.debug(XDEBUG, traceStr.toString());
             }
             monitoringContacts.put( cc.getICDContactIDStr() ,cc);
        }
    }

    /**
     * Returns an empty string when no contacts are held; entries follow the Hashtable's iteration
     * order, not the order they were added.
     */
    public String getMonitoringCts() {
    // output a string in the following format:
    // "(contact ids,status=state);(contact ids,status=state);..."
       StringBuffer sb = new StringBuffer ();

       for (Iterator i = monitoringContacts.values().iterator(); i.hasNext();) {
            CallContact cc = (CallContact) i.next();
            sb.append("(").append(cc.getAllIdsStr());
            sb.append(",status=");
            sb.append(RmonStateId.getStateString( cc.getMonitoringStatus()));
            sb.append(");");
        }
        return sb.toString();
    }

    /**
     * Runs when this agent is offered a contact. For callClass 2 it first tries to start
     * monitoring of cc for each pending supervisor contact queued on cc's selected CSQ. Each such
     * contact is removed from the CSQ whether the start succeeds or fails. It then does the same
     * for this agent's own pending contacts. Each attempt ends with a start interrupt on success
     * or a stop interrupt carrying the failure code.
     */
    private void processMonitoringContacts(Contact contact, int callClass, String msgDescription) {
        Enumeration en;

        if (rmLog.isEnabled(XDEBUG)) {
           StringBuffer traceStr = new StringBuffer("Agent ");
           traceStr.append(id)
                   .append(" .processMonitoringContacts(")
                   .append(msgDescription).append(")" );
           rmLog.debug(XDEBUG,traceStr.toString());
        }
        CallContact cc = (CallContact) contact;

        // for a call, start the pending monitoring contacts queued on the selected CSQ
        // and remove them from the CSQ
        if (callClass == 2) {
            // A call with no selected CSQ skips the queue phase and goes straight to the agent's
            // own table.
            ESD esd = cc.getSelectedEsd();
            if (esd != null) {
                rmLog.debug( "Sessionoffered: SelectedCSQ:" + esd.getName() + " mon cts:" + esd.getMonitoringCts());
                en = esd.getMonitoringContactKeys();
                while (en.hasMoreElements()) {
                    String monitoringCtId = (String) en.nextElement();
                    CallContact monitoringCt = (CallContact) esd.getMonitoringContact(monitoringCtId);
                    // A queued contact is taken only if this agent's ID is allowed for it and it
                    // is still pending; others stay queued for later offers.
                    if (monitoringCt.isAllowedAgent(getID()) && monitoringCt.getMonitoringStatus() == 6)
                    {
                        int result = startMonitor( monitoringCt, cc);
                        if ( rmLog.isEnabled(DEBUG))
                            rmLog.debug( DEBUG, "startMonitor returns status: " + result);
                        // 1 is the success code used throughout this class; other values, for
                        // example -6 or -5 from startMonitor, are passed on as the stop
                        // interrupt's cause.
                        if (result == 1) {
                            generateMonitorInterrupt( monitoringCt.getAppContact(), monitoringCt, true);
                            // once started, it has been added to agent's monitoring contacts
                            esd.removeMonitoringCt (monitoringCt);
                        } else {
                            // failed to start monitoring for this contact:
                            // interrupt its task and drop it from the CSQ
                            generateMonitorInterrupt( monitoringCt.getAppContact(), monitoringCt, false, result);
                            esd.removeMonitoringCt (monitoringCt);
                            // The failure code becomes the status cause, and the monitored party
                            // is cleared, so the contact no longer points at this agent.
                            monitoringCt.setMonitoringStatus(3, result);
                            monitoringCt.setMonitoredParty(null);
                        }
                    }
                }
                if ( rmLog.isEnabled(DEBUG)) {
                    StringBuffer traceStr = new StringBuffer("CSQ ");
                    traceStr.append(esd.getName())
                       .append(" monitoring contacts:")
                       .append(esd.getMonitoringCts());
                    rmLog.debug( traceStr.toString());
                }
            }
        }

        // iterate over agent's monitoring contacts, and start the pending ones one by one
        en = monitoringContacts.keys();
        while(en.hasMoreElements()) {
           String monitoringCtId = (String) en.nextElement();
           CallContact monitoringCt = (CallContact) monitoringContacts.get(monitoringCtId);
           if (monitoringCt.getMonitoringStatus() == 6) {
               int result = startMonitor( monitoringCt, cc);
               if (result == 1) {
                   generateMonitorInterrupt( monitoringCt.getAppContact(), monitoringCt, true);
               } else {
                   generateMonitorInterrupt( monitoringCt.getAppContact(), monitoringCt, false, result);
                   resetMonitoringStatus( monitoringCt, result);
               }
           }
        }

        if ( rmLog.isEnabled(DEBUG)) {
           StringBuffer traceStr = new StringBuffer("Agent ");
           traceStr.append(getID())
              .append(" monitoring contacts:")
              .append(getMonitoringCts());
           rmLog.debug( traceStr.toString());
        }
    }

    /**
     * Runs when one of this agent's sessions ends. Once the agent has no ongoing contacts left,
     * each active monitoring session is either handed to another connected, eligible agent or
     * stopped with cause 3, and the contact's task gets a stop interrupt when it is not continued.
     */
    private void processMonitoringContacts(SessionTerminatedMsg msg) {
        Enumeration en;
        if (rmLog.isEnabled(XDEBUG)) {
           StringBuffer traceStr = new StringBuffer("Agent ");
           traceStr.append(id).append(" .processMonitoringContacts(");
           traceStr.append(msg.getDescription()).append(")");
           rmLog.debug(XDEBUG,traceStr.toString());
        }

        int callClass = msg.getContactClass();
        CallContact cc = (CallContact) ContactMgr.getRmCmContact( msg.getContactId());
        msg.getCause();

        // While the agent still has other ongoing contacts, nothing is reassigned and only the
        // trace below runs.
        if (contacts.size() == 0) {
            // this resource has no other ongoing contacts, check if any monitoring contacts need to be re-assigned
            en = monitoringContacts.keys();
            while(en.hasMoreElements()) {
               String monitoringCtId = (String) en.nextElement();
                CallContact monitoringCt = (CallContact) monitoringContacts.get(monitoringCtId);
               if (monitoringCt.getMonitoringStatus() == 1) {
                   // The candidate is chosen from the resources connected to the ended contact and
                   // must be acceptable for this monitoring contact.
                   Agent newAgent = RsrcMgr.instance().
                                     getNewMonitoredResource( cc.getConnectedResources(), monitoringCt);
                   // A candidate with the same extension string as this agent is treated as no
                   // candidate, so the session is stopped rather than restarted here.
                   if (newAgent!=null && newAgent.getIaqExtension().compareTo(this.iaqExtn) == 0) 
                       newAgent = null;  // can't be self
                   if (newAgent == null) {
                      if (rmLog.isEnabled(DEBUG))
                          rmLog.debug("SessionTerminatedMsg, No allowed agent left.");
                      // no eligible agents found: stop monitoring and generate an Interrupt
                      stopMonitor( monitoringCt, 3);
                      generateMonitorInterrupt( monitoringCt.getAppContact(), monitoringCt, false, 3);
                   } else {
                      // Reset state 2 differs from the stop-only branch's default of 3 because the
                      // contact is handed on rather than ended.
                      stopMonitor( monitoringCt, 3, 2);
                      if (rmLog.isEnabled(DEBUG))
                          rmLog.debug("SessionTerminatedMsg, Transferring monitoring to agent" +newAgent.getID());
                      // start monitoring the connected party in the new target agent
                      int ret = newAgent.startMonitor( monitoringCt, cc);
                      if (ret != 1) {
                          generateMonitorInterrupt( monitoringCt.getAppContact(), monitoringCt, false, ret);
                          monitoringCt.setMonitoringStatus(3, ret);
                      }
                   }
               }
            }
        }

        if ( rmLog.isEnabled(DEBUG)) {
           StringBuffer traceStr = new StringBuffer("Agent ");
           traceStr.append(getID()).append(" monitoring contacts:");
           traceStr.append(getMonitoringCts());
           rmLog.debug( traceStr.toString());
        }
     }

     /**
      * Runs when one of this agent's contacts is transferred to another resource. Each active
      * monitoring session either follows the call to the target agent, stays as is when the target
      * has this agent's extension, or is stopped with cause 3 when the target is not allowed.
      */
     private void processMonitoringContacts(SessionTransferredMsg msg) {
         Enumeration en;
         Object  xferredRsrc;

        if ( rmLog.isEnabled(XDEBUG)) {
           StringBuffer traceStr = new StringBuffer("Agent ");
           traceStr.append(id).append(" .processMonitoringContacts(");
           traceStr.append(msg.getDescription()).append(")");
           rmLog.debug(XDEBUG,traceStr.toString());
        }

        xferredRsrc = msg.getTransferredContactTarget();
        // Transfers to anything other than a Resource leave every monitoring session untouched.
        if (xferredRsrc instanceof Resource) {
            en = monitoringContacts.keys();
    
            while (en.hasMoreElements()) {
                 String monitoringCtId = (String) en.nextElement();
                CallContact monitoringCt = (CallContact) monitoringContacts.get(monitoringCtId);
               if (monitoringCt.getMonitoringStatus() == 1) {
                    Agent newAgent = (Agent) xferredRsrc;
                    
                   // The allowed-agent check comes before the self check, so a disallowed target
                   // is stopped even when it has this agent's extension.
                   if (monitoringCt.isAllowedAgent( newAgent.getID())) {
                       // Skips the contact and leaves its current session running unchanged.
                       if (newAgent.getIaqExtension().compareTo(this.iaqExtn) == 0) 
                           continue;  // can't be self
                       // stop monitoring the current party, then continue monitoring with the new party
                       if (stopMonitor( monitoringCt, 3, 2) != 101) {
                          generateMonitorInterrupt( monitoringCt.getAppContact(), monitoringCt, false, -8);
                          monitoringCt.setMonitoringStatus(3, -8);
                       } else { 
                          // get the connected party and pass it to newAgent for monitoring again.
                          int ret = newAgent.startMonitor(monitoringCt, ContactMgr.getRmCmContact(msg.getContactId()));
                          if (ret != 1) {
                              generateMonitorInterrupt(monitoringCt.getAppContact(), monitoringCt, false, ret);
                              monitoringCt.setMonitoringStatus(3, ret);
                          }
                      }
                   } else {
                      // new party not allowed for monitoring, stop monitoring and generate an Interrupt
                      stopMonitor( monitoringCt, 3);
                      generateMonitorInterrupt( monitoringCt.getAppContact(), monitoringCt, false, 3);
                   }
               }
            }
         }
        if ( rmLog.isEnabled(DEBUG)) {
           StringBuffer traceStr = new StringBuffer("Agent ");
           traceStr.append(getID()).append(" monitoring contacts:");
           traceStr.append(getMonitoringCts());
           rmLog.debug( traceStr.toString());
        }
     }

}
