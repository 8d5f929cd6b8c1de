package com.cisco.wf.subsystems.jtapi;
import com.cisco.call.CallContact;
import com.cisco.channel.Channel;
import com.cisco.channel.ChannelExecutionException;
import com.cisco.channel.Listenable;
import com.cisco.crs.jtapi.JTAPICallControlChannel;
import com.cisco.crs.jtapi.JTAPICallControlGroup;
import com.cisco.executor.PooledExecutor;
import com.cisco.executor.QueuedExecutor;
import com.cisco.jtapi.extensions.CiscoAddress;
import com.cisco.jtapi.extensions.CiscoBaseMediaTerminal;
import com.cisco.jtapi.extensions.CiscoJtapiException;
import com.cisco.jtapi.extensions.CiscoMediaCapability;
import com.cisco.jtapi.extensions.CiscoMediaTerminal;
import com.cisco.jtapi.extensions.CiscoRegistrationException;
import com.cisco.jtapi.extensions.CiscoSynchronousObserver;
import com.cisco.jtapi.extensions.CiscoTermRegistrationFailedEv;
import com.cisco.jtapi.extensions.CiscoTerminal;
import com.cisco.jtapi.extensions.CiscoTerminalObserver;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import java.net.Inet6Address;
import java.net.InetAddress;

import javax.telephony.Address;
import javax.telephony.Connection;
import javax.telephony.PrivilegeViolationException;
import javax.telephony.Provider;
import javax.telephony.Terminal;
import javax.telephony.callcontrol.CallControlCallObserver;
import javax.telephony.events.TermEv;

public abstract class TAPIPortGroup extends JTAPICallControlGroup implements LogLevels, LogRealTimeFailures, Mnemonics, LogCTIPortGroupFailures {

    protected static Log jtapiLog;

    private static InetAddress localHost = null;
    private static Inet6Address v6Addr = null;

    protected static PooledExecutor executor = null;
    protected static QueuedExecutor queuedExecutor = null;

    Provider provider = null;
    /**
     * Passed to register() only when SRTP is enabled; otherwise no algorithm list is sent.
     */
    private int[] algorithIds = new int[]{ AES_128_COUNTER_80 };

    public class Port extends JTAPICallControlChannel implements Listenable {

