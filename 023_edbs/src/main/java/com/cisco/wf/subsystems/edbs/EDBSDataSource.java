package com.cisco.wf.subsystems.edbs;

import com.cisco.services.alarm.ParameterList;
import com.cisco.wfapi.WFTracingLog;
import com.cisco.wfapi.subsystem.WFSubsystemException;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.dbcp.BasicDataSource;

/**
 * The <code>EDBSDataSource</code> class encapsulates a database connection pool for a specific dsn.
 * 
 */
public class EDBSDataSource
{
   /**
    * Shared by every instance and reassigned by each full constructor; the no-argument constructor
    * does not set it.
    */
   private static WFTracingLog tLog = null;

   private String     dsn               = null;
   private String     userID            = null;
   private String     password          = null;
   private int        maxDBConnections  = 0;
   private String     url               = null;
   private String     driverid          = null;
   private BasicDataSource ds           = null;
   private int        granted           = 0;
   private int        denied            = 0;
   private int        timeout           = 0;


   /**
    * Leaves every field at its default, so ds stays null; only the other constructor builds the
    * pool.
    */
   public EDBSDataSource()
   {
   }


   /**
    * Constructor for EDBSDataSource class.
    * 
    * @param dsn
    *        The database source name.
    * @param dbInfo
    *        The database credential information. 
    * @param timeout
    *        Connection timeout in seconds.
    * @throws WFSubsystemException
    */
   public EDBSDataSource(String dsn, DBInfo dbInfo, int timeout) throws WFSubsystemException
   {
      // The log must be set before the alarm and trace calls below use it.
      tLog = SubsystemEDBS.getTracingLog();
      this.dsn    = dsn;
      this.userID = dbInfo.getUsername();
      this.password = dbInfo.getPassword();
      this.maxDBConnections = dbInfo.getMaxConnection();
      this.url = dbInfo.getUrl();
      this.driverid = dbInfo.getJdbcDriverId();
      this.timeout = timeout;

      ParameterList parameterList = tLog.createNewParameterList("DSN_NAME",dsn);
      parameterList.addParameter("MAX_DB_CONNECTIONS",Integer.toString(maxDBConnections));
      tLog.sendAlarm("CREATING_NEW_SET_OF_DB_CONNECTIONS",parameterList);
      tLog.trace("DB credentials :: " + dbInfo.toString());
      // Runs last because it reads the url, credentials, limit and timeout assigned above.
      initDataSource();
   }


   /**
    * Method used to update database credential information. 
    * 
    * @param dbInfo
    *        The database credential information.
    */
   public void updateDBInfo (DBInfo dbInfo)
   {
      this.userID = dbInfo.getUsername();
      this.password = dbInfo.getPassword();
      this.maxDBConnections = dbInfo.getMaxConnection();
      tLog.trace("DB credentials [update] :: [" + userID + ',' + "****" + ',' + maxDBConnections + ']');
      // Adjusts the live pool in place without rebuilding it; url and driver id keep their old
      // values, and maxIdle is not recomputed from the new limit.
      ds.setMaxActive(maxDBConnections);
      ds.setUsername(userID);
      ds.setPassword(password);
   }


   /**
    * Used to remove database pool and source name. 
    */
   public void destroyResources()
   {

      try
      {
          ds.close();
      }
      catch(Exception ex)
      {
          // getDSN() is called before the fields are cleared, so the log still names the source.
          tLog.trace("Exception: "+ex.toString()+" Error destroying datasource for DSN : "+getDSN(), ex);
      }
      // After this, getDSN() returns null and getMaxDBConnections() returns 0.
      dsn         = null;
      userID      = null;
      password    = null;
      url         = null;
      maxDBConnections = 0;
   }


   /** 
    * Retrives the DSN.
    * 
    * @return String
    */
   public String getDSN()
   {
      return this.dsn;
   }

   
   /**
    * Initializes datasource.
    * 
    */
   private void initDataSource()
   {
      // Failures are only traced and never thrown, so ds may be left partly configured.
      try
      {
          tLog.trace("Creating BasicDataSource for DSN " + dsn);
          ds = new BasicDataSourceImpl();
          ds.setUrl(url);
          // The pool expects milliseconds; a timeout of 30 seconds becomes 30000.
          ds.setMaxWait(timeout * 1000);
          tLog.trace("EDBS connetion max wait set to " + timeout + " seconds");
          ds.setMaxActive(maxDBConnections);
          // Integer division: a limit of 10 keeps 2 idle connections, and any limit below 4 keeps
          // none.
          ds.setMaxIdle(maxDBConnections/4);
          tLog.trace("userID : " + userID + " -- pwd : " + "****");
          ds.setUsername(userID);
          ds.setPassword(password);
      }
      catch (Exception ex)
      {
          tLog.trace("Exception during intializing the DSN " + dsn, ex);
      }
   }

   /**
    * Retrieves userID.
    * 
    * @return String
    */
   public String getUserID()
   {
       return this.userID;
   }
   
   /**
    * Retrieves password.
    * 
    * @return String
    */
   public String getPassword()
   {
       return this.password;
   }


