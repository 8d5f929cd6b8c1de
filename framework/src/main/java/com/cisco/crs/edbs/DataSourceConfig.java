/*
 * Gives access to every database source record in the config store and to each one's connection
 * settings. Callers list the sources with the static getter, can register a ConfigListener for
 * this record class, and read each record's name, login, pool size, URL and driver key.
 */
package com.cisco.crs.edbs;

import java.io.IOException;

import com.cisco.config.Config;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigListener;
import com.cisco.config.ConfigRecordHeader;
import com.cisco.util.password.PasswordUtils;

/**
 * A database the scripts reach by name (DSN): conf/records/DataSourceConfig/&lt;dsn&gt;.properties
 * with fields dsn, username, password (as PasswordUtils.encryptPassword gives it), maxconn, url
 * and driverid (the key of its JdbcDriverConfig).
 */
public class DataSourceConfig extends Config {
    private static final long serialVersionUID = 1L;

    protected DataSourceConfig(ConfigRecordHeader header) {
        super(header);
    }

    public static Config[] getAllDataSources() throws ConfigException, IOException, ClassNotFoundException {
        return getAll(DataSourceConfig.class, null);
    }

    public static void addConfigListener(ConfigListener l) throws ConfigException {
        // Passes this class as the record type, so the listener is tied to data source records.
        addConfigListener(DataSourceConfig.class, l);
    }

    public static void removeConfigListener(ConfigListener l) {
        removeConfigListener(DataSourceConfig.class, l);
    }

    public String getDSN() {
        return (String) getHeader().getObject("dsn");
    }

    public String getUserName() {
        return (String) getHeader().getObject("username");
    }

    /** The password in clear. */
    public String getPassword() {
        return PasswordUtils.decryptPassword((String) getHeader().getObject("password"));
    }

    public int getMaxConnection() {
        // Read through getInt, unlike the other fields, which are read as strings.
        return getHeader().getInt("maxconn");
    }

    public String getURL() {
        return (String) getHeader().getObject("url");
    }

    public String getDriverId() {
        return (String) getHeader().getObject("driverid");
    }
}