        private final String snum;
        final Provider provider;
        final Address address;
        private final AddressCallObserver callObs;
        private final ServiceAddressObserver addrObs;
        InCallObserverImpl inCallObs = null;
        private int udpPort = 0;
        private final CiscoMediaTerminal mediaTerm;
        private CiscoMediaCapability[] payloadSet = null;
        CallImpl call = null;
        private boolean disposing = false;
        private boolean obsolete = false; // if this port descriptor is obsolete
        private QueuedExecutor queuedExecutor = null;
        // call transfer related variables
        private boolean transferStart = false;
        private long lastStateChngTime;
        /**
         * recover a port; first attempt to recover the call (cleanup as well
         * recording state changes),
         *
         * @return true if the call is successfully recovered
         */
        final synchronized boolean recover(boolean force) {
            // An obsolete port is never recovered, even when forced, and its call and in-call
            // observer are left untouched.
            if (obsolete) {
                return false;
            }
            if (!force) {
                if (isActive()) {
                    return false;
                }
                // when port has no call on it but it has some connections, we'd better wait a few seconds
                if (jtapiLog.isEnabled(XDEBUG)) {
                    StringBuffer callID = new StringBuffer();
                    if (call != null) {
                        callID.append("CallID: ").append(call.getId()).append(", MediaID: ").append(call.getImplId()).append(", State: ").append(call.getState().getName()).append(", unforced recovery of ").append(toShortString());
                    }
                    Connection[] conns = address.getConnections();
                    if (conns != null) {
                        callID.append(" has ").append(conns.length).append(" connection: ");
                        for (int i = 0; i < conns.length; i++) {
                            if (i > 0) {
                                callID.append(",");
                            }
                            callID.append(" [").append(i).append("]= ").append(conns[i].toString());
                        }
                        jtapiLog.debug(XDEBUG).append(callID).flush();
                    } else {
                        jtapiLog.debug(XDEBUG).append(callID).append(" has 0 connection").flush();
                    }
                }

                jtapiLog.debug(XDEBUG).append("before delay in port.recover(false) for ").append(toShortString()).append(", call=").append(call).flush();
                // Call and observer are captured before the wait so the code can tell afterwards
                // whether a different call arrived on the port while the monitor was released.
                CallImpl backupCall = call;
                InCallObserverImpl backupInCallObs = inCallObs;

                // wait() releases this port's monitor, so dispose(), clear() and the registration
                // retry task can run during these 5 seconds, and a notify on the port ends the
                // wait early. An interrupt is ignored and recovery carries on.
                try {
                    wait(5000); // 5 secs
                } catch (java.lang.InterruptedException e) {
                }
                // always print the port infor after the wait for debug purpose
                if (jtapiLog.isEnabled(XDEBUG)) {
                    jtapiLog.debug(XDEBUG).append("after delay in port.recover(false) for ").append(toShortString()).append(", call=").append(call).flush();
                }

                // Any non-null connection array ends the attempt, even one of length 0. The port
                // keeps its call and observer and is tried again on a later pass.
                if (address != null) {
                    Connection[] conns = address.getConnections();
                    if (conns != null) {
                        if (jtapiLog.isEnabled(DEBUG)) {
                            StringBuffer connID = new StringBuffer();
                            connID.append(" still has ").append(conns.length).append(" connection: ");
                            for (int i = 0; i < conns.length; i++) {
                                if (i > 0) {
                                    connID.append(",");
                                }
                                connID.append(" [").append(i).append("]= ").append(conns[i].toString()).append(" - recover " + "the port in next iteration of CTI Port Recovery Thread");
                            }
                            jtapiLog.debug(toShortString() + connID);
                        }
                        return false;
                    }
                }

                // A new call arrived during the wait. If the old call is no longer active, only
                // its observer is detached and the port is left for a later pass. If there was no
                // old call, or it is still active, recovery continues with the new call.
                if (call != null && !((call.equals(backupCall)))) {
                    if (jtapiLog.isEnabled(XDEBUG)) {
                        jtapiLog.debug(XDEBUG).append("The call on the port is not the same as 5 seconds ago ").append(toShortString()).append(", call=").append(call).append(", backupCall=").append(backupCall).flush();
                    }
                    if (backupCall != null && !(backupCall.isActive())) {
                        if (jtapiLog.isEnabled(XDEBUG)) {
                            jtapiLog.debug(XDEBUG).append("The call on the port is active so not cleaning up the call ").append(toShortString()).append(", backupCall=").append(backupCall).flush();
                        }
                        // if the call is not active and not the same as the backup call that was
                        // there 5sec ago, remove the inCallObserver from the call

                        if (backupCall.ciscoCall != null) {
                            try {
                                backupCall.ciscoCall.removeObserver(backupInCallObs);
                                if (jtapiLog.isEnabled(XDEBUG)) {
                                    jtapiLog.debug(XDEBUG).append("Successfully removed call observer from ").append(toShortString()).append(", backupCall=").append(backupCall).flush();
                                }
                            } catch (Exception e) {
                                if (jtapiLog.isEnabled(XDEBUG)) {
                                    jtapiLog.debug(XDEBUG).append("Exception while removing call observer from ").append(toShortString()).append(", backupCall=").append(backupCall).append(e.toString()).flush();
                                }
                            }
                        } else {
                            if (jtapiLog.isEnabled(XDEBUG)) {
                                jtapiLog.debug(XDEBUG).append("CiscoCall for backupCall is null ").append(toShortString()).append(", backupCall=").append(backupCall).flush();
                            }
                        }
                        return false;
                    }
                }

            }
            // A forced recovery arrives here directly, skipping the active check, the delay and
            // the connection check. If the call refuses to recover, the call and observer stay in
            // place and false is returned.
            if (call != null) {
                if (!call.recover(force)) {
                    return false;
                }
            } else if (inCallObs != null) {
                // no call on the port, but clean up the in-call observer anyway
                inCallObs.cleanUpCall();
                // reset call transfer flag on port recovery
                inCallObs.transferStart = false;
                // reset conference flag on port recovery
                inCallObs.conferenceStart = false;
            }
            if (jtapiLog.isEnabled(XDEBUG) && force) {
                jtapiLog.debug(XDEBUG, "forced recovery of " + toShortString() + ", call=" + call);
            }
            // clean up inCallObs and call
            inCallObs = null;
            call = null;

            return true;
        }

