/*
 * Applies trigger configuration events to the first AppsValve's trigger map. Created, modified and
 * refresh events reload one trigger by the URI read from the event header's "misc.1" entry, delete
 * removes it, and refresh-all reloads every configured trigger. An AppsValve must exist before
 * events arrive, because AppsValve.getInstance returns null until one is built.
 */
package com.cisco.wf.subsystems.http;

import com.cisco.config.ConfigAdapter;
import com.cisco.config.ConfigEvent;
import com.cisco.config.ConfigRecordHeader;
import com.cisco.wfapi.WFTracingLog;

/**
 * Listener for Web Triggers configuration changes.
 */
public class HttpTriggerConfigListener extends ConfigAdapter {
    private WFTracingLog trace = null;

    private HttpTriggerConfigListener() {
    }

    /**
     * Requires a non-null log; the private no-argument constructor keeps the listener from being
     * built without one.
     */
    public HttpTriggerConfigListener(WFTracingLog trace) {
        if (trace == null) {
            throw new NullPointerException("invalid null trace.");
        }
        this.trace = trace;
    }

    public void configCreated(ConfigEvent event) {
        ConfigRecordHeader header = event.getHeader();
        // A null value here makes refreshTrigger or deleteTrigger throw IllegalArgumentException.
        String triggerURI = (String) header.getObject("misc.1");

        if (trace.isEnabled(7)) {
            trace.trace("Cisco Http Trigger created: " + event);
        }
        AppsValve.getInstance().refreshTrigger(triggerURI);
    }

    public void configModified(ConfigEvent event) {
        ConfigRecordHeader header = event.getHeader();
        String triggerURI = (String) header.getObject("misc.1");

        if (trace.isEnabled(7)) {
            trace.trace("Cisco Http Trigger updated: " + event);
        }
        AppsValve.getInstance().refreshTrigger(triggerURI);
    }

    public void configDeleted(ConfigEvent event) {
        ConfigRecordHeader header = event.getHeader();
        String triggerURI = (String) header.getObject("misc.1");

        if (trace.isEnabled(7)) {
            trace.trace("Cisco Http Trigger deleted: " + event);
        }
        AppsValve.getInstance().deleteTrigger(triggerURI);
    }

    public void configRefresh(ConfigEvent event) {
        configModified(event);
    }

    public void configRefreshAll(ConfigEvent event) {
        if (trace.isEnabled(7)) {
            trace.trace("All Cisco Http Triggers refreshed: " + event);
        }
        AppsValve.getInstance().loadMap();
    }
}
