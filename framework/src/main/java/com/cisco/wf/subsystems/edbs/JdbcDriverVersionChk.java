package com.cisco.wf.subsystems.edbs;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The JDBC drivers EDBS supports: driver class, the URL forms it takes, the lowest major
 * version supported.
 */
final class JdbcDriverVersionChk {
    private static final JdbcDriverData[] SUPPORTED = {
        new JdbcDriverData("org.h2.Driver", new ArrayList<String>(Arrays.asList("jdbc:h2:<file or tcp://host:port/name>")), 2),
        new JdbcDriverData("com.microsoft.sqlserver.jdbc.SQLServerDriver",
            new ArrayList<String>(Arrays.asList("jdbc:sqlserver://<host>:<port>;databaseName=<name>")), 4),
        new JdbcDriverData("oracle.jdbc.OracleDriver", new ArrayList<String>(Arrays.asList("jdbc:oracle:thin:@<host>:<port>:<sid>")), 11),
    };

    private JdbcDriverVersionChk() {
    }

    private static JdbcDriverData find(String driverClass) {
        for (JdbcDriverData d : SUPPORTED) {
            if (d.driverclass.equals(driverClass)) return d;
        }
        return null;
    }

    /** The lowest supported major version, or -1 if the driver is not supported. */
    static int getSupportedMajorVersion(String driverClass) {
        JdbcDriverData d = find(driverClass);
        return d == null ? -1 : d.majorversion;
    }

    /** The URL forms of the driver, empty if it is not supported. */
    static ArrayList getSupportedUrls(String driverClass) {
        JdbcDriverData d = find(driverClass);
        return d == null ? new ArrayList() : new ArrayList(d.urls);
    }

    static ArrayList getSupportedDriverClasses() {
        ArrayList<String> result = new ArrayList<String>();
        for (JdbcDriverData d : SUPPORTED) result.add(d.driverclass);
        return result;
    }
}
