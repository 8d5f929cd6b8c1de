/*
 * Turns each call offered to a route point into a contact, binds it to an idle CTI port and
 * redirects the route connection to that port's number. Events are dispatched by numeric ID:
 * offers run as tasks on TAPIPortGroup.routeExecutor, and only on the master cluster node, while
 * disconnects and transfer start/end run on TAPIPortGroup.executor. The offer task and the
 * disconnect task share tapiPortGroup.connections, which maps a route connection to its
 * Route.Session. They also share that session's routeEventThread and bEndRouting fields, so a
 * disconnect can interrupt or stop a routing attempt. Transfer tasks fill and drain
 * transfersInProgress, which makes the offer task pause before redirecting a call with a transfer
 * pending. Failure paths report a reason code through call.rejected, most of them after
 * conn.reject().
 */
package com.cisco.wf.subsystems.jtapi;

import com.cisco.call.CallContact;
import com.cisco.channel.Channel;
import com.cisco.channel.ChannelExecutionException;
import com.cisco.channel.ChannelLicenseViolationException;
import com.cisco.channel.ChannelTimeoutException;
import com.cisco.channel.Group;
import com.cisco.channel.MissingChannelException;
import com.cisco.cluster.Cluster;
import com.cisco.contact.Contact;
import com.cisco.crs.jtapi.JTAPICallControlChannel;
import com.cisco.crs.jtapi.JTAPICallControlGroup;
import com.cisco.crs.jtapi.JTAPITriggerConfig;
import com.cisco.jtapi.JTAPIDecoder;
import com.cisco.jtapi.extensions.CiscoCall;
import com.cisco.jtapi.extensions.CiscoCallID;
import com.cisco.jtapi.extensions.CiscoConnection;
import com.cisco.jtapi.extensions.CiscoConsultCall;
import com.cisco.jtapi.extensions.CiscoJtapiException;
import com.cisco.jtapi.extensions.CiscoSynchronousObserver;
import com.cisco.jtapi.extensions.CiscoTransferEndEv;
import com.cisco.jtapi.extensions.CiscoTransferStartEv;
import com.cisco.log.LogLevels;
import com.cisco.session.Session;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.telephony.Address;
import javax.telephony.Call;
import javax.telephony.CallObserver;
import javax.telephony.InvalidArgumentException;
import javax.telephony.InvalidStateException;
import javax.telephony.MethodNotSupportedException;
import javax.telephony.PlatformException;
import javax.telephony.PrivilegeViolationException;
import javax.telephony.ResourceUnavailableException;
import javax.telephony.Terminal;
import javax.telephony.TerminalConnection;
import javax.telephony.callcenter.RouteAddress;
import javax.telephony.callcontrol.CallControlCallObserver;
import javax.telephony.events.CallEv;
import javax.telephony.events.ConnEv;

/**
 * Registered both as a CallControlCallObserver and as a CiscoSynchronousObserver. callChangedEvent
 * only filters events and queues tasks, so port selection, waiting and redirecting run on executor
 * threads instead of the thread that delivers events.
 */
public class RouteCallObserver implements CallControlCallObserver, CiscoSynchronousObserver {
   /**
    * Port group that supplies routes, the connections map, the provider and port recovery.
    * Loggers, executors, trigger configs and redirectingRoutePoints are static members of
    * TAPIPortGroup and are shared across instances.
    */
   private final TAPIPortGroup tapiPortGroup;

   /**
    * Package-private; apart from this group, the only per-instance state is the
    * transfersInProgress map.
    */
   RouteCallObserver(TAPIPortGroup tapiPortGroup) {
      this.tapiPortGroup = tapiPortGroup;
   }

   // Call IDs of transfers in progress, each mapped to a monitor object waited on until the transfer ends.
   Map<CiscoCallID, Object> transfersInProgress = new Hashtable<CiscoCallID, Object>();

