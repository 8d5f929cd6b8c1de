package com.cisco.wf.steps.ivr;

import com.cisco.doc.util.CachedDocument;
import com.cisco.services.alarm.ParameterList;
import com.cisco.wf.subsystems.edbs.EDBSConnection;
import com.cisco.wf.subsystems.edbs.SubsystemEDBS;
import com.cisco.wfapi.WFContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFObjectNotFoundException;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.CompilationReport;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DateFormat;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Represents a "DB GET" step.  A handle to the EDBS connection
 * is gotten from the private context.  Specific variables in the interntal context
 * are initialized with the values of the next row of its result set.
 */

public class DBGetStep extends CoreIVRStep {
    /**
     * Used both as the palette display name and as the STEP_NAME alarm parameter.
     */
    static final String STEP_NAME = "DB Get";

    static final String SUBFACILITYNAME = "STEPS_DB";

    private static final long serialVersionUID = -2522212676411805567L;

    /**
     * DB resource used by the step
     */
    protected String dbResourceName = "";

    /**
     * Name of the Database to use
     */
    protected String databaseName = "";

    /**
     * Name of table in the database
     */
    protected String tableName = "";

    /**
     * When a stream holds no map, this is rebuilt on deserialization with tableName under key 0.
     */
    protected HashMap tables = new HashMap();

    /**
     * The fields and variables used in the "get" portion of the step
     */
    protected Vector fields = null;

    /**
     * The context variable indices of the fields, resolved in preprocess.
     */
    protected transient Vector contextIndex = null;
    /**
     * Set by preprocess and -1 until then. Being transient, every deserialized copy must be
     * preprocessed again.
     */
    private transient int dbResourceIndex = -1; 

    // Step Outputs (Branches)
    // Return code from the execute method
    // (represents the step output to take)
    // 0 = success
    // 1 = no data
    // 2 = sql Error

    /**
     * Default Constructor
     */
    public DBGetStep() {

	// Label order is tied to execute's return values. Reordering these relabels the branches
	// taken.
	setNumberOfOutputPoints(3);
        setOutputLabelAt(0, "Successful");
        setOutputLabelAt(1, "No Data");
        setOutputLabelAt(2, "SQL Error");
    }

