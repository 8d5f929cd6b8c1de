package com.cisco.channel;

import com.cisco.config.Config;
import com.cisco.config.ConfigRecordHeader;

/**
 * Base of the config records of channel groups: id, type and number of channels.
 */
public abstract class GroupConfig extends Config {
    private static final long serialVersionUID = 1L;

    protected GroupConfig(ConfigRecordHeader header) {
        super(header);
    }

    public int getId() {
        return getHeader().getInt("id");
    }

    public String getType() {
        Object t = getHeader().getObject("type");
        return t == null ? "" : t.toString();
    }

    public int getNumChannels() {
        return getHeader().getInt("numChannels");
    }
}
