package com.cisco.wf.steps.ivr;

import com.cisco.wfapi.WFExecutionException;

import java.util.List;

/**
 * Thrown by the DB steps' SQL parser when a variable holds a document: the statement must then be
 * run as a prepared statement, with <code>sql</code> holding a '?' for each document in
 * <code>parms</code>.
 */
class NeedPreparedSQLStatement extends WFExecutionException
{
   private static final long serialVersionUID = 1L;

   final String sql;
   final List parms;

   NeedPreparedSQLStatement(String sql, List parms)
   {
      super("statement needs a prepared statement: " + sql);
      this.sql = sql;
      this.parms = parms;
   }
}
