package com.cisco.wf.subsystems.mrcp.asr;

import com.cisco.channel.Channel;
import com.cisco.channel.Group;
import com.cisco.channel.GroupEvent;
import com.cisco.channel.GroupListener;
import com.cisco.cluster.Cluster;
import com.cisco.config.Config;
import com.cisco.config.ConfigEvent;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigListener;
import com.cisco.crs.cluster.config.ClusterSpecificConfig;
import com.cisco.crs.mrcp.asr.MRCPASRDialogChannelType;
import com.cisco.crs.mrcp.asr.MRCPASRDialogGroupConfig;
import com.cisco.crs.mrcp.asr.MRCPASRProviderConfig;
import com.cisco.dialog.DialogChannel;
import com.cisco.executor.Executor;
import com.cisco.executor.PooledExecutor;
import com.cisco.executor.QueuedExecutor;
import com.cisco.jasmin.impl.ds.log.StackLog;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.mrcp.MRCPException;
import com.cisco.wf.mrcp.MRCPExecutorPool;
import com.cisco.wf.mrcp.MRCPProviderListener;
import com.cisco.wf.mrcp.MRCPProviderManager;
import com.cisco.wf.mrcp.MRCPServer;
import com.cisco.wf.mrcp.SubSystemMRCPProperties;
import com.cisco.wf.mrcp.asr.Constants;
import com.cisco.wf.mrcp.asr.channel.MRCPDialogChannel;
import com.cisco.wf.mrcp.config.MRCPAdminListener;
import com.cisco.wf.mrcp.config.MRCPAdminServer;
import com.cisco.wf.mrcp.jasminProviderHandler.JasminProviderHolder;
import com.cisco.wf.subsystems.mrcp.asr.remote.RemoteSubsystemASRImpl;
import com.cisco.wf.subsystems.mrcp.asr.remote.RemoteSubsystemASRIntf;
import com.cisco.wfapi.subsystem.WFGenericSubsystem;
import com.cisco.wfapi.subsystem.WFSubsystem;
import com.cisco.wfapi.subsystem.WFSubsystemException;

import java.io.IOException;
import java.net.InetAddress;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * MRCP ASR Subsystem.
 * 
 * Manages the ASR Providers together with their dialog Groups and Channels,
 * and derives the Subsystem state from the states of the Providers.
 * 
 * Provider configurations can be reloaded through the admin server. While a
 * reload is in progress it holds the reload lock, and the Subsystem reloads
 * its own configuration.
 * 
 * @see Group, Channel 
 */
