/*
 * Reads and updates the single SIP provider record, keyed "provider". The ports, the server tag
 * and the keep-alive interval are read with getInt. The registration id, both transports and the
 * user agent are Strings cast from getObject. setProviderInvalid is the only method that writes,
 * and a listener given to addConfigListener is attached to this record class.
 */
package com.cisco.crs.sip;

import java.io.IOException;

import com.cisco.config.Config;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigListener;
import com.cisco.config.ConfigRecordHeader;

/**
 * The SIP provider's settings: conf/records/SIPProviderConfig/provider.properties with fields
 * sessionRegID, sessionServerTag, kaInterval, localSIPPort, remoteSIPPort, signalTransport,
 * subscribeTransport, userAgent and providerInvalid.
 */
public class SIPProviderConfig extends Config {
    private static final long serialVersionUID = 1L;

    protected SIPProviderConfig(ConfigRecordHeader header) {
        super(header);
    }

    public static SIPProviderConfig getSIPProviderConfig() throws ConfigException, IOException, ClassNotFoundException {
        return (SIPProviderConfig) get(SIPProviderConfig.class, "provider");
    }

    public static void addConfigListener(ConfigListener l) throws ConfigException {
        addConfigListener(SIPProviderConfig.class, l);
    }

    public String getSessionRegID() {
        return (String) getHeader().getObject("sessionRegID");
    }

    public int getSessionServerTag() {
        return getHeader().getInt("sessionServerTag");
    }

    public int getKAInterval() {
        return getHeader().getInt("kaInterval");
    }

    public int getLocalSIPPort() {
        return getHeader().getInt("localSIPPort");
    }

    public int getRemoteSIPPort() {
        return getHeader().getInt("remoteSIPPort");
    }

    public String getSignalTransport() {
        return (String) getHeader().getObject("signalTransport");
    }

    public String getSubscribeTransport() {
        return (String) getHeader().getObject("subscribeTransport");
    }

    public String getUserAgent() {
        return (String) getHeader().getObject("userAgent");
    }

    public void setProviderInvalid(boolean invalid) {
        // The flag is stored as a Boolean object, unlike the String values that setters such as
        // setAllCSQAllocPerct write.
        getHeader().set("providerInvalid", Boolean.valueOf(invalid));
    }
}
