package com.cisco.crs.cluster.config;

import java.io.IOException;

import com.cisco.config.Config;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigRecordHeader;

/**
 * How far the first setup of a node has gone: conf/records/AppAdminSetupConfig/&lt;node id&gt;.properties
 * with field setupstate (DONE once finished).
 */
public class AppAdminSetupConfig extends Config {
    private static final long serialVersionUID = 1L;

    protected AppAdminSetupConfig(ConfigRecordHeader header) {
        super(header);
    }

    public static AppAdminSetupConfig getAppAdminSetupConfig(int nodeId) throws ConfigException, IOException, ClassNotFoundException {
        return (AppAdminSetupConfig) get(AppAdminSetupConfig.class, Integer.toString(nodeId));
    }

    public String getSetupState() {
        return (String) getHeader().getObject("setupstate");
    }
}
