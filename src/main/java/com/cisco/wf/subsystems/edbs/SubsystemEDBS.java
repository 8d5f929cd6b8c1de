/*
 * Manages external database access for workflow tasks. It keeps two hashtables: JDBC driver
 * descriptions keyed by driver id, and EDBSDataSource objects keyed by DSN. init builds both from
 * cluster config, loads each driver jar from the node install path, probes every DSN and sets the
 * subsystem state to in, partial or out of service. Public add, update and remove methods change
 * the pools after start-up. Connections checked out with a task id are recorded per task, so when
 * that task ends or aborts they are checked back in. Retry interval, attempt count and login
 * timeout come from an observable properties file and are re-read whenever it changes.
 */
package com.cisco.wf.subsystems.edbs;

import com.cisco.cluster.Cluster;
import com.cisco.config.Config;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigNotFoundException;
import com.cisco.crs.cluster.config.NodeConfig;
import com.cisco.crs.edbs.DataSourceConfig;
import com.cisco.crs.edbs.JdbcDriverConfig;
import com.cisco.services.Services;
import com.cisco.services.alarm.ParameterList;
import com.cisco.text.ThrowableFormat;
import com.cisco.util.MonitoringNotSupportedException;
import com.cisco.util.ObservableProperties;
import com.cisco.util.Properties;
import com.cisco.util.PropertiesObserver;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFSubsystemContainer;
import com.cisco.wfapi.WFTask;
import com.cisco.wfapi.WFTaskAbortedEvent;
import com.cisco.wfapi.WFTaskEvent;
import com.cisco.wfapi.WFTaskListener;
import com.cisco.wfapi.WFTracingLog;
import com.cisco.wfapi.subsystem.WFGenericSubsystem;
import com.cisco.wfapi.subsystem.WFSubsystem;
import com.cisco.wfapi.subsystem.WFSubsystemException;

import java.io.File;
import java.io.IOException;
import java.rmi.registry.Registry;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * Acts as a task listener so that connections a task still holds can be returned when it finishes.
 * Acts as a properties observer so that the tuning values can be refreshed.
 */
public class SubsystemEDBS extends WFGenericSubsystem implements WFTaskListener, PropertiesObserver {
    /**
     * The three keys below are looked up in SubsystemEDBS.properties by readLocalProperties; a key
     * that is absent leaves its default in place.
     */
    private static final String RETRY_CONNECT_INTERVAL = "com.cisco.wf.subsystems.edbs.RetryConnectInterval";
    private static final String NUM_ATTEMPT = "com.cisco.wf.subsystems.edbs.NumAttempt";
    private static final String LOGIN_TIMEOUT = "com.cisco.wf.subsystems.edbs.LoginTimeout";

    /**
     * Set from the local node config in init and used by uploadJDBCJar to build jar paths; it
     * stays null until init gets that far.
     */
    private static String installPath = null;
    /**
     * Relative to the install path. For a jar named d.jar the loaded file is
     * <install>/JdbcDrivers/edbsdrivers/edbsdefault/d.jar, with the platform separator.
     */
    public static String JdbcDriverDir = "JdbcDrivers" + File.separator + "edbsdrivers" + File.separator + "edbsdefault";
    /**
     * Passed to the MonitorEDBSStatus constructor at the end of init, after the properties file
     * has been read, so a configured value takes effect there.
     */
    static int retryConnectInterval = 10000;   // dflt 10 sec retry time
    static int numAttempt = 3;                 // dflt 3 retries
    /**
     * Used in seconds: it is handed to every new EDBSDataSource and to
     * DriverManager.setLoginTimeout before direct test connections.
     */
    static int loginTimeout = 10;              // dflt 10 sec
    /**
     * Only the first constructed object is kept; later constructions leave it unchanged.
     */
    private static SubsystemEDBS instance = null;
    private static final String SUB_FACILITY_NAME = "SS_DB";
    private static final String SUBSYS_DB_DETAIL_NAME = "Database SubSystem";
    /**
     * Assigned in init; nearly every other method traces through it, so they expect init to have
     * run first.
     */
    private static WFTracingLog tLog = null;
    private static final String PROPERTIES_FILE = "SubsystemEDBS.properties";
    private static final String WF_ENG_PROPERTIES_FILE = "wfengine.properties";
    /**
     * Driver class the workflow engine uses for its own data store; removeFromJdbcDriverPool never
     * deregisters this class.
     */
    private static String DATA_STORE_JDBC_DRIVER = "";

    /**
     * Started at the end of init and stopped in destroy; it stays null when init returns early.
     */
    private MonitorEDBSStatus monitorThread = null;
    /**
     * Kept so that destroy can unregister this observer.
     */
    private ObservableProperties observableProperties = null;

    /**
     * Returns null until a SubsystemEDBS has been constructed.
     */
    public static synchronized SubsystemEDBS instance() {
        return instance;
    }

    /**
     * Driver id to JDBCDriverInfo. An entry stays here even if loading its jar failed.
     */
    protected Hashtable jdbcDriverPool = new Hashtable(5);
    /**
     * DSN to EDBSDataSource; its size is the denominator checkConnectivity uses to decide between
     * out of service and partial service.
     */
    protected Hashtable dataSourcePool = new Hashtable(5);
    /**
     * Exported through the RMI registry and the cluster service context so that the static
     * testConnection can reach it by name.
     */
    private RemoteSubsystemEDBSImpl remoteEDBS = null;

    /**
     * Task id (as Long) to a Vector of connections that task checked out and has not returned;
     * entries are removed once the vector becomes empty.
     */
    private final Map connectionsHeld = new Hashtable(5);
 
