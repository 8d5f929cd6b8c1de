package com.cisco.wf.steps.ivr;

import com.cisco.doc.Document;
import com.cisco.doc.FileDocument;
import com.cisco.doc.util.CachedDocument;
import com.cisco.services.alarm.ParameterList;
import com.cisco.wf.steps.WFContextDefinitionCollection;
import com.cisco.wf.steps.WFNameValuePair;
import com.cisco.wf.subsystems.edbs.EDBSConnection;
import com.cisco.wf.subsystems.edbs.SubsystemEDBS;
import com.cisco.wfapi.WFContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.CompilationReport;

import java.io.IOException;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class DBWriteStep extends CoreIVRStep
{
  /**
   * Step name
   */
  static final String STEP_NAME = "DB Write";
  /**
   * Subfacility name
   */
  static final String SUBFACILITYNAME = "STEPS_DB";
  /**
   * Serial ver uid
   */
  static final long serialVersionUID = -5691250240886956154L;
  /**
   * dbResourceName
   */
  protected String dbResourceName = "";
  /**
   * databaseName
   */
  protected String databaseName = "";
  /**
   * queryTimeout
   */
  protected int queryTimeout = 0;
  /**
   * String containing SQL statement to be executed by the step
   */
  protected String sql = "";
  // User comment for this step
  /**
   * DBWriteStep comment
   */
  private String comment = "";

  /**
   * dbResourceIndex
   */
  private transient int dbResourceIndex = -1; // associated DB Resource Collection Index

  /**
   * Current object version
   */
  private static final int CURRENT_VERSION = 3;

  /**
   * Constructor
   */
  public DBWriteStep()
  {
    super();

    // Execute returns the index of the branch taken: 0 on success, 1 when no connection can be
    // checked out, and 2 when the database reports an SQL error.
    setNumberOfOutputPoints(3);

    setOutputLabelAt(0, "Successful");
    setOutputLabelAt(1, "Connection Not Available");
    setOutputLabelAt(2, "SQL Error");
  }

  /**
   * Executes the database write query. Returns the output result a workflow task
   *
   * @param task The workflow task
   * @return the output result
   * @throws WFExecutionException
   */
  public int execute(WFWorkflowTask task) throws WFExecutionException
  {
    SubsystemEDBS eSub = null;
    EDBSConnection eCon = null;
    WFContext privateContext = null;
    WFContext context = null;
    Hashtable querySet = null;

    try
    {
      context = (WFContext) task.getContext();

      privateContext = task.getContextPrivate();
      // dbResourceIndex is assigned in preprocess. Its slot holds a Hashtable that maps a DB
      // resource name to the EDBSConnection checked out for this task. If the slot is absent or
      // null, an empty table is used instead.
      if (privateContext.getSize() > this.dbResourceIndex)
      {
        querySet = (Hashtable) privateContext.getValue(this.dbResourceIndex);
      }

      if (querySet == null)
      {
        querySet = new Hashtable();
      }

      if (tLog.isDebugTraceEnabled())
      {
        tLog.trace("Task:" + task.getID() + " DB Write Step Execution");
        tLog.trace("Task:" + task.getID() + " DB Resource: " + this.dbResourceName);
        tLog.trace("Task:" + task.getID() + " Data Source Name: " + this.databaseName);
        tLog.trace("Task:" + task.getID() + " SQL Command: " + this.sql);
      }

    }
    catch (Exception e)
    {
      throw new WFExecutionException(e.getMessage(), e);
    }

    // An empty database name, resource name or SQL statement is a configuration error. It raises
    // an alarm and fails the task with an exception instead of taking an output branch.
    if (this.databaseName.compareTo("") == 0)
    {
      tLog.trace("Task:" + task.getID() + " Missing databaseName");
      ParameterList paramList = tLog.createNewParameterList("TASK_ID", Long.toString(task.getID()));
      paramList.addParameter("STEP_NAME", STEP_NAME);
      tLog.sendAlarm("MISSING_DB_NAME", paramList);

      throw new WFExecutionException(" Invalid Runtime Parameters");
    }

    if (dbResourceName.compareTo("") == 0)
    {
      tLog.trace("Task:" + task.getID() + " DB Write Step:  Missing dbResourceName");
      ParameterList paramList = tLog.createNewParameterList("TASK_ID", Long.toString(task.getID()));
      paramList.addParameter("STEP_NAME", STEP_NAME);
      tLog.sendAlarm("MISSING_DB_RESOURCE_NAME", paramList);

      throw new WFExecutionException(" Invalid Runtime Parameters");
    }

    if (sql.compareTo("") == 0)
    {
      tLog.trace("Task:" + task.getID() + " Missing SQL statement");
      ParameterList paramList = tLog.createNewParameterList("TASK_ID", Long.toString(task.getID()));
      paramList.addParameter("STEP_NAME", STEP_NAME);
      tLog.sendAlarm("MISSING_SQL_STATEMENT", paramList);

      throw new WFExecutionException(" Invalid Runtime Parameters");
    }

    eSub = SubsystemEDBS.instance();
    if (eSub == null)
    {
      throw new WFExecutionException(" Database Subsystem is not Available");
    }

    try
    {
      // The first use of a resource name in a task checks out a connection and stores it under
      // that name. Later steps in the same task that use the same name reuse it.
      if (!querySet.containsKey(this.dbResourceName))
      {
        eCon = eSub.checkoutConnection(this.databaseName, task.getID());
        if (eCon == null)
        {
          tLog.trace("Task:" + task.getID() + " Database Connection not Available for "
              + this.databaseName);

          ParameterList paramList = tLog.createNewParameterList("TASK_ID",
              Long.toString(task.getID()));
          paramList.addParameter("STEP_NAME", STEP_NAME);
          paramList.addParameter("DATABASE_NAME", this.databaseName);
          tLog.sendAlarm("DB_CONNECTION_NOT_AVAILABLE", paramList);

          // Nothing is stored in this case, so a later step with the same resource name tries to
          // check out a connection again.
          return 1;
        }
        querySet.put(this.dbResourceName, eCon);
        privateContext.setValue(
            "C6E09414-FE87-11d2-A3CA-00108300BD05_QueryResources", querySet);

        if (tLog.isDebugTraceEnabled())
        {
          tLog.trace("Task:" + task.getID() + " Checkout success for Database: "
              + this.databaseName + ", eCon: " + eCon.getInstance());
        }
      }
      else
      {
        if (tLog.isDebugTraceEnabled())
        {
          tLog.trace("Task:" + task.getID() + " Reusing Query: " + this.dbResourceName);
        }
        eCon = (EDBSConnection) querySet.get(this.dbResourceName);
        String currentDSN = eCon.getDataSource().getDSN();

        // A reused resource stays bound to the DSN it was checked out for. A step that names
        // another database fails the task instead of switching connections.
        if (this.databaseName.compareTo(currentDSN) != 0)
        {
          tLog.trace("Task:" + task.getID()
              + " Invalid:  May not change database name in Query Reuse");

          ParameterList paramList = tLog.createNewParameterList("TASK_ID",
              Long.toString(task.getID()));
          paramList.addParameter("STEP_NAME", STEP_NAME);
          paramList.addParameter("OLD_DATABASE_NAME", currentDSN);
          paramList.addParameter("NEW_DATABASE_NAME", this.databaseName);
          tLog.sendAlarm("DB_NAME_UNCHANGEABLE", paramList);

          throw new WFExecutionException(" DB Resource reuse attempted to changed database");
        }

      }

    }
    catch (WFExecutionException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new WFExecutionException(e.getMessage(), e);
    }

    //   See if we need to map any variables if they exist as part
    //   of the SQL statement.  If the SQL statement has any vars,
    //   they will be mapped in here and appropriate type assigned
    //      the parsed statement is then executed using the
    //   eCon object
    List streams = new ArrayList();
    try
    {
      try
      {
        // parseSQL returns plain text only when the statement has no $ variable. Otherwise it
        // throws NeedPreparedSQLStatement, which carries the ?-form and the values in order, so
        // the catch below is the normal path for statements with variables.
        String tokenizedSQL = parseSQL(sql, context);

        eCon.executeSQLUpdate(tokenizedSQL, false);

        if (tLog.isDebugTraceEnabled())
        {
          tLog.trace("SQL Statement executed Successfully" + tokenizedSQL + " for Task:"
              + task.getID());
        }
      }
      catch (NeedPreparedSQLStatement n)
      {
        // variable values are bound as parameters; documents as binary streams, a null value as SQL NULL
        PreparedStatement ps = eCon.prepareStatement(n.sql);
        // JDBC parameter indexes start at 1. Because i is incremented before binding, list element
        // 0 is bound to parameter 1, element 1 to parameter 2, and so on.
        int i = 0;
        while (i < n.parms.size())
        {
          Object p = n.parms.get(i++);
          if (p instanceof Document)
          {
            Document d = (Document) p;
            InputStream is = d.getInputStream();
            streams.add(is);
            // parseSQL turns every document that is neither a FileDocument nor a CachedDocument
            // into a CachedDocument, so this cast holds and the stream length is known before
            // binding.
            int length = d instanceof FileDocument ? (int) ((FileDocument) d).getFile().length()
                : ((CachedDocument) d).size();
            ps.setBinaryStream(i, is, length);
          }
          else if (p == null)
          {
            ps.setNull(i, java.sql.Types.NULL);
          }
          else
          {
            ps.setObject(i, p);
          }
        }
        eCon.executePreparedSQLUpdate(false);

        if (tLog.isDebugTraceEnabled())
        {
          tLog.trace("SQL Statement executed Successfully via PreparedStatement" + n.sql
              + " for Task:" + task.getID());
        }
      }
    }
    catch (java.sql.SQLException e)
    {
      tLog.trace("Task:" + task.getID() + " SQL exception: " + e.toString() + " SQL State: "
          + e.getSQLState() + " Error Code: " + e.getErrorCode());

      ParameterList paramList = tLog.createNewParameterList("TASK_ID",
          Long.toString(task.getID()));
      paramList.addParameter("STEP_NAME", STEP_NAME);
      paramList.addParameter("SQL_STATE", e.getSQLState());
      paramList.addParameter("SQL_ERROR_CODE", Integer.toString(e.getErrorCode()));
      tLog.sendAlarm("EXECUTE_SQL_UPDATE_EXCEPTION", paramList);

      // Remove the connection resource from the table to make sure it isn't reused
      querySet.remove(this.dbResourceName);
      // The table is written back to the same slot it was read from, so later steps no longer see
      // this resource.
      privateContext.setValue(this.dbResourceIndex, querySet);
      // free this connection
      eCon.resetConnection();

      // The failed connection is dropped from the table and reset, so a later step with this
      // resource name checks out a fresh one.
      return 2;
    }
    catch (Exception e)
    {
      tLog.trace("Task:" + task.getID() + " Exception: ", e);

      ParameterList paramList = tLog.createNewParameterList("TASK_ID",
          Long.toString(task.getID()));
      paramList.addParameter("STEP_NAME", STEP_NAME);
      tLog.sendAlarm("EXCEPTION_OCCURED", paramList);

      // Remove the connection resource from the table to make sure it isn't reused
      querySet.remove(this.dbResourceName);
      privateContext.setValue(this.dbResourceIndex, querySet);
      // free this connection
      eCon.resetConnection();
      // Other failures also drop the resource, but they end the task with an exception instead of
      // taking a branch.
      if (e instanceof WFExecutionException)
      {

        throw (WFExecutionException) e;
      }
      throw new WFExecutionException(e.getMessage(), e);
    }
    finally
    {
      closeStreams(streams);
    }
    return 0;

  }

  /**
   * Converts variables to their valued
   *
   * @return sql The SQL statement parsed
   * @throws WFExecutionException
   */
  String parseSQL(String sql, Object context) throws WFExecutionException
  {
    // Each $name is replaced by a ? bound to the value of that variable, with values kept in order
    // of appearance. For example, "VALUES ($a, $b)" becomes "VALUES ( ? ,  ? )" with the values
    // [a, b].
    int asciiDollarSign = 36;
    int asciiSpace = 32;
    int asciiComma = 44;
    int asciiParen = 41;
    int asciiLineFeed = 10;

    // Fill this buffer with the sql statement before we return it
    String tokenizedSQL = new String();

    // the variable name we will parse
    String varName = new String();

    int startIndex = 0; // start index of search
    int tokenIndex = 0; // index position for current token in search
    boolean lookFurther = true; // keep looking for more tokens

    // keep a list of the variable values accessed in the query
    List parms = null;

    while (lookFurther)
    {
      // Look for occurence of $ sign
      tokenIndex = sql.indexOf(asciiDollarSign, startIndex);
      if (tokenIndex == -1)
      {
        // no more variables in the statement
        lookFurther = false;
        tokenizedSQL = tokenizedSQL + sql.substring(startIndex);
        break;
      }

      // guess that we found a token---append what we got so far
      tokenizedSQL = tokenizedSQL + sql.substring(startIndex, tokenIndex);
      // This skips the $ itself, so the variable name starts at the next character.
      startIndex = tokenIndex + 1;

      if (context instanceof WFContext)
      {
        if (tLog.isDebugTraceEnabled())
        {
          tLog.trace("DBWriteStep: tokenizedSQL = " + tokenizedSQL + ", startIndex = "
              + startIndex);
        }
      }

      boolean bAddComma = false;
      boolean bAddParenthesis = false;

      // Find a comma, closing parenthesis, line feed or space to indicate end of token
      tokenIndex = firstFound(firstFound(sql.indexOf(asciiComma, startIndex),
          sql.indexOf(asciiParen, startIndex)), firstFound(sql.indexOf(asciiLineFeed, startIndex),
          sql.indexOf(asciiSpace, startIndex)));
      // The nearest of these after the $ ends the name. Only a comma
      // or ')' is written back after the ?; a line feed or space that ends a name is consumed.
      if (tokenIndex == -1)
      {
        tokenIndex = sql.indexOf(asciiParen, startIndex);

        if (tokenIndex == -1)
        {

          tokenIndex = sql.indexOf(asciiLineFeed, startIndex);
          if (tokenIndex == -1)
          {
            tokenIndex = sql.indexOf(asciiSpace, startIndex);
          }
        }
        else
        {
          bAddParenthesis = true;
        }
      }
      else
      {
        bAddComma = sql.charAt(tokenIndex) == asciiComma;
        bAddParenthesis = sql.charAt(tokenIndex) == asciiParen;
      }

      // With no terminator left, the rest of the statement is the variable name and this is the
      // last pass.
      if (tokenIndex == -1)
      { // no terminator: the rest of the statement is the variable name
        lookFurther = false; // last query stub
        // think we found token
        varName = sql.substring(startIndex).trim();
      }
      else
      {
        // think we found token
        varName = sql.substring(startIndex, tokenIndex).trim();
      }

      if (context instanceof WFContext)
      {
        if (tLog.isDebugTraceEnabled())
        {
          tLog.trace("DBWriteStep: varName = " + varName + "; tokenIndex = " + tokenIndex);
        }
      }

      // Names are looked up in the runtime context during execution and in the context definition
      // otherwise. Any other context type is rejected.
      Object varValue = null;

      if (context instanceof WFContext)
      {
        WFContext thisContext = (WFContext) context;
        varValue = thisContext.getValue(varName);
      }
      else
      {
        if (context instanceof WFContextDefinition)
        {
          WFContextDefinition thisContext = (WFContextDefinition) context;
          varValue = thisContext.getValue(varName);
        }
        else
        {
          throw new WFExecutionException("DB Write Step Invalid Context Object");
        }
      }
      String variable = String.valueOf(varValue);
      if (context instanceof WFContext)
      {
        if (tLog.isDebugTraceEnabled())
        {
          tLog.trace("DBWriteStep: variable value = " + variable);
        }
      }
      // Every value is bound as a statement parameter
      if (varValue instanceof Document)
      {
        // FileDocument and CachedDocument are kept as they are because their size can be read when
        // binding. Any other document is copied into a CachedDocument first.
        if (varValue instanceof FileDocument || varValue instanceof CachedDocument)
          ;
        else try
        { // replace non-file backed and non-cached documents with cached documents
          varValue = new CachedDocument((Document) varValue, 0);
        }
        catch (IOException e)
        {
          throw new WFExecutionException("Unable to cache document: " + varName, e);
        }
      }
      // parms stays null when the statement contains no $, and that selects the plain return
      // below.
      if (parms == null)
        parms = new ArrayList(5);
      parms.add(varValue);
      variable = "?";

      // Now replace this var name with its value in the String
      tokenizedSQL = tokenizedSQL + " " + variable + " ";
      if (bAddComma)
      {
        tokenizedSQL = tokenizedSQL + ",";
      }
      if (bAddParenthesis)
      {
        tokenizedSQL = tokenizedSQL + ")";
      }
      // Update the string search indexes for next pass through
      startIndex = tokenIndex + 1;

    } // while

    // The ?-form statement and its values leave this method through the exception, not the return
    // value.
    if (parms != null)
      throw new NeedPreparedSQLStatement(tokenizedSQL, parms);

    return tokenizedSQL;
  }

  /**
   * Sets the DB resource name obtained from the DB connector
   *
   * @param name dbResourceName
   */
  void setDBResourceName(String name)
  {
    this.dbResourceName = name;
  }

  /**
   * Gets the DB resource name obtained from the DB connector
   *
   * @return String dbResourceName
   */
  public String getDBResourceName()
  {
    return this.dbResourceName;
  }

  /**
   * This property defines which DSN to use at runtime
   *
   * @param name databaseName
   */
  void setDatabaseName(String name)
  {
    this.databaseName = name;
  }

  /**
   * Gets the name of the database to extract
   *
   * @return String databaseName
   */
  public String getDatabaseName()
  {
    return this.databaseName;
  }

  /**
   * Sets the query timeout default
   *
   * @param value queryTimeout
   */
  void setQueryTimeout(int value)
  {
    this.queryTimeout = value;
  }

  /**
   * Gets the query timeout
   *
   * @return int queryTimeout
   */
  public int getQueryTimeout()
  {
    return this.queryTimeout;
  }

  /**
   * Set the SQL statement to be executed
   *
   * @param value String value
   */
  void setSQL(String value)
  {
    this.sql = value;
  }

  /**
   * gets the SQL statement to be executed
   *
   * @return String sql
   */
  public String getSQL()
  {
    return this.sql;
  }

  /**
   * Gets the user comment for this step
   *
   * @return String comment
   */
  public String getComment()
  {
    return this.comment;
  }

  /**
   * Initialization
   *
   * @throws WFPreprocessException
   */
  public void preprocess() throws WFPreprocessException
  {
    // This is a tracer service for subfacility STEPS_DB
    registerTracingService(SUBFACILITYNAME);
    // This resolves the private slot that execute reads and writes. dbResourceIndex is transient
    // and -1 until this runs, so it must run again after deserialization.
    this.dbResourceIndex = this.preprocessPrivate(
        "C6E09414-FE87-11d2-A3CA-00108300BD05_QueryResources");
  }

  /**
   * Description
   *
   * @return String description
   */
  public String getDescription()
  {
    return new String("DB Write:  resource: " + this.dbResourceName + ", database: "
        + this.databaseName);
  }

  public WFContextDefinition getContextDefinitionPrivate()
  {
    // This declares the private slot as a Hashtable under the same key used by preprocess and
    // execute.
    WFNameValuePair pair1 = new WFNameValuePair(
        "C6E09414-FE87-11d2-A3CA-00108300BD05_QueryResources",
        Hashtable.class.getName(),
        null);

    Vector pairs = new Vector();
    pairs.addElement(pair1);

    WFContextDefinitionCollection wfContext = new WFContextDefinitionCollection(pairs);

    return wfContext;
  }

  /**
   * Step compilation
   *
   * @param report
   */
  public void compile(CompilationReport report)
  {
    // The DB resource name must be a variable that is already defined in the private context, or
    // compilation reports an error.
    WFContextDefinition context = this.getPrivateContext();

    // See if necessary DB resource is present
    if (this.dbResourceName.equals(""))
    {
      report.addCompileError("DB Write Step has no DB Resource variable specified",
          1);
    }
    else if (!context.contains(this.dbResourceName))
    {
      report.addCompileError(
          "Variable '" + this.dbResourceName
              + "' used in DB Write step DB resource is not defined",
          1);
    }
  }

  private void readObject(java.io.ObjectInputStream in) throws java.io.IOException,
      ClassNotFoundException
  {
    // A version number comes before the fields. Version 3 is read directly, and versions 1 and 2
    // go through the compatibility readers.
    int objectVersion = in.readInt();

    if (objectVersion == getVersionID())
    {
      readObjectCurrentVersion(in);
    }
    else
    {
      readObjectIncompatibleVersion(objectVersion, in);
    }
  }

  private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException
  {
    // The order of the fields must stay the same as in readObjectCurrentVersion.
    out.writeInt(getVersionID());
    writeObjectCurrentVersion(out);
  }

  private void readObjectCurrentVersion(java.io.ObjectInputStream stream) throws java.io.IOException,
      ClassNotFoundException
  {
    // Version 3 streams hold only these four fields, so comment is only ever read back from
    // version 1 streams.
    dbResourceName = (String) stream.readObject();
    databaseName = (String) stream.readObject();

    queryTimeout = stream.readInt();
    sql = (String) stream.readObject();
  }

  private void readObjectVersionTwo(java.io.ObjectInputStream stream) throws java.io.IOException,
      ClassNotFoundException
  {
    dbResourceName = (String) stream.readObject();
    databaseName = (String) stream.readObject();
    // no longer used; read and discarded
    String s111id = (String) stream.readObject();

    queryTimeout = stream.readInt();
    sql = (String) stream.readObject();
  }

  private void writeObjectCurrentVersion(java.io.ObjectOutputStream stream) throws java.io.IOException
  {
    stream.writeObject(dbResourceName);
    stream.writeObject(databaseName);

    stream.writeInt(queryTimeout);
    stream.writeObject(sql);
  }

  private void readObjectIncompatibleVersion(int versionID, java.io.ObjectInputStream stream) throws java.io.IOException,
      ClassNotFoundException
  {
    switch (versionID)
    {
      // Version 1 has an extra string after databaseName, which is discarded, and a trailing
      // comment string.
      case 1:
        dbResourceName = (String) stream.readObject();
        databaseName = (String) stream.readObject();
        // no longer used; read and discarded
        String s111idVer1 = (String) stream.readObject();

        queryTimeout = stream.readInt();
        sql = (String) stream.readObject();
        comment = (String) stream.readObject();
        break;
      case 2:
        readObjectVersionTwo(stream);
        break;
      default:
        // Streams with an unknown version are rejected instead of being read with a guessed
        // layout.
        throw new IOException("unsupported version: " + versionID);
    }
  }

  private int getVersionID()
  {
    return CURRENT_VERSION;
  }

  private static int firstFound(int a, int b)
  {
    if (a == -1)
      return b;
    if (b == -1)
      return a;
    return Math.min(a, b);
  }

  private static void closeStreams(List streams)
  {
    for (int j = 0; j < streams.size(); j++)
    {
      try
      {
        ((InputStream) streams.get(j)).close();
      }
      catch (IOException e)
      {
        // ignored
      }
    }
  }

  public void addedToContainer()
  {
    modifyPrivateContext(true);
  }

  public void removingFromContainer()
  {
    modifyPrivateContext(false);
  }

  public void modifyPrivateContext(boolean add)
  {

    String queryName, dbName = null;
    queryName = getDBResourceName();
    dbName = getDatabaseName();
    DBConResource dbResObj = null;

    if (add)// add true
    {
      // A resource is registered only when both the resource name and the database name are set.
      // If registration fails, the step is still added.
      if ((dbResourceName != null) && (dbResourceName.length() > 0)
          && (dbName != null) && (dbName.length() > 0))
      {
        dbResObj = new DBConResource(queryName, dbName);
        try
        {
          addResourceNameToPrivateCtx(queryName, "com.cisco.wf.steps.ivr.DBConResource", dbResObj);
        }
        catch (Exception e)
        {
          // resource could not be registered; ignored
          return;
        }
      }
    }
    else// remove
    {
      deleteResourceFromPrivateContext(queryName);
    }

  }

}
