/*
 * Maintains a CTI port group's route points from trigger configuration. On each refresh it reloads
 * the base port group, then matches the route points against the triggers assigned to this call
 * control group. Routes whose triggers are still enabled are refreshed in place, enabled triggers
 * without a route get a new WFRoute, and routes left unmatched are disposed. Each WFRoute holds
 * its configured GroupInfo list and the live Group objects, and is ready for calls only once the
 * needed groups are present. Groups can arrive or leave later through addGroup and removeGroup,
 * which recompute readiness.
 */
package com.cisco.wf.subsystems.jtapi;

import com.cisco.app.Application;
import com.cisco.channel.Group;
import com.cisco.channel.GroupConfig;
import com.cisco.config.ConfigNotFoundException;
import com.cisco.crs.jtapi.JTAPICallControlChannel;
import com.cisco.crs.jtapi.JTAPITriggerConfig;
import com.cisco.dialog.DialogChannel;
import com.cisco.log.LogLevels;
import com.cisco.wfapi.subsystem.WFSubsystemException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.telephony.Provider;

/**
 * Port group that adds trigger handling on top of TAPIPortGroup: refreshImpl reconciles routes
 * with JTAPI triggers, and isInPartialService also reports an unfinished refresh or a route in
 * partial service.
 */
public class WFTAPIPortGroup extends TAPIPortGroup {

    /**
     * Starting size of the group and group-info lists built per trigger; a call control group plus
     * a few contact groups fits without growing.
     */
    private static final int GROUP_INITIAL_CAPACITY = 5;
    
    /**
     * Starts true, so the group reports partial service until the first refreshImpl completes with
     * no error; refreshImpl sets it true again on entry and clears it only on full success.
     */
    private boolean triggerPartialInit = true;
    
    /**
     * Create and register the port group with the communications group
     * manager, so that it will fire up when ready.
     *
     * @param grpId      int - identifier
     */
    public WFTAPIPortGroup(int grpId) {
        // Group id is passed straight to TAPIPortGroup; no route or trigger work happens until
        // refreshImpl runs.
        super(grpId);
    }

    /**
     * This handles WF-specific CTI and Trigger config modifications.
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(justification = "Old Code", value = "REC_CATCH_EXCEPTION")
    @Override
    protected synchronized int refreshImpl(Provider provider, GroupConfig cfg)
            throws WFSubsystemException {

        // Holds the first WFSubsystemException seen, so route reconciliation can still run for
        // every trigger before that error is rethrown at the end.
        WFSubsystemException wfe = null;
        int ports = 0;
        try {
            // A failure in the base port refresh is held, not thrown, so triggers are still
            // processed; its exception takes precedence over any later per-trigger error.
            ports = super.refreshImpl(provider, cfg);
        } catch (WFSubsystemException e) {
            wfe = e;
        }
        // Marks the group as partially initialised for the whole refresh; any early throw below
        // leaves it true.
        triggerPartialInit = true;

        /*
         * Figure out the list of routes we have currently
         */
        Map origRoutes = getRouteMap();

        /*
         * Get the JTAPI triggers associated with this port group's CC Group
         * id
         */
        JTAPITriggerConfig[] triggers = null;
        // Only triggers whose control group is this group's config id are loaded; a missing config
        // is logged and leaves triggers null, so every existing route ends up disposed below.
        try {
            triggers = JTAPITriggerConfig.getJTAPITriggersByControlGroup(cfg
                    .getId());
        } catch (ConfigNotFoundException e) {
            jtapiLog.log("NO_TRIGGER_FOR_CTIPG", new Object[] { Integer.valueOf(
                            cfg.getId()) });
        } catch (Exception e) {
            // Any other lookup failure aborts the refresh at once, before any route is touched.
            jtapiLog.log("ModuleRunTimeFailure", new Object[] {
                    SubsystemJTAPI.getModuleInfo(), LOAD_FAILURE,
                    "JTAPI_TRIGGERS", e });
            throw new WFSubsystemException("Unable to load JTAPI Triggers", e);
        }

        /*
         * Go through route addresses and 1) Add new routes or update existing
         * ones
         */
        Set newRoutes = new TreeSet(); // Used to log multiple apps for

