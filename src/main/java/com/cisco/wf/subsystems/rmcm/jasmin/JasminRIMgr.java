/*
 * Connects the RmCm resource manager to a Jasmin telephony provider. init loads the SIP, CME
 * authentication and Jasmin property settings, then hands provider creation to a background
 * executor. initProvider fills the properties with host, credentials, ports, transports and the
 * local cluster node id, obtains the provider, and registers a listener that reports in-service
 * and out-of-service events to SubsystemRmCm. Once a provider exists, initAddr and shutdownAddr
 * attach and detach the shared call observer on single lines, and getLCS finds a connection state
 * by call id and extension. Provider and executor are static, so every instance shares them.
 */
package com.cisco.wf.subsystems.rmcm.jasmin;

import com.cisco.cluster.Cluster;
import com.cisco.config.Config;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigNotFoundException;
import com.cisco.crs.cluster.config.CMEAuthenticationConfig;
import com.cisco.crs.sip.SIPProviderConfig;
import com.cisco.executor.Executor;
import com.cisco.executor.QueuedExecutor;
import com.cisco.jasmin.Call;
import com.cisco.jasmin.Connection;
import com.cisco.jasmin.Line;
import com.cisco.jasmin.Provider;
import com.cisco.jasmin.ProviderListener;
import com.cisco.jasmin.ProviderManager;
import com.cisco.jasmin.ProviderUnavailableException;
import com.cisco.jasmin.events.ProviderInServiceEvent;
import com.cisco.jasmin.events.ProviderOutOfServiceEvent;
import com.cisco.jasmin.events.ProviderShutdownEvent;
import com.cisco.jasmin.impl.ds.config.Configuration;
import com.cisco.log.LogLevels;
import com.cisco.util.msgq.MsgQ;
import com.cisco.wf.subsystems.rmcm.ACMILookup;
import com.cisco.wf.subsystems.rmcm.Agent;
import com.cisco.wf.subsystems.rmcm.RIMgr;
import com.cisco.wf.subsystems.rmcm.RmCmCallControlObserver;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;
import com.cisco.wf.subsystems.rmcm.SubsystemRmCm;
import com.cisco.wfapi.subsystem.WFSubsystemException;

import java.io.IOException;
import java.util.Properties;

/**
 * This class defines a signaling manager that is responsible for
 * all interaction with the Jasmin stack and provides a clean interface
 * to other modules.
 *
 */
public class JasminRIMgr extends RIMgr {
	private static final int JASMIN_PROVIDER_LOG_TIMEOUT = 120000;

	private static final int GET_JASMIN_PROVIDER_TIMEOUT = 5000;
	private static final int PROVIDER_IN_SERVICE_TIMEOUT = 10000;
	private static final int WAIT_FOR_PROV_RESP_TIMEOUT  = 5000;
	private static final String JASMIN_PROPERTIES_FILE = "JasminDefaults.properties";
	/**
	 * Stays null until initProvider succeeds; initAddr returns 88034 while it is null, so lines
	 * cannot be opened before the background start finishes.
	 */
	private static Provider provider = null;
	private static Executor executor = null;
	/**
	 * Starts at -1, so the first out-of-service event with any other cause is logged. After that,
	 * an event is logged only when its cause differs from the last one recorded.
	 */
	private int oosCause = -1; 
	private SIPProviderConfig sipConfig = null;
	private CMEAuthenticationConfig cmeConfig = null;
	private Properties props = null;
	
	static{
		// Built once per class load, so every instance queues its provider start on this same
		// executor.
		QueuedExecutor exe = new QueuedExecutor("INITJASMIN", "SS_RMCM");
		executor = exe;
	}

	public JasminRIMgr() {}
	
