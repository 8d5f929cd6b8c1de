package com.cisco.crs.sip;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import com.cisco.call.CallApplicationTriggerConfig;
import com.cisco.channel.GroupInfo;
import com.cisco.config.Config;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigListener;
import com.cisco.config.ConfigRecordHeader;

/**
 * A SIP route point that starts an application: conf/records/SIPTriggerConfig/&lt;key&gt;.properties
 * with type "Cisco SIP Trigger", the DN in field misc.1, applicationName, enabled (true/false),
 * locale (a language tag, or "system" for the system default), controlGroupId (the port group its
 * calls go to), contactGroups (further group ids, comma separated), maxSessions, idleTimeout, and
 * the CME fields dnTag, voiceRegPoolTag, cmeDeviceInvalid and cmeDeviceInvalidReason.
 */
public class SIPTriggerConfig extends CallApplicationTriggerConfig {
    private static final long serialVersionUID = 1L;

    /** The locale of a trigger that uses the system default. */
    public static final Locale SYSTEM_DEFAULT = new Locale("", "", "system");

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

    /** Listens to the triggers of the given type; those of this class are all "Cisco SIP Trigger". */
    public static void addConfigListener(String type, ConfigListener l) throws ConfigException {
        addConfigListener(SIPTriggerConfig.class, l);
    }

    public String getDN() {
        Object dn = getHeader().getObject("misc.1");
        return dn == null ? "" : dn.toString();
    }

    public String getName() {
        return getKey();
    }

    public boolean isEnabled() {
        return !"false".equalsIgnoreCase((String) getHeader().getObject("enabled"));
    }

    public Locale getLocale() {
        Object l = getHeader().getObject("locale");
        return l == null || "system".equals(l) ? SYSTEM_DEFAULT : Locale.forLanguageTag((String) l);
    }

    public int getControlGroupId() {
        return getHeader().getObject("controlGroupId") == null ? -1 : getHeader().getInt("controlGroupId");
    }

    /** The further groups, as GroupInfo. */
    public Iterator getContactGroups() {
        List<GroupInfo> l = new ArrayList<GroupInfo>();
        Object v = getHeader().getObject("contactGroups");
        if (v != null) {
            for (String id : ((String) v).split(",")) {
                if (id.trim().length() > 0) l.add(new GroupInfo(Integer.parseInt(id.trim())));
            }
        }
        return l.iterator();
    }

    public int getMaxSessions() {
        return getHeader().getInt("maxSessions");
    }

    public int getIdleTimeout() {
        return getHeader().getInt("idleTimeout");
    }

    public String paramString() {
        return getHeader().toString();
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
