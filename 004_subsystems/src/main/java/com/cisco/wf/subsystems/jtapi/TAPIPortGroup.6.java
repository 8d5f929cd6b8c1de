package com.cisco.wf.subsystems.jtapi;
import com.cisco.app.ApplicationException;
import com.cisco.app.ApplicationInterruptedException;
import com.cisco.app.ApplicationInterruption;
import com.cisco.app.ApplicationTask;
import com.cisco.app.ResourceInterruption;
import com.cisco.call.CallContact;
import com.cisco.channel.Channel;
import com.cisco.channel.ChannelExecutionException;
import com.cisco.channel.Listenable;
import com.cisco.channel.MissingChannelException;
import com.cisco.contact.ContactInactiveException;
import com.cisco.contact.IllegalContactStateException;
import com.cisco.crs.jtapi.JTAPICallControlChannel;
import com.cisco.crs.jtapi.JTAPICallControlGroup;
import com.cisco.dialog.DialogChannel;
import com.cisco.dialog.NullRTPDialogChannel;
import com.cisco.dialog.RTPDialogChannel;
import com.cisco.executor.PooledExecutor;
import com.cisco.jtapi.extensions.CiscoAddress;
import com.cisco.jtapi.extensions.CiscoCall;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.prompt.Playable;
import com.cisco.user.AgentCapability;
import com.cisco.user.User;
import com.cisco.wfapi.WFExecutionException;

import javax.telephony.Address;
import javax.telephony.Connection;
import javax.telephony.InvalidStateException;
import javax.telephony.PlatformException;
import javax.telephony.PrivilegeViolationException;
import javax.telephony.callcontrol.CallControlConnection;

