package com.cisco.wf.subsystems.callcontrol;

import com.cisco.app.Application;
import com.cisco.app.ApplicationTask;
import com.cisco.app.ApplicationTimeoutException;
import com.cisco.channel.Channel;
import com.cisco.channel.ChannelExecutionException;
import com.cisco.channel.ChannelLicenseViolationException;
import com.cisco.channel.ChannelTimeoutException;
import com.cisco.channel.Group;
import com.cisco.channel.MissingChannelException;
import com.cisco.cluster.Cluster;
import com.cisco.contact.ContactApplicationTrigger;
import com.cisco.crs.sip.SIPTriggerConfig;
import com.cisco.jasmin.Call;
import com.cisco.jasmin.CallListener;
import com.cisco.jasmin.Connection;
import com.cisco.jasmin.Line;
import com.cisco.jasmin.LineListener;
import com.cisco.jasmin.events.CallAnsweredEvent;
import com.cisco.jasmin.events.CallConferencedEvent;
import com.cisco.jasmin.events.CallConnectionActiveEvent;
import com.cisco.jasmin.events.CallConnectionDisconnectedEvent;
import com.cisco.jasmin.events.CallConnectionFailedEvent;
import com.cisco.jasmin.events.CallConnectionHoldEvent;
import com.cisco.jasmin.events.CallConnectionOfferedEvent;
import com.cisco.jasmin.events.CallConnectionOriginatedEvent;
import com.cisco.jasmin.events.CallConnectionRingingEvent;
import com.cisco.jasmin.events.CallDroppedEvent;
import com.cisco.jasmin.events.CallFacilityEvent;
import com.cisco.jasmin.events.CallInactiveEvent;
import com.cisco.jasmin.events.CallTransferCompleteEvent;
import com.cisco.jasmin.events.CallTransferredEvent;
import com.cisco.jasmin.events.LineConfigurationChangedEvent;
import com.cisco.jasmin.events.LineIdleEvent;
import com.cisco.jasmin.events.LineInServiceEvent;
import com.cisco.jasmin.events.LineInUseEvent;
import com.cisco.jasmin.events.LineOutOfServiceEvent;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.session.Session;
import com.cisco.wf.subsystems.callcontrol.stats.CallStatistics;
import com.cisco.wfapi.WFException;

import java.util.Locale;

/**
 * This CallListener is used to listen for Calls made to the
 * Application Route Point. Upon receipt of the call, will invoke
 * the configured appication.
 */
public class AppRoutePointCallListener implements CallListener,LineListener,LogLevels,LogRealTimeFailures,Mnemonics
{
    /**
     * Shared by every instance and overwritten by each constructor, so all listeners log through
     * the group of the most recently built one. It stays null until the first instance is built,
     * and every handler here uses it without a null check.
     */
    protected static Log ccLog = null;
    
    //Default constructor
    public AppRoutePointCallListener()
    {
        this.route = null;
        // This constructor always throws, so a listener can only be built with a group and a
        // route.
        throw new IllegalStateException("Default constructor cannot be called!");
    }
    
    /**
     * Constructor with Route and GCCG as parameters
     * @param gccg
     * @param _route
     */
    public AppRoutePointCallListener(GenericCallControlGroup gccg, Route _route)
    {
        if(gccg == null) {
            throw new IllegalArgumentException("invalid null gccg parameter");
        }
        if(_route == null){
            throw new IllegalArgumentException("invalid null route parameter");
        }

        // Both arguments are non-null from here on, so the handlers use gccg and route without
        // checking them.
        this.gccg  = gccg;
        ccLog = gccg.ccLog;
        this.route = _route;
        
    }
    
    GenericCallControlGroup gccg = null;

    /**
     * This configuration is the actual Route configuration. Items
     * such as the Application etc is obatined from this configuration.
     */
    private final Route route;
    
    /**
     * Call when the connection becomes active on the call.
     *
     * @param event the "CallConnectionActive" issued by Jasmin to
     * notify the application that the call has been connected.
     */
    public void onCallConnectionActive(CallConnectionActiveEvent event)
    {
    }

