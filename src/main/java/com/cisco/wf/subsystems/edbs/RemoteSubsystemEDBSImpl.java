/*
 * Answers remote database-inspection calls by working through the SubsystemEDBS singleton. Most
 * methods check out a pooled EDBSConnection for a data source name, read JDBC metadata or run a
 * statement, then check the connection back in. On an SQLException the connection is reset instead
 * of checked in, while other exceptions check it back in. Failures are traced and raised as named
 * alarms. Most of them yield null, zero, or an empty or partial list rather than an exception. The
 * static tracing log is set by the constructor, so an instance must be built before any method
 * runs.
 */
package com.cisco.wf.subsystems.edbs;

import com.cisco.services.alarm.ParameterList;
import com.cisco.wfapi.WFTracingLog;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

public class RemoteSubsystemEDBSImpl extends AbstractRemoteSubsystemEDBS
{
	private static final long serialVersionUID = -1L;
	/**
	 * Shared by all instances and reassigned by every constructor call; it stays null until the
	 * first instance exists, and every method traces through it.
	 */
	private static WFTracingLog  tLog = null;

	public RemoteSubsystemEDBSImpl() throws java.rmi.RemoteException
	{
		super();
		tLog = SubsystemEDBS.getTracingLog();
	}

	/**
	 * Walks every data source name, checks out a connection for each and records the name with the
	 * product name the JDBC driver reports. A name whose connection can't be obtained is alarmed
	 * and skipped; a metadata failure also skips the name after checking its connection in.
	 * Returns null only when getDSNs gives no enumeration, so an empty list means no name produced
	 * an entry.
	 */
	public List<DataSourceInfo> getDataSources() throws java.rmi.RemoteException
	{
		SubsystemEDBS       eSub = SubsystemEDBS.instance();
		EDBSConnection   eCon = null;
		Connection        con = null;
		DatabaseMetaData dbmd = null;
		List<DataSourceInfo> result = new ArrayList<DataSourceInfo>(5);
		Enumeration dsns = null;

		tLog.trace( " RMI getDataSources invoked");

		dsns = eSub.getDSNs();
		if (dsns == null) {
			tLog.trace( " RMI getDataSources Invoked, but no Datasources found.");
			tLog.sendAlarm("NO_DATASOURCES_FOUND", null);
			return null;
		}
		
		while( dsns.hasMoreElements()) {
		    // Makes a separate String copy of the enumerated name; the cast relies on the
		    // enumeration holding Strings.
		    String dsn = new String((String) dsns.nextElement());

		    try {
			eCon = eSub.checkoutConnection(dsn);
	                if (eCon == null) {
	                        tLog.trace(" RMI Server Failed to obtain DB connection to : " + dsn );
	                	ParameterList paramList  = tLog.createNewParameterList("DSN_NAME",dsn);
	        		tLog.sendAlarm("ERROR_IN_CREATING_NEW_CONNECTION", paramList);
				// Nothing was checked out, so the loop moves on without a check-in.
				continue;
                	}
                	con = eCon.getConnection(); 
        		dbmd = con.getMetaData();
			String dbmsName = dbmd.getDatabaseProductName();
			result.add(new DataSourceInfo(dsn, dbmsName));
        	}
		catch(Exception e)
		{
        		tLog.trace(" RMI Server getMetaData failed with exception: ", e);
        		tLog.sendAlarm("RMI_SERVER_GET_METADATA_FAILED",null);
			// Returns the connection to the pool before going on to the next name.
			eSub.checkinConnection(eCon);
			continue;
		}
		eSub.checkinConnection(eCon);
		}
		return result;

	}

