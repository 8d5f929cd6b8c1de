/*
 * Rebuilds a call-control group's inbound trigger routes and its outbound route from the SIP
 * trigger configurations on each refresh, and reports whether the group is in partial service.
 * refreshImpl loads every trigger. It refreshes routes whose DN already exists, creates WFRoute
 * objects for new enabled triggers and registers them under their GroupInfo entries, then disposes
 * routes that no trigger claimed. Failures are gathered into one WFSubsystemException thrown at
 * the end, so one bad trigger does not stop the others loading. WFRoute keeps each trigger's
 * application, locale, session limits and ordered channel groups, and recomputes call readiness
 * whenever its group list changes.
 */
package com.cisco.wf.subsystems.callcontrol;

import com.cisco.app.Application;
import com.cisco.channel.Group;
import com.cisco.channel.GroupConfig;
import com.cisco.config.Config;
import com.cisco.config.ConfigNotFoundException;
import com.cisco.crs.sip.SIPTriggerConfig;
import com.cisco.jasmin.Provider;
import com.cisco.wfapi.subsystem.WFSubsystemException;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * A "group" of callcontrol routepoints.
 * 
 */
public class WFCallControlGroup extends GenericCallControlGroup {
	/** True until refreshImpl() has completed initialization of the
	 *  triggers and the outbound route point. It is set again at the
	 *  start of every refreshImpl() call, since the group may be
	 *  refreshed multiple times while it is being configured.
	 */
	private boolean triggerPartialInit = true;
	
	private boolean flag = true;
	
	/**
	 * Default constructor.
	 */
	public WFCallControlGroup() {
		super();
	}

	/**
	 * Constructor taking the group id.
	 * @param grpId the id of the WFCallControlGroup
	 */
	public WFCallControlGroup(int grpId) {
		super(grpId);
	}

