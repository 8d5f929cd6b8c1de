package com.cisco.call;

import com.cisco.channel.GroupConfig;
import com.cisco.config.ConfigRecordHeader;

/**
 * Base of the config records of call control groups (groups of telephony channels).
 */
public abstract class CallControlGroupConfig extends GroupConfig {
    private static final long serialVersionUID = 1L;

    protected CallControlGroupConfig(ConfigRecordHeader header) {
        super(header);
    }
}
