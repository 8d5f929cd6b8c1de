/*
 * Reads JDBC driver records from the config store, each keyed by its driver class name; callers
 * can list them all, fetch one by class, or register a ConfigListener scoped to this record type,
 * then read the id, class and jar fields as strings.
 */
package com.cisco.crs.edbs;

import java.io.IOException;

import com.cisco.config.Config;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigListener;
import com.cisco.config.ConfigRecordHeader;

/**
 * A JDBC driver: conf/records/JdbcDriverConfig/&lt;driver class&gt;.properties with fields
 * driverid, driverclass and driverjar (the jar's name in the install's driver folder).
 * Records are keyed by the driver class.
 */
public class JdbcDriverConfig extends Config {
    private static final long serialVersionUID = 1L;

    protected JdbcDriverConfig(ConfigRecordHeader header) {
        super(header);
    }

    public static Config[] getAllDriverInfo() throws ConfigException, IOException, ClassNotFoundException {
        return getAll(JdbcDriverConfig.class, null);
    }

    public static JdbcDriverConfig getDriverInfo(String driverClass) throws ConfigException, IOException, ClassNotFoundException {
        // The key is the driver class name, not the driverid field, so a lookup by id must scan
        // getAllDriverInfo instead.
        return (JdbcDriverConfig) get(JdbcDriverConfig.class, driverClass);
    }

    public static void addConfigListener(ConfigListener l) throws ConfigException {
        addConfigListener(JdbcDriverConfig.class, l);
    }

    public static void removeConfigListener(ConfigListener l) {
        removeConfigListener(JdbcDriverConfig.class, l);
    }

    public String getDriverid() {
        return (String) getHeader().getObject("driverid");
    }

    public String getDriverclass() {
        return (String) getHeader().getObject("driverclass");
    }

    /**
     * Only the jar's file name is stored.
     */
    public String getDriverjar() {
        return (String) getHeader().getObject("driverjar");
    }
}
