/*
 * Reads MRCP TTS provider records from the Config store, lists them all, finds one by provider
 * name and registers listeners under this record class; the getters read the record header.
 */
package com.cisco.crs.mrcp.tts;

import com.cisco.config.Config;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigListener;
import com.cisco.config.ConfigNotFoundException;
import com.cisco.config.ConfigRecordHeader;

import java.io.IOException;

/**
 * An MRCP TTS provider: conf/records/MRCPTTSProviderConfig/&lt;providerName&gt;.properties with
 * the fields providerName and numLicenses (the vendor's licensed TTS ports).
 */
public class MRCPTTSProviderConfig extends Config {
    private static final long serialVersionUID = 1L;

    protected MRCPTTSProviderConfig(ConfigRecordHeader header) {
        super(header);
    }

    public static Config[] getAllMRCPTTSProviders() throws ConfigException, IOException, ClassNotFoundException {
        return getAll(MRCPTTSProviderConfig.class, null);
    }

    /** The provider of the name, or null. */
    public static MRCPTTSProviderConfig getMRCPTTSProvider(String name) throws ConfigException, IOException, ClassNotFoundException {
        try {
            // A ConfigNotFoundException becomes null so callers test for a missing provider
            // instead of catching; other exceptions still propagate.
            return (MRCPTTSProviderConfig) get(MRCPTTSProviderConfig.class, name);
        } catch (ConfigNotFoundException e) {
            return null;
        }
    }

    public static void addConfigListener(ConfigListener l) throws ConfigException {
        // Keyed by MRCPTTSProviderConfig.class, the class the lookups above pass to the store.
        addConfigListener(MRCPTTSProviderConfig.class, l);
    }

    public String getProviderName() {
        return (String) getHeader().getObject("providerName");
    }

    public int getNumLicenses() {
        // numLicenses is read as an int by the header.
        return getHeader().getInt("numLicenses");
    }
}
