package com.cisco.crs.sip;

import java.io.IOException;

import com.cisco.config.Config;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigRecordHeader;

/**
 * The SIP line outbound calls are placed from: conf/records/OutboundTriggerConfig/&lt;key&gt;.properties,
 * type "Cisco Outbound Trigger", with the fields of a SIP trigger.
 */
public class OutboundTriggerConfig extends SIPTriggerConfig {
    private static final long serialVersionUID = 1L;

    protected OutboundTriggerConfig(ConfigRecordHeader header) {
        super(header);
    }

    public static Config[] getAllOutboundTriggers() throws ConfigException, IOException, ClassNotFoundException {
        return getAll(OutboundTriggerConfig.class, null);
    }
}