	/**
	 * Returns the port count from the superclass refresh. Everything after that call reconciles
	 * the route map with the current trigger configs: matched routes are refreshed, new ones are
	 * created, and leftovers are disposed. Disposal happens before any recorded error is thrown,
	 * so even a failed refresh leaves no route for a removed or disabled trigger.
	 */
	@Override
	synchronized protected int refreshImpl(Provider provider, GroupConfig cfg)
		throws WFSubsystemException {
		WFSubsystemException wfe = null;
		int ports = 0;
		try {
			// A superclass failure is held rather than thrown so that triggers still get loaded.
			// Later failures reassign wfe, so the exception thrown at the end is the most recent
			// one recorded, apart from the chaining done in the per-trigger catch.
			ports = super.refreshImpl(provider, cfg);			
		} catch (WFSubsystemException e) {
			wfe = e;
		}
		
		// Reset on every pass so isInPartialService reports partial service while this refresh
		// runs and after it throws, since false is stored only on the successful path at the very
		// end.
		triggerPartialInit = true;
		
	    // Each enabled trigger that matches an existing route removes that route's DN from this
	    // map, and the outbound route is removed as well; whatever is left after the loop is
	    // disposed.
	    Map origRoutes = getRouteMap();
		// Get ALL the trigger configurations.
		Config[] SIPtriggers = null;
		try {
         
         // A ConfigNotFoundException leaves SIPtriggers null, so no inbound route is matched and
         // every existing inbound route is disposed below. Any other exception aborts the refresh
         // at once, before outbound setup and disposal.
         SIPtriggers=SIPTriggerConfig.getAllSIPTriggers();
      	
		} catch (ConfigNotFoundException e) {
			// no trigger configured means no callcontrol... log but
			// don't throw anything
			ccLog.log("NO_TRIGGER_FOR_SIPSS", new Object[] {cfg.getId(), e});
		} catch (Exception e) {
			ccLog.log("SS_RTF", new Object[] {subsystemCC.getInfo(), LOAD_FAILURE,
				subsystemCC.getTriggerType() + " TRIGGERS", e});
			throw new WFSubsystemException("Unable to load Triggers", e);
		}
		// Holds the DNs already handled in this pass so that a second trigger with the same DN can
		// be detected.
		Set newRoutes = new TreeSet();
		// get/create the outbound route ...
		OutBoundRoute outRoute = getOutBoundRoute();
		// The outbound route is created only once and reused on later refreshes. If the
		// constructor throws, outRoute stays null and the outbound steps below are skipped. If
		// init throws, the route object already exists and is still refreshed below.
		if (outRoute == null) {
			try {
				outRoute =
					new OutBoundRoute(this, provider);
			    outRoute.init(provider);
			} catch (IllegalArgumentException ie) {
				ccLog.log(
					"UNABLE_REGISTER_SIPRP",
					new Object[] {"CRS Outbound Line",
					ie});
				wfe =
					new WFSubsystemException(
						"Unable to register OutBound route",
						ie);
			}
		}
		if (SIPtriggers != null) {
			for (int i=0; i<SIPtriggers.length; i++) {
			  try {
    		  SIPTriggerConfig triggerCfg = (SIPTriggerConfig)SIPtriggers[i];
    		  String routeAddr = triggerCfg.getDN();
    			// The first trigger with a given DN wins. For example, if triggers A and B both
    			// use DN 5000, A is processed and B is logged, recorded as an error and skipped.
    			if(newRoutes.contains(routeAddr)) {
                    ccLog.log(
        				"UNABLE_LOAD_APP",
        				new Object[] {triggerCfg.getApplicationName(),
        				"multiple applications assigned for trigger",
        				routeAddr,
        				null,null}
        			);
    			    wfe = new WFSubsystemException("Application: " + triggerCfg.getApplicationName() +
                        " is not loaded because there are multiple applications assigned for trigger: "+ routeAddr);
        			continue;
    		    } else {
                    newRoutes.add(routeAddr);
                }
    		    // see if route already exists
    			WFRoute route = (WFRoute)origRoutes.get(routeAddr);
                // An existing route is kept and refreshed only when its trigger is enabled. A
                // disabled trigger leaves the route in origRoutes, so it is disposed after the
                // loop.
                if(route != null) {
                    if(triggerCfg.isEnabled()) {
                        if (ccLog.isEnabled(XDEBUG2)) {
                            ccLog.debug("Updating route addr: "+ routeAddr);
                        }						    		    
                        route.refresh(triggerCfg);
                        origRoutes.remove(routeAddr);
                    }
                } else if(triggerCfg.isEnabled()){
                    // New-route path for an enabled trigger whose DN has no route yet. Every
                    // lookup failure below is logged, and the route is still built with whatever
                    // values were obtained.
                    Application app = null;
                    int ccGrpId = -1;
                    int pdGrpId = -1;
                    int sdGrpId = -1;
                    Group [] grps = null;
                    GroupInfo [] grpInfo = null;
                    Locale newLocale = null;
                    boolean isSystemDefault = false;
                    if (ccLog.isEnabled(XDEBUG2)) {
                        ccLog.debug("Creating new trigger: "+ routeAddr);
                    }
                    // get the application
                    try {
                        // If the lookup fails, app stays null and the route is created without an
                        // application.
                        app = Application.getApplication(triggerCfg.getApplicationName());
                    } catch (Exception ee) {
                        ccLog.log(
                                "UNABLE_LOAD_APP",
                                new Object[] {triggerCfg.getApplicationName(),
                                "fails to get application from app manager",
                                routeAddr,
                                null,ee}
                        );
                        app = null;
                    }
                    // get the locale
                    try {
                        // A null locale is only logged. It is still passed to setLocale, with
                        // isSystemDefault left false.
                        newLocale=triggerCfg.getLocale();
                        if(newLocale == null) {
                            ccLog.log("UNABLE_FIND_LOCALE",
                                    new Object[] {routeAddr,
                                    new Exception("Trigger config local is found to be null!")});
                        } else {
                            isSystemDefault = newLocale.equals(SIPTriggerConfig.SYSTEM_DEFAULT);
                        }
                    } catch (Exception e) {
                        ccLog.log("UNABLE_FIND_LOCALE", new Object[] {routeAddr, e});
                    }
                    // get the groups
                    ccGrpId = triggerCfg.getControlGroupId();
                    // Only the first two contact groups are read: the first becomes pdGrpId and
                    // the second sdGrpId. Any further groups are ignored, and -1 marks an absent
                    // group.
                    Iterator iter = triggerCfg.getContactGroups();
                    if ( iter.hasNext()) pdGrpId = ((com.cisco.channel.GroupInfo)iter.next()).getId();
                    if ( iter.hasNext()) sdGrpId = ((com.cisco.channel.GroupInfo)iter.next()).getId();
                    // Builds parallel Group and GroupInfo arrays with the call-control group first
                    // and the dialog groups after it, in order. For example, ccGrpId 3, pdGrpId -1
                    // and sdGrpId 7 give two entries, for ids 3 and 7.
                    if (ccGrpId != -1) {
                        if (pdGrpId != -1 && sdGrpId != -1) {
                            grps = new Group[] {
                                Group.getGroup(com.cisco.crs.sip.SIPCallControlChannel.class, ccGrpId),
                                Group.getGroup(com.cisco.dialog.DialogChannel.class, pdGrpId),
                                Group.getGroup(com.cisco.dialog.DialogChannel.class, sdGrpId)
                            };
                            grpInfo = new GroupInfo[] {
                                new GroupInfo(ccGrpId, com.cisco.crs.sip.SIPCallControlChannel.class),
                                new GroupInfo(pdGrpId, com.cisco.dialog.DialogChannel.class),
                                new GroupInfo(sdGrpId, com.cisco.dialog.DialogChannel.class)
                            };
                        } else if (pdGrpId != -1) {
                            grps = new Group[] {
                                Group.getGroup(com.cisco.crs.sip.SIPCallControlChannel.class, ccGrpId),
                                Group.getGroup(com.cisco.dialog.DialogChannel.class, pdGrpId)
                            };
                            grpInfo = new GroupInfo[] {
                                new GroupInfo(ccGrpId, com.cisco.crs.sip.SIPCallControlChannel.class),
                                new GroupInfo(pdGrpId, com.cisco.dialog.DialogChannel.class)
                            };
                        } else if (sdGrpId != -1) {
                            grps = new Group[] {
                                Group.getGroup(com.cisco.crs.sip.SIPCallControlChannel.class, ccGrpId),
                                Group.getGroup(com.cisco.dialog.DialogChannel.class, sdGrpId)
                            };
                            grpInfo = new GroupInfo[] {
                                new GroupInfo(ccGrpId, com.cisco.crs.sip.SIPCallControlChannel.class),
                                new GroupInfo(sdGrpId, com.cisco.dialog.DialogChannel.class)
                            };
                        } else {
                            grps = new Group[] {
                                Group.getGroup(com.cisco.crs.sip.SIPCallControlChannel.class, ccGrpId)
                            };
                            grpInfo = new GroupInfo[] {
                                new GroupInfo(ccGrpId, com.cisco.crs.sip.SIPCallControlChannel.class)
                            };
                        }
                     } else {
                         // With no call-control group, grpInfo stays null and no route is created,
                         // although the DN has already been added to newRoutes.
                         ccLog.log("UNABLE_LOAD_TRIGGER", 
                                 new Object[] {triggerCfg.getDN(), "No call control group is assigned for the trigger", null});
                     wfe = new WFSubsystemException(subsystemCC.getTriggerType()  + 
                         " Trigger: " + triggerCfg.getDN() + 
                         " is not loaded because there is no call control group assigned for it");
                     }
                    // create the route
                    try {
                        // don't register the route if this trigger has no call control group
                        if (grpInfo != null) { 
                           // The new route is not placed in origRoutes, so it is not disposed at
                           // the end of this pass. It is registered under each of its GroupInfo
                           // entries after its groups are set.
                           route = new WFRoute(this, provider, routeAddr);
                           route.setApplication(app);
                           route.setGroups(grps, grpInfo);
                           route.setLocale(newLocale, isSystemDefault);
                           route.setMaxSessions(triggerCfg.getMaxSessions());
                           route.setTriggerTimeout(triggerCfg.getIdleTimeout());
                           for (int j = 0; j < grpInfo.length; j++) { 
                               GroupInfo.add(grpInfo[j], route);
                           }  
                        }
                    } catch (IllegalArgumentException ee) {
                       ccLog.log("UNABLE_REGISTER_SIPRP", new Object[] {routeAddr, ee});
                       wfe = new WFSubsystemException(
                    	"Unable to register route point: " + routeAddr,
                                      ee);
                    }
                }
			  } catch (WFSubsystemException ee) {
          // The first failure is kept as is. Any later one wraps the error recorded so far, so one
          // exception carries the chain.
          if (wfe == null) {
            wfe = ee;
          } else {
            wfe = new WFSubsystemException ("WFSubsystemException already occured", wfe);
          }
        }
			}
		}
		// The outbound route is refreshed on every pass and taken out of origRoutes by its snum,
		// so it survives the disposal loop.
		if (outRoute != null) {
			outRoute.refresh();
			// keep the outbound route from being disposed below
			origRoutes.remove(outRoute.snum);
		}
		// dispose of any remaining routes ...
		Iterator i = origRoutes.values().iterator();
		while (i.hasNext()) {
			Route route = (Route)i.next();
			route.dispose();
		}
		// triggerPartialInit stays true when an error is thrown, so the group keeps reporting
		// partial service until a refresh completes cleanly.
		if (wfe != null) {
			throw wfe;
		}
		triggerPartialInit = false;
		return ports;
	}