        final void safeRecover(final boolean force) throws InterruptedException {
            // Recovery runs on the shared pooled executor, so the caller neither takes this port's
            // monitor nor waits out the 5-second delay in recover(). The boolean result is
            // discarded.
            TAPIPortGroup.executor.execute("SAFE_RECOVER:" + snum, new Runnable() {
                @Override
                public void run() {
                    recover(force);
                }

            });
        }
        
        private final void obsolete() {
            obsolete = true;
        }

        /**
         * Removes the observers, unregisters the media terminal and moves the
         * port to the DISPOSED state; deferred while a call is active.
         */
        protected final synchronized void dispose() {
            // While a call is on the port, disposal is only flagged. Observers, state and
            // registration are left as they are until a later disposal runs with no call.
            if (call != null) { // call active, handle later
                disposing = true;
                return;
            }
            udpPort = 0;
            // Failure to remove the address observers is only logged, so the port still moves to
            // DISPOSED and the media terminal is still unregistered.
            try {
                // Cisco extension
                if ((address != null) && (callObs != null)) {
                    address.removeCallObserver(callObs);
                }
                if ((address != null) && (addrObs != null)) {
                    address.removeObserver(addrObs);
                }
            } catch (Exception e) {
                if (jtapiLog.isEnabled(DEBUG)) {
                    jtapiLog.debug("Exception encountered: " + e);
                }
            }

            try {
                // Both the pending and the current state are checked so an already disposed or
                // disposing port is not set again. The force flag makes the DISPOSED state
                // pending.
                if (getPendingState() != Channel.DISPOSED && getState() != Channel.DISPOSED) {
                    if (jtapiLog.isEnabled(XDEBUG)) {
                        jtapiLog.debug(XDEBUG).append("Setting CTI Port ").append(snum).append(" to pending DISPOSED state").flush();
                    }
                    this.setState(Channel.DISPOSED, true/* force */);
                }

                // if media terminal is used
                if (mediaTerm != null) {
                    if (callObs != null) {
                        mediaTerm.removeObserver(callObs);
                    }
                    // Only a registration made by this application is undone, leaving
                    // registrations made elsewhere in place.
                    if (mediaTerm.isRegisteredByThisApp()) {
                        jtapiLog.debug("unregister Media Terminal");
                        mediaTerm.unregister();
                    }
                }
                if (jtapiLog.isEnabled(DEBUG)) {
                    jtapiLog.debug().append("Removing CTI Port: ").append(snum).flush();
                }
            } catch (Exception e) {
                jtapiLog.log("CTIPORT_REMOVE_OBSERVER", new Object[]{snum,e});
            } finally {
                // Cleared even when unregistering throws, so a disposed port never keeps an
                // in-call observer.
                inCallObs = null;
            }
        }
        
         /**
          * The provider argument is not used, and the result is always true.
          */
         private final synchronized boolean clear(Provider provider) {
            udpPort = 0;
            inCallObs = null;
            return true;
        	
        }

