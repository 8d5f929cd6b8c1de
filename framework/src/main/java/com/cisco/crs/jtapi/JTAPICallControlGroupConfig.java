package com.cisco.crs.jtapi;

import com.cisco.call.CallControlGroupConfig;
import com.cisco.config.Config;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigListener;
import com.cisco.config.ConfigRecordHeader;

/**
 * A group of CTI ports: conf/records/JTAPICallControlGroupConfig/&lt;id&gt;.properties with the
 * fields of a group (id, type, numChannels) and channelDeviceNames (the ports' device names
 * "&lt;channelDeviceNamePrefix&gt;_&lt;DN&gt;", comma separated; channelDeviceNames.&lt;node id&gt;
 * overrides it for one node), channelDeviceNamePrefix, channelDNPrefix and channelDNSuffix
 * (optional, added around each DN), redirectCSS (default, calling.party or redirecting.party;
 * redirectCSS.&lt;node id&gt; overrides it) and outbound (true for an outbound group).
 */
public class JTAPICallControlGroupConfig extends CallControlGroupConfig {
    private static final long serialVersionUID = 1L;

    protected JTAPICallControlGroupConfig(ConfigRecordHeader header) {
        super(header);
    }

    public static Config[] getAllJTAPICallControlGroups() throws ConfigException {
        return getAll(JTAPICallControlGroupConfig.class, null);
    }

    public static JTAPICallControlGroupConfig getJTAPICallControlGroup(int id) throws ConfigException {
        return (JTAPICallControlGroupConfig) get(JTAPICallControlGroupConfig.class, String.valueOf(id));
    }

    public static void addConfigListener(ConfigListener l) throws ConfigException {
        addConfigListener(JTAPICallControlGroupConfig.class, l);
    }

    public static void removeConfigListener(ConfigListener l) {
        removeConfigListener(JTAPICallControlGroupConfig.class, l);
    }

    private String perNode(String field, int nodeId) {
        Object v = getHeader().getObject(field + "." + nodeId);
        return (String) (v != null ? v : getHeader().getObject(field));
    }

    public String getChannelDeviceNames(int nodeId) {
        return perNode("channelDeviceNames", nodeId);
    }

    /** The ports' device names as configured for every node (comma separated). */
    public String getAllChannelDeviceNames() {
        return (String) getHeader().getObject("channelDeviceNames");
    }

    public String getChannelDeviceNamePrefix() {
        return (String) getHeader().getObject("channelDeviceNamePrefix");
    }

    public String getChannelDNPrefix() {
        return (String) getHeader().getObject("channelDNPrefix");
    }

    public String getChannelDNSuffix() {
        return (String) getHeader().getObject("channelDNSuffix");
    }

    public String getRedirectCSS(int nodeId) {
        return perNode("redirectCSS", nodeId);
    }

    public boolean isOutboundGroup() {
        return Boolean.parseBoolean((String) getHeader().getObject("outbound"));
    }
}
