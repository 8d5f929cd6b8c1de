/*
 * Wraps one JDBC connection from an EDBSDataSource together with one reusable Statement, at most
 * one PreparedStatement and the latest ResultSet, and runs queries and updates on them. Query
 * methods store their ResultSet for getRs to read. checkin closes that work and gives the wrapper
 * a fresh Statement, while destroyDBCon closes everything. Each statement keeps a default timeout,
 * taken from the driver when the statement is set, and a current timeout, so setQueryTimeout is
 * only called when the value changes. Health is checked by sending the POLLING_STMT text, either
 * on this connection or on a separate polling Statement shared per DSN in a static table; failed
 * executions mark the wrapper bad and raise alarms through the tracing log.
 */
package com.cisco.wf.subsystems.edbs;

import com.cisco.services.alarm.ParameterList;
import com.cisco.wfapi.WFTracingLog;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

public class EDBSConnection {

    /**
     * Static counter shared by every instance; it starts at 1, so the first wrapper created gets
     * instance number 1.
     */
    private static int connectionNumber = 1;

    /**
     * Synchronized on the class so two constructors running at once never get the same number;
     * post-increment returns the old value, e.g. 1, then 2 on the next call.
     */
    private static synchronized int getNextConnectionNumber() {
        return connectionNumber++;
    }

    /**
     * Maps a DSN string to its polling Statement, each on its own connection opened only for
     * polling; all access goes through the static synchronized methods below.
     */
    private static Hashtable pollStmts = new Hashtable();

    /**
     * Opens the polling connection and Statement lazily on the first check for a DSN and reuses
     * them afterwards. The 120 second timeout is set on every call. Any SQLException from
     * connecting or executing passes to the caller, where checkConnectionState reads its SQL
     * state.
     */
    private static synchronized void checkPollStmt(EDBSDataSource ds)
            throws SQLException {
        String dsn = ds.getDSN();
        Statement pollStmt = (Statement) pollStmts.get(dsn);
        if (pollStmt == null) {
            Connection c = DriverManager.getConnection(ds.getUrl(), ds
                    .getUserID(), ds.getPassword());
            pollStmt = c.createStatement();
            pollStmts.put(dsn, pollStmt);
        }
        pollStmt.setQueryTimeout(120);
        pollStmt.execute("POLLING_STMT");
    }

    /**
     * Removes the DSN entry before closing the Statement and its own connection, so the next
     * checkPollStmt for that DSN opens new ones. A null DSN leaves the table untouched.
     */
    private static synchronized void closePollStmt(EDBSDataSource ds)
            throws SQLException {
        String dsn = ds.getDSN();
        if (dsn != null) {
            Statement pollStmt = (Statement) pollStmts.remove(dsn);
            // the poll statement is shared per data source and may already be closed
            if (pollStmt != null) {
                Connection c = pollStmt.getConnection();
                pollStmt.close();
                c.close();
            }
        }
    }

    /**
     * Static and reassigned by each constructor, so all wrappers share the log most recently
     * fetched from the subsystem.
     */
    private static WFTracingLog tLog = null;

    private Connection con = null;

    private Statement stmt = null;

    private PreparedStatement pstmt = null;

    private ResultSet rs = null;

    /**
     * Only stored and read through its accessors; nothing in this class acts on it.
     */
    private boolean removePending = false;

    private EDBSDataSource dataSource = null;

    /**
     * Sequence number from getNextConnectionNumber, used to label traces and alarms.
     */
    private int instance = 0;

    /**
     * Set true by any failed execution or failed state check; cleared only by checkConnectionState
     * after a successful or tolerated poll.
     */
    private boolean badConnection = false;

    /**
     * Timeout the current Statement had when putStmt received it; the initial 100 is replaced by
     * createDBCon before any use.
     */
    private int defaultTimeout = 100;

