/*
 * Holds the outbound subsystem settings that RMCM reads, as one lazily created shared instance,
 * and answers the auto-answer and ring-no-answer timeout queries from them, with fixed defaults
 * when no settings are held. loadOutboundSubsystemConfig reads the settings once, and
 * addOutboundSubsystemConfigListener registers the instance so that configModified swaps in each
 * new version. The settings field is volatile, so the getters see the latest reference without
 * locking. When loading or registering fails, the error is logged at debug level and the settings
 * already held stay in place.
 */
package com.cisco.wf.subsystems.rmcm;

import com.cisco.config.Config;
import com.cisco.config.ConfigEvent;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigListener;
import com.cisco.crs.outbound.OutboundSubsystemConfig;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;

public class OutboundConfigListener implements ConfigListener, LogLevels, Mnemonics {

    private static OutboundConfigListener instance;
    private boolean isOBListener = false;
    private Log rmcmLog = null;
    volatile OutboundSubsystemConfig obSSConfig = null;

    private static final boolean DEFAULT_AGENT_AUTOANSWER = true;
    private static final int DEFAULT_RNA_TIMEOUT = 60;

    /**
     * The log is taken once, at creation, and every later method logs through it.
     */
    private OutboundConfigListener() {
        rmcmLog = SubsystemRmCm.instance().getLogObject();
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public synchronized static OutboundConfigListener instance() {
        if (null == instance) {
            instance = new OutboundConfigListener();

        }
        return instance;
    }

    public void loadOutboundSubsystemConfig() {
        try {
            obSSConfig = OutboundSubsystemConfig.getOutboundSubsystemConfig();
        } catch (Exception e) {
            if (rmcmLog.isEnabled(DEBUG)) {
                rmcmLog.debug(DEBUG, "OutboundConfigListener.reloadConfig: "
                        + e.getMessage(), e);
            }
        }
    }

    public synchronized void addOutboundSubsystemConfigListener() {
        try {
            Config.addConfigListener(OutboundSubsystemConfig.class, this);
            // Set only after registration succeeds; isOBListenerAdded reads it under the same
            // lock.
            isOBListener = true;
            rmcmLog.debug("OutboundSubsystemConfig Listener successfully added");
        } catch (ConfigException ce) {
            isOBListener = false;
            if (rmcmLog.isEnabled(DEBUG)) {
                rmcmLog.debug(DEBUG,
                        "Error adding OutboundSubsystemConfig Listener -- exception : ",
                        ce);
            }
        }
    }

    public synchronized boolean isOBListenerAdded() {
        return isOBListener;
    }

    /**
     * @return Returns the agentAutoAnswer
     */
    public boolean isAgentAutoAnswer() {
        // Until settings are loaded or delivered, this returns true.
        return (obSSConfig != null) ? obSSConfig.isAutoAnswer() : DEFAULT_AGENT_AUTOANSWER;
    }

    /**
     * @return Returns the rNA timeout, which is timeout to kill Outbound Preview call which was not answered.
     */
    public long getRNATimeout() {
        // Falls back to 60 when no settings are held; the int is widened to long.
        return (obSSConfig != null) ? obSSConfig.getPreviewCallTimeout() : DEFAULT_RNA_TIMEOUT;
    }

    /**
     * Ignored: only a modification event changes the held settings.
     */
    @Override
    public void configCreated(ConfigEvent aEvent) {
    }

    @Override
    public void configDeleted(ConfigEvent aEvent) {
    }

    @Override
    public void configModified(ConfigEvent aEvent) {
        //re-read all of the values from config
        try {
            // Replaces the whole settings reference; if the retrieval or the cast fails, the
            // previous settings are kept.
            obSSConfig = (OutboundSubsystemConfig) aEvent.getLatestConfig();
            rmcmLog.debug("OutboundConfigListener.configModified: Reloaded OutboundSubsystemConfig");
        } catch (final Exception e) {
            if (rmcmLog.isEnabled(DEBUG)) {
                rmcmLog.debug("OutboundConfigListener.configModified: Failed to get OutboundSubsystemConfig from "
                        + aEvent, e);
            }
        }
    }

    @Override
    public void configRefresh(ConfigEvent aEvent) {
    }

    @Override
    public void configRefreshAll(ConfigEvent aEvent) {
    }

}