        // trigger
        OutBoundRoute outRoute = getOutBoundRoute();
        // Makes sure an outbound route exists before inbound routes are built; the new object is
        // not stored here.
        if (outRoute == null) {
            try {
                new OutBoundRoute(provider);
            } catch (IllegalArgumentException ie) {
                // Registration failure of the outbound route point ends the refresh immediately.
                jtapiLog.log("Unable to register dummy Route");
                throw new WFSubsystemException("Unable to register dummy route point" + ie);
            }
        }

        if (triggers != null) {
            // An empty trigger array is logged like a missing config, and the routes in origRoutes
            // are then disposed.
            if (triggers.length == 0) {
                jtapiLog.log("NO_TRIGGER_FOR_CTIPG", new Object[] { Integer.valueOf(
                                cfg.getId()) });
            } else {

				// Both lists are reused for each new route and cleared before use; toArray copies
				// them, so routes never share the list contents.
				List<Group> groupList = new ArrayList<>(GROUP_INITIAL_CAPACITY);
				List<GroupInfo> groupInfoList = new ArrayList<>(GROUP_INITIAL_CAPACITY);
                for (int i = 0; i < triggers.length; i++) {
                    // Errors for one trigger are caught at the bottom of this try, so the
                    // remaining triggers are still processed.
                    try {
                        JTAPITriggerConfig triggerCfg = triggers[i];
                        String routeAddr = triggerCfg.getDN();

                        // A DN seen earlier in this pass means two triggers share one route point;
                        // for DNs A, B, A the third trigger fails, the first two are kept, and the
                        // loop goes on.
                        if (newRoutes.contains(routeAddr)) {
                            jtapiLog.log("UNABLE_LOAD_APP", new Object[] {
                                            triggerCfg.getApplicationName(),
                                            "multiple applications "
                                                            + "assigned for "
                                                            + "route point",
                                            routeAddr, null, null });
                            throw new WFSubsystemException("Application: "
                                            + triggerCfg.getApplicationName()
                                            + " is not loaded because there"
                                            + " are multiple applications "
                                            + "assigned for route point: "
                                            + routeAddr);
                        } else {
                            // The DN is recorded before the route is built, so a later duplicate
                            // is rejected even if building this route fails.
                            newRoutes.add(routeAddr);
                            WFRoute route = (WFRoute) origRoutes
                                            .get(routeAddr);
                            // An existing route is refreshed and removed from origRoutes only when
                            // its trigger is enabled; a disabled trigger leaves it in origRoutes,
                            // so it is disposed in step 2.
                            if (route != null) {
                                // Just refresh it, if enabled
                                if (triggerCfg.isEnabled()) {
                                    if (jtapiLog.isEnabled(DEBUG)) {
                                        jtapiLog
                                                        .debug("Updating route addr: "
                                                                        + routeAddr);
                                    }
                                    // If refresh throws, the removal below is skipped, so the
                                    // route stays in origRoutes and is also disposed in step 2.
                                    route.refresh();
                                    origRoutes.remove(routeAddr);
                                }
                            } else {
                                // A disabled trigger with no existing route creates nothing.
                                if (triggerCfg.isEnabled()) {
                                    // Only if this is a trigger that
                                    // is enabled do we create a
                                    // new route for it
                                    Application app = null;

                                    // -1 means no call control group was assigned;
                                    // handleRefreshError then rejects the trigger.
                                    int ccGrpId = -1;
                                    Group[] grps = null;
                                    GroupInfo[] grpInfo = null;
                                    Locale newLocale = null;
                                    boolean isSystemDefault = false;

                                    if (jtapiLog.isEnabled(DEBUG)) {
                                        jtapiLog
                                                        .debug("Creating new route addr: "
                                                                        + routeAddr);
                                    }
                                    try {

                                        String appName = triggerCfg
                                                        .getApplicationName();
                                        if (jtapiLog.isEnabled(DEBUG)) {
                                            jtapiLog
                                                            .debug("The Application name is: "
                                                                            + appName);
                                        }
                                        // An application that cannot be loaded is logged and left
                                        // null; the route is still created, and a null application
                                        // lifts the session limit in acquire.
                                        app = Application
                                                        .getApplication(appName);
                                    } catch (Exception ee) {
                                        jtapiLog.log("UNABLE_LOAD_APP",
                                                        new Object[] {
                                                                        triggerCfg
                                                                                        .getApplicationName(),
                                                                        "fails "
                                                                                        + "to "
                                                                                        + "get "
                                                                                        + "application "
                                                                                        + "from "
                                                                                        + "app "
                                                                                        + "manager",
                                                                        routeAddr,
                                                                        null,
                                                                        ee });
                                        app = null; // Assign null app name
                                        // to this trigger,
                                        // but keep going

                                    }

                                    // A null locale is only logged; the route is still given the
                                    // null locale. The system default is detected by reference to
                                    // JTAPITriggerConfig.SYSTEM_DEFAULT.
                                    try {
                                        newLocale = triggerCfg.getLocale();
                                        isSystemDefault = (triggerCfg
                                                        .getLocale() == JTAPITriggerConfig.SYSTEM_DEFAULT);
                                        if (newLocale == null)
                                            throw new Exception(
                                                            "Trigger config returns null");
                                    } catch (Exception e) {
                                        jtapiLog.log(
                                                        "UNABLE_FIND_LOCALE_CONFIG_REP",
                                                        new Object[] { routeAddr,
                                                                        e });
                                    }

                                    ccGrpId = triggerCfg.getControlGroupId();
                                    // Contact groups are read from this iterator after the call
                                    // control group, giving the configured group order.
                                    Iterator iter = triggerCfg
                                                    .getContactGroups();

                                    // Without a call control group, handleRefreshError throws, and
                                    // the route is not created for this trigger.
                                    if (ccGrpId != -1) {
                                        groupList.clear();
                                        groupInfoList.clear();
                                        addCCG(groupList, groupInfoList,
                                                        ccGrpId, iter);
                                        // Call control group first, then contact groups in
                                        // iterator order; WFRoute.addGroup later relies on this
                                        // order.
                                        grps = groupList.toArray(new Group[groupList.size()]);
                                        grpInfo = groupInfoList
                                                        .toArray(new GroupInfo[groupInfoList
                                                                        .size()]);
                                    } else {
                                        handleRefreshError(triggerCfg);
                                    }
                                    try {
                                        // Setters run in this order after construction; setGroups
                                        // also computes readiness, so the route refuses calls
                                        // until its groups are present.
                                        route = new WFRoute(provider, routeAddr);
                                        route.setApplication(app);
                                        route.setGroups(grps, grpInfo);
                                        route.setLocale(newLocale,
                                                        isSystemDefault);
                                        route.setMaxSessions(triggerCfg
                                                        .getMaxSessions());
                                        route.setTriggerTimeout(triggerCfg
                                                        .getIdleTimeout());

                                        // Registers the new route with every GroupInfo it is
                                        // configured for, so it can later be removed from each in
                                        // refresh and dispose.
                                        for (int j = 0; j < grpInfo.length; j++) {
                                            GroupInfo.add(grpInfo[j], route);
                                        }
                                    } catch (IllegalArgumentException ee) {
                                        // we just give up on things here
                                        jtapiLog.log("UNABLE_REGISTER_CTIRP",
                                                        new Object[] { routeAddr,
                                                                        ee });
                                        // A route point that cannot be registered fails only this
                                        // trigger; the exception is caught below and recorded if
                                        // it is the first.
                                        throw new WFSubsystemException(
                                                        "Unable to register route point: "
                                                                        + routeAddr,
                                                        ee);
                                    }
                                }
                            }
                        }
                    } catch (WFSubsystemException ee) {
                        // Only the first error is kept; later ones are dropped after their own log
                        // entries.
                        if (wfe == null) {
                            wfe = ee;
                        }
                    }
                }
            }
        }

