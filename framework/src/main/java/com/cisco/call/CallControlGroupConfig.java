package com.cisco.call;

import com.cisco.channel.GroupConfig;
import com.cisco.config.Config;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigRecordHeader;
import com.cisco.crs.jtapi.JTAPICallControlGroupConfig;
import com.cisco.crs.sip.SIPCallControlGroupConfig;

/**
 * Base of the config records of call control groups (groups of telephony channels).
 */
public abstract class CallControlGroupConfig extends GroupConfig {
    private static final long serialVersionUID = 1L;

    protected CallControlGroupConfig(ConfigRecordHeader header) {
        super(header);
    }

    /** The groups of both kinds (JTAPI CTI port groups, SIP groups); none configured is ConfigNotFoundException. */
    public static Config[] getAllCallControlGroups() throws ConfigException {
        return CallApplicationTriggerConfig.getAllOf(new Class[] {JTAPICallControlGroupConfig.class, SIPCallControlGroupConfig.class}, null);
    }

    /** The group with the id, or null. */
    public static CallControlGroupConfig getCallControlGroup(int id) throws Exception {
        Config[] c = CallApplicationTriggerConfig.getAllOf(
            new Class[] {JTAPICallControlGroupConfig.class, SIPCallControlGroupConfig.class}, String.valueOf(id));
        return c.length == 0 ? null : (CallControlGroupConfig) c[0];
    }
}
