package com.cisco.wf.steps.ivr;

import com.cisco.services.alarm.ParameterList;
import com.cisco.wf.subsystems.edbs.EDBSConnection;
import com.cisco.wf.subsystems.edbs.SubsystemEDBS;
import com.cisco.wfapi.WFContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.CompilationReport;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

/**
 * Class name: DBReleaseStep
 *
 * Description: The DB Release Step checks the connection held for a
 *              DBResource back into the pool and removes it from the
 *              task's connections table.
 *
 */
public class DBReleaseStep
    extends CoreIVRStep
{
    //-------------------------------------------------------------------------
    //              Static Definition
    //-------------------------------------------------------------------------
    static final String              STEP_NAME        = "DB Release";

    /**
     * sub-facility Name
     */
    static final String              SUBFACILITYNAME   = "STEPS_DB";

    //-------------------------------------------------------------------------
    //              Instance Definition
    //-------------------------------------------------------------------------

    /**
     * This serialVersionUID is for compatibility of different versions of
     * Bean.  Please do not change this value.
     */
    static final private long serialVersionUID = 7380794321284530614L;

    /**
     * DBResource  variable name
     */
    protected String      dbResourceName = "";

    /**
     * private context index
     */
    private transient int          dbResourceIndex = -1;

    /**
     * Format version written ahead of the fields by writeObject and compared by readObject; raise
     * it whenever the serialized field list changes.
     */
    private static final int CURRENT_VERSION = 1;

    /**
     * Constructor.
     */
    public DBReleaseStep()
    {
        super();

        // One output points - Success
        setNumberOfOutputPoints(1);
    }

    /**
     *      Execute.
     */
    public int execute(WFWorkflowTask task)
        throws WFExecutionException
    {
        SubsystemEDBS    eSub    = null ; // WebForce DB subsystem
        EDBSConnection   eCon    = null ; // EDBS connection
        WFContext        privateContext = null;

        Hashtable QuerySet = null;


        try
        {
            // Init private context and QuerySet
            privateContext = task.getContextPrivate();
            // The same key string is registered in preprocess and written back after the removal
            // below, so all three must match exactly. A value that is not a Hashtable fails the
            // cast and is wrapped by the catch below.
            QuerySet = (Hashtable)privateContext.getValue( "C6E09414-FE87-11d2-A3CA-00108300BD05_QueryResources" );

            if(tLog.isDebugTraceEnabled())
            {
                String traceData = "Task:" + task.getID() + " "+ STEP_NAME + " Step Execution";
                tLog.trace( traceData );

                traceData = "Task:" + task.getID() + " " + "DB Resource: " + dbResourceName;
                tLog.trace( traceData );
            }

        }
        // Wrap any exception
        catch (Exception exp)
        {
            // Any failure while fetching the private context or the table ends the task step with
            // a WFExecutionException carrying the original cause.
            throw new WFExecutionException(exp.getMessage(),exp);
        }

        // Missing dbResourceName
        if( dbResourceName.compareTo("") == 0)
        {
            tLog.trace("Task:" + task.getID() + " Missing DB Resource");
            ParameterList paramList = tLog.createNewParameterList( "TASK_ID", Long.toString( task.getID() ));
            paramList.addParameter( "STEP_NAME", STEP_NAME );

            tLog.sendAlarm( "MISSING_DB_RESOURCE", paramList );

            throw new WFExecutionException(" Invalid Runtime Parameters");
        }

        // Get subsystem instance
        if( (eSub = SubsystemEDBS.instance() ) == null )
        {
            throw new WFExecutionException(" Database Subsystem is not Available");
        }

        try
        {
            // A missing table or a missing entry is only traced, not treated as an error; the step
            // still leaves through output 0.
            if (QuerySet == null)
            {
                tLog.trace("Task:" + task.getID() + " "+ STEP_NAME + " can't find connections table.");
            }
            else if ( !QuerySet.containsKey(dbResourceName) )
            {
                String traceData = "Task:" + task.getID() + " "+ STEP_NAME + " attempting to remove non-existing connection for DB Resource: " + dbResourceName;

                tLog.trace(traceData);
            }
            else
            {
                // The connection is checked in before it is removed, so if checkinConnection
                // throws, the entry stays in the table and the exception is wrapped below.
                eCon =(EDBSConnection)(QuerySet.get(dbResourceName));

                // check the connection back into the pool
                eSub.checkinConnection(eCon,task.getID());

                // Remove connection from the Table
                QuerySet.remove(dbResourceName);

                // Reset WFContext
                privateContext.setValue("C6E09414-FE87-11d2-A3CA-00108300BD05_QueryResources",QuerySet);

                if(tLog.isDebugTraceEnabled())
                {
                    String traceData = "Task:" + task.getID() + " "+ STEP_NAME + " success for DB Resource: " + dbResourceName;
                    tLog.trace( traceData );
                }
            }

            // Output point 0 is the only one, since the constructor sets a single output point.
            return 0;

        }

        // Wrap any exception
        catch (Exception exp)
        {
             throw new WFExecutionException(exp.getMessage(),exp);
        }

    }

    /**
     *      Set DBResource Name
     */
    void setDBResourceName(final String name)
    {
        // Package-private; the customizer calls this only when its dialog closes successfully.
        dbResourceName = name;
    }

    /**
     * DBResource Name.
     */
    public String getDBResourceName()
    {
        return dbResourceName;
    }

    /**
     *      Preprocess.
     */
    public void preprocess()
        throws WFPreprocessException
    {
        // dbResourceIndex is transient, so it is not serialized and is recomputed each time
        // preprocess runs.
        registerTracingService(SUBFACILITYNAME);

        // Context at runtime
        dbResourceIndex = preprocessPrivate("C6E09414-FE87-11d2-A3CA-00108300BD05_QueryResources");
     }

    /**
     * Get my description.
     */
    public String getDescription()
    {
        return new String(STEP_NAME + ":  resource: " +
                dbResourceName );
    }

    /**
     * Compile routing.
     *
     */
    public void compile( CompilationReport report )
    {
        WFContextDefinition context = getPrivateContext();

        // Two compile errors are possible: no resource name at all, or a name not declared in the
        // private context definition.
        if( dbResourceName.equals("") )
    {
            report.addCompileError(STEP_NAME + " Step has no DB Resource variable defined", 1);
    }
    else
    {
            // dbResourceName not declared
            if( !context.contains(dbResourceName) )
        {
                report.addCompileError( "Variable '" + dbResourceName + "' used in " + STEP_NAME + " Step db resource is not defined", 1 );
        }
    }
     }

    //-------------------------------------------------------------------------
    //      Serialization methods
    //-------------------------------------------------------------------------

    /**
     * read the object from the persistent store.
     */
    private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException
    {
        // The version int comes first, matching the order used in writeObject.
        int objectVersion = in.readInt();

        if (objectVersion == getVersionID())
        {
            readObjectCurrentVersion(in);
        }
        else
        {
            // Any stored version other than the current one goes through
            // readObjectIncompatibleVersion.
            readObjectIncompatibleVersion(objectVersion,in);
        }
    }

    /**
     * write the object to the persistent store.
     */
    private void writeObject(ObjectOutputStream out)
    throws IOException
    {
        // The version must be written before the fields, because readObject reads it first to
        // choose the format.
        out.writeInt(getVersionID());
        writeObjectCurrentVersion(out);
    }

    /**
     * Read a version supported by the current implementation.
     */
    private void readObjectCurrentVersion(ObjectInputStream stream)
    throws IOException, ClassNotFoundException
    {
        // The only persisted field; it must mirror writeObjectCurrentVersion exactly.
        dbResourceName = (String)(stream.readObject());
    }

    /**
     * Write a version supported by the current implementation.
     */
    private void writeObjectCurrentVersion(ObjectOutputStream stream)
    throws IOException
    {
        stream.writeObject(dbResourceName);
    }

    /**
     * Read in a format of the object that is not compatible with the current
     * version.  Use version ID to detect the differences.
     */
    private void readObjectIncompatibleVersion(
            int versionID,
         ObjectInputStream stream)
    throws IOException, ClassNotFoundException
    {
        switch (versionID)
        {
        // Version 1 has the same layout as the current format.
        case 1:
            readObjectCurrentVersion(stream);
            break;
        // Unknown versions read no further fields from the stream.
        default:
             break;
        }
    }

    /**
     * get current version of this class format.
     */
    private int getVersionID()
    {
        return CURRENT_VERSION;
    }
};
