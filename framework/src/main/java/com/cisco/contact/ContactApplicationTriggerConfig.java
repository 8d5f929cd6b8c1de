package com.cisco.contact;

import com.cisco.config.Config;
import com.cisco.config.ConfigRecordHeader;

/**
 * The config record of a trigger by which contacts start an application: the
 * application's name and the trigger's parameters.
 */
public class ContactApplicationTriggerConfig extends Config {
    private static final long serialVersionUID = 1L;

    public ContactApplicationTriggerConfig(ConfigRecordHeader header) {
        super(header);
    }

    public String getApplicationName() {
        Object n = getHeader().getObject("applicationName");
        return n == null ? "" : n.toString();
    }
}