	/**
	 * Lists the tables the driver reports for one data source as name and type pairs. Returns null
	 * if no connection can be checked out. On a later failure it returns the rows collected so
	 * far, which is empty if the failure came before any rows were read.
	 */
	public List<TableInfo>  getTables(String dsn) throws java.rmi.RemoteException
	{
		SubsystemEDBS       eSub = SubsystemEDBS.instance();
		EDBSConnection   eCon = null;
		Connection        con = null;
		DatabaseMetaData dbmd = null;
		List<TableInfo>  result = new ArrayList<TableInfo>(5);
		ResultSet         rs = null;

		if ( tLog.isDebugTraceEnabled()) {
			tLog.trace( " RMI getTables invoked");
		}

		try 
		{
			eCon = eSub.checkoutConnection(dsn);
	                if (eCon == null) {
				tLog.trace(" RMI Server Failed to obtain DB Connection to : " + dsn );
	               		ParameterList paramList  = tLog.createNewParameterList("DSN_NAME",dsn);
	        		tLog.sendAlarm("ERROR_IN_CREATING_NEW_CONNECTION", paramList);
				return null;
			}
			con = eCon.getConnection(); 
			dbmd = con.getMetaData();
			rs = dbmd.getTables(null, null,null, null); // All tables
		} 
		catch (SQLException se)
		{
			tLog.trace(" RMI Server getMetaData failed.  SQLException: " + se.toString() +
				" SQLState:  " + se.getSQLState() +
				" SQLErrorCode:  " + se.getErrorCode());
        		ParameterList paramList  = tLog.createNewParameterList("SQL_STATE",se.getSQLState());
        		paramList.addParameter("SQL_ERROR_CODE", Integer.toString(se.getErrorCode()));
        		tLog.sendAlarm("EXECUTE_SQL_EXCEPTION", paramList);
			// An SQLException resets the connection rather than checking it in.
			eCon.resetConnection();
        		try{if (rs != null) {rs.close();}}	catch (SQLException se1)
			{
				tLog.trace(" RMI Server getMetaData failed.  SQLException while closing resultSet: " + se1.toString() +
					" SQLState:  " + se1.getSQLState() +
					" SQLErrorCode:  " + se1.getErrorCode());
			}
			return result;
		}
		catch (Exception e)
		{
        		tLog.trace(" RMI Server getMetaData failed with exception: ", e);
        		tLog.sendAlarm("RMI_SERVER_GET_METADATA_FAILED",null);
			eSub.checkinConnection(eCon);
	        	try{if (rs != null) {rs.close();}}	catch (SQLException se1)
			{
				tLog.trace(" RMI Server getMetaData failed.  SQLException while closing resultSet: " + se1.toString() +
					" SQLState:  " + se1.getSQLState() +
					" SQLErrorCode:  " + se1.getErrorCode());
			}
			return result;
		}
		// Rows are read in a second try block so that failures while iterating raise their own
		// alarm, separate from metadata failures.
		try {
			while (rs.next()) 
			{
				String tableName = rs.getString("TABLE_NAME");
				String tableType = rs.getString("TABLE_TYPE");
        			result.add(new TableInfo(tableName,tableType) );
			}
			// On success the connection is checked in first, then the result set is closed.
			eSub.checkinConnection(eCon);  
         		try{if (rs != null){ rs.close();}}	catch (SQLException se1)
			{
				tLog.trace(" RMI Server getMetaData failed.  SQLException while closing resultSet: " + se1.toString() +
					" SQLState:  " + se1.getSQLState() +
					" SQLErrorCode:  " + se1.getErrorCode());
			}
			return result;
		} 
		catch (SQLException se) 
		{
			tLog.trace(" RMI Server getTable failed.  SQLException: " + se.toString() +
				" SQLState:  " + se.getSQLState() +
				" SQLErrorCode:  " + se.getErrorCode());
        		ParameterList paramList  = tLog.createNewParameterList("SQL_STATE",se.getSQLState());
        		paramList.addParameter("SQL_ERROR_CODE", Integer.toString(se.getErrorCode()));
        		tLog.sendAlarm("EXECUTE_SQL_EXCEPTION", paramList);
			eCon.resetConnection();
         		try{if (rs != null){ rs.close();}}	catch (SQLException se1)
			{
				tLog.trace(" RMI Server getMetaData failed.  SQLException while closing resultSet: " + se1.toString() +
					" SQLState:  " + se1.getSQLState() +
					" SQLErrorCode:  " + se1.getErrorCode());
			}
			return result;
		}
		catch(Exception e)
		{
			tLog.trace(" RMI Server Processing ResultSet failed with exception: ", e);
			tLog.sendAlarm("RMI_SERVER_PROCESSING_RESULTSET_FAILED",null);
			eSub.checkinConnection(eCon);
         		try{if (rs != null){ rs.close();}}	catch (SQLException se1)
			{
				tLog.trace(" RMI Server getMetaData failed.  SQLException while closing resultSet: " + se1.toString() +
					" SQLState:  " + se1.getSQLState() +
					" SQLErrorCode:  " + se1.getErrorCode());
			}
			return result;
		}
	}