	/**
	 * Used to initialize the RI Manager
	 *
	 * @param msgQ the message queue passed to the base manager
	 */
	public void init(MsgQ msgQ) throws WFSubsystemException {
        super.init(msgQ);
		
		// Both configs and the property file are read here on the calling thread, so a missing
		// setting makes init itself throw instead of failing later in the background task.
		sipConfig = getSIPProviderConfig();
		cmeConfig = getCMEConfig();
		try{
			props = Config.getProperties(JASMIN_PROPERTIES_FILE);
		}catch(ConfigNotFoundException e){
			rmLog.log("UNABLE_LOAD_JASMIN_CONFIG",
                   	new Object[] { RsrcMgr.getModuleInfo(), e });

			throw new WFSubsystemException("Unable to load Jasmin config info", e);	
		}

		// The observer is created before any provider exists, so that initAddr can later register
		// this same object as line and call listener on each opened line.
		callObs = new RIMgrJasminAddressCallObserver(this, RsrcMgr.instance(), rmMsgQ);
		/*
		 * Start the init sequence in a separate thread, so we don't
		 * block the whole system from initializing
		 */
        try {
            // Only the hand-off is synchronous; init returns without waiting for the provider. An
            // interrupt while queuing the task fails the whole subsystem init.
            executor.execute("INIT",
                new Runnable() {
                    public void run() {
                        initProvider();
                    }
                }
            );
        } catch (InterruptedException e) {
            rmLog.log("ModuleRunTimeFailure",
                    new Object[] { SubsystemRmCm.instance().getInfo(), e,
                    "Could not initialize RmCm subsystem, interrupted exception" });
            throw new WFSubsystemException("Could not initialize RMCM subsystem, interrupted", e);
        }
	}
	
	private void initProvider() {
		// Runs on the executor thread and writes into the shared props loaded by init, so init
		// must have completed before this task runs.
		props.setProperty("com.cisco.jasmin.impl.ds.config.mode", Integer.valueOf(0).toString());
		String host = null;
		String user = null;
		String password = null;
		String sessionServerRegID = null;

		CMEAuthenticationConfig cmeConfig = this.cmeConfig;
		host = cmeConfig.getCmeHost();
		user = cmeConfig.getAxlUid();
		password = cmeConfig.getAxlPwd();

		SIPProviderConfig sipConfig = this.sipConfig;
		sessionServerRegID = sipConfig.getSessionRegID();

		// The password is masked in the debug line even though it is passed to the provider below.
		if (rmLog.isEnabled(DEBUG))
			rmLog.debug("GetProvider info - Host:" + host + " User:"
					+ user + " Passwd:**** SessionServer:"
					+ sessionServerRegID);

		// Properties.setProperty rejects null values with a NullPointerException, so any config
		// getter returning null here ends the task before a provider is requested.
		props.setProperty("com.cisco.jasmin.impl.ds.config.proxyHost", host);
		props.setProperty("com.cisco.jasmin.impl.ds.config.user", user);
		props.setProperty("com.cisco.jasmin.impl.ds.config.password", password);
		props.setProperty("com.cisco.jasmin.impl.ds.config.sessionServer", sessionServerRegID);
		// The local cluster node id is passed to the provider so that it can tell this node apart
		// from the others.
		int id = Cluster.getCluster().getLocalNode().getId();
		props.setProperty("com.cisco.jasmin.impl.ds.config.localNodeId",
				Integer.valueOf(id).toString());
		props.setProperty("com.cisco.jasmin.impl.ds.config.keepAliveTimeInterval",
				Integer.valueOf(sipConfig.getKAInterval()).toString());
		props.setProperty("com.cisco.jasmin.impl.ds.config.proxyPort",
				Integer.valueOf(sipConfig.getRemoteSIPPort()).toString());
		props.setProperty("com.cisco.jasmin.impl.ds.config.subscriptionTransport",
				sipConfig.getSubscribeTransport());
		props.setProperty("com.cisco.jasmin.impl.ds.config.controlTransport",
				sipConfig.getSignalTransport());
		props.setProperty("com.cisco.jasmin.impl.ds.config.localPort", Integer
				.valueOf(sipConfig.getLocalSIPPort()).toString());
		props.setProperty("com.cisco.jasmin.impl.ds.config.localUserAgent",
				sipConfig.getUserAgent());

		try {
			// If this throws, the provider field keeps its earlier value and the subsystem is
			// marked out of service. No listener is added in that case, so no later in-service
			// event will reach SubsystemRmCm from this attempt.
			provider = ProviderManager.getProvider(
					Configuration.PROVIDER_CLASS_NAME, props);
		} catch (ProviderUnavailableException e) {
			// Jasmin provider could not be loaded, something is wrong here
			rmLog.log("ModuleRunTimeFailure",
					new Object[] { SubsystemRmCm.instance().getInfo(), e,
					"Could not initialize RmCm subsystem" });
			SubsystemRmCm.instance().providerStateChanged(false);
			return;
		}

		// Registered only after getProvider returns; the subsystem is marked in service only when
		// this listener's onProviderInService fires, not when getProvider succeeds.
		JasminListener listnr = new JasminListener();
		provider.addListener(listnr);
	}
	
