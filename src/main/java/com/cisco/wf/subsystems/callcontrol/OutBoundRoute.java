/*
 * Keeps one outbound route point in step with the outbound trigger configuration. init picks a
 * config (one set by a config event, or else the first stored outbound trigger), registers its DN
 * with the provider, records it in snum and lline, installs a call listener and an OutLineListener
 * on that line and adds the route to the group. It also subscribes this object to "Cisco Outbound
 * Trigger" config events once. configCreated and configModified detach listeners from the old line
 * and re-run init when the DN changes, and configDeleted clears the route when the deleted DN
 * equals snum. snum, lline, lineCallListener, provider, gccg and ccLog are inherited from Route.
 */
package com.cisco.wf.subsystems.callcontrol;

import com.cisco.app.ApplicationTriggerConfig;
import com.cisco.config.Config;
import com.cisco.config.ConfigEvent;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigListener;
import com.cisco.config.ConfigNotFoundException;
import com.cisco.crs.sip.OutboundTriggerConfig;
import com.cisco.jasmin.Line;
import com.cisco.jasmin.LineListener;
import com.cisco.jasmin.Provider;
import com.cisco.jasmin.events.LineConfigurationChangedEvent;
import com.cisco.jasmin.events.LineIdleEvent;
import com.cisco.jasmin.events.LineInServiceEvent;
import com.cisco.jasmin.events.LineInUseEvent;
import com.cisco.jasmin.events.LineOutOfServiceEvent;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wfapi.subsystem.WFSubsystemException;

import java.io.IOException;
import java.util.Locale;

public class OutBoundRoute extends Route implements ConfigListener {
    
    /**
     * Line listener that init puts on lline and that is handed to deinit when the route is torn
     * down; null until init has registered a line.
     */
    private OutLineListener lineListener = null;
    /**
     * Config whose DN this route serves: set by config events just before init, or picked by init
     * while still null, and reset to null by configDeleted so that a later init reloads from the
     * stored triggers.
     */
    private OutboundTriggerConfig outboundConfig = null;
    /**
     * Makes init add the config listener only once; init throws after its finally block when this
     * is still false.
     */
    private boolean bConfigListenerRegistered = false;
    
    /**
     * Always throws, so a route can only be built through the constructor that takes a group and a
     * provider.
     */
    @SuppressWarnings("unused")
    private OutBoundRoute() {
        // don't allow default construction.
        super.snum = null;
        this.lineListener = null;
        this.outboundConfig = null;
        throw new IllegalArgumentException(
                "invalid OutBoundRoute object instantiation: needs parameters");
    }

    /**
     * Creates an outbound route point configured from the outbound trigger config.
     * @param gccg
     * @param prov
     */
    protected OutBoundRoute(GenericCallControlGroup gccg, Provider prov) {
        super(gccg,prov);
    }

    public void configCreated(ConfigEvent ce) {
        Config triggerConfig;
        OutboundTriggerConfig outboundConfigTemp = null;
        try {
            triggerConfig = ce.getConfig();
            if (triggerConfig instanceof
                    OutboundTriggerConfig) {
                outboundConfigTemp =
                    (OutboundTriggerConfig) triggerConfig;
                if (outboundConfigTemp != null){
                    if (super.ccLog.isEnabled(XDEBUG2)) {
                        super.ccLog.debug(
                                "OutboudRoute:ConfigCreated:A OutboundTriggerConfig is added, DN:"+
                                outboundConfigTemp.paramString());
                    }
                    // don't reconfigure if this the same route on which listeners are installed
                    if (!outboundConfigTemp.getDN().equals(super.snum)) {
                        // no line yet when no outbound route was configured before
                        if (super.lline != null) {
                            // deinit is given only lineListener, so the call listener is detached
                            // from the old line separately here.
                            super.lline.removeCallListener(super.lineCallListener);
                            deinit(lineListener);
                        }
                        // Set before init so that init uses this config instead of loading the
                        // first stored trigger.
                        outboundConfig = outboundConfigTemp;
                        init(super.provider);
                    } else {
                        if (super.ccLog.isEnabled(XDEBUG2)) {
                            super.ccLog.debug(
                            "OutboundRoute:ConfigCreated:OutboundTriggerConfig-modification still "
                            +"had the same route hence ignoring" + super.snum);                        
                        }
                    }
                }
            } else {
                if (super.ccLog.isEnabled(XDEBUG3)) {
                    super.ccLog.debug(
                            "OutboundRoute:ConfigCreated:"+
                            "Outbound trigger config listener received non-outbound-rigger config created event... ignoring");
                }
            }
        } catch (Exception e) {
            super.ccLog.log(CONFIG_EVENT_ERROR, new Object [] { ce, e });
        }
    }