public class SubsystemMRCPASR 
	extends WFGenericSubsystem
	implements Constants, 
			   LogLevels, 
			   LogRealTimeFailures, 
			   Mnemonics, 
               ConfigListener, 
               GroupListener, 
               MRCPExecutorPool,
               MRCPProviderListener,
               MRCPAdminListener
{

    private static final String PROVIDER_NAME = 
        "Speech Works MRCP 1";
    private static final String VENDOR_NAME = "SpeechWorks";
    
	/**
	 * Assigned in init(). Static so that getMRCPGroupFromGroup() and getTracingLog() can use it.
	 */
	public static Log log = null;
	/**
	 * Provider managers keyed by provider name. processProviderTransition() takes the number of
	 * Providers from this map.
	 */
	private Map mrcpASRProviders = 
        Collections.synchronizedMap(new HashMap(2));
    private Executor poolExecutor = null;
    private Executor executor = null;
    /**
     * -1 is none of the values processProviderTransition() records, so its first call always
     * reaches setState().
     */
    private int nSSState = NULL_STATE; // start and end in same way!!!
    private int oosProviderCount = 0;
    /**
     * These count the Providers that are out of service and in partial service; in-service
     * Providers are not counted. A Provider added with a state other than 1, 2 or 3 is counted as
     * out of service, and the transition methods rely on that when it leaves that state.
     */
    private int psProviderCount = 0;
    
    private int mrcpVersion = MRCPV1;
	
    private boolean bDestroy = false;
    
    /**
     * Serialises reloads, the status queries, and the setting of bDestroy in destroy().
     */
    private Object _reloadLock = new Object();
    
    private void fakeProviderConfig() 
    {
    } 
    
    //  This starts the Subsystem. It loads the configuration and
    //  starts asserting all the various Provider and Group states based
    //  upon instrumentation within the MRCP Stack.
    //  
	public void init() throws WFSubsystemException 
    {
        executor = new QueuedExecutor("CONFIG",
                "MIVR",
                "SS_MRCP_ASR");
    	
    	if( getState() == WFSubsystem.STATE.OUT_OF_SERVICE ) 
        { 
            log.log("SS_ALREADY_INIT", new Object[]
                { getInfo() });
    		return; 
    	}
    	
    	super.init();
  		log = Log.getLog( "SS_MRCP_ASR" );
        
		try 
        { 
			setState(WFSubsystem.STATE.INITIALIZING);
         
			try 
            {
                // Register the Admin Server so that it can be used to reload
                // Provider configurations
				new MRCPAdminServer( 
                    "com.cisco.wf.mrcp.asr.config.rmi", 
                    this ); 
                if ( log.isEnabled( LogLevels.DEBUG ) )
                {
                    log.debug( "SSMRCPASR: init() - Successfully resgistered" 
                    + " RMI service" ); 
                }
			}
            catch( MRCPException me ) 
            {
				log.log( "ModuleRunTimeFailure", 
                         new Object[]{ 
                            getInfo(),
                            REGISTRATION_FAILURE, "MRCP_REMOTE",me });
            
                if ( log.isEnabled( LogLevels.DEBUG ) )
                {
                    log.debug( "SSMRCPASR: init() - Error while resgistering" +
                    " RMI service" , me ); 
                }            
				// Rethrown so that the outer catch puts the Subsystem in state 5 and init() fails
				// with a WFSubsystemException.
				throw me; 
			}
			
			// register this subsystem to be called when channel group event happens
			Group.addAllGroupListener(this); // listen for all the Group State Transitions
			MRCPASRProviderConfig.addConfigListener(this); // registers with config pre/post listener

			// execute() hands commands to this executor and throws NullPointerException until it
			// has been created here.
			poolExecutor = new PooledExecutor( "MRCPListener",
                                               "MIVR",
                                               "SS_MRCP_ASR",
                                               600 ); // MRCP Specific
			((PooledExecutor)poolExecutor).waitWhenBlocked();           
            
			initRemoteObj();
            
            // Get the MRCP Version from the cluster configuration
            int version = getConfiguredMrcpVersion();
            setMrcpVersion( version );
            
            // If MRCP version 2 , initialize MRCP Provider for SIP and other objects
            // before providers and groups initialization
            SubSystemMRCPProperties sInstance = SubSystemMRCPProperties.getInstance(); 
            sInstance.setMrcpVersion( mrcpVersion );
               
            // Only version 2 sets up the SIP stack logs and the Jasmin provider; with version 1
            // none of these objects are created.
            if( MRCPV2 == mrcpVersion )
            {
                Log stackLog = Log.getLog( "SIP_STACK" );
                    
                // Set the SIP Stack Log configuration
                StackLog.addService( new JasminLogServiceImpl( stackLog ) ); 
                
                Log jasminLog = Log.getLog( "JASMIN" );
                
                // Set the Jasmine Log for framework
                com.cisco.jasmin.impl.ds.log.Log.addService( 
                    new JasminLogServiceImpl( jasminLog ) );
                
                // Instantiate the MRCP Provider and register with the SIP Stack
                JasminProviderHolder.getInstance().init( log );
                JasminProviderHolder.getInstance().getJasminProvider().
                    register( "asr" );
            } 
            
			// Order matters. modifyGroup() looks up the Provider manager by name, so Providers
			// must exist before Groups. Group states are set only after the servers are mapped to
			// the Groups, and monitoring starts last.
			if( initMRCPProviders())
            {
                initDialogCtrlGroups();
                initGroupServerMapping();
                setGroupState();
                startMonitor();
            } 
            else 
            {
                if ( log.isEnabled( LogLevels.DEBUG ) )
                {
                    log.debug( "SSMRCPASR:init - No Providers configured" +
                                " in repository. Set State to NOT CONFIGURED" ); 
                }
				setState(WFSubsystem.STATE.NOT_CONFIGURED);
			}
		} 
        catch (Exception e) 
        {
			// Any failure in init, including the admin server registration, leaves the Subsystem
			// in state 5. Coming from state 1, setState() logs no ModuleStop for it.
			setState(WFSubsystem.STATE.SHUTDOWN);
            if ( log.isEnabled( LogLevels.DEBUG ) )
            {
                log.debug( "SUBSYSTEM_MRCP_ASR_SS_INIT_FAILED" , 
                    new Object[] { e } );
            }            
			throw new WFSubsystemException(e.getMessage(), e);
		}
	}
	
/*
     This method is responsible for obtaining the configured MRCP version
     from the cluster specific configuration.
     In case of any exception occurs, MRCPv1 is used.
*/
    private int getConfiguredMrcpVersion()
    {
        int version = MRCPV1;
        try
        {
            ClusterSpecificConfig prop 
                = ClusterSpecificConfig.getClusterSpecificConfig();
            // Only the value "MRCPv2", in any letter case, selects version 2. Any other value, a
            // null value, or an exception while reading the cluster configuration keeps version 1.
            if ( "MRCPv2"
                .equalsIgnoreCase( prop.getMrcp() ) )
            {
                version = MRCPV2;
            }    
        }
        catch ( Exception ex )
        {
            if ( log.isEnabled( LogLevels.DEBUG  ) )
            {
                log.debug( "Failed to get configured MRCP version", ex );
            }
        }
        
         return version;
    }

	
	/**
	 * Any exception is logged at debug level and ends destroy(). super.destroy() runs only when
	 * every step before it succeeded.
	 */
	public final void destroy() 
    { 
        // Set a halting flag so that reload requests arriving while the
        // destroy process is in progress are ignored...
        synchronized( _reloadLock )
        {
            // This is set under _reloadLock. A reload that already holds the lock finishes before
            // destroy() goes on, and any reload that takes the lock later sees the flag and
            // returns.
            bDestroy = true;
        }
        
        try
        {
            if ( log.isEnabled( LogLevels.DEBUG ) )
            {
                log.debug( "SSMRCPASR:destroy - stopping ...");                 
            }            
            // Place the Subsystem into a shutting down state ...
            setState(WFSubsystem.STATE.SHUTTING_DOWN);
            
            // Clean up the ASR subsystem. This involves destroying the various
            // Providers and Groups ..
            clearProviderManagers();

            // stop listening for the Group State Transitions
            Group.removeAllGroupListener(this);

            Config.removeConfigListener(this); // unregisters the config listener

            if ( log.isEnabled( LogLevels.DEBUG ) )
            {
                log.debug( "SUBSYSTEM_MRCP_ASR_REMOVE_GRP_LISTENER",
                    new Object[] { "MRCP Dialog Channel" } );
            }
            if ( log.isEnabled( LogLevels.DEBUG ) )
            {
                log.debug("SSMRCPASR:destroy - ... stopped");
            }
            super.destroy();
        }
        catch( Exception e )
        {
            if ( log.isEnabled( LogLevels.DEBUG ) )
            {
                log.debug( "SSMRCPASR:destroy - Exception: " + e );
            }
        }
	}
    
    
    //
    // Clears out the ASR Provider objects - essentially wacking the 
    // server / group associations...
    //
    private void clearProviderManagers()
    {
        // Each Provider's Groups are disposed before the Provider is destroyed. A failure for one
        // Provider is logged and the other Providers are still handled. The map is emptied once
        // the loop has gone through every name; the counters are left as they are.
        try
        {
            MRCPDialogCtrlGroupImpl grp = null;
            // Dispose of all the Groups 
            Iterator provNameIter = mrcpASRProviders.keySet().iterator();
            while( provNameIter.hasNext())
            {
                String provName = (String) provNameIter.next();
                try
                {

                    // get groups (if any) for this provider and dispose group states 
                    Iterator  groups
                        = Group.getGroups(provName);
                    while( groups.hasNext())
                    {
                        grp =  (MRCPDialogCtrlGroupImpl)groups.next();
                        if(grp != null)
                        {
                            try
                            {
                                grp.setGrpStateToDispose();
                                log.log("SUBSYSTEM_MRCP_ASR_DISPOSE_GRP",
                                        new Object[] { Integer.valueOf(grp.getId()) });
                            }
                            catch( Exception e )
                            {
                                log.log( "SUBSYSTEM_MRCP_ASR_DISPOSE_GRP_FAILED", 
                                    new Object[] { Integer.valueOf( grp.getId() ), e });
                            }
                        }// end if group 
                    } // end while group
                    
                    // Remove the Provider manager
                    ASRProviderManager provider = 
                        (ASRProviderManager)mrcpASRProviders.get(provName);
                    provider.destroy();
                }
                catch( Exception ex )
                {
                    log.log ("SUBSYSTEM_MRCP_ASR_DESTROY_PRVD_FAILED",
                        new Object[] { provName, ex });
                }
            }
            mrcpASRProviders.clear();        
        }
        catch( Exception e )
        {
            log.log( "SUBSYSTEM_MRCP_ASR_DESTROY_PRVD_FAILED",
                new Object[] { "", e });
        }
    }
    
	public String getInfo() 
    { 
        return "MRCP ASR Subsystem"; 
    }
    
    //
    // This is where the Subsytem's behavior is synchronized to the states
    // of the various Providers...
    //
    public void providerStatusChanged( String providerName,int oldState, 
        int newState )
    {
        // If the provider state reported is stale for some reason, based upon
        // the fact that it is no longer in the collection of ASR providers, it
        // most likely indicates that a reconfiguration of the providers is 
        // taking place
        //
        if ( mrcpASRProviders.containsKey( providerName ) )
        {
            // Reports for names not in mrcpASRProviders are dropped, so a Provider is counted only
            // once addMRCPProvider() has put it in the map. Group states are updated before the
            // counters and the Subsystem state. A new state other than 1, 2 or 3 changes neither
            // the Groups nor the counters.
            if ( log.isEnabled( LogLevels.DEBUG  ) )
            {
                log.debug( "SSMRCPASR:providerStatusChanged - received status" 
                + " for provider- " +  providerName
                + " OldState-"      + MRCPProviderManager.stateToString(oldState)                    
                + " NewState-"      + MRCPProviderManager.stateToString(newState));
            }
    
            // update for any corresponding change in group states 
            updateGroupState(providerName, oldState, newState);
            
            if( newState == OUTOFSERVICE_STATE )
            {
                providerOutOfService( providerName, oldState );
            }
            else if( newState == PARTIALSERVICE_STATE )
            {
                providerPartialService( providerName, oldState );
            }
            else if( newState == INSERVICE_STATE )
            {
                providerInService( providerName, oldState );
            }
        }
        else
        {
            if ( log.isEnabled( LogLevels.DEBUG  ) )
            {
                log.debug( "SSMRCPASR:providerStatusChanged - received status" 
                + " for provider not in map yet. Ignore: provider- " 
                +  providerName + " OldState-" 
                + MRCPProviderManager.stateToString(oldState)                    
                + " NewState-"  
                + MRCPProviderManager.stateToString(newState));
            }
        }
    } // providerStatusChanged

    //
    // This method works in concert with the providerPartialService() method
    // to control whether or not the subsystem is available for use...
    //
    private void providerOutOfService( String providerName, int oldState )
    {
        // Update the provider tracking info...
        switch ( oldState )
        {
            // Leaving partial service moves one count from psProviderCount to oosProviderCount.
            // Leaving in service only adds to oosProviderCount, because in-service Providers are
            // not counted.
            case PARTIALSERVICE_STATE :{
                psProviderCount = psProviderCount-1; // One less partial service
                oosProviderCount++; // One more out of service
                break;
            }
            case INSERVICE_STATE : {
                oosProviderCount++; // One more out of service
                break;
            }
            // From NULL to out of service..
            default : {
                // A Provider coming from any other state was already counted as out of service by
                // providerAdded(), so the counters stay as they are.
                if ( log.isEnabled( LogLevels.DEBUG  ) )
                {
                    log.debug( "SSMRCPASR:providerPartialService - NULL_STATE" +
                        " --> OUTOFSERVICE_STATE for Provider Name=" 
                        +  providerName );
                }
                break;
            }
        }

        // If the SubSystem must be placed OOS, here is where it will happen
        if ( log.isEnabled( LogLevels.DEBUG  ) )
        {
            log.debug( "SSMRCPASR:providerOutOfService - Provider Name=" 
            +  providerName );
        }
        processProviderTransition();
    }

    //
    // This method works in concert with the providerOutOfService() method
    // to control whether or not the subsystem is available for use...
    //
    private void providerPartialService( String providerName, int oldState )
    {
        // Update the provider tracking info...
        switch ( oldState )
        {
            case OUTOFSERVICE_STATE :{
                psProviderCount = psProviderCount+1; // One more partial service
                oosProviderCount--; // One less out of service
                break;
            }
            // Coming from in service only psProviderCount grows, since in-service Providers are
            // not counted.
            case INSERVICE_STATE : {
                psProviderCount = psProviderCount+1; // One more partial service
                break;
            }
            // From NULL to partial service..
            default : {
                // A Provider leaving any other state was counted as out of service by
                // providerAdded(), so that count moves over to partial service.
                psProviderCount++;
                oosProviderCount--; 
                if ( log.isEnabled( LogLevels.DEBUG  ) )
                {
                    log.debug( "SSMRCPASR:providerPartialService - NULL_STATE" +
                        " --> PARTIALSERVICE_STATE for Provider Name=" 
                        +  providerName );
                }
                break;
            }
        }

        // If the SubSystem must change state, here is where it will happen
        if ( log.isEnabled( LogLevels.DEBUG  ) )
        {
            log.debug( "SSMRCPASR:providerPartialService - Provider Name=" 
            +  providerName );
        }
        processProviderTransition();
    }

    //
    // This method works in concert with the providerOutOfService() method
    // to control whether or not the subsystem is available for use...
    //
    private void providerInService( String providerName, int oldState )
    {
        // Update the provider tracking info...
        switch ( oldState )
        {
            case OUTOFSERVICE_STATE :{
                oosProviderCount = oosProviderCount-1; // One less 
                break;
            }
            case PARTIALSERVICE_STATE : {
                psProviderCount = psProviderCount-1; // One less partial service
                break;
            }
            // From NULL to in service..
            default : {
                // A Provider leaving any other state was counted as out of service by
                // providerAdded(), so that count is dropped.
                oosProviderCount = oosProviderCount-1; // One less 

                if ( log.isEnabled( LogLevels.DEBUG  ) )
                {
                    log.debug( "SSMRCPASR:providerInService - NULL_STATE" +
                        " --> INSERVICE_STATE for Provider Name=" 
                        +  providerName );
                }
                break;
            }
        }

        // If the SubSystem must be placed IS, here is where it will happen
        if ( log.isEnabled( LogLevels.DEBUG  ) )
        {
            log.debug( "SSMRCPASR:providerInService - Provider Name=" 
            +  providerName );
        }
        processProviderTransition();
    }

    //
    // Process a new provider added to the mix..
    //
    private void providerAdded( String providerName, int state )
    {
        // Counts a Provider when it is put in the map. The case values must match the ones the
        // transition methods use when the Provider later leaves that state.
        switch ( state )
        {
            case OUTOFSERVICE_STATE : {
                oosProviderCount++; // One more 
                break;
            }
            case PARTIALSERVICE_STATE : {
                psProviderCount++; // One more partial service
                break;
            }
            case INSERVICE_STATE : {
                break;
            }
            // Any other state counts as out of service. The default cases of
            // providerOutOfService(), providerPartialService() and providerInService() take this
            // into account.
            default : {
                oosProviderCount++; 
                if ( log.isEnabled( LogLevels.DEBUG  ) )
                {
                    log.debug( "SSMRCPASR:providerAdded - provider with " +
                        "NULL_STATE added for Provider Name=" 
                        +  providerName );
                }
                break;
            }
        }
        
        if ( log.isEnabled( LogLevels.DEBUG  ) )
        {
            log.debug( "SSMRCPASR:providerAdded - Provider Name=" 
            +  providerName );
        }
        processProviderTransition();
    }

    //
    // Process an existing provider removed from the mix..
    //
    private void providerRemoved( String providerName, int state )
    {
        // Mirrors providerAdded(): the count taken for the given state is given back, and an
        // unknown state gives back an out-of-service count.
        switch ( state )
        {
            case OUTOFSERVICE_STATE :{
                oosProviderCount = oosProviderCount-1; // One less 
                break;
            }
            case PARTIALSERVICE_STATE : {
                psProviderCount = psProviderCount-1; // One less partial service
                break;
            }
            case INSERVICE_STATE : {
                break;
            }
            default : {
                oosProviderCount = oosProviderCount-1; // One less 

                if ( log.isEnabled( LogLevels.DEBUG  ) )
                {
                    log.debug( "SSMRCPASR:providerRemoved - provider with " +
                        "NULL_STATE removed for Provider Name=" 
                        +  providerName );
                }
                break;
            }
        }
                
        if ( log.isEnabled( LogLevels.DEBUG  ) )
        {
            log.debug( "SSMRCPASR:providerRemoved - Provider Name=" 
            +  providerName );
        }
        processProviderTransition();
    }
    
    // This method should be called any time the state of the Subsystem
    // should potentially transition...
    //
    private void processProviderTransition(
    )
    {
        // Once destroy() has set bDestroy, counter changes no longer move the Subsystem state, so
        // the shutting-down state set there stays.
        if( bDestroy )
        {
            return;
        }

        // Worked example: with 3 Providers, oosProviderCount 1 and psProviderCount 1, none of the
        // first three branches match and the Subsystem goes to partial service (nSSState 2,
        // reported state 6). With both counters at 0 it reports 2, and with oosProviderCount 3 it
        // reports 3.
        int iOldState = nSSState;
        int numProviders = mrcpASRProviders.size();
        int tempSSState;

        // nSSState records 1, 2 or 3, and tempSSState is the value handed to setState(). The empty
        // case and the all-out-of-service case both record 1.
        if ( numProviders == 0 )
        {
             // if there are 0 providers, then SS will be not configured
             nSSState = OUTOFSERVICE_STATE;  
             tempSSState = WFSubsystem.STATE.NOT_CONFIGURED;
        }
        else if (  oosProviderCount == numProviders )       
        {                               
            // out-of-service only if providers are all in
            // out-of-service 
            nSSState = OUTOFSERVICE_STATE;  
            tempSSState = WFSubsystem.STATE.OUT_OF_SERVICE;
        }
        else if( psProviderCount <= 0 
                 && oosProviderCount <= 0 )
        {
            // Subsystem will be in service only if ALL the
            // providers are in inservice:
            nSSState = INSERVICE_STATE;
            tempSSState = WFSubsystem.STATE.IN_SERVICE;
        } 
        else 
        {
            // Just partial services as atleast one of the 
            // providers is not in service
            nSSState = PARTIALSERVICE_STATE;
            tempSSState = WFSubsystem.STATE.PARTIAL_SERVICE;
        }
            
        if ( log.isEnabled( LogLevels.DEBUG  ) )
        {
            log.debug( "SSMRCPASR:processProvTrans - #OOS providers=" 
                +  oosProviderCount + " #PS providers=" + psProviderCount
                + " Out of " + numProviders + " providers");
        }
        
        // setState() is reached only when the recorded value changes, so repeated reports that
        // keep the counts in the same band do not log the state again.
        if( nSSState != iOldState )
        {
            setState( tempSSState );
        }
    }

	
	protected void setState(int state) 
    {
		int old = getState();
        try
        {
    		super.setState(state);
        }
        catch( Exception e )
        {
            if ( log.isEnabled( LogLevels.DEBUG  ) )
            {
                log.debug( "SSMRCPASR:setState - Exception: " + e );
            }
            return;
        }
		
		// Logged only when log is set and the state really changes; state 1 is the exception and
		// is logged each time it is set. If super.setState() throws, nothing is logged and the
		// exception is not passed on.
		if(log != null && (old != state || WFSubsystem.STATE.INITIALIZING == state)) 
        {
			switch(state) 
            {
				case WFSubsystem.STATE.INITIALIZING: { log.log("SS_INITIALIZING"); break; }
				case WFSubsystem.STATE.IN_SERVICE:    { 
                    log.log("SS_IN_SERVICE");
					log.log( "ModuleStart", new Object[]{ getInfo()});
                break; }
				case WFSubsystem.STATE.OUT_OF_SERVICE: {
                    log.log("SS_OUT_OF_SERVICE");
                    log.log( "ModuleRunTimeFailure", 
                             new Object[]{ 
                                getInfo(),
                                OTHER_OR_UNSPECIFIED_FAILURE,
                                "MRCP ASR Subsystem",
                                "No servers configured and reachable" } ); 
                    break; }
				case WFSubsystem.STATE.SHUTDOWN:     {
                    log.log("SS_SHUTDOWN");
                    // ModuleStop is logged only for a shutdown coming from state 4. A failed init
                    // goes from 1 to 5 and logs only SS_SHUTDOWN.
                    if ( old == WFSubsystem.STATE.SHUTTING_DOWN )
                        log.log( "ModuleStop", new Object[]{ getInfo()});
                    break; }
				case WFSubsystem.STATE.SHUTTING_DOWN: { log.log("SS_SHUTTING_DOWN"); break; }
				case WFSubsystem.STATE.PARTIAL_SERVICE: { log.log("SS_PARTIAL_SERVICE"); break; }
				default: { break; }
			}
		}
	}
	
//  This method is responsible for receiving a copy of Provider data out of the
//  ConfigurationProvider Repository and initializing the Providers within the
//  Subsystem
//  Returns true if the repository holds providers, false
//  otherwise.
	public boolean initMRCPProviders() 
    {
        // Returns true when the repository holds at least one Provider, even if creating every one
        // of them failed. Returns false when the list is null, empty or could not be read.
        Config[] providers = null;
        try
        {
            providers = MRCPASRProviderConfig.getAllMRCPASRProviders();
        }
        catch( Exception ex )
        {
            log.log ("SUBSYSTEM_MRCP_ASR_GET_PRVD_FAILED",
                        new Object[] { "initMRCPProviders", "All providers", ex });
            return false;                
        }    
        
        // check to see if all of the variables are populated properly
        if( null != providers && 0 != providers.length ) 
        {
            for( int i=0;i<providers.length;i++)
            {
                MRCPASRProviderConfig provider = (MRCPASRProviderConfig)providers[i];
                if ( log.isEnabled( LogLevels.DEBUG  ) )
                {
                    log.debug("SSMRCPASR:initMRCPProviders - Provider with " +
                    "variant " + provider.getVariant() );
                }
                
                try
                {                
                    modifyProvider( provider ); 
                }
                catch( Exception e )
                {
                    log.log("SUBSYSTEM_MRCP_ASR_CREATE_PRVD_FAILED",
                        new Object[]{ "initMRCPProviders", 
                        provider.getProviderName(), e });
                }
            }
            return true;
        } 
        if( log.isEnabled( LogLevels.DEBUG ))
        {
            log.debug( "SSMRCPASR:initMRCPProviders: List of Providers from" +
                " repository is empty." );
        }
        return false;
	} //initMRCPProviders
    
    //
    // Initialize a provider.
    //
    public boolean initMRCPProvider( String providerName ) 
    {
         // Returns false only when reading the configuration throws. A failure to create the
         // Provider is logged and still returns true.
         MRCPASRProviderConfig asrProvider  = null;
         try 
         {
            asrProvider = 
                 MRCPASRProviderConfig.getMRCPASRProvider( providerName );
         } 
         catch( Exception ex ) 
         {
            log.log ("SUBSYSTEM_MRCP_ASR_GET_PRVD_FAILED",
                        new Object[] { "initMRCPProvider", providerName, ex });
            return false;
         }
      
        if ( log.isEnabled( LogLevels.DEBUG ) )
        {
            log.debug( "SSMRCPASR:initMRCPProvider - recvd updated info" 
                + " for provider="
                + providerName 
                + " variant=" 
                + asrProvider.getVariant() );
        }

        try 
        {
            modifyProvider( asrProvider );
        }
        catch ( Exception e ) 
        {
            log.log( "SUBSYSTEM_MRCP_ASR_CREATE_PRVD_FAILED",
                new Object[]{ "initMRCPProvider", asrProvider.getProviderName(), e });
        }
        return true;
	} //initMRCPProvider
    
    //
    // Asks the repository to reetrieve all of the Groups from its perspective
    // and instantiate all of the Groups and Channels. 
    // Presumes the Providers have been loaded.
    //
    public void initDialogCtrlGroups()
    {
        // loading Group data from the repository
        Config[] currData = initReposConfig();
        
        // check to see if all of the variables are populated properly
        if( currData == null ) 
        {
			log.log( "SUBSYSTEM_MRCP_ASR_GRP_REPOSITORY_DATA_NULL", 
                new Object[]{ "initDialogCtrlGroups" });  
			return; 
        }

        for( int i=0; i < currData.length; i++ ) 
        {
        	// Null entries in the repository data are skipped.
        	if( currData[i] == null ) { continue; }

        	MRCPASRDialogGroupConfig dialogGroup = 
                (MRCPASRDialogGroupConfig)currData[i];
            try
            {
                // modifyGroup will add or update group.
                // if the group is already existed, and the number of channel 
                // is update, then modifyGroup will add/remove channel .
                modifyGroup( dialogGroup );
            }
            catch( Exception e )
            {
                log.log("SUBSYSTEM_MRCP_ASR_CREATE_GRP_FAILED",
                    new Object[]{ Integer.valueOf(dialogGroup.getId()), 
                        dialogGroup.getType(), e });
            }
        }
    }

    //
    // Asks the repository to reetrieve all of the Groups from its perspective
    // and instantiate the Groups and Channels of the given Provider. 
    // Presumes the Providers have been loaded.
    //
    private void initGroupsForProvider( String name )
    {
        // loading Group data from the repository
        Config[] currData = initReposConfig();
        
        // check to see if all of the variables are populated properly
        if( currData == null ) 
        {
			log.log( "SUBSYSTEM_MRCP_ASR_GRP_REPOSITORY_DATA_NULL", 
                new Object[]{ "initGroupsForProvider" });  
			return; 
        }

        for( int i=0; i < currData.length; i++ ) 
        {
        	if( currData[i] == null ) { continue; }

        	MRCPASRDialogGroupConfig dialogGroup = 
                (MRCPASRDialogGroupConfig)currData[i];
            try
            {
                // Only Groups whose provider name equals name are built. A Group with a null
                // provider name throws here and is logged by the catch below.
                if ( dialogGroup.getProviderName().equals( name ) )
                {
                
                    // modifyGroup will add or update group.
                    // if the group is already existed, and the number of channel 
                    // is update, then modifyGroup will add/remove channel .
                    modifyGroup( dialogGroup );
                }
            }
            catch( Exception e )
            {
                log.log("SUBSYSTEM_MRCP_ASR_CREATE_GRP_FAILED",
                    new Object[]{ Integer.valueOf(dialogGroup.getId()), 
                        dialogGroup.getType(), e });
            }
        }
    }
    
    public void initGroupServerMapping()
    {
        // Each Provider is mapped on its own; a failure is logged and the remaining Providers are
        // still mapped.
        Iterator provIter = mrcpASRProviders.values().iterator();
        
        while( provIter.hasNext() ) 
        {    
            ASRProviderManager provider = null;
            try
            {
                provider = (ASRProviderManager)provIter.next();
                provider.createGroupServerMapping();
            }
            catch( Exception ex )
            {
                if( null != provider )
                {
                    log.log( "SUBSYSTEM_MRCP_ASR_CREATE_GRP_MAP_FAILED",
                        new Object[] { provider, ex });
                }
            }
        }
    }
    
    //
    // Fire up the monitor for every provider. 
    //
    private void startMonitor()
    {
        // Each Provider is started on its own; a failure is logged and the remaining Providers are
        // still started.
        Iterator provIter = mrcpASRProviders.values().iterator();
        
        while( provIter.hasNext() )
        {
            ASRProviderManager provider = null;
            try
            {
                provider = (ASRProviderManager)provIter.next();
                if ( log.isEnabled( LogLevels.DEBUG  ) )
                {
                    log.debug( "SSMRCPASR:startMonitor - Starting Monitor for- "
                        + provider );
                }            
                
                provider.monitor(); 
            }
            catch( Exception ex )
            {
                log.log( "SUBSYSTEM_MRCP_ASR_START_MONITOR_FAILED", 
                    new Object[] { provider, ex });
            }
        }
    }
    

	private void addMRCPProvider( MRCPASRProviderConfig data )
	{
        String mrcpProviderName = data.getProviderName(); 
        // A name already present is left as it is, and its configuration is not applied again.
        if( !mrcpASRProviders.containsKey(mrcpProviderName ))
        {
            ASRProviderManager newProvider  = 
                new ASRProviderManager(data, this, log );

            // The manager is put in the map before providerAdded() runs, so
            // processProviderTransition() already counts it in mrcpASRProviders.size().
            mrcpASRProviders.put(mrcpProviderName,newProvider);
            providerAdded( mrcpProviderName, newProvider.getState());
        
            if ( log.isEnabled( LogLevels.DEBUG  ) )
            {
                log.debug( "SSMRCPASR:addMRCPProvider - added new MRCP " +
                "Provider Manager" );
            }            
        }
        else
        {
            if ( log.isEnabled( LogLevels.DEBUG  ) )
            {
                log.debug( "SSMRCPASR:addMRCPProvider - Cannot add " 
                + "Provider already exists " 
                + mrcpProviderName);
            }            
        }
	}
	
    	
	private void addGroup( MRCPASRDialogGroupConfig data ) throws WFSubsystemException
	{
        Group tempGroup = null;
		int grpId = data.getId();
        String grpType = data.getType();
		String grpProviderType = data.getProviderName();
        Integer newGrpId = Integer.valueOf( grpId );
        int nbrChannel = data.getNumChannels();
        
        String[] localesArray = data.getLocales();
        
        int defaultNoOfChannel = 900; 
        int bufferNoOfChannel = 100;
        
        ASRProviderManager asrProvider = 
            (ASRProviderManager)mrcpASRProviders.get( grpProviderType );

		MRCPDialogCtrlGroupImpl impl;
        try
        {
            impl =  new MRCPDialogCtrlGroupImpl( grpId, grpProviderType, 
                localesArray, asrProvider );
            if( log.isEnabled( LogLevels.DEBUG ))
            {
                log.debug( "SSMRCPASR:addGroup - new Group created - " + impl );
            }
            // The id is registered with the Provider manager only once, and only after the Group
            // object was built.
            if( !asrProvider.containsGroup( newGrpId ))
            {
                asrProvider.addGroup( newGrpId );
            }
		}
        catch( IllegalStateException e )
        {
            if( log.isEnabled( DEBUG ) )
            {
                log.debug( "SSMRCPASR:addGroup - Group create failed");
            }
            throw e; 
        }
        catch( IllegalArgumentException e )
        {
            if( log.isEnabled( DEBUG ) )
            {
                log.debug( "SSMRCPASR:addGroup - Group create failed");
            }
            throw e; 
        }

        // Channels are numbered from 1 to the configured count. A failing channel aborts the Group
        // with a WFSubsystemException, and the channels added before it stay in the Group. A count
        // of 0 builds a Group without channels.
        for( int i=1; i<=nbrChannel;i++)
        {
            MRCPDialogChannel aChannel = null;
            try 
            {
                aChannel = (MRCPDialogChannel)createMRCPChannel(grpType, 
                    grpProviderType, i, newGrpId, asrProvider );
            } 
            catch ( ClassCastException e ) 
            {
                throw new WFSubsystemException(e.getMessage(), e);
            } 
            catch ( WFSubsystemException e ) 
            {
                throw new WFSubsystemException(e.getMessage(), e);
            }
            
            try
            {
                ((MRCPDialogCtrlGroupImpl)impl).addChannel( aChannel );
                
                if( log.isEnabled( DEBUG ) )
                {
                    log.debug( "SUBSYSTEM_MRCP_ASR_CHANNEL_ADDED_TO_GRP",
                           new Object[] { grpType, newGrpId, Integer.valueOf(i)});
                }
            }
            catch( Throwable e )
            {
                log.log( "SUBSYSTEM_MRCP_ASR_ADD_CHANNEL_TO_GRP_FAILED", 
                        new Object[] { 
                            grpType, newGrpId, Integer.valueOf(i), e });
                throw new WFSubsystemException(e.getMessage(), e);
            }
        } // end for
	}
	
	
	private DialogChannel createMRCPChannel( 
        String type, String providerType, int id, Integer grpId, 
        ASRProviderManager provMgr ) 
            throws WFSubsystemException 
    {
		// A null type throws NullPointerException, not WFSubsystemException, so it passes the
		// WFSubsystemException handlers in addGroup() and updateGroup().
		if(type == null) {
			log.log("SUBSYSTEM_MRCP_ASR_CHANNEL_TYPE_NULL", new Object[]{Integer.valueOf(id)});
			throw new NullPointerException("channel type is null");
		}
		
		MRCPDialogChannel aChannel = null;

        try
        {            
            // The channel is built from the Provider's variant; type is used only in log messages
            // here.
            aChannel = new MRCPDialogChannel(
                provMgr.getMRCPVariant(), providerType, id, grpId, 
                    provMgr, this );           
            
            log.log("SUBSYSTEM_MRCP_ASR_CHANNEL_CREATED",
                    new Object[] {type, Integer.valueOf(id)});
            // Channels start idle right after creation.
            aChannel.setChannelStateToIdle();
        }
        catch( IllegalStateException e )
        {
            log.log("SUBSYSTEM_MRCP_ASR_CREAT_CHANNEL_FAILED",
                    new Object[] {type, e});
            throw e;
        }     

		return aChannel;
	}

    //
    // Runs the command on the pooled executor.
    public void execute(String mnemonic, Runnable command) throws InterruptedException 
    { 
        // Valid only after init() has created poolExecutor; before that the call throws
        // NullPointerException.
        poolExecutor.execute( mnemonic, command ); 
    }
    
    
    /**
     * Dynamic changes are only logged. The Provider must be reloaded through configRefresh() or
     * configRefreshAll() for them to take effect.
     */
    public void configCreated( ConfigEvent event )
    {
        if ( log.isEnabled( LogLevels.DEBUG ) )
        {
            log.debug("SSMRCPASR:configCreated - dynamic group creations " +
                "are not supported. Please reload the Provider");  
        }            
    }
     
   public void configModified( ConfigEvent event )
    {
        if ( log.isEnabled( LogLevels.DEBUG ) )
        {
            log.debug("SSMRCPASR:configModified - dynamic provider " +
            "modifications are not supported. Please reload the Provider");  
        }            
    }
    
    public void configDeleted( ConfigEvent event )
    {
        if ( log.isEnabled( LogLevels.DEBUG ) )
        {
            log.debug("SSMRCPASR:configDeleted - dynamic provider deletions" +
            " are not supported. Please reload the Provider");
        }            
    }
    
    // Dynamic reload of the provider.
    public void configRefresh( ConfigEvent event )
    {
       String name = "unknown";
       if ( bDestroy )
       {
           if ( log.isEnabled( LogLevels.DEBUG  ) )
           {
               log.debug("SSMRCPASR:reloadProvider - Destroy was called " +
                       "earlier. So ignoring call to reloadProvider");
           }
           return;
       }
        
       try
       {
           // The unlocked check above only saves taking the lock once destroy() has run. The check
           // inside the lock is the one that holds, since destroy() sets the flag under this same
           // lock.
           synchronized( _reloadLock )
           {
                // check again now that the lock is held
                if ( bDestroy )
                {
                     if ( log.isEnabled( LogLevels.DEBUG  ) )
                    {
                        log.debug("SSMRCPASR:reloadProvider - Destroy was called " +
                               "earlier. So ignoring call to reloadProvider");
                    }
                    return;
                }
               MRCPASRProviderConfig providerConfig =
                   (MRCPASRProviderConfig)event.getConfig();
               name = providerConfig.getProviderName();
               if ( log.isEnabled( LogLevels.DEBUG  ) )
               {
                   log.debug("SSMRCPASR:reloadProvider - Reloading provider ="
                         + name );
               }
               refreshProvider( name );
           }
       }
       catch( Exception e )
       {
           if ( log.isEnabled( LogLevels.DEBUG  ) )
           {
               log.debug("SSMRCPASR:reloadProvider - exception while " +
                       "reloading provider ="
                     + name, e );
           }
       }
    }
    
    /**
     * If the Provider is already managed, its Groups are disposed of and
     * the Provider destroyed. The new Provider configuration is then pulled
     * from the repository and the Provider reloaded, or created if it was
     * not managed before.
     * 
     * The groups associated with the provider are then recreated, mapped
     * to the servers and the provider monitor is started.
     * 
     * @param name 
     */
    public void refreshProvider( String name )
    {
        // configRefresh() calls this while holding _reloadLock. An existing manager is destroyed
        // and then reloaded in place, so the same object stays in mrcpASRProviders. A new one is
        // created through modifyProvider(), which also counts it through providerAdded(). Any
        // exception is logged, not thrown.
        if ( log.isEnabled( LogLevels.DEBUG  ) )
        {
            log.debug("SSMRCPASR:refreshProvider - Reloading provider: "+ name );
        }
        
        try
        {
            boolean newProvider = true;
                
            ASRProviderManager provider = 
                (ASRProviderManager)mrcpASRProviders.get(name);
            
            // If the provider is already being managed, the associated
            // Group(s) are disposed of and the provider destroyed
            if( provider != null )
            {
                newProvider = false;
                Iterator groups = Group.getGroups(name);
                MRCPDialogCtrlGroupImpl grp = null;
                while( groups.hasNext())
                {
                    grp =  (MRCPDialogCtrlGroupImpl)groups.next();
                    if(grp != null)
                    {
                        try
                        {
                            grp.setGrpStateToDispose();
                            log.log("SUBSYSTEM_MRCP_ASR_DISPOSE_GRP",
                                    new Object[] { Integer.valueOf(grp.getId()) });
                        }
                        catch( Exception e )
                        {
                            log.log( "SUBSYSTEM_MRCP_ASR_DISPOSE_GRP_FAILED", 
                                new Object[] { Integer.valueOf( grp.getId() ), e });
                        }
                    }// end if group 
                } // end while group
                provider.destroy(); 
            } // end if (provider != null)
            
            MRCPASRProviderConfig asrProvider  = null;
              try 
              {
                 asrProvider =
                      MRCPASRProviderConfig.getMRCPASRProvider( name );
              }
              catch( Exception ex )
              {
                  if ( log.isEnabled( LogLevels.DEBUG  ) )
                  {
                      log.debug("SSMRCPASR:refreshProvider - Exception in " +
                         "getting Provider data for " +
                         name, ex );
                  }            
                  return;
              }
      
            if ( log.isEnabled( LogLevels.DEBUG ) )
            {
                log.debug( "SSMRCPASR:refreshProvider - recvd updated info" 
                    + " for provider="
                    + name 
                    + " variant=" 
                    + asrProvider.getVariant() );
            }
            if( !newProvider )
            {                  
                // The existing manager keeps its place in the map, so the counters are not changed
                // for it here.
                provider.reload( asrProvider );
            }
            else
            {
                // Newly added Provider
                modifyProvider( asrProvider );
                // Read back from the map, where modifyProvider() stores the new manager.
                provider = (ASRProviderManager)
                    mrcpASRProviders.get(name);
            }
            
            // Create groups and channels for the provider
            initGroupsForProvider( name);
            
            // Associates the servers with the groups ...
            provider.createGroupServerMapping();
            setGroupState(name );
            provider.monitor();            
        }
        catch( Exception ex )
        {
            log.log ("SUBSYSTEM_MRCP_ASR_REFRESH_PRVD_FAILED",
                        new Object[] { "refreshProvider", name, ex });
        }
    }

    private void dumpASRInfo( MRCPASRProviderConfig asrProvider  )
    {
        String logStr = null;
  
        ASRProviderManager provider = null;
        provider = (ASRProviderManager)mrcpASRProviders.get( asrProvider.getProviderName() );

        if( null == provider  ) 
        {
            if ( (log.isEnabled(LogLevels.DEBUG)))
            {
                log.debug( "ERROR: Provider is null" );    
            }            
            return;
        }
        
        // create log format for more readable output
        
        String logServerStr = null;
        
        
        // Worked example: servers s1 and s2 give "s1\n\t\t\ts2\n". With no servers, logServerStr
        // stays null and prints as "null".
        List serverArray = provider.getServers();
        Iterator serverIter = serverArray.iterator();
        
        while( serverIter.hasNext() )
        {
            MRCPServer server = (MRCPServer)serverIter.next();

            if( null == logServerStr  )
            {
                logServerStr = server.toString() + "\n";
            }
            else
            {
                logServerStr = logServerStr + "\t\t\t" + server.toString() + "\n";
            }
        } // while server
    
        logStr = 
            "\n" +
            "************ASRConfig***********************" + "\n" +
            "[ASR SS:]\t\t[" + WFSubsystem.STATE.toString( super.getState())+"]"+ "\n" +     
            "[ASR Providers:]\t[" +provider.toString()+"]"+ "\n" +
            "[ASR Servers:]\t\t" + logServerStr + "\n" +
            "********************************************" ;
    
        if ( log.isEnabled( LogLevels.DEBUG) )
        {
            log.debug(logStr );             
        }
    }
    
   
    // Dynamic reload of ALL providers.
    public void configRefreshAll( ConfigEvent event )
    {
       if ( bDestroy )
       {
           if ( log.isEnabled( LogLevels.DEBUG  ) )
           {
               log.debug("SSMRCPASR:reloadAllProviders - Destroy was called " +
                       "earlier. So ignoring call to reloadAllProviders.");
           }
           return;
       }
        
       try
       {
           synchronized( _reloadLock )
           {
               // check again now that the lock is held
               if ( bDestroy )
               {
                   if ( log.isEnabled( LogLevels.DEBUG  ) )
                    {
                        log.debug("SSMRCPASR:reloadAllProviders - Destroy was called " +
                               "earlier. So ignoring call to reloadAllProviders.");
                    }
                    return;
               }
               
               if ( log.isEnabled( LogLevels.DEBUG  ) )
               {
                   log.debug("SSMRCPASR:reloadAllProviders - Reloading all providers.");
               }
           }
           // refreshProviders() is called after this lock has been released, and it takes
           // _reloadLock again after its wait.
           refreshProviders();
       }
       catch( Exception e )
       {
           if ( log.isEnabled( LogLevels.DEBUG  ) )
           {
               log.debug("SSMRCPASR:reloadAllProviders - Exception while reloading " +
                       "all providers",e);
           }
       }
    }
    
    private void refreshProviders()
    {
        // wait before reloading all the providers. There may be status updates pending..
        try
        {
            if ( log.isEnabled( LogLevels.DEBUG  ) )
            {
                log.debug("SSMRCPASR:refreshProviders - Waiting for server and provider status" +
                   " to complete, if pending");
            }            
            // The sleep runs outside _reloadLock, so getProviderStatus() and getServerStatus() are
            // not held up by the wait. An interrupt only ends the wait early; the reload still
            // goes ahead.
            Thread.sleep(3000); // 3 sec sleep
        }
        catch(InterruptedException e)
        {
            if ( log.isEnabled( LogLevels.DEBUG  ) )
            {
                log.debug("SSMRCPASR:refreshProviders - Waiting for server and provider status" +
                        " failed");
            }            
        }
        
        synchronized( _reloadLock )
        {
            // check again now that the lock is held
            if ( bDestroy )
            {
                return;
            }
            if ( log.isEnabled( LogLevels.DEBUG ) )
            {
                log.debug("SSMRCPASR:refreshProviders - Reloading all provider"); 
            }            
            
            try
            {
                // clearProviderManagers() does not touch the counters, so they are reset by hand
                // below. Otherwise the old Providers' counts would carry over into the Providers
                // added again by initMRCPProviders().
                clearProviderManagers();  
                if ( log.isEnabled( LogLevels.DEBUG  ) )
                {
                    log.debug("SSMRCPASR:refreshProviders - All Providers being " +
                    "reloaded. Set Sub System state to NOT CONFIGURED");
                }
                // This is reported while the map is empty, before any Provider is added again.
                setState(WFSubsystem.STATE.NOT_CONFIGURED);
                oosProviderCount = 0;
                psProviderCount = 0;
                nSSState = NULL_STATE;
                
                // Same order as in init(): Providers, then Groups, then the server mapping, the
                // group states and the monitors. When no Provider is configured, the state stays 7
                // as set above.
                if(initMRCPProviders())
                {
                    initDialogCtrlGroups();
                    initGroupServerMapping();
                    setGroupState();
                    startMonitor();
                }
                else
                {
                    if ( log.isEnabled( LogLevels.DEBUG  ) )
                    {
                        log.debug("SSMRCPASR:refreshProviders - No Providers configured" +
                        " in repository. Sub System stays OOS");
                    }
                }
            } 
            catch (Exception e) 
            {
                log.log("SUBSYSTEM_MRCP_ASR_REFRESH_PRVD_FAILED",
                    new Object[]{ "refreshProviders", "All providers", e });
            }
         }

    } // end refreshProviders

    public Integer  getProviderStatus(String name)
    {
        synchronized( _reloadLock )
        {           
            // Returns -1 both for an unknown Provider and for one that holds no servers; otherwise
            // it returns the manager's own state.
            if ( mrcpASRProviders.containsKey( name ) )
            {                 
                ASRProviderManager provider = (ASRProviderManager)
                    mrcpASRProviders.get(name);
                if ( log.isEnabled( LogLevels.DEBUG  ) )
                {
                    log.debug("SSMRCPASR:getProviderStatus() - Provider name="
                        + name + " Status=" + provider.getStateString());		
                }            
                if (provider.isProviderEmpty() == true) 
                {
                    if ( log.isEnabled( LogLevels.DEBUG  ) )
                    {
                        log.debug("SSMRCPASR: isProviderEmpty: true : Provider " +
                        "holds no servers" );
                    }
                    // Send the status -1 indicating that no servers were found in this
                    // running provider
                    return -1;
                }
                else
                {
                    if ( log.isEnabled( LogLevels.DEBUG  ) )
                    {
                        log.debug("SSMRCPASR: isProviderEmpty: is not true : " +
                        "Provider has servers" );
                    }
                    return provider.getState();   
                }   
            }
            else
            {
                if ( log.isEnabled( LogLevels.DEBUG  ) )
                {
                    log.debug("SSMRCPASR: getProviderStatus() - Error " +
                            "Provider name="
                        + name + " NOT FOUND" );		
                } 
                return -1;
            }
        }
    }
    
    public  Integer getServerStatus(String serverName)
    {
        // Always -1; servers are looked up only together with their Provider name.
        return  -1;
    }
    
    public  Integer getServerStatus(String serverName, String provName)
    {
        synchronized( _reloadLock )
        {   
            if ( mrcpASRProviders.containsKey( provName ) )
            {                 
                ASRProviderManager provider = (ASRProviderManager)
                    mrcpASRProviders.get(provName);
                MRCPServer server = provider.getServer( serverName );
                if ( null != server )
                {
                    if ( log.isEnabled( LogLevels.DEBUG  ) )
                    {
                        log.debug("SSMRCPASR:getServerStatus() - Provider name="
                                + provName 
                                + " Server name="
                                + serverName 
                                           + " Status=" + server.getStateString());		
                    }            
                    return server.getState();   
                }
                else
                {
                    if ( log.isEnabled( LogLevels.DEBUG  ) )
                    {
                        log.debug("SSMRCPASR:getServerStatus() - Provider name="
                                + provName 
                                + " Server name="
                                + serverName 
                                + " ERROR - No server with the specified name " +
                                "was found" );
                    } 
                    // A missing server and a missing Provider both answer 2.
                    return 2; 
                }
            }
            else
            {
                if ( log.isEnabled( LogLevels.DEBUG  ) )
                {
                    log.debug("SSMRCPASR: getServerStatus() - Provider name="
                            + provName 
                                + " Server name="
                                + serverName 
                                + " ERROR - No Provider with the specified name " +
                                "was found" );
                } 
                return 2; 
            }
        }
    }
    
	public static final Log getTracingLog() { return log; }

//  This method is called by initDialogCtrlGroups() and initGroupsForProvider().
//  It is responsible for obtaining the list of Group objects from the
//  configuration repository.
    private Config[] initReposConfig() {
        String methodName = "initReposConfig";
        Config[] asrData = null;

        try {
            // Each of the three listed exceptions is logged and gives null, which callers treat as
            // no Group data. Other exceptions are passed on.
            asrData = MRCPASRDialogGroupConfig.getAllMRCPDialogGroups();
        }
        catch (ConfigException e){
            if(log.isEnabled(LogLevels.DEBUG) ) {
                log.debug("initReposConfig(). ConfigException: " + e.toString());
            }
        }
        catch (IOException e) {
            if(log.isEnabled(LogLevels.DEBUG) ) {
                log.debug("initReposConfig(). IOException: " + e.toString());
            }
        }
        catch (ClassNotFoundException e) {
            if(log.isEnabled(LogLevels.DEBUG) ) {
                log.debug("initReposConfig(). ClassNotFoundException: " + e.toString());
            }
        }

        if ( null != asrData) {
            if(log.isEnabled(LogLevels.DEBUG) ) {
                log.debug("MRCP ASR Group repository Config data received.");
            }
        }
        else {
            if(log.isEnabled(LogLevels.DEBUG) ) {
                log.debug("MRCP ASR Group repository Config data received is null.");
            }
        }
        return asrData;
    }  // initReposConfig()

	private void removeChannel( int nbrReduced, MRCPDialogCtrlGroupImpl tempGroup )
	{ // begin  removeChannel()
		int cntRemoved = 0;

		// Holds the Group's monitor while walking its channels.
		synchronized( tempGroup ) 
		{
			Iterator chList = tempGroup.getChannels();
			DialogChannel tempChannel = null;
                        
			while( chList.hasNext()) 
			{
				tempChannel = (DialogChannel) chList.next();
                try
                {
                    ((MRCPDialogChannel)tempChannel).setChannelStateToPendingShutDown(); 
                    cntRemoved++;
                }
                catch( Exception e )
                {
                    log.log("SUBSYSTEM_MRCP_ASR_DISPOSE_CHANNEL_FAILED", new Object[] { e });
                }
                
				// The count is checked after each attempt, so at least one channel is tried
				// whenever the Group has any. Channels that fail are not counted, and the next one
				// is tried. If the Group has fewer channels than asked for, all of them are
				// marked.
				if ( cntRemoved >= nbrReduced )
				{
					return;
				}
			} // end while
		} // end synchronized tempGroup
	} // end removeChannel()

	public void groupOutOfService(GroupEvent event) {
	}
	
	public void groupInService(GroupEvent event) {
	}
	
	public void groupNotConfigured(GroupEvent event) {
	}

	public void groupPartialService(GroupEvent event) {
	}
	
	public void groupDisposed(GroupEvent event)
	{
        if ( log.isEnabled( LogLevels.DEBUG  ) )
        {
            log.debug("SSMRCPASR:groupDisposed - called.");            
        }
        
        Group group = event.getGroup ();

        if ( group != null && group instanceof MRCPDialogCtrlGroupImpl )
        {
            MRCPDialogCtrlGroupImpl mrcpGroup = (MRCPDialogCtrlGroupImpl)group;
            // Collections.synchronizedMap locks on the map object itself, so holding it keeps
            // other map operations waiting while the Group is removed from its Provider manager.
            synchronized ( mrcpASRProviders )                    
            {
                ASRProviderManager provider = mrcpGroup.getASRProviderManager();
                Integer id = mrcpGroup.getId();
                provider.removeGroup( id );
                if ( log.isEnabled( LogLevels.DEBUG ) )
                {
                    log.debug("SSMRCPASR:groupDisposed - Group " + id + " removed from"+
                          " memory.");
                }
            }
        }
	}
	
	public void groupChannelsAdded(GroupEvent event) {
	}
	
	public void groupChannelsRemoved(GroupEvent event) {
	}

  	static MRCPDialogCtrlGroupImpl getMRCPGroupFromGroup( Integer groupId )
	{
		MRCPDialogCtrlGroupImpl group = null;
		
		// Unboxing throws NullPointerException for a null groupId. A failed lookup is logged and
		// returns null.
		int id = groupId;

		try 
		{
			group = (MRCPDialogCtrlGroupImpl) Group.getGroup(MRCPASRDialogChannelType.ChannelClass,
                                id);
		}
		catch( Exception e )
		{
			log.log("SUBSYSTEM_MRCP_ASR_GET_GRP_FAILED",
				new Object[] { Integer.valueOf(id), e });
		}
		
		return group;
	}
	
	
    //
    // This method is prepared to update a group and depending on the current 
    // state and the desired (indicated by the provided data) new state will do
    // the right thing. After this method has been called
    // the ASRProviderManager should be reloaded and put back into the 
    // monitoring state...
    //
	private void updateGroup( String grpType, String providerType, int id, 
        int nbr, MRCPDialogCtrlGroupImpl tempGroup )
	{ // begin  updateGroup()
		
        int nbrChannel = tempGroup.size();
        
        Integer newId = Integer.valueOf( id );

        ASRProviderManager asrProvider = 
            (ASRProviderManager)mrcpASRProviders.get(providerType);
        
        // The Group id is registered with the Provider manager first, so setGroupState() reaches
        // this Group even when the channel count does not change.
        if ( !asrProvider.containsGroup( newId ) )
        {
            asrProvider.addGroup( newId );
        }
                     
		// Worked example: a Group holding 5 channels and configured for 8 gets 3 channels added;
		// configured for 2, it gets 3 channels marked pending shut down. A channel that cannot be
		// created is logged and skipped, so the Group can end up smaller than configured.
		if( nbr > nbrChannel )
		{ // begin  group size increase
			log.log( "SUBSYSTEM_MRCP_ASR_NEED_ADD_CHANNEL_TO_GROUP", 
				new Object[] { newId, grpType, Integer.valueOf( nbr-nbrChannel )});

			// Add channels ...
			for( int i=1; i<=(nbr-nbrChannel);i++ ) 
			{
				try 
                {
					tempGroup.addChannel(
                        (MRCPDialogChannel)createMRCPChannel(grpType, providerType, 
                         nbrChannel + i, newId, 
                         asrProvider));
				} 
                catch ( WFSubsystemException e ) 
                { 
					log.log( "SUBSYSTEM_MRCP_ASR_ADD_CHANNEL_TO_GRP_FAILED",
                        new Object[]{ grpType, newId, Integer.valueOf(i), e });
				}
			} // end for
		} // end  group size increase
		else if( nbr < nbrChannel )
		{ // begin  group size decrease
			// remove channels ...
			log.log( "SUBSYSTEM_MRCP_ASR_NEED_REMOVE_CHANNEL_FROM_GROUP",
                new Object[] { newId, grpType, Integer.valueOf( nbrChannel-nbr )});
			removeChannel( (nbrChannel-nbr), tempGroup );
		} // end  group size decrease
		else
		{ // begin  group unchanged
			log.log( "SUBSYSTEM_MRCP_ASR_MODIFICATION_NOT_NEED",
				new Object[] { newId, grpType });
		} // end  group unchanged
	} // end  updateGroup()
	
	
//  Creates a Provider manager for the given configuration unless the
//  Provider is already managed.

	private boolean modifyProvider( MRCPASRProviderConfig data )
	{
		boolean result = false;
        String name = data.getProviderName();
        
        // If the provider already exists, just return, true
        if( mrcpASRProviders.containsKey(name ))
        {
            // An existing Provider keeps its manager and the new data is not applied here;
            // refreshProvider() reloads it instead.
            return true;
        }
        else 
        {
        	// The specified provider specified does not exists. 
            if ( log.isEnabled( LogLevels.DEBUG  ) )
            {
                log.debug("SSMRCPASR:modifyProvider - Provider with name "+ 
                name 
                + " does not exist. Create new Provider");
            }
            try
            {
                addMRCPProvider( data );
                return true;
            }
            catch( Exception e )
            {
                log.log("SUBSYSTEM_MRCP_ASR_MODIFY_PRVD_FAILED",
                    new Object[] { name, e });
                return false;
            }
        }
	} // end modifyProvider()
	
	
	private boolean modifyGroup( MRCPASRDialogGroupConfig data )
	{
		boolean result = false;
		int id = data.getId();
		Integer newId = Integer.valueOf( id );
		int nbr = data.getNumChannels();
		String grpType = data.getType();
		String grpProviderType = data.getProviderName();
		
		if( grpType == null )
		{
			if ( log.isEnabled( LogLevels.DEBUG  ) )
			{
				log.debug("SSMRCPASR:modifyGroup - the group type for this group" +
					" is null " 
					+ data.getId() );
			}
			return result;
		} // type is null
		
		// Only Groups of type "MRCP Dialog Channel", in any letter case, that have a provider name
		// are handled. All others return false without any change.
		if( !grpType.equalsIgnoreCase("MRCP Dialog Channel"))
		{
			if ( log.isEnabled( LogLevels.DEBUG  ) )
			{
				log.debug("SSMRCPASR:modifyGroup - The type of the spcified " +
					"group is not of type " 
					+ "MRCP Dialog Channel"+" "+grpType );
			}
			return result;
		} // type is not of ASR
		
		
		if(grpProviderType == null )
		{
			if ( log.isEnabled( LogLevels.DEBUG  ) )
			{
				log.debug("SSMRCPASR:modifyGroup - Provider for specified group" +
					" not found - " 
					+ grpProviderType );
			}
			return result;
		} // no provider for group 
       
		ASRProviderManager asrProvider = (ASRProviderManager)mrcpASRProviders.get(grpProviderType);
		
        MRCPDialogCtrlGroupImpl tempGroup = getMRCPGroupFromGroup( newId );

		if( tempGroup != null )
		{ // begin  specified group found
            // A Group the Group registry still knows is reused. When its dispose-pending state
            // could be cleared, or when it is not disposed, it is resized in place; a disposed
            // Group is replaced by a new one.
            boolean cleared = 
                tempGroup.clearGrpDisposePendingState();
            if( !cleared )
            {
                // A disposed group is replaced by a new one
                if( tempGroup.getState() instanceof Group.Disposed )
                {
                    // The loop runs until containsGroup() is false, so no entry for this id is
                    // left, however often it was added.
                    while( asrProvider.containsGroup( newId ))
                    {
                        asrProvider.removeGroup( newId );
                    }    
                    if ( log.isEnabled( LogLevels.DEBUG  ) )
                    {
                        log.debug("SSMRCPASR:modifyGroup - Group "
                            + newId + " is in Disposed state. Create a new Group.");
                    }
                    try
                    {
                        addGroup(data);
                        result = true;
                    }
                    catch( Exception e )
                    {
                        log.log("SUBSYSTEM_MRCP_ASR_MODIFY_GRP_FAILED",
                            new Object[] { data.getProviderName(),
                                            Integer.valueOf(data.getId()), e });
                            result = false;
                    }
                    return result;
                }
                else
                {
                    updateGroup( grpType, grpProviderType, id, nbr, tempGroup);
                    result = true;
                    return result;
                }
            } // !cleared 
            else
            {
                updateGroup( grpType, grpProviderType, id, nbr, tempGroup);
                result = true;
                return result;
            }
        }// end  specified group found    
        else
        { // begin  specified group not found
            // the specified group does not exists.
            if ( log.isEnabled( LogLevels.DEBUG  ) )
            {
                log.debug("SSMRCPASR:modifyGroup - specified group does not exist - "
                    + "create new id=" + newId +" grpProviderType="
                    + grpProviderType );
            }
            try
            {
                addGroup(data);
                result = true;
                return result;
            }
            catch( Exception e )
            {
                log.log("SUBSYSTEM_MRCP_ASR_MODIFY_GRP_FAILED",
                    new Object[] { data.getProviderName(),
                        Integer.valueOf(data.getId()), e });
                    result = false;
                return result;
            }
        }
    } // end  modifyGroup()
    
    //
    // Update the entire group state based upon the state of the provider
    //
	private void updateGroupState( String providerName, int oldState, int newState ) 
    {
        Channel.State groupState = null;  
        
        // out-of-service sets all groups out of service; in-service and
        // partial service check the servers of each group.
        boolean checkServerStatus  = false;
        // State 1 puts every Group of the Provider out of service. States 2 and 3 check for each
        // Group whether a server backs it. Any other state leaves the Groups alone.
        switch ( newState )
        {
            case OUTOFSERVICE_STATE:
            {
                // Out of service is transformed into Channel.OutOfService
                groupState = Channel.OUT_OF_SERVICE;
                break;
            }
            case INSERVICE_STATE:
            {
               // If any servers are supporting this group, then bring it up
               checkServerStatus = true; // service

                checkServerStatus  = true;
                break;
            }
            case PARTIALSERVICE_STATE:
            {
                // If any servers are supporting this group, then bring it up
                checkServerStatus = true;
                
                checkServerStatus  = true;
                break;
            }
            default:
            {
                // Nothing to do here - not in the OS, IS or PS state.
                if ( log.isEnabled( LogLevels.DEBUG  ) )
                {
                    log.debug("SSMRCPASR:updateGroupState - Specified Provider " +
                        "is not in any of the three IS/OS/PS states, " 
                        +  providerName  );
                }
                return;
            }
        }

        // identify the set of groups impacted and then update their groups.
        // If checkServerStatus == true, then the servers must be found  to be 
        // supporting the group and aother things...
        if( checkServerStatus )
        {
            setGroupState( providerName );
        }    
        else
        {
            // groupState is set only in case 1, the only case that reaches this branch.
            setGroupState( providerName, groupState );
        }
	}


    private final void setGroupState( )
    {
        Iterator provNameIter = mrcpASRProviders.keySet().iterator();
        while( provNameIter.hasNext())
        {
            String provName = (String)provNameIter.next();
            setGroupState( provName );
        }
    }
    
    //
    // set the state of the group associated with the provider name. The state 
    // is subject to change based upon whether or not at least one server in the 
    // contain is able to provide service for the group of resources in question.
    //
	private void setGroupState( String  providerName)
	{
        Channel.State groupState = null;
        if ( mrcpASRProviders.containsKey( providerName ) )
        {
        	if( log.isEnabled(LogLevels.DEBUG) )
        	{
        		log.debug("SSMRCPASR:setGroupState(String) - Updating states of all " +
					"groups for this provider name=" + providerName );
        	}
        	
        	ASRProviderManager provider = (ASRProviderManager)mrcpASRProviders.get(providerName);

			Iterator groupIter = provider.getGroups();

			int numGroups = 0;
			while( groupIter.hasNext() )
			{
				Integer iGroupID = (Integer)groupIter.next();
				numGroups++;
				
				if( log.isEnabled(LogLevels.DEBUG) )
				{
					log.debug("SSMRCPASR:setGroupState(String) -get group for - GROUP ID="+iGroupID);
				}

                MRCPDialogCtrlGroupImpl mrcpGroup = 
                                    getMRCPGroupFromGroup ( iGroupID );
                
                // A Group is idle when the Provider manager returns a server for its id, and out
                // of service otherwise, whatever state the Provider reported.
                MRCPServer srvr = provider.getServer( iGroupID );
                Object state = null;
                if ( srvr == null )
                {
                    if( log.isEnabled(LogLevels.DEBUG) )
                    {
                        log.debug("SSMRCPASR:setGroupState(String) - Could not get a server for this group, setting state to OOS.");
                    }
                    state = Channel.OUT_OF_SERVICE;
                }
                else
                {
                    if( log.isEnabled(LogLevels.DEBUG) )
                    {
                        log.debug("SSMRCPASR:setGroupState(String) - Got server:" + srvr.toString() + ", setting state to Idle.");
                    }
                    state = Channel.IDLE;
                }

                // Groups the Group registry no longer knows are logged and skipped.
                if( mrcpGroup != null )
                {
                    mrcpGroup.setGrpState( (Channel.State)state );

                }
                else
                {
                    log.log( "SUBSYSTEM_MRCP_ASR_COULD_NOT_CHANGE_GRP_STATE", new Object[] {iGroupID, providerName});
                }
			} // end while provider names
			
			if( numGroups == 0 )
			{
            	if( log.isEnabled(LogLevels.DEBUG) )
            	{
                	log.debug("SSMRCPASR:setGroupState(String) - Could not set state since no group was found for this provider.");
            	}
			}
        } // end if providerNameExists
    } // end setGroupState()
	
	//
	// Set the state of all the groups attached to this provider to the state defined by the
	// passed in variable
	//
	private void setGroupState( String providerName, Channel.State groupState )
    {
        if ( mrcpASRProviders.containsKey( providerName ) )
        {
        	if( log.isEnabled(LogLevels.DEBUG) )
        	{
        		log.debug("SSMRCPASR:setGroupState(String, State) - Updating states of all " +
					"Groups for this Provider name=" + providerName );
        	}
        	
        	ASRProviderManager  provider = (ASRProviderManager)mrcpASRProviders.get( providerName );

	        Iterator groupIter = provider.getGroups();
			int numGroups = 0;
			while( groupIter.hasNext() )
			{
				Integer iGroupID = (Integer)groupIter.next();
				numGroups++;
				if( log.isEnabled(LogLevels.DEBUG) )
				{
					log.debug("SSMRCPASR:setGroupState(String, State) - get group for - GROUP ID="+iGroupID);
				}

                MRCPDialogCtrlGroupImpl mrcpGroup = getMRCPGroupFromGroup ( iGroupID );

                if( mrcpGroup != null )
                {
                    mrcpGroup.setGrpState( groupState );
                }
                else
                {
					log.log( "SUBSYSTEM_MRCP_ASR_COULD_NOT_CHANGE_GRP_STATE", new Object[] {iGroupID, providerName});
                }
			} // end while provider names

            if ( numGroups == 0 )
            {
            	if( log.isEnabled(LogLevels.DEBUG) )
            	{
            		log.debug("SSMRCPASR:setGroupState(String, State) - Could not set state since no group was found for this provider.");
            	}
            }            
        } // end if providerNameExists
	}
	
    
	
  /**
  * Binds the remote ASR subsystem object in the local RMI registry
  * and puts it in the local cluster context so that clients can
  * find it.
  */
  private void initRemoteObj() throws WFSubsystemException {
    if(log.isEnabled(LogLevels.DEBUG) ) {
		log.debug("MRCP ASR Subsystem initializing RemoteObj  - ");
    }
	try{
	    String serverName =null;
	    int serverPort = 6999;
	    try {
			serverName = InetAddress.getLocalHost().getHostAddress();
	    }catch(Exception e){
            serverName ="127.0.0.1";
        }
		RemoteSubsystemASRIntf remoteObj = null;
    	remoteObj = new RemoteSubsystemASRImpl();
		LocateRegistry.getRegistry(serverName,serverPort).rebind(
						"com.cisco.wf.subsystems.mrcp.asr.remote.RemoteSubsystemASR" ,remoteObj);
		// add to context
        Cluster.getCluster().getLocalService().getContext().put(
						"com.cisco.wf.subsystems.mrcp.asr.remote.RemoteSubsystemASR", remoteObj);
	} catch(RemoteException e){
        // A RemoteException is only logged and init() goes on. Other exceptions reach init() and
        // fail it.
        if(log.isEnabled(LogLevels.DEBUG)) {
            log.debug("MRCP ASR Subsystem initRemoteObj failed - " + e.getMessage());
        }
      }
  } // end initRemoteObj()
  
  private void setMrcpVersion( int mrcpVersion )
  {
      this.mrcpVersion = mrcpVersion;
  }

} // end  SubsystemMRCPASR()
