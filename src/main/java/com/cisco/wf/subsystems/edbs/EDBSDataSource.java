package com.cisco.wf.subsystems.edbs;

import com.cisco.services.alarm.ParameterList;
import com.cisco.wfapi.WFTracingLog;
import com.cisco.wfapi.subsystem.WFSubsystemException;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.dbcp.BasicDataSource;

/**
 * This class is used to hold informattion about the DSN. Since, the EDBS uses
 * Jakarta DBCP (Database Connection Pool) package as implementation for connection
 * pool, it uses <code> DataSource </code> object to hold a DSN and connection
 * information.<P> From DBCP package it uses <code> BasicDataSource </code> as
 * an implementation of <code> DataSource </code>. 
 */
public class EDBSDataSource {
    public EDBSDataSource() {}

    private static WFTracingLog tLog = null;
    private String dsn = null;
    private String userID = null;
    private String password = null;
    private int maxDBConnections = 0;
    private String url = null;
    private String driverid = null;
    private BasicDataSource ds = null;
    private int granted = 0;
    private int denied = 0;
    private int timeout = 0;

    /** 
     * Creates an EDBSDataSource using the DSN name passed and 
     * DBInfo object that provides the DB credentials required for 
     * database access and the max database connections allows 
     * for the DSN.
     */
    public EDBSDataSource(String dsn, DBInfo dbInfo, int timeout) throws WFSubsystemException {
        // tLog is static, so every constructor call replaces the log that all EDBSDataSource
        // instances share.
        tLog = SubsystemEDBS.getTracingLog();
        this.dsn = dsn;
        this.userID = dbInfo.getUsername();
        this.password = dbInfo.getPassword();
        this.maxDBConnections = dbInfo.getMaxConnection();
        this.url = dbInfo.getUrl();
        this.driverid = dbInfo.getJdbcDriverId();
        this.timeout = timeout;
        ParameterList paramList = tLog.createNewParameterList("DSN_NAME", dsn);
        paramList.addParameter("MAX_DB_CONNECTIONS", Integer.toString(maxDBConnections));
        tLog.sendAlarm("CREATING_NEW_SET_OF_DB_CONNECTIONS", paramList);
        tLog.trace("DB credentials :: " + dbInfo.toString());
        // initDataSource reads url, timeout, maxDBConnections and the credentials, so every field
        // must be set before this call.
        initDataSource();
    }

    /**
     * Updates the credentials of the data source.
     */
    public void updateDBInfo(DBInfo dbInfo) {
        this.userID = dbInfo.getUsername();
        this.password = dbInfo.getPassword();
        this.maxDBConnections = dbInfo.getMaxConnection();
        tLog.trace("DB credentials [update] :: [" + userID + ',' + maxDBConnections + ']');
        // Only the credentials and the pool size are pushed into the live pool; url and driverid
        // keep their values from construction.
        ds.setMaxActive(maxDBConnections);
        ds.setUsername(userID);
        ds.setPassword(password);
    }

    /** 
     * Closes the DataSource for the DSN.
     */
    public void destroyResources() {
        try {
            ds.close();
        } catch (Exception e) {
            tLog.trace("Exception: " + e.toString() + " Error destroying datasource for DSN : " + getDSN(), e);
        }
        // The pool object itself is kept, so getNumActiveConnections still works after this, while
        // getDSN returns null.
        url = null;
        password = null;
        userID = null;
        dsn = null;
        maxDBConnections = 0;
    }

    /**
     * Returns the DSN name stored by the data source.
     */
    public String getDSN() {
        return dsn;
    }

    /**
     * Create and initialize the DataSource for the DSN. 
     */
    private void initDataSource() {
        /*
         * create a DataSource
         */
        try {
            tLog.trace("Creating BasicDataSource for DSN " + dsn);
            ds = new BasicDataSourceImpl();
            ds.setUrl(url);
            // The timeout is in seconds and maxWait is in milliseconds, so a timeout of 5 gives
            // 5000 ms.
            ds.setMaxWait(timeout * 1000);
            tLog.trace("EDBS connetion max wait set to " + timeout + " seconds");
            ds.setMaxActive(maxDBConnections);
            // Integer division keeps a quarter of the pool idle, so 10 connections allow 2 idle
            // ones and fewer than 4 allow none.
            ds.setMaxIdle(maxDBConnections / 4);
            tLog.trace("userID : " + userID);
            ds.setUsername(userID);
            ds.setPassword(password);
        } catch (Exception e) {
            tLog.trace("Exception during intializing the DSN " + dsn, e);
        }
    }

    /** Returns the userID for DSN.*/
    public String getUserID() {
        return userID;
    }

    /** Returns the password for DSN's DB. */
    public String getPassword() {
        return password;
    }

    private void putPassword(String pw) {
        this.password = pw;
    }