    @Override
    protected synchronized boolean isInPartialService() {
      boolean partialService=false;
      if (!triggerPartialInit && !super.isInPartialService()) {
        Iterator i = getRoutes();
        while (i.hasNext()) {
          Object thisRoute = i.next();
          if (thisRoute instanceof OutBoundRoute) {
            OutBoundRoute obRoute = (OutBoundRoute)thisRoute;
            if (obRoute.getServiceState() != 1) {
              partialService = true;
              return partialService;
            }
          } else {
            WFRoute ibRoute = (WFRoute)thisRoute;
            if (ibRoute.isInPartialService()) {
              partialService = true;
              return partialService;
            }
          }
        }
      } else {
        partialService = true;
      }
      return partialService;
    }
    
    /**
     * Inbound route for one trigger DN. It pairs the configured GroupInfo list with the Group
     * objects actually obtained and is ready for calls only when those groups meet
     * calculateGroupReadiness.
     */
    protected class WFRoute extends InboundRoute {

		private Application app = null;
		private ApplicationData appData = null;
		private Locale locale = null;
		private boolean isSystemDefaultLocale = false;
		private int maxSessions = 0;
		private int triggerTimeout = 0;
		/**
		 * Configured groups for this route, in trigger order. Set only by setGroups.
		 */
		private GroupInfo [] groupInfo = null;
		/**
		 * Group objects currently held, kept in the same order as groupInfo. It can be shorter
		 * than groupInfo and is null after dispose.
		 */
		private Group [] groups = null;
		/**
		 * Cached result of calculateGroupReadiness, which isReadyForCall returns.
		 */
		private boolean groupsReady = false;

