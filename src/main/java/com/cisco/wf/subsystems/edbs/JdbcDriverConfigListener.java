package com.cisco.wf.subsystems.edbs;

import com.cisco.config.Config;
import com.cisco.config.ConfigAdapter;
import com.cisco.config.ConfigEvent;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigRecordHeader;
import com.cisco.crs.edbs.JdbcDriverConfig;
import com.cisco.doc.DriverJar;
import com.cisco.services.alarm.ParameterList;
import com.cisco.wfapi.WFTracingLog;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 *	  Config listener for jdbc driver changes
 */

public class JdbcDriverConfigListener extends ConfigAdapter {

    /**
     * The header's "driverclass" value is used as the driver id when looking up the full driver
     * config.
     */
    private JDBCDriverInfo getDriverInfo(ConfigRecordHeader header) throws IOException, ConfigException, ClassNotFoundException {
        String driverid = (String) header.getObject("driverclass");

        try {
            JdbcDriverConfig driverConfig = JdbcDriverConfig.getDriverInfo(driverid);
            String driverclass = driverConfig.getDriverclass();
            String driverjar = driverConfig.getDriverjar();
            return  new JDBCDriverInfo(driverid, driverclass, driverjar);
        } catch(IOException ie) {
            throw ie;
        } catch(ConfigException ce) {
            throw ce;
        } catch (ClassNotFoundException cce) {
            throw cce;
        }
    }
    
//	  tracing log passed to constructor
    private WFTracingLog tLog = null;

//	  edbs subsystem passed to constructor
    private SubsystemEDBS edbs = null;
    
    /**
     * The directory name has a separator on both sides, so on Unix it reads "/edbsdefault/" and
     * the jar name is appended directly.
     */
    private static final String DRIVER_DIR = File.separatorChar + "edbsdefault" + File.separatorChar;
    
    /**
     * A private no-arg constructor forces both the log and the subsystem to be supplied.
     */
    private JdbcDriverConfigListener() {}
    
