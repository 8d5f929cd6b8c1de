/*
 * Keeps one call-control group's ports and routes, plus process-wide executors, a clock daemon,
 * the local host and a locale that the static init builds once and disposeAll tears down. An
 * instance is set up by init, which calls refresh and then refreshImpl. refreshImpl grows or
 * shrinks the port map to the configured channel count, and it clears partialInit only when every
 * port it tried to add was created. Ports and routes live in synchronized maps keyed by their
 * number strings, and getRouteMap hands out a copy taken under the map's lock. Static methods walk
 * every group of a subsystem through getAllGroups, each group's routes and its outbound route, to
 * log or count active ports and calls.
 */
package com.cisco.wf.subsystems.callcontrol;

import EDU.oswego.cs.dl.util.concurrent.ClockDaemon;
import EDU.oswego.cs.dl.util.concurrent.PooledExecutor;
import EDU.oswego.cs.dl.util.concurrent.ThreadFactory;

import com.cisco.app.ApplicationException;
import com.cisco.app.ApplicationInterruptedException;
import com.cisco.app.ApplicationTask;
import com.cisco.call.CallContact;
import com.cisco.channel.Channel;
import com.cisco.channel.ChannelExecutionException;
import com.cisco.channel.GroupConfig;
import com.cisco.contact.Contact;
import com.cisco.crs.sip.SIPCallControlGroup;
import com.cisco.event.EventQueue;
import com.cisco.jasmin.Call;
import com.cisco.jasmin.Provider;
import com.cisco.locale.AppLocale;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.session.Session;
import com.cisco.util.Collections;
import com.cisco.util.EmptyIterator;
import com.cisco.util.SerializableIterator;
import com.cisco.wfapi.WFSubsystemContainer;
import com.cisco.wfapi.subsystem.WFSubsystemException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**This subsystem class is responsible for managing a set of {@link Port Ports}
 * and {@link Route Routes}, and creating {@link Port Ports}.
 * This class must be extended by telephony specific classes.
 *
 * When initialized, this class is provided a Provider and a GroupConfig.
 * The Provider is associated with <b>all</b> {@link Route Routes} and
 * {@link Port Ports} managed by the
 * group, so it is used for communication with the telephony switch associated
 * with the Provider.
 * The {@link com.cisco.channel.GroupConfig GroupConfig} defines the
 * ports configured 
 * specifically for the group.
 */
