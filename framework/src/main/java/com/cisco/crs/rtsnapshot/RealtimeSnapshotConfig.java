/*
 * Reads the single real-time snapshot record, keyed "snapshot", and lets callers register a
 * ConfigListener for changes to this record class. Every getter goes through field, which turns
 * the stored object into a String or null, and then parses the result.
 */
package com.cisco.crs.rtsnapshot;

import com.cisco.config.Config;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigListener;
import com.cisco.config.ConfigRecordHeader;

/**
 * Settings of the real-time snapshot (wallboard) writer: conf/records/RealtimeSnapshotConfig/
 * snapshot.properties with fields writeEnabled, writeInterval (seconds), csqStats, sysStats and
 * aliasName (the wallboard data source).
 */
public class RealtimeSnapshotConfig extends Config {
    private static final long serialVersionUID = 1L;

    protected RealtimeSnapshotConfig(ConfigRecordHeader header) {
        super(header);
    }

    public static RealtimeSnapshotConfig getRealtimeSnapshotConfig() throws ConfigException {
        return (RealtimeSnapshotConfig) get(RealtimeSnapshotConfig.class, "snapshot");
    }

    public static void addConfigListener(ConfigListener l) throws ConfigException {
        addConfigListener(RealtimeSnapshotConfig.class, l);
    }

    /**
     * parseBoolean treats null and any text other than "true" as false, so a flag that has no
     * value reads as disabled.
     */
    public boolean isWriteEnabled() { return Boolean.parseBoolean(field("writeEnabled")); }

    /**
     * Unlike the flags, a null writeInterval makes trim throw NullPointerException. Text that is
     * not a whole number makes parseInt throw NumberFormatException.
     */
    public int getWriteInterval() { return Integer.parseInt(field("writeInterval").trim()); }

    public boolean isCsqStatsEnabled() { return Boolean.parseBoolean(field("csqStats")); }

    public boolean isSysStatsEnabled() { return Boolean.parseBoolean(field("sysStats")); }

    public String getAliasName() { return field("aliasName"); }

    private String field(String name) {
        Object v = getHeader().getObject(name);
        return v == null ? null : v.toString();
    }
}
