/*
 * Wraps one JDBC Connection and keeps at most one Statement, one PreparedStatement and one
 * ResultSet open on it at a time. Creating either kind of statement closes both old ones, and each
 * execution replaces the held result set, which callers read through getRs. prepareStatement must
 * precede the prepared execute methods, which reuse its statement. checkin closes everything,
 * including the connection. Failures are traced and alarmed, then rethrown.
 */
package com.cisco.wf.subsystems.edbs;

import com.cisco.services.alarm.ParameterList;
import com.cisco.wfapi.WFTracingLog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/*
* A wrapper on the JDBC Connection.  <br> This class provides a wrapper on the
* JDBC connection objects.
*/
public class EDBSConnection {

    /**
     * @.notthreadsafe
     */
    public EDBSConnection() {}

    /**
     * @.notthreadsafe
     */
    public EDBSConnection(EDBSDataSource ds, Connection conn)
        throws SQLException {
        // The log is static, so every construction reassigns the shared reference used by all
        // instances.
        tLog = SubsystemEDBS.getTracingLog();
        this.ds = ds;
        con = conn;
        // instance is a static count of constructions. The first connection gets 1, the second 2,
        // and each records its own number in instanceNo.
        instance++;
        instanceNo = instance;
    }

    /**
     * Returns the data source that owns this connection object.
     */
    public EDBSDataSource getDataSource() {
        return ds;
    }

    /**
     * Returns the instance of this connection in this server. Use this to
     * filter out per instance.
     */
    public int getInstance() {
        // Returns the counter value recorded when this connection was constructed.
        return instanceNo;
    }

    /**
     * This is the method that should be used as finally if it is used inside a
     * try catch.
     */
    public synchronized void checkin() {
        // Closes result set, then statements. If one close throws, the later ones are skipped, but
        // the finally block still closes the connection.
        try {
            if (rs != null) {
                rs.close();
            }
            if (stmt != null) {
                stmt.close();
            }
            if (pstmt != null) {
                pstmt.close();
            }
        } catch (Exception ex) {
            tLog.trace("Failed to checkin", ex);
        } finally {
            try {
                con.close();
            } catch (SQLException ex) {
                tLog.trace("Failed to close the connection", ex);
            }
        }
    }

    /**
     * Calls the underlying prepareStatement and closes any open prepared
     * statements.
     */
    public synchronized PreparedStatement prepareStatement(String sql) throws SQLException {
        try {
            tLog.trace("Creating a prepared statement for :: " + sql);
            // putPStmt closes any open Statement and PreparedStatement first, so statements
            // returned earlier by this method become unusable.
            putPStmt(sql);
            return getPStmt();
        } catch (SQLException e) {
            tLog.trace("Failed to create prepared statement.", e);
            ParameterList paramList = tLog.createNewParameterList("SQL_STATE", e.getSQLState());
            paramList.addParameter("SQL_ERROR_CODE", Integer.toString(e.getErrorCode()));
            tLog.sendAlarm("DB_CREATE_CONNECTION_FAILED", paramList);
            throw e;
        }
    }

    /**
     * Executes the SQL.
     */
    public synchronized void executeSQL(String sql, int timeout) throws SQLException {
        // A fresh Statement is made per call, and currentTimeout is reset to its driver default.
        // The timeout is set only when it differs: with default 0 and timeout 30,
        // setQueryTimeout(30) runs.
        putStmt();
        tLog.trace("EDBSCon::executeSQL:SQL Statement to be executed :: " + sql);
        try {
            if (currentTimeout != timeout) {
                stmt.setQueryTimeout(timeout);
                currentTimeout = timeout;
            }
            // Closes the previous result set before storing this one, so only the latest query's
            // rows stay readable through getRs.
            putRs(stmt.executeQuery(sql));
        } catch (SQLException e) {
            tLog.trace("Error executing the query", e);
            String sqlState = e.getSQLState();
            // Alarm parameters need a non-null value, so a missing SQL state is reported as the
            // text NULL.
            if (e.getSQLState() == null) {
                sqlState = "NULL";
            }
            ParameterList paramList = tLog.createNewParameterList("SQL_STATE", sqlState);
            paramList.addParameter("SQL_ERROR_CODE", Integer.toString(e.getErrorCode()));
            tLog.sendAlarm("EXECUTE_SQL_EXCEPTION", paramList);
            throw e;
        }
    }

    /**
     * Executes the Prepared SQL
     */
    public synchronized void executePreparedSQL(int timeout) throws SQLException {
        try {
            tLog.trace("execting the prepared statement");

            // Unlike executeSQL the prepared statement is reused, so currentPTimeout persists.
            // Repeating the same timeout skips the driver call, and a different one replaces it.
            if (currentPTimeout != timeout) {
                pstmt.setQueryTimeout(timeout);
                currentPTimeout = timeout;
            }
            putRs(pstmt.executeQuery());
        } catch (SQLException e) {
            tLog.trace("Exception: " + e.toString() +
                        " Execute Query Error.  SQL State: " +
                        e.getSQLState() + " Error Code: " + e.getErrorCode());
            String sqlState = e.getSQLState();
            if (e.getSQLState() == null) {
                sqlState = "NULL";
            }
            ParameterList paramList = tLog.createNewParameterList("SQL_STATE", sqlState);
            paramList.addParameter("SQL_ERROR_CODE", Integer.toString(e.getErrorCode()));
            tLog.sendAlarm("EXECUTE_SQL_EXCEPTION", paramList);
            throw e;
        }
    }

