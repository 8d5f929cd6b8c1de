/* Stand-in for the outside SIP UA library (com.cisco.jasmin): provider settings, read from the
 * defaults file named by "defaultProperties" and overridden by the properties the caller passes. */
package com.cisco.jasmin.impl.ds.config;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramSocket;
import java.util.Properties;

public class Configuration {
    public static final String PROVIDER_CLASS_NAME = "com.cisco.jasmin.impl.ds.ProviderImpl";
    public static final String PREFIX = "com.cisco.jasmin.impl.ds.config.";
    private final Properties props = new Properties();
    private int localPort = -1;

    public Configuration(Properties given) {
        String defaults = given.getProperty(PREFIX + "defaultProperties");
        if (defaults != null) {
            try (InputStream in = new FileInputStream(defaults)) {
                props.load(in);
            } catch (IOException e) {
                com.cisco.jasmin.impl.ds.log.Log.write(com.cisco.jasmin.impl.ds.log.Log.DEBUG, "jasmin: no defaults file " + defaults, null);
            }
        }
        props.putAll(given);
    }

    public String get(String key, String def) {
        String v = props.getProperty(PREFIX + key, props.getProperty(key));
        return v == null || v.trim().isEmpty() ? def : v.trim();
    }

    public int getInt(String key, int def) {
        try { return Integer.parseInt(get(key, String.valueOf(def))); } catch (NumberFormatException e) { return def; }
    }

    public String getLocalHost() { return get("localHost", "127.0.0.1"); }

    /** 0 picks a free port. */
    public synchronized int getLocalPort() {
        if (localPort < 0) {
            localPort = getInt("localPort", 5060);
            if (localPort == 0) {
                try (DatagramSocket s = new DatagramSocket(0)) { localPort = s.getLocalPort(); } catch (IOException e) { localPort = 5060; }
            }
        }
        return localPort;
    }

    public String getTransport() { return get("controlTransport", "udp").toLowerCase(); }
    /** The call server or gateway that plain DNs are called through and lines register with; null if none
     * (a host:port names the host of the call server's admin interface: the host is taken). */
    public String getProxyHost() { String h = get("proxyHost", null); return h == null ? null : h.replaceFirst(":\\d+$", ""); }
    public int getProxyPort() { return getInt("proxyPort", 5060); }
    public String getUserAgent() { return get("localUserAgent", "jasmin"); }
    public int getRegisterExpires() { return getInt("registerExpires", 3600); }
    public boolean isDriverDTMF() { return Boolean.parseBoolean(get("driverDTMF", "false")); }
}
