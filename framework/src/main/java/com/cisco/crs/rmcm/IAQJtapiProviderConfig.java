package com.cisco.crs.rmcm;

import java.io.IOException;
import com.cisco.config.Config;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigRecordHeader;

/**
 * The resource manager's own login to the call server (it observes the agents' devices):
 * conf/records/IAQJtapiProviderConfig/provider.properties with fields callmanager (comma
 * separated; callmanager.&lt;node id&gt; overrides it for one node), userid and password.
 */
public class IAQJtapiProviderConfig extends Config {
    private static final long serialVersionUID = 1L;

    protected IAQJtapiProviderConfig(ConfigRecordHeader header) {
        super(header);
    }

    public static IAQJtapiProviderConfig getIAQJtapiProviderConfig() throws ConfigException, IOException, ClassNotFoundException {
        return (IAQJtapiProviderConfig) get(IAQJtapiProviderConfig.class, "provider");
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
