package com.cisco.wf.mrcp.jasminProviderHandler;

import com.cisco.jasmin.ProviderListener;
import com.cisco.jasmin.ProviderManager;
import com.cisco.jasmin.ProviderUnavailableException;
import com.cisco.jasmin.events.ProviderInServiceEvent;
import com.cisco.jasmin.events.ProviderOutOfServiceEvent;
import com.cisco.jasmin.events.ProviderShutdownEvent;
import com.cisco.jasmin.impl.ds.ProviderImpl;
import com.cisco.log.Log;
import com.cisco.services.Services;

import java.io.File;
import java.util.Properties;

/**
 * This class provides access to Jasmin Provider instance. This class is responsible to get instance of 
 * Jasmin Provider and make sure to have only one instance of this provider across all MRCP related entities
 * running on this JVM. 
 * 
 */
public class JasminProviderHolder
{
	private static JasminProviderHolder sInstance = null;
	private ProviderImpl jasminProvider = null;
	private JasminListener listnr = null;
	private Log log = null;
	private static final String PROVIDER_PROPERTY_PREFIX = "com.cisco.jasmin.impl.ds.config.";

    /** Singleton class. So hide its constructor.
     */
	private JasminProviderHolder()
	{
	}
	/** Synchronized method to get single instance of Jasmin Provider Holder. 
	 * @return Jasmin provider holder.
	 */
	public static synchronized JasminProviderHolder   getInstance()
	{
		// Created lazily under the class lock, so concurrent first callers share one holder.
		if( sInstance == null){
			sInstance = new JasminProviderHolder();
		}
		return sInstance;
	}
	
	/** Initialize this class.
	 * @param log
	 */
	public synchronized  void init(Log log)
	{
		// Get local reference to logger.
		this.log = log;
		// Only the first call that finds no provider creates and registers one. Later calls only
		// replace the logger.
		if( jasminProvider == null)
		{
			initProvider();
			String userAgent = "voiceBrowser";
			if( jasminProvider != null)
			{
	    		jasminProvider.register(userAgent);
			}
		}
	}
	
	/** Return reference of Jasmin Provider.
	 * @return - Jasmin Provider instance.
	 */
	public synchronized ProviderImpl  getJasminProvider()
	{
		return jasminProvider;
	}
	private static final String JASMIN_PROPERTIES_FILE = File.separator+"properties" + File.separator + 
    													"JasminDefaults.properties";
    private static final String PROVIDER_JASMIN_DEFAULT_PATH_KEY = 
    		PROVIDER_PROPERTY_PREFIX + "defaultProperties";
    
    private static final String PROVIDER_IMPL_CLASS = "com.cisco.jasmin.impl.ds.ProviderImpl";	

    /**
     * Milliseconds per wait round, passed to Object.wait.
     */
    private static final int WAIT_FOR_PROV_RESP_TIMEOUT = 10000; // 10 sec
    /**
     * Number of wait rounds before giving up on the in-service event.
     */
    private static final int MAX_WAIT_INTERVAL_FOR_PROVIDER = 10; // 10 times