        // 2) Remove routes no longer in use
        for (Iterator i = origRoutes.values().iterator(); i.hasNext();) {
            // Whatever is left in origRoutes had no enabled trigger in this pass, or failed to
            // refresh, and is disposed.
            WFRoute route = (WFRoute) i.next(); // raises ClassCastEx...
                                                // WFRoute expected
            route.dispose();
        }

        /*
         * Built a set of dnTriggerConfigs with the current trigger config.
         */
        try {

            // DN trigger configs are rebuilt from all triggers, not only the ones for this group.
            updateDnTriggerConfig(JTAPITriggerConfig.getAllJTAPITriggers());

        } catch (ConfigNotFoundException e) {

            // A missing config here is logged but does not fail the refresh.
            jtapiLog.log("ModuleRunTimeFailure", new Object[] {
                            SubsystemJTAPI.getModuleInfo(), LOAD_FAILURE,
                            "JTAPI_TRIGGERS", e });

        } catch (Exception e) {

            // Any other failure aborts before the held error is rethrown, leaving partial init
            // set.
            jtapiLog.log("ModuleRunTimeFailure", new Object[] {
                            SubsystemJTAPI.getModuleInfo(), LOAD_FAILURE,
                            "JTAPI_TRIGGERS", e });

            throw new WFSubsystemException("Unable to load JTAPI Triggers", e);
        }