   /**
    * Walks every event in the batch and dispatches on its ID; events with any other ID are
    * ignored. Each handled event is copied into a final local so the anonymous Runnable can still
    * use it after this method returns. If execute throws InterruptedException, the event is only
    * logged and the loop moves on to the next one.
    */
   @edu.umd.cs.findbugs.annotations.SuppressWarnings(justification = "Old Code", value = "REC_CATCH_EXCEPTION")
   public void callChangedEvent(final CallEv[] eventList) {
      for (int j = 0; j < eventList.length; j++) {
         // route connection offered
         if (eventList[j].getID() == 211) {
            // Only connections whose address is a RouteAddress are routed here; offers on any
            // other address fall through without work.
            final ConnEv connEv = (ConnEv)eventList[j];
            if (connEv.getConnection().getAddress() instanceof RouteAddress) {
               final Cluster cluster = Cluster.getCluster();
               // isMaster is read once here and reused in the task's debug log. On a non-master
               // node the offer is skipped entirely, so no session is registered and that node's
               // disconnect task will not find this connection in the map.
               final boolean isMaster = cluster.getLocalService().isMaster();
               if (!isMaster) {
                  if (TAPIPortGroup.jtapiLog.isEnabled(TAPIPortGroup.XDEBUG)) {
                     TAPIPortGroup.jtapiLog.debug(TAPIPortGroup.XDEBUG).append("Route Connection=").append(connEv.getConnection()).append(" is ignored in this non-master node").flush();
                  }
                  continue;
               }

               try {
                  // All routing for the offer runs inside this task in a fixed order: build the
                  // CallImpl, classify it, record it, get channels, pick a port, then redirect the
                  // route connection to that port. Each rejection path returns from run() early.
                  TAPIPortGroup.routeExecutor.execute("ROUTE_CALL_EV", new Runnable() {
                     public void run() {
                        final CiscoConnection conn = (CiscoConnection)(CiscoConnection)(connEv.getConnection());
                        if (TAPIPortGroup.jtapiLog.isEnabled(TAPIPortGroup.DEBUG)) {
                           TAPIPortGroup.jtapiLog.debug().append("Route Connection=").append(conn)
                                 .append(", reason=").append(conn.getReason())
                                 .append(", Event= ").append(connEv)
                                 .append(", cause=").append(connEv.getCause())
                                 .append(", metacode=").append(connEv.getMetaCode())
                                 .append(", isMaster=").append(isMaster).flush();
                        }
                        final Address addr = conn.getAddress();

                        String origProtocolCallRef = null;

                        // getCallConnUniqueID is asked only about the first terminal of the route
                        // address. When getTerminals returns null, origProtocolCallRef stays null
                        // and is stored on the call as null.
                        final Terminal[] terminals = addr.getTerminals();
                        if (terminals != null) {
                           TAPIPortGroup.jtapiLog.debug(TAPIPortGroup.XDEBUG, "RouteCallObserver:ConnOfferedEv: Just before GetCallConnUniqueID");
                           origProtocolCallRef = tapiPortGroup.getCallConnUniqueID(conn, terminals[0]);
                        }

                        TAPIPortGroup.jtapiLog.debug(TAPIPortGroup.XDEBUG).append("ConnOfferedEv: Originator Protocol Call Ref = ").append(origProtocolCallRef).flush();

                        // routeAddr is the route point's name; it keys getRoute, dnVsTriggerConfig
                        // and the rejection logs.
                        final String routeAddr = addr.getName();
                        // route is null when routeAddr has no route. The CallImpl is still built,
                        // without an application, so the rejection further down can go through
                        // call.received and call.rejected like any other call.
                        final TAPIPortGroup.Route route = tapiPortGroup.getRoute(routeAddr);
                        CiscoCall ciscoCall = (CiscoCall)conn.getCall();
                        CallImpl call = route == null ? new CallImpl(tapiPortGroup, ciscoCall.getCallID()) : new CallImpl(tapiPortGroup, ciscoCall.getCallID(), route.getApplication());
                        // The dialed number is taken from the call's modified called address, not
                        // from the route point's own name.
                        call.setDialedNumber(ciscoCall.getModifiedCalledAddress());
                        call.setOrigProtocolCallRef(origProtocolCallRef);

                        // Get the Campaign ID, if any, from the TriggerConfig.
                        CallContact cx = call;
                        boolean bIVROBCall = false;
                        Integer campID = null;
                        // The trigger config is looked up by the route point's name and decides
                        // whether the call counts as outbound for the OBIVRCALL flag and the
                        // session's campaign.
                        JTAPITriggerConfig triggerConfig = TAPIPortGroup.dnVsTriggerConfig.get(routeAddr);
                        if (TAPIPortGroup.jtapiLog.isEnabled(TAPIPortGroup.XDEBUG3)) {
                           TAPIPortGroup.jtapiLog.debug(TAPIPortGroup.XDEBUG3, "RouteCallObserver: TriggerConfig Check - Trigger Config is : " + triggerConfig);
                        }
                        // A campaign ID of zero or more marks the call as outbound. For example, 7
                        // sets bIVROBCall to true and campID to 7, while -1 leaves bIVROBCall
                        // false and campID null.
                        int cid = triggerConfig.getCampaignID();
                        if (cid >= 0) {
                           if (TAPIPortGroup.jtapiLog.isEnabled(TAPIPortGroup.XDEBUG3)) {
                              TAPIPortGroup.jtapiLog.debug(TAPIPortGroup.XDEBUG3, "RouteCallObserver: TriggerConfig Check - Found the trigger " + routeAddr + " of type " + "OUTBOUND.");
                           }
                           bIVROBCall = true;
                           campID = cid;
                        }
                        else if (TAPIPortGroup.jtapiLog.isEnabled(TAPIPortGroup.XDEBUG3)) {
                           TAPIPortGroup.jtapiLog.debug(TAPIPortGroup.XDEBUG3, "RouteCallObserver: TriggerConfig Check - Found the trigger " + routeAddr + " of type " + "INBOUND.");
                        }

                        if (TAPIPortGroup.jtapiLog.isEnabled(TAPIPortGroup.XDEBUG3)) {
                           TAPIPortGroup.jtapiLog.debug(TAPIPortGroup.XDEBUG3, "RouteCallObserver: Adding OBIVRCALL to the CallContact Context. OBIVRCALL: " + bIVROBCall);
                        }
                        // OBIVRCALL is put into the contact context for every offered call,
                        // inbound or outbound. The campaign ID goes into the session context
                        // later, and only when campID is set.
                        cx.getContext().put("OBIVRCALL", bIVROBCall);

                        // reason, lastRedirectedAddr and callingAddr start from the connection and
                        // call as offered. The branches below may overwrite them for consult calls
                        // and for calls redirected by another route point, and all three go
                        // unchanged to call.received.
                        int reason = (conn == null) ? -1 : conn.getReason();
                        Address lastRedirectedAddr = ciscoCall.getLastRedirectedAddress();
                        String callingAddr = null;

                        // The session IDs are set from the consult call's own ID before ciscoCall
                        // may be reassigned. The session therefore stays keyed by the call that
                        // reached this route point, even though later steps work on the call the
                        // consult was made from.
                        if (ciscoCall instanceof CiscoConsultCall) {
                           call.sessionMapIDs = new CiscoCallID[]{ciscoCall.getCallID()};
                           TerminalConnection tconn = ((CiscoConsultCall)ciscoCall).getConsultingTerminalConnection();
                           if (tconn != null) {
                              // This is a consult call.
                              lastRedirectedAddr = ciscoCall.getCallingAddress();

                              // Continue with the call the consult call was made from
                              if (TAPIPortGroup.jtapiLog.isEnabled(TAPIPortGroup.DEBUG)) {
                                 TAPIPortGroup.jtapiLog.debug().append("This is a consult call so reassign ciscoCall from ").append(ciscoCall).append(" to ").append((CiscoCall) tconn.getConnection().getCall()).flush();
                              }
                              // From here on, ciscoCall is the call the consult was made from. The
                              // transfer wait, the call.received argument and the INVALID-state
                              // check further down all use this call, not the consult call.
                              ciscoCall = (CiscoCall) tconn.getConnection().getCall();
                              reason = 2;
                              // Only the first InCallObserverImpl among the consulting call's
                              // observers is used; it supplies the called address seen by that
                              // port and the calling number of that port's call. If none is found,
                              // lastRedirectedAddr keeps the consult call's calling address and
                              // callingAddr stays null.
                              CallObserver[] cobs = ciscoCall.getObservers();
                              if (cobs != null) {
                                 for (int i = 0; i < cobs.length; i++) {
                                    if (cobs[i] instanceof TAPIPortGroup.Port.InCallObserverImpl) {
                                       lastRedirectedAddr = ((TAPIPortGroup.Port.InCallObserverImpl) cobs[i]).getJTAPICalledAddress();
                                       callingAddr = ((TAPIPortGroup.Port.InCallObserverImpl) cobs[i]).call.getCallingNumber();
                                       if (TAPIPortGroup.jtapiLog.isEnabled(TAPIPortGroup.DEBUG)) {
                                          TAPIPortGroup.jtapiLog.debug(TAPIPortGroup.DEBUG).append(ciscoCall).append(" is transferred from another RP ").append(lastRedirectedAddr).append(", setting the lrd to this RP, and setting cgn to ").append(callingAddr).flush();
                                       }                                       
                                       break;
                                    }
                                 }
                              }
                           } 
                           else {
                              // Without a consulting terminal connection, the call ID is looked up
                              // in redirectingRoutePoints, whose values are cast to String route
                              // point names. A hit means another route point redirected this call
                              // here.
                              Object redirectingRoutePoint = TAPIPortGroup.redirectingRoutePoints.get(ciscoCall.getCallID());
                              if (redirectingRoutePoint != null) {
                                 try {
                                    // The name is resolved through the provider. If that throws
                                    // InvalidArgumentException, the failure is logged and
                                    // lastRedirectedAddr keeps the call's own last redirected
                                    // address, but callingAddr and reason are still updated below.
                                    lastRedirectedAddr = tapiPortGroup.provider.getAddress((String) redirectingRoutePoint);
                                 }
                                 catch (InvalidArgumentException e) {
                                    TAPIPortGroup.jtapiLog.log("CTIPG_ROUTE_ADDR_NOT_EXIST", new Object[]{conn, (" redirecting route point: " + redirectingRoutePoint)});
                                 }
                                 
                                 // The calling number comes from the earlier contact mapped to
                                 // sessionMapIDs, which was set to this call's own ID just above.
                                 callingAddr = TAPIPortGroup.getCallingNumFromPrevContact(call.sessionMapIDs);
                                 
                                 // if this call was redirected by another Route Point, use a redirect reason.
                                 reason = 6;

                                 if (TAPIPortGroup.jtapiLog.isEnabled(TAPIPortGroup.DEBUG)) {
                                    TAPIPortGroup.jtapiLog.debug(TAPIPortGroup.DEBUG).append(ciscoCall).append(" is redirected from another RP ").append(lastRedirectedAddr).append(", setting the lrd to this RP, and setting cgn to ").append(callingAddr).flush();
                                 }
                              }
                              else {
                                 // Logged only when both XDEBUG and DEBUG are on. With no known
                                 // redirecting route point, the values stay as offered.
                                 if (TAPIPortGroup.jtapiLog.isEnabled(TAPIPortGroup.XDEBUG) && TAPIPortGroup.jtapiLog.isEnabled(TAPIPortGroup.DEBUG)) {
                                    TAPIPortGroup.jtapiLog.debug(TAPIPortGroup.XDEBUG).append(ciscoCall).append(", there is no known redirecting RP associated with this call").flush();
                                 }
                              }
                           }
                        }
                        else {
                           // A plain call's session is keyed by its own call ID, the same way as
                           // for a consult call.
                           call.sessionMapIDs = new CiscoCallID[] {ciscoCall.getCallID()};
                        }

                        // call.received runs before any route check, so even a call rejected for a
                        // missing or unready route is first recorded with its addresses and
                        // reason.
                        call.received(ciscoCall, callingAddr, addr, lastRedirectedAddr, reason, route);
                        // The session is obtained for sessionMapIDs with this call attached. The
                        // campaign ID is added to it only after this, and only for calls whose
                        // trigger config gave one.
                        Session callSession = Session.getSession(call.sessionMapIDs, 1000 * 60 * 3, call);
                        if (campID != null) {
                           if (TAPIPortGroup.jtapiLog.isEnabled(TAPIPortGroup.DEBUG)) {
                              TAPIPortGroup.jtapiLog.debug(TAPIPortGroup.DEBUG, "RouteCallObserver: Adding CAMPAIGN_FOR_CALL to the Session Context. CAMPAIGN_FOR_CALL: " + campID );
                           }
                           callSession.getContext().put("CAMPAIGN_FOR_CALL", campID);
                        }

                        // With no route there is no application to run. The connection is rejected
                        // and the call is reported rejected with reason 12.
                        if (route == null) {
                           TAPIPortGroup.jtapiLog.log("CTIPG_ROUTE_ADDR_NOT_EXIST", new Object[]{
                                 conn,
                                 routeAddr
                           });
                           // The checked exceptions reject() can throw are logged at DEBUG and
                           // swallowed here, so call.rejected(12) still runs after them.
                           try {
                              conn.reject();
                           } catch (MethodNotSupportedException e) {
                              if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                                 TAPIPortGroup.jtapiLog.debug("Route Connection: " + conn + ", Routing Exception: "
                                         + TAPIPortGroup.getCCNExceptionDetails(e), e);
                              }
                           } catch (InvalidStateException e) {
                              if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                                 TAPIPortGroup.jtapiLog.debug("Route Connection: " + conn + ", Routing Exception: "
                                         + TAPIPortGroup.getCCNExceptionDetails(e), e);
                              }
                           } catch (PrivilegeViolationException e) {
                              if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                                 TAPIPortGroup.jtapiLog.debug("Route Connection: " + conn + ", Routing Exception: "
                                         + TAPIPortGroup.getCCNExceptionDetails(e), e);
                              }
                           } catch (ResourceUnavailableException e) {
                              if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                                 TAPIPortGroup.jtapiLog.debug("Route Connection: " + conn + ", Routing Exception: "
                                         + TAPIPortGroup.getCCNExceptionDetails(e), e);
                              }
                           }
                           call.rejected(12);
                           return;
                        }

                        // A route that exists but is not ready for calls is turned away the same
                        // way, with reason 19.
                        if (!route.isReadyForCall()) {
                           TAPIPortGroup.jtapiLog.log("GROUP_FOR_TRIGGER_NOT_READY", new Object[]{
                                 conn,
                                 routeAddr
                           });
                           try {
                              conn.reject();
                           } catch (MethodNotSupportedException e) {
                              if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                                 TAPIPortGroup.jtapiLog.debug("Route Connection: " + conn + ", Routing Exception: "
                                         + TAPIPortGroup.getCCNExceptionDetails(e), e);
                              }
                           } catch (InvalidStateException e) {
                              if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                                 TAPIPortGroup.jtapiLog.debug("Route Connection: " + conn + ", Routing Exception: "
                                         + TAPIPortGroup.getCCNExceptionDetails(e), e);
                              }
                           } catch (PrivilegeViolationException e) {
                              if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                                 TAPIPortGroup.jtapiLog.debug("Route Connection: " + conn + ", Routing Exception: "
                                         + TAPIPortGroup.getCCNExceptionDetails(e), e);
                              }
                           } catch (ResourceUnavailableException e) {
                              if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                                 TAPIPortGroup.jtapiLog.debug("Route Connection: " + conn + ", Routing Exception: "
                                         + TAPIPortGroup.getCCNExceptionDetails(e), e);
                              }
                           }
                           call.rejected(19);
                           return;
                        }

