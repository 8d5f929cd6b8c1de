/*
 * Declares the remote operations for a database subsystem: listing data sources, tables and
 * columns, reading or resetting database statistics, running test queries and updates, and trying
 * a connection.
 */
package com.cisco.wf.subsystems.edbs;

import java.util.List;
import java.util.Vector;

public interface RemoteSubsystemEDBS extends java.rmi.Remote
{
	/**
	 * Constant equal to this interface's fully qualified name.
	 */
	String SERVICE_NAME = "com.cisco.wf.subsystems.edbs.RemoteSubsystemEDBS";
	abstract public List<DataSourceInfo>  getDataSources() throws java.rmi.RemoteException;

	abstract public List<TableInfo>   getTables (String dsName) throws java.rmi.RemoteException;

	abstract public List<FieldNameInfo>    getFieldNames(String dsName, String tableName)  throws java.rmi.RemoteException;

	abstract public Vector      getDBStatistics() throws java.rmi.RemoteException;

	/**
	 * Each method can fail with RemoteException, as every remote call must declare.
	 */
	abstract public int      testSQL(String dsName, String testSQL, int queryTimeout) throws java.rmi.RemoteException;
	
	abstract public int      testSQLUpdate(String dsName, String sqlUpdateStmt) throws java.rmi.RemoteException;
	
	abstract public void    resetDBStats()  throws java.rmi.RemoteException;

	abstract boolean testConnection(String driverClassName, String connectString, String user, String password)
		throws java.rmi.RemoteException;
}