    /**
     * Data source currently being probed. It is written by checkConnectivityForDSN and read by
     * getDirectConnection, which is why the former is synchronized.
     */
    private EDBSDataSource ds = null;
    
    public SubsystemEDBS() throws WFSubsystemException, WFExecutionException {
        if ( instance == null )
            instance = this;
    }
    
    /**
     * Steps run in a fixed order. Properties are read before the monitor thread is built so that
     * the retry interval applies. The install path is resolved before drivers are loaded because
     * jar paths depend on it. Each early return leaves the state NOT_CONFIGURED and starts no
     * monitor thread.
     */
    public void init() throws WFSubsystemException {
        super.init();
        WFSubsystemContainer subsysContainer = instance().getContainer();
        tLog = subsysContainer.addTracingService(SUB_FACILITY_NAME);
        tLog.trace(" Initializing EDBS Subsystem");
        tLog.sendAlarm("INITIALIZING_EDBS_SS", null);

        try {
            // Only an ObservableProperties result is observed and read; any other Properties
            // object, or a lookup failure, leaves the static defaults unchanged.
            Properties properties = Config.getProperties(PROPERTIES_FILE);
            if (properties instanceof ObservableProperties) {
                try {
                    observableProperties = (ObservableProperties) properties;
                    observableProperties.addObserver(this);
                    readLocalProperties(observableProperties);
                } catch (MonitoringNotSupportedException mnse) {
                    tLog.trace(mnse.getMessage());
                }
            }
        } catch (Exception e) {
            tLog.trace("No SubsystemEDBS properties file found. Using default values..." + e);
        }
        try {
            // An RMI failure only traces and alarms; initialization carries on without the remote
            // object.
            remoteEDBS = new RemoteSubsystemEDBSImpl();
            Registry registry = Services.getServices().getRegistry();
            registry.rebind("com.cisco.wf.subsystems.edbs.RemoteSubsystemEDBS", remoteEDBS);
            Cluster.getCluster().getLocalService().getContext().put("com.cisco.wf.subsystems.edbs.RemoteSubsystemEDBS", remoteEDBS);
        } catch (Exception e) {
            tLog.trace("RMI Init failure in subsystem EDBS: ", e);
            tLog.sendAlarm("RMI_INIT_FAILED_IN_EDBS", null);
        }

        // Registered before any early return, so task cleanup runs even when the subsystem ends up
        // NOT_CONFIGURED.
        subsysContainer.addTaskListener(this);
    
        try { 
            // The node install path and the data store driver class are both required; if either
            // cannot be read, init stops here.
            NodeConfig nodeConfig = NodeConfig.getNodeConfig(Cluster.getCluster().getLocalNode().getId());
            installPath = nodeConfig.getInstallPath();
            DATA_STORE_JDBC_DRIVER = (String)Config.getProperties(WF_ENG_PROPERTIES_FILE).get("com.cisco.wfframework.DATA_STORE_JDBC_DRIVER");
        } catch (Exception e) {
            if (tLog.isDebugTraceEnabled())
                tLog.trace("Execption caught ", e);
            tLog.trace("Could not obtain installPath / DataStoreJdbcDriver");
            ParameterList paramList = tLog.createNewParameterList();
            paramList.addParameter("ModuleName", SUBSYS_DB_DETAIL_NAME);
            paramList.addParameter("ModuleRunTimeFailureCause", Integer.toString(7));
            paramList.addParameter("ModuleFailureName", SUBSYS_DB_DETAIL_NAME);
            paramList.addParameter("ModuleFailureMessage", "Could not obtain installPath / DataStoreJdbcDriver");
            tLog.sendAlarm("ModuleRunTimeFailure", paramList);
            setState(WFSubsystem.STATE.NOT_CONFIGURED);
            return;
        }
        // Create config listeners

        try {
            // A listener that cannot be added is only traced at debug level, and init continues.
            DataSourceConfig.addConfigListener(new DataSourceConfigListener(tLog,this));
        } catch (ConfigException ce) {
            if (tLog.isDebugTraceEnabled())
                tLog.trace("Unable to add config listener", ce);
        }
        
        try {
            JdbcDriverConfig.addConfigListener(new JdbcDriverConfigListener(tLog,this));
        } catch (ConfigException ce) {
            if (tLog.isDebugTraceEnabled())
                tLog.trace("Unable to add config listener", ce);
        } 

        // Load all the JDBC Driver information
        Config[] drvConfigs = null;
        
        try {
            // Any exception here, not only a missing config, counts as no drivers configured.
            drvConfigs = JdbcDriverConfig.getAllDriverInfo();
        } catch (Exception e) {
            if (tLog.isDebugTraceEnabled())
                tLog.trace("Execption caught ",e);
            tLog.trace("No JDBC Drivers exp configured");
                    tLog.sendAlarm("NO_JDBC_DRIVER_CONFIGURED", null);
            ParameterList paramList = tLog.createNewParameterList();
            paramList.addParameter("ModuleName", SUBSYS_DB_DETAIL_NAME);
            paramList.addParameter("ModuleRunTimeFailureCause", Integer.toString(7));
            paramList.addParameter("ModuleFailureName", SUBSYS_DB_DETAIL_NAME);
            paramList.addParameter("ModuleFailureMessage", "No JDBC Drivers Configured");
            tLog.sendAlarm("ModuleRunTimeFailure", paramList);
            setState(WFSubsystem.STATE.NOT_CONFIGURED);
            return;
        }

        // Each driver is put into the pool before its jar is loaded. A load that throws raises an
        // alarm but keeps the entry, and a load that merely returns false is not reported here.
        for (int i=0; i<drvConfigs.length; i++) {
            JdbcDriverConfig drvc = (JdbcDriverConfig)drvConfigs[i];
            addToJdbcDriverPool ( new JDBCDriverInfo(drvc.getDriverid(),drvc.getDriverclass(),drvc.getDriverjar()));
        }

        try { 
            Config[] dsConfigs= null;
            
            try {
                // Only ConfigNotFoundException ends init as NOT_CONFIGURED; other exceptions reach
                // the outer catch and give SS_OUT_OF_SERVICE.
                dsConfigs = DataSourceConfig.getAllDataSources();
                tLog.trace("Received " + dsConfigs.length + " DSNs from configs");
            } catch (ConfigNotFoundException cnfe) {
                if (tLog.isDebugTraceEnabled())
                    tLog.trace("Execption caught ",cnfe);
                tLog.trace("No DSNs configured");
                tLog.sendAlarm("NO_DSN_CONFIGURED", null);
                ParameterList paramList = tLog.createNewParameterList();
                paramList.addParameter("ModuleName", SUBSYS_DB_DETAIL_NAME);
                paramList.addParameter("ModuleRunTimeFailureCause", Integer.toString(7));
                paramList.addParameter("ModuleFailureName", SUBSYS_DB_DETAIL_NAME);
                paramList.addParameter("ModuleFailureMessage", "No DSN Configured");
                tLog.sendAlarm("ModuleRunTimeFailure", paramList);
                setState(WFSubsystem.STATE.NOT_CONFIGURED);
                return;
            } 
            tLog.trace("SS_EDBS::Initializing the datasources...");
 
            // initializeDataSourcePool handles its own failures, so the pool can end up with fewer
            // entries than the config list.
            for (int j=0; j<dsConfigs.length; j++)  {
                DataSourceConfig dsc = (DataSourceConfig)dsConfigs[j];
                initializeDataSourcePool( DBInfo.convert( dsc ) );
            }

            // An empty pool means every DSN failed to build; connectivity is not probed in that
            // case.
            if ( dataSourcePool.isEmpty() ) {
                setState(SS_OUT_OF_SERVICE);
                ParameterList paramList = tLog.createNewParameterList();
                paramList.addParameter("ModuleName", SUBSYS_DB_DETAIL_NAME);
                paramList.addParameter("ModuleRunTimeFailureCause", Integer.toString(7));
                paramList.addParameter("ModuleFailureName", SUBSYS_DB_DETAIL_NAME);
                paramList.addParameter("ModuleFailureMessage", "DSN not configured properly");
                tLog.sendAlarm("ModuleRunTimeFailure", paramList);
            } else {
                // checkConnectivity decides the resulting service state.
                checkConnectivity();
            }

        } catch (Exception e) {
            tLog.trace(" Error initializing DataSourcePool: ",e);
            tLog.sendAlarm("ERROR_INITIALIZING_DATASOURCEPOOL", null);
            ParameterList paramList = tLog.createNewParameterList();
            paramList.addParameter("ModuleName", SUBSYS_DB_DETAIL_NAME);
            paramList.addParameter("ModuleRunTimeFailureCause", Integer.toString(7));
            paramList.addParameter("ModuleFailureName", SUBSYS_DB_DETAIL_NAME);
            paramList.addParameter("ModuleFailureMessage", "DSN not configured properly");
            tLog.sendAlarm("ModuleRunTimeFailure", paramList);
            setState(SS_OUT_OF_SERVICE);
        }
        tLog.trace("SS_EDBS::init::Launching the MonitorThread");
        try  {
            // The monitor is started whenever init reaches this point, including after an
            // out-of-service outcome.
            monitorThread = new MonitorEDBSStatus(retryConnectInterval);
            monitorThread.start();
        } catch (Exception ex) {
            tLog.trace("Unable to spawn thread to monitor Database Subsystem status.", ex);
        }
    } // init