    /**
     * Applies the same DN-change handling as configCreated to a modified trigger config; errors
     * are logged as CONFIG_EVENT_ERROR and not rethrown.
     */
    public void configModified(ConfigEvent ce) {
        Config triggerConfig;
        OutboundTriggerConfig outboundConfigTemp = null;
        try {
            triggerConfig = ce.getConfig();
            if (triggerConfig instanceof OutboundTriggerConfig) {
                outboundConfigTemp =
                    (OutboundTriggerConfig) triggerConfig;
                if (outboundConfigTemp != null) {
                    super.ccLog.debug("ConfigModified:OutboundTriggerConfig has been modified:"+
                        outboundConfigTemp.paramString());
                    // A change to the DN tears down the old line's listeners first, then registers
                    // the new DN. If init ran first, both lines would have listeners on this
                    // route.
                    if (!outboundConfigTemp.getDN().equals(super.snum)) {
                        if (super.lline != null) {
                            super.lline.removeCallListener(super.lineCallListener);
                            deinit(lineListener);
                        }
                        outboundConfig = outboundConfigTemp;
                        init(super.provider);
                    } else {
                        if (super.ccLog.isEnabled(XDEBUG2)) {
                            super.ccLog.debug("ConfigModified:OutboundTriggerConfig-modification still "
                                +"had the same route hence ignoring" + super.snum);                        
                        }
                    }
                }
            } else {
                if (super.ccLog.isEnabled(XDEBUG3)) {
                    super.ccLog.debug(XDEBUG3,
                            "Outbound trigger config listener received SIP config modified event... ignoring");
                }
            }
        } catch (Exception e) {
            super.ccLog.log(CONFIG_EVENT_ERROR, new Object [] { ce, e });
        }
    }

    /**
     * Refresh events cause no reconfiguration; the route only moves through created, modified and
     * deleted events.
     */
    public void configRefreshAll(ConfigEvent ce) {
        if (super.ccLog.isEnabled(XDEBUG2)) {
            super.ccLog.debug("Called configRereshAll: this method is ignored.");
        }
    }

    /**
     * Ignored like configRefreshAll; it only writes a debug line.
     */
    public void configRefresh(ConfigEvent ce) {
        if (super.ccLog.isEnabled(XDEBUG2)) {
            super.ccLog.debug("Called configRereshAll: this method is ignored.");
        }
    }