    /** Returns thr max number of connections allowed for the DSN. */
    public int getMaxDBConnections() {
        return maxDBConnections;
    }

    /** Returns the number of active connections of the DSN. */
    public int getNumActiveConnections() {
        return ds.getNumActive();
    }

    /** Returns the JDBC URL for the DSN. */
    public String getUrl() {
        return url;
    }

    /** Returns the JDBC Driver id for the DSN. */
    public String getDriverid() {
        return driverid;
    }

    /**
     * Returns a connection to the requester. If none is available, returns null. 
     */
    public EDBSConnection checkoutConnection() throws SQLException {
        if (SubsystemEDBS.instance().getState() == SubsystemEDBS.SS_OUT_OF_SERVICE) {
            // denied counts every refused request: subsystem out of service, pool full, or a null
            // connection from the pool.
            synchronized (this) { denied++; }
            tLog.trace("Denying connection as WFSubsytem is out of service. Returning null ...");
            return null;
        }
        tLog.trace("EDBS Subsystem is initialized properly......");
        Connection conn = null;
        tLog.trace("EDBS_DS:MaxActive cnxs: " + ds.getMaxActive());
        tLog.trace("EDBS_DS:NumActive cnxs: " + ds.getNumActive());
        tLog.trace("EDBS_DS:Connection request IN {");
        // A full pool returns null at once instead of waiting maxWait. Another thread can still
        // take the last slot before getConnection, and then getConnection waits.
        if (ds.getNumActive() < ds.getMaxActive()) {
            conn = ds.getConnection();
            if (conn == null) {
                tLog.trace(" Retuning null Connection...");
                synchronized (this) { denied++; }
                return null;
            }
            synchronized (this) { granted++; }
            tLog.trace("EDBS_DS:Connection request OUT } " + conn);
            // The wrapper keeps a reference to this data source.
            return new EDBSConnection(this, conn);
        } else
        // Indicate unavailability of connection
        {
            tLog.trace("EDBS_DS:Connection request OUT } - No connections available");
            synchronized (this) { denied++; }
            return null;
        }
    }

    /** Checks the connection back in to the connection pool. */
    public void checkinConnection(EDBSConnection eCon) {
        eCon.checkin();
    }

    /**
     * Returns the database statistics for the DSN.
     *
     * @return DBStatisticsInfo DataBase statistics info of the DSN.
     */
    public DBStatisticsInfo getDBStatistics() {
        tLog.trace("EDBS_DS:getDBStatistics -- IN ");
        int busyConns = ds.getNumActive();
        // Available connections are the pool limit minus busy ones, so max 10 with 3 busy gives 7.
        // Idle connections are not subtracted.
        int availableConns = ds.getMaxActive() - busyConns;
        tLog.trace("Avaliable Conns : " + availableConns + " - Busy Conns : " + busyConns);
        tLog.trace("MaxActive : " + ds.getMaxActive() + " - NumActive : " + ds.getNumActive() + " - NumIdle : " + ds.getNumIdle());
        tLog.trace("EDBS_DS:getDBStatistics -- OUT ");
        return new DBStatisticsInfo(dsn, availableConns, busyConns, granted, denied);
    }

    /**
     * Closes all resources and creates them again.
     */
    public void resetConnections() {
        // This variant swallows reset failures, while resetDSN reports them as
        // WFSubsystemException.
        try {
            resetDSN();
        } catch (Exception e) {
            tLog.trace("Exception while trying to reset connections", e);
        }
    }

    /**
     * Closes the DataSource and initializes it again, so the connection
     * pool is reset.
     */
    public void resetDSN() throws WFSubsystemException {
        try {
            // The old pool is closed before initDataSource replaces it. The new pool uses the
            // current fields, including credentials set by updateDBInfo.
            ds.close();
        } catch (Exception e) {
            tLog.trace("Exception: " + e.toString() + " Error destroying datasource for DSN : " + dsn + " while resettting connections", e);
        }
        tLog.trace(" creating a new set of connections for " + dsn);
        tLog.trace(" connections:  " + maxDBConnections);
        ParameterList paramList = tLog.createNewParameterList("DSN_NAME", dsn);
        paramList.addParameter("MAX_DB_CONNECTIONS", Integer.toString(maxDBConnections));
        tLog.sendAlarm("CREATING_NEW_SET_OF_DB_CONNECTIONS", paramList);
        try {
            initDataSource();
        } catch (Exception e) {
            if (tLog.isDebugTraceEnabled()) tLog.trace("Execption caught ", e);
            throw new WFSubsystemException();
        }
    }

    /**
     * Resets the counters storing info about failure/success of connection requests.
     */
    public synchronized void resetDBStats() {
        // Only the request counters are cleared; the pool and its connections are untouched.
        denied = 0;
        granted = 0;
    }
}
