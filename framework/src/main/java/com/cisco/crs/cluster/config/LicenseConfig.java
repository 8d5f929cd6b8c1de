/*
 * Fetches a named licence record from the config store and hands back its content field as bytes.
 */
package com.cisco.crs.cluster.config;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import com.cisco.config.Config;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigRecordHeader;

/**
 * A licence document kept in the config store by name: conf/records/LicenseConfig/&lt;name&gt;.properties
 * with field content.
 */
public class LicenseConfig extends Config {
    private static final long serialVersionUID = 1L;

    protected LicenseConfig(ConfigRecordHeader header) {
        super(header);
    }

    public static LicenseConfig getLicenseConfig(String name) throws ConfigException, IOException, ClassNotFoundException {
        return (LicenseConfig) get(LicenseConfig.class, name);
    }

    public byte[] getLicense() {
        String c = (String) getHeader().getObject("content");
        // A missing content field gives an empty array, not null; text is encoded as UTF-8, so
        // "ab" yields two bytes and "é" yields two.
        return c == null ? new byte[0] : c.getBytes(StandardCharsets.UTF_8);
    }
}