    /**
     * The state moves to shutting down first. The observer and the task listener are removed
     * before the pools are torn down.
     */
    public void destroy() {
        setState(SS_SHUTTING_DOWN);
        ParameterList paramList = tLog.createNewParameterList("ModuleName", SUBSYS_DB_DETAIL_NAME);
        tLog.sendAlarm(1, "ModuleStop", paramList);

        if (observableProperties != null) {
            observableProperties.removeObserver(this);
        }
        instance().getContainer().removeTaskListener(this);
        Enumeration dsEnum = dataSourcePool.keys();
        while (dsEnum.hasMoreElements()) {
            String dsn = (String) dsEnum.nextElement();
            // Each data source is destroyed in its own try, so one failure does not keep the
            // others open; the closing trace is written even after a failure.
            try {
                ((EDBSDataSource) dataSourcePool.get(dsn)).destroyResources();
            } catch (Exception e) {
                tLog.trace("Error closing connection pool for DSN :: " + dsn, e);
            }
            tLog.trace("Closed the connection pool for " + dsn);
        }
        dataSourcePool.clear();
        jdbcDriverPool.clear();
        tLog.trace("Cleared all connection pools");
        // init may have returned before the monitor thread was started
        if (monitorThread != null) {
            monitorThread.stopThread();
        }
        super.destroy();
    } // destroy

    /**
     * Logs the transition only when the state actually changes and debug tracing is on; tLog is
     * checked because a state change can happen before init assigns it.
     */
    protected void setState(int state) {
        int old = getState();
        super.setState(state);
        if (old != state)
            if (tLog != null)
                if (tLog.isDebugTraceEnabled())
                    tLog.trace(WFSubsystem.STATE.toString(old) + " -> " + WFSubsystem.STATE.toString(state));
    }

