package com.cisco.crs.jtapi;

import com.cisco.call.CallApplicationTriggerConfig;
import com.cisco.channel.GroupInfo;
import com.cisco.config.Config;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigListener;
import com.cisco.config.ConfigRecordHeader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * A route point that starts an application: conf/records/JTAPITriggerConfig/&lt;DN&gt;.properties
 * with fields applicationName, enabled (true/false), locale (a language tag, or "system" for the
 * system default), controlGroupId (the CTI port group its calls are redirected to), contactGroups
 * (further group ids, comma separated), maxSessions, idleTimeout (ms a call waits for a port),
 * redirectCSS (default, calling.party or redirecting.party) and campaignID (-1 or none for an
 * inbound trigger).
 */
public class JTAPITriggerConfig extends CallApplicationTriggerConfig {
    private static final long serialVersionUID = 1L;

    /** The locale of a trigger that uses the system default. */
    public static final Locale SYSTEM_DEFAULT = new Locale("", "", "system");

    protected JTAPITriggerConfig(ConfigRecordHeader header) {
        super(header);
    }

    public static Config[] getAllJTAPITriggers() throws ConfigException {
        return getAll(JTAPITriggerConfig.class, null);
    }

    public static JTAPITriggerConfig getJTAPITrigger(String dn) throws ConfigException {
        return (JTAPITriggerConfig) get(JTAPITriggerConfig.class, dn);
    }

    /** The triggers whose calls go to the group. */
    public static JTAPITriggerConfig[] getJTAPITriggersByControlGroup(int groupId) throws ConfigException {
        List<JTAPITriggerConfig> l = new ArrayList<JTAPITriggerConfig>();
        for (Config c : getAllJTAPITriggers()) {
            if (((JTAPITriggerConfig) c).getControlGroupId() == groupId) l.add((JTAPITriggerConfig) c);
        }
        return l.toArray(new JTAPITriggerConfig[l.size()]);
    }

    public static void addConfigListener(ConfigListener l) throws ConfigException {
        addConfigListener(JTAPITriggerConfig.class, l);
    }

    public static void removeConfigListener(ConfigListener l) {
        removeConfigListener(JTAPITriggerConfig.class, l);
    }

    private int getInt(String field, int dflt) {
        Object v = getHeader().getObject(field);
        return v == null ? dflt : getHeader().getInt(field);
    }

    public String getDN() {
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
        return getInt("controlGroupId", -1);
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

    public String getRedirectCSS() {
        Object v = getHeader().getObject("redirectCSS");
        return v == null ? "default" : (String) v;
    }

    public int getCampaignID() {
        return getInt("campaignID", -1);
    }
}