    /**
     * Takes the deleted trigger's DN from header key "misc.1" and its type from "type", and acts
     * only when the type equals "Cisco Outbound Trigger" (the name init subscribes with) and the
     * DN equals snum. A null DN is skipped without logging. A header value that is not a String
     * throws ClassCastException, which is logged as CONFIG_EVENT_ERROR.
     */
    public void configDeleted(ConfigEvent ce) {
        String configDN;
        String configTriggerType;
        try {
            configDN =  (String)ce.getHeader().getObject("misc.1");
            configTriggerType = (String)ce.getHeader().getObject("type");
            if (super.ccLog.isEnabled(XDEBUG2)) {
                super.ccLog.debug(XDEBUG2,
                        "ConfigDeleted: received event for DN: "+configDN+", type: "+
                        configTriggerType
                        );
            }
            
            if ("Cisco Outbound Trigger".equals(configTriggerType)) {
                if (configDN != null) {
                    if (super.ccLog.isEnabled(XDEBUG2)) {
                        super.ccLog.debug(XDEBUG2,
                            "ConfigDeleted:outboundTriggerConfig is deleted, DN:"
                            +configDN
                            );
                    }
                    if (configDN.equals(super.snum)) {
                        // clear runs before outboundConfig is dropped, and the null config makes
                        // the next init fall back to the stored outbound triggers.
                        clear(super.provider);
                        outboundConfig = null;
                    } else {
                        if (super.ccLog.isEnabled(XDEBUG2)) {
                            super.ccLog.debug(
                                    "ConfigDeleted: but the current "+super.snum+
                                    " outbound route doesn't match: "+configDN);
                        }
                    }
                }
            } else {
                if (super.ccLog.isEnabled(XDEBUG3)) {
                    super.ccLog.debug(XDEBUG3,
                            "Outbound trigger config listener received non-outbound-trigger config deleted event... ignoring");
                }
            }
        } catch (Exception e) {
            super.ccLog.log(CONFIG_EVENT_ERROR, new Object [] { ce, e });
        }
    }