    /**
     * The DB GET step execution method takes the EDBS connection from the
     * private context and does a get on its results.  The variables internal context are
     * initialized with values returned from the "get".
     * 
     * @exception WFExecutionException
     */
    public int execute(WFWorkflowTask task) throws WFExecutionException {

        // Get step task context.
	WFContext context = task.getContext();
	// Each call advances the connection's result set by at most one row. Returns 1 when no row is
	// left, 0 when every field was stored, and 2 on SQLException.
	SubsystemEDBS eSub = null;
	EDBSConnection eCon = null;

	WFContext privateContext = null;
	Hashtable querySet = null;
	try {
	    privateContext = task.getContextPrivate();
	    querySet = (Hashtable)privateContext.getValue(dbResourceIndex);
	    if (tLog.isDebugTraceEnabled()) {
		tLog.trace("Task:" + task.getID() + " DB Get Step Execution");
		tLog.trace("Task:" + task.getID() + " DB Resource: " + dbResourceName);
	    }
	} catch (Exception e) {
	    throw new WFExecutionException(e.getMessage(), e);
	}

	// This is checked only after querySet is fetched, so an empty name never reaches the lookup
	// below.
	if (dbResourceName.compareTo("")==0) {
	    tLog.trace("Task:" + task.getID() + " Missing DB Resource");
	    ParameterList paramList  = tLog.createNewParameterList("TASK_ID", Long.toString(task.getID()));
	    paramList.addParameter("STEP_NAME",STEP_NAME);
	    tLog.sendAlarm("MISSING_DB_RESOURCE",paramList);
	    throw new WFExecutionException(" Invalid Runtime Parameters");
	}

	// Declared outside the try so the final error message can quote the last value read.
	Object obj = null;

	try {
	    // A null querySet throws here and surfaces as a WFExecutionException.
	    if (querySet.containsKey(dbResourceName)) {
		  eCon = (EDBSConnection)querySet.get(dbResourceName);
	    } else {
		tLog.trace("Task:" + task.getID() + " No DBResource Configured");
		ParameterList paramList  = tLog.createNewParameterList("TASK_ID", Long.toString(task.getID()));
		paramList.addParameter("STEP_NAME",STEP_NAME);
		tLog.sendAlarm("NO_DB_RESOURCE_CONFIGURED",paramList);
		throw new WFExecutionException("Invalid Runtime Parameters");
	    }
	} catch (WFExecutionException e) {
	    throw e;
	} catch (Exception e) {
	    throw new WFExecutionException(e.getMessage(), e);
	}

	ResultSet rs = null;           
	try {
	    rs = eCon.getRs();
	    if (rs.next()) {		
		// fields and contextIndex are parallel: element i of contextIndex is the context slot
		// preprocess resolved for field i. Variables are written one at a time, so a failure on a
		// later field leaves earlier variables already updated.
		for (int i = 0; i < fields.size(); i++) {
		    FieldNameTypeVar f = (FieldNameTypeVar) fields.elementAt(i);
		    Integer iIndex = (Integer) contextIndex.elementAt(i);
		    int index = (int) iIndex; 
		    short type = f.getType();
		    String field = f.getField();
		    
		    if (tLog.isDebugTraceEnabled()) {
			tLog.trace("DBGet: FieldInfo: type: " + type + " name: " + field);
		    }
                    switch (type) {
                    case Types.CHAR:
                    case Types.VARCHAR:
                    case Types.LONGVARCHAR:
                        obj = rs.getString(field);  //returns a string
 			if (tLog.isDebugTraceEnabled()) {
			    tLog.trace("DBGet: Got Field objec of String type:  " + obj);
			}
                      break;
                    // nchar/nvarchar type codes, read as UTF-16LE bytes
                    case -9:
                    case -8:

                        byte bytes[] = rs.getBytes(field);
			obj = (bytes == null) ? null : new String(bytes, "UTF-16LE");
			if (obj != null && tLog.isDebugTraceEnabled()) {
			    tLog.trace("DBGet: Got Field object of nchar/nvarchar type");
			    byte byt[] = ((String)obj).getBytes("UTF-8");
			    tLog.trace("Bytes in UTF-8:");
			    for (int j=0; j < byt.length; j++) {
				tLog.trace ("Byte " + j + " = " + byt[j]);
			    }
			}



  		      break;
                    default:
                        obj = rs.getObject(field);
 			if (tLog.isDebugTraceEnabled()) {
			    tLog.trace("DBGet: Got Field object:  " + obj);
		        }
                    }
		    
		    // For Integer, Float, Double and Long values, the variable's declared type decides the
		    // stored class. Other classes are stored as returned.
		    if ( obj instanceof Integer ){
			Integer integerVal = null;
			integerVal = (Integer) obj;
			String varType = (String) context.getTypeName(index);
			
			// Widen the value when the variable expects a Long or BigInteger.
			if ( varType.equals("java.lang.Long")) {
			    if (tLog.isDebugTraceEnabled())
					  tLog.trace("context expecting type long");
			    Long val = (Long) integerVal.longValue();
			    context.setValue(index, val);
			    
			} else if ( varType.equals("java.math.BigInteger")) {
			    if (tLog.isDebugTraceEnabled())
					  tLog.trace("context expecting type big integer");
			    BigInteger val = BigInteger.valueOf(integerVal.longValue());
			    context.setValue(index, val);						
			} else {
			    context.setValue(index, integerVal);
			}						
			
			
			if (tLog.isDebugTraceEnabled())
			    tLog.trace("Task:" + task.getID() + " GotData: " + integerVal);
		    } else if ( obj instanceof String ) {
			String stringVal = null;
			stringVal = (String) obj;
			context.setValue(index, stringVal);
			if (tLog.isDebugTraceEnabled())
			    tLog.trace("Task:" + task.getID() + " GotData: " + stringVal);
		    } else if ( obj instanceof Boolean ) {
			Boolean booleanVal = null;
			booleanVal = (Boolean) obj;
			context.setValue(index, booleanVal);
			if (tLog.isDebugTraceEnabled())
			    tLog.trace("Task:" + task.getID() + " GotData: " + booleanVal);					
		    }					
		    else if ( obj instanceof Float ) {
			Float floatVal = null;
			floatVal = (Float) obj;
			String varType = (String) context.getTypeName(index);
			if (tLog.isDebugTraceEnabled())
			    tLog.trace("var index is "+ index +" var type is "+ varType);
			if ( varType.equals("java.lang.Double")) {
			    if (tLog.isDebugTraceEnabled())
					  tLog.trace("context expecting type double");
			    Double val = (Double) floatVal.doubleValue();
			    context.setValue(index, val);
			} else if ( varType.equals("java.math.BigDecimal")) {
			    if (tLog.isDebugTraceEnabled())
					  tLog.trace("context expecting type big decimal");
			    // new BigDecimal(double) keeps the exact binary value: 0.1f becomes
			    // 0.100000001490116119384765625, not 0.1.
			    BigDecimal val = new BigDecimal (floatVal.doubleValue());
			    context.setValue(index, val);														 
			} else {
			    context.setValue(index, floatVal);
			}
			if (tLog.isDebugTraceEnabled())
			    tLog.trace("Task:" + task.getID() + " GotData: " + floatVal);
		    } else if ( obj instanceof BigDecimal) {
			BigDecimal bigDecimalVal = null;
			bigDecimalVal = (BigDecimal) obj;
			context.setValue(index, bigDecimalVal);
			if (tLog.isDebugTraceEnabled())
			    tLog.trace("Task:" + task.getID() + " GotData: " + bigDecimalVal);
		    } else if ( obj instanceof Double) {
			Double doubleVal = null;
			doubleVal = (Double) obj;
			String varType = (String) context.getTypeName(index);
			if ( varType.equals("java.math.BigDecimal")) {
			    if (tLog.isDebugTraceEnabled())
					  tLog.trace("context expecting type big decimal");
			    // Same exact conversion: 0.1 becomes
			    // 0.1000000000000000055511151231257827021181583404541015625.
			    BigDecimal val = new BigDecimal (doubleVal.doubleValue());
			    context.setValue(index, val);					 
			} else {
			    context.setValue(index, doubleVal);
			}
			if (tLog.isDebugTraceEnabled())
			    tLog.trace("Task:" + task.getID() + " GotData: " + doubleVal);
		    } else if ( obj instanceof Long) {
			Long longVal = null;
			longVal = (Long) obj;
			String varType = (String) context.getTypeName(index);
			if ( varType.equals("java.math.BigInteger")) {
			    if (tLog.isDebugTraceEnabled())
					  tLog.trace("context expecting type big integer");
			    BigInteger val = BigInteger.valueOf(longVal);
			    context.setValue(index, val);					 
			} else {
			    context.setValue(index, longVal);
			}
			if (tLog.isDebugTraceEnabled())
			    tLog.trace("Task:" + task.getID() + " GotData: " + longVal);
		    } else if ( obj instanceof Date ) {
			Date dateVal = null;
			dateVal = (Date) obj;
			context.setValue(index, dateVal);
			if (tLog.isDebugTraceEnabled())
			    tLog.trace("Task:" + task.getID() + " GotData: " + DateFormat.getDateInstance().format(dateVal));
		    } else if ( obj instanceof Time ) {
			Time timeVal = null;
			timeVal = (Time) obj;
			context.setValue(index, timeVal);
			if (tLog.isDebugTraceEnabled())
			    tLog.trace("Task:" + task.getID() + " GotData: " + DateFormat.getDateInstance().format(timeVal));
		    } else if ( obj instanceof Timestamp ) {
			Timestamp timestampVal = null;
			timestampVal = (Timestamp) obj;
			context.setValue(index, timestampVal);
			if (tLog.isDebugTraceEnabled())
			    tLog.trace("Task:" + task.getID() + " GotData: " + DateFormat.getDateInstance().format(timestampVal));
		    } else if (obj != null && obj.getClass().isArray() && byte.class.isAssignableFrom(obj.getClass().getComponentType())) {
			CachedDocument docVal = null;
			docVal = new CachedDocument((byte[]) obj, "application/octet-stream", field);
			context.setValue(index, docVal);
			if (tLog.isDebugTraceEnabled())
			    tLog.trace("Task:" + task.getID() + " GotData: document(byte[]), length = "+ docVal.size());					
		    } 
		    else if(obj == null) {
			// A SQL NULL takes the per-type default when FieldNameTypeVar has one. Otherwise the
			// step fails like an unhandled type.
			Object nullValue = FieldNameTypeVar.getDefaultNullValue(type);
			if(nullValue != null) {
			    context.setValue(index,nullValue);
			    if (tLog.isDebugTraceEnabled())
				tLog.trace("Task:" + task.getID() + " NULL Column: Convert to default null value.");
			    continue;
			}
			else {
			    if (tLog.isDebugTraceEnabled())
				tLog.trace("Task:" + task.getID() + " Unhandled type, database fieldname: " + field);
			    // This is thrown inside the try, so the catch below still drops the resource and
			    // checks in the connection before rethrowing it unchanged.
			    throw new WFExecutionException("Unhandled type, database fieldname: " + field);
			}			
		    } 
		    else {
			if (tLog.isDebugTraceEnabled())
			    tLog.trace("Task:" + task.getID() + " Unhandled type, database fieldname: " + field);
			throw new WFExecutionException("Unhandled type, database fieldname: " + field);
		    }
		}

 		return 0;

	    } else {
 		return 1;
	    }

	} catch (SQLException e) {
	    // SQL failures take the "SQL Error" branch instead of throwing, after dropping the
	    // resource.
	    tLog.trace("Task:" + task.getID() + " SQL exception: " + e.toString() + " SQL State: " + e.getSQLState() + " Error Code: " + e.getErrorCode());
	    ParameterList paramList  = tLog.createNewParameterList("TASK_ID", Long.toString(task.getID()));
	    paramList.addParameter("STEP_NAME",STEP_NAME);
	    paramList.addParameter("SQL_STATE", e.getSQLState());
	    paramList.addParameter("SQL_ERROR_CODE", Integer.toString(e.getErrorCode()));
	    tLog.sendAlarm("EXECUTE_SQL_EXCEPTION",paramList);
	    // Close the connection
	    querySet.remove(dbResourceName);
	    // Writes the reduced set back under the same private variable preprocess resolved. A later
	    // DB Get on this resource then takes the no-resource alarm path.
	    privateContext.setValue("C6E09414-FE87-11d2-A3CA-00108300BD05_QueryResources", querySet);
	    // Here the connection is reset; the generic path below checks it in instead.
	    eCon.resetConnection();
	    return 2;
	} catch (Exception e) {
	    tLog.trace("Task:" + task.getID() + " Exception: ", e);
	    ParameterList paramList  = tLog.createNewParameterList("TASK_ID", Long.toString(task.getID()));
	    paramList.addParameter("STEP_NAME",STEP_NAME);
	    tLog.sendAlarm("EXCEPTION_OCCURED",paramList);
	    // Release the connection
	    querySet.remove(dbResourceName);
	    privateContext.setValue("C6E09414-FE87-11d2-A3CA-00108300BD05_QueryResources", querySet);
	    // Check-in failures are swallowed so the original exception propagates. Only a missing
	    // subsystem replaces it.
	    if ((eSub = SubsystemEDBS.instance()) != null) {
		try {
		    eSub.checkinConnection(eCon);
		} catch (Exception ee) {
		    // Do Nothing
		}
	    } else 
		throw new WFExecutionException(" Database Subsystem is not Available", e);

	    // WFExecutionExceptions from the field loop keep their own message.
	    if (e instanceof WFExecutionException) {				
		throw (WFExecutionException) e;
	    } else {				
		throw new WFExecutionException("unable set the variable with the value returned from the database "+obj , e);
	    }
	}
    }