public abstract class TAPIPortGroup extends JTAPICallControlGroup implements LogLevels, LogRealTimeFailures, Mnemonics,
        LogCTIPortGroupFailures {
    /** jtapi logger for CTI port group. */
    protected static Log jtapiLog;
    
    protected static PooledExecutor executor;

    public class Port extends JTAPICallControlChannel implements Listenable {
        /** snum of the CTI Port direct number. */
        private final String snum;
        /** the telephony Address of this Port. */
        final Address address;
        /** Reference to the {@link InCallObserverImpl} object. */
        InCallObserverImpl inCallObs = null;
        /** reference to the call that owns this port at the moment. */
        CallImpl call = null;
        /** whether the port is being disposed of. */
        private boolean disposing = false;
        /**determines the type of departure for a port*/
        int departureType = 1;

        public void announcement(Playable prompt)
                throws ApplicationException {
            // Checks run in a fixed order: abort state, then pending task interrupts, then the
            // observer. No treatment is attempted on a port with no InCallObserverImpl attached.
            isAborted();
            try {
                // A pending interrupt must stop the announcement before any call control is done.
                // The InterruptedException is rethrown as an ApplicationInterruptedException
                // tagged with the contact.
                ApplicationTask.currentTask().isInterrupting();
            } catch (InterruptedException e) {
                throw new ApplicationInterruptedException(
                        "announcement " + getContact(), e);}
            if (inCallObs == null) {
                throw new ContactInactiveException(getContact(), this,
                    "inCallObs is null");
            }
            try {
                // The announcement path sets departureType to 2 only while it runs. The finally
                // block puts it back to 1 on every exit, including exceptions.
                departureType = 2;
                // The precondition check receives the prompt's string form, while transfers pass
                // the destination.
                inCallObs.checkTransferPreCondition(prompt.toString());
                int retVal = inCallObs.applyAudioTreatment(prompt);

                // The observer reports failure through an int result rather than an exception, so
                // the result is checked here.
                checkTransferResult(retVal);
            } catch (IllegalContactStateException e) {
                throw e;
            } catch (ChannelExecutionException e) {
                throw e;
            } catch (WFExecutionException e) {
                throw new ChannelExecutionException(getContact(), this,
                    e.getMessage(), e);
            }finally{
                departureType = 1;
            }
        }

        /**
         * Transfers the call to dest. A '>' in dest separates the destination from digits sent
         * after it.
         */
        public void consultTransfer(String dest, long timeout, int criteria)
                throws ApplicationException {
            isAborted();
            try {
                //
                // Need to disallow transfer if interrupts are pending!
                //
                ApplicationTask.currentTask().isInterrupting();
            } catch (InterruptedException e) {
                throw new ApplicationInterruptedException(
                        "consultTranfer " + getContact(), e);//$NON-NLS-1$ TRANSLATION NOT REQUIRED.
            }
            if (inCallObs == null) {
                throw new ContactInactiveException(getContact(), this,
                    "inCallObs is null");
            }
            try {
                // Transfers use departureType 3 for the duration of the call, and the finally
                // block resets it to 1.
                departureType = 3;
                inCallObs.checkTransferPreCondition(dest);

                // Only the first '>' splits the string. For example, "1000>22>3" gives destination
                // "1000" and digits "22>3".
                int i = dest.indexOf('>');
                int retVal = 0;

                if (i == -1) {
                    retVal = inCallObs.transfer(dest, timeout, criteria);
                } else {
                    String digits = dest.substring(i + 1);
                    dest = dest.substring(0, i);
                    retVal = inCallObs.transfer(dest, digits, timeout, criteria,null);
                }

                checkTransferResult(retVal);
            } catch (IllegalContactStateException e) {
                throw e;
            } catch (ChannelExecutionException e) {
                throw e;
            } catch (WFExecutionException e) {
                throw new ChannelExecutionException(getContact(), this,
                    e.getMessage(), e);
            }finally{
               departureType = 1;
            }
        }

        /**
         * The variant with a destination prompt never splits dest on '>'. It passes null digits
         * and the prompt to the observer.
         */
        public void consultTransfer(String dest, Playable destPrompt,long timeout, int criteria)
                throws ApplicationException {
            isAborted();
            try {
                //
                // Need to disallow transfer if interrupts are pending!
                //
                ApplicationTask.currentTask().isInterrupting();
            } catch (InterruptedException e) {
                throw new ApplicationInterruptedException(
                        "consultTranfer " + getContact(), e);//$NON-NLS-1$ TRANSLATION NOT REQUIRED.
            }
            if (inCallObs == null) {
                throw new ContactInactiveException(getContact(), this,
                    "inCallObs is null");
            }
            try {
                departureType = 3;
                inCallObs.checkTransferPreCondition(dest);
                int retVal = 0;
                retVal = inCallObs.transfer(dest, null, timeout, criteria,destPrompt);

                checkTransferResult(retVal);
            } catch (IllegalContactStateException e) {
                throw e;
            } catch (ChannelExecutionException e) {
                throw e;
            } catch (WFExecutionException e) {
                throw new ChannelExecutionException(getContact(), this,
                    e.getMessage(), e);
            }finally{
               departureType = 1;
            }
             
        }

        /**
         * Transfers the call to the agent extension of resource. The resource is recorded on the
         * call before the transfer and cleared again if any exception leaves this method.
         */
        public void connect(User resource,
                            long timeout,
                            int criteria)
                throws ApplicationException {
            isAborted();
            // The capability is read before the interrupt check because the interrupt handler
            // needs the agent extension.
            AgentCapability ac = (AgentCapability) resource.getCapability(
                AgentCapability.class);
            try {
                //
                // Need to disallow transfer if interrupts are pending!
                //
                ApplicationTask.currentTask().isInterrupting();
            } catch (com.cisco.app.ApplicationInterruption e) {
                // A resource interruption raised for the same user this connect targets is
                // expected and is cleared so the connect can go on. The user IDs are compared
                // case-insensitively. Any other interruption aborts the connect.
                if(e instanceof ResourceInterruption){
                    
                    ResourceInterruption resourceInterr = (ResourceInterruption) e;
                    
                    String userId = resourceInterr.getUserId();
                    
                    if (jtapiLog.isEnabled(DEBUG)) {
                        jtapiLog.debug(DEBUG).append(
                          "Resource Available interruption happended for userId : " + userId)//$NON-NLS-1$
                          .append(e).flush();
                    }
                    if (jtapiLog.isEnabled(DEBUG)) {
                        jtapiLog.debug(DEBUG).append(
                          "userId to which connect is attempted : " + resource.getId())//$NON-NLS-1$
                          .append(e).flush();
                    }
                    
                    /*
                     * Match the userId for which the interruption happened with the
                     * resourceId to which connect is attempted.
                     * if match - clear the interruption.
                     */
                    if(userId.equalsIgnoreCase(resource.getId())){
                        if (jtapiLog.isEnabled(DEBUG)) {
                            jtapiLog.debug(DEBUG).append(
                                "clearing the resource Available interrupt as the user matches with the one being connected to")//$NON-NLS-1$
                                .append(e).flush();
                        }
                        e.clear();
                    }else{
                        if (jtapiLog.isEnabled(DEBUG)) {
                            jtapiLog.debug(DEBUG).append(
                                "Not clearing the resource Available interrupt as the user DOES NOT match with the one being connected to")//$NON-NLS-1$
                                .append(e).flush();
                        }
                        handleApplicationInterruptionDuringConnect(resource, ac, e);    
                    }
                    
                    
                }else{
                    handleApplicationInterruptionDuringConnect(resource, ac, e);

                }
            } catch (InterruptedException e) {
                throw new ApplicationInterruptedException(
                        "connect " + getContact(), e);//$NON-NLS-1$ TRANSLATION NOT REQUIRED.
            }
            if (inCallObs == null) {
                throw new ContactInactiveException(getContact(), this,
                    "inCallObs is null");
            }
            try {
                String dest = ac.getExtension();
                
                // Exactly one leading backslash is dropped. For example, "\1001" becomes "1001",
                // and "\\1001" becomes "\1001".
                if ( dest.startsWith("\\" ) )
                {
                    String newStr = dest.substring( 1 ) ;
                    jtapiLog.debug( "Agent " + ac.getUser().getId() + " Extension contains '\\' at the start, ignoring that character : Original Extension=[" + dest + "]  New =[" + newStr +  "]" ) ;
                    dest = newStr ;
                }
                ((CallImpl)getContact()).setResource(resource);
                inCallObs.checkTransferPreCondition(dest);

                int retVal = inCallObs.transfer(dest, timeout, criteria);
                checkTransferResult(retVal);
            } catch (IllegalContactStateException e) {
                CallImpl thisCall = (CallImpl)getContact();
                if(thisCall!=null){
                    thisCall.setResource(null);
                }
                throw e;
            } catch (ChannelExecutionException e) {
                CallImpl thisCall = (CallImpl)getContact();
                if(thisCall!=null){
                    thisCall.setResource(null);
                }
                throw e;
            } catch (ApplicationException e) {
                CallImpl thisCall = (CallImpl)getContact();
                if(thisCall!=null){
                    thisCall.setResource(null);
                }
                throw e;
            } catch (WFExecutionException e) {
                CallImpl thisCall = (CallImpl)getContact();
                if(thisCall!=null){
                    thisCall.setResource(null);
                }
                throw new ChannelExecutionException(getContact(), this,
                    e.getMessage(), e);
            }
        }

        /**
         * Always rethrows e. The resource is set only around transferFailed and is null again
         * afterwards, so a failed connect never leaves it on the call.
         */
        private void handleApplicationInterruptionDuringConnect(User resource, AgentCapability ac, ApplicationInterruption e) 
            throws ApplicationInterruption{
                CallImpl thisCall = (CallImpl)getContact();
                if (thisCall != null) {
                    thisCall.setResource(resource);
                    if (jtapiLog.isEnabled(DEBUG)) {
                        jtapiLog.debug(DEBUG).append(inCallObs!=null ? inCallObs.getIDs() : "CallID:"+thisCall.getId()+" MediaID:"+thisCall.getImplId()).append(
                            " connect is interrupted by ").append(e).flush();//$NON-NLS-1$ TRANSLATION NOT REQUIRED.
                    }
                    // The extension passed here is the raw one, without the backslash stripping
                    // done in connect.
                    thisCall.transferFailed(ac.getExtension(), 7);
                    thisCall.setResource(null);
                }
                throw e;
            }
        

        /**
         * Can run on a thread that has no current ApplicationTask. In that case the task is looked
         * up through the observer's task ID.
         */
        public void disconnect()
                throws ApplicationException {
            isAborted();
            try {
                ApplicationTask atask;
                if ((atask = ApplicationTask.currentTask()) == null) {
                    if (inCallObs != null && inCallObs.task != null) {
                        if (jtapiLog.isEnabled(DEBUG)) {
                            jtapiLog.debug().append("Could not get reference to current task.").
                            append(" So trying to access task through incallobs. ").append(getContact()).flush();
                        }
                        atask = ApplicationTask.getTask(inCallObs.task.getId());
                    } else {
                        if (jtapiLog.isEnabled(DEBUG)) {
                            jtapiLog.debug().append("Could not get reference to current task.").
                            append("inCallObs is null.Throwing ContactInactiveException").flush();
                        }
                        // With no current task and no observer task there is nothing to check
                        // interrupts against, so the contact is treated as inactive.
                        throw new ContactInactiveException(getContact(), this,
                                "inCallObs is null. Cannot access the task");
                    }
                }
                atask.isInterrupting();
            } catch (InterruptedException e) {
                throw new ApplicationInterruptedException(
                        "disconnect " + getContact(), e);//$NON-NLS-1$ TRANSLATION NOT REQUIRED.
            }
            // Checked again because the observer may be present even when the current task was
            // found directly.
            if (inCallObs == null) {
                throw new ContactInactiveException(getContact(), this,
                    "inCallObs is null");
            }
            try {
                inCallObs.disconnect();
            } catch (IllegalContactStateException e) {
                throw e;
            } catch (ChannelExecutionException e) {
                throw e;
            } catch (WFExecutionException e) {
                throw new ChannelExecutionException(getContact(), this,
                    e.getMessage(), e);
            }
        }

        /**
         * Treatment 0 does a plain disconnect with no precondition check. Other treatments are
         * checked using their string name first.
         */
        public void disconnect(int treatment)
                throws ApplicationException {
            isAborted();
            try {
                ApplicationTask atask;
                if ((atask = ApplicationTask.currentTask()) == null) {
                    if (inCallObs != null && inCallObs.task != null) {
                        if (jtapiLog.isEnabled(DEBUG)) {
                            jtapiLog.debug().append("Could not get reference to current task.").
                            append(" So trying to access task through incallobs. ").
                            append(getContact()).flush();
                        }
                        atask = ApplicationTask.getTask(inCallObs.task.getId());
                    } else {
                        if (jtapiLog.isEnabled(DEBUG)) {
                            jtapiLog.debug().append("Could not get reference to current task.").
                            append("inCallObs is null.Throwing ContactInactiveException").flush();
                        }
                        throw new ContactInactiveException(getContact(), this,
                                "inCallObs is null. Cannot access the task");
                    }
                }
                atask.isInterrupting();
            } catch (InterruptedException e) {
                throw new ApplicationInterruptedException(
                    "disconnect with treatment " + getContact(), e);
            }
            if (inCallObs == null) {
                throw new ContactInactiveException(getContact(), this,
                    "inCallObs is null");
            }
            try {
                String extn = null;
                // The treatment name is computed before the branch, so it is also computed for
                // treatment 0 even though it goes unused there.
                String treatmentStr = CallContact.Treatment.toString(treatment);
                if (treatment == 0) {
                    inCallObs.disconnect();
                    return;
                }
                else {
                    inCallObs.checkTransferPreCondition(treatmentStr);
                    inCallObs.disconnect(treatment);
                }

            } catch (IllegalContactStateException e) {
                throw e;
            } catch (ChannelExecutionException e) {
                throw e;
            } catch (WFExecutionException e) {
                throw new ChannelExecutionException(getContact(), this,
                    e.getMessage(), e);
            }
        }

        protected void init() {
            super.init();
        }

        /**
         * Cleans up only outbound calls. It detaches the observer from the Cisco call and brings
         * the port's membership in the call's route back in line with its service state.
         */
        protected void abort(ApplicationException reason) {
            super.abort(reason);

            CallImpl call = (CallImpl) getContact();

            // inbound CallImpls are not handled here
            if (call == null || call.isInbound()) {
                return;
            }

            // remove the observer
            if (call.ciscoCall != null && inCallObs != null) {
                call.ciscoCall.removeObserver(inCallObs);
            }

            // remove this port from its associated route if previously
            // applied/acquired, or add it back
            if (call.route != null) {
                // An in-service port that is active for the route is released. An out-of-service
                // port, whether pending or actual, that is not active is acquired back so it can
                // be recovered once it returns to service.
                if (call.route.isActiveFor(this) &&
                    getPendingState() != Channel.OUT_OF_SERVICE &&
                    getState() != Channel.OUT_OF_SERVICE) {
                    // remove if active and not OUT_OF_SERVICE (pending or real)
                    call.route.release(this);
                } else if (!call.route.isActiveFor(this) &&
                           (getPendingState() == Channel.OUT_OF_SERVICE ||
                            getState() == Channel.OUT_OF_SERVICE)) {
                    // add back if OUT_OF_SERVICE (pending or real) and not active
                    // it later may return to service and can be re-aquired
                    if (jtapiLog.isEnabled(DEBUG)) {
                        jtapiLog.debug().append("call.abort() acquire ").append(this)
                                .append(" for ")
                                    .append(call.route).append(", so it can be recovered later, ")
                                    .append(call)
                                    .flush();
                    }
                    // If the acquire fails, recovery is retried later instead of the port being
                    // dropped from the route.
                    if (!call.route.acquire(this)) {
                        // if failed to acquire, for whatever reason,
                        // try again in 10 seconds
                        if (jtapiLog.isEnabled(DEBUG)) {
                            jtapiLog.debug("Failed to acquire " + this + " for " +
                                            call.route + ". Recover it in 10 seconds");
                        }
                        delayedPortRecovery(this, call.route);
                    }
                }
            }
        }

        /**
         * A port is identified by its number string.
         */
        public Object getImplId() {
            return getNumberStr();
        }

        /**================================================**
         **                                                **
         ** The code below here assigns and unassigns      **
         ** Port objects to Call objects. In addition,     **
         ** the code lazily creates and attaches inbound   **
         ** observers (InCallObserverImpl).                **
         **                                                **
         **================================================**/
        final synchronized void assign(CallImpl call) {
            // The last call ID is recorded only on assignment. Unassigning with null keeps the
            // previous value.
            if (call != null) {
                setLastCallID(call.getImplId().toString());
            }

            // Setting the call to null frees the port. If a dispose was requested while the port
            // was in use, the dispose happens at this point.
            this.call = call;

            if (disposing && call == null) {
                disposing = true;
                try {
                    // The dispose is run on the shared executor, so it executes outside this
                    // port's monitor. If the executor is interrupted, the failure is only logged
                    // and the port stays undisposed.
                    executor.execute("DISPOSE:" + snum, new Runnable() {
                        public void run() {
                            dispose();
                        }
                    });
                } catch (InterruptedException e) {
                    /**@add.mnemonic UNABLE_DISPOSE_CTIPORT */
                    jtapiLog.log("UNABLE_DISPOSE_CTIPORT",
                                 new Object[] {snum, e});
                }
            }
        }

        /**
         * A null connection leaves the observer's existing connectionObject unchanged. The
         * observer is always stored, even when no call is assigned yet.
         */
        private final synchronized void setInCallObserver(
                InCallObserverImpl inCallObs, CallControlConnection connection) {
            this.inCallObs = inCallObs;
            if (this.inCallObs != null) {
                if (connection != null) {
                    this.inCallObs.connectionObject = connection;
                }
                // detect if a RTP channel is established. if it is not yet,
                // a dummy RTP channel is established on the associated Call obj
                if (call == null) {
                    return;
                }

                // If the call is already inactive, the observer is kept without a dialog channel,
                // RTP controller or DTMF receiver.
                try {
                    this.inCallObs.dialogChannel = (DialogChannel) call.getChannel(DialogChannel.class);
                } catch (ContactInactiveException e) {
                    return;
                }
                // A DTMF receiver is always taken from the dialog channel. An RTP controller is
                // taken only when that channel is an RTPDialogChannel.
                if (this.inCallObs.dialogChannel != null) {
                    if (this.inCallObs.dialogChannel instanceof RTPDialogChannel) {
                        this.inCallObs.rtpController = ((RTPDialogChannel)
                            this.inCallObs.dialogChannel).getController();
                    }
                    this.inCallObs.dtmfInReceiver =
                        this.inCallObs.dialogChannel.getDTMFReceiver(this.inCallObs.dtmfOutReceiver);
                } else {
                    try {
                        // A call without a dialog channel gets a NullRTPDialogChannel added, so
                        // the observer still has a controller and a DTMF receiver.
                        this.inCallObs.dialogChannel = new
                                NullRTPDialogChannel();
                        if (this.inCallObs.dialogChannel != null) {
                            // The observer holds the null channel before it is added. If the add
                            // fails, only the failure is logged, and the observer keeps that
                            // channel without a controller or DTMF receiver.
                            call.addChannel(this.inCallObs.dialogChannel);
                            if (jtapiLog.isEnabled(DEBUG)) {
                                jtapiLog.debug("A dummy RTP dialog channel is added to " +
                                        call);
                            }
                            this.inCallObs.rtpController =
                                    ((RTPDialogChannel) this.inCallObs.dialogChannel).getController();
                            this.inCallObs.dtmfInReceiver = this.inCallObs.
                                    dialogChannel.getDTMFReceiver(this.inCallObs.
                                    dtmfOutReceiver);
                        }
                    } catch (ChannelExecutionException ee) {
                        /**@ add.mnemonic ADD_CHANNEL_FAIL */
                        jtapiLog.log("ADD_CHANNEL_FAIL", new Object[] {
                                NullRTPDialogChannel.class,
                                                     new Integer(call.getId()),
                                                     call.getImplId(),
                                                     call.getContactClass(),
                                                     call.getType(), ee});
                    } catch (MissingChannelException ee) {
                        /**@ add.mnemonic ADD_CHANNEL_FAIL */
                        jtapiLog.log("ADD_CHANNEL_FAIL", new Object[] {
                                NullRTPDialogChannel.class,
                                                     new Integer(call.getId()),
                                                     call.getImplId(),
                                                     call.getContactClass(),
                                                     call.getType(), ee});
                    }
                }
            }
        }

        /**
         * resets the inCallObserver to null.
         */
        final synchronized void resetInCallObserver() {
            inCallObs = null;
        }

        /**
         * Creates an observer for the given call and route and attaches it to this port with no
         * connection.
         */
        private synchronized InCallObserverImpl
                createInCallObserverImpl(CiscoCall ciscoCall, CallImpl call,
                                         Route route) {
            InCallObserverImpl inObs = new InCallObserverImpl(ciscoCall, call,
                route);

            setInCallObserver(inObs, null);
            return inObs;
        }

        /**
         * Drops the connections on this CTI Port.
         * @param allConnections if set will drop all connections *without*
         *  consideration of the connection of the InCallObserver, and
         *  force clears the call connections of the port.
         * @return <code>true</code> if connections have been dropped else
         * returns <code>false</code>.
         */
        synchronized boolean dropAnyConnections(boolean allConnections) {
            // Stays false when the address is null, when the address reports no connections, or
            // when every connection belongs to the observer.
            boolean retVal = false;
            if (address != null) {
                Connection[] conns = address.getConnections();
                if (conns != null) {
                    StringBuffer connList = new StringBuffer();
                    for (int i = 0; i < conns.length; i++) {
                        // the observer's own connection is kept unless
                        // all connections are requested
                        if (allConnections || inCallObs == null ||
                            inCallObs.connectionObject != conns[i]) {
                            if (i > 0) {
                                connList.append(",");
                            }
                            connList.append(conns[i].toString());
                            try {
                                conns[i].disconnect();
                            } catch (InvalidStateException e) {
                                int connState = conns[i].getState();
                                // Disconnect failures are not logged when the connection is in
                                // state 89 or 52.
                                if (connState != 89 &&
                                    connState != 52) {
                                    /**@add.mnemonic CALL_CONTROL_INVAL_STATE*/
                                    jtapiLog.log("CALL_CONTROL_INVAL_STATE",
                                                 new Object[] {
                                                 conns[i].toString(),
                                                 "DISCONNECT",
                                                 new Integer(connState),
                                                 getCCNExceptionDetails(e), e});
                                }
                            } catch (Exception e) {
                                int connState = conns[i].getState();
                                if (connState != 89 &&
                                    connState != 52) {
                                    /**@add.mnemonic DISCONNECT_FAILED*/
                                    jtapiLog.log("DISCONNECT_FAILED",
                                                 new Object[] {
                                                 conns[i].toString(),
                                                 getCCNExceptionDetails(e), e});
                                }
                            }
                            // A dropped connection counts even if its disconnect threw.
                            retVal = true;
                        }
                    }

                    // A force clear needs a CiscoAddress. On any other Address, allConnections
                    // only disables the skip for the observer's connection.
                    if (allConnections && address instanceof CiscoAddress) {
                        CiscoAddress ciscoAddress = (CiscoAddress) address;
                        try {
                            ciscoAddress.clearCallConnections();
                            if (jtapiLog.isEnabled(DEBUG)) {
                                jtapiLog.debug(toShortString() + " Force cleared the connection on the port.");
                            }
                        } catch (PrivilegeViolationException e) {
                            if (jtapiLog.isEnabled(DEBUG)) {
                                jtapiLog.debug(toShortString() + " Error while clearing connections on port.",
                                        e);
                            }
                        } catch (PlatformException p) {
                            if (jtapiLog.isEnabled(DEBUG)) {   
                                jtapiLog.debug(toShortString() + " Error while clearing connections on port. " +
                                        getCCNExceptionDetails(p), p);
                            }
                        }
                    }

                    if (retVal && jtapiLog.isEnabled(LogLevels.XDEBUG)) {
                        jtapiLog.debug(LogLevels.XDEBUG).append(toShortString()).
                        append(" dropAnyConnections(").
                        append(allConnections).append(") -").
                        append(" Conns dropped: ").
                        append(connList).
                        append(", retVal:").append(retVal).
                        append(", call=").append(call).flush();
                    }
                    return retVal;
                }
            }
            return retVal;
        } // end dropAnyConnections
    }

}