    /**
     * Executes the SQL update.  <br> Executes the statement which does not
     * return anything
     */
    public synchronized int executeSQLUpdate(String sql, boolean bTurnOffAutoCommit) throws SQLException {
        int count = 0;
        putStmt();

        try {
            // A new Statement was just made, so currentTimeout equals the default and this branch
            // normally does nothing.
            if (currentTimeout != defaultTimeout) {
                stmt.setQueryTimeout(defaultTimeout);
                currentTimeout = defaultTimeout;
            }
            // With bTurnOffAutoCommit, the update runs and is then rolled back, so it changes
            // nothing and only reports the affected row count. Autocommit is then restored, also
            // when executeUpdate throws.
            boolean bCommitFlag = con.getAutoCommit();
            if (bTurnOffAutoCommit) {
                con.setAutoCommit(false);
            }
            tLog.trace("EDBSCon::executeSQLUpdate:SQL Statement to be executed :: " +
                        sql + " bTurnOffAutoCommit : " + bTurnOffAutoCommit);
            try {
                count = stmt.executeUpdate(sql);
            } finally {
                if (bTurnOffAutoCommit) {
                    con.rollback();
                    con.setAutoCommit(bCommitFlag);
                }
            }
        } catch (SQLException e) {
            tLog.trace("  Exception:  " + e.toString() +
                        " ExecuteUpdate Error Occurred");
            tLog.sendAlarm(3, "EXECUTE_SQL_UPDATE_EXCEPTION", null);
            throw e;
        }
        return (count);
    }

    /**
     * Executes the prepared SQL update.  <br> Executes and does not do anything
     */
    public synchronized int executePreparedSQLUpdate(boolean bTurnOffAutoCommit) throws SQLException {
        int count = 0;
        try {
            if (currentPTimeout != defaultPTimeout) {
                pstmt.setQueryTimeout(defaultPTimeout);
                currentPTimeout = defaultPTimeout;
            }
            // Same check-only pattern as executeSQLUpdate: with the flag set, the update is rolled
            // back and the previous autocommit mode is restored even if it throws.
            boolean bCommitFlag = con.getAutoCommit();
            if (bTurnOffAutoCommit) {
                con.setAutoCommit(false);
            }
            try {
                count = pstmt.executeUpdate();
            } finally {
                if (bTurnOffAutoCommit) {
                    con.rollback();
                    con.setAutoCommit(bCommitFlag);
                }
            }
        } catch (SQLException e) {
            tLog.trace("  Exception:  " + e.toString() +
                        " ExecuteUpdate Error Occurred");
            tLog.sendAlarm(3, "EXECUTE_SQL_UPDATE_EXCEPTION", null);
            throw e;
        }
        return (count);

    }

    /**
     * Returns the internal JDBC connection
     */
    public Connection getConnection() {
        // Exposes the raw connection. Statements created on it directly are not tracked or closed
        // by checkin.
        return con;
    }

    private Statement getStmt() {
        return stmt;
    }

    private PreparedStatement getPStmt() {
        return pstmt;
    }

    /**
     * Old statements are closed best-effort: a close failure is traced and the new Statement is
     * still created. Its driver timeout becomes both default and current.
     */
    private synchronized void putStmt() throws SQLException {
        try {
            if (stmt != null) {
                stmt.close();
            }
            if (pstmt != null) {
                pstmt.close();
            }
        } catch (SQLException e) {
            tLog.trace("Failed to close existing staments", e);
        }
        stmt = con.createStatement();
        defaultTimeout = stmt.getQueryTimeout();
        currentTimeout = defaultTimeout;
    }

    /**
     * Mirrors putStmt for prepared statements, recording the driver's default timeout for the
     * prepared execute methods.
     */
    private synchronized void putPStmt(String sql) throws SQLException {
        try {
            if (stmt != null) {
                stmt.close();
            }
            if (pstmt != null) {
                pstmt.close();
            }
        } catch (SQLException e) {
            tLog.trace("Failed to close existing statement.", e);
        }
        pstmt = con.prepareStatement(sql);
        defaultPTimeout = pstmt.getQueryTimeout();
        currentPTimeout = defaultPTimeout;
    }

    /**
     * The returned set stays valid only until the next execute or checkin, which closes it.
     */
    public ResultSet getRs() {
        return rs;
    }

    private synchronized void putRs(ResultSet rSet) {
        try {
            if (rs != null) {
                rs.close();
            }
        } catch (SQLException e) {
            if (tLog.isDebugTraceEnabled()) {
                tLog.trace("Error closing result set", e);
            }
        }
        rs = rSet;
    }

    /**
     * Closes only the connection; held statements and result set are left as they are.
     */
    public synchronized void resetConnection() {
        try {
            con.close();
        } catch (SQLException ex) {
            tLog.trace("Error closing EDBS connection.", ex);
        }
    }

    /**
     * Determines if the connection allocated cannot be used.
     */
    public boolean isBadConnection() {
        // Delegates the health test for the underlying connection to SubsystemEDBS.
        return SubsystemEDBS.isBadConnection(con);
    }

    private static WFTracingLog tLog = null;
    private Connection con = null;
    private Statement stmt = null;
    private PreparedStatement pstmt = null;
    private ResultSet rs = null;

    /**
     * Placeholder values; putStmt and putPStmt overwrite both pairs with the driver's default
     * timeout as soon as a statement is created.
     */
    private int defaultTimeout = 100;
    private int currentTimeout = 100;

    private int defaultPTimeout = 100;
    private int currentPTimeout = 100;
    private EDBSDataSource ds = null;
    private static int instance = 0;
    private int instanceNo = 0;
}