    /**
     * Define the name of the db resource the step uses
     */

    void setDBResourceName(String name) {
	dbResourceName = name;
    }

    /**
     * Get the name of the db resource the step uses
     */

    public String getDBResourceName() {
	return dbResourceName;
    }

    /**
     * Copies entries into the existing map, so later changes to tab do not reach the step.
     */
    public void setTables(HashMap tab) {
	tables.clear();
	tables.putAll(tab);
    }

    /**
     * Returns a shallow copy; edits to it do not change the step's map.
     */
    public HashMap getTables() {
	HashMap temp = new HashMap();
	temp.putAll(tables);
	return temp;
    }

    /**
     * Define the database name for the step.
     */
    void setDatabaseName(String name) {
	databaseName = name;
    }

    /**
     * Get the database name for the step.
     */
    public String getDatabaseName() {
	return databaseName;
    }

    /**
     * Define the database Table name for the step.
     */
    
    void setTableName(String name) {
	tableName = name;
    }

    /**
     * Get the database table name for the step.
     */
    public String getTableName() {
	return tableName;
    }
    /**
     * Define the Vector of FieldNameTypeVar for the query data
     */
    public void setFields(Vector f) {
	// Stored by reference. contextIndex is built from it in preprocess, so replacing or reordering
	// it afterwards needs another preprocess.
	fields = f;
    }