public abstract class GenericCallControlGroup extends SIPCallControlGroup
        implements LogLevels, LogRealTimeFailures, Mnemonics, LogCTIPortGroupFailures {
    /** keep-alive time used for the executors:
     * -1 
     */
    static final int KEEP_ALIVE_TIME=-1;
    /** valid DTMF digits for sending over the telephony switch:
     * "0123456789#*ABCD"
     */
    private static final String VALID_DTMF_DIGITS = "0123456789#*ABCD";
    /** valid remote party DN chars;
     * currently 0123456789#*X[]-
     */
    static final String VALID_RP_DN_CHARS = "0123456789#*X[]-";
    /** Hold delay "750" */
    private static final int HOLD_DELAY = 750;
    /** Udp port offset "512" */
    private static final int UDP_PORT_OFFSET = 512;

    // states of route (RC) and port (PC)
    /** Route state constant: 1 */
    static final int R_IN_SERVICE = 1;
    /** Route state constant: 2 */
    static final int R_OUT_OF_SERVICE = 2;

    // static initialization stuff
    private static WFSubsystemContainer container = null;
    /**
     * Resolved once by init. If the lookup fails, init logs a real-time failure and throws.
     */
    static InetAddress localHost = null;

    /** PooledExecutor for {@link CallAcceptor CallAcceptors} and {@link
     * CallRejector CallRejectors} */
    protected static PooledExecutor executor = null;

    /**
     * Null until init runs. disposeAll shuts it down but leaves the reference in place.
     */
    private static PooledExecutor timerCbExecutor = null;
    
    /** Returns the executor used for timer callbacks */
    public static PooledExecutor getTimerCbExecutor()
    {
        // Returns null before init has run. After disposeAll it returns the same executor, which
        // has been shut down.
        return timerCbExecutor;
    }

    /** EDU.oswego.cs.dl.util.concurrent.ClockDaemon for program use */
    static ClockDaemon clockDaemon = null;
    /** UDP port number bits */
    private final static BitSet udpPortBits = new BitSet();

    /**
     * Created once in init and shared by all groups.
     */
    static AppLocale systemLocale = null;

    /** static-synchronized init method
     * @param log com.cisco.log.Log to use
     * @param container com.cisco.wfapi.WFSubsystemContainer
     * containing this subsystem
     * @throws WFSubsystemException
     */
    static final synchronized void init(final Log log,
                                        WFSubsystemContainer container)
    throws WFSubsystemException
    {
        // The arguments are checked before the container test, so bad arguments throw even when
        // setup has already been done.
        if (log == null) {
            throw new IllegalArgumentException("invalid null log");
        }
        if (container == null) {
            throw new IllegalArgumentException("invalid null container");
        }
        // Only a call made while container is null does the setup. Later calls keep the existing
        // executors until disposeAll resets container to null.
        if (GenericCallControlGroup.container == null) {
            GenericCallControlGroup.container = container;
            try {
                localHost = InetAddress.getLocalHost();
            } catch (UnknownHostException e) {
                // Reported as a real-time read-access failure with the module info before the
                // UnknownHostException is wrapped and rethrown.
                log.log ("SS_RTF", new Object [] { SubsystemCallControl.getModuleInfo(),
                        READ_ACCESS_FAILURE, "SS_LOCAL_HOST", e});
                throw new WFSubsystemException("Unable to get local host", e);
            }

            // initialize executor 
            final Log ccLog = log;
            executor = new PooledExecutor();
            // In the dl.util.concurrent PooledExecutor, a negative keep-alive means idle threads
            // wait for work indefinitely instead of timing out.
            executor.setKeepAliveTime(KEEP_ALIVE_TIME);
            executor.setThreadFactory(new ThreadFactory() {
                // The counter belongs to this factory only, so threads are named
                // CallAcceptorRejector-0, CallAcceptorRejector-1 and so on.
                private int threadNum = 0;
                public Thread newThread(Runnable command) {
                    Thread t = new Thread(command, "CallAcceptorRejector-"
                                                   + threadNum++);
                    t.setPriority(Thread.NORM_PRIORITY);
                    // Daemon threads keep these pools from holding the JVM open at shutdown.
                    t.setDaemon(true);
                    // The level check avoids building the debug string when XDEBUG2 logging is
                    // off.
                    if (ccLog.isEnabled(XDEBUG2)) {
                        ccLog.debug("creating new thread: \"" + t.getName() + '"');
                    }
                    return t;
                }
            });

            // initialize timer callback executor
            timerCbExecutor = new PooledExecutor();
            timerCbExecutor.setKeepAliveTime(KEEP_ALIVE_TIME);
            // Same factory pattern as above, with threads named TIMER_CB_EXE-n.
            timerCbExecutor.setThreadFactory(new ThreadFactory() {
                private int threadNum = 0;
                public Thread newThread(Runnable command) {
                    Thread t = new Thread(command, "TIMER_CB_EXE-"
                                                   + threadNum++);
                    t.setPriority(Thread.NORM_PRIORITY);
                    t.setDaemon(true);
                    if (ccLog.isEnabled(XDEBUG2)) {
                        ccLog.debug("creating new thread: \"" + t.getName() + '"');
                    }
                    return t;
                }
            });


            clockDaemon = new ClockDaemon();
            // These threads log their creation at DEBUG level, not at XDEBUG2 like the two pools.
            clockDaemon.setThreadFactory(new ThreadFactory() {
                private int threadNum = 0;
                public Thread newThread(Runnable command) {
                    Thread t = new Thread(command, "ClockDaemon-"
                                                   + threadNum++);
                    t.setPriority(Thread.NORM_PRIORITY);
                    t.setDaemon(true);
                    if (ccLog.isEnabled(DEBUG)) {
                        ccLog.debug("creating new thread: \"" + t.getName() + '"');
                    }
                    return t;
                }
            });
            // restart starts the daemon's thread so that tasks scheduled on clockDaemon actually
            // run.
            clockDaemon.restart();
            
            systemLocale = new AppLocale();
        }
    }
    
    /**
     * Static synchronized, so it holds the class lock and runs one at a time with init, disposeAll
     * and getActiveCallsNumber. It logs five sections: ports per group, active ports per route,
     * all ports, sessions, and active calls.
     */
    static final synchronized void dumpDiagnosticInfo(SubsystemCallControl subsystem) {
    	
    	Log ccLog = subsystem.ccLog;
    	
    	// Nothing is walked or logged unless XDEBUG is enabled.
    	if(ccLog.isEnabled(XDEBUG)){
			
	    	//Write heading for the diagnostic report
			ccLog.debug(XDEBUG,"======= DIAGNOSTIC INFO START =======");
			
			//Diagnostic from CC Group/Port Perspective 
			ccLog.debug(XDEBUG,"List of active calls from all ports perspective:");
			
	        Port aPort = null;
	        CallImpl aCall = null;
	        GenericCallControlGroup group = null;
	        Route aRoute = null;
	        Iterator groupIt = null;
	        Iterator allPorts = null;
	        String dn = null;
	        // portIndex starts at 1 and rises once per port that has a call. If it is still 1
	        // afterwards, the section prints None.
	        int portIndex = 1, mappingCount = 1;
			
			groupIt = subsystem.getAllGroups();
	        while(groupIt.hasNext()){
	        	group = (GenericCallControlGroup) groupIt.next();
	        	allPorts = group.getPorts();
	                
	        	while(allPorts.hasNext()){
	        		aPort = (Port) allPorts.next();
	        		            
	        		if(aPort == null)
	        			continue;
	        		
	        		// The cast assumes the active call is a CallImpl; any other CallContact type
	        		// would throw ClassCastException here.
	        		aCall = (CallImpl) aPort.getActiveCall();
		            
		            dn = null;
		            // The DN is read only when both the port's route and that route's lline are
		            // set; otherwise null is logged.
		            if (aPort.route != null && aPort.route.lline != null) {
		                dn = aPort.route.lline.getDN();
		            }
		            ccLog.debug(XDEBUG,
		                    "Port:" + aPort.getId() + "for route-" + dn +
		                    " has call:" + aCall);
		            // Only ports holding a call move the counter. For example, three ports with no
		            // calls leave portIndex at 1 and produce None.
		            if (aCall != null)
		                portIndex++;
	            }
	        }
	        //write None in case there are no active calls
	        if(portIndex == 1 && mappingCount == 1)
	            ccLog.debug(XDEBUG,"None");
	        
	        
			//Diagnostic from CC Routes Perspective
			ccLog.debug(XDEBUG,"List of active ports from all routes perspective:");
			
	        groupIt = null;
	        Iterator routeIt = null;
	        Iterator activePortIt = null;
	        // From here on, portIndex numbers each logged active port.
	        portIndex = 1;
			
			groupIt = subsystem.getAllGroups();
	        while(groupIt.hasNext()){
	        	group = (GenericCallControlGroup) groupIt.next();
	                
	        	routeIt = group.getRoutes();
	                
	        	while(routeIt.hasNext()) {
	                aRoute = (Route) routeIt.next();
	                
	                if(aRoute == null)
	                	continue;
	                
	                activePortIt = aRoute.getActivePorts();
	                while(activePortIt.hasNext()) {
	                	aPort = (Port) activePortIt.next();
	                    if(aPort == null)
	                    	continue;
	                    
	                	ccLog.debug(XDEBUG,"Port #" + portIndex++ + ": " + aPort + ", " +
							"associated with route=" + aRoute + ", call=" + aPort.appCall);
	                }
	        	}
	        	
	        	// The outbound route's active ports are listed after the group's regular routes.
	        	if(group.outRoute != null) {
		        	activePortIt = group.outRoute.getActivePorts();
		        	
		        	while(activePortIt.hasNext()){
	                    aPort = (Port) activePortIt.next();
	                    if(aPort == null)
	                    	continue;
	                    
	                    ccLog.debug(XDEBUG,"Port #" + portIndex++ + ": " + aPort + ", " +
	    							"associated with route=" + group.outRoute + ", call=" + aPort.appCall);
		        	}
	           }
	                
	        }
	        //write None in case there are no active calls
	        if(portIndex == 1)
	            ccLog.debug(XDEBUG,"None");
	        
	        //Diagnostic from CC Groups Ports Perspective 
			ccLog.debug(XDEBUG,"List of ports from all groups perspective:");
			
	        groupIt = null;
	        Iterator portIt = null;
	        portIndex = 1;
			
			groupIt = subsystem.getAllGroups();
	        while(groupIt.hasNext()){
	        	group = (GenericCallControlGroup) groupIt.next();
	                
	        	// This walks every configured port, idle or busy, straight from the group's
	        	// private map.
	        	portIt = group.ports.values().iterator();
	                
	        	while(portIt.hasNext()){
	                aPort = (Port) portIt.next();
	                
	                if(aPort == null)
	                	continue;
	                ccLog.debug(XDEBUG,
	                        "Port #" + portIndex++ + ": " + aPort + ", " +
	    					"associated with call=" + aPort.appCall);
	            }
	        }
	        //write None in case there are no active calls
	        if(portIndex == 1)
	            ccLog.debug(XDEBUG,"None");
	        
	        //Diagnostic report from session manager perspective
	        
	        Session curSession;
	        ccLog.debug(XDEBUG,"List of contact sessions from session mgr perspective:");
	        Iterator sessions = Session.getSessions();
	        Iterator contacts;
	        Iterator mappings;
	        int numSessions = 0;
	        String stringContacts;
	        String stringMappings;
	        curSession = null;
	        while (sessions.hasNext()) {
	            curSession = (Session) sessions.next();
	            contacts = curSession.getContacts();
	            mappings = curSession.getMappings();
	            stringContacts = "";
	            stringMappings = "";
	            // portIndex and mappingCount are reused here as per-session counts of contacts and
	            // mappings.
	            portIndex = 0;
	            mappingCount = 0;
	            while(contacts.hasNext()){
	                // Each item is prefixed with two spaces, so contacts a and b produce "  a  b".
	                stringContacts = stringContacts.concat("  " + contacts.next());
	                portIndex++;
	            }
	            while(mappings.hasNext()){
	                stringMappings = stringMappings.concat("  " + mappings.next());
	                mappingCount++;
	            }
	            ccLog.debug(XDEBUG,
	                    "Session #" + ++numSessions + ": " + curSession + ", " +
	                    "contacts(" + portIndex + "):" + stringContacts + ", " +
	                    "mappings(" + mappingCount + "):" + stringMappings);
	        }
	        ccLog.debug(XDEBUG,"SESSION MANAGER has " + numSessions + " active sessions");
	        
	        //Diagnostic report from contact manger perspective
	        
	        Iterator activeCalls = null;
	        int numActiveCalls = 0;
	        Contact aContact = null;
	        ccLog.debug(XDEBUG,"List of active calls from contact mgr perspective:");
	        
	        // If getActiveCalls throws, the exception is logged and activeCalls stays null, so the
	        // "returns null iterator" line below is written.
	        try{
	        	activeCalls = subsystem.getActiveCalls();
	        }catch (Exception ee){
	        	ccLog.debug(XDEBUG,"getContacts() throws ", ee);
	        }
			if(activeCalls != null){
		        while(activeCalls.hasNext()){
		            aContact = (Contact) activeCalls.next();
		            // The cast to CallImpl changes only the static type; both branches print the
		            // same object.
		            ccLog.debug(XDEBUG,
		                    "Call #" + ++numActiveCalls + ": " +
		                    ((aContact instanceof CallImpl) ? (CallImpl) aContact : aContact));
		        }
			}else{
				ccLog.debug(XDEBUG,"getContacts() returns null iterator");
			}
			
	        if(numActiveCalls == 0)
	            ccLog.debug(XDEBUG,"None");
	        
	    	ccLog.debug(XDEBUG,"======= DIAGNOSTIC INFO END =======");
    	}
		return;
    }//dumpDiagnosticInfo
            

    /** static-synchronized disposeAll method */
    static final synchronized void disposeAll()
    {
        // A null container means init never ran or disposeAll already ran, so the pools are never
        // shut down twice.
        if (container != null) {
            executor.shutdownNow();
            timerCbExecutor.shutdownNow();
            clockDaemon.shutDown();
            // Resetting container lets a later init build fresh executors and a new clock daemon.
            container = null;
        }
    }

    protected final static EventQueue getEventQueue()
    {
        // container is null before init and after disposeAll, so a call at those times throws
        // NullPointerException.
        return container.getEventQueue();
    }


    // end static initialization stuff

    /** grp class Log, set at init call time */
    protected Log ccLog = null; // set at init call time
    
    /** Collections.synchronizedMap({@link HashMap new HashMap(36)}) storing the
     * ports for this GenericCallControlGroup associated by port number */

    private Map ports = Collections.synchronizedMap(new HashMap(36));
    /** Collections.synchronizedMap({@link HashMap new HashMap(36)}) storing the
     * routes for this GenericCallControlGroup associated by route number */

    private final Map routes = Collections.synchronizedMap(new HashMap(36));
    /** Outbound route component */
    OutBoundRoute outRoute = null;
    /** Provider component set in refresh */
    private Provider provider = null; // set in refresh
    /** Call control subsystem component set in init */
    SubsystemCallControl subsystemCC = null; //set in init
    /** initialization state boolean */
    private boolean partialInit = true; // true until fully initialized in refresh
    /** number of InService routes */
    private int inServiceRoutes = 0; // # of InService routes

    /**
     * For subclasses that do not pass a group id to the superclass.
     */
    protected GenericCallControlGroup() {}

    /** Creates a new instance of GenericCallControlGroup */
    protected GenericCallControlGroup(final int grpId) {
        super(grpId);
    }

    /** recover method */
    final void recover() {
        Route route;
        // Each regular route is recovered first, then the outbound route if one is set.
        for (Iterator i = getRoutes(); i.hasNext(); ) {
            route = (Route) i.next();
            route.recover();
        }
        if (outRoute != null) {
            outRoute.recover();
        }
    }

    /** addRoute method
     * @param route {@link Route} to add
     * @throws WFSubsystemException
     */
    final void addRoute(final Route route) throws WFSubsystemException
    {
        if (route == null) {
            throw new IllegalArgumentException("invalid null CTI Route");
        }
        // Keyed by the route's number string; a route with the same number replaces the earlier
        // entry.
        routes.put(route.getNumberStr(), route);
    }

    /** removeRoute method
     * @param route {@link Route} to remove
     * @throws WFSubsystemException
     */
    final void removeRoute(final Route route) throws WFSubsystemException
    {
        if (route == null) 
        {
            throw new IllegalArgumentException("invalid null route");
        }
        // ccLog is dereferenced here, so removeRoute needs init to have set the log first.
        if (ccLog.isEnabled(DEBUG)) 
        {
            ccLog.debug("GenericCallControlGroup.removeRoute()");
        }
        // Removal is by key, so whatever route is stored under this number string is dropped.
        routes.remove(route.getNumberStr());
    }

    final void addOutBoundRoute(Route route)
    {
        if (route == null) {
            throw new IllegalArgumentException
            ("invalid null OutBound CTI Route");
        }
        // The cast requires an OutBoundRoute, or it throws ClassCastException. This replaces any
        // earlier outbound route and does not touch the routes map.
        outRoute = (OutBoundRoute) route;
    }

    final void removeOutBoundRoute() {
        outRoute = null;
    }


    /** getOutBoundRoute method */
    protected final OutBoundRoute getOutBoundRoute() {
        return outRoute;
    }

    /** getRouteMap method */
    protected final Map getRouteMap() {
        synchronized(routes) {
            // The copy is taken under the synchronized map's own lock, so it is consistent with
            // concurrent puts and removes.
            return new HashMap(routes);
        }
    }
    
    
    /**
     * True if this component is in partial service.
     */
    protected synchronized boolean isInPartialService() {

        return partialInit;
    }


    /**
     * The log and the subsystem are stored before refresh creates ports. Returns the net change in
     * port count from refresh.
     */
    protected int init(Provider provider,
                       GroupConfig cfg,
                       Log ccLog,SubsystemCallControl subsystem)
    throws WFSubsystemException {
        this.ccLog = ccLog;
        this.subsystemCC = subsystem;
        return refresh (provider, cfg);
    }

    /** refresh method */
    protected final int refresh(Provider provider, GroupConfig cfg) throws WFSubsystemException
    {
        // Final entry point that delegates to refreshImpl, which subclasses may override.
        return refreshImpl(provider, cfg);
    }
    
    /** refreshImpl method */
    protected synchronized int refreshImpl(Provider provider, GroupConfig cfg)
    throws WFSubsystemException
    {
        // partialInit is set to true first, so it stays true if validation throws or any port
        // creation fails.
        partialInit = true;
        if (provider == null) {
            throw new IllegalArgumentException("invalid null provider");
        }
        if (cfg == null) {
            throw new IllegalArgumentException("invalid null configuration");
        }
        int numPorts = cfg.getNumChannels();
        if (numPorts < 0) {
            throw new IllegalArgumentException
            ("invalid number of channels: " + numPorts);
        }
        // The group id must fit in 0 to 65535.
        if (cfg.getId() < 0 || cfg.getId() > 65535) {
            throw new IllegalArgumentException("invalid id: " + cfg.getId());
        }
        int oldNumPorts = 0;
        int delta = 0;
        // The provider is replaced before the ports are adjusted, and it stays replaced even if
        // port creation later throws.
        this.provider = provider;
        //add ports as configured
        synchronized(ports) {
            WFSubsystemException wfe = null;
            oldNumPorts = ports.size();
            // Grow case. For example, 2 existing ports and 5 configured give 3 createPort
            // attempts, and delta counts only the ones that succeed.
            if (numPorts > 0 && oldNumPorts < numPorts) {
                Port newPort = null;
                for (int i = 0; i < (numPorts - oldNumPorts); i++) {
                    try {
                        newPort = createPort();
                        ports.put(newPort.getNumberStr(), newPort);
                        delta++;
                    } catch (WFSubsystemException e) {
                        // port addition failed
                        if (wfe == null) {
                            // Only the first failure is kept, and the loop goes on to try the
                            // remaining ports.
                            wfe = e; // save first exception
                        }
                    }
                }
            } else if (oldNumPorts > numPorts) {
                Map.Entry e;
                Port port;
                Iterator i = ports.entrySet().iterator();
                for (int j = 0; j<(oldNumPorts - numPorts) && i.hasNext(); j++) {
                    e = (Map.Entry) i.next();
                    port = (Port) e.getValue();
                    i.remove();
                    if(port != null) {
                        port.dispose();
                    }
                    delta--;
                }
            }
            // Thrown after the loop, so ports that were created stay in the map while partialInit
            // remains true.
            if (wfe != null) {
                throw wfe;
            }
            partialInit = false;
        }
        return delta;
    } // refreshImpl

    /** dispose method */
    protected synchronized void dispose()
    {
        //unconfigure and get rid of routes
        synchronized(routes){
            // Each route is removed through the iterator before it is disposed, all while holding
            // the map's lock.
            for (Iterator i = routes.values().iterator(); i.hasNext(); ) {
                        Route route = (Route) i.next();
                        i.remove();
                        route.dispose();
            }
        }
        //get rid of ports
        synchronized(ports) {
            for (Iterator i = ports.values().iterator(); i.hasNext(); ) {
                Port port = (Port) i.next();
                i.remove();
                port.dispose();
            }
        }

        // The group is marked DISPOSED only after both maps have been emptied.
        setState(Channel.DISPOSED, true);
    }

    /** clear method
     * @param provider com.cisco.jasmin.Provider to use
     */
    protected synchronized boolean clear(com.cisco.jasmin.Provider provider)
    {
        // Becomes false if any route or port fails to clear.
        boolean cleared = true;
        Route route;
        Port port;

        //clear out routes
        synchronized(routes) {
            // Routes are cleared but stay in the map, whereas ports that clear are removed from
            // it.
            for (Iterator i = new SerializableIterator(
                    routes.values().iterator()); i.hasNext();
            ) {
                        route = (Route) i.next();
                        if (!route.clear(provider)) {
                cleared = false;
            }
        }
        }

        //get rid of ports
        synchronized(ports) {
            for (Iterator i = ports.values().iterator(); i.hasNext(); ) {
                port = (Port) i.next();
                if (port.clear()) {
                    i.remove();
                } else {
                    cleared = false;
                }
            }
        }
        return cleared;
    }

    /** createPort method */
    protected Port createPort() throws WFSubsystemException {

        Port port = null;
        // The factory picks the port class by this group's type and ties the port to this group.
        port = CallControlGroupFactory.getCallControlGroupFactory().createPort(getType(), this);

        // The port is added, given an id and set IDLE before it is returned. refreshImpl then
        // stores it under its number string.
        add(port);
        port.setId();
        port.setChannelState(Channel.IDLE);
        return port;
    }

    protected Contact createContactObject() throws ApplicationException {
        
        try{
            // An InterruptedException from the current task's check stops creation as an
            // ApplicationInterruptedException, before any call is requested from the provider.
            ApplicationTask.currentTask().isInterrupting();
        }catch (InterruptedException ie) {
            throw new ApplicationInterruptedException("createContactObject ",ie);
        }
        
        OutBoundRoute oRoute = getOutBoundRoute();
        // Both an outbound route and a provider are required. Either one missing throws
        // ChannelExecutionException.
        if(oRoute == null) {
            if (ccLog.isEnabled(DEBUG)) {
                ccLog.debug (" Unable to CreateCall because OutBoundRoute is null");
            }
            throw new ChannelExecutionException ("OutBoundRoute is null");
        }
        
        if (provider == null) {
            if (ccLog.isEnabled(DEBUG)) {
                ccLog.debug (" Unable to CreateCall because provider is null");
            }
            throw new ChannelExecutionException ("Provider is null");
        }
        // The provider's call supplies the id for the CallImpl, which is bound to the current task
        // and this group, and then created is called with that provider call.
        Call jasminCall = provider.createCall();
        CallImpl call = new CallImpl(jasminCall.getCallId(),
                ApplicationTask.currentTask(),this);
        call.created(jasminCall);
        
        // The new call takes its route and its context locale from the outbound route.
        call.route = oRoute;
        call.getContext().setLocale(oRoute.getLocale());
        
        return call;
    }

    
    
    /** getNumPorts method */
    public final int getNumPorts()
    {
        synchronized(ports) {
            if (ccLog.isEnabled(DEBUG)) 
            {
                ccLog.debug( "GenericCallControlGroup " + getId() + " getNumPorts() for " + getName () + " = " + ports.size());
            }
            return ports.size();
        }
    }

    /** getNumRoutes method */
    public final int getNumRoutes()
    {
        synchronized(routes) {
            return routes.size();
        }
    }

    /**
     * The increment, the decrement and getNumInServiceRoutes all lock the group, so they share one
     * count. Nothing keeps the count from going below zero.
     */
    synchronized void incrInServiceRoutes()
    {
        inServiceRoutes++;
        if (ccLog.isEnabled(DEBUG)) {
            ccLog.debug("incrInServiceRoutes() for " + this.toString() + " to " + inServiceRoutes);
        }
    }

    synchronized void decrInServiceRoutes()
    {
        inServiceRoutes--;
        if (ccLog.isEnabled(DEBUG)) {
            ccLog.debug("decrInServiceRoutes() for " + this.toString() + " to " + inServiceRoutes);
        }
    }

    public synchronized int getNumInServiceRoutes()
    {
        return inServiceRoutes;
    }

    public final Port getPort(String num)
    {
        // Returns null when no port is stored under that number string.
        return (Port)ports.get(num);
    }

    /** getPorts method */
    public final Iterator getPorts()
    {
        synchronized(ports) {
            return new SerializableIterator(
                    ports.values().iterator());
        }
    }

    public final Route getRoute(String routeAddr)
    {
        return(Route) routes.get(routeAddr);
    }

    /** getRoutes method */
    public final Iterator getRoutes()
    {
        synchronized(routes) {
            //returns shallow copy to prevent concurrent modification
            return new SerializableIterator(
                    routes.values().iterator());
        }
    }

    /** getActiveCalls method */
    public final synchronized Iterator getActiveCalls()
    {
        // The group lock is held while getPorts walks the ports, collecting each port's active
        // call that is not null.
        ArrayList list = new ArrayList(ports.size());
        Iterator i = getPorts();
        Port port;
        CallContact call;
        while (i.hasNext()) 
        {
            port = (Port) i.next();
            call = port.getActiveCall();

            if (call != null)
            {
                    list.add(call);
            }
        }
        // When no port has a call, the shared EmptyIterator is returned instead of an iterator
        // over an empty list.
        if (list.isEmpty()) 
        {
            return EmptyIterator.iterator;
        }
        return list.iterator();
    }
    
    /** Returns the # of active ports over all groups of the given subsystem */
    public final static synchronized int getActiveCallsNumber(SubsystemCallControl subsystem)
    {

    	// Counts active ports across all groups. portNum only numbers the XDEBUG3 log lines.
    	int numActiveCalls = 0;
    	int portNum = 1;
        
    	Log ccLog = subsystem.ccLog;
    	
    	// This line is not guarded by a level check, so the string is built and handed to the log
    	// on every call.
    	ccLog.debug(XDEBUG3,"List of active ports from all routes perspective:");
		
        GenericCallControlGroup group = null;
        Iterator groupIt = null;
        Iterator routeIt = null;
        Iterator activePortIt = null;
        Port aPort = null;
        Route aRoute = null;
        
		groupIt = subsystem.getAllGroups();
        while(groupIt.hasNext()){
        	group = (GenericCallControlGroup) groupIt.next();
                
        	routeIt = group.getRoutes();
                
        	while(routeIt.hasNext()) {
                aRoute = (Route) routeIt.next();
                
                // the outbound route is in the routes map too: its ports are counted below
                if(aRoute == null || aRoute == group.outRoute)
                	continue;
                
                activePortIt = aRoute.getActivePorts();
                while(activePortIt.hasNext()) {
                	aPort = (Port) activePortIt.next();
                    if(aPort == null)
                    	continue;
                    
                	ccLog.debug(XDEBUG3,"Port #" + portNum++ + ": " + aPort + ", " +
						"associated with route=" + aRoute + ", call=" + aPort.appCall);
                	numActiveCalls++;
                }
        	}
        	
        	// Ports on the outbound route are counted here. For example, a route with 2 active
        	// ports plus an outbound route with 1 gives 3.
        	if(group.outRoute != null) {
	        	activePortIt = group.outRoute.getActivePorts();
	        	
	        	while(activePortIt.hasNext()){
                    aPort = (Port) activePortIt.next();
                    if(aPort == null)
                    	continue;
                    
                    ccLog.debug(XDEBUG3,"Port #" + portNum++ + ": " + aPort + ", " +
    							"associated with route=" + group.outRoute + ", call=" + aPort.appCall);
                    numActiveCalls++;
	        	}
           }
                
        }
        
        return numActiveCalls;
    }

    /** getName method */
    public String getName()
    {
        // The display name is the group's type.
        return getType();
    }

    /** toString method */
    public String toString()
    {
        return "TPG[id=" + getId() + ",state=" + getStateString() + ']';
    }

}//GenericCallControlGroup