    /**
     * Last timeout applied to stmt; comparing a requested value against it avoids a driver call
     * when nothing changes.
     */
    private int currentTimeout = 100;

    /**
     * PreparedStatement counterpart of defaultTimeout, set by putPStmt.
     */
    private int defaultPTimeout = 100;

    private int currentPTimeout = 100;

    /**
     * Start of the interval measured by getElapsedTime, first set at construction.
     */
    private long timestamp = System.currentTimeMillis();

    /**
     * Takes the tracing log before createDBCon, which traces through it. instance and dataSource
     * are assigned only after the connection opens, so a failed open uses up no instance number.
     */
    public EDBSConnection(EDBSDataSource dsource) throws Exception {
        tLog = SubsystemEDBS.instance().getTracingLog();

        try {
            createDBCon(dsource);
        }// try
        catch (Exception e) {
            throw e;
        }// catch

        instance = getNextConnectionNumber();
        dataSource = dsource;
    }// ctor

    /**
     * Opens a connection with the data source's URL and credentials and installs a fresh Statement
     * through putStmt, which records that statement's own timeout as the default. On SQLException
     * it traces, raises DB_CREATE_CONNECTION_FAILED with the SQL state and error code, and
     * rethrows.
     */
    public synchronized void createDBCon(EDBSDataSource dsource)
            throws SQLException {
        try {
            con = DriverManager.getConnection(dsource.getUrl(), dsource
                    .getUserID(), dsource.getPassword());
            putStmt(con.createStatement());
            if (tLog.isDebugTraceEnabled())
                tLog.trace(" DB Connection Success");
        }// try
        catch (SQLException e) {
            tLog.trace("Exception: " + e.toString()
                    + " DB Create Connection Failed.  SQL State: "
                    + e.getSQLState() + " Error Code: " + e.getErrorCode());
            ParameterList paramList = tLog.createNewParameterList(
                    "SQL_STATE", e.getSQLState());
            paramList.addParameter("SQL_ERROR_CODE", Integer.toString(e
                    .getErrorCode()));
            tLog.sendAlarm("DB_CREATE_CONNECTION_FAILED", paramList);
            throw e;
        }// catch
    }// createDBCon

    /**
     * Returns the wrapper to a reusable state: restores the timeout, closes the result set,
     * replaces the Statement and closes the PreparedStatement. The two try blocks are separate so
     * a failure on the Statement side still lets the PreparedStatement be closed. Errors are only
     * traced, and the finally clears pstmt and rs in every case.
     */
    public synchronized void checkin() {
        try {
            if (currentTimeout != defaultTimeout) {
                stmt.setQueryTimeout(defaultTimeout);
                currentTimeout = defaultTimeout;
            }

            if (rs != null) {
                rs.close();
            }

            stmt.close();
            // A new Statement on the same connection; putStmt re-reads its default timeout.
            putStmt(con.createStatement());
        } catch (SQLException e) {
            tLog
                    .trace(" SQL Exception occurred while closing ResultSet: "
                            + e.toString() + " SQL State: " + e.getSQLState()
                            + " Error code: " + e.getErrorCode());
        }

        try {
            if (pstmt != null) {
                if (currentPTimeout != defaultPTimeout) {
                    pstmt.setQueryTimeout(defaultPTimeout);
                    currentPTimeout = defaultPTimeout;
                }

                pstmt.close();
            }
        } catch (SQLException e) {
            tLog
                    .trace(" SQL Exception occurred while closing ResultSet: "
                            + e.toString() + " SQL State: " + e.getSQLState()
                            + " Error code: " + e.getErrorCode());
        } finally {
            pstmt = null;
            rs = null;
        }
    }// checkin