    /**
     * Call when the connection is removed from the call.
     *
     * @param event the "CallConnectionDisconnected" issued by Jasmin to
     * notify the application that the call has been disconnected.
     */
    public void onCallConnectionDisconnected(CallConnectionDisconnectedEvent event)
    {
    }

    /**
     * Call when a call cannot be completed, due to a timeout, busy, etc.
     *
     * @param event the "CallConnectionFailure" issued by Jasmin to
     * notify the application that the call has failed.
     */
    public void onCallConnectionFailed(CallConnectionFailedEvent event)
    {
    }

    /**
     * Call when the connection is placed on hold on the call.
     *
     * @param event the "CallConnectionHold" issued by Jasmin to
     * notify the application that the call has been put on hold.
     */
    public void onCallConnectionHold(CallConnectionHoldEvent event)
    {
    }

    /**
     * Call when a call is offered to the local Line for which this
     * CallListener is associated.
     *
     * This is received by us when somebody calls the Route Point number.
     * @param event the "CallConnectionOffered" issued by Jasmin when
     * a call is offered to the local line. This is the call event
     * that invokes the routing application.
     * NOTE: the call is processed on the executor of the call control group.
     */
    public void onCallConnectionOffered(final CallConnectionOfferedEvent event)
    {
        if(ccLog.isEnabled(XDEBUG2))
            ccLog.debug(" Received appRoutePointCall.onCallConnectionOffered dispatch: " + event.getConnection().getCall().getCallId());

        // Final copies so the anonymous Runnable can capture them. Inside the Runnable, "this" is
        // the Runnable itself, so the listener reference is kept here for removeCallListener
        // later.
        final Route currRoute = this.route;
        final AppRoutePointCallListener currAppRoutePtListener = this;
        try
        {
            // All call handling runs later on the group's executor, not on the thread that
            // delivered the event. If handing the task over is interrupted, the catch below logs
            // it and rejects the connection when this master node handles this route's DN.
            gccg.executor.execute(new Runnable()
                {
                    public void run()
                    {
                        // Assigning a unique ID to each call in CC Layer
                        // The UniqueID will be present in all messages logged in CC module
                        
                        try{
                            // This prefix goes on the debug lines for this call so they can be
                            // tied together.
                            String uniqueId = "[CALLID="+event.getConnection().getCall().getUniqueId()+"]";
                            Connection jasminConnection = event.getConnection();
                            Call jasminCall = event.getCall();
                            Line line = jasminConnection.getLine();
                            String debugString = null;
                            // debugString is only built when XDEBUG2 is enabled. Otherwise it
                            // stays null, and the log and exception texts below that append it
                            // read "null" (for example "Reject Call-null").
                            if(ccLog.isEnabled(XDEBUG2)){
                                debugString = new StringBuffer(25)
                                .append("onCallConnectionOfferedEv-Call=[RoutePoint=")
                                .append(line.getDN())
                                .append(" GCID=").append(jasminCall.getCallId())
                                .append(" From=").append(jasminCall.getCallingLine().getDN())
                                .append(" To=").append(jasminCall.getCalledLine().getDN())
                                .append(" Connection=").append(jasminConnection.toString())
                                .append("]").toString();
                            }

                            // Check if call is made to OutBound DN configured in the CCC
                            // If so reject the call else proceed
                            if(line.getDN().equals(gccg.getOutBoundRoute().getNumberStr()))
                            {
                                // This check comes before the DN and master checks, so a call to
                                // the outbound DN is rejected on every node that receives it,
                                // master or not.
                                if(ccLog.isEnabled(DEBUG))
                                    ccLog.debug(uniqueId +" "+"BLOCK_OUTBOUND_DIALING");
                                ccLog.log("BLOCK_OUTBOUND_DIALING",new Object[]{jasminCall.getCallId()});
                                jasminConnection.reject(480, 21);
                                return;
                            }

                            // Only the connection on this route's own DN is handled. Other
                            // connections offered on the same call return here without being
                            // rejected.
                            if(! line.getDN().equals(currRoute.snum))
                            {
                            	if(ccLog.isEnabled(DEBUG))
                                    ccLog.debug(uniqueId + " "+ debugString +", for remote connection, ignoring.." );
                            	return;
                            }

                            // Only the cluster master handles the call. Other nodes return without
                            // rejecting it and leave the connection untouched.
                            boolean isMaster = Cluster.getCluster().getLocalService().isMaster();
                            if (!isMaster){
                            	if(ccLog.isEnabled(DEBUG))
                                    ccLog.debug(uniqueId + " "+ "Route Connection=" + event.getConnection() + " is ignored in this non-master node");
                            	return;
                            }

                            if(ccLog.isEnabled(XDEBUG2))
                                ccLog.debug(debugString);


                            String routeAddr = line.getDN();
                            // The application call is built before any rejection below, so every
                            // later rejection is also reported through appCall.rejected.
                            final CallImpl appCall = new CallImpl(jasminCall.getCallId(), route.getApplication(), gccg); //creating the application call
                            appCall.setUniqueId(uniqueId);
                            appCall.setAdditionalAppInfo(jasminCall);
                            appCall.setCcbProbeheader(jasminCall);
                            int reason = jasminCall.getType();
                            String lastRedirectedAddr = jasminCall.getLastRedirectedDN();


                            // Both branches only log. A parent call id changes nothing in how the
                            // call is handled.
                            if ((jasminCall.getParentGlobalCallId() != null) && (!("".equals(jasminCall.getParentGlobalCallId()))))
                            {
                            	if (ccLog.isEnabled(XDEBUG2))
                            		ccLog.debug("AppRoutePtListener:OnConnectionOffered:The route point is possibly being called via consult call? " + jasminCall.getParentGlobalCallId());
                            }
                            else {
                            	if (ccLog.isEnabled(XDEBUG2))
                            		ccLog.debug("AppRoutePtListener:OnConnectionOffered:jasminCall.getParentGlobalCallId not found: " + jasminCall.getParentGlobalCallId() + " so not a consult call.");
                            }
                            // received() takes the redirect DN and call type read just above. The
                            // route is set on the call right after, before anything reads
                            // appCall.route.
                            appCall.received(jasminCall, jasminConnection, lastRedirectedAddr, reason);
                            appCall.route = route;

                            // Attach an application call listener implementation so we
                            // can receive call events and dispatch them to the application.

                            AppCallListener listener = new AppCallListener(appCall,gccg);
                            listener.setUniqueId(uniqueId);
                            // The application listener is attached before this listener removes
                            // itself from the call, so one of the two is registered at every point
                            // between the two calls.
                            appCall.attachAppCallListener(listener);

                            // we also can remove this temporary route point listener
                            // we're done using it.

                            jasminCall.removeCallListener(currAppRoutePtListener);

                            // Associate a Session with the JasminCall; its Session ID
                            // identifies the contact related activities for this call.

                            Session callSession = Session.getSession(jasminCall.getCallId(), SubsystemCallControl.contactSessionTimeout, appCall);
                            // The session is keyed by the Jasmin call id and holds the application
                            // call, so contact activity for this call can be found by that id.
                            if(ccLog.isEnabled(XDEBUG2))
                            {
                                ccLog.debug("OnCallConnectionOffered:call session received is:"+callSession.paramString());
                            }

                            //If the route doesn't exist, terminate the call

                            if (gccg.getRoute(routeAddr) == null ){
                                // The lookup uses the line DN, which matched currRoute.snum above.
                                // A null here means the route is no longer registered in the
                                // group.
                                if(ccLog.isEnabled(DEBUG))
                                    ccLog.debug(uniqueId +" "+"ROUTE_LINE_NOT_EXIST");
                                ccLog.log("ROUTE_LINE_NOT_EXIST", new Object[]{null,routeAddr});
                                jasminConnection.reject(404, 1);
                                appCall.rejected(2);
                                return;
                            }

                            // The route should be ready with its configuration, if it
                            // isn't, something is wrong; reject the call
                            // (and log the reason on server)

                            if ( !route.isReadyForCall())
                            {
                                if(ccLog.isEnabled(DEBUG))
                                    ccLog.debug(uniqueId +" "+"GROUP_FOR_TRIGGER_NOT_READY");
                                ccLog.log("GROUP_FOR_TRIGGER_NOT_READY", new Object[]{null,routeAddr});
                                jasminConnection.reject(480, 21);
                                appCall.rejected(1);
                                return;
                            }

                            // The concurrent-session limit only applies when the tunable enables
                            // it. When disabled, calls go on to channel allocation whatever the
                            // session count.
                            if(SipSubSystemTunables.getInstance().isThresholdCheckEnabled() &&
                                    CallStatistics.getInstance().isMaxConcurrentSessionsReached())
                            {
                            	//Threshold is reached, reject the call
                            	if(ccLog.isEnabled(DEBUG))
                                    ccLog.debug(uniqueId + " "+"Max concurrent calls more than allowed channels");
                            	jasminConnection.reject(486, 25);
                            	appCall.rejected(1);
                            	return;
                            }

                            // Associate the CallControlChannel
                            Port port = null;
                            try{
                                // Calculate the amount of time left before we must assign a channel based on 
                                // how long it took JTAPI to connect the call to our Application
                                long acTime = appCall.getTime();
                                long triggerTimeout = route.getTriggerTimeout();
                                long currentTime = System.currentTimeMillis();

                                // Time left of the trigger budget. For example, call time 10000,
                                // trigger timeout 5000 and now 12000 give 3000 ms to wait for
                                // channels. Now at 15500 gives -500, and the call is rejected
                                // before any wait.
                                long gicTimeout = ( acTime + triggerTimeout ) - currentTime;
                                
                                // JTAPIInbound Performamce checks
                    	        if(ccLog.isEnabled(XDEBUG2)){
                                    ccLog.debug(debugString +",callTime="+acTime+",triggerTimeout="+triggerTimeout+",currentTime="+currentTime+",and gicTimeout="+gicTimeout );
                                }

                                // Only a negative value rejects. Exactly 0 is passed on as the
                                // wait time for idle channels.
                                if(gicTimeout < 0){
                                    if(ccLog.isEnabled(DEBUG))
                                        ccLog.debug(uniqueId+" "+"Trigger timeout expires before attempting to get channels");

                                    ccLog.log("ROUTE_EVENT", new Object[]{
                                            null,
                                            routeAddr,
                                            ("Reject Call-"+debugString),
                                            new ChannelTimeoutException(appCall,null,
                                                    "Trigger timeout expires before attempting to get channels, "+debugString)
                                    });
                                    jasminConnection.reject(480, 21);
                                    appCall.rejected(13);
                                    return;
                                }

                                // Wait for idle channels for at most the time left before the trigger timeout

                                Channel[] channels = com.cisco.channel.Group.getIdleChannels(appCall, route.getGroups(),
                                        gicTimeout);

                                // The returned array is only logged. The port used below is read
                                // back from appCall, not taken from this array.
                                if(ccLog.isEnabled(XDEBUG2)){
                                    ccLog.debug("getIdleChannels for the route " + appCall.route.lline.getDN() + " returned:");
                                    if(channels != null){
                                        for(int j=0; j<channels.length; j++)
                                            ccLog.debug("Channel[" + j + "]:" + channels[j].paramString());
                                    }
                                    else
                                        ccLog.debug("no channels returned!");
                                }

                                // A null port here gets its own rejection and reason, different
                                // from the MissingChannelException path below.
                                port = (Port)appCall.getChannel(gccg.getChannelClass());
                                if (port == null){
                                    if(ccLog.isEnabled(DEBUG))
                                        ccLog.debug(uniqueId+" "+"could not find an available port call.getChannel(CallControlChannel) returns null");
                                    ccLog.log("ROUTE_EVENT", new Object[]{
                                            null,
                                            routeAddr,
                                            ("Reject Call-"+debugString),
                                            new MissingChannelException("call.getChannel(CallControlChannel) returns null, "+debugString)
                                    });
                                    jasminConnection.reject(503, 25);
                                    appCall.rejected(19);
                                    return;
                                }

                            } catch(MissingChannelException e){
                                // Every failure to get a channel rejects the connection, which has
                                // not been accepted yet. Each exception maps to its own reject
                                // pair and rejected() reason.
                                if(ccLog.isEnabled(DEBUG))
                                    ccLog.debug(uniqueId+" "+"MissingChannelException ");
                                ccLog.log("ROUTE_EVENT", new Object[]{
                                        null,
                                        routeAddr,
                                        ("Reject Call-"+debugString),
                                        e
                                });
                                jasminConnection.reject(503, 17);
                                appCall.rejected(1);
                                return;
                            } catch(ChannelLicenseViolationException e){
                                if(ccLog.isEnabled(DEBUG))
                                    ccLog.debug(uniqueId+" "+"ChannelLicenseViolationException ");
                                ccLog.log("ROUTE_EVENT", new Object[]{
                                        null,
                                        routeAddr,
                                        ("Reject Call-"+debugString),
                                        e
                                });
                                jasminConnection.reject(503, 47);
                                appCall.rejected(20);
                                return;
                            } catch( InterruptedException e ) {
                                if(ccLog.isEnabled(DEBUG))
                                    ccLog.debug(uniqueId+" "+"InterruptedException ");
                                ccLog.log("ROUTE_EVENT", new Object[]{
                                        null,
                                        routeAddr,
                                        ("Reject Call-"+debugString),
                                        e
                                });
                                jasminConnection.reject(500, -1);
                                appCall.rejected(22);
                                return;
                            } catch( ChannelExecutionException e ) {
                                if(ccLog.isEnabled(DEBUG))
                                    ccLog.debug(uniqueId+" "+"ChannelExecutionException ");
                                ccLog.log("ROUTE_EVENT", new Object[]{
                                        null,
                                        routeAddr,
                                        ("Reject Call-"+debugString),
                                        e
                                });
                                jasminConnection.reject(500, 47);
                                appCall.rejected(7);
                                return;
                            }

                            // Set the locale on the context such that it can be used by building
                            // prompts.
                            if(route.hasSystemDefaultLocale()){
                                // A route that uses the system default gets just that locale.
                                // Otherwise its own locale comes first, with the system default as
                                // the fallback.
                                appCall.getContext().setLocale(GenericCallControlGroup.systemLocale.getApplicationDefaultLocale());
                            } else{
                                appCall.getContext().setLocales(new Locale[] {route.getLocale(), GenericCallControlGroup.systemLocale.getApplicationDefaultLocale()});
                            }

                            if(ccLog.isEnabled(XDEBUG2))
                                ccLog.debug("GCID="+jasminCall.getCallId() + ", CallControlChannel selected: "+port);

                            // acquire() hands back the port under which the call is tracked. That
                            // returned port, not the selected one, is the lock and the source of
                            // IDs further down.
                            Port finalPort = route.acquire(port);
                            if(finalPort == null){
                                // The Trigger has exceeded its max number of concurrent sessions.  reject the call
                                route.release(port);    //release the CCC back to the group
                                // Both failure branches release the selected port back to its
                                // group before rejecting. Without that, the channel would stay
                                // held by a call that never ran.
                                if(ccLog.isEnabled(DEBUG))
                                    ccLog.debug(uniqueId +" "+"The Trigger has exceeded its max number of concurrent sessions ");
                                ccLog.log("ROUTE_EVENT", new Object[]{
                                        null,
                                        routeAddr,
                                        "The Trigger has exceeded its max number of concurrent sessions",
                                        new Exception("route.acquire(port) returns null, "+debugString)
                                });
                                jasminConnection.reject(486, 25);
                                appCall.rejected(4);
                                return;
                            }else if(! route.acceptsFor(port)){
                                // The Trigger couldn't accept the new channel call control
                                // channel. Can't handle the call.
                                if(ccLog.isEnabled(DEBUG))
                                    ccLog.debug(uniqueId +" "+"Rejecting - route cannot be acquired for the call control channel ");
                                ccLog.log("ROUTE_EVENT", new Object[]{
                                        null,
                                        routeAddr,
                                        "Rejecting - route cannot be acquired for the call control channel",
                                        new Exception("route.accepstFor(port) failed!")
                                });
                                route.release(port);    //release the CCC back to the group
                                jasminConnection.reject(486, 25);
                                appCall.rejected(4);
                                return;
                            }else
                            {
                                //The CCC is now associated with the call.
                                port.assign(appCall);
                                // The port is bound to the call and the call to the route and port
                                // before the connection is accepted. Every earlier exit therefore
                                // rejects a connection that was never accepted.
                                appCall.associated(route, port);
                                appCall.initializeMediaHandling(null);
                            }

                            // We have decided that can handle the call, at this point
                            // we need to take action on the JTAPI call and accept the
                            // connection.
                            jasminConnection.accept();
                            
                            // The connection is accepted only after a channel is assigned and the
                            // route accepted it. Failures from here on still reject through the
                            // same connection.
                            if(ccLog.isEnabled(XDEBUG2))
                            	ccLog.debug("Called the connection.accept()on call: " + appCall);
                            
                            // accepted() is reported after connection.accept() returns. If
                            // accept() throws, the application call is never marked accepted.
                            appCall.accepted();

                            // It is important to now obtain a lock on the port
                            // as we want to ensure that we associate the task
                            // with the appCall before we release it.

                            ApplicationTask task = null;
                            // Holding the port lock covers trigger creation, invocation and
                            // attribution, so the task is tied to the call before the lock is
                            // released.
                            synchronized(finalPort)
                            {
                                // A Trigger has a single application, so we simply invoke it.

                                Application app = route.getApplication();
                                ApplicationData appData = route.getApplicationData();

                                // Construct a context trigger for the contact associated
                                // with the route point
                                ContactApplicationTrigger trigger = null;
                                // Both catches only log. On failure the trigger stays null and
                                // processing continues.
                                try{
                                    trigger = new ContactApplicationTrigger(appCall, SIPTriggerConfig.getSIPTrigger(route.getNumberStr()), route.getLocale());
                                } catch(RuntimeException e){
                                    //Log this as a Trigger.
                                    if(ccLog.isEnabled(DEBUG))
                                        ccLog.debug(uniqueId+" "+"Could not create contact application trigger ");
                                    ccLog.log("ROUTE_EVENT", new Object[]{
                                            null,
                                            route.getNumberStr(),
                                            "Could not create contact application trigger",
                                            e
                                    });
                                } catch (Exception e){
                                    //Log this as a Trigger.
                                    if(ccLog.isEnabled(DEBUG))
                                        ccLog.debug(uniqueId+" "+"Could not create contact application trigger ");
                                    ccLog.log("ROUTE_EVENT", new Object[]{
                                            null,
                                            route.getNumberStr(),
                                            "Could not create contact application trigger",
                                            e
                                    });
                                }

                                // The remaining budget is computed again here because the wait for
                                // channels has used part of it. For example, call time 10000,
                                // timeout 5000 and now 14200 leave 800 ms for the application.
                                try{
                                    // We invoke the application identified by the route configuration.


                                    if (app != null){
                                        // Give the application only the time left of the trigger timeout
                                        // after the time already spent before the call reached the CC Layer.

                                        long appTimeout = appCall.getTime() + route.getTriggerTimeout() - System.currentTimeMillis();

                                        // A budget that ran out during channel allocation rejects
                                        // the already-accepted connection without invoking the
                                        // application.
                                        if(appTimeout < 0){
                                            if(ccLog.isEnabled(DEBUG))
                                                ccLog.debug(uniqueId +" "+"Trigger timeout expires before invoking the application ");
                                        	ccLog.log("UNABLE_PROCESS_CALL",new Object[]{finalPort.getIDs(),route.getNumberStr(),null,new ApplicationTimeoutException(
                                        			"Trigger timeout expires before invoking the application")});
                                            task = null;
                                            jasminConnection.reject(503, 47);
                                            appCall.rejected(14);

                                        }else {
                                            // invoke() gets only the remaining budget, not the
                                            // full trigger timeout.
                                            task = app.invoke(trigger,appTimeout);

                                            // Now we associate the task with the call
                                            appCall.attributed(task, appData);
                                            // attributed() runs before the null check, so it is
                                            // also called with a null task. A null task is logged
                                            // as ID -1.
                                            if(ccLog.isEnabled(DEBUG))
                                                ccLog.debug(uniqueId+" "+finalPort.getIDs()+" associated with Task ID: "+((task == null)?-1L:task.getId()));
                                            // reject the call if no task was created

                                            if (task == null){
                                                // No task means nothing will handle the call, so it
                                                // is rejected here.
                                                jasminConnection.reject(503, 17);
                                                appCall.rejected(15);

                                            }
                                        }
                                    } else{
                                        if(ccLog.isEnabled(DEBUG))
                                            ccLog.debug(uniqueId+" "+"application found null for route"+ route.getNumberStr());
                                        jasminConnection.reject(503, 17);
                                        appCall.rejected(15);
                                    }
                                } catch(InterruptedException e ){
                                    // Each invocation failure clears the task and rejects with its
                                    // own reason. The port stays assigned to the call.
                                    if(ccLog.isEnabled(DEBUG))
                                        ccLog.debug(uniqueId+" "+"InterruptedException, blank the task so we may associate a default");
                                    ccLog.log("UNABLE_PROCESS_CALL",new Object[]{finalPort.getIDs(),route.getNumberStr(),null, e});
                                    task = null;
                                    jasminConnection.reject(503, 47);
                                    appCall.rejected(22);
                                } catch (WFException e) {
                                    // This one is a "process" related RTFailure.
                                    if(ccLog.isEnabled(DEBUG))
                                        ccLog.debug(uniqueId+" "+"WFException, blank the task so we may associate a default");
                                    ccLog.log("UNABLE_PROCESS_CALL",new Object[]{finalPort.getIDs(),route.getNumberStr(),null, e});
                                    task = null;
                                    jasminConnection.reject(503, 17);
                                    appCall.rejected(15);
                                }
                            }
                        }
                        finally
                        {
                            // This runs on every return path above, including each early reject.
                            if(ccLog.isEnabled(XDEBUG2))
                                ccLog.debug("appRoutePointCall.onCallConnectionOffered: exiting executor: " + event.getConnection().getCall().getCallId());

                        }
                    }
                });
        } catch( InterruptedException e )
        {
            // Only the handover to the executor is covered here. The call is rejected on the
            // master node for this route's DN, as no task will handle it.
            Thread.currentThread().interrupt();
            ccLog.log("ROUTE_EVENT", new Object[]{
                    null,route.getNumberStr(),
                    "Interrupted OnCallConnectionOffered",
                    e
            });
            Connection offeredConnection = event.getConnection();
            if(offeredConnection.getLine().getDN().equals(route.snum)
                    && Cluster.getCluster().getLocalService().isMaster())
                offeredConnection.reject(500, -1);
        }
    }

