package com.cisco.wf.subsystems.http;

import com.cisco.cluster.Cluster;
import com.cisco.cluster.Master;
import com.cisco.cluster.MasterEvent;
import com.cisco.cluster.MasterListener;
import com.cisco.config.ConfigException;
import com.cisco.crs.http.CiscoHttpApplicationTriggerConfig;
import com.cisco.services.Services;
import com.cisco.services.WebServices;
import com.cisco.services.alarm.ParameterList;
import com.cisco.wfapi.WFSubsystemContainer;
import com.cisco.wfapi.WFTracingLog;
import com.cisco.wfapi.subsystem.WFInvokingSubsystem;
import com.cisco.wfapi.subsystem.WFSubsystem;
import com.cisco.wfapi.subsystem.WFSubsystemException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

/**
 * Subsystem for handling HTTP triggers
 */
public class SubsystemHTTP extends WFInvokingSubsystem {
	private static final String SUB_FACILITY_NAME = "SS_HTTP";

	private static final String SUBSYS_HTTP_DETAIL_NAME = "HTTP SubSystem";
	
	private static final String TOMCAT_HOME = "tomcat.home";
	private static final String DEFAULT_TOMCAT_HOME = "./tomcat";

    private static WFTracingLog trace = null;
    private static SubsystemHTTP instance = null;
    
    private static Master masterEngine = null;
    
    private static InetAddress localAddress = null;

    /**
     * Returns the singleton HTTP subsystem.
     * 
     * @return SubsystemHTTP
     */
    public static SubsystemHTTP instance() {
        return instance;
    }
    
    /**
     * Return the tracing log for this subsystem.
     * 
     * @return WFTracingLog
     */
    final public static WFTracingLog getTracingLog() {
		return trace;
	}
	
    /**
     * Get info about this Subsystem.
     * 
     * @return java.lang.String
     */
    @Override
	public String getInfo() {
		return "HTTP Subsystem";
	}

    /**
     * Creates the subsystem; the first instance created becomes the singleton.
     */
    public SubsystemHTTP() {
        if (instance != null) {
            return;
        }
        instance = this;
    }
    
    /**
     * When this Subsystem is initialized this method is called to do additional
     * tasks required to be done on contained objects within it.
     */
    @Override
    public void initInvoking() throws WFSubsystemException {
    	try {
	        setState(SS_INITIALIZING);
	        
			//
			// Make sure tracing is setup properly.
			//
	        initTracing();
	        trace.trace("HTTP Subsystem Initializing");
	        
			try {
                CiscoHttpApplicationTriggerConfig.addConfigListener(new HttpTriggerConfigListener(trace));
			} catch (ConfigException ce) {
				if (trace.isEnabled(7))
					trace.trace("Unable to add config listener", ce);
			}            

        WebServices web = Services.getServices().getWebServices();

		// Register the HTTP valve under the root location.
        trace.trace("*** Registering HTTP valve with Web Services...");
        web.add("/", new AppsValve(web.getManagerValve()));
        
        setState(SS_IN_SERVICE);
        
        // Send an alarm that the HTTP subsystem started.
        ParameterList paramList = trace.createNewParameterList();
        paramList.addParameter("ModuleName", SUBSYS_HTTP_DETAIL_NAME);
        trace.sendAlarm("ModuleStart", paramList);
        
    } catch (Throwable e) {
		trace.trace("Exception during initInvoking", e);
		
		// Send an alarm that the HTTP subsystem failed to start.
		ParameterList paramList = trace.createNewParameterList();
		paramList.addParameter("ModuleName", SUBSYS_HTTP_DETAIL_NAME);
		paramList.addParameter("ModuleRunTimeFailureCause", Integer.toString(9));
		paramList.addParameter("ModuleFailureName", SUBSYS_HTTP_DETAIL_NAME);
		trace.sendAlarm(2, "ModuleRunTimeFailure", paramList);

        setState(SS_OUT_OF_SERVICE);
        trace.trace("HTTP Subsystem out of service");
	}
    }

    /**
     * Shuts down the subsystem.
     */
    @Override
    public void destroyInvoking() {
    	try {
	        setState(SS_SHUTTING_DOWN);
	        trace.trace("HTTP Subsystem shutting down");

	        setState(SS_SHUTDOWN);
	        trace.trace("HTTP Subsystem shut down");
	        
			// send an alarm that the HTTP subsystem stopped.
			ParameterList paramList = trace.createNewParameterList();
			paramList.addParameter("ModuleName", SUBSYS_HTTP_DETAIL_NAME);
			trace.sendAlarm(1, "ModuleStop", paramList);

    	} catch (Throwable e) {
    		trace.trace("Exception during destroyInvoking", e);
			// send an alarm that the HTTP subsystem failed while stopping.
			ParameterList paramList = trace.createNewParameterList();
			paramList.addParameter("ModuleName", SUBSYS_HTTP_DETAIL_NAME);
			paramList.addParameter("ModuleRunTimeFailureCause", Integer.toString(9));
			paramList.addParameter("ModuleFailureName", SUBSYS_HTTP_DETAIL_NAME);
			trace.sendAlarm(3, "ModuleRunTimeFailure", paramList);
    	}
    }

