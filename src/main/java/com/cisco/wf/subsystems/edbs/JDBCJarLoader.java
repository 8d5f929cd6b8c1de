/*
 * Loads JDBC driver classes from a jar path through a separate URLClassLoader, registers them with
 * the JVM-wide DriverManager, and finds registered drivers again by class name, unwrapping
 * DriverShim so the real driver class name is compared. The DriverManager registry is the only
 * state shared between calls, so every lookup enumerates it afresh. isSupportedJdbcDriver ties the
 * steps together: it reads the minimum major version from JdbcDriverVersionChk, loads the driver,
 * reads its major version, removes the driver again if this check was what registered it, and
 * throws JDBCDriverException when the driver is unknown, cannot be loaded or is too old.
 */
package com.cisco.wf.subsystems.edbs;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Driver;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 *   This class loads the JDBC driver jars and provides
 *   utilities used by EDBS for JDBC  jars.
 */
public final class JDBCJarLoader {
    /**
     * Facility name under which this class's log is obtained.
     */
    private static final String SUB_FACILITY_NAME = "LIB_JDBC";
    private JDBCJarLoader() {}
    public static Log tLog = Log.getLog(SUB_FACILITY_NAME);
    /**
     * Loads the JDBC Driver from the given jar and registers it
     * with the DriverManager.
     */
    static boolean loadJDBCDriver(String path, String driverClass) {
        // The registered driver list is built only when DEBUG is enabled, so the enumeration is
        // skipped otherwise.
        if (tLog.isEnabled(LogLevels.DEBUG)) {
            tLog.debug("loadJDBCDriver invoked:" + driverClass);
            StringBuffer sbuf = new StringBuffer("Loaded JDBC Drivers :");
            String[] driverNames = listLoadedJDBCDrivers();
            for (int i = 0; i < driverNames.length; i++) {
                sbuf.append(driverNames[i]).append(" ");
            }
            tLog.debug(sbuf.toString());
        }
        // A driver already registered under this class name, directly or through a shim, counts as
        // loaded, so repeated calls create no new loader and register no duplicate.
        if (isJDBCDriverLoaded(driverClass)) {
            return true;
        }
        URLClassLoader driverLoader = null;
        try {
            // The path is used verbatim, and the trailing "!/" addresses the root of the jar, e.g.
            // "/lib/d.jar" gives "jar:file:/lib/d.jar!/".
            URL jdbcDriverUrl = new URL("jar:file:" + path + "!/");
            // The loader is given only this one jar, so the driver class must be inside it or
            // reachable through the loader's default parent.
            driverLoader = new URLClassLoader(new URL[] {jdbcDriverUrl});
            tLog.debug("Trying to Load Driver:" + driverClass + ", URL:" + jdbcDriverUrl);
            // Initializing the class runs its static block, and newInstance needs a public
            // no-argument constructor; a class that is not a Driver fails the cast and lands in
            // the ClassCastException branch.
            Driver driver = (Driver)Class.forName(driverClass, true, driverLoader).newInstance();
            // DriverManager hands out only drivers whose class is visible from the caller's class
            // loader, so the driver from the separate loader is registered wrapped in a DriverShim
            // instead of directly.
            DriverManager.registerDriver(new DriverShim(driver));
            tLog.debug("JDBC Driver:" + driverClass + " Loaded Successfully");
            return true;
        } catch (MalformedURLException me) {
            tLog.debug("JDBC Driver:" + driverClass + " Load Failed. MalformedURLException occured : "
                + me);
        } catch (ClassCastException ce) {
            tLog.debug("JDBC Driver:" + driverClass + " Load Failed. ClassCastException occured : "
                + ce);
        } catch (Exception e) {
            tLog.debug("JDBC Driver:" + driverClass + " Load Failed. Exception occured : " + e);
        }
        // Reached only after a failure, since success returns above; the loader is closed here to
        // release the jar, while on success it stays open because the registered driver still
        // needs its classes.
        if (driverLoader != null) {
            try {
                driverLoader.close();
            } catch (IOException ioe) {
                tLog.debug("JDBC Driver:" + driverClass + " class loader close failed : " + ioe);
            }
        }
        return false;
    }
    /**
     * Retruns an array of the JDBC Driver Classes 
     * already loaded into JVM
     */
    static String[] listLoadedJDBCDrivers() {
        try {
            // Snapshot of the drivers DriverManager reports to this class at this moment.
            List drivers = Collections.list(DriverManager.getDrivers());
            String[] driverClassNames = new String[drivers.size()];
            for (int i = 0; i < drivers.size(); i++) {
                Driver driver = (Driver)drivers.get(i);
                // The shim is unwrapped so the name listed is the wrapped driver's class, not
                // DriverShim.
                if (driver instanceof DriverShim) {
                    driverClassNames[i] = ((DriverShim)driver).getDriverClass().getName();
                } else {
                    driverClassNames[i] = driver.getClass().getName();
                }
            }
            return driverClassNames;
        } catch (Exception e) {
            tLog.debug("listLoadedJDBCDrivers: Exception occured : " + e);
            // On failure a one-element array is returned rather than an empty one; with no
            // registered drivers the array built above is empty.
            return new String[]{""};
        }
    }
    /**
     * Deregisters a JDBC driver registered with the DriverManager
     */
    static boolean deregisterJDBCDriver(String driverClass) {
        if (tLog.isEnabled(LogLevels.DEBUG)) {
            tLog.debug("Trying to Deregister Driver:" + driverClass);
            StringBuffer sbuf = new StringBuffer("Loaded JDBC Drivers :");
            String[] driverNames = listLoadedJDBCDrivers();
            for (int i = 0; i < driverNames.length; i++) {
                sbuf.append(driverNames[i]).append(" ");
            }
            tLog.debug(sbuf.toString());
        }
        // A driver that is not registered is reported as deregistered, so calling this twice still
        // returns true.
        if (!isJDBCDriverLoaded(driverClass)) {
            tLog.debug("JDBC Driver:" + driverClass + " already deregistered");
            return true;
        }
        try {
            List drivers = Collections.list(DriverManager.getDrivers());
            for (int i = 0; i < drivers.size(); i++) {
                Driver driver = (Driver)drivers.get(i);
                String name = "";
                if (driver instanceof DriverShim) {
                    name = ((DriverShim)driver).getDriverClass().getName();
                } else {
                    name = driver.getClass().getName();
                }
                // Only the first registration with a matching name is removed; any further
                // registration under the same class name stays.
                if (name.equals(driverClass)) {
                    DriverManager.deregisterDriver(driver);
                    tLog.debug("JDBC Driver:" + driverClass + " Deregistered Successfully");
                    return true;
                }
            }
        } catch (Exception e) {
            tLog.debug("deregisterJDBCDriver: Exception occured : " + e);
            return false;
        }
        // Reached when no registration matched in the loop, even though the check above found one.
        return false;
    }
    /**
     * Checks if the JDBC Driver specified by driverClass name is
     * registered with the DriverManager.
     */
    static boolean isJDBCDriverLoaded(String driverClass) {
        try {
            List drivers = Collections.list(DriverManager.getDrivers());
            for (int i = 0; i < drivers.size(); i++) {
                Driver driver = (Driver)drivers.get(i);
                String name = "";
                if (driver instanceof DriverShim) {
                    name = ((DriverShim)driver).getDriverClass().getName();
                } else {
                    name = driver.getClass().getName();
                }
                if (name.equals(driverClass)) {
                    tLog.debug("JDBC Driver:" + driverClass + " is currently registered");
                    return true;
                }
            }
        } catch (Exception e) {
            tLog.debug("isJDBCDriverLoaded: Exception occured : " + e);
        }
        tLog.debug("JDBC Driver:" + driverClass + " is not registered currently");
        return false;
    }
    /**
     * Gets the Major version of the JDBC Driver specified by driverClass name.
     */
    static int getJDBCDriverMajorVersion(String driverClass) {
        try {
            List drivers = Collections.list(DriverManager.getDrivers());
            for (int i = 0; i < drivers.size(); i++) {
                Driver driver = (Driver)drivers.get(i);
                String name = "";
                if (driver instanceof DriverShim) {
                    name = ((DriverShim)driver).getDriverClass().getName();
                } else {
                    name = driver.getClass().getName();
                }
                if (name.equals(driverClass)) {
                    // The version comes from the first registered object with a matching name,
                    // whether shim or direct; -1 means none matched or enumeration failed.
                    return driver.getMajorVersion();
                }
            }
        } catch (Exception e) {
            tLog.debug("getJDBCDriverMajorVersion: Exception occured : " + e);
            return -1;
        }
        return -1;
    }
    /**
     * Checks the support for JDBC Driver specified by driverClass name.
     */
    public static boolean isSupportedJdbcDriver(String path, String driverClass)
        throws JDBCDriverException {
        // -1 from JdbcDriverVersionChk is treated as an unsupported driver class, and nothing is
        // loaded in that case.
        int supportedVersion = JdbcDriverVersionChk.getSupportedMajorVersion(driverClass);
        if (supportedVersion == -1) {
            tLog.debug("JDBC Driver:" + driverClass + " is not supported");
            throw new JDBCDriverException("JDBC Driver:" + driverClass + " is not supported");
        }
        // Prior registration is recorded before loading, because loadJDBCDriver returns true
        // either way and cannot tell the two cases apart.
        boolean wasLoaded = isJDBCDriverLoaded(driverClass);
        if (!loadJDBCDriver(path, driverClass)) {
            tLog.debug("JDBC Driver:" + driverClass + " could not be loaded to class path");
            throw new JDBCDriverException("JDBC Driver:" + driverClass
                + " could not be loaded to class path");
        }
        // Read while the driver is surely registered; if the lookup still fails, -1 is below any
        // non-negative minimum, so the driver is rejected below.
        int driverVersion = getJDBCDriverMajorVersion(driverClass);
        // The driver this check registered is unregistered right after its version is read; one
        // registered before this check stays registered for its users.
        if (!wasLoaded) {
            deregisterJDBCDriver(driverClass);
        }
        // Compared after deregistration so a rejected driver is not left registered; e.g. minimum
        // 10 with driver 9 throws, while driver 10 or 11 returns true.
        if (driverVersion < supportedVersion) {
            tLog.debug("JDBC Driver:" + driverClass + " is not supported. Driver Version:" + driverVersion
                + ", Supported Version:" + supportedVersion);
            throw new JDBCDriverException("JDBC Driver:" + driverClass
                + " is not supported. Driver Version:" + driverVersion + ", Supported Version:" + supportedVersion);
        }
        tLog.debug("JDBC Driver:" + driverClass + " is Supported. Driver Version:" + driverVersion
            + ", Supported Version:" + supportedVersion);
        return true;
    }
    /**
     * Gets the URLs supported for the JDBC Driver specified by driverClass name
     */
    public static ArrayList getURLForJdbcDriver(String driverClass) {
        // The URL list comes straight from JdbcDriverVersionChk for this class name.
        return JdbcDriverVersionChk.getSupportedUrls(driverClass);
    }
    public static ArrayList getSupportedDriverClasses() {
        return JdbcDriverVersionChk.getSupportedDriverClasses();
    }
}