    /**
     * Sets up the route for outboundConfig and, whenever it returns normally, returns true. That
     * covers a successful registration, no config, an empty or unchanged DN, a failed registration
     * (logged and swallowed) and ConfigNotFoundException. IOException, ClassNotFoundException and
     * ConfigException are rethrown as IllegalArgumentException, and the finally block then skips
     * its work. The method is synchronized on the route, so two init calls on the same object
     * never overlap.
     */
    synchronized boolean init(Provider provider) {
        Config [] otc = null;
        boolean bInitialized = false;
        try {
            if (outboundConfig == null) {
                // When several outbound triggers are stored, only the first array element is used.
                otc = OutboundTriggerConfig.getAllOutboundTriggers();
                if (otc != null && otc.length > 0) {
                    outboundConfig = (OutboundTriggerConfig)otc[0];
                } else if (otc != null && otc.length > 1) {
                    if (super.ccLog.isEnabled(XDEBUG2)) {
                        super.ccLog.debug(XDEBUG2,
                            "OutboundRoute:init:Found more than 1 outbound route.");
                    } 
                } else {
                    // Reached when getAllOutboundTriggers returns null or an empty array;
                    // outboundConfig stays null and nothing is registered.
                    if (super.ccLog.isEnabled(XDEBUG2)) {
                        super.ccLog.debug(
                            "OutboundRoute:init:getAllOutboundTriggers seem to return null");
                    }                        
                }
            }
            
            if (outboundConfig != null) {
                // An empty DN gives nothing to register, and a DN equal to snum is the one already
                // set up, so both cases only log.
                if ("".equals(outboundConfig.getDN()) ||
                        outboundConfig.getDN().equals(super.snum)) {
                    if (super.ccLog.isEnabled(XDEBUG2)) {
                        super.ccLog.debug(
                            "OutboundRoute:is not configured or is the same as the current one!");
                    }
                } else {
                    // snum is set before registration, so the failure log shows the new DN. If
                    // registration fails, snum is cleared so later events for that DN try again.
                    super.snum = outboundConfig.getDN();
                    if (super.ccLog.isEnabled(XDEBUG2)) {
                        super.ccLog.debug("OutboundRoute:init: got outbound route as"+
                            super.snum);
                    }
                    try {
                        // Each step below uses the result of the one before: lline is fetched once
                        // the DN is registered, and both listeners go onto that lline. If any step
                        // throws, the catch logs UNABLE_REGISTER_CALLBACK with the DN and clears
                        // snum, and init still reports success.
                        provider.register(super.snum);
                        if (super.ccLog.isEnabled(XDEBUG2)) {
                            super.ccLog.debug(
                                    "OutboundRoute:init:provider registration successful");
                        }
                        super.gccg.addRoute(this);
                        super.lline = provider.getLine(super.snum);
                        super.lineCallListener =
                             new AppRoutePointCallListener(super.gccg,this);
                        super.lline.addCallListener(super.lineCallListener);
                        lineListener = new OutLineListener(super.gccg,this);
                        super.lline.addLineListener(lineListener);
                    } catch (Exception e) {
                        super.ccLog.log(UNABLE_REGISTER_CALLBACK, new Object [] { snum, e });
                        super.snum = null;
                    }
                }
            } else {
                if (super.ccLog.isEnabled(XDEBUG2)) {
                    super.ccLog.debug(
                            "OutboundRoute: config found to be null. No outbound route configured");
                }     
            }
            bInitialized = true;
        } catch (ConfigNotFoundException cnfe) {
            if (super.ccLog.isEnabled(XDEBUG5)) {
                super.ccLog.debug(
                    "OutboundRoute:init: outbound route not yet configured",cnfe);
            }
            // A missing outbound config counts as a normal, initialized state, so the finally
            // block still adds the route and the config listener.
            bInitialized = true;
        } catch (IOException ioe) {
            if (super.ccLog.isEnabled(XDEBUG5)) {
                super.ccLog.debug(
                    "OutboundRoute:init: exception while accessing outbound config",ioe);
            }
            bInitialized = false;
            throw new IllegalArgumentException("OutboundRouteConfig during initialization",ioe);
        } catch (ClassNotFoundException cnfe) {
            if (super.ccLog.isEnabled(XDEBUG5)) {
                super.ccLog.debug(
                    "OutboundRoute:init: exception while accessing outbound config",cnfe);
            }
            bInitialized = false;
            throw new IllegalArgumentException("OutboundRouteConfig during initialization",cnfe);
        } catch (ConfigException ce) {
            if (super.ccLog.isEnabled(XDEBUG5)) {
                super.ccLog.debug(
                    "OutboundRoute:init: exception while accessing outbound config",ce);
            }
            bInitialized = false;
            throw new IllegalArgumentException("OutboundRouteConfig during initialization",ce);
        } finally {
            // Runs on every normal return, so each successful init, including repeats triggered by
            // config events, calls addOutBoundRoute again, while the config listener is added only
            // on the first success.
            if (bInitialized) {
                super.gccg.addOutBoundRoute(this);
                if (!bConfigListenerRegistered) {
                    try {
                        ApplicationTriggerConfig.
                            addConfigListener("Cisco Outbound Trigger",this);
                        bConfigListenerRegistered = true;
                    } catch (Exception e) {
                        if (super.ccLog.isEnabled(XDEBUG5)) {
                            super.ccLog.debug(
                                "OutboundRoute:init:registration of outboundConfigTrigger listener failed",
                                e);
                        }
                    }
                }                
            }
        }
        // Reached only on the normal path; throws when addConfigListener failed, even if a line
        // was registered above.
        if (!bConfigListenerRegistered)
            throw  
                new IllegalArgumentException("OutboundRouteConfig listener cannot be registered!");
        return bInitialized;
    }
    
    /**
     * Detaches lineListener through deinit and removes the group's outbound route; always returns
     * true.
     */
    protected boolean clear(Provider provider) {
        if (super.ccLog.isEnabled(XDEBUG2)) {
            super.ccLog.debug(
                    "OutboundRoute:clear- called for line "+super.snum);
        }
        
        deinit(lineListener);
        super.gccg.removeOutBoundRoute();
        return true;
    }

    /**
     * Only logs; route changes arrive through the config event methods instead.
     */
    protected void refresh()
        throws WFSubsystemException {
        
        if (super.ccLog.isEnabled(XDEBUG2)) {
            super.ccLog.debug(
                "Updating properties for OutBound Line: " + snum);
        }
    }
    