    /**
     * Get the Vector of FieldNameTypeVar for the query data
     */
    public Vector getFields() {
	return fields;
    }

    /**
     * Validate step configuration and register the subfacility
     * with workflow engine tracing system.
     */

    public void preprocess() throws WFPreprocessException {

	// This call needed for step internal tracing.
	registerTracingService(SUBFACILITYNAME);
	// Must name the same private variable that execute writes back to after a failure.
	dbResourceIndex = preprocessPrivate("C6E09414-FE87-11d2-A3CA-00108300BD05_QueryResources");
	try {
	    // With fields null, contextIndex stays null; compile reports that case as an error.
	    if(fields != null) {
		WFContextDefinition myContext = getContainer().getContextDefinition();
		FieldNameTypeVar f = null;
		// Create new store for internal data model
		contextIndex = new Vector();
		int varIndex = 0;
		for (int i = 0; i< fields.size(); i++) {
		    f = (FieldNameTypeVar) fields.elementAt(i);
		    varIndex =  myContext.indexOf(f.getVariable());
		    // A field bound to an undefined variable fails preprocess rather than execution.
		    if (varIndex ==  -1 )
			throw new WFObjectNotFoundException();
		    contextIndex.addElement(varIndex);
		}
	    }	    
	} catch (Exception e) {
	    throw new WFPreprocessException(e.getMessage(), e);
	} 	
    }

