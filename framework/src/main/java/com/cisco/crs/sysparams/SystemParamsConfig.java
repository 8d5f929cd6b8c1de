package com.cisco.crs.sysparams;

import java.io.IOException;

import com.cisco.config.Config;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigListener;
import com.cisco.config.ConfigRecordHeader;

/**
 * The system parameters: conf/records/SystemParamsConfig/system.properties with fields paramseparator
 * (between the parameters of a contact's call data) and previewoutboundseatcount (the agent seats the
 * preview outbound dialer may use).
 */
public class SystemParamsConfig extends Config {
    private static final long serialVersionUID = 1L;

    protected SystemParamsConfig(ConfigRecordHeader header) {
        super(header);
    }

    public static SystemParamsConfig getSystemParamsConfig() throws ConfigException, IOException, ClassNotFoundException {
        return (SystemParamsConfig) get(SystemParamsConfig.class, "system");
    }

    public static void addConfigListener(ConfigListener l) throws ConfigException {
        addConfigListener(SystemParamsConfig.class, l);
    }

    public String getParamSeparator() {
        return (String) getHeader().getObject("paramseparator");
    }

    /** Field encflag: whether the persistent connection flag is on (true unless set false). */
    public boolean isEncFlag() {
        return !"false".equalsIgnoreCase((String) getHeader().getObject("encflag"));
    }

    public int getPreviewOutboundSeatCount() {
        return getHeader().getInt("previewoutboundseatcount");
    }

    public void setPreviewOutboundSeatCount(int count) {
        getHeader().set("previewoutboundseatcount", String.valueOf(count));
    }
}