   /**
    * Used to assign password.
    * Called internally.
    * @param pw
    */
   private void putPassword(String pw)
   {
       this.password = pw;
   }

   
   /**
    * Retrieves the maximum number of database connections allocated for this dsn specified.
    * 
    * @return int
    */
   public int getMaxDBConnections()
   {
       return this.maxDBConnections;
   }
    
   
   /**
    * Retrieves the number of active connections allocated for this dsn specified.
    * 
    * @return the number of connections that are currently in use.
    */
   public int getNumActiveConnections()
   {
       return this.ds.getNumActive();
   }


   /**
    * Retrives the JDBC URL.
    * 
    * @return String
    */
   public String getUrl()
   {
       return this.url;
   }

   /**
    * Retrieves the JDBC driver id.
    * 
    * @return String
    */
   public String getDriverid()
   {
       return this.driverid;
   }

   
   /**
    * Method to retrieve (an active) connection from pool.
    * 
    * This method can return null, whereby the calling code <b>must</b> account 
    * for such a possibility.
    * 
    * @throws SQLException
    * @return com.cisco.wf.subsystems.edbs.EDBSConnection
    */
   public EDBSConnection checkoutConnection() throws java.sql.SQLException
   {
       // state 3: subsystem out of service
       if(SubsystemEDBS.instance().getState()==3)
       {
            // Requests refused while the subsystem is out of service still count toward the denied
            // statistic.
            denied++;
            tLog.trace("Denying connection as WFSubsytem is out of service. Returning null ...");
            return null;
       }
       tLog.trace("EDBS Subsystem is initialized properly......");
       Connection conn = null;

       tLog.trace("EDBS_DS:MaxActive cnxs: " + ds.getMaxActive());
       tLog.trace("EDBS_DS:NumActive cnxs: " + ds.getNumActive());

       tLog.trace("EDBS_DS:Connection request IN {");

       // A pool already at its limit gives null at once instead of waiting up to maxWait.
       if (ds.getNumActive() < ds.getMaxActive())
       {
           conn = ds.getConnection();
           if(conn==null)
           {
               tLog.trace(" Retuning null Connection...");
               denied++;
               return null;
           }
           else
           {
               // Only connections actually handed out count as granted; resetDBStats() zeroes both
               // counters.
               granted++;
           }
           tLog.trace("EDBS_DS:Connection request OUT } "+conn);
           return new EDBSConnection(this, conn);
       }
       else
       {
           tLog.trace("EDBS_DS:Connection request OUT } - No connections available");
           denied++;
           return null;
       }
   }

   /**
    * Method to checkin a database connection to pool
    *
    * @param eCon
    */
   public void checkinConnection(EDBSConnection eCon)
   {
       // Return to the pool is delegated entirely to the wrapper.
       eCon.checkin();
   }


    /**
    * Method to retrieve db connection stats.
    * 
    * @return DBStatisticsInfo
    */
    public DBStatisticsInfo getDBStatistics()
    {
       tLog.trace("EDBS_DS:getDBStatistics -- IN ");
       
       int busyConns = ds.getNumActive();
       // Idle connections count as available, so a limit of 20 with 5 busy reports 15.
       int availableConns = ds.getMaxActive() - busyConns;
       
       tLog.trace("Avaliable Conns : " + availableConns + " - Busy Conns : " + busyConns);
       tLog.trace("MaxActive : " + ds.getMaxActive() + " - NumActive : " + ds.getNumActive() + " - NumIdle : " + ds.getNumIdle());
       tLog.trace("EDBS_DS:getDBStatistics -- OUT ");
       
       return new DBStatisticsInfo(dsn, availableConns, busyConns, granted, denied);
    }


   
   /**
    * Resets database connections.
    *
    */
   public void resetConnections()
   {
      try
      {
         // Any failure is traced and swallowed, so callers are never told the reset failed.
         resetDSN();
      }
      catch (Exception ex)
      {
         tLog.trace("Exception while trying to reset connections",ex);
      }

   }
   
   /**
    * Reset datasource.
    * 
    * This method forces the closing of the existing database pool
    * followed by a reinitialization of the dsn and database pool.
    * 
    * @throws WFSubsystemException
    */
   public void resetDSN() throws WFSubsystemException
   {
      try
      {
          // The old pool is closed before the new one is built, and a close failure does not stop
          // the rebuild.
          ds.close();
      }
      catch(Exception ex)
      {
          tLog.trace("Exception: "+ex.toString()+" Error destroying datasource for DSN : "+ dsn + " while resettting connections", ex);
      }

      tLog.trace(" creating a new set of connections for " + this.dsn);
      tLog.trace(" connections:  " + this.maxDBConnections);

      ParameterList parameterList = tLog.createNewParameterList("DSN_NAME",dsn);
      parameterList.addParameter("MAX_DB_CONNECTIONS",Integer.toString(maxDBConnections));
      tLog.sendAlarm("CREATING_NEW_SET_OF_DB_CONNECTIONS",parameterList);
      try
      {
         // The new pool takes the current field values, including credentials changed by
         // updateDBInfo().
         initDataSource();
      }
      catch(Exception ex)
      {
         if(tLog.isDebugTraceEnabled())
            tLog.trace("Execption caught ",ex);
         throw new WFSubsystemException();
      }               
   }
   
   /**
    * Clears only the granted and denied counters; the pool and its connections are left as they
    * are.
    */
   public void resetDBStats()
   {
      denied  = 0;
      granted = 0;
   }
}
