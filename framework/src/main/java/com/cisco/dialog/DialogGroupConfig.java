package com.cisco.dialog;

import com.cisco.channel.GroupConfig;
import com.cisco.config.Config;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigListener;
import com.cisco.config.ConfigRecordHeader;
import com.cisco.crs.cmt.CMTDialogGroupConfig;

/**
 * Base of the config records of dialog (media) channel groups. Its listeners hear of the plain
 * media dialog groups (CMTDialogGroupConfig records).
 */
public abstract class DialogGroupConfig extends GroupConfig {
    private static final long serialVersionUID = 1L;

    protected DialogGroupConfig(ConfigRecordHeader header) {
        super(header);
    }

    public static void addConfigListener(ConfigListener l) throws ConfigException {
        Config.addConfigListener(CMTDialogGroupConfig.class, l);
    }

    public static void removeConfigListener(ConfigListener l) {
        Config.removeConfigListener(CMTDialogGroupConfig.class, l);
    }
}