    /**
     * Call when a call is originated -- not used.
     *
     * @param event the "CallConnectionOriginated" issued by Jasmin to
     * notify the application that the call has been originated.
     */
    public void onCallConnectionOriginated(CallConnectionOriginatedEvent event)
    {
    }

    /**
     * Call when the connection on the call is put in the ringing state.
     *
     * @param event the "CallConnectionRinging" issued by Jasmin to
     * notify the application that the connection is ringing.
     */
    public void onCallConnectionRinging(CallConnectionRingingEvent event)
    {
    }

    /**
     * Call when the connection on the call is put in the answered state.
     *
     * @param event the "CallAnswered" issued by Jasmin to
     * notify the application that the call was answered.
     */
    public void onCallAnswered(CallAnsweredEvent event)
    {
    }

    /**
     * Call when the call is dropped -- both connections have been removed.
     *
     * @param event the "CallDropped" issued by Jasmin to notify the
     * application that the call has ended.
     */
    public void onCallDropped(CallDroppedEvent event)
    {
    }

    /**
     * Call when the call goes inactive. On CTI boxes, this event can
     * happen after a snapshot() and be followed by a subsequent,
     * "CallAnswered" event upon the corresponding restore().
     *
     * @param event the "CallInactive" issued by Jasmin to notify the
     * application that the call is not necessarily ended but has become
     * inactive.
     */
    public void onCallInactive(CallInactiveEvent event)
    {
    }

