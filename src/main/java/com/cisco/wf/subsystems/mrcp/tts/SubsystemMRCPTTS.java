/*
 * Runs the MRCP text-to-speech subsystem. init registers the admin RMI service, builds a pooled
 * executor, binds a remote object and picks the MRCP version from cluster config. It then loads
 * every configured TTS provider, creating one TTSProviderManager and then one
 * MrcpTTSPromptProviderImpl per provider name, and starts the managers' monitors. Managers report
 * state changes through providerStatusChanged; the subsystem keeps counts of out-of-service and
 * partial-service managers, and processProviderTransition derives the overall subsystem state from
 * them. Config refresh callbacks rebuild one provider or all of them under _lock, and destroy sets
 * bDestroy under the same lock so later refreshes and state recalculations stop.
 */
package com.cisco.wf.subsystems.mrcp.tts;

import com.cisco.config.Config;
import com.cisco.config.ConfigEvent;
import com.cisco.config.ConfigListener;
import com.cisco.crs.cluster.config.ClusterSpecificConfig;
import com.cisco.crs.mrcp.tts.MRCPTTSProviderConfig;
import com.cisco.executor.Executor;
import com.cisco.executor.PooledExecutor;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.prompt.mrcp.tts.impl.MrcpTTSContainer;
import com.cisco.prompt.mrcp.tts.impl.MrcpTTSPromptProviderImpl;
import com.cisco.wf.mrcp.MRCPException;
import com.cisco.wf.mrcp.MRCPExecutorPool;
import com.cisco.wf.mrcp.MRCPProviderListener;
import com.cisco.wf.mrcp.MRCPProviderManager;
import com.cisco.wf.mrcp.MRCPServer;
import com.cisco.wf.mrcp.config.MRCPAdminListener;
import com.cisco.wf.mrcp.config.MRCPAdminServer;
import com.cisco.wf.mrcp.jasminProviderHandler.JasminProviderHolder;
import com.cisco.wf.mrcp.tts.Constants;
import com.cisco.wf.subsystems.mrcp.tts.remote.RemoteSubsystemTTSImpl;
import com.cisco.wf.subsystems.mrcp.tts.remote.RemoteSubsystemTTSIntf;
import com.cisco.wfapi.subsystem.WFGenericSubsystem;
import com.cisco.wfapi.subsystem.WFSubsystem;
import com.cisco.wfapi.subsystem.WFSubsystemException;

import java.net.InetAddress;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 *  The Generic Subsystem for interfacing prompt with an external provider.
 */