    /** Initializes provider so that entire application can make use of publicly available provider instace.
     * @return - status - is success of initing provider.
     */
    private boolean initProvider()
    {
        // Default config path for provider properties
    	log.debug("MRCP-SIP Provider:initProvider");
        Properties props = new Properties();
        // The services root path plus the platform separator form the file path. For example, root
        // /opt/app gives /opt/app/properties/JasminDefaults.properties on Unix.
        String sJasminDefaultPropPath = Services.getServices().getRoot().getPath() + JASMIN_PROPERTIES_FILE;
        log.debug(Log.DEBUG, "JasminDefaultPropPat:" + sJasminDefaultPropPath);
       
        // The provider is given the location of its defaults file through this single property
        // under the configuration prefix.
        props.setProperty(PROVIDER_JASMIN_DEFAULT_PATH_KEY, sJasminDefaultPropPath);
        
 		listnr = new JasminListener();
 		// Get global provider.
 		try{
		 	log.debug(Log.DEBUG, "getting Provider with following properties:");
		 	log.debug(Log.DEBUG, props.toString());
		 	jasminProvider = (ProviderImpl) ProviderManager.getProvider(PROVIDER_IMPL_CLASS, props);
		 	log.debug(Log.DEBUG, "MRCP-Common:: EXIT getProvider from ProviderManager");
 		}
	 	catch (ProviderUnavailableException e){
	 		log.debug(Log.DEBUG, "Jasmin Provider could not be initialized in MRCP-SS " + e);
	 		return false;
	 	}

	 	 
	 	// The listener is attached only after the provider is returned. waitForInService checks
	 	// the in-service flag before waiting, so an event already recorded is not waited for
	 	// again.
	 	jasminProvider.addListener(listnr);
	 	log.debug(Log.DEBUG, "MRCP-Common:: EXIT getProvider from ProviderManager");
		// Blocks for at most 10 rounds of 10 s each, so up to 100 s. A wakeup without the
		// in-service event uses up one round.
		boolean gotProvider = listnr.waitForInService(WAIT_FOR_PROV_RESP_TIMEOUT, MAX_WAIT_INTERVAL_FOR_PROVIDER);
		if( gotProvider == false )
		{
			log.debug(Log.DEBUG, "MRCP-Common:: ERROR: Could not get Jasmin Provider insance");
		}
		// False both when ProviderManager throws and when the in-service event does not arrive in
		// time. In the second case jasminProvider is still set.
		return gotProvider;
    }
    /**
     * Inner class, so it logs through the enclosing holder's logger. init must have set that
     * logger before any callback arrives.
     */
    class JasminListener implements ProviderListener
	{
		public JasminListener()
		{
		}
		private boolean providerInServiceEvReceived = false;
        private Object _lock = new Object();
		 /** Called when newly created provider is in service.
		 * @param event  event object associated with this callback.
		 */
		public void onProviderInService(ProviderInServiceEvent event)
	    {
			log.debug(Log.DEBUG, "ProvInServiceEv received");
	        synchronized (_lock)
	        {
	            // Set while holding the same lock the waiter holds around its flag checks, so the
	            // waiter sees the change when its wait returns.
	            providerInServiceEvReceived = true;
	            _lock.notifyAll();
	        }
	        log.debug(Log.DEBUG, "Exiting from onProviderInService after calling notifyAll()");
	    }
		 /** This callback is called if provider is brought out of service.
		 * @param event  event object associated with this callback.
		 */
		public void onProviderOutOfService(ProviderOutOfServiceEvent event)
		{
			String cause = ProviderOutOfServiceEvent.Cause.toString(event.getCause());
			log.debug(Log.DEBUG, "ProvOutOfServiceEv received, cause:"+cause);
		}
		 /** This callback is called if provider is going to shutdown.
		 * @param event  event object associated with this callback.
		 */
		public void onProviderShutdown(ProviderShutdownEvent event)
		{
			log.debug(Log.DEBUG, "ProvShutdownEv received");
		}
		
		/**
         * Waits for provider to get in service or timeout. Can be queried to get provider in service event.
         * @param timeout - timeout value.
         * @param max - maximul no of wait before returning false.
         * @return whether got in service or not
         */
        public boolean waitForInService(long timeout, int max)
        {
        	log.debug(Log.DEBUG, "Entered waitForInService");
            boolean status = false;
            synchronized (_lock)
            {
                // Check whether we have already received this event. If yes we can skip this.
            	if (false == providerInServiceEvReceived)
                {
                    int count = 0;
                    // Each round waits up to the timeout, and notifyAll from onProviderInService
                    // ends it early. An interrupt is only logged and the loop goes on to the next
                    // round.
                    for (; count < max; ++count)
                    {
                        try
                        {
                        	log.debug(Log.DEBUG, "In waitForInService calling wait()");
                            _lock.wait(timeout);
                            log.debug(Log.DEBUG, "In waitForInService got out of wait()");
                        }
                        catch (InterruptedException e)
                        {
                        	log.debug("In waitForInService got InterruptedException " +  e);
                        }
                        
                        // While we were waiting if we get ProvinService event, then break
                        if (true == providerInServiceEvReceived)
                        {
                            status = true;
                            break;
                        }
                    }
                }
                else
                {
                	log.debug(Log.DEBUG, "waitForInService: Provider already in service.");
                    status = true;
                }
            }
            log.debug(Log.DEBUG, "Exiting waitForInService: returning: " + status);
            return status;
        }
	}

}