	/**
	 * Lists the named table's columns as column name, driver type name and java.sql.Types code,
	 * keeping only the first row for each column name. Checkout happens outside the try block, and
	 * only a null checkout returns null. Any failure inside the try returns the columns gathered
	 * so far.
	 */
	public List<FieldNameInfo>   getFieldNames(String dsn, String table) throws java.rmi.RemoteException
	{
		List<String>  tempFieldNames = new ArrayList<String>(5);
		EDBSConnection   eCon = null;
		Connection        con = null;
		DatabaseMetaData dbmd = null;
		List<FieldNameInfo>  result = new ArrayList<FieldNameInfo>(5);
		ResultSet         rs = null;
		SubsystemEDBS       eSub = SubsystemEDBS.instance();

		if ( tLog.isDebugTraceEnabled() ) {
			tLog.trace( " RMI getFieldNames invoked");
		}

		eCon = eSub.checkoutConnection(dsn);
		if (eCon == null) {
			tLog.trace(" RMI Server Failed to obtain DB Connection to : " + dsn );
	       		ParameterList paramList  = tLog.createNewParameterList("DSN_NAME",dsn);
	        	tLog.sendAlarm("ERROR_IN_CREATING_NEW_CONNECTION", paramList);
			return null;
		}
		try {
			con = eCon.getConnection(); 
			dbmd = con.getMetaData();
			// Catalog and schema are null, so they don't narrow the search. table is a JDBC name
			// pattern, so '_' or '%' in it act as wildcards, and several tables may match.
			rs = dbmd.getColumns(null, null, table, null);
			while (rs.next()) {
        			String fieldName = rs.getString("COLUMN_NAME");
        			short dataType = rs.getShort("DATA_TYPE");
        			String typeName = rs.getString("TYPE_NAME");
				// Example: rows ID, NAME, ID give two entries; the second ID only produces a trace
				// line.
				if (!tempFieldNames.contains(fieldName)) {
					tempFieldNames.add(fieldName);
               				result.add(new FieldNameInfo(fieldName, typeName, dataType));
				}
				else
				tLog.trace(" Ignoring Duplicate column name: " + fieldName + " in table: " + table);
			}
		} catch (SQLException se) {
			tLog.trace(" RMI Server getColumns failed.  SQLException: " + se.toString() +
				" SQLState:  " + se.getSQLState() +
				" SQLErrorCode:  " + se.getErrorCode() +
				" Connection #: " + eCon.getInstance() );
        		ParameterList paramList  = tLog.createNewParameterList("SQL_STATE",se.getSQLState());
        		paramList.addParameter("SQL_ERROR_CODE", Integer.toString(se.getErrorCode()));
			paramList.addParameter("CONNECTION_NUMBER", Integer.toString(eCon.getInstance()));
        		tLog.sendAlarm("EXECUTE_SQL_EXCEPTION", paramList);
			eCon.resetConnection();
         		try{if (rs != null){  rs.close();}	}	catch (SQLException se1)
			{
				tLog.trace(" RMI Server getMetaData failed.  SQLException while closing resultSet: " + se1.toString() +
					" SQLState:  " + se1.getSQLState() +
					" SQLErrorCode:  " + se1.getErrorCode());
			}
			return result;
		}
		catch (Exception e) 
		{
			if ( tLog.isDebugTraceEnabled() ) 
				tLog.trace("Exception caught", e);

			tLog.trace(" RMI Server getColumns failed, Exception: "+e.toString()+" Connection #: " + eCon.getInstance());
             		ParameterList paramList = tLog.createNewParameterList("CONNECTION_NUMBER",Integer.toString(eCon.getInstance()));
        		tLog.sendAlarm("RMI_SERVER_GETCOLUMNS_FAILED",paramList);
			eSub.checkinConnection(eCon);
         		try{if (rs != null){  rs.close();}	} 	catch (SQLException se1)
			{
				tLog.trace(" RMI Server getMetaData failed.  SQLException while closing resultSet: " + se1.toString() +
					" SQLState:  " + se1.getSQLState() +
					" SQLErrorCode:  " + se1.getErrorCode());
			}
			return result;
	 	}
        	// Normal path: check the connection in, close the result set, and return the full
        	// list.
        	eSub.checkinConnection(eCon);
        	try{if (rs != null){  rs.close();}	} 	catch (SQLException se1)
		{
			tLog.trace(" RMI Server getMetaData failed.  SQLException while closing resultSet: " + se1.toString() +
				" SQLState:  " + se1.getSQLState() +
				" SQLErrorCode:  " + se1.getErrorCode());
		}
		return result;

	}

