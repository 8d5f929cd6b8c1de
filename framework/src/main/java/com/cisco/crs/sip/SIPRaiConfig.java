/*
 * Reads the records of the resource-availability report servers, any number of them, each under
 * its own key. getAllSIPRaiConfigServers returns all of them through getAll with a null key. Each
 * record gives its server name as a String and its port and interval via getInt. Listeners attach
 * to this record class.
 */
package com.cisco.crs.sip;

import java.io.IOException;

import com.cisco.config.Config;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigListener;
import com.cisco.config.ConfigRecordHeader;

/**
 * A server the SIP resource-availability reports go to: conf/records/SIPRaiConfig/&lt;key&gt;.properties
 * with fields serverName, port and interval (seconds between reports).
 */
public class SIPRaiConfig extends Config {
    private static final long serialVersionUID = 1L;

    protected SIPRaiConfig(ConfigRecordHeader header) {
        super(header);
    }

    public static Config[] getAllSIPRaiConfigServers() throws ConfigException, IOException, ClassNotFoundException {
        return getAll(SIPRaiConfig.class, null);
    }

    public static void addConfigListener(ConfigListener l) throws ConfigException {
        addConfigListener(SIPRaiConfig.class, l);
    }

    public String getServerName() {
        return (String) getHeader().getObject("serverName");
    }

    public int getPort() {
        return getHeader().getInt("port");
    }

    public int getInterval() {
        // The interval is returned as stored, with no unit conversion here.
        return getHeader().getInt("interval");
    }
}
