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
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * This class accepts a sql statement, substitutes context variables into it
 * and executes it on a database connection.  The connection is kept in the
 * private workflow context under the DB resource name for later processing.
 */
public class DBReadStep extends CoreIVRStep
{
  static final String STEP_NAME = "DB Read";
  static final String SUBFACILITYNAME = "STEPS_DB";
  private static final long serialVersionUID = 4688385918548662493L;

  protected String dbResourceName = "";
  protected String databaseName   = "";
  
  //default timeout for query execution
  protected int queryTimeout      = 7;  

  private int THOUSAND_MILLISECONDS = 1000;
  
  protected String sql = "";
  
  private String comment = "";
  
  private transient int dbResourceIndex = -1;  // private context index of dbResource

  private static final int CURRENT_VERSION = 3;
  

  /**
   * Constructor fills in default values for workflow output  points and labels
   */
   public DBReadStep() 
   {
      setNumberOfOutputPoints(3);
      setOutputLabelAt(0, "Successful");    
      setOutputLabelAt(1, "Connection Not Available");
      setOutputLabelAt(2, "SQL Error");
   }

  /**
   * Implements abstract method. Executes the sql statement on a connection
   * for the configured database and returns the output point to follow.
   * @param  myTask The current workflow task.
   * @return 0 on success, 1 if no connection is available, 2 on a SQL error
   * @exception WFExecutionException If the runtime parameters are invalid or
   *            an error occurs while executing the statement.
   */
  public int execute(WFWorkflowTask myTask)throws WFExecutionException
  {
    SubsystemEDBS eSub      = null;
    EDBSConnection eCon       = null;
    WFContext      privateContext = null;
    WFContext      context    = null;
    Hashtable      querySet   = null;

    try
    {
      context = myTask.getContext();
      //access the private context and get the query set
      privateContext = myTask.getContextPrivate();
      
      /**
       * dbResourceIndex stays -1 until preprocess() has run.
       */
      if (privateContext.getSize() > dbResourceIndex)
      {
        querySet = (Hashtable)privateContext.getValue(dbResourceIndex);
      }

      //if we don't have a query set, then create a new one
      if (querySet == null)
      {
        querySet = new Hashtable();
      }

      if (tLog.isDebugTraceEnabled())
      {
        tLog.trace("Task:"+myTask.getID()+" "+STEP_NAME+" Step Execution");
        tLog.trace("Task:"+myTask.getID()+" DB Resource: "+dbResourceName);
        tLog.trace("Task:"+myTask.getID()+" Data Source Name: "+databaseName);
        tLog.trace("Task:"+myTask.getID()+" SQL Command: "+sql);
      }
    }
    catch(Exception e)
    {
      throw new WFExecutionException(e.getMessage(), e);
    }

    //check to see if all the run time parameters are valid or not
    if (databaseName.compareTo("") == 0 )
    {
      //log a WARNING message
      tLog.trace("Task:"+myTask.getID()+" Missing databaseName");
 
      //send an alarm message
      ParameterList paramList = tLog.createNewParameterList("TASK_ID", Long.toString(myTask.getID()));
      paramList.addParameter("STEP_NAME",STEP_NAME);
      tLog.sendAlarm("MISSING_DB_NAME", paramList);
     
      //throw an execution exception
      throw new WFExecutionException(" Invalid Runtime Parameters");
    } 
    else if(dbResourceName.compareTo("") == 0 )
    {
      //log a WARNING message
      tLog.trace("Task:"+myTask.getID()+ " DB Write Step:"+
                 "  Missing dbResourceName");
 
      //send an alarm message
      ParameterList paramList = tLog.createNewParameterList("TASK_ID", Long.toString(myTask.getID()));
      paramList.addParameter("STEP_NAME",STEP_NAME);
      tLog.sendAlarm("MISSING_DB_RESOURCE_NAME", paramList);
     
      //throw an execution exception
      throw new WFExecutionException(" Invalid Runtime Parameters"); 
    } 
    else if(sql.compareTo("") == 0) 
    {
      //log a WARNING message
      tLog.trace("Task:"+myTask.getID()+" Missing SQL statement");
 
      //send an alarm message
      ParameterList paramList = tLog.createNewParameterList("TASK_ID", Long.toString(myTask.getID()));
      paramList.addParameter("STEP_NAME",STEP_NAME);
      tLog.sendAlarm("MISSING_SQL_STATEMENT", paramList);
     
      //throw an execution exception
      throw new WFExecutionException(" Invalid Runtime Parameters"); 
    }  

    //all the parameters are in good order..lets keep going
 
    //get a handle to the db subsystem
    if ((eSub = SubsystemEDBS.instance()) == null) 
    {
      throw new WFExecutionException(" Database Subsystem is not Available");
    }

    //check the hashtable for an existing connection
    try
    {
      if (!querySet.containsKey(dbResourceName))
      { 
      //if not, then check out a new connection and add it to the hashtable
        eCon = eSub.checkoutConnection(databaseName,myTask.getID());
        if (eCon  == null)
        {
          tLog.trace("Task:"+myTask.getID()+
            " Database Connection not Available for "+databaseName);
          
            //send an alarm message 
            ParameterList paramList = tLog.createNewParameterList("TASK_ID", Long.toString(myTask.getID()));
            paramList.addParameter("STEP_NAME",STEP_NAME);
            paramList.addParameter("DATABASE_NAME",databaseName);
            tLog.sendAlarm("DB_CONNECTION_NOT_AVAILABLE", paramList);
     
            return 1; 
        }           
        querySet.put(dbResourceName,eCon);
        privateContext.setValue("C6E09414-FE87-11d2-A3CA-00108300BD05_QueryResources",querySet);
        
        if (tLog.isDebugTraceEnabled())
        {
          tLog.trace("Task:"+myTask.getID()+" Checkout success for Database: "+databaseName+", eCon: "+eCon.getInstance());
        }
      } 
      else
      {
        if (tLog.isDebugTraceEnabled())
        {
          tLog.trace("Task:"+myTask.getID()+" Reusing Query: "+dbResourceName);
        }

        //if so, then grab the connection from the hashtable
        eCon = (EDBSConnection)querySet.get(dbResourceName);
          
        //the databaseName field cannot be changed when reusing a connection
        String currentDSN = eCon.getDataSource().getDSN();
        if(databaseName.compareTo(currentDSN) != 0)
        {
          //log a WARNING message
          tLog.trace("Task:"+myTask.getID()+" Invalid:  May not change database name in Query Reuse");

          //send an alarm message
          ParameterList paramList = tLog.createNewParameterList("TASK_ID", Long.toString(myTask.getID()));
          paramList.addParameter("STEP_NAME",STEP_NAME);
          paramList.addParameter("OLD_DATABASE_NAME",currentDSN);
          paramList.addParameter("NEW_DATABASE_NAME",databaseName);
          tLog.sendAlarm("DB_NAME_UNCHANGEABLE", paramList);
     
          //throw an execution exception
          throw new WFExecutionException(" DB Resource reuse attempted to changed database"); 
        } 
      } 
    }
    catch(WFExecutionException e)
    {
      throw e;
    }
    catch(Exception e)
    {
      throw new WFExecutionException(e.getMessage(), e);
    }
    //by the time we get here the eCon handle will be properly set 

    // Now execute the statement with given timeout period
    try
    {
      String tokenizedSQL = null;
      try
      {
        tokenizedSQL = parseSQL(sql, context);
        eCon.executeSQL(tokenizedSQL, queryTimeout);
        if (tLog.isDebugTraceEnabled())
          tLog.trace("SQL Statement executed Successfully"+tokenizedSQL+" for Task:"+myTask.getID());
      }
      catch(NeedPreparedSQLStatement needPrepared)
      {
        PreparedStatement ps = eCon.prepareStatement(needPrepared.sql);
        List streams = new ArrayList();
        try
        {
        int index = 0;
        while (index < needPrepared.parms.size())
        {
          Document doc = (Document)needPrepared.parms.get(index++);
          InputStream is = doc.getInputStream();
          streams.add(is);
          int length = 0;
          if (doc instanceof FileDocument)
            length = (int) ((FileDocument)doc).getFile().length();
          else
            length = (int) ((CachedDocument)doc).size();
          ps.setBinaryStream(index, is, length);
        }
        eCon.executePreparedSQL(queryTimeout);
        }
        finally
        {
          closeStreams(streams);
        }
        if (tLog.isDebugTraceEnabled())
          tLog.trace("SQL Statement executed Successfully via PreparedStatement" +
                     needPrepared.sql + " for Task:" + myTask.getID());
      }
      return 0;
    }
    catch(SQLException e)
    {
      tLog.trace("Task:"+myTask.getID()+" SQL exception: "+e.toString()+" SQL State: "+
                 e.getSQLState()+" Error Code: "+e.getErrorCode());
        
      //send an alarm message
      ParameterList paramList = tLog.createNewParameterList("TASK_ID", Long.toString(myTask.getID()));
      paramList.addParameter("STEP_NAME",STEP_NAME);
      paramList.addParameter("SQL_STATE", (e.getSQLState()==null)?"null":e.getSQLState());
      paramList.addParameter("SQL_ERROR_CODE", Integer.toString(e.getErrorCode()));
      tLog.sendAlarm("EXECUTE_SQL_EXCEPTION", paramList);
        
      /**
       * Remove the connection from the set so that the next execution
       * checks out a new one.
       */   
      querySet.remove(dbResourceName);
      privateContext.setValue(dbResourceIndex,querySet);

      //trying to reset connection
      eCon.resetConnection();

      return 2;
    }
    catch(Exception e)
    {
      tLog.trace("Task:"+myTask.getID()+" Exception : ", e);
      ParameterList paramList = tLog.createNewParameterList("TASK_ID", Long.toString(myTask.getID()));
      paramList.addParameter("STEP_NAME",STEP_NAME);
      tLog.sendAlarm("EXCEPTION_OCCURED", paramList);

      querySet.remove(dbResourceName);
      privateContext.setValue(dbResourceIndex,querySet);
      eCon.resetConnection();

      if (e instanceof WFExecutionException)
        throw (WFExecutionException)e;
      throw new WFExecutionException(e.getMessage(), e);
    }
  }