        private final void checkTransferResult(int retVal) throws ChannelExecutionException {
            // Maps a transfer result to a ChannelExecutionException code: 3→7, 1→4, 4→5, 2→6,
            // 5→10. Any other value, including 0, returns normally.
            switch (retVal) {
                case 3:
                    throw new ChannelExecutionException(getContact(),
                            this,
                            "transfer unsuccessful",
                            7);

                case 1:
                    throw new ChannelExecutionException(getContact(),
                            this,
                            "transfer busy",
                            4);

                case 4:
                    throw new ChannelExecutionException(getContact(),
                            this,
                            "transfer ring no answer",
                            5);

                case 2:
                    throw new ChannelExecutionException(getContact(),
                            this,
                            "transfer invalid extn",
                            6);

                case 5:
                    throw new ChannelExecutionException(getContact(),
                            this,
                            "transfer call forwarded",
                            10);
                default:
                    break;
            }
        }

        protected void finalize() throws Throwable {
            udpPort = 0;
            inCallObs = null;
        }

        public final CallContact getActiveCall() {
            return call;
        }

        public final Route getActiveRoute() {
            // The field is read once so the null check and the getRoute() call see the same object
            // while another thread changes the call.
            CallImpl c = call;
            return c == null ? null : c.getRoute();
        }

        public final String getNumberStr() {
            return snum;
        }

        protected final Address getAddress() {
            return address;
        }

        public final boolean isObsolete() {
            return obsolete;
        }

        public final InCallObserver getInCallObserver() {
            return inCallObs;
        }

        public String toString() {
            return "TP[" + paramString() + "]";
        }

        public String toShortString() {
            return "TP[id=" + getId() + ",implId=" + getImplId() + ",state=" + getState() + "]";
        }

        public void setServiceState(Channel.State service) {
            // Locks the whole group rather than this port, so state changes are serialized across
            // all ports in the group.
            synchronized (TAPIPortGroup.this) {
                if (jtapiLog.isEnabled(DEBUG)) {
                    jtapiLog.debug("Port.setServiceState() to " + service + " for " + toString());
                }
                setState(service);
                lastStateChngTime = System.currentTimeMillis();
            }
        }

        // Puts the port into a pending OUT_OF_SERVICE state, kept apart from
        // setServiceState() which sets the state directly.
        public void setOOSPendingState() {
            synchronized (TAPIPortGroup.this) {
                if (jtapiLog.isEnabled(DEBUG)) {
                    jtapiLog.debug("Port.setOOSPendingState() " + " for " + toString());
                }
                // The state becomes pending, unlike setServiceState(), which applies it directly.
                setState(Channel.OUT_OF_SERVICE, true); // 2nd param set to true for pending state
            }
            lastStateChngTime = System.currentTimeMillis();
        }

        // uses the Cisco specific CiscoTerminal and CiscoAddress extensions
        private void setPortToIdle(Route route, String ids) {
            Terminal[] ts = null;
            // Only the first terminal is examined. When the address has no terminals, nothing is
            // logged and the state-change time is left unchanged.
            if ((address != null) && ((ts = address.getTerminals()) != null) && (ts.length != 0)) { // full terminal register has one terminal for each address
                CiscoTerminal ct = (CiscoTerminal)ts[0];
                if ((ct != null) && (ct.getState() == CiscoTerminal.IN_SERVICE)) {
                    // Existing connections are force-cleared only on a CiscoAddress. Otherwise the
                    // port keeps its current state but is still logged as recovered.
                    if ((address.getConnections() == null) || (address.getConnections().length == 0)) {
                        setServiceState(Channel.IDLE);
                    } else if (address instanceof CiscoAddress) {
                        CiscoAddress ciscoAddr = (CiscoAddress)address;
                        try {
                            ciscoAddr.clearCallConnections();
                            setServiceState(Channel.IDLE);
                            if (jtapiLog.isEnabled(DEBUG)) {
                                jtapiLog.debug(toShortString() + " Force cleared the connection on the port.");
                            }
                        } catch (PrivilegeViolationException e) {
                            if (jtapiLog.isEnabled(DEBUG)) {
                                jtapiLog.debug(toShortString() + " Error while clearing connections" + " on port.", e);
                            }
                        }
                    }
                } else {
                    jtapiLog.debug(toShortString() + " CiscoTerminal is null or CiscoTerminal is not IN_SERVICE. " + "CiscoTerminal = " + ct);
                }

                // The route must not be null, because its active port count goes into the log
                // entry.
                jtapiLog.log("RECOVER_CTI_RP", new Object[]{snum,toShortString(),ids,new Integer(route.getNumActivePorts())});

                lastStateChngTime = System.currentTimeMillis();
            } else { // port recovered but still in OOS
                if (jtapiLog.isEnabled(DEBUG)) {
                    jtapiLog.debug(toShortString() + " is recovered, but it is still in OOS");
                }
            }
        }