    /**
     * Clears the route unless snum is the empty string; a null snum, as left by a failed
     * registration, is not equal to "" and still leads to clear.
     */
    protected void dispose() {
        if (super.ccLog.isEnabled(XDEBUG2)) {
            super.ccLog.debug("Removing OutBound Line: " + snum);
        }
        if (!"".equals(snum)) {
            clear(super.provider);
        }
    }
    
    /**
     * Returns the application default locale from the group's static systemLocale, so every
     * outbound route reports the same locale.
     */
    public Locale getLocale() {
        return GenericCallControlGroup.systemLocale.getApplicationDefaultLocale();
    }
    
    /**
     * Line-state listener that init attaches to lline; it logs line events and changes the owning
     * route's service state only for in-service and out-of-service events.
     */
    private class OutLineListener implements
        LineListener,
         LogLevels, LogRealTimeFailures, Mnemonics {

        /**
         * Always throws, so a listener is only built through the constructor that supplies its
         * route.
         */
        OutLineListener(){
            throw new IllegalStateException("default construction not allowed");
        }
        
        /**
         * Route whose service state this listener updates; set by the two-argument constructor.
         */
        Route route = null;
        GenericCallControlGroup gccg = null;
        
        public OutLineListener (GenericCallControlGroup gccg, Route parent) {
            this.route = parent;
            this.gccg = gccg;
        }

        /**
         * Logs the line going into service and marks the route as in service.
         *
         * @param event            Event delivered to the line listener.
         */
        public void onLineInService(
                LineInServiceEvent event) {
            Line line = (Line) event.getLine();
            Object cause = event.getSource();
            // Logged as JASMIN_LINE_EVENT with two details: a description naming the event source,
            // then the line object.
            ccLog.log(JASMIN_LINE_EVENT, 
                    new Object [] {
                   "JASMINLineInService, cause=" + cause,
                    line
                }
            );
            route.setServiceState(1);
        }

        /**
         * Logs the line going out of service and marks the route as out of service.
         *
         * @param event            Event delivered to the line listener.
         */
        public void onLineOutOfService(
                LineOutOfServiceEvent event) {
            Line line = (Line) event.getLine();
            Object cause = event.getSource();
            ccLog.log(JASMIN_LINE_EVENT, 
                    new Object [] {
                    "JASMINLineOutOfService, cause=" + cause,
                    line
                }
            );
            // Same flow as onLineInService; only the log text and the value 2 passed to
            // setServiceState differ.
            route.setServiceState(2);
        }

        /**
         * Called when the line becomes idle.
         *
         * @param event The Idle line event.
         */
        public void onLineIdle(
                LineIdleEvent event) {
            // Idle and in-use events change no route state; they are only traced when XDEBUG is
            // enabled.
            Line line = (Line) event.getLine();
            if (ccLog.isEnabled(XDEBUG)) {
                ccLog.debug(XDEBUG, "LINEIDLE - DN:" + 
                        line.getDN() + ",cause="+event.getSource());
            }
            
        }

        /**
         * Called when the line becomes in use.
         *
         * @param event
         */
        public void onLineInUse(
                LineInUseEvent event) {
            Line line = (Line) event.getLine();
            if (ccLog.isEnabled(XDEBUG)) {
                ccLog.debug(XDEBUG, "LINEINUSE - DN:" + 
                        line.getDN() + ",cause="+event.getSource());
            }
        }

        /**
         * Called when a line configuration change occurs.
         *
         * @param event
         */
        public void onLineConfigurationChanged(
                LineConfigurationChangedEvent event) {
            // Configuration changes are logged as JASMIN_LINE_EVENT but, unlike service changes,
            // leave the route's service state untouched.
            Line line = (Line) event.getLine();
            Object cause = event.getSource();
            ccLog.log(JASMIN_LINE_EVENT, 
                    new Object [] {
                    "JASMINLineConfigChanged, cause=" + cause,
                    line
                }
            );
        }
        
    }
}
