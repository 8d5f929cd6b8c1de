/*
 * Reads MRCP ASR server records from the Config store; locales and nodes both come through one
 * list parser, and isAssociatedWithNode uses the node list to decide whether a server serves a
 * given node.
 */
package com.cisco.crs.mrcp.asr;

import com.cisco.config.Config;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigRecordHeader;

import java.io.IOException;

/**
 * An MRCP ASR server of a provider: conf/records/MRCPASRServerConfig/&lt;serverName&gt;.properties
 * with serverName (host), port, providerName, locales (comma separated) and nodes (the node ids
 * it serves, comma separated; empty for all).
 */
public class MRCPASRServerConfig extends Config {
    private static final long serialVersionUID = 1L;

    protected MRCPASRServerConfig(ConfigRecordHeader header) {
        super(header);
    }

    public static Config[] getAllMRCPASRServers() throws ConfigException, IOException, ClassNotFoundException {
        return getAll(MRCPASRServerConfig.class, null);
    }

    public String getServerName() {
        return (String) getHeader().getObject("serverName");
    }

    public int getPort() {
        return getHeader().getInt("port");
    }

    public String getProviderName() {
        return (String) getHeader().getObject("providerName");
    }

    public String[] getLocales() {
        return list("locales");
    }



    public boolean isAssociatedWithNode(int nodeId) {
        String[] nodes = list("nodes");
        if (nodes.length == 0) return true;
        // Ids are compared as text, so node 3 matches "3" and, after trimming, " 3 ", but not
        // "03".
        for (String n : nodes) {
            if (n.equals(String.valueOf(nodeId))) return true;
        }
        return false;
    }

    private String[] list(String field) {
        Object v = getHeader().getObject(field);
        // Missing or blank fields give an empty array, which isAssociatedWithNode reads as every
        // node; entries are trimmed, and an empty entry between two commas is kept.
        if (v == null || v.toString().trim().length() == 0) return new String[0];
        String[] a = v.toString().split(",");
        for (int i = 0; i < a.length; i++) a[i] = a[i].trim();
        return a;
    }
}