    	/**
    	 * Collects one statistics object per data source name, in enumeration order, from each
    	 * EDBSDataSource. A failure for one name raises an alarm and leaves that name out, so
    	 * positions in the Vector need not match positions in the name list. Returns null when
    	 * getDSNs gives no enumeration.
    	 */
    	public Vector       getDBStatistics() throws java.rmi.RemoteException {
    		Vector         result = new Vector(5);
		SubsystemEDBS eSub = SubsystemEDBS.instance();
		EDBSDataSource ds = null;
		Enumeration dsns = null;
		
		tLog.trace(" RMI getDBStatistics invoked");
		dsns = eSub.getDSNs();
		if (dsns == null) {
			tLog.trace("Get DB Statistics.  No Datasources found.");
			tLog.sendAlarm("NO_DATASOURCES_FOUND",null);
			return null;
		}
		while( dsns.hasMoreElements()) {
		    String dsn = (String) dsns.nextElement();
		    try {
			ds = eSub.getDataSource(dsn);
			result.addElement(ds.getDBStatistics());
        	    }
        	    catch(Exception e) 
		    {
			tLog.trace(" RMI Server getDBStatistics failed with Exception: ", e);
			tLog.sendAlarm("RMI_SERVER_GETSTATS_FAILED",null);
			continue;
		    }
		}
        	return result;
    	}
    
    	/**
    	 * Runs a query on a checked-out connection and counts its rows by stepping through the
    	 * result set. Example: a query returning three rows advances next() three times and
    	 * returns 3. The count is 0 for a null name or a missing connection. After a failure it is
    	 * the number of rows counted before the error.
    	 */
    	public int      testSQL(String dsn, String sqlStmt, int timeout) throws java.rmi.RemoteException {
        	SubsystemEDBS eSub = SubsystemEDBS.instance();
		EDBSConnection    eCon = null;
		ResultSet         rs = null;
		int    count = 0;

		if ( tLog.isDebugTraceEnabled() ) {
			tLog.trace( " RMI testSQL invoked");
		}

		// A null name is treated as no data source; the alarm is raised before any checkout.
		if (dsn == null) {
			tLog.trace(" No Datasources found.  Exiting.");
			tLog.sendAlarm("NO_DATASOURCES_FOUND",null);
			return count;
		}
            	try 
		{
			eCon = eSub.checkoutConnection(dsn);
    	    		if (eCon == null) 
		    	{
				if ( tLog.isDebugTraceEnabled() ) {
					tLog.trace(" RMI Server Failed to obtain DB connection to : " + dsn );
				}
				return count;
            		}
            		eCon.executeSQL(sqlStmt, timeout);
            		// The result set is taken from the EDBSConnection after executeSQL, so the
            		// connection is checked in only once every row has been counted.
            		rs = eCon.getRs();
            		while (rs.next()) count++;
            		eSub.checkinConnection(eCon);
		} 
		catch (SQLException se) 
		{
            		tLog.trace(" RMI Server executeSQL failed.  SQLException: " + se.toString() +
				" SQLState:  " + se.getSQLState() +
				" SQLErrorCode:  " + se.getErrorCode() +
				" Connection #: " +eCon.getInstance() );
        		ParameterList paramList  = tLog.createNewParameterList("SQL_STATE",se.getSQLState() );
        		paramList.addParameter("SQL_ERROR_CODE", Integer.toString(se.getErrorCode() ));
			paramList.addParameter("CONNECTION_NUMBER", Integer.toString(eCon.getInstance() ));
        		tLog.sendAlarm("EXECUTE_SQL_EXCEPTION", paramList);
			// As in the other methods, an SQLException resets the connection instead of checking
			// it in.
			eCon.resetConnection();
        	} 
		catch(Exception e) 
		{
            		tLog.trace(" Exception on testSQL : ", e);
        		tLog.sendAlarm("EXCEPTION_ON_TESTSQL",null);
			// eCon is still null if checkoutConnection itself threw, so the check-in is guarded.
			if (eCon != null) eSub.checkinConnection(eCon);
	    	}
	    	return count;
    	}
        
