package com.cisco.wf.subsystems.jtapi;
import com.cisco.executor.PooledExecutor;
import com.cisco.jtapi.extensions.CiscoCallID;
import com.cisco.jtapi.extensions.CiscoRegistrationException;
import com.cisco.jtapi.extensions.CiscoRouteTerminal;
import com.cisco.jtapi.extensions.CiscoSynchronousObserver;
import com.cisco.jtapi.extensions.CiscoTermRegistrationFailedEv;
import com.cisco.jtapi.extensions.CiscoTerminalObserver;
import com.cisco.locale.AppLocale;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.subsystem.WFSubsystemException;

import javax.telephony.Address;
import javax.telephony.InvalidArgumentException;
import javax.telephony.PrivilegeViolationException;
import javax.telephony.Provider;
import javax.telephony.Terminal;
import javax.telephony.callcenter.RouteAddress;
import javax.telephony.events.TermEv;

public abstract class TAPIPortGroup extends com.cisco.crs.jtapi.JTAPICallControlGroup
    implements LogLevels, LogRealTimeFailures, Mnemonics, LogCTIPortGroupFailures {
    /**
     * These are the SRTP crypto suites offered when a route terminal registers with SRTP enabled.
     */
    private int[]     algorithIds = { AES_128_COUNTER_80 };

    public abstract class InboundRoute extends Route {
        final RouteAddress                 address;
        private final CiscoRouteTerminal   routeTerm;
        final ServiceAddressObserver       addrObs;
        final RouteCallObserver            routeObs;
        private final RouteTerminalObserver termObs;

        /**
         * Every final field is null, so getRouteAddress returns null, and dispose skips observer
         * removal and unregistering.
         */
        private InboundRoute() {
            super();
            snum = null;
            address = null;
            routeTerm = null;
            addrObs = null;
            routeObs = null;
            termObs = null;
            snumTable = null;
        }
        @edu.umd.cs.findbugs.annotations.SuppressWarnings(
                value     = "REC_CATCH_EXCEPTION",
                justification = "Old Code"
                )
        protected InboundRoute(Provider provider, String snum)
            throws WFSubsystemException {
            super(provider);

            //ths code will validate the pattern format for addresses with wildcards like X,[],-,*,#
            if(snum==null){
            	throw new IllegalArgumentException("invalid null CTI Route Point");
            }
            // Upper-casing lets a lower-case x count as the X wildcard. Only X, [, ] and - mark a
            // wildcard. #, *, + and digits are accepted but do not fill the snum table. An empty
            // string passes this check and goes straight to getAddress.
            String dds = snum.toUpperCase();
            boolean containsWildCard = false;
            for(int i=0;i<dds.length(); ++i){
            	char k = dds.charAt(i);
            	if("0123456789#*X[]-+".indexOf(k)==-1){
            		throw new IllegalArgumentException("invalid CTI Route Point: "+snum);
            	}
            	if("X[]-".indexOf(k)!=-1){
            		containsWildCard = true;
            	}
            }
            if(containsWildCard){
            	this.populateSnumTable(snum);
            	this.printSnumTable(snum);
            }
            // snum is assigned only after validation and the snum table are done, so a rejected
            // pattern never becomes this route's number.
            this.snum = snum;

            int numGetAddrFailures = 0 ;
            Address addr = null;
            while (true) {
                try {
                    addr = provider.getAddress(snum);
                    break;
                } catch (InvalidArgumentException e) {
                    ++ numGetAddrFailures;
                    jtapiLog.log("UNABLE_REGISTER_CTIRP", new Object[] { snum, null, e });
                    // The 13th InvalidArgumentException gives up, after 12 sleeps of 2 s, about 24
                    // s. An interrupted sleep gives up at once.
                    if ( numGetAddrFailures > 12 ) {
                        throw new WFSubsystemException("Unable to add Observer for CTI Route Point: "+snum, e);
                    }
                    try {
                        jtapiLog.debug("Sleeping 2 secs before getting address");
                        com.cisco.executor.Thread.sleep(2*1000);
                    } catch (InterruptedException interruptExp) {
                        if(jtapiLog.isEnabled(com.cisco.log.LogLevels.DEBUG)) {
                            jtapiLog.debug("Unable to register ROUTE: "+snum+", sleep interrupted");
                        }
                        throw new WFSubsystemException("Unable to add Observer for CTI Route Point: "+snum, interruptExp);
                    }
                }
            }

            // Only the fully successful path assigns all the final fields and returns. Every other
            // path ends in a throw, either from the catch or after it.
            try {
                if (addr instanceof RouteAddress) {
                    address = (RouteAddress) addr;
                    Terminal[] terminals = address.getTerminals();
                    if (terminals != null && terminals.length != 0)
                    {
                        // Only the first terminal of the route address is registered and observed.
                        if (terminals[0] instanceof CiscoRouteTerminal)
                        {
                            routeTerm = (CiscoRouteTerminal) terminals[0];
                            int i = 0;
                            int activeAddressingMode;
                            // The addressing mode is worked out once and reused for every retry
                            // below.
                            activeAddressingMode = getOptimalAddressingMode(routeTerm);
                            if (jtapiLog.isEnabled(com.cisco.log.LogLevels.DEBUG))
                            {
                                jtapiLog.debug("Route terminal addressing mode :" +activeAddressingMode);
                            }

                            while(true) {
                                try {
                                    // The algorithIds crypto suites are offered only when SRTP is
                                    // enabled. Otherwise null is passed.
                                    routeTerm.register(null, 0, SubsystemJTAPI.isSRTPEnabled() ? algorithIds: null, activeAddressingMode);
                                    break;
                                } catch ( com.cisco.jtapi.extensions.CiscoRegistrationException excp ) {
                                    // A shut-down provider will not recover, so the failure is
                                    // rethrown at once. The catch below wraps it in
                                    // WFSubsystemException.
                                    if ( provider.getState() == Provider.SHUTDOWN ) {
                                        throw excp;
                                    }

                                    if ( provider.getState() == Provider.IN_SERVICE ) {
                                        i++;
                                    }
                                    // The counter only advances while the provider is IN_SERVICE,
                                    // so failures while it is out of service retry every 5 seconds
                                    // with no limit. The 13th in-service failure is rethrown after
                                    // 12 sleeps of 5 s, about 60 s.
                                    if ( i > 12 ) { // abort after 1 minute
                                        throw excp;
                                    }
                                    if ( jtapiLog.isEnabled(com.cisco.log.LogLevels.DEBUG) ) {
                                        String failReason = null;
                                        if ( excp instanceof com.cisco.jtapi.extensions.CiscoJtapiException ) {
                                            com.cisco.jtapi.extensions.CiscoJtapiException jtapiExcp = (com.cisco.jtapi.extensions.CiscoJtapiException) excp;
                                            failReason = jtapiExcp.getErrorName()+"[0x"+Integer.toHexString(jtapiExcp.getErrorCode())+"]="+jtapiExcp.getErrorDescription();
                                        }
                                        jtapiLog.debug(com.cisco.log.LogLevels.DEBUG).append("Sleeping 5 secs to register for CTI Route Point: ")
                                            .append(snum).append(", after getting error ").append(failReason).append(excp).flush();
                                    }
                                    // An InterruptedException from this sleep ends registration
                                    // through the catch below.
                                    com.cisco.executor.Thread.sleep(5*1000); // sleep a few seconds and then re-try
                                }
                            }

                            // Observers are attached and the route is added only after the
                            // terminal registered. A route that reaches addRoute has a registered
                            // terminal with all three observers in place.
                            addrObs = new ServiceAddressObserver(TAPIPortGroup.this, this);
                            address.addObserver(addrObs);
                            routeObs = new RouteCallObserver( TAPIPortGroup.this);
                            address.addCallObserver(routeObs);
                            termObs = new RouteTerminalObserver();
                            routeTerm.addObserver(termObs);
                            addRoute(this);
                            if ( jtapiLog.isEnabled(com.cisco.log.LogLevels.DEBUG) ) {
                            	if(SubsystemJTAPI.isSRTPEnabled()){
                            		jtapiLog.debug("Successfully registered ROUTE with SRTP Mode: "+snum);
                                }else{
                                    jtapiLog.debug(" Successfully registered ROUTE: "+snum);
                                }
                            }
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                String failReason = null;
                if ( e instanceof com.cisco.jtapi.extensions.CiscoJtapiException ) {
                    com.cisco.jtapi.extensions.CiscoJtapiException jtapiExcp = (com.cisco.jtapi.extensions.CiscoJtapiException) e;
                    failReason = jtapiExcp.getErrorName()+"[0x"+Integer.toHexString(jtapiExcp.getErrorCode())+"]="+jtapiExcp.getErrorDescription();
                } else {
                    failReason = e.getMessage();
                }
                jtapiLog.log("UNABLE_REGISTER_CTIRP", new Object[] { snum, failReason, e });
                throw new WFSubsystemException("Unable to add Observer for CTI Route Point: "+snum, e);
            }
            jtapiLog.log("UNABLE_REGISTER_CTIRP", new Object[] { snum, "not a route address", new Exception("not a route address") });
            throw new WFSubsystemException("Could not add observer for CTI Route Point: "+ snum+" since it is not a route address");
        }

        @Override
        protected boolean clear(Provider provider) {
            // A failure to remove the route is ignored, and the route is still reported as
            // cleared.
            try { removeRoute(this) ; } catch (WFSubsystemException e) {}
            return true;
        }

        @Override
        protected void refresh()  throws WFSubsystemException {
            if ( jtapiLog.isEnabled(com.cisco.log.LogLevels.DEBUG) ) {
                jtapiLog.debug("Updating route properties for CTI Route Point: "+snum);
            }
        }

        @Override
        protected void dispose() {
            try {
                // The in-service route count is decreased only for a route whose service state is
                // 1, so a route that never came into service does not lower it.
                if ( getServiceState() == 1 ) {
                    decrInServiceRoutes();
                }
                removeRoute(this);
                // Observer removal and unregistering are done on a best-effort basis. A failure is
                // logged, and the route has already been removed by then.
                try { // remove observers, etc. - doesn't matter if there's an exception
                    if (address != null ) {
                        try {
                            address.removeObserver(addrObs);
                            address.removeCallObserver(routeObs);
                        } catch (Exception e) {
                            if ( jtapiLog.isEnabled(com.cisco.log.LogLevels.DEBUG) ) {
                                jtapiLog.debug("Exception encountered: "+e);
                            }
                        }
                    }
                    // Both fields are null for a route made with the no-argument constructor, and
                    // then nothing is removed.
                    if (routeTerm != null && termObs != null){ // check that we have valid value
                        routeTerm.removeObserver(termObs);
                        // A terminal registered by another application is left registered.
                        if(routeTerm.isRegisteredByThisApp())
                            routeTerm.unregister();
                    }
                } catch(Exception e) {
                    jtapiLog.log("CTIRP_REMOVE_OBSERVER", new Object[] { getNumberStr(), e });
                }
            } catch (WFSubsystemException e) {
            }
        }

        @Override
        public final String getNumberStr() { return snum; }

        @Override
        protected final RouteAddress getRouteAddress() { return address; }

        /**
         * The route counts as partially in service while no application is bound or it is not
         * ready for a call.
         */
        protected synchronized boolean isInPartialService() { return getApplication() == null || !isReadyForCall(); }

        @Override
        protected final boolean recover() {
            // super.recover() runs first, and its result is returned even if the cleanup below
            // throws.
            boolean retValue = super.recover();
            try {
                if ( jtapiLog.isEnabled(com.cisco.log.LogLevels.XDEBUG) ) {
                    jtapiLog.debug(com.cisco.log.LogLevels.XDEBUG).append("Checking for idle/invalid calls in transfersInProgress map for route ")
                        .append(getNumberStr()).append(", map = ").append(routeObs.transfersInProgress).flush();
                }
                // The key set is copied first so entries can be removed from transfersInProgress
                // while iterating.
                java.util.Set<CiscoCallID> allvalues = new java.util.HashSet<CiscoCallID> (routeObs.transfersInProgress.keySet());
                for (CiscoCallID ciscoCallID : allvalues) {
                    // Only calls whose state is INVALID are dropped. Transfers still in progress
                    // stay in the map.
                    if(ciscoCallID.getCall().getState() == com.cisco.jtapi.extensions.CiscoCall.INVALID) {
                        routeObs.transfersInProgress.remove(ciscoCallID);
                    }
                }
                if ( jtapiLog.isEnabled(com.cisco.log.LogLevels.XDEBUG) ) {
                    jtapiLog.debug(com.cisco.log.LogLevels.XDEBUG).append("After cleanup for idle/invalid calls in transfersInProgress map for route ")
                    .append(getNumberStr()).append(", map = ").append(routeObs.transfersInProgress).flush();
                }
            } catch(Exception exc) {
                jtapiLog.log("RECOVERY_THRD_EXCEPTION", new Object[] { TAPIPortGroup.this.getName(), exc });
            }
            return retValue;
        }

        /**
         * As a synchronous observer, terminalChangedEvent runs on the event delivery thread. The
         * re-registration, which may sleep for about a minute, is handed to queuedExecutor under a
         * key naming this snum so that thread is not held.
         */
        private class RouteTerminalObserver implements CiscoTerminalObserver, CiscoSynchronousObserver {
            @Override
            public void terminalChangedEvent(TermEv[] eventList) {
                for (int i = 0; i < eventList.length; i++)
                {
                    if (eventList[i] instanceof CiscoTermRegistrationFailedEv)
                    {
                        // The event is copied to a final local so the Runnable can capture it.
                        final TermEv termEv = eventList[i];
                        try {
                            // If handing the task to the executor is interrupted, the failure is
                            // only logged, and no re-registration happens for this event.
                            queuedExecutor.execute("TERM_REGISTER_FAILED:"+snum, new Runnable() {
                                @Override
                                public void run() {
                                    if(jtapiLog.isEnabled(com.cisco.log.LogLevels.DEBUG))
                                    {
                                        jtapiLog.debug(com.cisco.log.LogLevels.DEBUG).append(InboundRoute.this).append(" receives CiscoTermRegistrationFailedEv").flush();
                                    }
                                    String err = null;
                                    boolean retry = false;
                                    // Only error code 11 and codes not listed here lead to a
                                    // retry. Codes 6, 7, 8, 10 and 19 are logged and the terminal
                                    // is left unregistered.
                                    switch (((CiscoTermRegistrationFailedEv) termEv).getErrorCode())
                                    {
                                        case 6:
                                            {
                                                err = "Terminal was already registered with media termination type NONE";
                                            }
                                            break;
                                        case 7:
                                            {
                                                err = "Terminal was already registered with media termination type STATIC";
                                            }
                                            break;
                                        case 8:
                                            {
                                                err = "Terminal was already registered with media termination type DYNAMIC";
                                            }
                                            break;
                                        case 10:
                                            {
                                                err = "Terminal was already registered with different media capability";
                                            }
                                            break;
                                        case 11:
                                            {
                                                err = "Terminal registration has got in race condition, will try re-registering it again";
                                                retry=true;
                                            }
                                            break;
                                        case 19:
                                        {
                                            err = "Terminal was registered with different IP Addressing Capability";
                                        }
                                            break;
                                        default:
                                            {
                                                err = "Cisco Terminal Registartion failed Event default case";
                                                retry=true;
                                            }
                                            break;
                                    }

                                    jtapiLog.log("UNABLE_REGISTER_CTIRP", new Object[] {snum, err});

                                    if(retry)
                                    {
                                        int i = 0;
                                        // The retry registers the terminal named in the failure
                                        // event, not the routeTerm field.
                                        CiscoRouteTerminal term = (CiscoRouteTerminal) (((CiscoTermRegistrationFailedEv) termEv).getTerminal());
                                        int activeAddressingMode;
                                        activeAddressingMode = getOptimalAddressingMode(term);
                                        if (jtapiLog.isEnabled(com.cisco.log.LogLevels.DEBUG)) {
                                            jtapiLog.debug("Route terminal addressing mode : "+activeAddressingMode);
                                        }
                                        while (true) {
                                            try {
                                                term.register(null, 0, SubsystemJTAPI.isSRTPEnabled() ? algorithIds: null, activeAddressingMode);
                                                break;
                                            } catch ( PrivilegeViolationException pve )
                                            {
                                                jtapiLog.log("UNABLE_REGISTER_CTIRP", new Object[] {snum, pve.toString(), pve});
                                                return;
                                            }

                                            catch ( CiscoRegistrationException excp )
                                            {
                                                String failReason = null;
                                                if ( excp instanceof com.cisco.jtapi.extensions.CiscoJtapiException ) {
                                                    com.cisco.jtapi.extensions.CiscoJtapiException jtapiExcp = (com.cisco.jtapi.extensions.CiscoJtapiException) excp;
                                                    failReason = jtapiExcp.getErrorName()+"[0x"+Integer.toHexString(jtapiExcp.getErrorCode())+"]="+jtapiExcp.getErrorDescription();
                                                }
                                                // This runs inside the executor, so every give-up
                                                // path logs and returns instead of throwing.
                                                if ( TAPIPortGroup.this.provider.getState() == Provider.SHUTDOWN ) {
                                                    StringBuffer errStr = new StringBuffer("Provider is shutdown, ");
                                                    if ( excp instanceof com.cisco.jtapi.extensions.CiscoJtapiException ) {
                                                        errStr.append(failReason);
                                                    }
                                                    else
                                                    {
                                                        errStr.append(excp.getMessage());
                                                    }
                                                    jtapiLog.log("UNABLE_REGISTER_CTIRP", new Object[] {snum, errStr.toString(), excp});
                                                    return;
                                                }

                                                // This follows the same counting as the constructor:
                                                // only in-service failures count, and giving up
                                                // comes at the 13th.
                                                if ( TAPIPortGroup.this.provider.getState() == Provider.IN_SERVICE ) {
                                                    i++;
                                                }
                                                if ( i > 12 ) { // abort after 1 minute
                                                    jtapiLog.log("UNABLE_REGISTER_CTIRP", new Object[] {snum, "exceeds retry limit, error:"+failReason, excp});
                                                    return;
                                                }
                                                if ( jtapiLog.isEnabled(com.cisco.log.LogLevels.DEBUG) ) {
                                                    jtapiLog.debug(com.cisco.log.LogLevels.DEBUG).append("Sleeping 5 secs to re-register for CTI Route point: ")
                                                        .append(snum).append(", after getting error ").append(failReason).append(excp).flush();
                                                }
                                                try {
                                                    com.cisco.executor.Thread.sleep(5*1000); // sleep a few seconds and then re-try
                                                } catch (InterruptedException e) {
                                                    jtapiLog.log("UNABLE_REGISTER_CTIRP", new Object[] {snum, "sleep interrupted", e});
                                                    return;
                                                }
                                            }
                                        }
                                        if (jtapiLog.isEnabled(com.cisco.log.LogLevels.DEBUG))
                                        {
                                        	if(SubsystemJTAPI.isSRTPEnabled())
                                        	{
                                        		jtapiLog.debug().append("Successfully re-registered ROUTE with SRTP Mode: ").append(snum).flush();
                                            }
                                        	else
                                        	{
                                                jtapiLog.debug().append(" Successfully re-registered ROUTE: ").append(snum).flush();
                                            }
                                        }
                                    }
                                }
                            });
                        } catch (InterruptedException e) {
                            jtapiLog.log("CALL_EVENT_PROCESS_INTERRUPT", new Object[] { ((CiscoTermRegistrationFailedEv) termEv).getTerminal(), "TERM REGISTER FAILED "
                                    + termEv, e });
                        }
                    }
                }
            }
        }
    }


    /**
     * This route has no CTI route point behind it. It exists so outbound work has a route object
     * to attach to.
     */
    public class OutBoundRoute extends Route {
        private OutBoundRoute() { super(); snum = null; }
        protected OutBoundRoute(Provider provider) {
            super(provider);
            snum = "0000"; // Dummy OutBound Route Point
            // Constructing the route registers it. Both clear and dispose undo this with
            // removeOutBoundRoute.
            addOutBoundRoute(this);
        }

        @Override
        protected boolean clear(Provider provider) {
            removeOutBoundRoute();
            return true;
        }

        @Override
        protected void refresh()  throws WFSubsystemException {
            if ( jtapiLog.isEnabled(com.cisco.log.LogLevels.DEBUG) ) {
                jtapiLog.debug("Updating route properties for Dummy OutBound CTI Route Point: "+snum);
            }
        }

        @Override
        protected void dispose() {
            if ( jtapiLog.isEnabled(com.cisco.log.LogLevels.DEBUG) ) {
                jtapiLog.debug("Removing Dummy OutBound CTI Route Point: "+snum);
            }
            removeOutBoundRoute();
        }

        @Override
        public final String getNumberStr() { return snum; }

        /**
         * Callers must not ask this route for an address. The call always throws.
         */
        @Override
        protected final RouteAddress getRouteAddress() throws WFExecutionException {
            throw new WFExecutionException("Cannot return address from dummy OutBoundRoute");
        }
        @Override
        public java.util.Locale getLocale() { return TAPIPortGroup.systemLocale.getApplicationDefaultLocale(); }
    }

    /*
     * Class variables shared by other classes
     */

    protected static Log jtapiLog;
    protected static PooledExecutor executor;
    protected static com.cisco.executor.QueuedExecutor queuedExecutor;
    static AppLocale systemLocale;
    Provider provider;
}
