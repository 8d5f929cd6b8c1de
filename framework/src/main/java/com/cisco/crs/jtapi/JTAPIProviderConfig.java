package com.cisco.crs.jtapi;

import com.cisco.config.Config;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigRecordHeader;

/**
 * The telephony subsystem's login to the call server: conf/records/JTAPIProviderConfig/provider.properties
 * with fields callmanager (the call managers, comma separated; callmanager.&lt;node id&gt; overrides it
 * for one node), userid and password.
 */
public class JTAPIProviderConfig extends Config {
    private static final long serialVersionUID = 1L;

    protected JTAPIProviderConfig(ConfigRecordHeader header) {
        super(header);
    }

    public static JTAPIProviderConfig getJTAPIProviderConfig() throws ConfigException {
        return (JTAPIProviderConfig) get(JTAPIProviderConfig.class, "provider");
    }

    /** The call managers the given node logs in to, comma separated. */
    public String getCallManager(int nodeId) {
        Object cm = getHeader().getObject("callmanager." + nodeId);
        return (String) (cm != null ? cm : getHeader().getObject("callmanager"));
    }

    public String getUserID() {
        return (String) getHeader().getObject("userid");
    }

    public String getPassword() {
        return (String) getHeader().getObject("password");
    }
}
