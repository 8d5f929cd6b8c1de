package com.cisco.crs.cmt;

import com.cisco.config.Config;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigRecordHeader;
import com.cisco.dialog.DialogGroupConfig;

import java.io.IOException;

/**
 * A media dialog group: conf/records/CMTDialogGroupConfig/&lt;id&gt;.properties with the fields
 * id, type ("Cisco Media Channel") and numChannels.
 */
public class CMTDialogGroupConfig extends DialogGroupConfig {
    private static final long serialVersionUID = 1L;

    protected CMTDialogGroupConfig(ConfigRecordHeader header) {
        super(header);
    }

    public static Config[] getAllCMTDialogGroups() throws ConfigException, IOException, ClassNotFoundException {
        return getAll(CMTDialogGroupConfig.class, null);
    }
}