	/**
	 * Each of the three load failures is logged with the module info and wrapped in a
	 * WFSubsystemException, which init passes on to its caller.
	 */
	private SIPProviderConfig getSIPProviderConfig() throws WFSubsystemException{
		SIPProviderConfig cfg = null;
		try{
			cfg = SIPProviderConfig.getSIPProviderConfig();
		}catch(ConfigException e){
			rmLog.log("UNABLE_LOAD_SIP_CONFIG",
                   	new Object[] { RsrcMgr.getModuleInfo(), e });
			throw new WFSubsystemException("Unable to load SIP config info", e);
		}catch(ClassNotFoundException e){
			rmLog.log("UNABLE_LOAD_SIP_CONFIG",
                   	new Object[] { RsrcMgr.getModuleInfo(), e });
			throw new WFSubsystemException("Unable to load SIP config info", e);
		}catch(IOException e){
			rmLog.log("UNABLE_LOAD_SIP_CONFIG",
                   	new Object[] { RsrcMgr.getModuleInfo(), e });
			throw new WFSubsystemException("Unable to load SIP config info", e);
		}
		return cfg;
	}

	/**
	 * Same pattern as the SIP loader, covering four exception types; the wrapped message text is
	 * shared with the SIP case.
	 */
	private CMEAuthenticationConfig getCMEConfig() throws WFSubsystemException{
		CMEAuthenticationConfig cfg = null;
		try{
			cfg = CMEAuthenticationConfig.getCMEAuthenticationConfig();
		}catch(ConfigNotFoundException e){
			rmLog.log("UNABLE_LOAD_CME_CONFIG",
                   	new Object[] { RsrcMgr.getModuleInfo(), e });
			throw new WFSubsystemException("Unable to load SIP config info", e);
		}catch(ConfigException e){
			rmLog.log("UNABLE_LOAD_CME_CONFIG",
                   	new Object[] { RsrcMgr.getModuleInfo(), e });
			throw new WFSubsystemException("Unable to load SIP config info", e);
		}catch(ClassNotFoundException e){
			rmLog.log("UNABLE_LOAD_CME_CONFIG",
                   	new Object[] { RsrcMgr.getModuleInfo(), e });
			throw new WFSubsystemException("Unable to load SIP config info", e);
		}catch(IOException e){
			rmLog.log("UNABLE_LOAD_CME_CONFIG",
                   	new Object[] { RsrcMgr.getModuleInfo(), e });
			throw new WFSubsystemException("Unable to load SIP config info", e);
		}
		return cfg;
	}

