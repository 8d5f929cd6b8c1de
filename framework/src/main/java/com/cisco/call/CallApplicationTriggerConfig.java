package com.cisco.call;

import com.cisco.config.ConfigRecordHeader;
import com.cisco.contact.ContactApplicationTriggerConfig;

/**
 * Base of the config records of triggers by which calls start an application.
 */
public abstract class CallApplicationTriggerConfig extends ContactApplicationTriggerConfig {
    private static final long serialVersionUID = 1L;

    protected CallApplicationTriggerConfig(ConfigRecordHeader header) {
        super(header);
    }
}
