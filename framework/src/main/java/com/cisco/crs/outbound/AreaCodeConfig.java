package com.cisco.crs.outbound;

import com.cisco.config.Config;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigRecordHeader;

/**
 * An area code with its time zone: conf/records/AreaCodeConfig/&lt;areacode&gt;.properties with
 * fields gmtzone (the key of the zone in TimezoneMapping.properties) and dstenabled (Y or N).
 */
public class AreaCodeConfig extends Config {
    private static final long serialVersionUID = 1L;

    protected AreaCodeConfig(ConfigRecordHeader header) {
        super(header);
    }

    public static Config[] getAllAreaCodes() throws ConfigException {
        return getAll(AreaCodeConfig.class, null);
    }

    public String getAreaCode() {
        return getKey();
    }

    public int getGMTzone() {
        return getHeader().getInt("gmtzone");
    }

    public String getDSTenabled() {
        return (String) getHeader().getObject("dstenabled");
    }
}
