package com.cisco.crs.outbound;

import com.cisco.config.Config;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigRecordHeader;

/**
 * An outbound campaign: conf/records/CampaignConfig/&lt;campaign id&gt;.properties with fields
 * campaigntype, dialertype, csqids (comma separated), autoschedule (true/false), scheduletime
 * (millis), allowrepeat (true/false) and repeatinterval (hours).
 */
public class CampaignConfig extends Config {
    private static final long serialVersionUID = 1L;

    protected CampaignConfig(ConfigRecordHeader header) {
        super(header);
    }

    public static Config[] getAllCampaigns() throws ConfigException {
        return getAll(CampaignConfig.class, null);
    }

    public int getCampaignID() {
        return Integer.parseInt(getKey());
    }

    public int getCampaignType() {
        return getHeader().getInt("campaigntype");
    }

    public byte getDialerType() {
        return (byte) getHeader().getInt("dialertype");
    }

    public int[] getCSQIDs() {
        String s = (String) getHeader().getObject("csqids");
        if (s == null || s.trim().isEmpty()) {
            return new int[0];
        }
        String[] parts = s.split(",");
        int[] ids = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            ids[i] = Integer.parseInt(parts[i].trim());
        }
        return ids;
    }

    public void setCSQIDs(int[] ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) {
            b.append(b.length() > 0 ? "," : "").append(id);
        }
        getHeader().set("csqids", b.toString());
    }

    public boolean isAutomaticScheduleEnabled() {
        return Boolean.parseBoolean((String) getHeader().getObject("autoschedule"));
    }

    public long getScheduleTime() {
        return Long.parseLong((String) getHeader().getObject("scheduletime"));
    }

    public boolean isAllowRepeat() {
        return Boolean.parseBoolean((String) getHeader().getObject("allowrepeat"));
    }

    public int getRepeatInterval() {
        return getHeader().getInt("repeatinterval");
    }
}