		/**
		 * no default construction allowed!
		 */
		protected WFRoute() {
			// Every route needs an owner group, a provider and a DN, so construction without them
			// is rejected.
			throw new IllegalArgumentException("default construction not allowed!!");
		}

		protected WFRoute(
			WFCallControlGroup tpg,
			Provider provider,
			String snum)
			throws WFSubsystemException {
			super(tpg, provider, snum);
		}

		/**
		 * With exactly one configured GroupInfo, the route is ready when one group is held. With
		 * more, it needs at least two held groups, one of them of the subsystem's group type. For
		 * example, configured call-control plus two dialog groups with only the call-control group
		 * and one dialog group held gives READY. groupInfo must be non-null here, which setGroups
		 * guarantees by storing it first.
		 */
		private synchronized boolean calculateGroupReadiness () {
			if (groupInfo.length != 1) { 
				boolean hasCallControlGroup = false;
			    for (int i = 0; i < groups.length; i++) {
			    	if (groups[i].getType().equals(subsystemCC.getGroupType())) {
			    		hasCallControlGroup = true;
		    			break;
			    	}
		    	}
			    groupsReady = (groups.length >= 2) && hasCallControlGroup;
		    } else {
			    groupsReady = groups.length == 1;
		    }
			if (ccLog.isEnabled(XDEBUG2)) {
			    StringBuffer groupList = new StringBuffer(". Groups[size="+
                    groups.length + "]:");
			    for (int i = 0; i < groups.length; i++) {
				groupList.append(" [" + 
							    i + "]=[id=" +
                    groups[i].getId() + ",type=" +
                    groups[i].getType() + ']');
			    }
			    ccLog.debug(this + " calculateGroupReadiness: " +
				(groupsReady ? "READY" : "NOT READY") +
				groupList.toString());
			}
			return groupsReady;
		}