    public int initAddr(String extn,String resID) {

        // A non-zero base result is returned unchanged, and no Jasmin line is looked up for it.
        int ret = super.initAddr(extn,resID);

        if(ret!=0){
            return ret;
        }

        // 88034 means the line could not be opened. It is returned both when there is no provider
        // yet and when the provider has no line for the DN.
        if(provider==null){
            return 88034;
        }

        rmLog.debug("Getting line object from Jasmin for DN: " + extn);
		Line addr = provider.getLine(extn);
		if (addr == null) {
            if(rmLog.isEnabled(DEBUG)){
                rmLog.debug("Unable to get line object from Jasmin for DN: " + extn);
            }
			return 88034;
		}

        if(rmLog.isEnabled(DEBUG)){
            rmLog.debug("Adding line listener for DN: " + extn);
        }

        // The extension-to-resource mapping is stored before the listeners are added, so events
        // arriving right after registration can already be resolved to the resource.
        putExtnToResIDMapping(extn,resID);
        // callObs is always the Jasmin observer created in init; the casts depend on init having
        // run first.
        addr.addLineListener((RIMgrJasminAddressCallObserver)callObs);
        addr.addCallListener((RIMgrJasminAddressCallObserver)callObs);
		openedAddresses.add(extn);
        return 0;
    }

    /** An agent's login names its active terminal; a jasmin line is the DN alone. */
    public int initAddr(String extn, String resID, String activeTerminal) {
        return initAddr(extn, resID);
    }

	public RmCmCallControlObserver getRmCmCallControlObserver(){
		return callObs;
	}

	public boolean shutdownAddr(String extn){
        // When the base class already handles the extension, the Jasmin listeners are left in
        // place and true is returned.
        if(super.shutdownAddr(extn)){
            return true;
        }

		// A DN the provider no longer knows returns false and stays in openedAddresses.
		Line addr = provider.getLine(extn);
		if (addr == null) {
            if(rmLog.isEnabled(DEBUG)){
                rmLog.debug("Unable to get line object from Jasmin for DN: " + extn);
            }
			return false;
		}
        addr.removeLineListener((RIMgrJasminAddressCallObserver)callObs);
        addr.removeCallListener((RIMgrJasminAddressCallObserver)callObs);
		openedAddresses.remove(extn);
		return true;
    }
	
	/**
	 * get the reported LCS from the Jasmin provider for the agent's
	 * extension on the active call with the given id.
	 * 
	 * @return the mapped connection state, or 65535 (0xffff) to indicate
	 * error or that no matching call was found.
	 */
	public int getLCS(Agent ag, int callID){
		// Scans the provider's active calls and takes the first one whose local sequential number
		// equals callID. For example, with calls numbered 12 and 17 and callID 17, the second call
		// is chosen and then searched for the agent's IAQ extension.
		Call agCall = null;
		int lcs = 0x0000ffff;

		try {
			Call [] calls = getProvider().getActiveCalls();
			for (int i = 0; i < calls.length; i++) {
				Call callObj = calls[i];
				if(callID == callObj.getCallId().getLocalSequentialNumber()){
					agCall = callObj;
					break;
				}
			}
			if(agCall != null){
				String agExtension = ag.getIaqExtension();
				lcs = getLCS(agCall, agExtension);
			}else{
				if(rmLog.isEnabled(XDEBUG5)){ 
					rmLog.debug(XDEBUG5, "JasminRIMgr.getLCS() agCall = null"); 
				}
			}
		}catch (Exception e) {
			if(rmLog.isEnabled(DEBUG)){
				rmLog.debug(DEBUG, "JasminRIMgr.getLCS caught exception=" + e);
			}
		}

		return lcs;
	}