    /**
     * All three values share one try. For example, if NumAttempt is "abc", a valid
     * RetryConnectInterval read earlier is kept, but LoginTimeout is skipped and keeps its
     * previous value.
     */
    private static void readLocalProperties(ObservableProperties props) {
        try {
            String prop = props.getProperty(RETRY_CONNECT_INTERVAL);
            if (prop != null) {
                retryConnectInterval = (Integer.valueOf(prop)).intValue();
            }
            prop = props.getProperty(NUM_ATTEMPT);
            if (prop != null) {
                numAttempt = (Integer.valueOf(prop)).intValue();
            }
            prop = props.getProperty(LOGIN_TIMEOUT);
            if (prop != null) {
                loginTimeout = (Integer.valueOf(prop)).intValue();
            }
        } catch (Exception e) {
            tLog.trace(e.getMessage());
        }
    } // readLocalProperties

    /**
     * Returns null before init.
     */
    public final static WFTracingLog getTracingLog() {
      return tLog;
    }

    /**
     * A driver id that is already present is replaced. Any exception from the jar load is turned
     * into a CANNOT_UPLOAD_JDBC_DRIVER alarm rather than being passed to the caller.
     */
    public void addToJdbcDriverPool ( JDBCDriverInfo drvInfo) {
        String driverid = drvInfo.getDriverid();
        tLog.trace("Driver Id is : "+ driverid);
        try {
            jdbcDriverPool.put(driverid, drvInfo);
            uploadJDBCJar (driverid); 
        } catch (Exception e) {
            if (tLog.isDebugTraceEnabled())
                tLog.trace("Execption caught ", e);
            tLog.trace(" Cannot upload Jdbc Driver:" + drvInfo.toString());
            ParameterList paramList = tLog.createNewParameterList("DRIVER_ID", driverid);
            tLog.sendAlarm("CANNOT_UPLOAD_JDBC_DRIVER", paramList);
        }
    } // addToJdbcDriverPool

    /**
     * Looks the driver up by id, so an unknown id fails with a NullPointerException on the
     * toString call. It returns whatever JDBCJarLoader.loadJDBCDriver reports; checkConnectivity
     * treats false as a failed driver.
     */
    public boolean uploadJDBCJar ( String driverid) {
        JDBCDriverInfo drvInfo = (JDBCDriverInfo)jdbcDriverPool.get(driverid);
        tLog.trace("JDBC jar upload invoked:" +drvInfo.toString());
        tLog.trace("jar location:" + installPath+File.separator+
                    JdbcDriverDir+File.separator+drvInfo.getJdbcJarName());
        tLog.trace("driver class:"+  drvInfo.getJdbcDrvClass());
        return JDBCJarLoader.loadJDBCDriver(installPath+File.separator+
                    JdbcDriverDir+File.separator+drvInfo.getJdbcJarName(), drvInfo.getJdbcDrvClass() );
    }

    /**
     * An unknown id fails at drvInfo.toString(), and that failure is traced only at debug level,
     * with no alarm. Data sources that use the driver are not touched.
     */
    public void removeFromJdbcDriverPool ( String drvId) {
        try {
            JDBCDriverInfo drvInfo = (JDBCDriverInfo)jdbcDriverPool.get(drvId);
            tLog.trace(" Removing JDBC Driver:" + drvInfo.toString() );
            // The data store driver class stays registered with the loader, but its pool entry is
            // still removed below.
            if ( DATA_STORE_JDBC_DRIVER.equals(drvInfo.getJdbcDrvClass()) ) {
                tLog.trace("DATA_STORE_JDBC_DRIVER:" + DATA_STORE_JDBC_DRIVER + 
                            " will not be deregistered");
            } else {
                JDBCJarLoader.deregisterJDBCDriver ( drvInfo.getJdbcDrvClass() );
            }
            jdbcDriverPool.remove(drvInfo.getDriverid());
            ParameterList paramList = tLog.createNewParameterList("DRIVER_ID", drvId);
            tLog.sendAlarm("REMOVING_JDBC_DRIVER", paramList);
        } catch (Exception e) {
            if (tLog.isDebugTraceEnabled())
                tLog.trace("Execption caught ", e);
        }
    } // removeFromJdbcDriverPool
        
    /**
     * Used only during init. Unlike addToDataSourcePool, it neither loads the driver jar nor
     * probes the DSN, because init does both afterwards for every entry.
     */
    private void initializeDataSourcePool(DBInfo dbInfo) {
        String dsn = dbInfo.getDSN();
        try {
            tLog.trace(" Initializing the DataSourcePool for the DSN:" + dbInfo.toString());
            EDBSDataSource edbsDS = new EDBSDataSource(dsn, dbInfo, getSubsystemEDBSLoginTimeout());
            dataSourcePool.put(dsn, edbsDS);
        } catch (Exception e) {
            if (tLog.isDebugTraceEnabled())
                tLog.trace("Execption caught ", e);
            tLog.trace(" Cannot create DataSource for DSN: " + dsn);

            ParameterList paramList = tLog.createNewParameterList("DSN_NAME", dsn);
            tLog.sendAlarm("CANNOT_CREATE_DATASOURCE_FOR_DSN", paramList);
        }
    } // initializeDataSourcePool

