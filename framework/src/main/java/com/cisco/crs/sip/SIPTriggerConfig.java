package com.cisco.crs.sip;

import java.io.IOException;

import com.cisco.call.CallApplicationTriggerConfig;
import com.cisco.config.Config;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigRecordHeader;

/**
 * A SIP route point that starts an application: conf/records/SIPTriggerConfig/&lt;key&gt;.properties
 * with type "Cisco SIP Trigger", the DN in field misc.1, the trigger fields of
 * CallApplicationTriggerConfig and the CME fields dnTag, voiceRegPoolTag, cmeDeviceInvalid and
 * cmeDeviceInvalidReason.
 */
public class SIPTriggerConfig extends CallApplicationTriggerConfig {
    private static final long serialVersionUID = 1L;

    protected SIPTriggerConfig(ConfigRecordHeader header) {
        super(header);
    }

    public static Config[] getAllSIPTriggers() throws ConfigException, IOException, ClassNotFoundException {
        return getAll(SIPTriggerConfig.class, null);
    }

    /** The trigger of the given DN, or null when there is none. */
    public static SIPTriggerConfig getSIPTrigger(String dn) throws ConfigException, IOException, ClassNotFoundException {
        for (Config c : getAllSIPTriggers()) {
            if (dn.equals(((SIPTriggerConfig) c).getDN())) return (SIPTriggerConfig) c;
        }
        return null;
    }

    public String getDN() {
        Object dn = getHeader().getObject("misc.1");
        return dn == null ? "" : dn.toString();
    }

    public int getDNTag() {
        return getHeader().getInt("dnTag");
    }

    public int getVoiceRegPoolTag() {
        return getHeader().getInt("voiceRegPoolTag");
    }

    public void setCMEDeviceInvalid(boolean invalid) {
        getHeader().set("cmeDeviceInvalid", Boolean.valueOf(invalid));
    }

    public String getCMEDeviceInvalidReason() {
        return (String) getHeader().getObject("cmeDeviceInvalidReason");
    }

    public void setCMEDeviceInvalidReason(String reason) {
        getHeader().set("cmeDeviceInvalidReason", reason);
    }
}
