/*
 * Reads the single recording record, keyed "recording". The getters return its two host names and
 * the login credentials as Strings cast from the record header's fields, and nothing is written
 * back.
 */
package com.cisco.crs.recordingconfig;

import com.cisco.config.Config;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigRecordHeader;

/**
 * The recording servers the engine subscribes to: conf/records/RecordingConfig/recording.properties
 * with fields host1, host2, username and password.
 */
public class RecordingConfig extends Config {
    private static final long serialVersionUID = 1L;

    protected RecordingConfig(ConfigRecordHeader header) {
        super(header);
    }

    public static RecordingConfig getRecordingConfig() throws ConfigException {
        return (RecordingConfig) get(RecordingConfig.class, "recording");
    }

    /**
     * Each getter casts the stored object to String, so a non-String value would throw
     * ClassCastException.
     */
    public String gethost1() { return (String) getHeader().getObject("host1"); }

    public String gethost2() { return (String) getHeader().getObject("host2"); }

    public String getUsername() { return (String) getHeader().getObject("username"); }

    public String getPassword() { return (String) getHeader().getObject("password"); }
}
