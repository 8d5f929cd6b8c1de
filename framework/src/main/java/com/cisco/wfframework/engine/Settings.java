package com.cisco.wfframework.engine;

import com.cisco.config.Config;

/**
 * The engine's settings, from conf/wfengine.properties (read again when the file changes).
 */
public class Settings {
    private static final Settings settings = new Settings();

    private Settings() {
    }

    public static Settings instance() {
        return settings;
    }

    private int getInt(String key) {
        try {
            return Integer.parseInt(Config.getProperties("wfengine.properties").getProperty(key).trim());
        } catch (Exception e) {
            throw new IllegalStateException("conf/wfengine.properties: no number " + key, e);
        }
    }

    /** How many historical records are written to the database in one batch at most. */
    public int getHistDataBatchMaxLimit() {
        return getInt("com.cisco.wfframework.HIST_DATA_BATCH_MAX_LIMIT");
    }

    /** How long (ms) historical records are gathered before a batch is written. */
    public int getHistRecordsGroupingInterval() {
        return getInt("com.cisco.wfframework.HIST_RECORDS_GROUPING_INTERVAL");
    }
}