    /**
     * Call when a call is transferred.
     *
     * @param event the "CallTransferred" issued by Jasmin to
     * notify the application that the call has been transferred.
     */
    public void onCallTransferred(CallTransferredEvent event)
    {
    }

    /**
     * Call when a conference is setup.
     *
     * @param event the "CallConferenced" issued by Jasmin to
     * notify the application that the call has been conferenced.
     */
    public void onCallConferenced(CallConferencedEvent event)
    {
    }

    /**
     * Call for Call Facility event
     * @param event the "CallFacilityEvent" issued by Jasmin to
     * notify the application of facility changes to the call.
     */
    public void onCallFacilityEvent(CallFacilityEvent event)
    {
        if(ccLog.isEnabled(DEBUG))
            ccLog.debug("AppRoutePointCallListener: onCallFacilityEvent. ERROR: Should never come here.");
        // Should never come here. Indicates the caller has subscribed to facility on this CallListener
    }

    /**
     * Call when a CallTransferEvent is received
     * @param event the "CallTransferComplete" issued by Jasmin during
     * a blind transfer
     */
    public void onCallTransferCompleteEvent(CallTransferCompleteEvent event)
    {
        if(ccLog.isEnabled(DEBUG))
            ccLog.debug("AppRoutePointCallListener: CallTransferCompleteEvent. ERROR: Should never come here.");
    }