                        // The route session is created and registered in tapiPortGroup.connections
                        // before channels are requested. A disconnect that arrives during the wait
                        // can then find it, interrupt this thread and end routing.
                        TAPIPortGroup.Route.Session appsRouteSession = route.createSession();
                        // routeEventTime is the call's own timestamp, which is the start point for
                        // selectRouteTime below.
                        appsRouteSession.routeEventTime = call.getTime();
                        tapiPortGroup.connections.put(conn, appsRouteSession);
                        // Both values are set inside the following try, and every catch returns,
                        // so code after the try only sees values set there.
                        long beforeGicTimer = 0;
                        TAPIPortGroup.Port port = null;

                        try {
                           // routeEventThread is set to this thread and bEndRouting is cleared
                           // before the channel wait. The disconnect task interrupts
                           // routeEventThread only while it is non-null, and does so under the
                           // session's lock.
                           appsRouteSession.routeEventThread = com.cisco.executor.Thread.currentThread();
                           appsRouteSession.bEndRouting = false;
                           beforeGicTimer = System.currentTimeMillis();
                           // The channel wait gets whatever is left of the trigger timeout,
                           // counted from the call's time. For example, a call time of 10,000, a
                           // trigger timeout of 5,000 and a current time of 12,000 give 3,000. A
                           // current time of 16,000 gives -1,000, which throws
                           // ChannelTimeoutException without waiting.
                           long gicTimeout = call.getTime() + route.getTriggerTimeout() - beforeGicTimer;
                           if (gicTimeout < 0) {
                              throw new ChannelTimeoutException(call, null, "Trigger timeout expires before attempting to get channels");
                           }
                           // The port used below is read back from the call with getChannel after
                           // this returns, not taken from a return value.
                           TAPIPortGroup.getIdleChannels(call, route.getGroups(), gicTimeout);

                           // Clearing routeEventThread under the session lock ends the window in
                           // which a disconnect can interrupt this thread. After this, a
                           // disconnect only sets bEndRouting, which the redirect loop checks.
                           synchronized (appsRouteSession) {
                              // channels obtained, the route thread no longer needs to be interrupted
                              appsRouteSession.routeEventThread = null;
                           }

                           // The call-control channel is the port the route connection will be
                           // redirected to. A null result becomes MissingChannelException, which
                           // leads to rejection with reason 1.
                           port = (TAPIPortGroup.Port)call.getChannel(JTAPICallControlChannel.class);
                           if (port == null) {
                              throw new MissingChannelException("call.getChannel(CallControlChannel) returns null");
                           }

                           // When dropAnyConnections(true) returns true, the port is taken out of
                           // service and held against the route so it can be recovered later. If
                           // the route will not take it, delayed recovery is scheduled instead. A
                           // replacement port is then drawn from the route's call-control group
                           // with a freshly computed timeout.
                           if (port.dropAnyConnections(true)) {
                              port.setServiceState(Channel.OUT_OF_SERVICE);
                              if (TAPIPortGroup.jtapiLog.isEnabled(TAPIPortGroup.DEBUG)) {
                                 TAPIPortGroup.jtapiLog.debug("Acquire " + port + " for " + route + " so it can be recovered later, and pick another port for " + call);
                              }
                              if (!route.acquire(port)) {
                                 if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                                    TAPIPortGroup.jtapiLog.debug("Failed to acquire " + port + " for " + route + ". Invoke a delayed recovery process and continue with answering " + call);
                                 }
                                 tapiPortGroup.delayedPortRecovery(port, route);
                              }

                              // Only the first JTAPICallControlGroup among the route's groups is
                              // used for the replacement. A route with none throws
                              // MissingChannelException.
                              Group[] grps = route.getGroups();
                              Group ccGrp = null;
                              for (int g = 0; g < grps.length; g++) {
                                 if (grps[g] instanceof JTAPICallControlGroup) {
                                    ccGrp = grps[g];
                                    break;
                                 }
                              }
                              if (ccGrp == null) {
                                 throw new MissingChannelException("can't find CallControlGroup in" + route);
                              }
                              // Recomputed from the current time because the first channel wait
                              // has already used part of the trigger timeout; the same negative
                              // check then applies.
                              gicTimeout = call.getTime() + route.getTriggerTimeout() - System.currentTimeMillis();
                              if (gicTimeout < 0) {
                                 throw new ChannelTimeoutException(call, null, "Trigger timeout expires before attempting to get channels");
                              }
                              // The replacement becomes the port for the rest of routing; the
                              // dropped port is not used for this call.
                              if ((port = (TAPIPortGroup.Port)ccGrp.getIdleChannel(call, gicTimeout)) == null) {
                                 throw new MissingChannelException("getIdleChannel returns null");
                              }
                           }
                        } catch (ChannelTimeoutException exception) {
                           // Each catch below logs CTIPG_ROUTE_EVENT, rejects the connection,
                           // reports its own reason code and returns; the finally still runs. The
                           // codes are 13 for timeout, 1 for a missing channel, 20 for a license
                           // violation, 18 for an interrupt and 21 for an execution failure.
                           TAPIPortGroup.jtapiLog.log("CTIPG_ROUTE_EVENT", new Object[]{
                                 conn,
                                 routeAddr,
                                 "Terminate Route Connection",
                                 exception
                           });

                           try {
                              conn.reject();
                           } catch (MethodNotSupportedException e) {
                              if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                                 TAPIPortGroup.jtapiLog.debug("Route Connection: " + conn + ", Routing Exception: "
                                         + TAPIPortGroup.getCCNExceptionDetails(e), e);
                              }
                           } catch (InvalidStateException e) {
                              if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                                 TAPIPortGroup.jtapiLog.debug("Route Connection: " + conn + ", Routing Exception: "
                                         + TAPIPortGroup.getCCNExceptionDetails(e), e);
                              }
                           } catch (Exception ee) {
                              if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                                 TAPIPortGroup.jtapiLog.debug("Route Connection: " + conn + ", Routing Exception: "
                                         + TAPIPortGroup.getCCNExceptionDetails(ee), ee);
                              }
                           }
                           call.rejected(13);
                           return;
                        } catch (MissingChannelException exception) {
                           TAPIPortGroup.jtapiLog.log("CTIPG_ROUTE_EVENT", new Object[]{
                                 conn,
                                 routeAddr,
                                 "Terminate Route Connection",
                                 exception
                           });

                           try {
                              conn.reject();
                           } catch (MethodNotSupportedException e) {
                              if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                                 TAPIPortGroup.jtapiLog.debug("Route Connection: " + conn + ", Routing Exception: "
                                         + TAPIPortGroup.getCCNExceptionDetails(e), e);
                              }
                           } catch (InvalidStateException e) {
                              if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                                 TAPIPortGroup.jtapiLog.debug("Route Connection: " + conn + ", Routing Exception: "
                                         + TAPIPortGroup.getCCNExceptionDetails(e), e);
                              }
                           } catch (Exception ee) {
                              if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                                 TAPIPortGroup.jtapiLog.debug("Route Connection: " + conn + ", Routing Exception: "
                                         + TAPIPortGroup.getCCNExceptionDetails(ee), ee);
                              }
                           }
                           call.rejected(1);
                           return;
                        } catch (ChannelLicenseViolationException e) {
                           TAPIPortGroup.jtapiLog.log("CTIPG_ROUTE_EVENT", new Object[]{
                                 conn,
                                 routeAddr,
                                 "Terminate Route Connection",
                                 e
                           });

                           try {
                              conn.reject();
                           } catch (MethodNotSupportedException ee) {
                              if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                                 TAPIPortGroup.jtapiLog.debug("Route Connection: " + conn + ", Routing Exception: "
                                         + TAPIPortGroup.getCCNExceptionDetails(ee), ee);
                              }
                           } catch (InvalidStateException ee) {
                              if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                                 TAPIPortGroup.jtapiLog.debug("Route Connection: " + conn + ", Routing Exception: "
                                         + TAPIPortGroup.getCCNExceptionDetails(ee), ee);
                              }
                           } catch (Exception ee) {
                              if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                                 TAPIPortGroup.jtapiLog.debug("Route Connection: " + conn + ", Routing Exception: "
                                         + TAPIPortGroup.getCCNExceptionDetails(ee), ee);
                              }
                           }
                           call.rejected(20);
                           return;
                        } catch (InterruptedException e) {
                           // The interruption can come from the disconnect task, which interrupts
                           // routeEventThread when the route connection ends with a cause other
                           // than 100. The log reports the time elapsed since the call's
                           // timestamp.
                           TAPIPortGroup.jtapiLog.log("CTIPG_ROUTE_EVENT", new Object[]{
                                 conn,
                                 routeAddr,
                                 "CTI accept timer expires after " + (System.currentTimeMillis() - call.getTime()) +
                                       " ms, end route connection",
                                 e
                           });

                           try {
                              conn.reject();
                           } catch (MethodNotSupportedException ee) {
                              if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                                 TAPIPortGroup.jtapiLog.debug("Route Connection: " + conn + ", Routing Exception: "
                                         + TAPIPortGroup.getCCNExceptionDetails(ee), ee);
                              }
                           } catch (InvalidStateException ee) {
                              if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                                 TAPIPortGroup.jtapiLog.debug("Route Connection: " + conn + ", Routing Exception: "
                                         + TAPIPortGroup.getCCNExceptionDetails(ee), ee);
                              }
                           } catch (Exception ee) {
                              if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                                 TAPIPortGroup.jtapiLog.debug("Route Connection: " + conn + ", Routing Exception: "
                                         + TAPIPortGroup.getCCNExceptionDetails(ee), ee);
                              }
                           }
                           call.rejected(18);
                           return;
                        } catch (ChannelExecutionException e) {
                           TAPIPortGroup.jtapiLog.log("CTIPG_ROUTE_EVENT", new Object[]{
                                 conn,
                                 routeAddr,
                                 "Terminate Route Connection",
                                 e
                           });

                           try {
                              conn.reject();
                           } catch (MethodNotSupportedException ee) {
                              if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                                 TAPIPortGroup.jtapiLog.debug("Route Connection: " + conn + ", Routing Exception: "
                                         + TAPIPortGroup.getCCNExceptionDetails(ee), ee);
                              }
                           } catch (InvalidStateException ee) {
                              if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                                 TAPIPortGroup.jtapiLog.debug("Route Connection: " + conn + ", Routing Exception: "
                                         + TAPIPortGroup.getCCNExceptionDetails(ee), ee);
                              }
                           } catch (Exception ee) {
                              if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                                 TAPIPortGroup.jtapiLog.debug("Route Connection: " + conn + ", Routing Exception: "
                                         + TAPIPortGroup.getCCNExceptionDetails(ee), ee);
                              }
                           }
                           call.rejected(21);
                           return;
                        } finally {
                           // routeEventThread is still set only if channel acquisition didn't
                           // reach the clearing step. The thread's pending interrupt is then
                           // cleared so it doesn't carry into later work, and routeEventThread is
                           // cleared so no further interrupt is sent. The shared session lock
                           // keeps this check from interleaving with the disconnect task's
                           // interrupt.
                           synchronized (appsRouteSession) {
                              if (appsRouteSession.routeEventThread != null) {
                                 com.cisco.executor.Thread.interrupted();   // clear a pending interruption
                                 appsRouteSession.routeEventThread = null;
                              }
                           }
                        }

                        // When the route has its own locale, it is tried before the application
                        // default; otherwise only the application default is set.
                        if (route.hasSystemDefaultLocale()) {
                           call.getContext().setLocale(TAPIPortGroup.systemLocale.getApplicationDefaultLocale());
                        }
                        else {
                           call.getContext().setLocales(new Locale[]{
                                 route.getLocale(), TAPIPortGroup.systemLocale.getApplicationDefaultLocale()
                           });
                        }

                        if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                           TAPIPortGroup.jtapiLog.debug().append("Route Connection: ").append(conn).append(", CTI Port selected: ")
                                 .append(port.toShortString()).flush();
                        }

                        // The port is counted here against the route's limit on concurrent
                        // sessions. When acquire fails, the port is released and the call rejected
                        // with reason 15, and the log shows the route's active session count.
                        if (!route.acquire(port)) {
                           route.release(port);
                           TAPIPortGroup.jtapiLog.log("CTIPG_ROUTE_EVENT", new Object[]{
                                 conn,
                                 routeAddr,
                                 "The trigger has exceeded its max number of concurrent sessions, current active sessions: " + route.getNumActivePorts()
                           });
                           try {
                              conn.reject();
                           } catch (MethodNotSupportedException e) {
                              if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                                 TAPIPortGroup.jtapiLog.debug("Route Connection: " + conn + ", Routing Exception: "
                                         + TAPIPortGroup.getCCNExceptionDetails(e), e);
                              }
                           } catch (InvalidStateException e) {
                              if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                                 TAPIPortGroup.jtapiLog.debug("Route Connection: " + conn + ", Routing Exception: "
                                         + TAPIPortGroup.getCCNExceptionDetails(e), e);
                              }
                           } catch (Exception ee) {
                              if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                                 TAPIPortGroup.jtapiLog.debug("Route Connection: " + conn + ", Routing Exception: "
                                         + TAPIPortGroup.getCCNExceptionDetails(ee), ee);
                              }
                           }
                           call.rejected(15);
                           return;
                        }
                        // setPort lets the disconnect task find this port through
                        // session.getPort() and recover it.
                        appsRouteSession.setPort(port);

                        // Assignment, timing and the redirect loop all run while holding the
                        // port's monitor. port.assign(null) on the failure paths runs under the
                        // same lock.
                        synchronized (port) {
                           try {
                              port.assign(call);
                              appsRouteSession.routeSelectTime = System.currentTimeMillis(); // mark end of route select
                              // For example, beforeGicTimer 1,200, routeSelectTime 1,700 and
                              // routeEventTime 1,000 give an idle-channel time of 500 and a
                              // select-route time of 700.
                              call.setGetIdleChannelTime(appsRouteSession.routeSelectTime - beforeGicTimer);
                              call.setSelectRouteTime(appsRouteSession.routeSelectTime - appsRouteSession.routeEventTime);
                              // Only at XDEBUG5 and only when selecting took over 3000: the active
                              // ports of every non-null route in the route's group are summed for
                              // the log, together with the group's count of in-service ports.
                              if (TAPIPortGroup.jtapiLog.isEnabled(TAPIPortGroup.XDEBUG5) && call.getSelectRouteTime() > 3000) {
                                 // select route time is too long ...
                                 TAPIPortGroup group = route.getTAPIPortGroup();
                                 int groupActivePorts = 0;
                                 for (Iterator ii = group.routes.values().iterator(); ii.hasNext(); ) {
                                    TAPIPortGroup.Route aRoute = (TAPIPortGroup.Route)ii.next();
                                    if (aRoute != null) {
                                       groupActivePorts += aRoute.getNumActivePorts();
                                    }
                                 }
                                 TAPIPortGroup.jtapiLog.debug(TAPIPortGroup.XDEBUG5).append(conn)
                                       .append(", selecting port ").append(port.getNumberStr())
                                       .append(" takes longer than 3000 ms, ").append(route).append(" has ")
                                       .append(route.getNumActivePorts()).append(" active sessions, ")
                                       .append(group).append(" has ").append(groupActivePorts).append(" active ports, and ")
                                       .append(group.inServicePorts).append(" in service ports.").flush();
                              }

                              // routeRedirectType stays 1 for every attempt, and rejectIt stays
                              // true unless a redirect succeeds. connRedirectTime starts at -1, so
                              // a logged -1 means no attempt has updated it yet.
                              String redirectCSS = null;
                              int routeRedirectType = 1;
                              boolean rejectIt = true;
                              call.setConnRedirectTime(-1);
                              // endTime is the absolute trigger deadline. Retries after a pending
                              // redirect transaction never sleep past it.
                              long endTime = (call.getTime() + route.getTriggerTimeout());
                              // The loop repeats only through the continue in the
                              // pending-transaction case. A successful redirect breaks out, and
                              // any other exception leaves both the loop and the try. If the
                              // disconnect task has set bEndRouting, the loop exits or never
                              // starts, and rejectIt is still true.
                              while (!appsRouteSession.bEndRouting) {
                                 boolean updateTimers = true;
                                 try {
                                    // Looked up on every attempt by ciscoCall's ID, which for a
                                    // consult is the consulting call's. While a transfer on that
                                    // call has started and not ended, the attempt first waits on
                                    // its monitor until the transfer-end task calls notifyAll or
                                    // 10,000 ms pass, then redirects anyway. An
                                    // InterruptedException from the wait reaches the catch of
                                    // Exception below.
                                    Object waitObj = transfersInProgress.get(ciscoCall.getCallID());
                                    if (waitObj != null) {
                                       if (TAPIPortGroup.jtapiLog.isEnabled(TAPIPortGroup.DEBUG)) {
                                          TAPIPortGroup.jtapiLog.debug().append("TRANSFER_ON_RP").append(ciscoCall.getCallID()).append(" So waiting on ").append(waitObj).append(" for 10 seconds ").flush();
                                       }

                                       synchronized (waitObj) {
                                          waitObj.wait(10 * 1000);
                                       }
                                    }

                                    // The trigger config is fetched again by the route's number on
                                    // each attempt, instead of reusing the one read for the
                                    // campaign check.
                                    JTAPITriggerConfig routeConfig = TAPIPortGroup.dnVsTriggerConfig.get(route.getNumberStr());
                                    redirectCSS = routeConfig.getRedirectCSS();
                                    // Maps the configured redirect CSS string to the redirect
                                    // argument: "default" gives 0, "calling.party" gives 1, and
                                    // "redirecting.party" or any other string gives 2.
                                    int finalRedirectCSS = 2;  // default: redirecting.party
                                    if ("default".compareTo(redirectCSS) == 0) finalRedirectCSS = 0;
                                    else if ("calling.party".compareTo(redirectCSS) == 0) finalRedirectCSS = 1;
                                    else if ("redirecting.party".compareTo(redirectCSS) == 0) finalRedirectCSS = 2;

                                    // Redirects the route connection to the selected port's
                                    // number. On success the code after the try links the call to
                                    // route, port and connection.
                                    conn.redirect(port.getNumberStr(), routeRedirectType, finalRedirectCSS);
                                 } catch (PlatformException pe) {
                                    // a pending redirect transaction makes the redirect retry until the trigger timeout
                                    if (pe instanceof CiscoJtapiException) {
                                       // Only a CiscoJtapiException carries an error code; any
                                       // other PlatformException skips this block and is rethrown
                                       // at once.
                                       int errorCode = ((CiscoJtapiException)pe).getErrorCode();
                                       if (errorCode == 0x8CCC003B) {
                                          // sleep and retry
                                          long left = endTime - System.currentTimeMillis();
                                          // Retries only while the deadline hasn't passed and
                                          // routing hasn't been ended. Each sleep is the smaller
                                          // of the time left and REDIRECT_PENDING_TIMEOUT, so 300
                                          // left against a larger cap sleeps 300; if that attempt
                                          // fails the same way, left is then at or below zero and
                                          // the exception is rethrown.
                                          if (left > 0 && !appsRouteSession.bEndRouting) {
                                             long timeout = left;
                                             if (timeout > TAPIPortGroup.REDIRECT_PENDING_TIMEOUT) timeout = TAPIPortGroup.REDIRECT_PENDING_TIMEOUT;
                                             if (TAPIPortGroup.jtapiLog.isEnabled(TAPIPortGroup.DEBUG)) {
                                                long selRouteTime = call.getSelectRouteTime();
                                                long redirectTime = call.getConnRedirectTime();
                                                long idleChannelTime = call.getGetIdleChannelTime();
                                                TAPIPortGroup.jtapiLog.debug(TAPIPortGroup.DEBUG).append(conn)
                                                   .append(" gets a pending redirect transaction exception")
                                                   .append(" - retrying in ").append(timeout).append(" ms, ").
                                                      append("[selectRoute:").append(selRouteTime).append("]+[conn.redirect:").append(redirectTime)
                                                   .append("]=").append(selRouteTime + redirectTime)
                                                   .append(selRouteTime > 2200 ? " ms, selectRoute over 2200 ms" : " ms")
                                                   .append(", trigger timeout left: ").append(left).flush();
                                             }
                                             com.cisco.executor.Thread.sleep(timeout);
                                             // updateTimers is cleared so the finally doesn't
                                             // overwrite connRedirectTime with a figure that
                                             // includes the sleep. The continue then re-tests
                                             // bEndRouting before the next attempt.
                                             updateTimers = false;
                                             continue; // keep trying
                                          }
                                          // call removed / reached idle time
                                          if (TAPIPortGroup.jtapiLog.isEnabled(TAPIPortGroup.DEBUG)) {
                                             long selRouteTime = call.getSelectRouteTime();
                                             long redirectTime = call.getConnRedirectTime();
                                             long idleChannelTime = call.getGetIdleChannelTime();
                                             TAPIPortGroup.jtapiLog.debug(TAPIPortGroup.DEBUG).append(conn)
                                                .append(" gets a pending redirect transaction exception")
                                                .append(" - idle timer expired").
                                                   append(", [selectRoute:").append(selRouteTime).append("]+[conn.redirect:").append(redirectTime)
                                                .append("]=").append(selRouteTime + redirectTime)
                                                .append(selRouteTime > 2200 ? " ms, selectRoute over 2200 ms" : " ms")
                                                .append(", trigger timeout left: ").append(left).flush();
                                          }
                                       }
                                       else {
                                          if (TAPIPortGroup.jtapiLog.isEnabled(TAPIPortGroup.DEBUG)) {
                                             TAPIPortGroup.jtapiLog.debug().append("Route Connection:").append(conn)
                                                   .append(" Gets Exception").append(pe)
                                                   .append(" Error ").append(((CiscoJtapiException)pe).getErrorName())
                                                   .append("0x").append(((CiscoJtapiException)pe).getErrorCode())
                                                   .append("::").append(((CiscoJtapiException)pe).getErrorDescription()).flush();
                                          }
                                       }
                                    }
                                    // Reached by every PlatformException that wasn't retried: an
                                    // expired deadline, ended routing, another Cisco error code or
                                    // a non-Cisco exception. It leaves the loop and is handled by
                                    // the catch of Exception below with reason 14.
                                    throw pe;
                                 } finally {
                                    // Runs after every attempt except a retried one, so
                                    // connRedirectTime measures from route selection to the end of
                                    // the last attempt. For example, routeSelectTime 1,700 and
                                    // afterRedirectTimer 1,950 give 250.
                                    if (updateTimers) {
                                       call.afterRedirectTimer = System.currentTimeMillis();
                                       call.setConnRedirectTime(call.afterRedirectTimer - appsRouteSession.routeSelectTime);

                                    }
                                 }
                                 // Links route, port and connection on the call once the redirect
                                 // went through; only then does rejectIt become false.
                                 call.associated(route, port, conn);
                                 if (TAPIPortGroup.jtapiLog.isEnabled(TAPIPortGroup.DEBUG)) {
                                    TAPIPortGroup.jtapiLog.debug().append("Route Connection: ").append(conn)
                                          .append(" has ").append(route.getNumActivePorts()).append(" current sessions active.").flush();
                                 }
                                 rejectIt = false;
                                 break;
                              }

                              // routing ended before the redirect succeeded
                              if (rejectIt) {
                                 // Reached only when bEndRouting ended the loop before any
                                 // redirect succeeded. The session is released and the connection
                                 // entry removed. The connection itself isn't rejected here, but
                                 // the call is reported rejected with reason 14.
                                 long selRouteTime = call.getSelectRouteTime();
                                 long redirectTime = call.getConnRedirectTime();
                                 long idleChannelTime = call.getGetIdleChannelTime();
                                 if (TAPIPortGroup.jtapiLog.isEnabled(TAPIPortGroup.XDEBUG5)) {
                                    // connRedirectTime is refreshed to the time since route
                                    // selection, but redirectTime was read before the refresh, so
                                    // this log shows the earlier value.
                                    call.setConnRedirectTime(System.currentTimeMillis() - appsRouteSession.routeSelectTime);
                                    TAPIPortGroup.jtapiLog.debug(TAPIPortGroup.XDEBUG5).append(conn).append(" gets an exception")
                                          .append(", [selectRoute:").append(selRouteTime).append("]+[conn.redirect:").append(redirectTime)
                                          .append("]=").append(selRouteTime + redirectTime)
                                          .append(selRouteTime > 2200 ? " ms, selectRoute over 2200 ms" : " ms").flush();
                                 }
                                 appsRouteSession.release();
                                 tapiPortGroup.connections.remove(conn);
                                 conn.getState();
                                 TAPIPortGroup.jtapiLog.log("ROUTE_FAILED", new Object[]{
                                       call,
                                       conn,
                                       port.getNumberStr(),
                                       null,
                                       " call will be rejected," +
                                             "Contact.Reject.reason=" + Contact.Reason.toString(14) +
                                             ",(SelectRouteTime,ObtainingIdleChannelTime,RedirectTime=" + selRouteTime + "," +
                                             idleChannelTime + "," + redirectTime + ")"
                                 });
                                 call.rejected(14);
                                 // Undoes the assign(call) made at the top of this block, under
                                 // the same port lock.
                                 port.assign(null);
                              }
                           } catch (InvalidStateException e) {
                              // An InvalidStateException, such as one from redirect, releases the
                              // session and removes the connection entry. The log then depends on
                              // whether ciscoCall (the consulting call for a consult) is INVALID.
                              // Both cases report reason 14 and unassign the port.
                              long selRouteTime = call.getSelectRouteTime();
                              long redirectTime = call.getConnRedirectTime();
                              long idleChannelTime = call.getGetIdleChannelTime();
                              if (TAPIPortGroup.jtapiLog.isEnabled(TAPIPortGroup.XDEBUG5)) {
                                 TAPIPortGroup.jtapiLog.debug(TAPIPortGroup.XDEBUG5).append(conn).append(" gets invalid state exception")
                                       .append(", [selectRoute:").append(selRouteTime).append("]+[conn.redirect:").append(redirectTime)
                                       .append("]=").append(selRouteTime + redirectTime)
                                       .append(selRouteTime > 2200 ? " ms, selectRoute over 2200 ms" : " ms").flush();
                              }
                              appsRouteSession.release();
                              tapiPortGroup.connections.remove(conn); // appsRouteSession may not be in connections table at this point
                              // connState comes from the exception and is only used in the
                              // CALL_CONTROL_INVAL_STATE log.
                              int connState = e.getState();
                              // 34: the call is invalid
                              if (ciscoCall.getState() == Call.INVALID) {
                                 TAPIPortGroup.jtapiLog.log("ROUTE_FAILED", new Object[]{
                                       call,
                                       conn,
                                       port.getNumberStr(),
                                       e,
                                       " call will be rejected, " + TAPIPortGroup.getCCNExceptionDetails(e) + "," +
                                             "Contact.Reject.reason=" + Contact.Reason.toString(14) +
                                             ",(SelectRouteTime,ObtainingIdleChannelTime,RedirectTime=" + selRouteTime + "," +
                                             idleChannelTime + "," + redirectTime + ")"
                                 });
                              }
                              else {
                                 TAPIPortGroup.jtapiLog.log("CALL_CONTROL_INVAL_STATE", new Object[]{
                                       conn, "REDIRECT", connState, TAPIPortGroup.getCCNExceptionDetails(e), e
                                 });
                              }

                              call.rejected(14);
                              port.assign(null);
                              return;
                           } catch (Exception e) {
                              // Catches everything else from this block, including rethrown
                              // PlatformExceptions and an InterruptedException from the transfer
                              // wait or the retry sleep. Cleanup and reporting match the
                              // InvalidStateException path, with reason 14 and the port
                              // unassigned.
                              long selRouteTime = call.getSelectRouteTime();
                              long redirectTime = call.getConnRedirectTime();
                              long idleChannelTime = call.getGetIdleChannelTime();
                              if (TAPIPortGroup.jtapiLog.isEnabled(TAPIPortGroup.XDEBUG5)) {
                                 TAPIPortGroup.jtapiLog.debug(TAPIPortGroup.XDEBUG5).append(conn).append(" gets an exception")
                                       .append(", [selectRoute:").append(selRouteTime).append("]+[conn.redirect:").append(redirectTime)
                                       .append("]=").append(selRouteTime + redirectTime)
                                       .append(selRouteTime > 2200 ? " ms, selectRoute over 2200 ms" : " ms").flush();
                              }
                              appsRouteSession.release();
                              tapiPortGroup.connections.remove(conn); // appsRouteSession may not be in connections table at this point
                              conn.getState();

                              TAPIPortGroup.jtapiLog.log("ROUTE_FAILED", new Object[]{
                                    call,
                                    conn,
                                    port.getNumberStr(),
                                    e,
                                    " call will be rejected, " + TAPIPortGroup.getCCNExceptionDetails(e) + "," +
                                          "Contact.Reject.reason=" + Contact.Reason.toString(14) +
                                          ",(SelectRouteTime,ObtainingIdleChannelTime,RedirectTime=" + selRouteTime + "," +
                                          idleChannelTime + "," + redirectTime + ")"
                              });
                              call.rejected(14);
                              port.assign(null);
                              return;
                           }
                        }
                     }
                  });
               } catch (InterruptedException e) {
                  // If queuing the offer task is interrupted, the offer is only logged with its
                  // call ID; it is neither routed nor rejected here.
                  TAPIPortGroup.jtapiLog.log("CALL_EVENT_PROCESS_INTERRUPT", new Object[]{
                        ((CiscoCall)connEv.getCall()).getCallID(), "ROUTE CONN OFFERED " + connEv, e
                  });
               }
            }
         }
         // route connection disconnected
         else if (eventList[j].getID() == 205) {
            // Disconnects are handled on every node, not only the master. A node that never routed
            // this connection won't find a session for it.
            final ConnEv connEv = (ConnEv)eventList[j];
            if (connEv.getConnection().getAddress() instanceof RouteAddress) {
               try {
                  // submit to another thread
                  TAPIPortGroup.executor.execute("CONN_DISCONNECTED", new Runnable() {
                     public void run() {
                        CiscoConnection conn = (CiscoConnection)(CiscoConnection)(connEv.getConnection());
                        // A session exists only if the offer task got far enough to register it.
                        // Once one is found, the finally below removes the entry whatever else
                        // happens.
                        TAPIPortGroup.Route.Session session = (TAPIPortGroup.Route.Session)tapiPortGroup.connections.get(conn);

                        if (session != null) {
                           try {
                              int cause = connEv.getCause();

                              int metaCode = connEv.getMetaCode();
                              if (TAPIPortGroup.jtapiLog.isEnabled(TAPIPortGroup.DEBUG)) {
                                 TAPIPortGroup.jtapiLog.debug(TAPIPortGroup.DEBUG).append(session.getRoute()).append(", conn=").append(conn)
                                       .append(", event=").append(connEv)
                                       .append(", cause=").append(JTAPIDecoder.getCallCtlCause(cause))
                                       .append("[").append(cause).append("]")
                                       .append(", meta=").append(JTAPIDecoder.getMetaCode(metaCode))
                                       .append("[").append(metaCode).append("]").flush();
                              }
                              // For any cause other than 100, routing is stopped. Under the
                              // session lock, the route thread is interrupted if routeEventThread
                              // is still set, meaning channel acquisition hasn't finished.
                              // bEndRouting is then set so the redirect loop stops and the call is
                              // rejected. For cause 100 only the entry is removed.
                              if (cause != 100) {
                                 synchronized (session) {
                                    if (session.routeEventThread != null) {
                                       if (TAPIPortGroup.jtapiLog.isEnabled(TAPIPortGroup.XDEBUG)) {
                                          long routeEndTime = System.currentTimeMillis();
                                          TAPIPortGroup.jtapiLog.debug(TAPIPortGroup.XDEBUG)
                                                .append("RouteConn disconnected or CTI accept timer expired, interrupting ")
                                                .append(conn)
                                                .append(", route received=").append(session.routeEventTime)
                                                .append(", route selected=").append(session.routeSelectTime)
                                                .append(", route ends=").append(routeEndTime)
                                                .append(", selectRoute=").append(routeEndTime - session.routeEventTime).flush();
                                       }
                                       session.routeEventThread.interrupt();
                                    }
                                    session.bEndRouting = true;
                                 }

                                 try {
                                    // Recovers the port recorded with setPort. It is null when the
                                    // disconnect came before a port was chosen, and then nothing
                                    // is recovered. If recovery is interrupted, the session is
                                    // released and the event logged.
                                    TAPIPortGroup.Port port = (TAPIPortGroup.Port)session.getPort();

                                    if (port != null) {
                                       port.safeRecover(true);
                                    }
                                 } catch (InterruptedException e) {
                                    session.release();
                                    TAPIPortGroup.jtapiLog.log("CTIPG_ROUTE_END_EVENT", new Object[]{
                                          conn,
                                          e
                                    });
                                 }
                              }
                           } finally {
                              // Because the entry is removed here, a second disconnect for the
                              // same connection finds no session and only logs.
                              tapiPortGroup.connections.remove(conn);
                           }
                        } else {
                           // A missing session is logged only at DEBUG and only on the master
                           // node, since non-master nodes skip offers and never have sessions.
                           if (TAPIPortGroup.jtapiLog.isEnabled(TAPIPortGroup.DEBUG)) {
                              Cluster cluster = Cluster.getCluster();
                              if (cluster.getLocalService().isMaster()) {
                                 TAPIPortGroup.jtapiLog.debug().append("route disconnected: can't find this conn in the map, ").append(conn)
                                       .append(",cause=").append(connEv.getCause()).flush();
                              }
                           }
                        }
                     }
                  });
               }
               catch (InterruptedException e) {
                  TAPIPortGroup.jtapiLog.log("CALL_EVENT_PROCESS_INTERRUPT", new Object[]{
                        ((CiscoCall)connEv.getCall()).getCallID(), "ROUTE DISCONNECTED " + connEv, e
                  });
               }
            }
         }
         // transfer started
         else if (eventList[j].getID() == 1073754118) {
            // Transfer start registers a fresh monitor for each of the transferred and final call
            // IDs, and an offer task redirecting either call waits on that monitor. A repeated
            // start for the same ID replaces its monitor, so a thread already waiting on the old
            // one wakes only at its 10,000 ms limit.
            final CiscoTransferStartEv transferStartEv = (CiscoTransferStartEv)eventList[j];
            try
            {
               // submit to another thread
               TAPIPortGroup.executor.execute("CONN_TRANSFER_START", new Runnable() {
                  public void run() {
                     // Add the transfered ids.
                        CiscoCallID origCid = ((CiscoCall)(CiscoCall)(transferStartEv.getTransferredCall())).getCallID();
                        CiscoCallID finalCid = ((CiscoCall)(CiscoCall)(transferStartEv.getFinalCall())).getCallID();
                        if (TAPIPortGroup.jtapiLog.isEnabled(TAPIPortGroup.DEBUG)) {
                           TAPIPortGroup.jtapiLog.debug(TAPIPortGroup.DEBUG)
                                 .append("TRANSFER_ON_RP").append(transferStartEv)
                                 .append(", OriginalCall=").append(origCid)
                                 .append(", FinalCall=").append(finalCid).flush();
                        }
                        // Create a monitor object and add it to the transfersInProgress.
                        // It will soon be checked by the route point, so that it can decide accordingly
                        // what to do.
                        transfersInProgress.put(origCid, new Object());
                        // The final call's ID gets its own monitor, so a call reaching the route
                        // point under either ID pauses before redirecting.
                        transfersInProgress.put(finalCid, new Object());
                        if (TAPIPortGroup.jtapiLog.isEnabled(TAPIPortGroup.DEBUG)) {
                           TAPIPortGroup.jtapiLog.debug()
                                 .append("TRANSFER_ON_RP").append(" State of transfersInProgress is: ").append(transfersInProgress).flush();
                        }
                  }
               });
            }
            catch (InterruptedException e) {
               // If queuing is interrupted, only a log entry is written, with the two call IDs
               // joined together. No monitors are added, so redirects of these calls go ahead
               // without waiting.
               TAPIPortGroup.jtapiLog.log("CALL_EVENT_PROCESS_INTERRUPT", new Object[]{((CiscoCall)(CiscoCall)(transferStartEv.getTransferredCall())).getCallID().toString() + ((CiscoCall)(CiscoCall)(transferStartEv.getFinalCall())).getCallID().toString(), "CONN_TRANSFER_START " + transferStartEv, e});
            }
         }
         // transfer ended
         else if (eventList[j].getID() == 1073754117) {
            // Transfer end removes both monitors and wakes every thread waiting on them, whether
            // or not the transfer succeeded; isSuccess is only logged. An ID with no monitor
            // yields null and is skipped.
            final CiscoTransferEndEv transferEndEv = (CiscoTransferEndEv)eventList[j];
            try
            {
               // submit to another thread
               TAPIPortGroup.executor.execute("CONN_TRANSFER_END", new Runnable() {
                  public void run() {
                     // Remove the transfered ids and notify the threads waiting.
                        CiscoCallID origCid = ((CiscoCall)(CiscoCall)(transferEndEv.getTransferredCall())).getCallID();
                        CiscoCallID finalCid = ((CiscoCall)(CiscoCall)(transferEndEv.getFinalCall())).getCallID();
                        if (TAPIPortGroup.jtapiLog.isEnabled(TAPIPortGroup.DEBUG)) {
                           TAPIPortGroup.jtapiLog.debug(TAPIPortGroup.DEBUG)
                                 .append("TRANSFER_ON_RP").append(transferEndEv)
                                 .append(", OriginalCall=").append(origCid)
                                 .append(", FinalCall=").append(finalCid)
                                 .append(", success=").append(transferEndEv.isSuccess())
                                 .flush();
                        }
                        // Removal happens before notifyAll, so a woken offer task that loops back
                        // for another attempt finds no monitor and doesn't wait again.
                        Object waitObj = transfersInProgress.remove(origCid);
                        if (waitObj != null) {
                           synchronized (waitObj) {
                              waitObj.notifyAll();
                           }
                        }
                        Object waitObj2 = transfersInProgress.remove(finalCid);
                        if (waitObj2 != null) {
                           synchronized (waitObj2) {
                              waitObj2.notifyAll();
                           }
                        }
                        if (TAPIPortGroup.jtapiLog.isEnabled(TAPIPortGroup.DEBUG)) {
                           TAPIPortGroup.jtapiLog.debug().append("Notifying origrinal call object" + waitObj).flush();
                           TAPIPortGroup.jtapiLog.debug().append("Notifying final call object" + waitObj2).flush();
                           TAPIPortGroup.jtapiLog.debug()
                                 .append("TRANSFER_ON_RP").append(" State of transfersInProgress is: ").append(transfersInProgress).flush();
                        }
                  }
               });
            }
            catch (InterruptedException e) {
               // When this task can't be queued, both monitors stay in the map, so each redirect
               // attempt on those calls pauses for the full 10,000 ms.
               TAPIPortGroup.jtapiLog.log("CALL_EVENT_PROCESS_INTERRUPT", new Object[]{((CiscoCall)(CiscoCall)(transferEndEv.getTransferredCall())).getCallID().toString() + ((CiscoCall)(CiscoCall)(transferEndEv.getFinalCall())).getCallID().toString(), "CONN_TRANSFER_END " + transferEndEv, e});
            }
         }
      }
   }
}
