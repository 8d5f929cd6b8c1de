package com.cisco.wf.subsystems.jtapi;
import com.cisco.channel.GroupConfig;
import com.cisco.cluster.Cluster;
import com.cisco.config.Config;
import com.cisco.config.ConfigNotFoundException;
import com.cisco.crs.jtapi.JTAPICallControlGroup;
import com.cisco.crs.jtapi.JTAPICallControlGroupConfig;
import com.cisco.crs.jtapi.JTAPITriggerConfig;
import com.cisco.executor.ClockDaemon;
import com.cisco.executor.PooledExecutor;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.util.Collections;
import com.cisco.wfapi.subsystem.WFSubsystemException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import javax.telephony.Provider;

public abstract class TAPIPortGroup extends JTAPICallControlGroup
    implements LogLevels, LogRealTimeFailures, Mnemonics, LogCTIPortGroupFailures {

    // private attributes
    private static Set triggerAddrs = Collections.synchronizedSet(new HashSet(36));
    /*
     * This Map is maintained to keep DN (as key) and its trigger configuration (as value) */
    static Map<String, JTAPITriggerConfig> dnVsTriggerConfig =
                Collections.synchronizedMap(new HashMap<String, JTAPITriggerConfig>(36));

    /**
     * The trigger count from the last successful load. It is left unchanged when loading fails.
     */
    private static int numJTAPITriggers = 0;

    protected static Log jtapiLog;
    protected static PooledExecutor executor;
    static ClockDaemon clockDaemon;

    // private class attributes
    private static Map groups = Collections.synchronizedMap(new HashMap(12));
    private static RecoveryThread recoveryThread;

    static InvalidatorThread invalidatorThread;
    static Vector<RemoteSubsystemJTAPI.RoutePointData> routePointsDataVector = new Vector<RemoteSubsystemJTAPI.RoutePointData>(10);
    static Vector<RemoteSubsystemJTAPI.CallControlGroupData> ccgDataVector = new Vector<RemoteSubsystemJTAPI.CallControlGroupData>(10);
    static Vector<RemoteSubsystemJTAPI.CTIPortData> ctiPortDataVector = new Vector<RemoteSubsystemJTAPI.CTIPortData>(10);
    static RemoteSubsystemJTAPI.SubsystemStateData ssData = new RemoteSubsystemJTAPI.SubsystemStateData();

    private boolean isOutboundGroup = false;

    
    /**
     * Brings the live groups in line with the configured ones. The result adds what each group's
     * refresh or init returns and subtracts the ports of every group deleted. A null provider
     * throws IllegalArgumentException.
     */
    static final synchronized int refresh(Provider provider) throws WFSubsystemException {
        if (provider == null) {
            throw new IllegalArgumentException("invalid null provider");
        }

        int totalPorts = 0;
        // dump the diagnostic info
        dumpDiagnosticInfo();

        try {
            // The trigger set and count are cleared only after this load succeeds. A failed load
            // keeps the previous values, and a trigger failure never stops the group refresh.
            Config[] triggers = JTAPITriggerConfig.getAllJTAPITriggers();
            numJTAPITriggers = triggers.length;
            triggerAddrs.clear();
            updateDnTriggerConfig(triggers);
            for (int i = 0; i < triggers.length; i++) {
                triggerAddrs.add(((JTAPITriggerConfig)triggers[i]).getDN());
            }
        }
        catch (ConfigNotFoundException e) {
            if (jtapiLog.isEnabled(XDEBUG)) {
                jtapiLog.debug(XDEBUG).
                    append("Refresh finds no trigger in config repository").flush();
            }
        }
        catch (Exception e) {
            jtapiLog.log("ModuleRunTimeFailure", new Object[] {
                         SubsystemJTAPI.getModuleInfo(),
                         LOAD_FAILURE, "ALL_JTAPI_TRIGGERS", e
                        });
        }

        Config[] groupCfg = null;
        // load CTI Port Groups
        try {
            // If this throws ConfigNotFoundException, groupCfg stays null and every existing group
            // is deleted below. Any other load failure aborts the refresh and leaves all groups in
            // place.
            groupCfg = JTAPICallControlGroupConfig.getAllJTAPICallControlGroups();
        }
        catch (ConfigNotFoundException e) {
            if (jtapiLog.isEnabled(XDEBUG)) {
                jtapiLog.debug(XDEBUG).
                    append("Refresh finds no cti port group in config repository").
                    flush();
            }
        }
        catch (Exception e) {
            jtapiLog.log("ModuleRunTimeFailure", new Object[] {
                         SubsystemJTAPI.getModuleInfo(),
                         LOAD_FAILURE, "CTIPORTGROUP_CFG", e
                        });
            throw new WFSubsystemException("Unable to load CTI Port Group configuration", e);
        }

        WFSubsystemException wfe = null;
        // This is a snapshot of the groups before the update. Every id still in the config is
        // removed from it before that group is added, so a group whose add fails is not deleted.
        // Whatever is left afterwards is no longer configured and gets disposed.
        Map origGroups = new HashMap(groups);

        // Update new CTI port group set
        if ((groupCfg != null) && (groupCfg.length != 0)) {
            // The index advances when the entry is cast, before the add, so a group whose add
            // throws is still passed over and the loop moves on to the next one.
            for (int i = 0; i < groupCfg.length;) {
                try {
                    if (groupCfg[i] instanceof GroupConfig) {
                        GroupConfig cfg = (GroupConfig)groupCfg[i++];
                        // group is still configured, so it is not deleted below
                        origGroups.remove(Integer.valueOf(cfg.getId()));
                        //now add this group and refresh it
                        totalPorts += addTapiPortGroup(cfg, provider);
                    }
                }
                catch (WFSubsystemException e) {
                    // Only the first failure is kept. Later groups are still added and stale
                    // groups are still deleted before it is thrown at the end.
                    if (wfe == null) {
                        wfe = e;
                    }
                }
            }
        }
        else {
            jtapiLog.log("NO_CTIPG_CONFIGREP");
        }

        // delete groups that no longer exist
        Iterator i = origGroups.keySet().iterator();
        while (i.hasNext()) {
            Integer id = (Integer)i.next();
            totalPorts -= deleteTapiPortGroup(id);
        }

        // we didn't process some groups
        if (wfe != null) {
            throw wfe;
        }

        return totalPorts;
    }

    static void updateDnTriggerConfig(Config[] triggers) {
        if (jtapiLog.isEnabled(XDEBUG)) {
            jtapiLog.debug(XDEBUG).append("Before update DN v/s TriggerConfig map=").append(dnVsTriggerConfig).
                append(", incoming triggers length=").append(triggers.length).
                flush();
        }
        // Starts with every DN currently mapped. Each DN still configured is taken out, so the DNs
        // left over are the ones to drop. A DN listed twice keeps the config that comes last.
        Set<String> orphanTriggerSet = new HashSet<String>(dnVsTriggerConfig.keySet());
        for (int i = 0; i < triggers.length; i++) {
            String dn = ((JTAPITriggerConfig)triggers[i]).getDN();
            if (jtapiLog.isEnabled(XDEBUG)) {
                jtapiLog.debug(XDEBUG).append("Processing trigger = ").append(triggers[i]).
                    append(", DN = ").append(dn).
                    flush();
            }

            //This DN is still configured
            orphanTriggerSet.remove(dn);
            dnVsTriggerConfig.put(dn, ((JTAPITriggerConfig)triggers[i]));
        }
        //Following is the list of DN that are no longer configured
        for (String string : orphanTriggerSet) {
            //remove this DN from the map
            dnVsTriggerConfig.remove(string);
        }
        if (jtapiLog.isEnabled(XDEBUG)) {
            jtapiLog.debug(XDEBUG).append("After update DN v/s TriggerConfig map=").append(dnVsTriggerConfig).
                flush();
        }
    }

    public boolean isOutboundGroup() {
        return isOutboundGroup;
    }

    public void setOutboundGroup(boolean isOutboundGroup) {
        this.isOutboundGroup = isOutboundGroup;
    }

    /**
     * Loads the config for this id before adding. A missing config, a null result or any load
     * error is logged and thrown as WFSubsystemException.
     */
    static final synchronized int addTapiPortGroup(int id, Provider provider) throws WFSubsystemException {

        GroupConfig cfg = null;
        JTAPICallControlGroupConfig jtapiCallControlGroup;
        try {
            jtapiCallControlGroup = JTAPICallControlGroupConfig.getJTAPICallControlGroup(id);
        }
        catch (ConfigNotFoundException e) {
            jtapiLog.log("CTI_PORT_GROUP_FAILURE", FATAL,
                         new Object[] {
                         null, Integer.valueOf(id), CTIPG_ADD_FAILURE, "id does not exist in config repository", null
                        });
            throw new WFSubsystemException("" +
                                           "Add failed. CTI Port Group: " + id + " does not exist in config repository.");
        }
        catch (Exception e) {
            jtapiLog.log("CTI_PORT_GROUP_FAILURE", FATAL,
                         new Object[] {
                         null, Integer.valueOf(id), CTIPG_ADD_FAILURE, "Unable to load CTI Port Group id", e
                        });
            throw new WFSubsystemException("Add failed. " +
                                           "Unable to load CTI Port Group id:" + id, e);
        }
        if (jtapiCallControlGroup == null) {
            jtapiLog.log("CTI_PORT_GROUP_FAILURE", FATAL,
                            new Object[] {null, Integer.valueOf(id), CTIPG_ADD_FAILURE, "id does not exist in config repository", null});
            throw new WFSubsystemException("Add failed. " +
                                         "CTI Port Group: " + id + " does not exist in config repository.");
        }
        return addTapiPortGroup((GroupConfig)jtapiCallControlGroup, provider);

    }

    /**
     * A group of the same type is refreshed in place. A group of another type is deleted, and a
     * new group is built under the same id. The returned count is then minus the old ports plus
     * the new init result.
     */
    private static final synchronized int addTapiPortGroup(GroupConfig cfg, Provider provider)
            throws WFSubsystemException {
        // id and numPorts of existing group
        Integer id = cfg.getId();
        TAPIPortGroup group = (TAPIPortGroup)groups.get(id);
        int totalPorts = 0;
        // Only the device names for the local cluster node are read here.
        String portNums = ((JTAPICallControlGroupConfig)cfg).getChannelDeviceNames(Cluster.getCluster().getLocalNode().getId());
        if (jtapiLog.isEnabled(DEBUG)) {
            jtapiLog.debug().append("Adding CTI Port Group: type = ").append(cfg.getType()).
                append(", id = ").append(id).
                append(", CTI Ports = ").append(portNums).
                append(", max ports = ").append(cfg.getNumChannels()).
                flush();
        }

        if (group != null) {
            if (group.getType().equals(cfg.getType())) {
                // update existing group
                try {
                    return group.refresh(provider, cfg);
                }
                catch (IllegalArgumentException e) {
                    jtapiLog.log("REFRESH_CTI_PORT_GROUP_FAILED", FATAL,
                                 new Object[] {null, id, e});
                    throw new WFSubsystemException(
                            "Unable to refresh CTI Port Group " + id, e);
                }
            }

            totalPorts -= deleteTapiPortGroup(cfg.getId());
            // the old group of another type is gone, a new one is created below
            group = null;
        }
        // Code executes if group is null or if group is not of expected type
        // create new group and store it
        try {
            // Every group created here is a WFTAPIPortGroup, whatever type the config names. The
            // outbound flag is copied from the config only at creation.
            group = new WFTAPIPortGroup(id);
            boolean outboundccgtype = ((JTAPICallControlGroupConfig) cfg).isOutboundGroup();
            group.setOutboundGroup(outboundccgtype);
            if (jtapiLog.isEnabled(DEBUG)) {
                jtapiLog.debug().append("CTI Port Group: type = ").append(cfg.getType()).
                    append(", id = ").append(id).
                    append(", Setting isOutboundGroup = ").append(outboundccgtype).
                    flush();
            }
        }
        catch (IllegalArgumentException e) {
            jtapiLog.log("CTI_PORT_GROUP_FAILURE", FATAL,
                         new Object[] {
                         cfg.getType(), id, CTIPG_CREATE_FAILURE,
                         "Unable to create CTI Port Group", e
                        });
            throw new WFSubsystemException("Unable to create CTI Port Group", e);
        }
        if (jtapiLog.isEnabled(DEBUG)) {
            jtapiLog.debug("Created a new JTAPI Call Control Group, id: " + id);
        }

        // init new group
        try {
            return (totalPorts + group.init(provider, cfg));
        }
        catch (IllegalArgumentException e) {
            jtapiLog.log("CTI_PORT_GROUP_FAILURE", FATAL,
                         new Object[] {
                         cfg.getType(), id, CTIPG_INIT_FAILURE,
                         "Unable to initialize CTI Port Group", e
                        });
            throw new WFSubsystemException("Unable to initialize " +
                                           "CTI Port Group", e);
        }
        finally {
            // we need to update the map of groups.
            groups.put(id, group);
        }
    }

    // delete a CTI port group by id, returns the number of ports it had
    static final synchronized int deleteTapiPortGroup(int id) {
        // Keys in groups are Integer. The int is boxed so the lookup matches keys stored with
        // Integer.valueOf.
        Integer i = (Integer)id;
        TAPIPortGroup group = (TAPIPortGroup)groups.get(i);
        int numPorts = 0;
        if (group != null) {
            numPorts = group.getNumPorts();

            if (jtapiLog.isEnabled(DEBUG)) {
                jtapiLog.debug(
                        "Deleting CTI Port Group: type = " + group.getType() +
                        ", id = " + id + ", num ports = " + numPorts);
            }

            group.dispose();
            groups.remove(i);
            return numPorts;
        }

        return numPorts;
    }

    /**
     * If no group has oldId, this is a plain add of newId. Otherwise the group is either replaced,
     * if its type changed, or refreshed and moved to newId.
     */
    static final synchronized int updateTapiPortGroup(int oldId, int newId, Provider provider) throws WFSubsystemException {
           Integer oi = (Integer)oldId;
           // check if group already exists
           TAPIPortGroup group = (TAPIPortGroup)groups.get(oi);

           if (group == null) {
               return addTapiPortGroup(newId, provider);
           }

           GroupConfig cfg = null;
           // check if the new group exists
           JTAPICallControlGroupConfig jtapiCallControlGroup;
           try {
               jtapiCallControlGroup = JTAPICallControlGroupConfig.getJTAPICallControlGroup(newId);
           }
           catch (ConfigNotFoundException e) {
               jtapiLog.log("CTI_PORT_GROUP_FAILURE",
                            new Object[] {null, Integer.valueOf(newId), CTIPG_UPDATE_FAILURE,
                            "CTI Port Group does not exist in directory", null});
               throw new WFSubsystemException("Unable to access CTI Port Group: " + newId + " from directory.");
           }
           catch (Exception e) {
               jtapiLog.log("CTI_PORT_GROUP_FAILURE",
                            new Object[] {null, Integer.valueOf(newId), CTIPG_UPDATE_FAILURE,
                            "Unable to access CTI Port Group in directory", e});
               throw new WFSubsystemException("Update failed. Unable to access CTI Port Group: " +
                                              newId + " in directory", e);
           }
           if (jtapiCallControlGroup == null) {
               jtapiLog.log("CTI_PORT_GROUP_FAILURE",
                            new Object[] {null, Integer.valueOf(newId), CTIPG_UPDATE_FAILURE,
                            "CTI Port Group does not exist in directory", null});
               throw new WFSubsystemException("Unable to access CTI Port Group: " + newId + " from directory.");
           }
           // On a type change, the old group is disposed and dropped under oldId, and the new one
           // is stored under its own id. The result is minus the old ports plus what the add
           // returns.
           if (!group.getType().equals(((GroupConfig)jtapiCallControlGroup).getType())) {
               int totalPorts = -(group.getNumPorts());
               // delete old group. add new group
               group.dispose();
               groups.remove(oi);
               totalPorts += addTapiPortGroup((GroupConfig)jtapiCallControlGroup, provider);
               return totalPorts;
           }

           if (jtapiLog.isEnabled(DEBUG)) {
               jtapiLog.debug().append("Updating CTI Port Group: type = ").
                   append(((GroupConfig)jtapiCallControlGroup).getType()).
                   append(", id = ").append(newId).
                   append(", CTI Ports = ").append(((JTAPICallControlGroupConfig)jtapiCallControlGroup).getChannelDeviceNames(Integer.valueOf(Cluster.getCluster().getLocalNode().getId()))).
                   append(", max ports = ").append(((GroupConfig)jtapiCallControlGroup).getNumChannels()).
                   flush();
           }

           // update existing group
           try {
               return group.refresh(provider, (GroupConfig)jtapiCallControlGroup);
           }
           catch (IllegalArgumentException e) {
               jtapiLog.log("REFRESH_CTI_PORT_GROUP_FAILED", new Object[] {null, Integer.valueOf(newId), e});
               throw new WFSubsystemException("Unable to initialize CTI Port Group: " + newId, e);
           }

           finally {
               // The group is moved to newId even if refresh throws. The put and remove run under
               // the groups lock, so other blocks holding that lock never see the group under both
               // ids.
               if (oldId != newId) {
                   synchronized (groups) {
                       groups.put(newId, group);
                       groups.remove(oi);
                   }
               }
           }
    }

    // dispose all
    static final synchronized void disposeAll() {
        // The background threads, executor and clock are stopped before any group is disposed, so
        // none of them keep running while groups go away.
        if (recoveryThread != null) {
            recoveryThread.dispose();
            recoveryThread = null;
        }

        if (invalidatorThread != null) {
            invalidatorThread.dispose();
            invalidatorThread = null;
        }
        executor.interruptAll();
        clockDaemon.shutDown();
        synchronized (groups) {
            Iterator i = groups.values().iterator();
            while (i.hasNext()) {
                TAPIPortGroup group = (TAPIPortGroup)i.next();
                group.dispose();
            }
            groups.clear();
        }
    }

    // wipe out all the existing CTI ports
    static final int clearAll(Provider provider) {
        int totalPorts = 0;
        synchronized (groups) {
            Iterator i = groups.values().iterator();
            while (i.hasNext()) {
                TAPIPortGroup group = (TAPIPortGroup)i.next();
                int oldPorts = group.getNumPorts();
                if (group.clear(provider)) {
                    totalPorts += oldPorts - group.getNumPorts();

                }
            }
        }
        return totalPorts;
    }

    // Trigger Recovery
    static final void recoverAll() {
        Iterator i = getAllGroups();
        while (i.hasNext()) {
            TAPIPortGroup group = (TAPIPortGroup)i.next();
            if (!group.recover()) {
                // give up the rest
                break;
            }
        }
    }

    /**
     * Holds the groups lock for the whole walk, as disposeAll and clearAll do.
     */
    static final synchronized int getTotalPorts() {
        int totalPorts = 0;
        synchronized (groups) {
            Iterator i = groups.values().iterator();
            while (i.hasNext()) {
                TAPIPortGroup group = (TAPIPortGroup)i.next();
                totalPorts += group.getNumPorts();
            }
        }
        return totalPorts;
    }

    static final synchronized int getSubsystemState() {
        return calculateSubsystemState();
    }

    /**
     * Returns the shared static object itself, so callers see and change the same instance.
     */
    public static RemoteSubsystemJTAPI.SubsystemStateData getSsData() {
        return ssData;
    }

    public static void setSsData(RemoteSubsystemJTAPI.SubsystemStateData ssData) {
        TAPIPortGroup.ssData = ssData;
    }

    /**
     * Each of these getters returns the shared static Vector, not a copy.
     */
    public static Vector<RemoteSubsystemJTAPI.CallControlGroupData> getCcgDataVector() {
        return ccgDataVector;
    }

    public static Vector<RemoteSubsystemJTAPI.RoutePointData> getRoutePointsDataVector() {
        return routePointsDataVector;
    }

    public static Vector<RemoteSubsystemJTAPI.CTIPortData> getCtiPortDataVector() {
        return ctiPortDataVector;
    }
}