    /**
     * Implementation specific return description of the step.  This
     * happens to be the database resource name.
     * @return A descriptor of the step.
     */
    public String getDescription() {
	return new String("DB Get:  resource: " + dbResourceName);
    }

    /**
     * API to obtain compile errors.
     * @param report The CompilationReport.
     */
    public void compile(CompilationReport report) {

	// Variable verification

	// Verify that the db resource name is defined

        WFContextDefinition context = getContainer().getContextDefinition();
        WFContextDefinition privateContext = getPrivateContext();
	// Checks continue after each error, so one compile reports every problem found.
	if (dbResourceName.equals("")) {
	    report.addCompileError("DB Get Step has no DB Resource variable defined", 1);
	} else {
	    // Verify that the db resource variable is defined
	    if(!privateContext.contains(dbResourceName))
		report.addCompileError("Variable '" + dbResourceName + "' used in DB Get Step db resource is not defined", 1);
        }

	// Verify there is at least 1 field/variable pair
 	if (fields == null || (fields != null && fields.size()==0)) {
	    report.addCompileError("DB Get Step has no field/variable pair defined", 1);
	} else {
	    // Verify each defined variables
	    for (int i = 0; i< fields.size(); i++) {
		FieldNameTypeVar f = (FieldNameTypeVar) fields.elementAt(i);
		String varName = f.getVariable();
		if (!context.contains(varName)) {
		    report.addCompileError("Variable '" + varName + "' is not defined", 1);
		}
	    }
	}
    }


    /**
     * Method used for serialization
     * @serial
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // The version int precedes the fields, matching writeObject.
        int objectVersion = in.readInt();        
        if (objectVersion == getVersionID())  
            this.readObjectCurrentVersion(in);
        else 
           this.readObjectIncompatibleVersion(objectVersion, in);
    }

    /**
     * Method used for serialization
     * @serial
     */    
    private void writeObject(ObjectOutputStream out) throws IOException {
	out.writeInt(getVersionID());
        writeObjectCurrentVersion(out);
    }


    private void readObjectCurrentVersion(ObjectInputStream stream) throws IOException, ClassNotFoundException {

	// Read order must mirror writeObjectCurrentVersion exactly.
	dbResourceName  = (String) stream.readObject();
	databaseName = (String) stream.readObject();
	tableName = (String) stream.readObject();
	fields = (Vector) stream.readObject();

	try {
	    // Streams that end before the map fall back to a one-entry map holding tableName under key
	    // 0. Field initializers do not run during deserialization, so tables may be null here.
	    tables = (HashMap) stream.readObject();
	} catch (Exception ex) {
	    if (tables == null)
		tables = new HashMap();
	    tables.put(new Integer(0), tableName);
	}
    }

    /**
     * Method used for serialization
     * @serial
     */ 
    private void writeObjectCurrentVersion(ObjectOutputStream stream) throws IOException {

	stream.writeObject(dbResourceName);
	stream.writeObject(databaseName);
	stream.writeObject(tableName);
	stream.writeObject(fields);
	stream.writeObject(tables);
    }

    /**
     * Called from deserialization if the object version is not equals the 
     * current version.
     *
     *  @param versionID The serialized version of this step
     *  @param stream The stream to read from
     */

    private void readObjectIncompatibleVersion(int versionID, ObjectInputStream stream) throws IOException, ClassNotFoundException {
        // Versions other than 1 read nothing from the stream, so every field stays null.
        switch (versionID) {
            case 1:
                this.readObjectCurrentVersion(stream);
                break;
        } 
    }

    /**
     * Returns the current version of the class.
     *
     *  @return  The version of this step used for backwards
     *     compatability for serialization
     */    
    private int getVersionID() {
        // Raising this needs a case for the old number in readObjectIncompatibleVersion, or old
        // streams load with null fields.
        return 1;
    }

}