	/**
	 * get the reported LCS of the connection on the given Jasmin call
	 * whose line matches the target address.
	 * 
	 * @return the mapped connection state, or 65535 (0xffff) to indicate
	 * error or that no matching connection was found.
	 */
	public int getLCS(Call call, String targetAddr){
		int lcs = 0x0000ffff;
		// A null call, null connection array or no matching DN all leave the 0xffff default.
		if (call == null) return lcs;
		Connection[] conns = call.getConnections();
		if (conns != null) {
			for (int i = 0; i < conns.length; i++) {
				if(conns[i]==null){
					continue;
				}
				// DNs are compared without regard to case, null connections are skipped, and the
				// first match wins.
				if (targetAddr.equalsIgnoreCase(conns[i].getLine().getDN())) {
					lcs = getLCS(conns[i]);
					break;
				}
			}
		}

		return lcs;
	}
	
	private int getLCS(Connection conn){
		// The Jasmin connection state is translated to the ACMI numbering by ACMILookup; this
		// method does no mapping of its own.
		int lcs = ACMILookup.getACMIConnectionState(conn.getState());
		if(rmLog.isEnabled(XDEBUG5)){
			rmLog.debug(XDEBUG5, "RIMgr.getLCS() lcs=" + lcs);
		}
		return lcs;
	}

    public Provider getProvider() {
        return provider;
    }

    /**
     * Simple implementation of synchronization of a single event:
     * tracks provider service state changes and lets callers wait
     * for the in-service event.
     */
    private class JasminListener implements ProviderListener{
        /**
         * true if the event has been received
         */
        private boolean providerInServiceEvReceived = false;

        public JasminListener(){}

        /**
         * Simply indicates that the provider is assumed to be in-service
         */
        synchronized public void onProviderInService(ProviderInServiceEvent event){
            if (rmLog.isEnabled(LogLevels.DEBUG)){
                rmLog.debug("ProvInServiceEv received");
            }
            // The subsystem state is updated before the flag is set and waiters are woken, so a
            // woken waiter sees the subsystem already in service.
            SubsystemRmCm.instance().providerStateChanged(true);
            providerInServiceEvReceived = true;
            notifyAll(); // wakes threads waiting in waitForInService
        }

        /**
         * Simply indicates that the provider is assumed to be out of service
         */
        synchronized public void onProviderOutOfService(ProviderOutOfServiceEvent event){
            String cause = ProviderOutOfServiceEvent.Cause.toString(event.getCause());
            if (rmLog.isEnabled(LogLevels.DEBUG)){
                rmLog.debug("ProvOutOfServiceEv received, cause:"+cause);
            }
            // Every out-of-service event marks the subsystem down, even when the repeated-cause
            // check below suppresses the log entry.
            SubsystemRmCm.instance().providerStateChanged(false);
            // oosCause belongs to the enclosing manager, so the repeat check carries across
            // listener instances as well.
            if (oosCause != event.getCause())
            {
                rmLog.log("UNABLE_GET_PROVIDER",
                    new Object[] { RsrcMgr.getModuleInfo(),
                    "Cause: " + cause});
                oosCause = event.getCause();
            }
        }

        /**
         * Simply indicates that the provider is assumed to have shutdown
         */
        synchronized public void onProviderShutdown(ProviderShutdownEvent event){
            if (rmLog.isEnabled(LogLevels.DEBUG)){
                rmLog.debug("ProvShutdownEv received");
            }
        }

        /**
         * Wait (blocking) for given interval for a the onProviderInService event
         * returns true if the event was received before timeout, false otherwise
         */
        synchronized protected boolean waitForInService(long timeout){
            // If the event has already arrived, the method returns at once. Otherwise it waits a
            // single time, so a timeout, an early wakeup or an interrupt all end with the current
            // flag value. An interrupt is logged and swallowed.
            if (!providerInServiceEvReceived){
                try{
                    this.wait(timeout); //at timeout the event has not been received
                }catch(java.lang.InterruptedException e){
                    rmLog.log("METHOD_INTERRUPTED_BY_EXCEPTION",
                            new Object[] {RsrcMgr.getModuleInfo()
                            , "wait in waitForProviderInServiceEv"
                            , e
                            });
                }
            }
            return providerInServiceEvReceived;
        }
    }
}