  /**
   * Substitute SQL statement with variables from context
   * @param sql        SQL statement
   * @param context    WFContext or WFContextDefinition object
   * @return tokenized SQL statement
   */
  String parseSQL(String sql, Object context)throws WFExecutionException {
    final int dollar = (int)'$';
    final int space  = (int)' ';
    String   tokenizedSQL  = new String();
    String   varName       = new String();
    int      startIndex = 0;
    int      tokenIndex = 0;
    boolean  lookFurther = true;
    List parms = null;

    while(lookFurther)
    {
      //starting from the end of the last entry...start from index 0
      // look for a $
      tokenIndex = sql.indexOf(dollar,startIndex);
      if(tokenIndex == -1)
      {
        //there are no more $ signs to be found
        lookFurther = false;

        //add what is left of the sql to the end of the tokenized sql
        tokenizedSQL = tokenizedSQL + sql.substring(startIndex);
        break;
      } 

      //pull out the text between startIndex and the $ and add it to the
      //tokenizedSQL variable
      tokenizedSQL = tokenizedSQL + sql.substring(startIndex,tokenIndex);

      //the variable name starts after the $ and ends at the first
      //following space
      startIndex = tokenIndex + 1;
      tokenIndex = sql.indexOf(space,startIndex);
      
      if(tokenIndex == -1)
      {
        //no space follows, so this is the last variable in the sql
        lookFurther = false;
        
        //use the remaining sql to grab the variable name here.
        varName = sql.substring(startIndex);    
      } else
      {
        varName = sql.substring(startIndex,tokenIndex);
      } 

      //use varName to do a lookup in your context
      Object varValue = null;
      boolean isExprTypeString = false;
      if (context instanceof WFContext)
      {
        WFContext thisContext = (WFContext) context;
        varValue = thisContext.getValue(varName);
      }
      else if (context instanceof WFContextDefinition)
      {
        WFContextDefinition thisContext = (WFContextDefinition) context;
        varValue = thisContext.getValue(varName);
        isExprTypeString = "java.lang.String".equals(thisContext.getTypeName(varName));
      }
      else
      {
        //this should never happen
        throw new WFExecutionException(STEP_NAME+" Step Invalid Context Object");
      }

      //now cast that value to a string and attach it to the tokenizedSQL
      String variable = null;
      if (varValue instanceof String)
        variable = quoteString((String)varValue);
      else if (isExprTypeString)
        variable = quoteString(varValue.toString());
      else if (varValue instanceof Document)
      {
        if (parms == null)
          parms = new ArrayList(5);
          
        // Documents become prepared statement parameters; cache those that
        // are neither file based nor already cached
        if (!(varValue instanceof FileDocument) &&
            !(varValue instanceof CachedDocument))
        {
          try
          {
            varValue = new CachedDocument((Document)varValue, 0);
          }
          catch(IOException e)
          {
            throw new WFExecutionException(
               "Unable to cache document: " + varName, e);
          }
        }
        parms.add(varValue);
        variable = "?";
      }
      else
      {
        try
        {
          variable = varValue.toString();
        }
        catch(Exception ex)
        {
          variable = "";
        }
      }
        
      tokenizedSQL = tokenizedSQL + " " + variable + " ";
 
      startIndex = tokenIndex + 1;
    }
    
    if (parms != null)
      throw new NeedPreparedSQLStatement(tokenizedSQL, parms);
      
    return tokenizedSQL;
  }
  