		@Override
		protected synchronized boolean isReadyForCall() {
			// Returns only the cached flag. It changes solely through setGroups, addGroup and
			// removeGroup.
			return groupsReady;
		}

		/**
		 * Updates this route from a trigger config after the superclass refresh. A missing
		 * call-control group is recorded and thrown after the group block. Any exception inside
		 * the group block is wrapped and thrown immediately. The invalid-application check runs
		 * last, so the groups and settings are already updated when it throws.
		 */
		protected synchronized void refresh(
			SIPTriggerConfig triggerCfg)
			throws WFSubsystemException {
		    super.refresh();
		    WFSubsystemException wfe = null;
			
	        Application app = null;
		    if (triggerCfg.isEnabled()) {				
				    // get the application
				    try {
					    app = Application.getApplication(triggerCfg.getApplicationName());
				    } catch (Exception e) {
				        ccLog.log(
				        		"UNABLE_LOAD_APP",
							   new Object[] {triggerCfg.getApplicationName(),
							   "fails to get application from app manager",
                               getNumberStr(),
                               null,
							   e}
				        );
				    }
				    // Called even when the lookup failed; passing null clears the previous
				    // application and disposes its data.
				    setApplication(app);
				    
			    int ccGrpId = -1;
			    int pdGrpId = -1;
			    int sdGrpId = -1;
			    Group [] grps = null;
			    GroupInfo [] grpInfo = null;
			    Locale newLocale = null;
			    boolean isSystemDefault = false;
							
				// set the new locale
			    try {
						newLocale=triggerCfg.getLocale();
						if(newLocale == null) {
							ccLog.log("UNABLE_FIND_LOCALE",
									   new Object[] {getNumberStr(),
									   new Exception("Trigger config returns null locale")});

						} else {
							isSystemDefault = newLocale.equals(SIPTriggerConfig.SYSTEM_DEFAULT);
						}
			    } catch (Exception e) {
			    	ccLog.log("UNABLE_FIND_LOCALE", new Object[] {getNumberStr(), e});
			    }
			    
				// The missing call-control group error set inside this block is not thrown here.
				// It reaches the check after the block, and it also prevents group and settings
				// changes.
				try {
			    // get the groups
			    ccGrpId = triggerCfg.getControlGroupId();
			    Iterator iter = triggerCfg.getContactGroups();
	            if ( iter.hasNext()) pdGrpId = ((com.cisco.channel.GroupInfo)iter.next()).getId();
	            if ( iter.hasNext()) sdGrpId = ((com.cisco.channel.GroupInfo)iter.next()).getId();
			    if (ccGrpId != -1) {                    
                    if (pdGrpId != -1 && sdGrpId != -1) {
                        grps = new Group[] {
                            Group.getGroup(com.cisco.crs.sip.SIPCallControlChannel.class, ccGrpId),
                            Group.getGroup(com.cisco.dialog.DialogChannel.class, pdGrpId),
                            Group.getGroup(com.cisco.dialog.DialogChannel.class, sdGrpId)
                        };
                        grpInfo = new GroupInfo[] {
                            new GroupInfo(ccGrpId, com.cisco.crs.sip.SIPCallControlChannel.class),
                            new GroupInfo(pdGrpId, com.cisco.dialog.DialogChannel.class),
                            new GroupInfo(sdGrpId, com.cisco.dialog.DialogChannel.class)
                        };
                    } else if (pdGrpId != -1) {
                        grps = new Group[] {
                            Group.getGroup(com.cisco.crs.sip.SIPCallControlChannel.class, ccGrpId),
                            Group.getGroup(com.cisco.dialog.DialogChannel.class, pdGrpId)
                        };
                        grpInfo = new GroupInfo[] {
                            new GroupInfo(ccGrpId, com.cisco.crs.sip.SIPCallControlChannel.class),
                            new GroupInfo(pdGrpId, com.cisco.dialog.DialogChannel.class)
                        };
                    } else if (sdGrpId != -1) {
                        grps = new Group[] {
                            Group.getGroup(subsystemCC.getGroupClass(), ccGrpId),
                            Group.getGroup(com.cisco.dialog.DialogChannel.class, sdGrpId)
                        };
                        grpInfo = new GroupInfo[] {
                            new GroupInfo(ccGrpId, com.cisco.crs.sip.SIPCallControlChannel.class),
                            new GroupInfo(sdGrpId, com.cisco.dialog.DialogChannel.class)
                        };
                    } else {
                    grps = new Group[] {
                            Group.getGroup(com.cisco.crs.sip.SIPCallControlChannel.class, ccGrpId)
                    };
                    grpInfo = new GroupInfo[] {
                            new GroupInfo(ccGrpId, com.cisco.crs.sip.SIPCallControlChannel.class)
                    };
                }  	
			    } else {
                    wfe = new WFSubsystemException(subsystemCC.getTriggerType() + " Trigger: " + triggerCfg.getName() + 
                        " is not loaded because there is no call control group assigned for it");
 		            ccLog.log("UNABLE_LOAD_TRIGGER", 
                            new Object[] {triggerCfg.getName(), "No call control group is assigned for the trigger", wfe});
			    }

                // don't set the group info and group if we encountered error that triggerred an exception
                if (wfe == null) { 
                            // The route is detached from every old GroupInfo entry before it is
                            // added to the new ones. groupInfo is non-null here because setGroups
                            // always ran before a route could be refreshed.
                            for (int i = 0; i < groupInfo.length; i++) {
                        		    if (ccLog.isEnabled(XDEBUG)) {
                						ccLog.debug(XDEBUG,
                								"GroupInfo removing " + this + " from " + groupInfo[i]);
                					  }                            		    
                            	GroupInfo.removeRoute(groupInfo[i], this);
                    	        }
                            // add this route to the new GI's
                            for (int i = 0; i < grpInfo.length; i++) {
                               if (ccLog.isEnabled(XDEBUG)) {
            						ccLog.debug(XDEBUG,
            								"GroupInfo adding " + this + " to " + grpInfo[i]);
            					  }                            				
        					   GroupInfo.add(grpInfo[i], this);
                            }
                            // setGroups drops null Group entries and recomputes readiness from the
                            // new lists.
                            setGroups(grps, grpInfo);
        				    
                            
						    // assign settings to the route
						    setLocale(newLocale, isSystemDefault);
						    setMaxSessions(triggerCfg.getMaxSessions());
						    setTriggerTimeout(triggerCfg.getIdleTimeout());
                }    					
			    } catch (Exception e) {
			    	throw new WFSubsystemException("Groups for route "
			            + triggerCfg.getName() + " are not loaded", e);
			    }
            }
            if(wfe != null) {
                throw wfe;
            }
            // An application is checked only when one was found, so a failed lookup that left app
            // null does not trigger this error.
            if((app != null) && (!app.isValid())){
              throw new WFSubsystemException
	      ("invalid application");
           }
		}

