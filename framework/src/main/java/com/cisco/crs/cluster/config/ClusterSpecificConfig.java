package com.cisco.crs.cluster.config;

import java.io.IOException;

import com.cisco.config.Config;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigRecordHeader;

/**
 * Settings of the whole cluster: conf/records/ClusterSpecificConfig/cluster.properties with
 * fields mrcp (MRCPv1 or MRCPv2), srtp (true/false), networkdeploymenttype (LAN or WAN) and
 * timezone (the primary time zone id).
 */
public class ClusterSpecificConfig extends Config {
    private static final long serialVersionUID = 1L;

    protected ClusterSpecificConfig(ConfigRecordHeader header) {
        super(header);
    }

    public static ClusterSpecificConfig getClusterSpecificConfig() throws ConfigException, IOException, ClassNotFoundException {
        return (ClusterSpecificConfig) get(ClusterSpecificConfig.class, "cluster");
    }

    public String getMrcp() {
        return (String) getHeader().getObject("mrcp");
    }

    public boolean isSRTPConfigured() {
        return Boolean.parseBoolean((String) getHeader().getObject("srtp"));
    }

    public String getNetworkDeploymentType() {
        return (String) getHeader().getObject("networkdeploymenttype");
    }

    /** The pending archive (backup) request, if any (field archiverequest). */
    public String getArchiveRequest() {
        return (String) getHeader().getObject("archiverequest");
    }

    /** Who asked for the archive (field archiveuserinfo). */
    public String getArchiveUserInfo() {
        return (String) getHeader().getObject("archiveuserinfo");
    }

    /** When the archive was asked for (field archivetime, millis); null when not set. */
    public java.util.Date getArchiveTime() {
        String t = (String) getHeader().getObject("archivetime");
        return t == null ? null : new java.util.Date(Long.parseLong(t));
    }

    public String getTimeZone() {
        return (String) getHeader().getObject("timezone");
    }
}
