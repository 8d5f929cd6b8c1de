package com.cisco.crs.sip;

import java.io.IOException;

import com.cisco.config.Config;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigRecordHeader;

/**
 * A SIP trigger: conf/records/&lt;class&gt;/&lt;dn&gt;.properties with fields dntag and
 * voiceregpooltag (the router's tags of its directory number and pool), cmedeviceinvalid and
 * cmedeviceinvalidreason (set when it differs from the router).
 */
public class SIPTriggerConfig extends Config {
    private static final long serialVersionUID = 1L;

    protected SIPTriggerConfig(ConfigRecordHeader header) {
        super(header);
    }

    public static Config[] getAllSIPTriggers() throws ConfigException, IOException, ClassNotFoundException {
        return getAll(SIPTriggerConfig.class, null);
    }

    public String getDN() {
        return getKey();
    }

    public int getDNTag() {
        return getHeader().getInt("dntag");
    }

    public int getVoiceRegPoolTag() {
        return getHeader().getInt("voiceregpooltag");
    }

    public void setCMEDeviceInvalid(boolean invalid) {
        getHeader().set("cmedeviceinvalid", invalid);
    }

    public String getCMEDeviceInvalidReason() {
        return (String) getHeader().getObject("cmedeviceinvalidreason");
    }

    public void setCMEDeviceInvalidReason(String reason) {
        getHeader().set("cmedeviceinvalidreason", reason);
    }
}
