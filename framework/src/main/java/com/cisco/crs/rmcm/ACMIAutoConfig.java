package com.cisco.crs.rmcm;

import com.cisco.config.Config;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigRecordHeader;

/**
 * The CTI server's configuration keys: one counter per kind of configuration (applications,
 * CSQs, agents, devices) that is raised each time that configuration changes, so a CTI client
 * can tell whether its copy is current. conf/records/ACMIAutoConfig/keys.properties, fields
 * appKey, csqKey, agtKey, devKey.
 */
public class ACMIAutoConfig extends Config {
    private static final long serialVersionUID = 1L;

    protected ACMIAutoConfig(ConfigRecordHeader header) {
        super(header);
    }

    public static ACMIAutoConfig getACMIAutoConfig() throws ConfigException {
        return (ACMIAutoConfig) get(ACMIAutoConfig.class, "keys");
    }

    public long getAppKey() { return key("appKey"); }

    public long getCSQKey() { return key("csqKey"); }

    public long getAgtKey() { return key("agtKey"); }

    public long getDevKey() { return key("devKey"); }

    /** Raises the key and returns its new value; replace() stores it. */
    public long updateAppKey() { return bump("appKey"); }

    public long updateCSQKey() { return bump("csqKey"); }

    public long updateAgtKey() { return bump("agtKey"); }

    public long updateDevKey() { return bump("devKey"); }

    private long key(String field) {
        Object v = getHeader().getObject(field);
        return v == null ? 0 : Long.parseLong(v.toString().trim());
    }

    private synchronized long bump(String field) {
        long v = key(field) + 1;
        getHeader().set(field, Long.toString(v));
        return v;
    }
}