        // Rethrowing here runs after routes are reconciled and disposed, so one bad trigger does
        // not block the others; triggerPartialInit stays true.
        if (wfe != null) {
            throw wfe;
        }
        // Reached only with no error from the base refresh or any trigger.
        triggerPartialInit = false;
        return ports;
    }

    /**
     * Logs and throws for a trigger that has no call control group; it always throws, so the
     * caller never gets groups for that trigger.
     */
    private void handleRefreshError(JTAPITriggerConfig triggerCfg)
                    throws WFSubsystemException {
        jtapiLog.log(
                        "UNABLE_LOAD_TRIGGER",
                        new Object[] {
                                        triggerCfg.getDN(),
                                        "No call control group is assigned for the route point",
                                        null });
        throw new WFSubsystemException(
                        "JTAPI Trigger: "
                                        + triggerCfg.getDN()
                                        + " is not loaded because there is no call"
                                        + " control group assigned for the route point");
    }

    
	/**
	 * Fills the two lists in step: entry 0 is the call control group as a JTAPICallControlChannel,
	 * then each contact group as a DialogChannel, so index i of groupList matches index i of
	 * groupInfoList.
	 */
	private void addCCG(List<Group> groupList, List<GroupInfo> groupInfoList, int ccGrpId, Iterator iter) {
		// Group.getGroup may give an entry that setGroups later drops as null, while the GroupInfo
		// is always added.
		groupList.add(Group.getGroup(com.cisco.crs.jtapi.JTAPICallControlChannel.class, ccGrpId));
		
		// Add call control group info
		groupInfoList.add(new GroupInfo(ccGrpId, com.cisco.crs.jtapi.JTAPICallControlChannel.class));

		while (iter.hasNext()) {
			// Iterator elements are read as com.cisco.channel.GroupInfo only for their id; the
			// package's own GroupInfo is built from that id and the channel class.
			final int nextGrpId = ((com.cisco.channel.GroupInfo) iter.next()).getId();
			groupList.add(Group.getGroup(DialogChannel.class, nextGrpId));
			
			// Add contacted group info
			groupInfoList.add(new GroupInfo(nextGrpId, DialogChannel.class)); 
		}
	}
    
    /**
     * Partial service is true while a refresh is unfinished or failed, when the base port group
     * reports it, or when any route reports it.
     */
    @Override
    protected synchronized boolean isInPartialService() {
        boolean partialService = false;
        if (triggerPartialInit || super.isInPartialService()) {
            partialService = true;
        } else {
            // Stops at the first route in partial service.
            for (Iterator i = getRoutes(); i.hasNext();) {
                WFRoute route = (WFRoute) i.next(); // raises ClassCastEx...
                                                    //
                // WFRoute expected
                if (route.isInPartialService()) {
                    partialService = true;
                    break;
                }
            }
        }
        return partialService;
    }

    /**
     * This is a specialized TAPI InboundRoute with some extra mgmt info
     */
    protected class WFRoute extends TAPIPortGroup.InboundRoute {
        // Trigger (Application) management info
        private Application app = null;
        /**
         * Created from the application's name in setApplication and disposed when the application
         * changes or the route is disposed.
         */
        private ApplicationData appData = null;
        private Locale locale = null;
        private boolean isSystemDefaultLocale = false;

        /**
         * Sessions allowed per route when an application is set; acquire compares active ports
         * against this.
         */
        private int maxSessions = 0;
        /**
         * Idle timeout from the trigger config, exposed through getTriggerTimeout.
         */
        private int triggerTimeout = 0;
        /**
         * Configured group list from the trigger, in configured order; it may list groups not yet
         * present in groups.
         */
        private GroupInfo[] groupInfo = null;
        /**
         * Live groups with nulls removed, kept in configured order; shorter than groupInfo while
         * some groups are absent.
         */
        private Group[] groups = null;
        /**
         * Cached result of calculateGroupReadiness, returned by isReadyForCall.
         */
        private boolean groupsReady = false;

        /**
         * Route point for one trigger DN that adds the trigger's application, locale, session
         * limit, timeout and group assignments to the inbound route.
         */
        protected WFRoute(Provider provider, String snum) throws WFSubsystemException {
            super(provider, snum);
        }

        /**
         * Sets groupsReady from the live groups. With a single configured group, exactly one live
         * group is needed. Otherwise at least two live groups are needed, one of type "Cisco CTI
         * Port": live groups of call control plus one dialog group are ready, two dialog groups
         * alone are not.
         */
        private synchronized boolean calculateGroupReadiness() {
            if (groupInfo.length == 1) { // single channel group assignment
                groupsReady = (groups.length == 1);
            } else { // WF group assignment
                boolean hasCallControlGroup = false;
                for (int i = 0; i < groups.length; i++) {
                    if (groups[i].getType() == "Cisco CTI Port") {
                        hasCallControlGroup = true;
                    }
                }
                groupsReady = (groups.length >= 2 && hasCallControlGroup);
            }
            // The debug text lists every live group's id and type after the verdict.
            if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
                StringBuffer groupList = new StringBuffer();
                groupList.append(". Groups[size=" + groups.length + "]:");
                for (int i = 0; i < groups.length; i++) {
                    groupList.append(" [" + i + "]=[id=" + groups[i].getId()
                                    + ",type=" + groups[i].getType() + ']');
                }
                jtapiLog.debug(this + " calculateGroupReadiness: "
                                + (groupsReady ? "READY" : "NOT READY")
                                + groupList.toString());
            }
            return groupsReady;
        }

        /**
         * Override super to insist that groups are assigned.
         *
         * @see com.cisco.wf.subsystems.jtapi.TAPIPortGroup.Route#isReadyForCall()
         */
        @Override
        protected synchronized boolean isReadyForCall() {
            // Ready only when the group checks passed; the base route's readiness is not
            // consulted.
            return groupsReady;
        }

        @Override
        protected synchronized void refresh() throws WFSubsystemException {
            // The base route refresh runs first; its exception leaves this route's trigger data
            // unchanged.
            super.refresh();
            JTAPITriggerConfig triggerCfg = null;
            try {
                // The trigger is looked up by this route's DN; if it cannot be found the route is
                // disposed before the exception propagates.
                triggerCfg = JTAPITriggerConfig.getJTAPITrigger(getNumberStr());
            } catch (Exception e) {
                jtapiLog.log("UNABLE_FIND_CTIRP_CONFIG_REP", new Object[] {
                                getNumberStr(), e });
                dispose();
                throw new WFSubsystemException(
                                "Unable to load JTAPI Trigger config", e);
            }
            Application app = null;
            // A disabled trigger, or an application that fails to load, sets the application to
            // null, which also disposes the old application data.
            if (triggerCfg.isEnabled()) {
                try {
                    app = Application.getApplication(triggerCfg
                                    .getApplicationName());
                } catch (Exception e) {
                    jtapiLog.log("UNABLE_LOAD_APP", new Object[] {
                                    triggerCfg.getApplicationName(),
                                    "fails to get application from app manager",
                                    getNumberStr(), null, e });
                }
            }
            setApplication(app);

            /*
             * Get the trigger groups
             */
            int ccGrpId = -1;
            Group[] grps = null;
            GroupInfo[] grpInfo = null;
            Locale newLocale = null;
            boolean isSystemDefault = false;
            try {
                newLocale = triggerCfg.getLocale();
                // Same locale rules as route creation: reference compare for system default, and a
                // null locale is logged but still applied.
                isSystemDefault = (newLocale == JTAPITriggerConfig.SYSTEM_DEFAULT);
                if (newLocale == null)
                    throw new Exception("Trigger config returns null locale");
            } catch (Exception e) {
                jtapiLog.log("UNABLE_FIND_LOCALE_CONFIG_REP", new Object[] {
                                getNumberStr(), e });
            }

            try {
                ccGrpId = triggerCfg.getControlGroupId();
                Iterator iter = triggerCfg.getContactGroups();
                // A missing call control group throws from handleRefreshError; the catch below
                // wraps it, so callers see the message "Groups for route ... are not loaded" with
                // that cause.
                if (ccGrpId != -1) {
                    List<Group> groupList = new ArrayList<>(GROUP_INITIAL_CAPACITY);
                    List<GroupInfo> groupInfoList = new ArrayList<>(GROUP_INITIAL_CAPACITY);
                    // Same group order as route creation: call control group, then contact groups.
                    addCCG(ccGrpId, iter, groupList, groupInfoList);
                    grps = groupList.toArray(new Group[groupList.size()]);
                    grpInfo = groupInfoList.toArray(new GroupInfo[groupInfoList.size()]);
                } else {
                    handleRefreshError(triggerCfg);
                }

                /*
                 * Remove this route from the GroupInfo objects to which this
                 * route used to belong, then add to the new GroupInfo objects.
                 */
                for (int i = 0; i < groupInfo.length; i++) {
                    // Deregistration must use the old groupInfo, so it runs before setGroups
                    // replaces that field; if building the new lists failed, the old registrations
                    // are left as they were.
                    if (jtapiLog.isEnabled(LogLevels.XDEBUG))
                        jtapiLog
                                        .debug(LogLevels.XDEBUG,
                                                        "GroupInfo removing "
                                                                        + this
                                                                        + " from "
                                                                        + groupInfo[i]);
                    GroupInfo.removeRoute(groupInfo[i], this);
                }
                // Registers with the new GroupInfo entries before they become the route's own
                // list.
                for (int i = 0; i < grpInfo.length; i++) {
                    if (jtapiLog.isEnabled(LogLevels.XDEBUG))
                        jtapiLog.debug(LogLevels.XDEBUG, "GroupInfo adding "
                                        + this + " to " + grpInfo[i]);
                    GroupInfo.add(grpInfo[i], this);
                }
                // Groups, locale, session limit and timeout are updated only after the group lists
                // were built; setGroups also recomputes readiness.
                setGroups(grps, grpInfo);
                setLocale(newLocale, isSystemDefault);
                setMaxSessions(triggerCfg.getMaxSessions());
                setTriggerTimeout(triggerCfg.getIdleTimeout());
            } catch (Exception e) {
                throw new WFSubsystemException("Groups for route "
                                + triggerCfg.getDN() + " are not loaded", e);
            }
        }

        /**
         * Same logging and throw as the outer handleRefreshError; here the throw is caught and
         * wrapped by refresh.
         */
        private void handleRefreshError(JTAPITriggerConfig triggerCfg)
                        throws WFSubsystemException {
            jtapiLog.log(
                            "UNABLE_LOAD_TRIGGER",
                            new Object[] {
                                            triggerCfg.getDN(),
                                            "No call control group is assigned for the route point",
                                            null });
            throw new WFSubsystemException(
                            "JTAPI Trigger: "
                                            + triggerCfg.getDN()
                                            + " is not loaded because there is"
                                            + " no call control group assigned"
                                            + " for the route point");
        }

		/**
		 * Same filling as the outer addCCG with the parameters reordered: call control group
		 * first, then each contact group as a DialogChannel, keeping both lists index-aligned.
		 */
		private void addCCG(final int ccGrpId, final Iterator iter, List<Group> groupList,
				List<GroupInfo> groupInfoList) {

			groupList.add(Group.getGroup(JTAPICallControlChannel.class, ccGrpId));
			
			// Add call control group info
			groupInfoList.add(new GroupInfo(ccGrpId, JTAPICallControlChannel.class)); 

			while (iter.hasNext()) {
				final int nextGrpId = ((com.cisco.channel.GroupInfo) iter.next()).getId();
				groupList.add(Group.getGroup(DialogChannel.class, nextGrpId));
				
				// Add contacted group info
				groupInfoList.add(new GroupInfo(nextGrpId, DialogChannel.class)); 
			}
		}
		
        @Override
        protected synchronized void dispose() {
            // After the base route is disposed, the application data is released and the route is
            // removed from each GroupInfo it was registered with.
            super.dispose();
            if (appData != null) {
                appData.dispose();
            }
            // Remove this route from the groupInfo
            GroupInfo[] grpInfo = getGroupInfo();
            if (grpInfo != null) {
                for (int i = 0; i < grpInfo.length; i++) {
                    GroupInfo.removeRoute(grpInfo[i], this);
                }
            }
            // groupInfo is kept; only the live groups are dropped.
            groups = null;
        }
        
        /*
         * Accessor methods needed by the environments layer.
         */
        @Override
        public final Application getApplication() {
            return app;
        }
        
        /**
         * Any earlier application data is disposed before the new application is stored; a null
         * application leaves appData null.
         */
        final void setApplication(Application app) {
            if (jtapiLog.isEnabled(LogLevels.XDEBUG)) {
                jtapiLog.debug(LogLevels.XDEBUG, this + " Setting app to "
                                + app);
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
         * This method suports dynamically adding groups to this routes list of
         * groups after the route point is registered with JTAPI.
         *
         * @param newGroup
         * @return true if newGroup is an instance of one of the groups
         *         previously configured for this route.
         */
        @Override
        public final synchronized boolean addGroup(Group newGroup) {

            // A group already present by identity is accepted with no change.
            int origGroupsLen = groups.length;
            int j = 0;
            for (int i = 0; i < origGroupsLen; i++) {
                if (groups[i] == newGroup) {
                    if (jtapiLog.isEnabled(LogLevels.XDEBUG)) {
                        jtapiLog.debug(LogLevels.XDEBUG, this
                                        + " addGroup - groups[" + i
                                        + "] is equal to new group=" + newGroup
                                        + ", do nothing");
                    }
                    return true;
                }
            }
            /*
             * Make sure that this group is allowed to have this route assigned.
             * The config has not been reloaded.
             */
            int numCfg = 0;
            // The group is allowed only if its id and channel class match a configured entry;
            // numCfg counts matches, so a group listed twice in the config counts twice.
            GroupInfo newGI = new GroupInfo(newGroup.getId(), newGroup
                            .getChannelClass());
            for (int i = 0; i < groupInfo.length; i++) {
                if (groupInfo[i].equals(newGI)) {
                    numCfg++;
                }
            }
            // A group not in the configured list is refused and groups stay unchanged.
            if (numCfg == 0) {
                return false;
            }
            /*
             * Generate a group array that contains a group and groupInfo array
             * that stores the group configurations of groups.
             */
            // Save old groups and add the new group
            Group[] tempGroups = new Group[origGroupsLen + 1];
            // The temp arrays hold the current groups plus the new one at the end, each with a
            // GroupInfo built from its id and channel class, for matching against the config.
            GroupInfo[] tempGroupInfo = new GroupInfo[origGroupsLen + 1];
            for (j = 0; j < origGroupsLen; j++) {
                tempGroups[j] = groups[j];
                tempGroupInfo[j] = new GroupInfo(groups[j].getId(),
                                groups[j].getChannelClass());
            }// end-for
            tempGroups[j] = newGroup;// Append newgroup
            tempGroupInfo[j] = new GroupInfo(newGroup.getId(), newGroup
                            .getChannelClass());
            /*
             * Build the new group list in the configured group order.
             */
            j = 0;
            // Walks the configured list and takes the first matching temp group for each entry. If
            // groupInfo lists A, B, C and groups holds A and C, adding B gives numCfg 1, temp [A,
            // C, B], and the result [A, B, C] with j 3.
            Group[] newGroups = new Group[origGroupsLen + numCfg];
            for (int i = 0; i < groupInfo.length; i++) {
                for (int k = 0; k < tempGroupInfo.length; k++) {
                    if (groupInfo[i].equals(tempGroupInfo[k])) {
                        newGroups[j++] = tempGroups[k];
                        break;
                    }
                }
            }
            if (jtapiLog.isEnabled(LogLevels.XDEBUG)) {
                for (int k = 0; k < j; k++) {
                    jtapiLog.debug(LogLevels.XDEBUG, this
                                    + " addGroup - newGroups[" + k + "]=[id="
                                    + newGroups[k].getId() + ",type="
                                    + newGroups[k].getType() + "] ");
                }
            }

            // A count that differs from current plus matched, such as when a current group has no
            // configured entry, refuses the change and keeps the old groups.
            if (j != origGroupsLen + numCfg) {
                return false;
            }
            groups = newGroups;
            // Readiness is recomputed only when groups actually changed.
            calculateGroupReadiness();
            return true;
        }

        @Override
        public final synchronized boolean removeGroup(Group group) {
            // Every entry identical to the group is removed; the array shrinks by the number
            // found.
            int j = 0;
            int numFound = 0;
            for (int i = 0; i < groups.length; i++) {
                if (groups[i] == group) {
                    numFound++;
                }
            }
            if (numFound > 0) {
                Group[] newGroups = new Group[groups.length - numFound];
                for (int i = 0; i < groups.length; i++) {
                    if (groups[i] != group)
                        newGroups[j++] = groups[i];
                }
                groups = newGroups;
                calculateGroupReadiness();
            }

            // False when the group was not present; groups and readiness are then unchanged.
            return (numFound > 0);
        }

        @Override
        public final Locale getLocale() {
            return locale;
        }
        
        @Override
        public final boolean hasSystemDefaultLocale() {
            // True when the locale came from the trigger's system default rather than a specific
            // locale.
            return isSystemDefaultLocale;	
        }
        
        /**
         * Private because only this class should make trigger changes (which
         * then call local set methods)
         */
        private final void setLocale(Locale newLocale, boolean isSystemDefault) {
            // The debug line notes when the locale came from the trigger's system default.
            if (jtapiLog.isEnabled(LogLevels.XDEBUG)) {
                jtapiLog.debug(LogLevels.XDEBUG)
                    .append(this).append(" Setting locale to ")
                    .append(isSystemDefault ? "the trigger's last known system default, " : "")
                    .append(newLocale).flush();
            }
            locale = newLocale;
            isSystemDefaultLocale = isSystemDefault;
        }

        @Override
        public final int getMaxSessions() {
            return maxSessions;
        }

        /**
         * Only refresh and route creation set this; a value of 0 blocks acquire whenever an
         * application is set.
         */
        private final void setMaxSessions(int sessions) {
            maxSessions = sessions;
        }

        @Override
        public final int getTriggerTimeout() {
            return triggerTimeout;
        }

        private final void setTriggerTimeout(int timeout) {
            triggerTimeout = timeout;
        }

        /**
         * @return the groupInfo array reference
         */
        @Override
        public final GroupInfo[] getGroupInfo() {
            // Returns the stored array itself, which refresh and dispose use to deregister this
            // route.
            return groupInfo;
        }

        /**
         * Private because only this class should make trigger changes (which
         * then call local set methods)
         */
        private final synchronized void setGroups(Group[] newGroups,
                        GroupInfo[] newGroupInfo) {

            // First pass counts non-null groups so the compacted array is sized exactly; the
            // second pass copies them in order.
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
            // groupInfo keeps every configured entry, while groups holds only those present, so
            // the two may differ in length.
            groupInfo = newGroupInfo; // assign reference
            if (jtapiLog.isEnabled(LogLevels.XDEBUG)) {
                StringBuffer groupString = new StringBuffer();
                for (int i = 0; i < groups.length; i++) {
                    groupString.append("[" + i + "]=[id=" + groups[i].getId()
                                    + ",type=" + groups[i].getType() + "] ");
                }
                jtapiLog.debug(LogLevels.XDEBUG, this + " Set Group[] to "
                                + groupString.toString());
                groupString = new StringBuffer();
                for (int i = 0; i < groupInfo.length; i++) {
                    groupString.append("[" + i + "]=" + groupInfo[i] + ' ');
                }
                jtapiLog.debug(LogLevels.XDEBUG, this + " Set GroupInfo[] to "
                                + groupString.toString());
            }
            // Readiness is recomputed from the compacted groups.
            calculateGroupReadiness();
        }

        /**
         * Acquire the port only if no application is set or fewer than
         * maxSessions ports are active.
         *
         * @see com.cisco.wf.subsystems.jtapi.TAPIPortGroup.Route#acquire(com.cisco.wf.subsystems.jtapi.TAPIPortGroup.Port)
         */
        @Override
        protected boolean acquire(TAPIPortGroup.Port port) {
            // Locking activePorts keeps the active-port count check and the base acquire together,
            // so two ports cannot both pass the limit at once.
            synchronized (activePorts) {
                // No application means no session limit. With maxSessions 2 and two active ports,
                // a third port is refused.
                if (app == null || (getNumActivePorts() < maxSessions)) {
                    return super.acquire(port);
                } else {
                    return false; // maxSessions limit reached
                }
            }
        }
    }
}
