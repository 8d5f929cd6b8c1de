/*
 * Reads the fields of an application's config record for Application. The string fields go through
 * one helper that turns a missing value into an empty string, so callers test length() rather than
 * null.
 */
package com.cisco.app;

import com.cisco.config.Config;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigRecordHeader;

/**
 * The config record of an application (conf/records/ApplicationCfg/&lt;name&gt;.properties):
 * id, name, description, type, maxSessions (0: no limit), enabled, the script it runs and
 * the script of its default treatment.
 */
public class ApplicationCfg extends Config {
    private static final long serialVersionUID = 1L;

    public ApplicationCfg(ConfigRecordHeader header) {
        super(header);
    }

    public static ApplicationCfg getApplication(String name) throws ConfigException {
        return (ApplicationCfg) Config.get(ApplicationCfg.class, name);
    }

    public static Config[] getAllApplications() throws ConfigException {
        return Config.getAll(ApplicationCfg.class, null);
    }

    public int getId() {
        return getHeader().getInt("id");
    }

    public String getName() {
        Object n = getHeader().getObject("name");
        // A record without a name field is known by its key.
        return n == null ? getKey() : n.toString();
    }

    public String getDescription() {
        return string("description");
    }

    public String getType() {
        return string("type");
    }

    public int getMaxSessions() {
        return getHeader().getInt("maxSessions");
    }

    public boolean isEnabled() {
        // Only the text false, in any case, disables; a missing or other value leaves the
        // application enabled.
        return !"false".equalsIgnoreCase(string("enabled"));
    }

    public String getScript() {
        return string("script");
    }

    public String getDefaultScript() {
        return string("defaultScript");
    }

    private String string(String field) {
        Object v = getHeader().getObject(field);
        // A missing field gives "", which Application reads as no script or no default treatment.
        return v == null ? "" : v.toString();
    }
}
