/*
 * Watches address events for one CTI port or route point and applies in-service and out-of-service
 * changes to it. Each matching event is handed to TAPIPortGroup.queuedExecutor, so the state
 * change runs on that executor rather than inside the callback. When a route point goes out of
 * service with cause 1002, it also drives a group-wide rehoming pass. The first such event
 * snapshots every route key and starts a timer, and each such event crosses off its own route. If
 * the timer fires first, the routes still left have their observers removed and added again. The
 * rehoming flag, the rehomingRoutes set and rehomingTimerId belong to the TAPIPortGroup and are
 * guarded by the rehomingRoutes lock.
 */
package com.cisco.wf.subsystems.jtapi;

import com.cisco.channel.Channel;
import com.cisco.jtapi.extensions.CiscoAddressObserver;
import com.cisco.jtapi.extensions.CiscoSynchronousObserver;

import java.util.Iterator;

import javax.telephony.events.AddrEv;

public class ServiceAddressObserver
implements CiscoAddressObserver, CiscoSynchronousObserver
{
	private final TAPIPortGroup tapiPortGroup;
	
	/**
	 * Expected to be a TAPIPortGroup.Port or a TAPIPortGroup.Route; for any other object the
	 * queued task changes nothing.
	 */
	Object port_route;

	public ServiceAddressObserver(TAPIPortGroup tapiPortGroup,Object p_r)
	{
		this.tapiPortGroup = tapiPortGroup;
		port_route = p_r;
	}

	public void addressChangedEvent(final AddrEv[] eventList)
	{
		for (int i = 0; i < eventList.length; i++)
		{
			// 1073750018 = address in service, 1073750019 = address out of service
			if (eventList[i].getID() == 1073750018 || eventList[i].getID() == 1073750019)
			{
				// Copied into a final local so the anonymous Runnable can read it after the loop
				// moves on.
				final AddrEv addrEv = eventList[i];
				try {
					TAPIPortGroup.queuedExecutor.execute("ADDR_EV", new Runnable() {
						public void run() {
							if (addrEv.getID() == 1073750018)
							{
								if(port_route instanceof TAPIPortGroup.Port) {
									TAPIPortGroup.jtapiLog.log("CTI_ADDRESS_EVENT", new Object[]{"CiscoAddrInService", ((TAPIPortGroup.Port)port_route).toShortString()});
									((TAPIPortGroup.Port)port_route).setServiceState(Channel.IDLE);
								} else if (port_route instanceof TAPIPortGroup.Route) {
									TAPIPortGroup.jtapiLog.log("CTI_ADDRESS_EVENT", new Object[]{"CiscoAddrInService", ((TAPIPortGroup.Route)port_route).toString()});
									((TAPIPortGroup.Route)port_route).setServiceState(TAPIPortGroup.CTIPORT_RP_IN_SERVICE);
								}
							} else if (addrEv.getID() == 1073750019) {
								int cause = addrEv.getCause();
								if(port_route instanceof TAPIPortGroup.Port) {
									TAPIPortGroup.jtapiLog.log("CTI_ADDRESS_EVENT", new Object[]{"CiscoAddrOutOfService,cause=" + cause, ((TAPIPortGroup.Port)port_route).toShortString()});
									((TAPIPortGroup.Port)port_route).setServiceState(Channel.OUT_OF_SERVICE);
								} else if (port_route instanceof TAPIPortGroup.Route) {
									TAPIPortGroup.Route oosRoute = (TAPIPortGroup.Route)port_route;
									TAPIPortGroup.jtapiLog.log("CTI_ADDRESS_EVENT", new Object[]{"CiscoAddrOutOfService,cause=" + cause, oosRoute.toString()});
									oosRoute.setServiceState(TAPIPortGroup.CTIPORT_RP_OUT_OF_SERVICE);
									
									/** handle rehoming event when we get channel out of service event in cause of rehoming */
									if(cause==1002) {
										synchronized(tapiPortGroup.rehomingRoutes)
										{
											// Only the first cause-1002 event while no pass is
											// running takes the snapshot and starts the timer;
											// later ones go straight to the crossing-off step
											// below.
											if(tapiPortGroup.rehoming==false) {
												tapiPortGroup.rehoming=true;
												tapiPortGroup.rehomingRoutes.clear();
												tapiPortGroup.rehomingRoutes.addAll(tapiPortGroup.routes.keySet());
												int numRehomingRoutes=tapiPortGroup.rehomingRoutes.size();
												
												if(TAPIPortGroup.jtapiLog.isEnabled(TAPIPortGroup.DEBUG))
													TAPIPortGroup.jtapiLog.debug("Starting " + (numRehomingRoutes/10+1) + " min timer for the rehoming of " + numRehomingRoutes + " routes");
																									
												/** provide one min per 10 RPs to rehome the routes */
												tapiPortGroup.rehomingTimerId=TAPIPortGroup.clockDaemon.executeAfterDelay("REHOMING", (numRehomingRoutes/10+1)*60000L, new Runnable() {
													public void run() {
														// Runs on clockDaemon and takes the same lock as the
														// event path, so expiry and crossing-off cannot
														// interleave.
														synchronized (tapiPortGroup.rehomingRoutes) {
															tapiPortGroup.rehoming=false;
															/** it seems that timer got expired, some of the route points dont rehome  let's reregister for route points are rehomed */
															StringBuffer rehomeFailed = new StringBuffer();
															for(Iterator ii=tapiPortGroup.rehomingRoutes.iterator();ii.hasNext();) {
																// Each value in routes is cast to InboundRoute. A
																// key whose route has since left the map is dropped
																// from the set and not re-registered.
																TAPIPortGroup.InboundRoute failRoute=(TAPIPortGroup.InboundRoute)tapiPortGroup.routes.get(ii.next());
																if(failRoute!=null) {
																	try {
																		failRoute.address.removeCallObserver(failRoute.routeObs);
																		failRoute.address.removeObserver(failRoute.addrObs);																		
																	} catch(Exception xx) {
																		TAPIPortGroup.jtapiLog.log("CTIRP_REMOVE_OBSERVER", new Object[]{"Rehoming "+failRoute.snum,xx});
																	}
																	rehomeFailed.append(failRoute + " ");
																} else
																	ii.remove();
															}
															
															if(TAPIPortGroup.jtapiLog.isEnabled(TAPIPortGroup.DEBUG))
																TAPIPortGroup.jtapiLog.debug("Rehoming timer has expired - fail to rehome: " + rehomeFailed + ", will be forced to rehome");
															
															// This pause sits between removing and re-adding the
															// observers. It holds the rehomingRoutes lock, so
															// cause-1002 events wait until re-registration ends.
															try {
																com.cisco.executor.Thread.sleep(10000L);
															} catch (InterruptedException ie) {
																if(TAPIPortGroup.jtapiLog.isEnabled(TAPIPortGroup.DEBUG))
																	TAPIPortGroup.jtapiLog.debug("AddressChangedEvent thread Interrupted");					
															}

															for(Iterator ii1=tapiPortGroup.rehomingRoutes.iterator();ii1.hasNext();) {
																TAPIPortGroup.InboundRoute failRoute=(TAPIPortGroup.InboundRoute)tapiPortGroup.routes.get(ii1.next());
																if(failRoute!=null) {
																	try {
																		failRoute.address.addCallObserver(failRoute.routeObs);
																		failRoute.address.addObserver(failRoute.addrObs);	
																	}  catch(Exception xx) {
																		TAPIPortGroup.jtapiLog.log("UNABLE_REGISTER_CALLBACK", new Object[]{"Rehoming "+failRoute.snum,xx});
																	}
																}
															}
															tapiPortGroup.rehomingRoutes.clear();

														}
													}
												});
											}
											// This also runs right after a new pass starts, so the
											// route that triggered the pass is crossed off at
											// once. The set holds route map keys and removal uses
											// snum, so the two must match.
											if(tapiPortGroup.rehoming) {
												if(TAPIPortGroup.jtapiLog.isEnabled(TAPIPortGroup.DEBUG))
													TAPIPortGroup.jtapiLog.debug(oosRoute + " has rehomed - #" +	tapiPortGroup.rehomingRoutes.size());
												tapiPortGroup.rehomingRoutes.remove(oosRoute.snum);	
												// Once the last route is crossed off, the timer is
												// cancelled and the pass ends, so the forced
												// re-registration never runs.
												if (tapiPortGroup.rehomingRoutes.isEmpty()) {
													TAPIPortGroup.clockDaemon.cancel(tapiPortGroup.rehomingTimerId);
													tapiPortGroup.rehomingTimerId=null;
													/** All rehomings are satified before timer expires */
													if(TAPIPortGroup.jtapiLog.isEnabled(TAPIPortGroup.DEBUG))
														TAPIPortGroup.jtapiLog.debug("All of RPs have rehomed successfully before timer expires");										
													tapiPortGroup.rehoming=false;
												}
											}
										}
									}
								}									
							}
						}
					});
				} catch (InterruptedException e) {
					// Raised if queuing the task is interrupted; the event is then logged and not
					// handled.
					TAPIPortGroup.jtapiLog.log("CALL_EVENT_PROCESS_INTERRUPT", new Object[]{addrEv, "ADDR EVENT", e});
				}
			}
		}
	}
}
