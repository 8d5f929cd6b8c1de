package com.cisco.crs.sip;

import java.io.IOException;

import com.cisco.config.Config;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigRecordHeader;

/**
 * The trigger of outbound calls: a SIP trigger kept as conf/records/OutboundTriggerConfig/&lt;dn&gt;.properties.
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