    /* Implementation of the LineListener once we attach this in the Route Point Listener for failures */

    /**
     * Called when the Line goes in service.
     *
     * @param event
     */
    public void onLineInService(LineInServiceEvent event)
    {
        Line line = event.getLine();
        Object cause = event.getSource();
        // The event source is logged as the cause next to the line.
        ccLog.log("JASMIN_LINE_EVENT", new Object[]{
                "JASMINLineInService, cause="+cause,
                line
        });

        //Set the service state to In Service
        route.setServiceState(1);
    }

    /**
     * Called when the Line goes out of service.
     *
     * @param event
     */
    public void onLineOutOfService(LineOutOfServiceEvent event)
    {
        Line line = event.getLine();
        Object cause = event.getSource();
        // Logged like the in-service event. The route's service state is then moved to the
        // out-of-service value.
        ccLog.log("JASMIN_LINE_EVENT", new Object[]{
                "JASMINLineOutOfService, cause="+cause,
                line
        });

        //Set the service state to Out of Service
        route.setServiceState(2);
    }

    /**
     * Called when there are no calls left on the Line.
     * @param event the "LineIdle" issued by Jasmin to
     * notify the application that no calls are active on the line.
     */
    public void onLineIdle(LineIdleEvent event)
    {
        Line line = event.getLine();
        // Idle and in-use changes only log at XDEBUG2 and leave the route state unchanged.
        if(ccLog.isEnabled(XDEBUG2))
            ccLog.debug("LINEIDLE - DN:"+line.getDN()+",cause="+event.getSource());
    }

    /**
     * Called when a call is active on the Line.
     *
     * @param event the "LineInUse" issued by Jasmin to
     * notify the application that there are at least one call is active
     * on the line.
     */
    public void onLineInUse(LineInUseEvent event)
    {
        Line line = event.getLine();
        if(ccLog.isEnabled(XDEBUG2))
        	ccLog.debug("LINEINUSE - DN:"+line.getDN()+",cause="+event.getSource());
    }

    /**
     * The configuration of some aspect of this Line has changed. This could be a change in
     * name, device, etc...
     *
     * @param event the "LineConfigurationChangedEvent" issued by Jasmin to
     * notify the application that the line configuration has changed.
     */
    public void onLineConfigurationChanged(LineConfigurationChangedEvent event)
    {
        Line line = event.getLine();
        Object cause = event.getSource();
        // A configuration change is only logged. The route and its service state are left as they
        // are.
        ccLog.log("JASMIN_LINE_EVENT", new Object[]{
                "JASMINLineConfigChanged, cause="+cause,
                line
        });
    }
}
