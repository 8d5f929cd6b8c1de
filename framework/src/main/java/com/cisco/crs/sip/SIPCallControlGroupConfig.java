/*
 * Looks up SIP port group records, one per group id, and lets callers watch them for changes.
 * getAll with a null key returns every group. getSIPCallControlGroup looks up one group by its id
 * rendered as text and turns ConfigNotFoundException into null. getCallControlGroup offers the
 * same lookup under the base group config type. Listeners are added and removed against this
 * record class.
 */
package com.cisco.crs.sip;

import java.io.IOException;

import com.cisco.call.CallControlGroupConfig;
import com.cisco.config.Config;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigListener;
import com.cisco.config.ConfigNotFoundException;
import com.cisco.config.ConfigRecordHeader;

/**
 * A SIP port group: conf/records/SIPCallControlGroupConfig/&lt;id&gt;.properties with the group
 * fields id, type ("Cisco SIP Channel") and numChannels.
 */
public class SIPCallControlGroupConfig extends CallControlGroupConfig {
    private static final long serialVersionUID = 1L;

    protected SIPCallControlGroupConfig(ConfigRecordHeader header) {
        super(header);
    }

    public static Config[] getAllSIPCallControlGroups() throws ConfigException, IOException, ClassNotFoundException {
        return getAll(SIPCallControlGroupConfig.class, null);
    }

    /** The group of the given id, or null when there is none. */
    public static SIPCallControlGroupConfig getSIPCallControlGroup(int id) throws ConfigException, IOException, ClassNotFoundException {
        try {
            // The id becomes the record key, so id 3 looks up key "3". Only
            // ConfigNotFoundException is caught here; any other exception reaches the caller.
            return (SIPCallControlGroupConfig) get(SIPCallControlGroupConfig.class, String.valueOf(id));
        } catch (ConfigNotFoundException e) {
            return null;
        }
    }

    public static CallControlGroupConfig getCallControlGroup(int id) throws ConfigException, IOException, ClassNotFoundException {
        return getSIPCallControlGroup(id);
    }

    public static void addConfigListener(ConfigListener l) throws ConfigException {
        addConfigListener(SIPCallControlGroupConfig.class, l);
    }

    public static void removeConfigListener(ConfigListener l) {
        removeConfigListener(SIPCallControlGroupConfig.class, l);
    }
}
