/*
 * Caches JDBC prepared and callable statements keyed by their SQL text, so repeated requests for
 * the same SQL reuse one statement object. getPrepared and getCallable look the SQL up in their
 * own Hashtable and, on a miss, prepare it on the given connection and store it. The reset methods
 * remove an entry and close its statement. The two tables are separate, so the same SQL can have
 * one entry in each.
 */
package com.cisco.wf.admin.icd;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.admin.AppAdminLog;
import com.cisco.wf.admin.Constants;
import com.cisco.wf.admin.Mnemonics;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Hashtable;

public class StmtCache implements LogLevels, Constants, Mnemonics {
    private Log log = null;
    /**
     * Maps SQL text to its cached statement; Hashtable rejects a null key, so a null SQL throws
     * NullPointerException on lookup.
     */
    Hashtable prepared = new Hashtable();
    Hashtable callables = new Hashtable();

    public StmtCache() {
        log = AppAdminLog.getLog( );
    }

    public PreparedStatement getPrepared( Connection conn, String SQL) throws SQLException {

        if (log.isEnabled(DEBUG)) {
            log.debug("88***********StmtCache stmt is:"+SQL);
        }
        // The key is the SQL alone: a hit returns the statement first prepared for it, whatever
        // connection is passed now.
        PreparedStatement stmt = (PreparedStatement) prepared.get( SQL);
        if (log.isEnabled(DEBUG)) {
            log.debug("**************STMTCACHE stmt is:"+stmt);
        }
        if (stmt == null) {
            if (log.isEnabled(DEBUG)) {
                log.debug("****************create New Statement");
            }
            stmt = conn.prepareStatement( SQL);
            // Stored only after prepareStatement succeeds; if it throws, nothing is cached and the
            // SQLException reaches the caller.
            prepared.put( SQL, stmt);
        }
        return stmt;
    }

    public CallableStatement getCallable(Connection conn, String SQL) throws SQLException {

        if (log.isEnabled(DEBUG)) {
            log.debug("88***********Callable StmtCache stmt is:"+SQL);
        }
        CallableStatement stmt = (CallableStatement) callables.get( SQL);
        if (log.isEnabled(DEBUG)) {
            log.debug("**************Callable STMTCACHE stmt is:"+stmt);
        }
        if (stmt == null) {
            if (log.isEnabled(DEBUG)) {
                log.debug("****************create New Callable Statement");
            }
            // As with prepared statements, a failing prepareCall leaves the table unchanged.
            stmt = conn.prepareCall(SQL);
            callables.put(SQL, stmt);
        }
        return stmt;
    }

     public void resetPreparedStatement(String SQL) throws Exception {

         PreparedStatement stmt = null;
         if (log.isEnabled(DEBUG)) {
             log.debug("**************Reset P Stmt");
         }
         try {
             stmt = (PreparedStatement) prepared.get( SQL);
             // The map entry is dropped and the statement is closed, and the next
             // getPrepared with this SQL prepares a fresh one.
             if(stmt!=null) {
                 prepared.remove(SQL);
                 stmt.close();
             }
         }
         catch(Exception ex) {
             if (log.isEnabled(DEBUG)) {
                 log.debug("Exception is :"+ex.getMessage());
             }
             ex.printStackTrace();
         }
     }

    public void resetCallableStatement(String SQL) throws Exception {

        CallableStatement stmt= null;
        if (log.isEnabled(DEBUG)) {
            log.debug("**************Reset C Stmt");
        }
        try {
            stmt = (CallableStatement) callables.get( SQL);
            // Unknown SQL is ignored.
            if(stmt !=null) {
                callables.remove(SQL);
                stmt.close();
            }
        }
        catch(Exception ex) {
            if (log.isEnabled(DEBUG)) {
                log.debug("Exception is :"+ex.getMessage());
            }
            ex.printStackTrace();
        }
    }
}