    /**
     * An existing entry for the same DSN is overwritten without being destroyed;
     * updateDataSourcePool destroys it first. The subsystem state is not changed here.
     */
    public void addToDataSourcePool(DBInfo dbInfo) {
        String dsn = dbInfo.getDSN();
        try {
            tLog.trace(" Adding into DataSourcePool:" + dbInfo.toString());
            EDBSDataSource edbsDS = new EDBSDataSource(dsn, dbInfo, getSubsystemEDBSLoginTimeout());
            // The entry is put before the probe because checkConnectivityForDSN checks out its
            // test connection by DSN from this pool.
            dataSourcePool.put(dsn, edbsDS);
            tLog.trace("Loading the driver class.." + dbInfo.getJdbcDriverId());
            uploadJDBCJar(dbInfo.getJdbcDriverId());
            // check the connectivity for this dsn.
            checkConnectivityForDSN(dsn, edbsDS);
        } catch (Exception e) {
            if (tLog.isDebugTraceEnabled())
                tLog.trace("Execption caught ", e);
            tLog.trace(" Cannot create DataSource for DSN: " + dsn);
            ParameterList paramList = tLog.createNewParameterList("DSN_NAME", dsn);
            tLog.sendAlarm("CANNOT_CREATE_DATASOURCE_FOR_DSN", paramList);
        }
    } // addToDataSourcePool
    

    /**
     * Only a DSN that is already pooled is updated. An unknown DSN raises an alarm and is not
     * added.
     */
    public void updateDataSourcePool(DBInfo dbInfo) {
        
        String dsn = dbInfo.getDSN();
        EDBSDataSource ds = (EDBSDataSource) dataSourcePool.get(dsn);
        if (ds == null) {
            tLog.trace(" Attempting to update datasource for DSN  " + dsn + ". Not found.");
            ParameterList paramList = tLog.createNewParameterList("DSN_NAME", dsn);
            tLog.sendAlarm("DATASOURCE_FOR_DSN_NOT_FOUND", paramList);
            return;
        }
        tLog.trace("SubsystemEDBS::updateDataSourcePool - Destroying the older data source and creating a new one");
        // The old data source's resources are released before addToDataSourcePool overwrites its
        // map entry under the same DSN.
        ds.destroyResources();
        addToDataSourcePool(dbInfo);
    } // updateDataSourcePool

    /**
     * The entry is taken out of the map before its resources are destroyed, so new checkouts can
     * no longer find it. Removing the last DSN sets NOT_CONFIGURED.
     */
    public void removeFromDataSourcePool(String dsn) {

        EDBSDataSource ds = (EDBSDataSource) dataSourcePool.remove(dsn);
        if (ds == null) {
            tLog.trace(" Attempting to remove " + dsn + " from data source pool, not found");
            return;
        }
        tLog.trace(" Removing DSN  " + dsn);
        ParameterList paramList = tLog.createNewParameterList("DSN_NAME", dsn);
        tLog.sendAlarm("REMOVING_DSN", paramList);
        
        if (dataSourcePool.isEmpty()) {
            tLog.trace("No DSNs configured");
            tLog.sendAlarm("NO_DSN_CONFIGURED", null);
            ParameterList paramList1 = tLog.createNewParameterList();
            paramList1.addParameter("ModuleName", SUBSYS_DB_DETAIL_NAME);
            paramList1.addParameter("ModuleRunTimeFailureCause", Integer.toString(7));
            paramList1.addParameter("ModuleFailureName", SUBSYS_DB_DETAIL_NAME);
            paramList1.addParameter("ModuleFailureMessage", "No DSN Configured");
            tLog.sendAlarm("ModuleRunTimeFailure", paramList1);
            setState(WFSubsystem.STATE.NOT_CONFIGURED);
        }
        ds.destroyResources();
    } // removeFromDataSourcePool

    /**
     * An unknown DSN makes ds null, and the resulting exception is turned into an alarm with null
     * returned. Only a non-null connection is recorded against the task.
     */
    public EDBSConnection checkoutConnection(String dsn, long taskID){
        EDBSDataSource ds = null;
        EDBSConnection eCon = null;
        try {
            ds = (EDBSDataSource) dataSourcePool.get(dsn);
            eCon = ds.checkoutConnection();
        } catch (Exception e) {
            if (tLog.isDebugTraceEnabled())
                tLog.trace("Execption caught ", e);
            tLog.trace("Task:"+ taskID + "Error in checkout from unknown DSN, " + dsn );
            ParameterList paramList = tLog.createNewParameterList("TASK_ID", Long.toString(taskID));
            paramList.addParameter("DSN_NAME", dsn);
            tLog.sendAlarm("ERROR_IN_CHECKOUT_FROM_DSN", paramList);
        }
        if (eCon != null ) {
            putConnectionHeld(taskID, eCon);
        }
        return eCon;
    } // checkoutConnection
    
    /**
     * Not recorded against any task, so the caller must check the connection in itself;
     * checkConnectivityForDSN relies on this form.
     */
    public EDBSConnection checkoutConnection(String dsn){
        EDBSDataSource ds = null;
        EDBSConnection eCon = null;
        try {
            ds = (EDBSDataSource) dataSourcePool.get(dsn);
            eCon = ds.checkoutConnection();
        } catch (Exception e) {
            if (tLog.isDebugTraceEnabled())
                tLog.trace("Execption caught ", e);
            tLog.trace("Error in checkout from DSN, " + dsn );
            ParameterList paramList = tLog.createNewParameterList("DSN_NAME", dsn);
            tLog.sendAlarm("ERROR_IN_CHECKOUT_FROM_DSN", paramList);
        }
        return eCon;
    } // checkoutConnection

    /**
     * Returns null for an unknown DSN.
     */
    EDBSDataSource getDataSource(String dsn) {
        return (EDBSDataSource) dataSourcePool.get(dsn);
    } // getDataSource

    /**
     * Returns null for an unknown driver id.
     */
    JDBCDriverInfo getJdbcDriverInfo(String driverid) {
        return (JDBCDriverInfo) jdbcDriverPool.get(driverid);
    } // getJdbcDriverInfo
    
