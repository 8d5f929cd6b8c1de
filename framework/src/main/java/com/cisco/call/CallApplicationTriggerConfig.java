package com.cisco.call;

import com.cisco.config.Config;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigNotFoundException;
import com.cisco.config.ConfigRecordHeader;
import com.cisco.contact.ContactApplicationTriggerConfig;
import com.cisco.crs.jtapi.JTAPITriggerConfig;
import com.cisco.crs.sip.SIPTriggerConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base of the config records of triggers by which calls start an application.
 */
public abstract class CallApplicationTriggerConfig extends ContactApplicationTriggerConfig {
    private static final long serialVersionUID = 1L;

    protected CallApplicationTriggerConfig(ConfigRecordHeader header) {
        super(header);
    }

    /** The triggers of both kinds (JTAPI route points, SIP triggers); none configured is ConfigNotFoundException. */
    public static Config[] getAllCallAppTriggers() throws ConfigException {
        return getAllOf(new Class[] {JTAPITriggerConfig.class, SIPTriggerConfig.class}, null);
    }

    /** The triggers named so (by their number). */
    public static Config[] getAllCallAppTriggers(String name) throws ConfigException {
        return getAllOf(new Class[] {JTAPITriggerConfig.class, SIPTriggerConfig.class}, name);
    }

    /** The records of the classes (only those of the key, if one is given). */
    static Config[] getAllOf(Class[] kinds, String key) throws ConfigException {
        List<Config> l = new ArrayList<Config>();
        boolean any = false;
        for (Class c : kinds) {
            try {
                l.addAll(Arrays.asList(key == null ? getAll(c, null) : new Config[] {get(c, key)}));
                any = true;
            } catch (ConfigNotFoundException e) {
                // none of this kind
            }
        }
        if (!any && key == null) throw new ConfigNotFoundException("no " + Arrays.toString(kinds) + " records");
        return l.toArray(new Config[l.size()]);
    }

    public String getName() {
        return getKey();
    }

    public abstract int getMaxSessions();

    public abstract int getControlGroupId();
}
