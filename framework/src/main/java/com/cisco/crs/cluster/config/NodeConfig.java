package com.cisco.crs.cluster.config;

import java.io.File;
import java.io.IOException;

import com.cisco.config.Config;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigNotFoundException;
import com.cisco.config.ConfigRecordHeader;

/**
 * A node of the cluster: conf/records/NodeConfig/&lt;node id&gt;.properties with field
 * installpath (the install folder, relative to wf.root unless absolute), hostname and model (its hardware model).
 */
public class NodeConfig extends Config {
    private static final long serialVersionUID = 1L;

    protected NodeConfig(ConfigRecordHeader header) {
        super(header);
    }

    public static NodeConfig getNodeConfig(int nodeId) throws ConfigException, IOException, ClassNotFoundException {
        return (NodeConfig) get(NodeConfig.class, Integer.toString(nodeId));
    }

    /** The node whose hostname field is the given name. */
    public static NodeConfig getNodeConfig(String hostName) throws ConfigException, IOException, ClassNotFoundException {
        for (Config c : getAll(NodeConfig.class, null)) {
            if (hostName.equalsIgnoreCase((String) c.getHeader().getObject("hostname"))) return (NodeConfig) c;
        }
        throw new ConfigNotFoundException("no NodeConfig record of host " + hostName);
    }

    public String getModel() {
        return (String) getHeader().getObject("model");
    }

    /** The install folder, as an absolute path. */
    public String getInstallPath() {
        String p = (String) getHeader().getObject("installpath");
        File f = p == null ? getRoot() : new File(p);
        if (!f.isAbsolute()) f = new File(getRoot(), p);
        return f.getAbsolutePath();
    }
}