    /**
     * Closes the result set, Statement, PreparedStatement and connection in that order, then the
     * shared polling Statement for this data source. Any SQLException stops the sequence and is
     * traced and rethrown, but the finally still nulls all four references, so the wrapper needs
     * createDBCon before it can run anything again.
     */
    public synchronized void destroyDBCon() throws SQLException {
        try {
            if (currentTimeout != defaultTimeout) {
                stmt.setQueryTimeout(defaultTimeout);
                currentTimeout = defaultTimeout;
            }

            if (rs != null) {
                rs.close();
            }

            stmt.close();

            if (pstmt != null) {
                if (currentPTimeout != defaultPTimeout) {
                    pstmt.setQueryTimeout(defaultPTimeout);
                    currentPTimeout = defaultPTimeout;
                }

                pstmt.close();
            }
            con.close();

            // Closing the DSN-wide poll statement here means the next checkConnectionState for
            // this DSN, from any wrapper, opens a new polling connection.
            closePollStmt(dataSource);
        }// try
        catch (SQLException e) {
            tLog.trace("Exception: " + e.toString()
                    + " DB Connection Destroy Failure.  SQL State: "
                    + e.getSQLState() + " Error Code: " + e.getErrorCode());
            throw e;
        }// catch
        finally {
            stmt = null;
            pstmt = null;
            con = null;
            rs = null;
        }// finally
    }// destroyDBCon

    /**
     * Replaces any previous PreparedStatement, which putPStmt closes, and returns the new one for
     * the caller to bind parameters on before executePreparedSQL or executePreparedSQLUpdate. A
     * failure raises the same DB_CREATE_CONNECTION_FAILED alarm as connection creation.
     */
    public synchronized PreparedStatement prepareStatement(String query)
            throws Exception {
        try {
            putPStmt(con.prepareStatement(query));
            return getPStmt();
        } catch (SQLException sqe) {
            tLog.trace("Exception: " + sqe.toString()
                    + " DB Create Prepared Statement Failed.  SQL State: "
                    + sqe.getSQLState() + " Error Code: "
                    + sqe.getErrorCode());
            ParameterList paramList = tLog.createNewParameterList(
                    "SQL_STATE", sqe.getSQLState());
            paramList.addParameter("SQL_ERROR_CODE", Integer.toString(sqe
                    .getErrorCode()));
            tLog.sendAlarm("DB_CREATE_CONNECTION_FAILED", paramList);
            throw sqe;
        }
    }

    /**
     * Runs a query on the shared Statement and keeps its ResultSet for getRs; putRs closes the
     * previous one. The timeout is applied only when it differs: with currentTimeout 0 and timeout
     * 30, setQueryTimeout(30) runs, and a later call with 30 skips it. The 30 stays in effect
     * until checkin or another call changes it.
     */
    public synchronized void executeSQL(String sql, int timeout)
            throws Exception {
        try {
            if (currentTimeout != timeout) {
                stmt.setQueryTimeout(timeout);
                currentTimeout = timeout;
            }

            ResultSet rset = stmt.executeQuery(sql);
            putRs(rset);

        } catch (SQLException sqe) {
            // The flag is only reported through isBadConnection; resetConnection polls instead of
            // reading it.
            badConnection = true;
            tLog.trace("Exception: " + sqe.toString()
                    + " Execute Query Error.  SQL State: "
                    + sqe.getSQLState() + " Error Code: "
                    + sqe.getErrorCode());
            String sqlState = sqe.getSQLState();
            // A null SQL state becomes the text NULL so the alarm parameter always has a value.
            if (sqe.getSQLState() == null) {
                sqlState = "NULL";
            }

            ParameterList paramList = tLog.createNewParameterList(
                    "SQL_STATE", sqlState);
            paramList.addParameter("SQL_ERROR_CODE", Integer.toString(sqe
                    .getErrorCode()));
            tLog.sendAlarm("EXECUTE_SQL_EXCEPTION", paramList);
            throw sqe;
        }// catch
    }// executeSQL