		@Override
		protected synchronized void dispose() {
			// Releases the application data and the GroupInfo registrations after the superclass
			// dispose. Because groups becomes null, getGroups returns null afterwards.
			super.dispose();
			if (appData != null) {
				appData.dispose();
			}
			GroupInfo [] grpInfo = getGroupInfo();
			for (int i = 0; i < grpInfo.length; i++) {
				GroupInfo.removeRoute(grpInfo[i], this);
			}
			groups = null;
		}

		@Override
		public final Application getApplication() {
			return app;
		}

		/**
		 * Any previous ApplicationData is disposed and a new one is built from the application
		 * name, even when the same application is set again.
		 */
		final void setApplication(Application app) {
		    if (ccLog.isEnabled(XDEBUG)) {
				ccLog.debug(XDEBUG, this + " Setting app to " + app);
			}
		    if (appData != null) {
				appData.dispose();
				appData = null;
			}
		    this.app = app;
		    if (app != null) {
				appData = new ApplicationData(app.getName());
			}   
		}
		
		@Override
		public final ApplicationData getApplicationData() {
			return appData;
		}
		
		@Override
		public final synchronized Group[] getGroups() {
			return groups;
		}

		/**
		 * Add a Group to the Inbound route's group list. In order
		 * to do so, the group must already be in the GroupInfo list
		 * created for this route.
		 */
		 @Override
		 public final synchronized boolean addGroup(Group newGroup) {

		     // Returns true without change when a group with the same id is already held, and
		     // false when no configured GroupInfo matches the new group. Otherwise it rebuilds the
		     // held list in configured order. For example, with groupInfo [cc3, d7, d9], held
		     // [cc3, d9] and adding d7, numCfg is 1, the temporary list is [cc3, d9, d7], and the
		     // ordered scan gives [cc3, d7, d9] with j=3, which equals 2+1, so the list is
		     // accepted.
		     int origGroupsLen = groups.length;
		     int j = 0;
		     for (int i = 0; i < origGroupsLen; i++) {

		         if ( groups[i].getId() == newGroup.getId()) {

		             if (ccLog.isEnabled(XDEBUG)) {
		                 ccLog.debug(XDEBUG,
		                         this + " addGroup - groups[" + i + "] is equal to new group="+newGroup+", do nothing");
		             }
		             
		             return true; // new group already part of our list
		         } else {
		        	 ccLog.debug(XDEBUG,
		        	 this + " addGroup - groups[" + i + "] is not equal to new group="+newGroup+", do nothing");
		         }
		     }

		     // make sure we should be part of this group
		     int numCfg = 0;
		     // Counts matching configured entries with GroupInfo.equals, so both the id and the
		     // channel class of the new group take part in the match.
		     GroupInfo newGI = new GroupInfo(newGroup.getId(), newGroup.getChannelClass());
		     for (int i = 0; i < groupInfo.length; i++) {      
		         if (groupInfo[i].equals(newGI)) {
		             numCfg++;
		         }
		     }

		     if (numCfg == 0) {
		         return false;
		     }

		     // add it before the ordering
		     Group [] tempGroups = new Group[origGroupsLen + 1];
		     GroupInfo [] tempGroupInfo = new GroupInfo[origGroupsLen + 1];


		     for (j = 0; j < origGroupsLen; j++) {            
		         tempGroups[j] = groups[j];
		         tempGroupInfo[j] = new GroupInfo(groups[j].getId(), groups[j].getChannelClass());
		     }
		     tempGroups[j] = newGroup;
		     tempGroupInfo[j] = new GroupInfo(newGroup.getId(), newGroup.getChannelClass());


		     // need to keep the groups ordered as in the GroupInfo list.
		     j = 0;
		     // Walks groupInfo in order and takes the first temporary entry equal to each
		     // configured one. Configured groups that are still missing are skipped, so order
		     // always follows the configuration.
		     Group [] newGroups = new Group[origGroupsLen + numCfg];
		     for (int i = 0; i < groupInfo.length; i++) {
		         for (int k = 0; k < tempGroupInfo.length; k++) {
		             if (groupInfo[i].equals(tempGroupInfo[k])) {
		                 newGroups[j++] = tempGroups[k];
		                 break;
		             }
		         }
		     }

		     if (ccLog.isEnabled(XDEBUG)) {
		         for (int k = 0; k < j; k++) {
		             ccLog.debug(XDEBUG,
		                     this + " addGroup - newGroups[" + k +
		                         "]=[id=" + newGroups[k].getId() + ",type=" +
		                         newGroups[k].getType() + "] ");
		         }
		     }    

		     // The list is replaced only when every slot was filled. If a held group matches no
		     // configured entry, j falls short and the add is refused without change.
		     if (j != origGroupsLen + numCfg) {         
		         return false;
		     }

		     this.groups = newGroups;
		     calculateGroupReadiness();       
		     return true;
		 }