  private void closeStreams(List streams)
  {
    for (int i = 0; i < streams.size(); i++)
    {
      try
      {
        ((InputStream)streams.get(i)).close();
      }
      catch(IOException e)
      {
        //nothing more can be done with this stream
      }
    }
  }

  private String quoteString(String s)
  {
    if (s == null)
      return null;
    
    s = s.replaceAll("\"","");
    
    int len = s.length();

    String quote = "'";
    if (s.indexOf(quote) == -1)
    {
      return new String(quote + s + quote);
    }
    else
    {
      int beginIndex      = 0;
      int index           = 0;
      StringBuffer ret    = new StringBuffer(quote);

      while((index = s.indexOf(quote,beginIndex)) != -1)
      {
        ret.append(s.substring(beginIndex,index));
        ret.append(quote+quote);
        beginIndex = index + 1;
        if(beginIndex > len)
          beginIndex = len;
      }

      ret.append(s.substring(beginIndex));
      ret.append(quote);
      return ret.toString();
    }
  }

// get and set accessor method declarations

  /**
   * Set the name of the database resource
   */
  void setDBResourceName(String name)
  {
    this.dbResourceName = name;
  }

   public String getDBResourceName()
  {
    return dbResourceName;
  }

  /**
   * Set the data source name for the database in question
   */
  void setDatabaseName(String name)
  {
    this.databaseName = name;
  }