    /**
     * Same flow as executeSQL but on the statement from prepareStatement, so prepareStatement must
     * be called first. Its timeout is tracked separately in currentPTimeout.
     */
    public synchronized void executePreparedSQL(int timeout) throws Exception {
        try {
            if (currentPTimeout != timeout) {
                pstmt.setQueryTimeout(timeout);
                currentPTimeout = timeout;
            }
            ResultSet rset = pstmt.executeQuery();
            putRs(rset);

        } catch (SQLException sqe) {
            badConnection = true;
            tLog.trace("Exception: " + sqe.toString()
                    + " Execute Query Error.  SQL State: "
                    + sqe.getSQLState() + " Error Code: "
                    + sqe.getErrorCode());
            String sqlState = sqe.getSQLState();
            if (sqe.getSQLState() == null) {
                sqlState = "NULL";
            }

            ParameterList paramList = tLog.createNewParameterList(
                    "SQL_STATE", sqlState);
            paramList.addParameter("SQL_ERROR_CODE", Integer.toString(sqe
                    .getErrorCode()));
            tLog.sendAlarm("EXECUTE_SQL_EXCEPTION", paramList);
            throw sqe;
        }// catch
    }// executePreparedSQL

    /**
     * Runs an update on the shared Statement with the default timeout, whatever timeout an earlier
     * executeSQL set, and returns the driver's affected row count. Any Exception, not only
     * SQLException, marks the wrapper bad, raises EXECUTE_SQL_UPDATE_EXCEPTION without parameters
     * and is rethrown.
     */
    public synchronized int executeSQLUpdate(String sql,
                                             boolean bTurnOffAutoCommit) throws Exception {
        int rows = 0;
        try {
            if (currentTimeout != defaultTimeout) {
                stmt.setQueryTimeout(defaultTimeout);
                currentTimeout = defaultTimeout;
            }
            // Saved so the original auto-commit mode can be put back after the rollback.
            boolean bCommitFlag = con.getAutoCommit();

            if (bTurnOffAutoCommit) {
                con.setAutoCommit(false);
            }

            rows = stmt.executeUpdate(sql);

            // with auto-commit turned off the update is rolled back, not committed
            if (bTurnOffAutoCommit) {
                con.rollback();
                con.setAutoCommit(bCommitFlag);
            }
        }// try
        catch (Exception e) {
            badConnection = true;
            tLog.trace("  Exception:  " + e.toString()
                    + " ExecuteUpdate Error Occurred");
            tLog.sendAlarm(3,
                    "EXECUTE_SQL_UPDATE_EXCEPTION", null);
            throw e;
        }// catch

        return rows;
    }// executeSQLUpdate

    /**
     * Prepared-statement counterpart of executeSQLUpdate, so prepareStatement must be called
     * first. It has the same auto-commit and rollback handling and restores the timeout to
     * defaultPTimeout before running.
     */
    public synchronized int executePreparedSQLUpdate(boolean bTurnOffAutoCommit)
            throws Exception {
        int rows = 0;
        try {
            if (currentPTimeout != defaultPTimeout) {
                pstmt.setQueryTimeout(defaultPTimeout);
                currentPTimeout = defaultPTimeout;
            }
            boolean bCommitFlag = con.getAutoCommit();
            if (bTurnOffAutoCommit)
                con.setAutoCommit(false);

            rows = pstmt.executeUpdate();
            if (bTurnOffAutoCommit) {
                con.rollback();
                con.setAutoCommit(bCommitFlag);
            }
        }// try
        catch (Exception e) {
            badConnection = true;
            tLog.trace("  Exception:  " + e.toString()
                    + " ExecuteUpdate Error Occurred");
            tLog.sendAlarm(3,
                    "EXECUTE_SQL_UPDATE_EXCEPTION", null);
            throw e;
        }// catch
        return rows;
    }// executePreparedSQLUpdate

    /**
     * Not synchronized, and returns null after destroyDBCon.
     */
    public Connection getConnection() {
        return con;
    }

    private Statement getStmt() {
        return stmt;
    }

