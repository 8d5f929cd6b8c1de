/*
 * Keeps the EDBS data source pool in step with configuration events. Each event's header is read
 * into a DBInfo, and the matching SubsystemEDBS pool method is called to add, update or remove
 * that data source. An alarm is raised for each change, and connectivity is checked after it. For
 * a newly created source it first blocks until the driver jar has been synced to the local file
 * system, then uploads it. A full refresh reconciles the pool against every configured source,
 * removing any pooled name no longer present.
 */
package com.cisco.wf.subsystems.edbs;

import com.cisco.config.Config;
import com.cisco.config.ConfigAdapter;
import com.cisco.config.ConfigEvent;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigRecordHeader;
import com.cisco.crs.edbs.DataSourceConfig;
import com.cisco.doc.DriverJar;
import com.cisco.services.alarm.ParameterList;
import com.cisco.util.password.PasswordUtils;
import com.cisco.wfapi.WFTracingLog;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class DataSourceConfigListener extends ConfigAdapter {

    /**
     * Reads the header fields by key and decrypts the stored password before building the DBInfo.
     * A missing dsn or username therefore fails in the DBInfo constructor with
     * NullPointerException.
     */
    private static DBInfo getDBInfo(ConfigRecordHeader header) {
        String dsn = (String) header.getObject("dsn");
        String username = (String) header.getObject("username");
        String password = (String) header.getObject("password");
        password = PasswordUtils.decryptPassword(password);
        int maxConn = header.getInt("maxconn");
        String url = (String) header.getObject("url");
        String driverid = (String) header.getObject("driverid");
        return new DBInfo(dsn, username, password, maxConn, url, driverid);
    }

    private WFTracingLog tLog = null;
    private SubsystemEDBS edbs = null;
    /**
     * Directory prefix, bounded by the platform separator on both sides, that is prepended to the
     * driver's jar name to locate it.
     */
    private static final String EDBS_DEFAULT = File.separatorChar + "edbsdefault" + File.separatorChar;

    /**
     * Private so every listener is built with a non-null log and subsystem, which the event
     * methods dereference without checks.
     */
    private DataSourceConfigListener() {
        // cannot be instantiated with the default constructor.
    }

    public DataSourceConfigListener(WFTracingLog tLog, SubsystemEDBS edbs) {
        if (tLog == null) {
            throw new NullPointerException("invalid null tLog");
        }
        if (edbs == null) {
            throw new NullPointerException("invalid null edbs");
        }
        this.tLog = tLog;
        this.edbs = edbs;
    }

    /**
     * Runs only when the name is not yet pooled. It waits for the driver jar, uploads it, adds the
     * pool entry and then checks connectivity, in that order.
     */
    public void configCreated(ConfigEvent event) {
        if (tLog.isDebugTraceEnabled()) {
            tLog.trace("Data Source created: " + event);
        }
        ConfigRecordHeader header = event.getHeader();
        String dsn = (String) header.getObject("dsn");

        // ignore if data source already exists.
        if (edbs.getDataSource(dsn) == null) {
            DBInfo dbInfo = DataSourceConfigListener.getDBInfo(header);
            tLog.trace(" Adding Connections for DSN " + dsn);
            ParameterList paramList = tLog.createNewParameterList("DSN_NAME", dsn);
            tLog.sendAlarm("ADDING_DATABASE_CONNECTION", paramList);
            // Resolves the driver record by the ID stored in the config. Its jar name gives the
            // path of the file that must be present before upload.
            JDBCDriverInfo drvInfo = edbs.getJdbcDriverInfo(dbInfo.getJdbcDriverId());

            com.cisco.file.File driverFile = new com.cisco.file.File(DriverJar.class,
                    (EDBS_DEFAULT + drvInfo.getJdbcJarName()));

            File fsFile = driverFile.getLocalFile();
            tLog.trace("Waiting for syncThread to run and sync the driver jar " +
                        driverFile + " to file system");
            try {
                // Polls once per second until the local copy exists and its length equals the
                // source file's length. There is no upper bound on the wait.
                while (fsFile == null || !fsFile.exists() || fsFile.length() != driverFile.length()) {
                    Thread.sleep(1000); //Sleep for 1 second to give a chance to syncThread to run
                    fsFile = driverFile.getLocalFile(); //Get the file again for subsequent iterations
                }
            } catch (Exception e) {
                // Any exception, for example an interrupt during sleep, ends the wait. Execution
                // still continues to the upload.
                tLog.trace("Exception occurred while waiting for syncThread to sync driverJar to file system", e);
            }
            tLog.trace("Out of waiting loop: driver jar " +
                        driverFile + " exists in the file system");
            edbs.uploadJDBCJar(dbInfo.getJdbcDriverId());
            edbs.addToDataSourcePool(dbInfo);
            edbs.checkConnectivity();
        }
    }

    /**
     * Updates only data sources already in the pool. An event for an unknown name is ignored, with
     * no alarm and no connectivity check.
     */
    public void configModified(ConfigEvent event) {
        if (tLog.isDebugTraceEnabled()) {
            tLog.trace("Data Source updated: " + event);
        }
        ConfigRecordHeader header = event.getHeader();
        String dsn = (String) header.getObject("dsn");

        EDBSDataSource ds = edbs.getDataSource(dsn);
        if (ds != null) {
            DBInfo dbInfo = DataSourceConfigListener.getDBInfo(header);
            edbs.updateDataSourcePool(dbInfo);
            ParameterList paramList = tLog.createNewParameterList("DSN_NAME", dsn);
            tLog.sendAlarm("MODIFYING_DATABASE_CONNECTION", paramList);
            edbs.checkConnectivity();
        }
    }

    /**
     * Removes by name without first checking that the data source exists, and always raises the
     * removal alarm.
     */
    public void configDeleted(ConfigEvent event) {
        if (tLog.isDebugTraceEnabled()) {
            tLog.trace("Data Source deleted: " + event);
        }
        ConfigRecordHeader header = event.getHeader();
        String dsn = (String) header.getObject("dsn");
        tLog.trace(" Removing Connections for DSN " + dsn);
        ParameterList paramList = tLog.createNewParameterList("DSN_NAME", dsn);
        tLog.sendAlarm("REMOVING_DATABASE_CONNECTION", paramList);
        edbs.removeFromDataSourcePool(dsn);
        edbs.checkConnectivity();
    }

    /**
     * A single-record refresh is handled exactly like a modification.
     */
    public void configRefresh(ConfigEvent event) {
        this.configModified(event);
    }

    public void configRefreshAll(ConfigEvent event) {
        if (tLog.isDebugTraceEnabled()) {
            tLog.trace("Refresh all data sources: " + event);
        }
        try {
            Config[] configs = DataSourceConfig.getAllDataSources();
            // Sized to the number of configs, or 10 when there are none. It collects every
            // configured name for the stale check below.
            Vector newDSNs = new Vector<String>((configs.length > 0 ? configs.length : 10));
            for (int ii = 0; ii < configs.length; ii++) {
                DBInfo dbInfo = DBInfo.convert((DataSourceConfig) configs[ii]);
                String dsn = dbInfo.getDSN();
                EDBSDataSource ds = edbs.getDataSource(dsn);
                if (ds == null) {
                    tLog.trace(" Adding Connections for DSN " + dsn);
                    ParameterList paramList = tLog.createNewParameterList("DSN_NAME", dsn);
                    tLog.sendAlarm("ADDING_DATABASE_CONNECTION", paramList);
                    edbs.addToDataSourcePool(dbInfo);
                } else {
                    edbs.updateDataSourcePool(dbInfo);
                    ParameterList paramList = tLog.createNewParameterList("DSN_NAME", dsn);
                    tLog.sendAlarm("MODIFYING_DATABASE_CONNECTION", paramList);
                }
                newDSNs.addElement(dsn);
            }

            // find out and remove the stale/deleted data sources
            Enumeration oldDSNs = edbs.getDSNs();
            // Any pooled name not collected above was deleted from configuration, so it is removed
            // from the pool.
            while (oldDSNs.hasMoreElements()) {
                String dsn = (String) oldDSNs.nextElement();
                if (!newDSNs.contains(dsn)) {
                    tLog.trace(" Removing Connections for DSN " + dsn);
                    ParameterList paramList = tLog.createNewParameterList("DSN_NAME", dsn);
                    tLog.sendAlarm("REMOVING_DATABASE_CONNECTION", paramList);
                    edbs.removeFromDataSourcePool(dsn);
                }
            }
            // Connectivity is checked once after the whole reconciliation, not once per data
            // source.
            edbs.checkConnectivity();
        } catch (ConfigException ce) {
            tLog.trace(" Exception occurred in refresh data source: ", ce);
            tLog.sendAlarm("EXCEPTION_IN_REFRESH_DB_SCHEMA", null);
        } catch (IOException ioe) {
            tLog.trace(" Exception occurred in refresh data source: ", ioe);
            tLog.sendAlarm("EXCEPTION_IN_REFRESH_DB_SCHEMA", null);
        } catch (ClassNotFoundException cnfe) {
            tLog.trace(" Exception occurred in refresh data source: ", cnfe);
            tLog.sendAlarm("EXCEPTION_IN_REFRESH_DB_SCHEMA", null);

        }

    }

}