    	/**
    	 * Executes an update statement and returns the count from executeSQLUpdate, passing true
    	 * as its second argument. Returns 0 for a null name, a missing connection or any
    	 * exception, because count is assigned only when the call completes. Failures are handled
    	 * as in testSQL but under update-specific alarm names.
    	 */
    	public int   testSQLUpdate(String dsn, String sqlStmt) throws java.rmi.RemoteException
    	{
        	SubsystemEDBS eSub = SubsystemEDBS.instance();
		EDBSConnection    eCon = null;
		int    count = 0;

		if ( tLog.isDebugTraceEnabled() ) {
			tLog.trace( " RMI testSQLUpdate invoked");
		}

		if (dsn == null) {
			tLog.trace(" No Datasources found.  Exiting.");
			tLog.sendAlarm("NO_DATASOURCES_FOUND",null);
			return count;
		}
		try 
		{
			eCon = eSub.checkoutConnection(dsn);
    	   		if (eCon == null) 
			{
				tLog.trace(" RMI Server Failed to obtain DB connection to : " + dsn );
				return count;
            		}
			// count is assigned only when executeSQLUpdate returns normally.
			count = eCon.executeSQLUpdate(sqlStmt,true);
            		eSub.checkinConnection(eCon);
		} catch (SQLException se) 
		{
            		tLog.trace(" RMI Server  alter Columns failed.  SQLException: " + se.toString() +
				" SQLState:  " + se.getSQLState() +
				" SQLErrorCode:  " + se.getErrorCode() +
				" Connection #: " +eCon.getInstance() ); 
        		ParameterList paramList  = tLog.createNewParameterList("SQL_STATE",se.getSQLState() );
        		paramList.addParameter("SQL_ERROR_CODE", Integer.toString(se.getErrorCode() ));
			paramList.addParameter("CONNECTION_NUMBER", Integer.toString(eCon.getInstance() ));
        		tLog.sendAlarm("EXECUTE_SQL_UPDATE_EXCEPTION", paramList);
			eCon.resetConnection();
        	} 
		catch(Exception e) 
		{
            		tLog.trace(" Exception on testSQLUpdate : ", e);
        		tLog.sendAlarm("EXCEPTION_ON_TESTSQLUPDATE",null);
			if (eCon != null) eSub.checkinConnection(eCon);
            	}
	    	return count;
    	}
    
	 /**
	  * Asks each data source to reset its statistics. A failure on one name is only traced, with
	  * no alarm, and the loop continues with the remaining names.
	  */
	 public void resetDBStats()  throws java.rmi.RemoteException
	 {
		SubsystemEDBS eSub = SubsystemEDBS.instance();
    		EDBSDataSource ds = null;
		Enumeration dsns = null;
		
		tLog.trace(" RMI resetDBStats() invoked");
		dsns = eSub.getDSNs();
		// A null enumeration is the only case that raises an alarm here.
		if (dsns == null) {
			tLog.trace("Reset DB Statistics.  No Datasources found.");
			tLog.sendAlarm("NO_DATASOURCES_FOUND",null);
			return;
		}
		while( dsns.hasMoreElements()) {
		    String dsn = (String) dsns.nextElement();
		    try {
			ds = eSub.getDataSource(dsn);
			ds.resetDBStats();
        	    }
        	    catch(Exception e) 
		    {
			tLog.trace(" RMI Server resetDBStats failed with Exception: ", e);
		    }
		}
    	}

	/**
	 * Test one specific connection string.
	 */
	public boolean testConnection(String driverClassName, String connectString, String user, String password)
		throws java.rmi.RemoteException
	{
		tLog.trace("RMI-EDBS-Impl testConnection ENTER");

		boolean isValidConn = false;

		try {
			// Delegates the check to SubsystemEDBS.testConnectionInEng. A JDBCDriverException or
			// any other exception is traced and turned into false, so a failed connection and an
			// error look the same to the caller.
			isValidConn = SubsystemEDBS.testConnectionInEng(driverClassName, connectString, user, password);
		}
		catch(JDBCDriverException jdbcEx) {
			tLog.trace("RMI-EDBS-Impl testConnection jdbc error", jdbcEx);
			isValidConn = false;	
		}
		catch(Exception ex) {
			tLog.trace("RMI-EDBS-Impl testConnection unknown error", ex);
			isValidConn = false;	
		}

		tLog.trace("RMI-EDBS-Impl testConnection EXIT : " + isValidConn);
		return isValidConn;
	}
}