  public String getDatabaseName()
  {
    return databaseName;
  }

  /**
   * Set the query timeout period
   */
  void setQueryTimeout(int value)
  {
    this.queryTimeout = value;
  }

  public int getQueryTimeout()
  {
    return queryTimeout;
  }

  /**
   * Set the SQL string to be executed
   */
  void setSQL(String value)
  {
    this.sql = value;
  }

  public String getSQL()
  {
    return sql;
  }

  public String getComment()
  {
    return this.comment;
  }
 
  /** 
   * Registers the tracing service and determines the index into the private
   * context table where the DB resources are stored
   */
  public void preprocess() throws WFPreprocessException 
  {
    registerTracingService(SUBFACILITYNAME);
    dbResourceIndex = preprocessPrivate("C6E09414-FE87-11d2-A3CA-00108300BD05_QueryResources");
  }

  /**
   * Provides a text description of the step for the graphical view of the
   * workflow.
   * @return Gives a brief descriptive String about the step.
   */
  public String getDescription()
  {
    return new String("DB Read:  resource: "+dbResourceName+", database: "+
           databaseName);
  }

  public WFContextDefinition getContextDefinitionPrivate()
  {
      WFNameValuePair pair1 = new WFNameValuePair("C6E09414-FE87-11d2-A3CA-00108300BD05_QueryResources",
          Hashtable.class.getName(), null);
      Vector pairs = new Vector();
      pairs.addElement(pair1);
      return new WFContextDefinitionCollection(pairs);
  }

  /**
   * Callback used by compilation process to check for errors in workflow
   * content design-time.
   */
  public void compile(CompilationReport report)
  {
    WFContextDefinition context = getContainer().getContextDefinition();
    WFContextDefinition privContext = getPrivateContext();

    //verify that the dbResourceName is correct.
    if(dbResourceName.equals(""))
    {
      report.addCompileError("DB Read Step has no DB Resource variable defined", 1);
    } 
    else if (! privContext.contains(dbResourceName))
    {
      report.addCompileError("Variable '"+dbResourceName+"' used in DB Read step DB resource is not defined", 1);
    }

    //verify that the variables in the sql are defined
    if(!sql.equals(""))
    {
      //Parse out variables in format $variable_name and check if those are
      //in context table. 
      final int dollar = (int)'$';
      final int space  = (int)' ';
      String   varName       = new String();
      int      startIndex   = 0;
      int      tokenIndex   = 0;
      boolean  lookFurther = true;

      while(lookFurther)
      {
        //starting from the end of the last entry...start from index 0
        //look for a $...where is it ?
        tokenIndex = sql.indexOf(dollar,startIndex);
        
        if(tokenIndex == -1)
        {
          //there are no more $ signs in the sql
          lookFurther = false;       
          return;
        }

        //the variable name starts after the $ and ends at the first
        //following space
        startIndex = tokenIndex + 1;
        tokenIndex = sql.indexOf(space,startIndex);
        
        if(tokenIndex == -1)
        {
          //no space follows, so this is the last variable in the sql
          lookFurther = false;
          
          //use the remaining sql to grab the variable name here.
          varName = sql.substring(startIndex);    
        } 
        else
        {
          varName = sql.substring(startIndex,tokenIndex);
        } 

        //look the variable up in the context table
        boolean hasIt = context.contains(varName);
        if(!hasIt)
        {
          report.addCompileError("Variable '"+varName+"' used in "+STEP_NAME+
                                  " Step SQL stmt is not defined", 1);
        }
        
        startIndex = tokenIndex + 1;
      }
    }
    else
    {
      report.addCompileError(STEP_NAME+" Step has no SQL stmt defined", 1);
    }
  }

