package com.cisco.doc;

import java.io.File;

/**
 * The document kind of JDBC driver jars: they are kept under FOLDER of the install.
 */
public final class DriverJar {
    public static final String FOLDER = "JdbcDrivers" + File.separator + "edbsdrivers";

    private DriverJar() {
    }
}
