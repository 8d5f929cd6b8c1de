package com.cisco.timezone;

import java.util.TimeZone;

import com.cisco.crs.cluster.config.ClusterSpecificConfig;

/**
 * The cluster's primary time zone: the timezone field of the ClusterSpecificConfig record, or
 * this machine's zone if it has none.
 */
public class ClusterTimeZone {
    public TimeZone getPrimaryTimezone() {
        try {
            String id = ClusterSpecificConfig.getClusterSpecificConfig().getTimeZone();
            if (id != null && id.trim().length() > 0) return TimeZone.getTimeZone(id.trim());
        } catch (Exception e) {
            // no record: this machine's zone
        }
        return TimeZone.getDefault();
    }
}