    /**
     * Adopts the statement's own query timeout as the default, so checkin and the update methods
     * restore whatever timeout the driver gave the statement rather than a fixed value.
     */
    private synchronized void putStmt(Statement statement) throws SQLException {
        defaultTimeout = statement.getQueryTimeout();
        currentTimeout = defaultTimeout;
        stmt = statement;
    }

    private PreparedStatement getPStmt() {
        return pstmt;
    }

    /**
     * Closes the old PreparedStatement first and only traces a close failure, so the new one is
     * still installed.
     */
    private synchronized void putPStmt(PreparedStatement preparedStatement)
            throws SQLException {
        if (pstmt != null) {
            try {
                pstmt.close();
            }// try
            catch (SQLException e) {
                tLog.trace("Exception: " + e.toString()
                        + " DB Prepared Statement Close Failure.  SQL State: "
                        + e.getSQLState() + " Error Code: " + e.getErrorCode());
            }// catch
        }// if
        defaultPTimeout = preparedStatement.getQueryTimeout();
        currentPTimeout = defaultPTimeout;
        pstmt = preparedStatement;
    }// putPStmt

    /**
     * Returns the latest query result, which stays open until the next query, checkin or
     * destroyDBCon closes it.
     */
    public ResultSet getRs() {
        return rs;
    }

    /**
     * Close errors on the old result set are ignored, so the new one is always stored.
     */
    private synchronized void putRs(ResultSet resultSet) {
        try {
            if (rs != null)
                rs.close();
        } catch (SQLException e) {
        }
        rs = resultSet;
    }

    public EDBSDataSource getDataSource() {
        return dataSource;
    }// getDataSource

    public boolean getRemovePending() {
        return removePending;
    }

    public void setRemovePending(boolean f) {
        removePending = f;
    }

    /**
     * Polls this connection through isCurrentConnectionBad. When it is bad, raises BAD_CONNECTION
     * for the DSN and asks the data source to reset its connections; otherwise the wrapper goes
     * back through checkinConnection. The badConnection flag is neither read nor changed here.
     */
    public synchronized void resetConnection() {
        boolean connBad = false;

        connBad = isCurrentConnectionBad();

        if (connBad) {
            tLog.trace("Bad Connection, Connection# "
                    + this.instance);
            ParameterList paramList = tLog.createNewParameterList(
                    "DSN_NAME", dataSource.getDSN());
            tLog.sendAlarm("BAD_CONNECTION", paramList);
            dataSource.resetConnections();

        }// if
        else {
            dataSource.checkinConnection(this);
        }// else
    }// resetConnection

    public int getInstance() {
        return instance;
    }

    public boolean isBadConnection() {
        return badConnection;
    }

    /**
     * Returns the milliseconds since the previous call or construction and restarts the interval:
     * built at 0, calls at 1000 and 1500 return 1000, then 500.
     */
    long getElapsedTime() {
        long now = System.currentTimeMillis();
        long elapsed = now - timestamp;
        timestamp = now;
        return elapsed;
    }// getElapsedTime