    /**
     * Enumerates the live Hashtable keys; adds or removes made while a caller iterates may or may
     * not appear.
     */
    Enumeration getDSNs() {
        Enumeration dsns = null;
        try {
            dsns = dataSourcePool.keys();
        } catch (Exception e) {
            if (tLog.isDebugTraceEnabled())
                tLog.trace("Execption caught ", e);
            tLog.trace("Error in getting DSN list");
            tLog.sendAlarm("ERROR_IN_GETTING_DSN_LIST", null);
        }
        return dsns;
    } // getDSNs
    
    /**
     * Like getDSNs, but over the driver ids.
     */
    Enumeration getJdbcDrivers() {
        Enumeration driverIds = null;
        try {
            driverIds = jdbcDriverPool.keys();
        } catch (Exception e) {
            if (tLog.isDebugTraceEnabled())
                tLog.trace("Execption caught ", e);
            tLog.trace("Error in getting JDBC driver list");
        }
        return driverIds;
    } // getJdbcDrivers

    /**
     * The connection is dropped from the task's held list before it is returned to its data
     * source, so a later taskEnded will not check it in a second time.
     */
    public void checkinConnection(EDBSConnection eCon, long taskID) {
        try {
            EDBSDataSource ds = eCon.getDataSource();
            removeConnectionHeld(taskID, eCon);
            ds.checkinConnection(eCon);
        } catch (Exception ex) {
            if (tLog.isDebugTraceEnabled())
                tLog.trace("Execption caught ", ex);
            tLog.trace("Task:"+ taskID+ "Error in checking in DB Connection");
        }
    } // checkinConnection
    /**
     * Leaves connectionsHeld alone. cleanUpConnections uses this form because it has already
     * removed the task's whole list.
     */
    public void checkinConnection(EDBSConnection eCon) {
        try {
            EDBSDataSource ds = eCon.getDataSource();
            ds.checkinConnection(eCon);
        } catch (Exception ex) {
            if (tLog.isDebugTraceEnabled())
                tLog.trace("Execption caught ", ex);
            tLog.trace("Error in checking in DB Connection");
        }
    } // checkinConnection
    
    /**
     * Returns null when no DSN is configured. If one data source fails, collection stops there and
     * the statistics gathered so far are returned.
     */
    Vector getDBStatistics() {
        
        Enumeration dsns = null;
        EDBSDataSource ds = null;
        Vector result = new Vector(5);
        dsns = dataSourcePool.keys();
        
        if(!dsns.hasMoreElements()) {
            tLog.trace("Statistics requested for DB, but no DSNs are configured");
            tLog.sendAlarm("NO_DSN_CONFIGURED", null);
            return null;
        }
        
        try {
            while(dsns.hasMoreElements()) {
                String dsn = (String) dsns.nextElement();
                ds = (EDBSDataSource) dataSourcePool.get(dsn);
                result.addElement(ds.getDBStatistics());
            }
        } catch (Exception e) {
            tLog.trace("Error in getting DBStatistics Data list: " , e);
            tLog.sendAlarm("ERROR_IN_GETTING_DBSTATS", null);
        }
        return result;
    } // getDBStatistics

    public String getInfo() {
        return "Database Subsystem";
    }

    /**
     * Creates the task's Vector on its first checkout. For example, task 42 checking out c1 and
     * then c2 yields 42 -> [c1, c2].
     */
    private void putConnectionHeld(long taskID, EDBSConnection eCon) {
        Long longTask = new Long( taskID );
        Vector v;
        if ( (v = (Vector)connectionsHeld.get(longTask)) == null )
            v = new Vector(5);
        v.addElement(eCon);
        connectionsHeld.put(longTask, v);
    } // putConnectionHeld

    /**
     * When the last connection is removed, the task's key is dropped too. With 42 -> [c1],
     * removing c1 removes the key 42.
     */
    private void removeConnectionHeld(long taskID, EDBSConnection eCon) {
        Long longTask = new Long( taskID );
        Vector v = (Vector)connectionsHeld.get(longTask);
        if ( v == null )
            return;
        v.removeElement(eCon);
        if ( v.isEmpty() )
            connectionsHeld.remove(longTask);
    } // removeConnectionHeld

    /**
     * Nothing is held at task start, so there is nothing to do.
     */
    public void taskStarted(WFTaskEvent event ) {
        return;
    }

    /**
     * Ended and aborted tasks get the same cleanup.
     */
    public void taskEnded(WFTaskEvent event ) {
        WFTask task = event.getTask();
        if (tLog.isDebugTraceEnabled())
            tLog.trace(" Task:"+ task.getID()+  " taskEnd");
        cleanUpConnections(task);
    }

    public void taskAborted(WFTaskAbortedEvent event ) {
        WFTask task = event.getTask();
        if (tLog.isDebugTraceEnabled())
            tLog.trace(" Task:"+ task.getID()+ " taskAbort");
        cleanUpConnections(task);
    }

    public void taskStop(WFTaskEvent event ) {
        return;
    }

    /**
     * The whole list is removed from the map first, then each connection is checked in. Each
     * check-in catches its own errors, so one bad connection does not stop the rest.
     */
    private void cleanUpConnections(WFTask task) {
        Long taskID = new Long(task.getID());
        Vector v  = (Vector)connectionsHeld.remove(taskID);
        if (v == null || v.isEmpty()) {
            return;
        }
        try {
            tLog.trace(" Task:"+ task.getID()+
                        " Database connections being cleared");

            EDBSConnection eCon = null;
            int size = v.size();
            for (int i=0; i<size;i++) {
                eCon = (EDBSConnection)v.elementAt(i);
                checkinConnection(eCon);
            }
           
            v.removeAllElements();
        } catch (Exception e) {
            tLog.trace(" Task:"+ taskID+ " Exception Occured in cleanUpConnections: ", e);
            ParameterList paramList = tLog.createNewParameterList("TASK_ID", Long.toString(task.getID()));
            tLog.sendAlarm("EXCEPTION_DURING_CLEANUPCONNECTIONS", paramList);
        }    
    } // cleanUpConnections

