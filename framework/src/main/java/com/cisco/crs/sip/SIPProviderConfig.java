package com.cisco.crs.sip;

import java.io.IOException;

import com.cisco.config.Config;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigRecordHeader;

/**
 * The SIP provider (the router's session server this system registers with):
 * conf/records/SIPProviderConfig/provider.properties with fields sessionservertag,
 * sessionregid, kainterval (seconds) and providerinvalid (true when it differs from the router).
 */
public class SIPProviderConfig extends Config {
    private static final long serialVersionUID = 1L;

    protected SIPProviderConfig(ConfigRecordHeader header) {
        super(header);
    }

    public static SIPProviderConfig getSIPProviderConfig() throws ConfigException, IOException, ClassNotFoundException {
        return (SIPProviderConfig) get(SIPProviderConfig.class, "provider");
    }

    public int getSessionServerTag() {
        return getHeader().getInt("sessionservertag");
    }

    public String getSessionRegID() {
        return (String) getHeader().getObject("sessionregid");
    }

    public int getKAInterval() {
        return getHeader().getInt("kainterval");
    }

    public void setProviderInvalid(boolean invalid) {
        getHeader().set("providerinvalid", invalid);
    }
}
