/*
 * Lets an admin screen run SQL against a call-detail table and page through the results as
 * comma-separated text. initDB must run first: it checks that cluster config can be loaded, opens
 * a connection and one statement kept in fields, and reads the table's column names into
 * queryFormat for getQueryFormat. executeHrQuery runs a caller's SQL on that statement and hands
 * the result set to processResultSet, which cuts out the requested row window and counts the
 * total. destroyDB and finalize close the connection.
 */
package com.cisco.wf.admin.hrquery;

import com.cisco.cluster.Cluster;
import com.cisco.config.ConfigException;
import com.cisco.crs.cluster.config.ClusterSpecificConfig;
import com.cisco.database.Database;
import com.cisco.database.util.DBException;
import com.cisco.log.Log;
import com.cisco.wf.admin.AppAdminLog;
import com.cisco.wf.admin.Constants;
import com.cisco.wf.admin.Mnemonics;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class DBAccess implements Constants,Mnemonics
{
	/**
	 * Opened by initDB and reused by every later query until destroyDB or finalize closes it.
	 */
	private Connection dbCon;
	private String driverName = "sun.jdbc.odbc.JdbcOdbcDriver";
	/**
	 * While this is null, executeHrQuery does nothing and returns null.
	 */
	private Statement stmt;
	/**
	 * Comma-separated column names; null until initDB succeeds, so getQueryFormat then shows
	 * "null".
	 */
	String queryFormat;
	private static final String DSN_APPADMIN = "dsn_cra_madm";
	/**
	 * processResultSet returns null when a query matches more rows than this.
	 */
	private static final int MAXRECORDCOUNT = 200;
	private Log log = null;

	public DBAccess()
	{
		log = AppAdminLog.getLog();
	}

	public String getQueryFormat()
	{
		return "SELECT " + queryFormat + " FROM ContactCallDetail [WHERE condition]";
	}

	/**
	 * Returns false when the cluster config, connection or statement comes back null; throws
	 * ConfigException when the config cannot be loaded and DBException for any later failure,
	 * after closing the connection.
	 */
	public boolean initDB() throws DBException, ConfigException
	{
		boolean initialized = false;
		ClusterSpecificConfig csc = null;

		try
		{
			//Get the cluster config object
			csc = ClusterSpecificConfig.getClusterSpecificConfig();
		}
		catch (ConfigException ce)
		{
			log.log("CONFIG_FAIL",
				new Object[] {"initDB():unable to obtain " + ClusterSpecificConfig.class.getName(), ce});
			throw ce;
		}
		catch (ClassNotFoundException cnfe)
		{
                	log.log("CONFIG_FAIL", new Object[] {"initDB():unable to obtain "
                		                        + ClusterSpecificConfig.class.getName(), cnfe});
                        throw new ConfigException("initDB():unable to obtain "
                		+ ClusterSpecificConfig.class.getName(), cnfe);

		}
		catch (IOException ioe)
		{
                	log.log("CONFIG_FAIL", new Object[] {"initDB():unable to obtain "
                		                        + ClusterSpecificConfig.class.getName(), ioe});
			throw new ConfigException("initDB():unable to obtain "
			    + ClusterSpecificConfig.class.getName(), ioe);
		}

		if (csc == null)
		{
			return false;
		}

		String dsn_name = "dsn_cra";

		try
		{
			// The serviceability service uses the AppAdmin DSN
			if (Cluster.getCluster().getLocalService().getName().equals("Cisco Unified CCX Serviceability"))
			{
				dsn_name = DSN_APPADMIN;
			}
			dbCon = Database.getConnection("CRS Config Datastore");
			log.log("CONFIG_FAIL", new Object[] {"initDB():Connection failed"});
			if (dbCon == null)
			{
				return false;
			}
			stmt = dbCon.createStatement();
			if (stmt == null)
			{
				return false;
			}
			// Applies to every later executeHrQuery call too, since they share this statement.
			stmt.setQueryTimeout(60);
			// One row is enough to get the metadata; columns A, B and C give "A, B, C".
			ResultSet rs = stmt.executeQuery("select top 1 * from ContactCallDetail");
			ResultSetMetaData rsmd;
			rsmd = rs.getMetaData();
			int colmnCount = rsmd.getColumnCount();
			StringBuffer queryFormatBuff = new StringBuffer("");
			for (int x = 1; x <= colmnCount; x++)
			{
				queryFormatBuff.append(rsmd.getColumnName(x));
				if (x != colmnCount)
				{
					queryFormatBuff.append(", ");
				}
			}
			rs.close();
			queryFormat = queryFormatBuff.toString();

			initialized = true;

			return initialized;
		}
		catch (SQLException e)
		{
			// Closes the connection before rethrowing so a failed init does not keep it open;
			// close errors are ignored so the original cause is reported.
			try
			{
				if (dbCon != null)
				{
					dbCon.close();
				}
			}
			catch (Exception e1)
			{
				// no-op
			}

			log.log("CONFIG_FAIL", new Object[] {"initDB():database initialization failed", e});
			throw (new DBException("database initialization failed:" + e.getLocalizedMessage()));
		}
		catch (Exception e)
		{
			try
			{
				if (dbCon != null)
				{
					dbCon.close();
				}
			}
			catch (Exception e1)
			{
				// no-op
			}
			log.log("CONFIG_FAIL", new Object[] {"initDB():database initialization failed", e});
			throw (new DBException("database initialization failed:" + e.getLocalizedMessage()));
		}
	}

	public void destroyDB() throws DBException
	{
		try
		{
			if (stmt != null)
			{
				stmt.close();
				dbCon.close();
			}
		}
		catch (SQLException e)
		{
			log.log("CONFIG_FAIL", new Object[] {"destroy()", e});
			throw (new DBException(e.getLocalizedMessage()));
		}
	}

	/**
	 * Returns null when initDB has not succeeded or the query matched too many rows; SQL that
	 * yields no result set gives a list holding only an empty header and the count 0.
	 */
	public ArrayList executeHrQuery(String query,int start,int end) throws DBException
	{
		ArrayList	arrLst = null;
		String res = null;

		try
		{
			if(stmt != null)
			{
				stmt.execute(query);
				ResultSet rs = stmt.getResultSet();
				arrLst = processResultSet(rs,start,end);
				if (rs != null)
				{
					rs.close();
				}
			}
		}
		catch(SQLException e)
		{
			arrLst = null;
			log.log("CONFIG_FAIL", new Object[] {"executeHrQuery():", e});
			throw (new DBException(e.getLocalizedMessage()));
		}
		catch(DBException e)
		{
			arrLst = null;
			throw e;
		}
		return arrLst;
	}

	protected void finalize()
	{
		try
		{
			if (dbCon != null)
			{
				dbCon.close();
			}
		}
		catch (Exception e)
		{
			log.log("CONFIG_FAIL",  new Object[] {e});
		}
	}

	/**
	 * Element 0 is the header line, then one string per row in the window, then the total row
	 * count as an Integer. Rows are numbered from 1 and rows start+1 through end are kept, so
	 * start=10, end=20 keeps rows 11 to 20.
	 */
	public ArrayList processResultSet(ResultSet queryResultSet,int start,int end) throws DBException
	{
		ResultSetMetaData rsmd=null;
		int	colmnCount = 0;
		Object obj;
		StringBuffer record = new StringBuffer();
		ArrayList resultList = new ArrayList();
		long t =0;
		if (queryResultSet != null)
		{
			try
			{
				rsmd = queryResultSet.getMetaData();
				colmnCount = rsmd.getColumnCount();

				for (int x=1; x <= colmnCount; x++)
				{
					record.append(rsmd.getColumnName(x));
					if(x != colmnCount)
					{
						record.append(",");
					}
					else
					{
						record.append("\n");
					}
				}
				resultList.add(record.toString());
				int recordNo = 0;
				while(queryResultSet.next())
				{
					// The post-increment counts every row read, including the one that triggers
					// the break: with end=20, row 21 makes recordNo 21 and stops the loop.
					if (recordNo++ < start)
					{
						continue;
					}
					if (recordNo > end)
					{
						break;
					}
					record.delete(0, record.length());
					for (int cc = 1; cc <= colmnCount; cc++)
					{
						// nvarchar columns are read with getString; other types use getObject and
						// its toString.
						if (rsmd.getColumnTypeName(cc).equals("nvarchar"))
						{
							obj = queryResultSet.getString(cc);
						}
						else
						{
					    	obj =queryResultSet.getObject(cc);
						}
						// Null or empty values become " - " so each row keeps one field per
						// column.
						if (obj != null && !obj.toString().equals(""))
						{
							record.append(obj.toString());
						}
						else
						{
						    record.append(" - ");
						}
						if (cc != colmnCount)
						{
							record.append(",");

						}
						else
						{
							record.append("\n");
						}
					}
					resultList.add(record.toString());
				}
				// Count the remaining rows, up to the limit
				while(queryResultSet.next())
				{
					if(recordNo++ >= MAXRECORDCOUNT)
					{
						break;
					}
				}
				if(recordNo > (MAXRECORDCOUNT))
				{
					resultList = null;
					return resultList;
				}
				// The total is an Integer, not a String, so callers can tell it from the row
				// lines.
				Integer intTotalRecordCount = new Integer(recordNo);
				resultList.add(intTotalRecordCount);
			}
			catch (SQLException ex)
			{
				log.log("CONFIG_FAIL", new Object[] {"processResultSet():", ex});
				throw (new DBException(ex.getLocalizedMessage()));
			}
		}
		return resultList;
	}
}