	/**
	 * Returns the trigger information for a specific URL.
     *
	 * @param triggerURL the trigger URL in question
     * @return CiscoHttpApplicationTriggerConfig information for the application/trigger or null
	 */
	public CiscoHttpApplicationTriggerConfig getTriggerInfo(String triggerURL) {
		return AppsValve.getInstance().getTriggerInfo(triggerURL);
	}

	/**
	 * Initialize our tracing
	 */
	private static void initTracing() {

		WFSubsystemContainer subsysContainer = instance().getContainer();

		trace = subsysContainer.addTracingService(SUB_FACILITY_NAME);
	}

    /**
     * Override set state to save a trace message when the state changes.
     * 
     * @param state int
     */
    @Override
    protected void setState(final int state) {
        // Save the old state.
        int old = getState();

        super.setState(state);

        // Only trace if the state changed.
        if ((old != state) && trace != null && trace.isEnabled(7)) {
            trace.trace(WFSubsystem.STATE.toString(old) + " -> " + WFSubsystem.STATE.toString(state));
        }
    }

    /**
     * Runs the subsystem from the console until a line is entered.
     */
    public static void main(String[] argv) throws Exception {
        SubsystemHTTP ss = new SubsystemHTTP();
        ss.initInvoking();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        System.out.print("Have enough fun? ");
        in.readLine();
        ss.destroyInvoking();
    }
    
    /**
     * Get the current master Engine address. If there is no master yet,
     * waits up to the given timeout for one to be elected.
     */
    public static InetAddress getMasterEngineAddress(int timeout)
    {	
		
    	masterEngine = Cluster.getCluster().getMaster("Cisco Unified CCX Engine");
    	
		if (masterEngine.getService() == null ) {    	
			if (trace.isEnabled(7))
				trace.trace("getMasterEngineAddress(): there is no master engine");
			
				Object sync = new Object();
			try {
			    synchronized (sync) {
			    	
			    	// construct a new master listener
			    	MasterListener masterlistener = new MasterListener() {
						public void masterDropped(final MasterEvent event) {
						}

						public void masterRemoved(final MasterEvent event) {
						}

						public void masterElected(final MasterEvent event) {   		    
			    			if (trace.isEnabled(7))
			    				trace.trace("getMasterEngineAddress(): get masterElected event");
	    					synchronized (sync) {
	    						sync.notify();
	    					}
						}

					};

					// add this listener to the master of the cluster
					Cluster.getCluster().getMaster("Cisco Unified CCX Engine").addMasterListener(masterlistener);
					
					// this will let the caller wait for a period of time.
				    sync.wait(timeout);

			    }
			} catch (Exception e) {
				if (trace.isEnabled(7))
					trace.trace("getMasterEngineAddress() exception: ", e);

			}
			
			if (trace.isEnabled(7))
				trace.trace("getMasterEngineAddress(): returned from wait");
			

			// get the master engine once again
			masterEngine = Cluster.getCluster().getMaster("Cisco Unified CCX Engine");
		}
		
		return masterEngine.getService() == null? null:masterEngine.getService().getNode().getAddress();    	
    }

    /**
     * Get the local machine address.
     */	
	public static InetAddress getLocalAddress() {
	
	    try {
	    	
			/* Create one time... no need to create it every request */
			
			if (null == localAddress)
				localAddress = InetAddress.getLocalHost();

		} catch (UnknownHostException e) {
			trace.trace("Failed to get local address");
		}	
		
		return localAddress;
	}
	
    /**
     * This method generates query string for Trigger request.
     */	
	public static String generateQueryString(HttpServletRequest request){
		String queryString = null;
		
		if (request.getMethod().equals("GET"))
		{
			
			queryString = request.getQueryString();
			if (queryString != null)
				queryString = "?" + queryString;
			else
				queryString = "";
			
		}
		
		if (request.getMethod().equals("POST"))
		{
		  Enumeration parameters = request.getParameterNames();
		  if (null != parameters){
		      	queryString = "?";
		      	while (parameters.hasMoreElements()) {
		    	    String parameter = (String)parameters.nextElement();
		    	    String[] parameterValues = request.getParameterValues(parameter);
		    	    if (parameterValues.length > 0) {
		    	    	for (int i=0; i<parameterValues.length; i++)
		    	    	{
		    	    		try {
		    	    			queryString = queryString.concat(URLEncoder.encode(parameter, "UTF-8")+"=");
		    	    			queryString=queryString.concat(URLEncoder.encode(parameterValues[i], "UTF-8"));
		    	    		} catch (UnsupportedEncodingException e) {
		    	    			trace.trace("SubsystemHTTT.generateQueryString() Exception occured "+ parameterValues[i]);
		    	    			e.printStackTrace();
		    	    		}
		    	    		queryString = queryString.concat("&");
		    	    	}
		    	    }
		    	}
		      	// drop the trailing '&' (or the lone '?' when there are no parameters)
		      	queryString = queryString.substring(0,queryString.length()-1);
		  } else 
			  queryString = "";
		  
		}
		return queryString;
	}
	
}
