/*
 * Loads the single record of call manager express admin access, keyed by the fixed name cme, and
 * exposes its host, user id and password, decoding the password on each read through
 * PasswordUtils.
 */
package com.cisco.crs.cluster.config;

import java.io.IOException;

import com.cisco.config.Config;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigRecordHeader;
import com.cisco.util.password.PasswordUtils;

/**
 * How to reach the call manager express admin interface: conf/records/CMEAuthenticationConfig/cme.properties
 * with fields host, axluid and axlpwd (as PasswordUtils.encryptPassword gives it).
 */
public class CMEAuthenticationConfig extends Config {
    private static final long serialVersionUID = 1L;

    protected CMEAuthenticationConfig(ConfigRecordHeader header) {
        super(header);
    }

    public static CMEAuthenticationConfig getCMEAuthenticationConfig() throws ConfigException, IOException, ClassNotFoundException {
        // Any lookup failure from the store surfaces as one of the declared exceptions; the cast
        // relies on get returning an instance of the class passed in.
        return (CMEAuthenticationConfig) get(CMEAuthenticationConfig.class, "cme");
    }

    public String getCmeHost() {
        return (String) getHeader().getObject("host");
    }

    public String getAxlUid() {
        return (String) getHeader().getObject("axluid");
    }

    public String getAxlPwd() {
        return PasswordUtils.decryptPassword((String) getHeader().getObject("axlpwd"));
    }
}