  /******************************************************************************
   *   The following methods implement logic for versioning the steps and 
   *   allow this step to read back earlier versions of the step data.
   ******************************************************************************/

   /**
    * Read in the object, detecting whether or not it's an a compatible
    * version and then delegating to the appropriate method for 
    * interpreting the object.
    */
   private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
   {
      //read in the version first
      int objectVersion = in.readInt();
      
      //Delegate to the correct method to read this object.
      if(objectVersion == this.getVersionID())
      {
         this.readObjectCurrentVersion(in);
      }
      else
      {
         readObjectIncompatibleVersion(objectVersion,in);
      }
   }

   private void writeObject(ObjectOutputStream out) throws IOException
   {
      out.writeInt(this.getVersionID());
      writeObjectCurrentVersion(out);
   }

   /**
    *  Read the serialized data for the current version of this step.  
    */
   private void readObjectCurrentVersion(ObjectInputStream stream) throws IOException, ClassNotFoundException
   {
      this.dbResourceName = (String)stream.readObject();
      this.databaseName   = (String)stream.readObject();
      this.queryTimeout   = stream.readInt();
      this.sql            = (String)stream.readObject();
   }
   
   private void readObjectVersionTwo(ObjectInputStream stream) throws IOException, ClassNotFoundException
   {
      this.dbResourceName = (String)stream.readObject();
      this.databaseName   = (String)stream.readObject();
      String tableName    = (String)stream.readObject();  // read & discard tableName
      this.queryTimeout   = stream.readInt();
      this.sql            = (String)stream.readObject();
   }
   
   /**
    *  Write the serialized data for the current version of this step.  
    */
   private void writeObjectCurrentVersion(ObjectOutputStream stream) throws IOException
   {
      stream.writeObject(this.dbResourceName);
      stream.writeObject(this.databaseName);
      stream.writeInt(this.queryTimeout);
      stream.writeObject(this.sql);
   }
   
   /**
    *  Reads the serialized data written by earlier versions of this step.
    */
   private void readObjectIncompatibleVersion(int versionID, ObjectInputStream stream) throws IOException, ClassNotFoundException
   {
      switch(versionID)
      {
         case 1:
         {
            this.dbResourceName = (String)stream.readObject();
            this.databaseName   = (String)stream.readObject();
            String tableName    = (String)stream.readObject();  // discard tableName
            this.queryTimeout   = stream.readInt();
            this.sql            = (String)stream.readObject();
            this.comment        = (String)stream.readObject();
            break;
         }
         case 2:
            readObjectVersionTwo(stream);
            break;
         default:
         {
            throw new IOException("unsupported version: " + versionID);
         }
      }
   }
   
   /**
    *   Returns the version ID of the serialized data written by this step.
    */
   private final int getVersionID()
   {
      return 3;
   }

   //add this resource to the private context 
   public void addedToContainer()
   {
      modifyPrivateContext(true);  
   }
   
   //remove this resource from the private context
   public void removingFromContainer()
   {
      modifyPrivateContext(false);
   }
   
   //method which will actually either remove or put the DBConResource into the private context
   private void modifyPrivateContext(boolean add)
   {
      String queryName = getDBResourceName(); 
      String dbName    = getDatabaseName();
      
      if(add)
      {
          if((dbResourceName != null) && (dbResourceName.length() > 0) 
             && (dbName != null) && (dbName.length() > 0))
          {
            DBConResource dbResObj = new DBConResource(queryName, dbName);
            //add the resource to the private context
            try
            {
              addResourceNameToPrivateCtx(queryName,DBConResource.class.getName(), dbResObj);
            }
            catch(Exception e)
            {
              //skip this resource so that the workflow can still be saved
            }
          }
      }
      else
      {
        deleteResourceFromPrivateContext(queryName);
      }
   }
}