    private void printStackTrace(Exception e) {
        tLog.trace(ThrowableFormat.getStackTrace(e));
    } // printStackTrace

    /**
     * First pass: every pooled driver jar is loaded, and the ids of failed loads are collected.
     * Second pass: each DSN is probed, counting DSNs whose driver failed and DSNs whose probe was
     * bad. Both counters count DSNs, not drivers.
     */
    public void checkConnectivity() {
        tLog.trace("SS_EDBS::Checking the connectivity for all the DSNs");
        int badCounter = 0;
        int badDriverCounter = 0;
        String dsn = null;
        EDBSDataSource ds = null;
        boolean isBad = false;
        Enumeration dataSources = dataSourcePool.elements();
        Enumeration drivers = jdbcDriverPool.elements();
        JDBCDriverInfo driverInfo = null;
        Vector failedDriverIds = new Vector(); 
        while(drivers.hasMoreElements()) {
            driverInfo = (JDBCDriverInfo) drivers.nextElement();
            tLog.trace("Checking JDBC Driver:"+ driverInfo);
            if ( !uploadJDBCJar(driverInfo.getDriverid()) ) {
               failedDriverIds.add(driverInfo.getDriverid()); 
               tLog.trace("checkConnectivity:JDBC Driver not registered"+ driverInfo);
            }
        }
        while(dataSources.hasMoreElements()) {
            ds = (EDBSDataSource) dataSources.nextElement();
            dsn = ds.getDSN();
            tLog.trace("SS_EDBS::checking connectivity for the DSN: "+ dsn);
            isBad = false;
            // A DSN whose driver failed to load is still probed, so it can add to both counters.
            if ( failedDriverIds.contains(ds.getDriverid())){
                badDriverCounter ++;
            }
            isBad = checkConnectivityForDSN(dsn,ds);
            if ( isBad ) {
                badCounter++;
                tLog.trace("CheckConnectivity, bad connection for "+dsn);
                ParameterList paramList = tLog.createNewParameterList("DSN_NAME", dsn);
                tLog.sendAlarm("BAD_CONNECTION", paramList);
            }
        }
        int prevState = getState();
        // Example with 3 DSNs: 3 bad probes gives out of service, 1 bad probe gives partial
        // service, and 0 gives in service. An empty pool also lands here, since 0 equals 0.
        if ((badCounter == dataSourcePool.size()) || (badDriverCounter == dataSourcePool.size())) {
                // The out-of-service alarm is sent only when the state was not already out of
                // service.
                if ( prevState != SS_OUT_OF_SERVICE) {
                    setState(SS_OUT_OF_SERVICE);
                    ParameterList paramList = tLog.createNewParameterList();
                    paramList.addParameter("ModuleName", SUBSYS_DB_DETAIL_NAME);
                    paramList.addParameter("ModuleRunTimeFailureCause", Integer.toString(7));
                    paramList.addParameter("ModuleFailureName", SUBSYS_DB_DETAIL_NAME);
                    paramList.addParameter("ModuleFailureMessage", "OUT_OF_SERVICE or DSN not configured properly.");
                    tLog.sendAlarm("ModuleRunTimeFailure", paramList);
                }
            } else {
                if (badCounter == 0 && badDriverCounter == 0)  {
                    setState(SS_IN_SERVICE);
                    // ModuleStart is sent only when entering service from a state that was neither
                    // in nor partial service, so moving between those two is silent.
                    if (prevState != SS_IN_SERVICE &&
                        prevState != SS_PARTIAL_SERVICE) {
                        ParameterList paramList = tLog.createNewParameterList("ModuleName", SUBSYS_DB_DETAIL_NAME);
                        tLog.sendAlarm("ModuleStart", paramList);
                    }
                } else { 
                    setState(SS_PARTIAL_SERVICE);
                    if (prevState != SS_IN_SERVICE &&
                        prevState != SS_PARTIAL_SERVICE) {
                        ParameterList paramList = tLog.createNewParameterList("ModuleName", SUBSYS_DB_DETAIL_NAME);
                        tLog.sendAlarm("ModuleStart", paramList);
                    }
                }
         }
        tLog.trace("SS_EDBS::Checked the connectivity for all the DSNs");
    } // checkConnectivity

    /**
     * Returns true when the DSN is unusable. A pooled connection that tests good goes straight
     * back. One that tests bad triggers a direct-connection test, and if that succeeds the data
     * source is reset.
     */
    private synchronized boolean checkConnectivityForDSN(String dsn, EDBSDataSource ds) {
        boolean isBad = false;
        EDBSConnection con = null;
        this.ds = ds;
        tLog.trace("SS_EDBS::checkConnectivityForDSN: "+ dsn);
        con = checkoutConnection(dsn);
        if (con != null) {
            isBad = con.isBadConnection();
            if(!isBad) {
                checkinConnection(con);
            }
            else {
                isBad = getDirectConnection();
                if (!isBad) {
                    try {
                        ds.resetDSN();
                    } catch (WFSubsystemException e) {
                        e.printStackTrace();
                        tLog.trace("Failed to get reset DSN", e);
                        isBad = true;
                    }
                }
                else {
                    tLog.trace("Failed to get direct connection");
                    isBad = true;
                }
            }
        }

        // When no pooled connection could be checked out, or every pooled connection is in use,
        // the result is decided by a direct connection alone, overriding any earlier result.
        if (con == null || ds.getMaxDBConnections() == ds.getNumActiveConnections()) {
            isBad = getDirectConnection();
        }
        tLog.trace("Leaving method checkConnectivityForDSN: isBadConnection returns :: " + isBad);
        return isBad;
    }// checkConnectivityForDSN

