package com.cisco.crs.http;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

import com.cisco.config.Config;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigListener;
import com.cisco.config.ConfigNotFoundException;
import com.cisco.config.ConfigRecordHeader;
import com.cisco.contact.ContactApplicationTriggerConfig;
import com.cisco.services.Services;

/**
 * An HTTP trigger: conf/records/CiscoHttpApplicationTriggerConfig/&lt;name&gt;.properties with
 * fields misc.1 (the trigger URI, e.g. /hello), applicationName (the application it invokes), enabled
 * (true/false), maxsessions, idletimeout (ms) and locale (e.g. en_US; none for the default).
 */
public class CiscoHttpApplicationTriggerConfig extends ContactApplicationTriggerConfig {
    private static final long serialVersionUID = 1L;

    protected CiscoHttpApplicationTriggerConfig(ConfigRecordHeader header) {
        super(header);
    }

    public static Config[] getAllCiscoHttpAppTriggers() throws ConfigException, IOException, ClassNotFoundException {
        return getAll(CiscoHttpApplicationTriggerConfig.class, null);
    }

    /**
     * The trigger of that URI; a servlet of the web application (conf/webapp, which looks up its
     * own path) has none and gets a record of its path with no settings; else ConfigNotFoundException.
     */
    public static CiscoHttpApplicationTriggerConfig getCiscoHttpAppTrigger(String uri)
            throws ConfigException, IOException, ClassNotFoundException {
        for (Config c : getAllCiscoHttpAppTriggers()) {
            if (uri.equals(((CiscoHttpApplicationTriggerConfig) c).getURI())) {
                return (CiscoHttpApplicationTriggerConfig) c;
            }
        }
        if (Services.getServices().getWebServices().isServlet(uri)) {
            ConfigRecordHeader header = new ConfigRecordHeader(uri, new HashMap<String, String>());
            header.set("misc.1", uri);
            return new CiscoHttpApplicationTriggerConfig(header);
        }
        throw new ConfigNotFoundException("no HTTP trigger " + uri);
    }

    public static void addConfigListener(ConfigListener l) throws ConfigException {
        addConfigListener(CiscoHttpApplicationTriggerConfig.class, l);
    }

    public String getURI() {
        return (String) getHeader().getObject("misc.1");
    }

    public boolean isEnabled() {
        return Boolean.parseBoolean((String) getHeader().getObject("enabled"));
    }

    public int getMaxSessions() {
        return getHeader().getInt("maxsessions");
    }

    public int getIdleTimeout() {
        return getHeader().getInt("idletimeout");
    }

    /** The trigger's locale, or null for the application default. */
    public Locale getLocale() {
        String l = (String) getHeader().getObject("locale");
        if (l == null || (l = l.trim()).length() == 0) return null;
        String[] p = l.split("_");
        return new Locale(p[0], p.length > 1 ? p[1] : "");
    }
}