		 /**
		 * Remove a Group from the Inbound route's group list.
		 *
		 */
		 @Override
		 public final synchronized boolean removeGroup(Group group) {
		     // Matching is by id only, and every held entry with that id is removed. Returns
		     // whether anything was removed, and readiness is recomputed only in that case.
		     int j = 0;
		     int numFound = 0;
		     for (int i = 0; i < groups.length; i++) {
		         if (groups[i].getId() == group.getId()) {
		             numFound++;
		             if (ccLog.isEnabled(XDEBUG)) {
		                 ccLog.debug().append("WFCallControlGroup:removeGroup:").
		                               append("Group[" + i + "]=" + groups[i]).append("matched to be removed group-").append(group).flush();
		             }             
		         } else {
		             if (ccLog.isEnabled(XDEBUG)) {
		                 ccLog.debug().append("WFCallControlGroup:removeGroup:").
		                               append("Group[" + i + "]=" + groups[i]).append("didn't match to be removed group-").append(group).flush();
		             }
		         }
		     }
		     if (numFound > 0) {
		         Group [] newGroups = new Group[groups.length - numFound];
		         for (int i = 0; i < groups.length; i++) {
		             if (groups[i].getId() != group.getId()) {
		                 newGroups[j++] = groups[i];
		             }
		         }
		         groups = newGroups;
		         calculateGroupReadiness();
		     }
		     return (numFound > 0);
		 }