    /**
     * Re-reads the tuning values whenever the properties file changes. New login timeouts apply to
     * data sources created afterwards and to later direct tests.
     */
    public synchronized void update(ObservableProperties config) {
        readLocalProperties(config);
    } // update

    public synchronized int getSubsystemEDBSLoginTimeout() {
        return loginTimeout;
    } // getSubsystemEDBSLoginTimeout

    /**
     * Observer failures are ignored.
     */
    public synchronized void failure(ObservableProperties config) {
    } // failure

    /**
     * Test for the issued connection still being valid
     * 
     * @return True if the connection is bad, false if not
     */
    public static boolean isBadConnection(Connection c)
    {
      boolean isBad = true;
      
      try
      {
        // A null connection counts as bad, because verifyConnection returns false for it; any
        // exception also counts as bad.
        isBad = ! (verifyConnection(c));
      } // try
      catch (Exception ex)
      {
        if (tLog.isDebugTraceEnabled())
          tLog.trace("Execption caught ", ex);
        isBad = true;
      } // catch

      return isBad;
    }// isBadConnection

    /**
     * Fetching the schema list forces a real round trip to the database; an SQLException is passed
     * to the caller.
     */
    private static boolean verifyConnection(Connection c) throws SQLException {
        if (c == null)
            return false;

        DatabaseMetaData m = c.getMetaData();
        ResultSet rs = m.getSchemas();
        rs.close();
        return true;
    } // verifyConnection
    
    /**
     * Goes through the registered remote object rather than testing locally. Any lookup or remote
     * failure is printed to standard error and yields false.
     */
    public static boolean testConnection(String driverClass, String url, String user, String password){
        boolean isValidConn = false;
        try{
            Registry registry = Services.getServices().getRegistry();
            RemoteSubsystemEDBS remoteEdbs = (RemoteSubsystemEDBS) registry.lookup("com.cisco.wf.subsystems.edbs.RemoteSubsystemEDBS");
            isValidConn = remoteEdbs.testConnection(driverClass, url, user, password);
        }catch(Exception e){
            System.err.println("SS_EDBS::Error when connecting to the registry to retrieve the EDBS RMI object");
            e.printStackTrace();
            isValidConn = false;
        }
        return isValidConn;
    }//testConnection
    
    /**
     * The driverClass argument is used both to look up the driver config and as the class to load.
     * The jar path comes from the local node config, not from the static installPath. Each failure
     * is wrapped in a JDBCDriverException.
     */
    public static boolean testConnectionInEng(String driverClass, String url, String user, 
                                    String password) throws JDBCDriverException {
        tLog.trace("SS_EDBS::testConnectionInEng "+ url);
        try{
            JdbcDriverConfig driverConfig = JdbcDriverConfig.getDriverInfo(driverClass);
            String driverJar = driverConfig.getDriverjar();
            // find driver lib dir
            NodeConfig nodeConfig = NodeConfig.getNodeConfig(Cluster.getCluster().getLocalNode().getId());
            String nodeInstallPath = nodeConfig.getInstallPath();
            String jarFile = nodeInstallPath+File.separator+
                    JdbcDriverDir+File.separator+driverJar;
            tLog.trace("SS_EDBS::testConnInEng::jar file picked - "  + jarFile + " driver class - "+driverClass);
            if ( JDBCJarLoader.loadJDBCDriver(nodeInstallPath+File.separator+
                    JdbcDriverDir+File.separator+driverJar, driverClass ))  {
                // No login timeout is set here. DriverManager's timeout is global, so this uses
                // the value last set, for example by getDirectConnection.
                Connection c = DriverManager.getConnection(url, user, password);
                boolean result;
                try {
                    result = verifyConnection(c);
                } finally {
                    // The test connection is closed even when verification throws.
                    c.close();
                }
                
                return result;
            } else {
                throw new JDBCDriverException("testConnection-Error loading driver to classpath");
            } 
        }catch(SQLException se){
            throw new JDBCDriverException("SQLException:testConnection-Error accessing DB",se);
        }catch(ClassNotFoundException cfe){
            throw new JDBCDriverException("ClassNotFoundException:testConnection-Error reading node config",cfe);
        }catch(ConfigException ce){
            throw new JDBCDriverException("ConfigException:testConnection-Error reading node config",ce);
        }catch (IOException ioe) {
            throw new JDBCDriverException("ConfigException:testConnection-Error reading node config",ioe);
        }
    }//testConnection
    
    /**
     * Opens a connection outside the pool using the url and credentials of the data source in
     * this.ds. It returns true when the connection cannot be made or fails verification.
     */
    private boolean getDirectConnection() {
        Connection c = null;
        boolean isBad = false;
        try 
        {
            tLog.trace("Trying to get a direct connection");
            // Sets the JVM-wide DriverManager login timeout, which also affects other
            // DriverManager connections made afterwards.
            DriverManager.setLoginTimeout(loginTimeout);
            c = DriverManager.getConnection(ds.getUrl(), ds.getUserID(), ds.getPassword());
            isBad = isBadConnection(c);
            c.close();
            tLog.trace("isBadConnection returns :: " + isBad);
        } 
        catch(Exception e) 
        {
            if (tLog.isDebugTraceEnabled())
                tLog.trace("Execption caught ", e);
            tLog.trace("Failed to get direct connection");
            isBad = true;
        }
        return isBad;
    }
    
} //SubsystemEDBS
