/*
 * Reads MRCP ASR provider records from the Config store: getAllMRCPASRProviders lists them,
 * getMRCPASRProvider finds one by name, and addConfigListener registers a listener under this
 * record class; the instance getters read the record header.
 */
package com.cisco.crs.mrcp.asr;

import com.cisco.config.Config;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigListener;
import com.cisco.config.ConfigNotFoundException;
import com.cisco.config.ConfigRecordHeader;

import java.io.IOException;

/**
 * An MRCP ASR provider: conf/records/MRCPASRProviderConfig/&lt;providerName&gt;.properties with
 * the fields providerName, numLicenses and variant (the vendor's licensed ASR ports).
 */
public class MRCPASRProviderConfig extends Config {
    private static final long serialVersionUID = 1L;

    protected MRCPASRProviderConfig(ConfigRecordHeader header) {
        super(header);
    }

    public static Config[] getAllMRCPASRProviders() throws ConfigException, IOException, ClassNotFoundException {
        return getAll(MRCPASRProviderConfig.class, null);
    }

    /** The provider of the name, or null. */
    public static MRCPASRProviderConfig getMRCPASRProvider(String name) throws ConfigException, IOException, ClassNotFoundException {
        try {
            return (MRCPASRProviderConfig) get(MRCPASRProviderConfig.class, name);
        } catch (ConfigNotFoundException e) {
            return null;
        }
    }

    public static void addConfigListener(ConfigListener l) throws ConfigException {
        // The listener is keyed by MRCPASRProviderConfig.class, the same class the lookups above
        // pass to the store.
        addConfigListener(MRCPASRProviderConfig.class, l);
    }

    public String getProviderName() {
        return (String) getHeader().getObject("providerName");
    }

    public int getNumLicenses() {
        // numLicenses and variant are read as ints by the header, so callers get numbers rather
        // than text.
        return getHeader().getInt("numLicenses");
    }

    public int getVariant() {
        return getHeader().getInt("variant");
    }
}
