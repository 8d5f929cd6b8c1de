package com.cisco.crs.mrcp.tts;

import com.cisco.config.Config;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigRecordHeader;

import java.io.IOException;

/**
 * An MRCP TTS server of a provider: conf/records/MRCPTTSServerConfig/&lt;serverName&gt;.properties
 * with serverName (host), port, providerName, locales, genders and defGenders (comma separated,
 * one entry per locale: a gender code, the sum of 1 male, 2 female, 4 neutral) and nodes (the
 * node ids it serves, comma separated; empty for all).
 */
public class MRCPTTSServerConfig extends Config {
    private static final long serialVersionUID = 1L;

    protected MRCPTTSServerConfig(ConfigRecordHeader header) {
        super(header);
    }

    public static Config[] getAllMRCPTTSServers() throws ConfigException, IOException, ClassNotFoundException {
        return getAll(MRCPTTSServerConfig.class, null);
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

    public String[] getGenders() {
        return list("genders");
    }

    public String[] getDefGenders() {
        return list("defGenders");
    }

    public boolean isAssociatedWithNode(int nodeId) {
        String[] nodes = list("nodes");
        if (nodes.length == 0) return true;
        for (String n : nodes) {
            if (n.equals(String.valueOf(nodeId))) return true;
        }
        return false;
    }

    private String[] list(String field) {
        Object v = getHeader().getObject(field);
        if (v == null || v.toString().trim().length() == 0) return new String[0];
        String[] a = v.toString().split(",");
        for (int i = 0; i < a.length; i++) a[i] = a[i].trim();
        return a;
    }
}
