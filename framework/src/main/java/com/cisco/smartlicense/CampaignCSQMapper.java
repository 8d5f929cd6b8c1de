package com.cisco.smartlicense;

import com.cisco.config.Config;
import com.cisco.config.ConfigException;
import com.cisco.crs.outbound.CampaignConfig;
import com.cisco.log.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The CSQs that outbound campaigns use. An agent of such a CSQ uses the outbound feature, which
 * the licence counts as premium.
 */
public enum CampaignCSQMapper {
    INSTANCE;

    private volatile Set<Integer> campaignCSQs = Collections.emptySet();

    /** Reads the campaigns' CSQs from the configuration. */
    public void init() {
        Set<Integer> csqs = new HashSet<Integer>();
        try {
            for (Config c : CampaignConfig.getAllCampaigns()) {
                for (int id : ((CampaignConfig) c).getCSQIDs()) {
                    csqs.add(id);
                }
            }
        } catch (ConfigException | java.io.IOException | ClassNotFoundException e) {
            Log.getLog("LIB_LICENSE").debug("CampaignCSQMapper: campaigns not read", e);
        }
        campaignCSQs = csqs;
    }

    /** True when one of the CSQs is used by an outbound campaign. */
    public boolean isCampaignCSQ(Iterable<Integer> csqIds) {
        for (Integer id : csqIds) {
            if (campaignCSQs.contains(id)) {
                return true;
            }
        }
        return false;
    }
}