    /**
     * Polls through the DSN-wide statement from checkPollStmt rather than this wrapper's
     * Statement, and sets badConnection from the outcome. A success counts as OK, as does a
     * failure whose SQL state is 37000, 42601 or in the subsystem's pipe-delimited unsupported
     * list. Any other failure marks the wrapper bad and raises EXECUTE_SQL_EXCEPTION with the
     * state, error code and connection number.
     */
    public synchronized void checkConnectionState() {
        try {
            checkPollStmt(dataSource);
            this.badConnection = false;
            tLog.trace("EDBSConnection.checkConnectionState() - Ok.");
        }// try
        catch (SQLException e) {
            String sqlState = e.getSQLState();

            tLog.trace("Database subsystem Polling SQLState: " + sqlState
                    + ". If the database subsystem is OUT_OF_SERVICE "
                    + "please ensure that Polling SQLState exists "
                    + "in the list of values for the property "
                    + "com.cisco.wf.subsystems.edbs.SQLState"
                    + "=|HY000|Polling_SQLState_value| "
                    + "in the file wfavvid\\SubsystemEDBS.properties.");

            // Wrapping the state in pipes matches whole list entries only: HY000 is found in
            // |HY000|X| but not in |HY000X|. A null state is searched as |null|.
            if ("37000".equals(sqlState)
                    || "42601".equals(sqlState)
                    || SubsystemEDBS.instance()
                    .getUnsupportedDbSQLState().lastIndexOf(
                            "|" + sqlState + "|") != -1) {
                this.badConnection = false;
                tLog.trace("EDBSConnection.checkConnectionState() - Ok.");
            }// if
            else {
                this.badConnection = true;
                tLog.trace("EDBSConnection.checkConnectionState() - Failed");
                tLog.trace("Bad Connection, Connection# "
                        + this.instance
                        + ": Exception: "
                        + e.toString()
                        + " Execute Query Error.  SQL State: "
                        + e.getSQLState() + " Error Code: "
                        + e.getErrorCode());

                ParameterList paramList = tLog.createNewParameterList(
                        "SQL_STATE", e.getSQLState());
                paramList.addParameter("SQL_ERROR_CODE", Integer
                        .toString(e.getErrorCode()));
                paramList.addParameter("CONNECTION_NUMBER", Integer
                        .toString(this.instance));
                tLog.sendAlarm("EXECUTE_SQL_EXCEPTION", paramList);
            }// else
        }// catch
    }

    /**
     * Uses the same poll and the same accepted SQL states as checkConnectionState, but on this
     * wrapper's own Statement at its default timeout. Returns true only for a failure whose state
     * is not accepted, after raising EXECUTE_SQL_EXCEPTION, and leaves badConnection unchanged.
     */
    private synchronized boolean isCurrentConnectionBad() {
        try {
            if (currentTimeout != defaultTimeout) {
                stmt.setQueryTimeout(defaultTimeout);
                currentTimeout = defaultTimeout;
            }
            stmt.execute("POLLING_STMT");
            tLog.trace("EDBSConnection.checkCurrentConnection() - Ok.");
            return false;
        }// try
        catch (SQLException e) {
            String sqlState = e.getSQLState();

            tLog.trace("Database subsystem SQLState: " + sqlState
                    + ". If the database subsystem is OUT_OF_SERVICE "
                    + "please ensure that Polling SQLState exists in the list of values for the property "
                    + "com.cisco.wf.subsystems.edbs.SQLState"
                    + "=|HY000|Polling_SQLState_value| in the file wfavvid\\SubsystemEDBS.properties.");

            if ("37000".equals(sqlState)
                    || "42601".equals(sqlState)
                    || SubsystemEDBS.instance()
                    .getUnsupportedDbSQLState().lastIndexOf(
                            "|" + sqlState + "|") != -1) {
                tLog
                        .trace("EDBSConnection.checkCurrentConnection() - Ok.");
                return false;
            }// if
            else {
                tLog
                        .trace("EDBSConnection.checkCurrentConnection() - Failed");
                tLog.trace("Bad Connection, Connection# "
                        + this.instance
                        + ": Exception: "
                        + e.toString()
                        + " Execute Query Error.  SQL State: "
                        + e.getSQLState() + " Error Code: "
                        + e.getErrorCode());

                ParameterList paramList = tLog.createNewParameterList(
                        "SQL_STATE", e.getSQLState());
                paramList.addParameter("SQL_ERROR_CODE", Integer
                        .toString(e.getErrorCode()));
                paramList.addParameter("CONNECTION_NUMBER", Integer
                        .toString(this.instance));
                tLog.sendAlarm("EXECUTE_SQL_EXCEPTION", paramList);
                return true;
            }// else
        }// catch
    }
}// EDBSConnection