    /**
     *	  constructor.  Requires a tracing log and edbs subsystem
     *
     *    @param tLog a tracing log
     *    @param edbs the edbs subsystem
     */
    public JdbcDriverConfigListener(WFTracingLog tLog, SubsystemEDBS edbs) {
        // Rejecting null here means the event handlers can use both fields without checks.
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
     * $Synopsis JdbcDriverConfigListener.configCreated()$
     * $desc perfoms an action when a new JDBC driver config is created$
     *
     * @param event
     *             the <code>ConfigEvent</code> corresponding to new JDBC driver
     *             event
     * $$
     */
    public void configCreated(ConfigEvent event)
    {
        if (tLog.isDebugTraceEnabled()) {
            tLog.trace("JDBC Driver Added: "+event);
        }

        //create JDBCDriverInfo using config information
        ConfigRecordHeader header = event.getHeader();

        // Drivers in the EDBS pool are keyed by this header value.
        String drv = (String)header.getObject("driverclass");

        //add the new JDBC to edbs
        JDBCDriverInfo existing = edbs.getJdbcDriverInfo(drv);
        // A driver that is already known is left as it is; a create event never replaces it.
        if (existing == null) {
            try {
                //read the driver configuration
                JDBCDriverInfo driverInfo = this.getDriverInfo(header);

                // wait until the driver jar is synced to the file system
                refreshDriverFile(driverInfo.getJdbcJarName());
                
                tLog.trace(" Adding JDBC Driver id " + drv);
                ParameterList paramList = tLog.createNewParameterList("DRIVER_ID", drv);
                tLog.sendAlarm("ADDING_JDBC_DRIVER", paramList);
                // The driver reaches the pool only after its jar is present locally, so loading
                // from the jar path can find it.
                edbs.addToJdbcDriverPool(driverInfo);
            }
            catch(Exception e) {
                // Any failure, including a failed config read, is only traced. The driver is not
                // added and no alarm is raised.
                tLog.trace(" Exception occured while reading ConfigRecordHeader for JDBC Driver:" + e);
            }
        }
    }

    /**
     * $Synopsis JdbcDriverConfigListener.configModified()$
     * $desc perfoms an action when a JDBC driver conn object is modified$
     *
     * @param event
     *             the <code>ConfigEvent</code> corresponding to modified JDBC driver
     *             event
     * $$
     */
    public void configModified(ConfigEvent event)
    {
      if (tLog.isDebugTraceEnabled()) {
	tLog.trace("Taking no action. JDBC Driver Updated: "+event);
      }
	  
      ConfigRecordHeader header = event.getHeader();
      String drv = (String)header.getObject("driverclass");
      // Changes to a driver's class or jar do not reach the pool; they take effect only after the
      // driver is deleted and created again.
      tLog.trace(" Modifief JDBC Driver id " + drv);
      // NOT DOING ANYTHING NOW
    }

    /**
     * $Synopsis JdbcDriverConfigListener.configDeleted()$
     * $desc perfoms an action when a JDBC driver is removed$
     *
     * @param event
     *             the <code>ConfigEvent</code> corresponding to deleted JDBC driver
     *             event
     * $$
     */
    public void configDeleted(ConfigEvent event)
    {
	  
      if (tLog.isDebugTraceEnabled()) {
	tLog.trace("Data Source deleted: "+event);
      }

      ConfigRecordHeader header = event.getHeader();
      String drv = (String)header.getObject("driverclass");
      tLog.trace(" Removing Connections for Driver " + drv);
      ParameterList paramList = tLog.createNewParameterList("DRIVER_ID", drv);
      // The alarm is raised before the pool entry is removed.
      tLog.sendAlarm("REMOVING_JDBC_DRIVER", paramList);
      edbs.removeFromJdbcDriverPool(drv);
    }


    /**
     * $Synopsis JdbcDriverConfigListener.configRefresh()$
     * $desc perfoms an action when a JDBC driver conn object is refreshed;
     * treated like an update$
     *
     * @param event
     *             the <code>ConfigEvent</code> corresponding to refreshed JDBC driver
     *             event
     * $$
     */
    public void configRefresh(ConfigEvent event)
    {
      // Refreshing one driver therefore does nothing beyond the trace in configModified.
      this.configModified(event);
    }


    /**
     * $Synopsis JdbcDriverConfigListener.configRefreshAll()$
     * $desc perfoms an action when all JDBC driver conn objects are refreshed$
     *
     * @param event
     *             the <code>ConfigEvent</code> corresponding to refreshAll JDBC driver
     *             event
     * $$
     */
    public void configRefreshAll(ConfigEvent event)
    {
      if (tLog.isDebugTraceEnabled()) {
	    tLog.trace("Refresh all data sources: "+event);
      }

      try {
	    // Read in all JDBC driver configurations
	    Config[] configs = JdbcDriverConfig.getAllDriverInfo();
	
	    // add drivers not yet known; existing ones are left unchanged
	    Vector newDriverIds = new Vector(configs.length > 0 ? configs.length : 10);
	    // New ids are added after their jars sync; ids that are already known keep their existing
	    // entries.
	    for (int ii=0; ii < configs.length; ii++) {
		JDBCDriverInfo driverInfo = JDBCDriverInfo.convert((JdbcDriverConfig)configs[ii]);	
		String drvid = driverInfo.getDriverid();
		
		JDBCDriverInfo existing = edbs.getJdbcDriverInfo(drvid);
		
 		if (existing == null) {
 		    // wait until the driver jar is synced to the file system
 		    refreshDriverFile(driverInfo.getJdbcJarName());
 		    
 		    tLog.trace(" Adding New JDBC Drier " + drvid);
 		    ParameterList paramList = tLog.createNewParameterList("DRIVER_ID", drvid);
 		    tLog.sendAlarm("ADDING_JDBC_DRIVER", paramList);
 		    edbs.addToJdbcDriverPool(driverInfo);
 		}
 		else {
 		    tLog.trace(" Will not modify JDBC Drier " + drvid);
 		}
 		// Every configured id is recorded, new or existing, so the second pass removes only ids
 		// missing from the config.
 		newDriverIds.addElement(drvid);
	    }

	    // remove drivers that are no longer configured
	    Enumeration oldDriverIds = edbs.getJdbcDrivers();
	    // An exception in the first pass skips this removal pass entirely, while drivers added
	    // before the failure stay in the pool.
	    while (oldDriverIds.hasMoreElements()) {
		String drvid = (String)oldDriverIds.nextElement();
		if (!newDriverIds.contains(drvid)) {
		    tLog.trace(" Removing Connections for JDBC Driver id: " + drvid);
		    ParameterList paramList = tLog.createNewParameterList("DRIVER_ID", drvid);
		    tLog.sendAlarm("REMOVING_JDBC_DRIVER", paramList);
		    edbs.removeFromJdbcDriverPool(drvid);
		}
	    }
      }
      catch(ConfigException ce) {
                tLog.trace(" Exception occurred in refresh JDBC Drivers: ", ce);
                tLog.sendAlarm("EXCEPTION_IN_REFRESH_JDBC_DRIVERS", null);
      }
      catch(IOException ioe) {
                tLog.trace(" Exception occurred in refresh JDBC Drivers: ", ioe);
                tLog.sendAlarm("EXCEPTION_IN_REFRESH_JDBC_DRIVERS", null);
      }
      catch(ClassNotFoundException cnfe) {
                tLog.trace(" Exception occurred in refresh JDBC Drivers: ", cnfe);
                tLog.sendAlarm("EXCEPTION_IN_REFRESH_JDBC_DRIVERS", null);
      }
    }
    
    private void refreshDriverFile(String driverJar) {
        // A null jar name skips the wait, and the caller continues immediately.
        if(null != driverJar) {
            com.cisco.file.File file = new com.cisco.file.File(DriverJar.class, DRIVER_DIR + driverJar);
            File fsFile = file.getLocalFile();
            
            tLog.trace("Waiting for driver jar " + driverJar + " to be synced to the file system");
            
            try {
                // poll every second until the local copy exists with the full length
                while(fsFile == null || 
                        !fsFile.exists() || 
                        file.length() != fsFile.length())
                { 
                    Thread.sleep(1000);
                    fsFile = file.getLocalFile();
                }
            }
            catch (Exception e) {
                // An interrupt or any other exception ends the wait early, and the caller still
                // goes on to add the driver.
                tLog.trace("Exception occurred while waiting for syncThread to sync driver jar to file system: ", e);
            }
            
            tLog.trace("Out of waiting loop: driver jar " + driverJar + " exists in the file system");
        }
    }
}