		@Override
		public final Locale getLocale() {
			return locale;
		}

		@Override
		public final boolean hasSystemDefaultLocale() {
			return isSystemDefaultLocale;
		}

		
		/**
		 * set the locale that the route uses.
		 */
		private final void setLocale(Locale newLocale, boolean isSystemDefault) {
			if (ccLog.isEnabled(XDEBUG)) {
			    ccLog.debug(XDEBUG)
					.append(this).append(" Setting locale to ")
					.append(isSystemDefault ? "the trigger's last known system default, " : "")
					.append(newLocale).flush();
			}
			// Stored together with the flag that tells hasSystemDefaultLocale whether the
			// trigger's locale equaled SYSTEM_DEFAULT when it was read.
			locale= newLocale;
			isSystemDefaultLocale = isSystemDefault; 
		}

		@Override
		public final int getMaxSessions() {
			return maxSessions;
		}

		/**
		 * set the maxSessions that the route uses.
		 */
		private final void setMaxSessions(int sessions) {
			maxSessions = sessions;
		}

		@Override
		public final int getTriggerTimeout() {
			return triggerTimeout;
		}

		/**
		 * set the Trigger timeout
		 */
		private final void setTriggerTimeout(int timeout) {
			triggerTimeout = timeout;
		}

		@Override
		public final GroupInfo [] getGroupInfo() {
			return groupInfo;
		}
		
		/**
		 * set the groups that the route uses.
		 */
		private final synchronized void setGroups(Group [] newGroups,
				GroupInfo [] newGroupInfo) {

			// Null entries in newGroups are dropped, so groups can be shorter than groupInfo;
			// addGroup can fill the gaps later. For example, [g3, null, g9] with three GroupInfo
			// entries leaves two held groups.
			int numReady = 0;
			for (int i = 0; i < newGroups.length; i++) {
				if (newGroups[i] != null) {
					numReady++;
				}
			}
			groups = new Group[numReady];
			int j = 0;
			for (int i = 0; i < newGroups.length; i++) {
				if (newGroups[i] != null) {
					groups[j++] = newGroups[i];
				}
			}
			// groupInfo must be stored before calculateGroupReadiness runs, because that method
			// compares against its length.
			groupInfo = newGroupInfo;
			if (ccLog.isEnabled(XDEBUG)) {
			    StringBuffer groupString = new StringBuffer(20);
			    for (int i = 0; i < groups.length; i++) {
		    		groupString.
				append("[" + i + "]=[id=" + groups[i].getId() +
					",type=" + groups[i].getType() + "] ");
			    }

			    ccLog.debug(XDEBUG, this + " Set Group[] to " + groupString);
				groupString = new StringBuffer(10);
                for (int i = 0; i < groupInfo.length; i++) {
                	groupString.append("[" + i + "]=" + groupInfo[i] + ' ');
                }
    			ccLog.debug(XDEBUG, this + " Set GroupInfo[] to " + groupString);
			}
			calculateGroupReadiness();
		}

        /**
         * Attempts to acquire a port when no application is set or the
         * flag allows it; otherwise returns null.
         */
         @Override
         protected Port acquire(Port port) {

           // Holds the activePorts lock across both the check and the superclass acquire.
           synchronized (activePorts) {
            
               if ((app == null) || WFCallControlGroup.this.flag) {
        
                   return super.acquire(port);
               }
        
               return null;
           }
       }

    }

}