public class SubsystemMRCPTTS
    extends WFGenericSubsystem
    implements Constants, Mnemonics, LogLevels, LogRealTimeFailures, MRCPExecutorPool, MRCPProviderListener, MRCPAdminListener, ConfigListener {

    private static final String PROVIDER_NAME = "Scansoft Speechify 3.1";
    private static final String VENDOR_NAME   = "Scansoft";

    /**
     * Map of MRCPTTSProviderManagers
     */
    private Map     mrcpTTSProviderMgrs     = Collections.synchronizedMap(new HashMap(3));
    /**
     * Together with the manager map above, holds one MrcpTTSPromptProviderImpl per provider name;
     * entries here are created only after a manager of the same name has been put in the manager
     * map, because each prompt provider wraps that manager.
     */
    private Map     mrcpTTSProviders 	    = Collections.synchronizedMap(new HashMap(3));
    /**
     * Per-call TTS containers keyed by call id; created in init only when MRCPv2 is configured and
     * otherwise left null, which getAndRemove treats as having no entries.
     */
    private Map<String,MrcpTTSContainer>   containerMap = null;

    /**
     * Serialises destroy's setting of bDestroy with single and full provider reloads and with the
     * provider and server status queries.
     */
    private Object		_lock 				= new Object();
    /**
     * Used as the size of the pooled executor created in init; the pool is created only while this
     * is above zero.
     */
    private int 		mrcpVendorLicenses	= 600;
    /**
     * Aggregated provider state last computed by processProviderTransition; starts as NULL_STATE,
     * and configRefreshAll resets it to that so the next recalculation is seen as a change and
     * pushes a subsystem state.
     */
    private int			nSSState			= NULL_STATE;
    /**
     * Number of managers counted as out of service; managers added with an unknown or null state
     * are counted here too.
     */
    private int			oosProviderCount	= 0;
    /**
     * Number of managers in partial service; in-service managers are not counted at all, and
     * processProviderTransition treats whatever is left in the map as in service.
     */
    private int			psProviderCount		= 0;
    /**
     * Set once by destroy; afterwards processProviderTransition no longer changes the subsystem
     * state and both refresh callbacks return without doing any work.
     */
    private boolean		bDestroy			= false;
    /**
     * Logging facility
     */
    private static  Log log = null;

    /**
     * Runs the commands passed to execute; stays null until init has created the pool.
     */
    private Executor		poolExecutor   = null;
    
    /**
     * Defaults to MRCPV1 and is replaced in init by the value read from cluster config.
     */
    private int 			mrcpVersion = MRCPV1;


    /**
     * Set by the first constructor call only; later instances leave it pointing at the first one.
     */
    private static SubsystemMRCPTTS instance = null;

    /**
     * Returns the first constructed instance, or null if none has been built yet.
     */
    public static SubsystemMRCPTTS instance() {
		return instance;
    }

    /*
     * Returns the Log object for the MRCP TTS Subsystem
     *
     * @return Log needed to trace messages in MRCP TTS Subsystem
     */
    public static final Log getTraceLog() {
		// Null until init has run, because the log is only assigned there.
		return  log;
    }


    /**
     * Gets the Subsystem Description.
     * @return The Subsystem Description
     */
    public String getInfo(){
        // Also used as the module name in the start, stop and failure log entries written by
        // setState and init.
        return "MRCP TTS Subsystem";
    }

    /**
     * Default Constructor.
     */
    public SubsystemMRCPTTS(){
		// Keeps the first object as the shared instance; a later object is still built but is not
		// published through instance().
		if (instance != null) {
			return;
		}

		instance = this;
    }

    /**
     * Initializes the Subsystem
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(
            value = "NP_GUARANTEED_DEREF",
            justification = "Fixing this violation offers no improvement in code quality"
    )
    public void init() throws WFSubsystemException {

		// The log is obtained before the state check so that the already-initialised message can
		// be written.
		log = Log.getLog("SS_MRCP_TTS");
		// Only OUT_OF_SERVICE is treated as already initialised; any other state, including
		// IN_SERVICE or SHUTDOWN, runs the full initialisation again.
		if (getState() == WFSubsystem.STATE.OUT_OF_SERVICE) {
			log.log("SS_ALREADY_INIT", new Object[] {getInfo()});
			return;
		}

		try {

            // Entering INITIALIZING is logged even if the state already was INITIALIZING, because
            // setState special-cases it.
            setState(WFSubsystem.STATE.INITIALIZING);

            if (log == null) {
        		System.out.println("SSMRCPTTS: init(), log is null");
            }

            if (log.isEnabled(LogLevels.DEBUG)) {
         		log.debug("SSMRCPTTS: init(), Initializing MRCP TTS subsystem");
            }

            // Base initialisation runs before any RMI or provider setup, so an exception here
            // skips all of them and lands in the outer catch.
            super.init();	// Make sure base class (WFGenericSubSystem) is initialized

            /*
             * Register with the remote admin proxy
             */
            try {
                // The admin server is built with this object as its MRCPAdminListener; a failure
                // is logged as a registration failure and rethrown, which the outer catch turns
                // into SHUTDOWN and a WFSubsystemException.
                new MRCPAdminServer("com.cisco.wf.mrcp.tts.config.rmi", this);

                if (log.isEnabled(LogLevels.DEBUG)) {
                    log.debug("SSMRCPTTS: init() - Successfully registered RMI service");
                }

            } catch (MRCPException me) {
				log.log("ModuleRunTimeFailure",
        			new Object[] {
        				getInfo(),
        				REGISTRATION_FAILURE,
           				"MRCP_REMOTE",
           				me
        			}
				);

                if (log.isEnabled(LogLevels.DEBUG)) {
                    log.debug("SSMRCPTTS: init() - Error while registering RMI service", me);
                }

                throw me;
            }

            if (mrcpVendorLicenses > 0) {

            	if (log.isEnabled(LogLevels.DEBUG)) {
                	log.debug("Creating PooledExecutor now of size = " + mrcpVendorLicenses + "...");
                }

                // Sized by mrcpVendorLicenses, which is 600 as the field is initialised.
                poolExecutor = new PooledExecutor("MRCPTTSListener","MIVR","SS_MRCP_TTS",mrcpVendorLicenses);
                ((PooledExecutor)poolExecutor).waitWhenBlocked();
            }

            // A RemoteException while binding is only logged inside initRemoteObj, so init carries
            // on without the remote object.
            initRemoteObj();

            // Any failure reading cluster config yields MRCPV1.
            int version = getConfiguredMrcpVersion();
			setMrcpVersion(version);

            // MRCPv2 needs the shared JasminProviderHolder initialised and registered for tts,
            // plus the per-call container map; with MRCPv1 containerMap stays null.
            if (MRCPV2 == mrcpVersion) {
            	JasminProviderHolder.getInstance().init(log);
            	JasminProviderHolder.getInstance().getJasminProvider().register("tts");
            	containerMap = Collections.synchronizedMap(new HashMap<String, MrcpTTSContainer>());
            }

            // True whenever the repository returned at least one provider, even if each of them
            // failed to load; false leaves the subsystem NOT_CONFIGURED with no monitor started.
            if (initMRCPProviderMgrs() == true) {
                startMonitor();
            }
            else {
                if (log.isEnabled(LogLevels.DEBUG)) {
                    log.debug("SSMRCPTTS:init - No Providers configured in repository. MRCP TTS subsystem is NOT CONFIGURED");
                }
				// No monitor runs in this case, so no provider callbacks arrive and this state
				// stays until a refresh finds providers.
				setState(WFSubsystem.STATE.NOT_CONFIGURED);

            }

            if (log.isEnabled(LogLevels.DEBUG)) {
                log.debug("SSMRCPTTS: init(), Initialization of MRCP TTS subsystem completed.");
            }
        }
        catch (Exception e) {
            // Any failure, including the rethrown registration error, ends in SHUTDOWN before the
            // exception is wrapped.
            setState(WFSubsystem.STATE.SHUTDOWN);
            log.log("SUBSYSTEM_MRCP_TTS_SS_INIT_FAILED", new Object[] { e });

            throw new WFSubsystemException(e.getMessage(),e);
        }

    }
    
    /**
     * Reads the cluster-wide MRCP setting: the text MRCPv2 in any letter case selects MRCPV2,
     * while any other value, or any exception while reading the config, keeps MRCPV1.
     */
    private int getConfiguredMrcpVersion()
    {
    	int version = MRCPV1;
    	try
    	{
    		ClusterSpecificConfig prop = ClusterSpecificConfig.getClusterSpecificConfig();
    		if ("MRCPv2".equalsIgnoreCase(prop.getMrcp()))
    			version = MRCPV2;
    	}
    	catch(Exception ex)
    	{
    		if (log.isEnabled(LogLevels.DEBUG)) {
    			log.debug("Failed to get configured MRCP version ", ex);
    		}
    	}

    	return version;
    }

    /**
     * Stops the TTS Subsystem.
     */
    public void destroy() {

        // Taking _lock means a reload already inside its synchronized block finishes first, and
        // any reload entering later sees the flag and returns.
        synchronized (_lock) {
            bDestroy = true;	// No more updates to states after this point
        }

        // From here on the state changes only through direct setState calls, since
        // processProviderTransition now returns early.
        setState(WFSubsystem.STATE.SHUTTING_DOWN);

        if (log.isEnabled(DEBUG)) {
            log.debug("SS_SHUTTING_DOWN");
        }

        // Deregisters each prompt provider and destroys the manager of the same name before the
        // manager map is emptied.
        deregisterProviders();

        // Emptying the map makes later name lookups, such as getProviderStatus and
        // getServerStatus, report -1.
        mrcpTTSProviderMgrs.clear();
        super.destroy();
    }


    /**
     * Wraps the base setState to log transitions: the debug trace and the state-specific log
     * entries are written only when the state really changes or when INITIALIZING is entered
     * again, and nothing is logged while log is still null. Reaching SHUTDOWN writes the module
     * stop entry only when coming from SHUTTING_DOWN, so an init that fails and goes from
     * INITIALIZING straight to SHUTDOWN logs no stop.
     */
    protected void setState(int state) {

	int old = getState();

	super.setState(state);

	if (log != null && (old != state || WFSubsystem.STATE.INITIALIZING == state)) {

	    if (log.isEnabled(DEBUG)) {
	        log.debug(WFSubsystem.STATE.toString(old) + " -> " + WFSubsystem.STATE.toString(state));
	    }

	    // NOT_CONFIGURED has no case here, so moving to it produces only the debug trace.
	    switch (state) {

		case WFSubsystem.STATE.INITIALIZING:
		    log.log("SS_INITIALIZING");
		    break;

		case WFSubsystem.STATE.IN_SERVICE:
		    log.log("SS_IN_SERVICE");
		    log.log("ModuleStart", new Object[] { getInfo() });
		    break;

		case WFSubsystem.STATE.OUT_OF_SERVICE:
		    log.log("SS_OUT_OF_SERVICE");
		    log.log("ModuleRunTimeFailure",
		    	new Object[] {
		    		getInfo(),
		    		OTHER_OR_UNSPECIFIED_FAILURE,
                    "MRCP TTS Subsystem",
                    "No servers configured and reachable"
                }
            );

		    break;

		case WFSubsystem.STATE.SHUTTING_DOWN:
		    log.log("SS_SHUTTING_DOWN");
		    break;

		case WFSubsystem.STATE.SHUTDOWN:
		    log.log("SS_SHUTDOWN");
		    if (old == WFSubsystem.STATE.SHUTTING_DOWN) {
		        log.log("ModuleStop", new Object[] { getInfo() });
		    }
		    break;

		case WFSubsystem.STATE.PARTIAL_SERVICE:
		    log.log("SS_PARTIAL_SERVICE");
		    break;
	    }
	}
    }


    /**
     * Registers this object for provider config callbacks, then loads every configured provider,
     * building its manager and then its prompt provider; failures for one provider are logged and
     * the loop moves on. Returns false only when the config cannot be read or lists no providers,
     * and true otherwise, even if no provider could be built.
     */
    public boolean initMRCPProviderMgrs() {

	Config providers[] = null;
	try {
		// Register for config callbacks before loading the providers
		MRCPTTSProviderConfig.addConfigListener(this);
		// The listener is added before the list is fetched; if fetching throws, the listener stays
		// registered and false is returned.
		providers = MRCPTTSProviderConfig.getAllMRCPTTSProviders();
	}
	catch (Exception ex) {
	    log.log("SUBSYSTEM_MRCP_TTS_GET_PRVD_FAILED",
	    	new Object[] {
	    		"initMRCPProviderMgrs",
	    		"All providers",
	    		ex
	    	}
	    );
        
		return false;
	}

	// A null list and an empty list are treated alike, as nothing configured.
	if ((null != providers) && (0 != providers.length))
	{
		if (log.isEnabled(LogLevels.DEBUG)) {
        	log.debug("SSMRCPTTS:initMRCPProviderMgrs: Size of Provider List="+providers.length);
		}

		for (int i = 0; i < providers.length; i++) {
			MRCPTTSProviderConfig provider = (MRCPTTSProviderConfig) providers[i];
			try {
				if (log.isEnabled(LogLevels.DEBUG)) {
					log.debug("Reading TTS data now");
				}

				readTTSProviderData(provider);

				boolean addMgrOk = false;
				// For a name already in the map this re-initialises the existing manager instead
				// of creating a new one.
				addMgrOk = addMRCPProviderMgr(provider);

				if (addMgrOk) {
                    if (log.isEnabled(LogLevels.DEBUG)) {
                        log.debug("SSMRCPTTS:initMRCPProviderMgrs(), Provider Mgr was added successfully, adding Provider now");
                    }
					// The prompt provider is built only after its manager is in the map, because
					// it is created around that manager.
					addMRCPProvider(provider);
				}
				else {
                    if (log.isEnabled(LogLevels.DEBUG)) {
                        log.debug("SSMRCPTTS:initMRCPProviderMgrs(), Provider Mgr could not be added successfully, not adding Provider");
                    }
				}
			}
			catch (Exception e) {
                log.log("SUBSYSTEM_MRCP_TTS_CREATE_PRVD_FAILED",
                	new Object[] {
                		"initMRCPProviderMgrs",
                	    provider.getProviderName(),
                	    e
                	}
                );
			}
		}

		return true;
	}
	else {
		if (log.isEnabled(LogLevels.DEBUG)) {
       		log.debug("SSMRCPTTS:initMRCPProviderMgrs: List of Providers from repository is empty.");
			log.debug("SSMRCPTTS:initMRCPProviderMgrs - No Providers configured in repository. Sub System stays NOT CONFIGURED State");
		}
	}

	return false;
    }


    /**
     * Reloads one provider by name from config. A failed config lookup, a false result from the
     * manager step or an exception from either step returns false; otherwise it returns true,
     * whatever addMRCPProvider itself reports.
     */
    public boolean initMRCPProviderMgr(String providerName) {

	MRCPTTSProviderConfig ttsProvider = null;

	try {
		ttsProvider = MRCPTTSProviderConfig.getMRCPTTSProvider(providerName);
	}
	catch (Exception ex) {
	    log.log("SUBSYSTEM_MRCP_TTS_GET_PRVD_FAILED",
	    	new Object[] {
	    		"initMRCPProviderMgr",
	    		providerName,
	    		ex
	    	}
	    );

            return false;
	}

	if (log.isEnabled(LogLevels.DEBUG)) {
       	log.debug("SSMRCPTTS:initMRCPProviderMgr: Retrieved updated info for provider:"+providerName);
	}

	try {
		boolean addMgrOk = false;
		addMgrOk = addMRCPProviderMgr(ttsProvider);

		if (addMgrOk) {
            if (log.isEnabled(LogLevels.DEBUG)) {
        		log.debug("SSMRCPTTS:initMRCPProviderMgr(), Provider Mgr was updated successfully, adding Provider now");
            }
			addMRCPProvider(ttsProvider);
		}
		else {
            if (log.isEnabled(LogLevels.DEBUG)) {
        		log.debug("SSMRCPTTS:initMRCPProviderMgr(), Provider Mgr could not be updated successfully, not adding Provider");
            }
            return false;
		}
	}
	catch (Exception e) {
        log.log("SUBSYSTEM_MRCP_TTS_CREATE_PRVD_FAILED",
        	new Object[] {
        		"initMRCPProviderMgr",
        	    providerName,
        	    e
        	}
        );

        return false;
	}

	return true;
    }

    /**
     * Creates or re-initialises the manager for the provider name in data. An existing manager
     * gets init(data) and the counters are left as they are; a new one is put into the map first
     * and only then passed to providerAdded, so the map size used by processProviderTransition
     * already includes it. Exceptions from init on an existing manager are not caught here and
     * reach the caller.
     */
    private boolean addMRCPProviderMgr(MRCPTTSProviderConfig data) {

	boolean result = false;

	String name = data.getProviderName();

	if (mrcpTTSProviderMgrs.containsKey(name)) {
        if (log.isEnabled(LogLevels.DEBUG)) {
        	log.debug("SSMRCPTTS: addMRCPProviderMgr(), Provider Mgr already exists will now be updated:"+name);
		}
               TTSProviderManager provMgr = (TTSProviderManager)mrcpTTSProviderMgrs.get(name);
	       provMgr.init(data);
	       result = true;
	}
	else {
        if (log.isEnabled(LogLevels.DEBUG)) {
        	log.debug("SSMRCPTTS: addMRCPProviderMgr(), Provider Mgr with name "+
	       		name +
	       		" does not exist. Create new Provider"
	       	);
		}

		try {
            TTSProviderManager newProviderMgr =
            	new TTSProviderManager(data, this, log);

	       mrcpTTSProviderMgrs.put(name, newProviderMgr);
	       // Example: with one manager already in service and both counters at 0, a new manager
	       // that starts out of service gives oosProviderCount 1 of 2 managers, so the subsystem
	       // becomes PARTIAL_SERVICE.
	       providerAdded(name, newProviderMgr.getState());

           if (log.isEnabled(LogLevels.DEBUG)) {
        	log.debug("SSMRCPTTS: addMRCPProviderMgr(), added new MRCP Provider Manager");
		   }
	       result = true;
		}
		catch (Exception e) {
	        log.log("SUBSYSTEM_MRCP_TTS_CREATE_PRVDMGR_FAILED",
	        	new Object[] {
	        		name,
	        	    e
	        	}
	        );
			result = false;
		}
	}

	return result;
    }

    /**
     * Creates the prompt provider for the provider name in data around the manager of that name;
     * if one already exists it is kept unchanged and true is returned, and a construction failure
     * is logged and returns false.
     */
    private boolean addMRCPProvider(MRCPTTSProviderConfig data) {
	boolean result = false;

	String name = data.getProviderName();
	if (mrcpTTSProviders.containsKey(name)) {
        if (log.isEnabled(LogLevels.DEBUG)) {
        	log.debug(
	       		"SSMRCPTTS: addMRCPProvider(), Cannot add, Provider already exists " + name);
    	}
	       		result = true;
	}
	else {
         if (log.isEnabled(LogLevels.DEBUG)) {
        	log.debug("SSMRCPTTS: addMRCPProvider(), Provider with name "+
	       		name +
	       		" does not exist. Create new Provider"
	       	);
		}

		try {
               // The manager is looked up rather than passed in, so it must already be in
               // mrcpTTSProviderMgrs.
               TTSProviderManager providerMgr = (TTSProviderManager)mrcpTTSProviderMgrs.get(name);
               MrcpTTSPromptProviderImpl provider =
	                new MrcpTTSPromptProviderImpl(name, providerMgr, this, log);
	       // The entry is put only after construction succeeds, so a failed build leaves no entry
	       // and a later call tries again.
	       mrcpTTSProviders.put(name, provider);

           if (log.isEnabled(LogLevels.DEBUG)) {
        	log.debug("SSMRCPTTS: addMRCPProvider(), added new MRCP Provider");
		   }
           
	       result = true;
		}
		catch (Exception e) {
	        log.log("SUBSYSTEM_MRCP_TTS_CREATE_PRVD_FAILED",
	        	new Object[] {
	        		name,
					e
	        	}
	        );
			result = false;
		}
	}

	return result;
    }

    /**
     * Starts monitoring every manager in the map; a failure on one is logged with its name and the
     * loop goes on to the next.
     */
    private void startMonitor() {
	Iterator 	provIter = mrcpTTSProviderMgrs.values().iterator();

    while (provIter.hasNext()) {
        TTSProviderManager provider = null;
        try {
            provider = (TTSProviderManager) provIter.next();

            if (log.isEnabled(LogLevels.DEBUG)) {
                log.debug("SSMRCPTTS:startMonitor - Starting Monitor for- " + provider);
            }

            provider.monitor();
        }
        catch (Exception ex) {

            String prName = "";

            if (provider != null) {
                prName = provider.getMRCPProviderName();
            }

            log.log("SUBSYSTEM_MRCP_TTS_START_MONITOR_FAILED", new Object[] {prName, ex});
        }
    }
    }

    /**
     * Starts monitoring one manager; an unknown name does nothing and any failure is logged with
     * the requested name.
     */
    private void startMonitor(String name) {

	try {
    	if (mrcpTTSProviderMgrs.containsKey(name)) {
            TTSProviderManager provider = (TTSProviderManager) mrcpTTSProviderMgrs.get(name);

        	if (provider != null) {
        		if (log.isEnabled(LogLevels.DEBUG)) {
        			log.debug("SSMRCPTTS:startMonitor - Starting Monitor for- " + provider);
				}

				provider.monitor();
	        }
    	}
	}
	catch (Exception ex) {
        log.log("SUBSYSTEM_MRCP_TTS_START_MONITOR_FAILED", new Object[] {name, ex});
	}
    }

    private void registerProviders() {
    	try {
    		Set providerMgrNameSet = mrcpTTSProviderMgrs.keySet();
    		Iterator providerMgrNameIter = providerMgrNameSet.iterator();
    	}
    	catch (Exception e) {
    		if (log.isEnabled(DEBUG)) {
    			log.debug("SSMRCPTTS: registerProviders(), Failed to register Provider " + e);
    		}
    	}
    }


    /**
     * Deregisters each prompt provider and destroys the manager with the same name. The whole loop
     * shares one try block, so the first exception stops the remaining providers and is logged
     * with the name being processed.
     */
    private void deregisterProviders() {
    	String providerName = "";

    	try {
    		Set providerNameSet = mrcpTTSProviders.keySet();
    		Iterator providerNameIter = providerNameSet.iterator();

    		while (providerNameIter.hasNext()) {
	    		providerName = (String) providerNameIter.next();

		    	MrcpTTSPromptProviderImpl provider =
	             (MrcpTTSPromptProviderImpl)mrcpTTSProviders.get(providerName);
	                provider.deregister();
                TTSProviderManager provMgr = (TTSProviderManager)mrcpTTSProviderMgrs.get(providerName);
                provMgr.destroy();
    		}
    	}
    	catch (Exception e) {
    		log.log("SUBSYSTEM_MRCP_TTS_DEREG_PRVD_FAILED", new Object[] {providerName, e });
    	}
    }

    // ------------------------------------------------------------------
    // High availability support

    /**
     * This method is called whenever the state of a provider changes.
     * The provider is in one of three states:
     * i)   All the servers in the group are out of service.
     * ii)  The provider is partially available.
     * iii) The provider is available.
     *
     */
    public void providerStatusChanged(String providerName, int oldState, int newState) {

	// Reports are handled only for managers already in the map; a report arriving before
	// addMRCPProviderMgr puts the manager in is dropped, and providerAdded then counts the state
	// read after the put.
	if (mrcpTTSProviderMgrs.containsKey(providerName)) {
            if (log.isEnabled(LogLevels.DEBUG)) {
        	log.debug(
        		"SSMRCPTTS:providerStatusChanged - received status for provider- "
        		+ providerName + " OldState-"
        		+ MRCPProviderManager.stateToString(oldState)
        		+ " NewState-" + MRCPProviderManager.stateToString(newState)
        	);
	    }

	    // A newState other than these three changes no counter and does not recalculate the
	    // subsystem state.
	    if (newState == OUTOFSERVICE_STATE) {
		providerOutOfService(providerName, oldState);
	    } else if (newState == PARTIALSERVICE_STATE) {
		providerPartialService(providerName, oldState);
	    }
	    else if (newState == INSERVICE_STATE) {
		providerInService(providerName, oldState);
	    }
	}
	else {
            if (log.isEnabled(LogLevels.DEBUG)) {
            	log.debug(
            		"SSMRCPTTS:providerStatusChanged - received status for provider not in map yet. Ignore: provider- "
            		+ providerName
					+ " OldState-" + MRCPProviderManager.stateToString(oldState)
            		+ " NewState-" + MRCPProviderManager.stateToString(newState)
            	);
	    }
	}
    }


    /**
     * Moves one manager into the out-of-service count based on where it was; from any other old
     * state, such as NULL_STATE, nothing changes, matching providerAdded, which already counted a
     * manager with an unknown state as out of service.
     */
    private void providerOutOfService(String providerName, int oldState) {

	switch(oldState) {
	case PARTIALSERVICE_STATE: psProviderCount--;
				      	oosProviderCount++;
				      	break;
	case INSERVICE_STATE: 		oosProviderCount++;
				      	break;
	default:
        if (log.isEnabled(LogLevels.DEBUG)) {
            log.debug(
            	"SSMRCPTTS:providerPartialService - NULL_STATE --> OUTOFSERVICE_STATE for Provider Name="
            		+ providerName);
	        }
	        break;
	}

    if (log.isEnabled(LogLevels.DEBUG)) {
    	log.debug("SSMRCPTTS:providerOutOfService - Provider Name=" + providerName);
	}

	processProviderTransition();
    }

    /**
     * Moves one manager into the partial-service count; an unknown old state is handled like
     * OUTOFSERVICE_STATE, taking the manager off the out-of-service count that providerAdded put
     * it in. Example: oos 2 and ps 0 for 3 managers; one going from NULL_STATE to partial gives
     * oos 1 and ps 1, so the subsystem is PARTIAL_SERVICE.
     */
    private void providerPartialService(String providerName, int oldState) {
	switch(oldState) {
	case INSERVICE_STATE: 		psProviderCount++;
				      	break;
	case OUTOFSERVICE_STATE: 	psProviderCount++;
					oosProviderCount--;
					break;
	default:
					psProviderCount++;
					oosProviderCount--;
            if (log.isEnabled(LogLevels.DEBUG)) {
            	log.debug(
            		"SSMRCPTTS:providerPartialService - NULL_STATE --> PARTIALSERVICE_STATE for Provider Name="
                    + providerName
                );
			}
	}

    if (log.isEnabled(LogLevels.DEBUG)) {
    	log.debug("SSMRCPTTS:providerPartialService - Provider Name=" + providerName);
	}

	processProviderTransition();
    }

    /**
     * Removes one manager from whichever count it was in; an unknown old state is treated as out
     * of service. Example: 2 managers with oos 1 and ps 0; the out-of-service one coming into
     * service leaves both counters at 0, so the subsystem becomes IN_SERVICE.
     */
    private void providerInService(String providerName, int oldState) {
	switch(oldState) {
	case OUTOFSERVICE_STATE: oosProviderCount--;
				       break;
	case PARTIALSERVICE_STATE: psProviderCount--;
				       	break;
	default: oosProviderCount--;
        if (log.isEnabled(LogLevels.DEBUG)) {
            log.debug(
                "SSMRCPTTS:providerPartialService - NULL_STATE --> INSERVICE_STATE for Provider Name="
            		+ providerName
            );
		}
	}

    if (log.isEnabled(LogLevels.DEBUG)) {
    	log.debug("SSMRCPTTS:providerInService - Provider Name=" + providerName);
	}

	processProviderTransition();
    }


    /**
     * Counts a newly added manager by its initial state: in service adds nothing, and any unknown
     * state counts as out of service.
     */
    private void providerAdded(String providerName, int state) {

	switch(state) {
	case OUTOFSERVICE_STATE: 	oosProviderCount++;
				      	break;
	case PARTIALSERVICE_STATE: psProviderCount++;
				      	break;
	case INSERVICE_STATE: 		break;
	default: 					oosProviderCount++;
        if (log.isEnabled(LogLevels.DEBUG)) {
            log.debug(
            	"SSMRCPTTS:providerAdded - provider " +
				"with NULL_STATE added for Provider Name=" + providerName
            );
		}
	}

    if (log.isEnabled(LogLevels.DEBUG)) {
    	log.debug(
    		"SSMRCPTTS:providerAdded - Provider Name=" + providerName
    	);
	}

	processProviderTransition();
    }

    private void providerRemoved(String providerName, int state) {

	switch(state) {
	case OUTOFSERVICE_STATE:       oosProviderCount--;
				      	break;
	case PARTIALSERVICE_STATE: psProviderCount--;
				      	break;
	case INSERVICE_STATE:	 	break;
	default: 					oosProviderCount--;
        if (log.isEnabled(LogLevels.DEBUG)) {
            log.debug(
            	"SSMRCPTTS:providerRemoved - provider with NULL_STATE removed for Provider Name="
            		+ providerName
            	);
		}
    }


    if (log.isEnabled(LogLevels.DEBUG)) {
    	log.debug(
    		"SSMRCPTTS:providerRemoved - Provider Name=" + providerName);
	}

	processProviderTransition();
    }

    /**
     * Derives the aggregate state from the counters and the manager map size, checked in this
     * order: no managers gives NOT_CONFIGURED, all managers out of service gives OUT_OF_SERVICE,
     * any partial or out-of-service manager gives PARTIAL_SERVICE, and otherwise IN_SERVICE.
     * Example: 3 managers with oos 3 give OUT_OF_SERVICE, while oos 1 and ps 0 give
     * PARTIAL_SERVICE. setState is called only when the aggregate value changes, so NOT_CONFIGURED
     * and OUT_OF_SERVICE, which share OUTOFSERVICE_STATE, do not replace each other here.
     */
    private void processProviderTransition() {

	// After destroy the counters may still move, but the subsystem state is left alone.
	if (bDestroy) { // Nothing to do
		return;
	}

    int iOldState = nSSState;

	int numProviders = mrcpTTSProviderMgrs.size();

    int tempSSState;

    // nSSState tracks the aggregated provider state, tempSSState the matching subsystem state
    if (numProviders == 0) {
        nSSState    = OUTOFSERVICE_STATE;
        tempSSState = WFSubsystem.STATE.NOT_CONFIGURED;
    } else if (oosProviderCount == numProviders) {
        nSSState    = OUTOFSERVICE_STATE;
        tempSSState = WFSubsystem.STATE.OUT_OF_SERVICE;
    } else if ((psProviderCount > 0) || (oosProviderCount > 0)) {
        nSSState    = PARTIALSERVICE_STATE;
        tempSSState = WFSubsystem.STATE.PARTIAL_SERVICE;
	      }
	else {
	    nSSState    = INSERVICE_STATE;
	    tempSSState = WFSubsystem.STATE.IN_SERVICE;
	}

    if (log.isEnabled(LogLevels.DEBUG)) {
        log.debug(
            "SSMRCPTTS:processProvTrans - #OOS providers="
            	+ oosProviderCount + " #PS providers="
            	+ psProviderCount + " Out of " + numProviders + " providers"
        );
	}

	if (nSSState != iOldState) {
		setState(tempSSState);
	}
    }


    /**
     * Execute the command with the given thread from thread pool
     *
     * @param mnemonic The current call mnemonic
     * @param command  The Runnable command to be invoked by the thread
     */
    public void execute(String mnemonic, Runnable command) throws InterruptedException {
		// Hands the command to the pooled executor tagged with the call mnemonic; this needs init
		// to have created the pool.
		poolExecutor.execute(mnemonic,command);
    }

    /**
     * Dynamic creation of a vendor configuration is not supported;
     * the provider has to be reloaded.
     */
    public void configCreated(final ConfigEvent event) {

		// Changes nothing: no map, counter or state is touched.
		if (log.isEnabled(LogLevels.DEBUG)) {
		    log.debug("SSMRCPTTS:configCreated - dynamic group creations are not supported."
		    		+ " Please reload the Provider"
		    );
		}
    }

    /**
     * Dynamic modification of a vendor configuration is not supported;
     * the provider has to be reloaded.
     */
    public void configModified(final ConfigEvent event) {

        // Like configCreated, this only logs and leaves the maps and counters untouched.
        if (log.isEnabled(LogLevels.DEBUG)) {
        	log.debug("SSMRCPTTS:configModified - dynamic provider modifications are not supported."
    		+ " Please reload the Provider"
    		);
        }
    }

    /**
     * Dynamic deletion of a vendor configuration is not supported;
     * the provider has to be reloaded.
     */
    public void configDeleted(final ConfigEvent event) {

	if (log.isEnabled(LogLevels.DEBUG)) {
	    log.debug("SSMRCPTTS:configDeleted - dynamic provider deletions are not supported."
	    		+ " Please reload the Provider"
	    );
	}
    }

    /**
     * Reloads the provider of the given config. It first deletes the Provider
     * and its Provider Manager from cache and then creates completely new
     * objects and starts monitoring them.
     *
     * @param event -ConfigEvent instance
     */
    public void configRefresh(final ConfigEvent event) {
	// Kept as unknown for the failure log if the event's config cannot be read or cast.
	String name = "unknown";
	// Checked once without the lock to skip waiting for _lock, and again inside it because destroy
	// may set the flag in the meantime.
	if (bDestroy) {
        if (log.isEnabled(LogLevels.DEBUG)) {
        log.debug(
            "SSMRCPTTS:reloadProvider - Destroy was called earlier. So ignoring call to reloadProvider"
        );
		}
		return;
	}

    if (log.isEnabled(LogLevels.DEBUG)) {
    	log.debug("Reloading Providers");
	}

	synchronized (_lock) {
		if (bDestroy) {
            if (log.isEnabled(LogLevels.DEBUG)) {
                log.debug("SSMRCPTTS:reloadProvider - Destroy was called earlier. So ignoring call to reloadProvider");
            }
			return;
		}

        if (log.isEnabled(LogLevels.DEBUG)) {
            log.debug("Started Reloading Provider");
		}

		try {
		    MRCPTTSProviderConfig providerConfig =
                (MRCPTTSProviderConfig)event.getConfig();
		    name = providerConfig.getProviderName();

		    // Deregisters and drops the old prompt provider so that initMRCPProviderMgr below
		    // builds a fresh one.
		    clearProvider(name);
		    TTSProviderManager provMgr = (TTSProviderManager)mrcpTTSProviderMgrs.get(name);

		    if (provMgr != null) {
     			// The manager is destroyed but left in the map, so initMRCPProviderMgr finds it,
     			// re-initialises the same object with the new config and does not call
     			// providerAdded; the counters keep its earlier state.
     			provMgr.destroy();
     	    }

			// Monitoring restarts only when the reload returned true and the manager is still in
			// the map.
			if (initMRCPProviderMgr(name) == true) {
				provMgr = (TTSProviderManager)mrcpTTSProviderMgrs.get(name);

				if (provMgr != null) {
                    startMonitor(name);
                }
            }
		}
		catch (Exception e) {
            log.log("SUBSYSTEM_MRCP_TTS_RELOAD_PRVD_FAILED",
            	new Object[] {
            		"reloadProvider",
            	    name,
            	    e
            	}
            );
		}
	}
    }


    /**
     * Rebuilds every provider from config after waiting about four seconds in two sleeps; an
     * interrupted sleep is only logged and the reload continues. Under _lock it drops all prompt
     * providers and managers, sets NOT_CONFIGURED, resets the counters and the aggregate state,
     * then loads and monitors the providers again.
     */
    public void configRefreshAll(final ConfigEvent event){

	try{
	   if (log.isEnabled(LogLevels.DEBUG)) {
              log.debug("SSMRCPTTS:configRefreshAll:waiting");
            }
	   Thread.sleep(1000);
	}catch(InterruptedException e){
	    if (log.isEnabled(LogLevels.DEBUG)) {
               log.debug("SSMRCPTTS:configRefreshAll : wait interrupted"+ e);
            }
	}

	if (bDestroy) {
		if (log.isEnabled(LogLevels.DEBUG)) {
            log.debug("SSMRCPTTS:reloadProvider - Destroy was called earlier. So ignoring call to reloadProvider");
        }
		return;
	}
	try {
		if (log.isEnabled(LogLevels.DEBUG)) {
            log.debug("SSMRCPTTS:reloadProvider - Waiting for server and provider status to complete, if pending");
        }
		Thread.sleep(3000);	// Wait for server and provider status to complete if pending
	}
	catch (InterruptedException e) {
		if (log.isEnabled(LogLevels.DEBUG)) {
            log.debug("SSMRCPTTS:reloadProvider - Waiting for server and provider status failed");
        }
	}

    if (log.isEnabled(LogLevels.DEBUG)) {
    	log.debug("Reloading all providers");
	}

	synchronized (_lock) {
		if (bDestroy) {
            if (log.isEnabled(LogLevels.DEBUG)) {
                log.debug("SSMRCPTTS:reloadProvider - Destroy was called earlier. So ignoring call to reloadProvider");
            }
			return;
		}

		try {
			// Prompt providers are cleared first, then the managers they wrap.
			clearProviders();
			clearProviderMgrs();
                // Setting NOT_CONFIGURED directly covers a config with no providers, because
                // processProviderTransition is then never called.
                setState(WFSubsystem.STATE.NOT_CONFIGURED);
                // Resetting after clearing means the first providerAdded call starts from zero
                // counts and sees a changed aggregate state. Example: one manager added out of
                // service gives oos 1 of 1; OUTOFSERVICE_STATE differs from NULL_STATE, so the
                // state moves from NOT_CONFIGURED to OUT_OF_SERVICE.
                nSSState = NULL_STATE;
                oosProviderCount = 0;
                psProviderCount  = 0;

                if (initMRCPProviderMgrs() == true) {
                    startMonitor();
                }
            }
		catch (Exception e) {
            log.log("SUBSYSTEM_MRCP_TTS_RELOAD_PRVD_FAILED",
            	new Object[] {
            		"reloadAllProviders",
            		"All Providers",
            		e
            	}
            );
		}
	}
    }

    /**
     * Free up all cached resources for a given provider.
     */
    public void clearProvider(String name) {
	   if (log.isEnabled(LogLevels.DEBUG)) {
      	log.debug("SSMRCPTTS: clearProvider(), Clearing cache for Provider:"+name);
	   }

	   try {
		// An unknown name is only logged; if deregister throws, the failure is logged and the
		// entry stays in the map, because remove is skipped.
		if (mrcpTTSProviders.containsKey(name)) {
		    MrcpTTSPromptProviderImpl provider =
	                (MrcpTTSPromptProviderImpl) mrcpTTSProviders.get(name);
		    provider.deregister();
		    mrcpTTSProviders.remove(name);
		    provider = null;
		}
		else {
		    if (log.isEnabled(LogLevels.DEBUG)) {
				log.debug("SSMRCPTTS: clearProvider(), PPImpl list does not contain provider: ", name);
		    }
		}
	   }
	   catch (Exception e) {
	        log.log("SUBSYSTEM_MRCP_TTS_CLEAR_PRVD_FAILED",
	        	new Object[] {
	        		name,
	        		e
	        	}
	        );
	    }
    }

    /**
     * Free up all cached resources for all providers.
     */
    public void clearProviders() {
    	if (log.isEnabled(LogLevels.DEBUG)) {
    		log.debug("SSMRCPTTS: clearProviders(), Clearing cache for all Providers");
    	}

        try {
              // The first exception from any deregister stops the loop and skips the clear,
              // leaving all entries in the map.
              Set providerNameSet = mrcpTTSProviders.keySet();
    		  Iterator providerNameIter = providerNameSet.iterator();

    		  while (providerNameIter.hasNext()) {
    			  String providerName = (String) providerNameIter.next();
                  MrcpTTSPromptProviderImpl provider =
                      (MrcpTTSPromptProviderImpl) mrcpTTSProviders.get(providerName);
                  provider.deregister();

                  provider = null;
              }

              mrcpTTSProviders.clear();
     	}
    	catch (Exception e) {
            log.log("SUBSYSTEM_MRCP_TTS_CLEAR_PRVD_FAILED",
            	new Object[] {
            		"All providers",
            		e
            	}
            );
    	}
    }

    /**
     * Free up all cached resources for all providermanagers.
     */
    public void clearProviderMgrs() {
		if (log.isEnabled(LogLevels.DEBUG)) {
	    	log.debug("SSMRCPTTS: clearProviders(), Clearing cache for all Provider Mgrs");
		}

    	// Each manager is destroyed inside its own try, so one failure does not stop the others,
    	// and the map is emptied regardless.
    	Iterator 	provIter = mrcpTTSProviderMgrs.values().iterator();

    	while (provIter.hasNext()) {
    		TTSProviderManager providerMgr = null;
    		try {
    			providerMgr = (TTSProviderManager) provIter.next();
        		if (log.isEnabled(LogLevels.DEBUG)) {
        			log.debug("SSMRCPTTS:clearProviderMgrs - Clearing cache for- " + providerMgr);
        		}

        		providerMgr.destroy();
                providerMgr = null;
    		}
    		catch (Exception ex) {

    			String prName = "";

    			if (providerMgr != null) {
    				prName = providerMgr.getMRCPProviderName();
    			}

    			log.log("SUBSYSTEM_MRCP_TTS_CLEAR_PRVDMGR_FAILED", new Object[] {prName, ex});
    		}
    	}

    	mrcpTTSProviderMgrs.clear();
    }

    /**
     * Returns the provider status.
     *
     * @param name Name of the provider.
     */
    public Integer getProviderStatus(String name) {
    	// Taking _lock makes a status query wait for any reload in progress.
    	synchronized (_lock) {
	    if (mrcpTTSProviderMgrs.containsKey(name)) {
            TTSProviderManager provider = (TTSProviderManager) mrcpTTSProviderMgrs.get(name);
            if (log.isEnabled(LogLevels.DEBUG)) {
                log.debug(
                    "SSMRCPTTS: getProviderStatus() - Provider name="
                    + name
                    + " Status=" + provider.getStateString()
                );
			}
                // A manager with no servers reports -1, the same value as an unknown name.
                if (provider.isProviderEmpty() == true) {
                    if (log.isEnabled(LogLevels.DEBUG)) {
                	log.debug("SSMRCPTTS: isProviderEmpty: true : Provider holds no servers");
			}
			return -1;
		} else {
                    if (log.isEnabled(LogLevels.DEBUG)) {
                	log.debug("SSMRCPTTS: isProviderEmpty: is not true : Provider has servers");
			}
			// Otherwise the manager's own state is returned, boxed into an Integer.
			return provider.getState();
                }
            }
	    else {
            if (log.isEnabled(LogLevels.DEBUG)) {
                log.debug("SSMRCPTTS: getProviderStatus() - Error Provider name=" + name + " NOT FOUND");
		}
	    }
	}

	return -1;
    }

    /**
     * Returns the server status.
     *
     * @param serverName Name of the server.
     * @param provName   Name of the provider.
     */
    public Integer getServerStatus(String serverName, String provName) {
	// Returns the named server's state from the named provider's manager, or -1 when either the
	// provider or the server is not found.
	synchronized (_lock) {
            if (mrcpTTSProviderMgrs.containsKey(provName)) {
                TTSProviderManager provider = (TTSProviderManager) mrcpTTSProviderMgrs.get(provName);
                MRCPServer server = provider.getServer(serverName);

                if (server != null) {
                   if (log.isEnabled(LogLevels.DEBUG)) {
                       log.debug("SSMRCPTTS: getServerStatus() - Provider name=" + provName
                           + " Server name=" + serverName + " Status=" + server.getStateString());
		   }
                   return server.getState();
                }
		else {
		    if (log.isEnabled(LogLevels.DEBUG)) {
			log.debug("SSMRCPTTS: getServerStatus() - Provider name=" + provName
                           + " Server name=" + serverName + " ERROR - No server with the specified name was found");
		    }
		}

	    }
	    else {
		if (log.isEnabled(LogLevels.DEBUG)) {
		    log.debug("SSMRCPTTS: getServerStatus() - Provider name=" + provName
                        + " Server name=" + serverName + " ERROR - No Provider with the specified name was found");
		}
	    }
	}

	return -1;
    }

    /**
     * Only writes the provider name to the debug log; nothing from data is stored in this object.
     */
    private void readTTSProviderData(
    		MRCPTTSProviderConfig data) {


        if (log.isEnabled(LogLevels.DEBUG)) {
		    log.debug("MRCP provider name: " + data.getProviderName());
	    }
    }

	private void initRemoteObj() throws WFSubsystemException {

        if (log.isEnabled(LogLevels.DEBUG)) {
            log.debug("MRCP TTS Subsystem initializing RemoteObj  - ");
        }

        try {
            String serverName = null;
            int serverPort = 6999;
            try {
                serverName = InetAddress.getLocalHost().getHostAddress();
            } catch (Exception e) {
                serverName = "127.0.0.1";
            }

            RemoteSubsystemTTSIntf remoteObj = null;
            remoteObj = new RemoteSubsystemTTSImpl();
   		    LocateRegistry.getRegistry(serverName, serverPort).rebind(
   		      "com.cisco.wf.subsystems.mrcp.tts.remote.RemoteSubsystemTTS",
   		      remoteObj);
		 } catch (RemoteException e) {
	         if(log.isEnabled(LogLevels.DEBUG)){
			 log.debug("MRCP TTS Subsystem initRemoteObj failed - " + e.getMessage());
   		 }
	}
    }

    public static void main(String argv[]) throws Exception {

    }

	private void setMrcpVersion(int mrcpVersion) {
		this.mrcpVersion = mrcpVersion;
	}

	public int getMrcpVersion() {
		return mrcpVersion;
	}

	/**
	 * Null unless MRCPv2 was configured in init or a map was set through setContainerMap.
	 */
	public Map<String, MrcpTTSContainer> getContainerMap() {
		return containerMap;
	}

	public void setContainerMap(Map<String, MrcpTTSContainer> containerMap) {
		this.containerMap = containerMap;
	}

	/**
	 * Returns and removes the container stored for callId, so a second call for the same id
	 * returns null; it also returns null when no map exists.
	 */
	public MrcpTTSContainer getAndRemove(String callId) {

		if (containerMap != null) {
			MrcpTTSContainer ttsContainer = containerMap.remove(callId);

			return ttsContainer;
		}

		return null;
	}
}
