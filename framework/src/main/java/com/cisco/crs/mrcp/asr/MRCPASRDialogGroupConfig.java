/*
 * Reads MRCP ASR dialog group records through the inherited Config store and turns the locales
 * header field into a trimmed string array.
 */
package com.cisco.crs.mrcp.asr;

import com.cisco.config.Config;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigRecordHeader;
import com.cisco.dialog.DialogGroupConfig;

import java.io.IOException;

/**
 * An MRCP ASR dialog group: conf/records/MRCPASRDialogGroupConfig/&lt;id&gt;.properties with the
 * fields id, type ("MRCP Dialog Channel"), numChannels, providerName and locales (comma separated).
 */
public class MRCPASRDialogGroupConfig extends DialogGroupConfig {
    private static final long serialVersionUID = 1L;

    protected MRCPASRDialogGroupConfig(ConfigRecordHeader header) {
        super(header);
    }

    public static Config[] getAllMRCPDialogGroups() throws ConfigException, IOException, ClassNotFoundException {
        return getAll(MRCPASRDialogGroupConfig.class, null);
    }

    public String getProviderName() {
        return (String) getHeader().getObject("providerName");
    }

    public String[] getLocales() {
        Object v = getHeader().getObject("locales");
        // A missing or blank field gives an empty array; without this check split would return one
        // empty entry for "".
        if (v == null || v.toString().trim().length() == 0) return new String[0];
        String[] a = v.toString().split(",");
        // Trimming turns "en_US, fr_FR" into "en_US" and "fr_FR"; an empty entry between two
        // commas stays an empty string.
        for (int i = 0; i < a.length; i++) a[i] = a[i].trim();
        return a;
    }
}