        // IP addressing mode of the media terminal (1 or 2) if an IPv6 address is available, else 0
        private int getOptimalAddressingMode() {
            int ipAddressingMode = 0;

            // Both modes 1 and 2 need an IPv6 address. Without one the result is 0 and
            // registration uses the IPv4 address only. The media terminal must not be null.
            if (((mediaTerm.getIPAddressingMode() == 2 || mediaTerm.getIPAddressingMode() == 1)) && v6Addr != null) {
                ipAddressingMode = mediaTerm.getIPAddressingMode();
            }
            return ipAddressingMode;
        }

        private class AddressCallObserver implements CallControlCallObserver, CiscoTerminalObserver, CiscoSynchronousObserver {

            @Override
            public void terminalChangedEvent(TermEv[] eventList) {
                // The event list must not be null. Each registration failure in it is handed to
                // its own queued task.
                for (int i = 0; i < eventList.length; i++) {
                    jtapiLog.debug("Received Event :" + eventList[i].getClass().getName());
                    if (eventList[i] instanceof CiscoTermRegistrationFailedEv) {
                        // Register failed code could be received in asynch or syn
                        // event handler. If we do not do the work in another thread
                        // and block in the event handler, we will block the later
                        // register work from asynch to synch handling. Therefore,
                        // we do the work in another thread and immediately return.
                        final TermEv termEv = eventList[i];

                        try {
                            TAPIPortGroup.queuedExecutor.execute("TERM_REGISTER_FAILED:" + snum, new Runnable() {
                                @Override
                                public void run() {
                                    // Runs while holding the port monitor, and sleep() below does
                                    // not release it. During the retries, which can take about a
                                    // minute, recover(), dispose() and clear() on this port block.
                                    synchronized (Port.this) {
                                        if (jtapiLog.isEnabled(DEBUG)) {
                                            jtapiLog.debug(DEBUG).append(toShortString()).append(" receives CiscoTermRegistrationFailedEv").flush();
                                        }
                                        // retry only on the race condition and on unknown error codes
                                        String err = null;
                                        boolean retry = false;
                                        // Only the race-condition code and unrecognised codes are
                                        // retried. The listed conflict codes are logged once and
                                        // registration is abandoned.
                                        switch (((CiscoTermRegistrationFailedEv) termEv).getErrorCode()) {
                                            case 6:
                                                err = "Terminal was already registered with media termination type NONE";
                                                break;
                                            case 7:
                                                err = "Terminal was already registered with media termination type STATIC";
                                                break;
                                            case 8:
                                                err = "Terminal was already registered with media termination type DYNAMIC";
                                                break;
                                            case 10:
                                                err = "Terminal was already registered with different media capability";
                                                break;
                                            case 19:
                                                err = "Terminal was registered with different IP Addressing Capability";
                                                break;
                                            case 11:
                                                err = "Terminal registration has got in race condition, will try re-registering it again";
                                                retry = true;
                                                break;
                                            default:
                                                err = "Cisco Terminal Registration Failed default case";
                                                retry = true;
                                                break;
                                        }
                                        jtapiLog.log("UNABLE_REGISTER_CTIPORT", new Object[]{snum,err});
                                        if (retry) {
                                            // The counter grows only while the provider is
                                            // IN_SERVICE. Failures in any other state except
                                            // SHUTDOWN are retried every 5 seconds with no limit.
                                            // In service, the 13th counted failure gives up after
                                            // 12 sleeps, about 60 seconds plus the time spent
                                            // registering.
                                            int i = 0;
                                            Terminal term = (Terminal) ((CiscoTermRegistrationFailedEv) termEv).getTerminal();
                                            while (true) {
                                                try {
                                                    // The addressing mode is re-read on every attempt so
                                                    // each retry uses the media terminal's current mode.
                                                    int ipAddressingMode = getOptimalAddressingMode();
                                                    // mode 1: no IPv4 address; mode 0: no IPv6 address; 2 = asynchronous registration
                                                    ((CiscoBaseMediaTerminal) term).register(ipAddressingMode == 1 ? null : localHost, udpPort, payloadSet, 2, SubsystemJTAPI.isSRTPEnabled() ? algorithIds : null, (ipAddressingMode == 0) ? null : v6Addr, ipAddressingMode);
                                                } catch (PrivilegeViolationException e) {
                                                    // A privilege failure is not retried, because
                                                    // repeating the same registration cannot change the
                                                    // outcome.
                                                    jtapiLog.log("UNABLE_REGISTER_CTIPORT", new Object[]{snum,e.getMessage(),e});
                                                    return;
                                                } catch (CiscoRegistrationException excp) {
                                                    String failReason = null;
                                                    if (excp instanceof CiscoJtapiException) {
                                                        CiscoJtapiException jtapiExcp = (CiscoJtapiException) excp;
                                                        failReason = jtapiExcp.getErrorName() + "[0x" + Integer.toHexString(jtapiExcp.getErrorCode()) + "]=" + jtapiExcp.getErrorDescription();
                                                    }
                                                    // Once the provider is shut down, further attempts
                                                    // cannot succeed, so the loop stops whatever the
                                                    // retry count.
                                                    if (provider.getState() == Provider.SHUTDOWN) {
                                                        StringBuffer errStr = new StringBuffer("Provider is shutdown, ");
                                                        if (excp instanceof CiscoJtapiException) {
                                                            errStr.append(failReason);
                                                        } else {
                                                            errStr.append(excp.getMessage());
                                                        }
                                                        jtapiLog.log("UNABLE_REGISTER_CTIPORT", new Object[]{snum,errStr.toString(),excp});
                                                        return;
                                                    }
                                                    // retries are only counted while the provider is in service
                                                    if (provider.getState() == Provider.IN_SERVICE) {
                                                        i++;
                                                    }
                                                    if (i > 12) {
                                                        jtapiLog.log("UNABLE_REGISTER_CTIPORT", new Object[]{snum,"exceeds retry limit, error:" + failReason,excp});
                                                        return;
                                                    }
                                                    if (jtapiLog.isEnabled(DEBUG)) {
                                                        jtapiLog.debug(DEBUG).append("Sleeping 5 secs to re-register for CTI Port: ").append(snum).append(", after getting error ").append(failReason).append(excp).flush();
                                                    }
                                                    try {
                                                        com.cisco.executor.Thread.sleep(5000); // sleep 5 secs
                                                        continue;
                                                    } catch (InterruptedException e) {
                                                        jtapiLog.log("UNABLE_REGISTER_CTIPORT", new Object[]{snum,"sleep interrupted",e});
                                                        return;
                                                    }
                                                }
                                                if (jtapiLog.isEnabled(DEBUG)) {
                                                    jtapiLog.debug().append(SubsystemJTAPI.isSRTPEnabled() ? "Successfully re-registered CTI Port in SRTP Mode : " : "Successfully re-registered CTI Port: ").append(snum).flush();
                                                }
                                                return;
                                            }
                                        }
                                    }
                                } // run()
                            });
                        } catch (InterruptedException e) {
                            // If queuing the task is interrupted, this registration failure is
                            // only logged and is never retried.
                            jtapiLog.log("CALL_EVENT_PROCESS_INTERRUPT", new Object[]{((CiscoTermRegistrationFailedEv) termEv).getTerminal(),"TERM REGISTER FAILED "+termEv,e});
                        }
                    }
                }
            }

        }
		// end of internal class

    }
	// end of class Port
    
}
