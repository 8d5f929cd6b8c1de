/*
 * Reads one statistic from a configured reporting object and stores it in a workflow variable. The
 * step keeps the reporting object and field as names, and initTransientFields resolves them to a
 * ReportingObject instance and a reflective Method, which compile, preprocess, execute and
 * getDescription rely on. compile reports configuration errors. preprocess resolves the contact
 * variable index and prepares the row-id and result expressions. execute then picks a contact from
 * a variable or the trigger, evaluates the row id when the object has one, calls
 * ReportingStatAccess and assigns the result. Custom serialization writes a version number first
 * and upgrades older layouts on read.
 */
package com.cisco.wf.steps.ivr;

import com.cisco.app.ApplicationTrigger;
import com.cisco.app.WFAppTask;
import com.cisco.contact.Contact;
import com.cisco.contact.ContactApplicationTrigger;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionException;
import com.cisco.expression.ExpressionValidator;
import com.cisco.expression.Modifiable;
import com.cisco.expression.ModifiableExpressionValidator;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionContext;
import com.cisco.text.StringFormat;
import com.cisco.wfapi.WFContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.CompilationReport;
import com.cisco.wfframework.obj.ReportingObject;
import com.cisco.wfframework.obj.ReportingObjects;
import com.cisco.wfframework.obj.ReportingStatAccess;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;

/**
 * Workflow step class for Get Reporting Statistic.
 */
public class GetReportingStatStep extends CoreIVRStep {
    /**
     * Prefixes the compile errors, most preprocess errors and the execute log header, and sits in
     * the middle of the getDescription text.
     */
    static final String STEP_NAME = "Get Reporting Statistic";

    /**
     * Passed to registerTracingService at the start of preprocess, so tracing is registered before
     * any validation can throw.
     */
    static final String SUBFACILITYNAME = "STEP_ICD";

    private static final long serialVersionUID = 8799997106533193207L;

    /**
     * Written as the first int of every serialized step; readObject compares it to decide between
     * the current layout and the legacy readers for versions 1 to 4.
     */
    private static final int CURRENT_VERSION = 5;

    /**
     * Each validator is created on first request and then reused by every instance of the step,
     * because the fields are static.
     */
    private static ExpressionValidator intValidator = null;
    private static ExpressionValidator intVarValidator = null;
    private static ExpressionValidator floatValidator = null;
    private static ExpressionValidator strValidator = null;
    private static ExpressionValidator strVarValidator = null;

    static ExpressionValidator getIntValidator() {
        if ( intValidator == null )
            intValidator = new ExpressionValidator( Integer.class, false, false );
        return intValidator;
    }

    /**
     * Modifiable validators are used for the result variable, which execute must be able to assign
     * to, not just read.
     */
    static ExpressionValidator getIntVarValidator() {
        if ( intVarValidator == null )
            intVarValidator = new ModifiableExpressionValidator( Integer.class );
        return intVarValidator;
    }

    static ExpressionValidator getFloatValidator() {
        if ( floatValidator == null )
            floatValidator = new ExpressionValidator( Float.class, false, false );
        return floatValidator;
    }

    static ExpressionValidator getStrValidator() {
        if ( strValidator == null )
            strValidator = new ExpressionValidator( String.class, false, false );
        return strValidator;
    }

    static ExpressionValidator getStrVarValidator() {
        if ( strVarValidator == null )
            strVarValidator = new ModifiableExpressionValidator( String.class );
        return strVarValidator;
    }

    /**
     * Chooses the row-id validator from the reporting object's type name. Any name other than the
     * two checked, including null, falls back to the string validator; for example,
     * "java.lang.Float" gives the float validator and "java.lang.Long" gives the string one.
     */
    static ExpressionValidator getRowIdValidator( String type ) {
        if ( "java.lang.Integer".equals( type ) ) {
            return getIntValidator();
        }
        else if ( "java.lang.Float".equals( type ) ) {
            return getFloatValidator();
        }
        else {
            return getStrValidator();
        }
    }

    /**
     * Integer and String share cached validators; any other non-null type gets a new typed
     * validator on each call, and a null type gets an untyped modifiable validator.
     */
    static ExpressionValidator getStatVarValidator( Class type ) {
        if ( Integer.class.equals( type ) ) {
            return getIntVarValidator();
        }
        else if ( String.class.equals( type ) ) {
            return getStrVarValidator();
        }
        else if ( type != null ) {
            return new ModifiableExpressionValidator( type );
        }
        else {
            return new ModifiableExpressionValidator();
        }
    }

    /**
     * Either the name of a workflow variable that holds a Contact, or the sentinel value (the
     * default) that means the contact comes from the task's trigger.
     */
    protected String contactVariable = "--Triggering Contact--";
    /**
     * Context slot of the contact variable, set only in preprocess; -1 means no variable lookup,
     * and it is reset to -1 after deserialization because it is transient.
     */
    private transient int contactVariableIndex = -1;
    protected String reportObjSelected = "";
    protected String fieldSelected = "";
    /**
     * Used only when the resolved reporting object has a row identifier; otherwise it is neither
     * parsed nor evaluated.
     */
    protected TextExpression rowIdExpression = new TextExpression( "" );

    protected TextExpression statVariable = new TextExpression( "" );

    /**
     * Not serialized; rebuilt by initTransientFields after deserialization, in compile and
     * preprocess, and on demand in execute or getDescription.
     */
    protected transient ReportingObject ro = null;
    protected transient Method fieldMethod = null;

    public GetReportingStatStep() {
        // A single output point, matching execute, which always returns 0.
        setNumberOfOutputPoints( 1 );
    }

    public int execute( WFWorkflowTask task ) throws WFExecutionException {
        String msgHeader = "Task:" + task.getID() + " " + STEP_NAME + ": ";
        if ( tLog.isDebugTraceEnabled() ) {
            tLog.trace( msgHeader + "Executing the step ..." );
        }

        WFContext context = task.getContext();
        if ( context == null ) {
            String msg = msgHeader + "Failed to access context";
            if ( tLog.isDebugTraceEnabled() ) {
                tLog.trace( msg );
            }
            throw new WFExecutionException( msg );
        }

        // Wraps the runtime context so the row-id expression can be evaluated and the result
        // variable assigned against live values.
        ExpressionContext exprContext = new WFExpressionContext( context );

        // Resolves the object and field if either is missing; a resolution failure is rethrown as
        // a WFReportingStepException that wraps the cause.
        if ( ro == null || fieldMethod == null ) {
            Throwable e = initTransientFields();
            if ( e != null ) {
                String msg = msgHeader + "Reporting object " + reportObjSelected + " doesn't exist";
                if ( tLog.isDebugTraceEnabled() ) {
                    tLog.trace( msg, e );
                }
                throw new WFReportingStepException( msg, e );
            }
        }

        Contact contact = null;

        // get contact from variable or trigger if needed
        if ( ro.hasRowIdentifier() ) { // will be querying on row id
            // The variable is used only when preprocess stored an index, which it does only for
            // fields that need a contact and a non-sentinel name; in every other case execution
            // falls through to the trigger branch.
            if ( contactVariableIndex != -1
                    && !contactVariable.equals( "--Triggering Contact--" ) ) { // using contact from variable
                Object obj = context.getValue( contactVariableIndex );
                if ( obj == null ) {
                    String msg = msgHeader + "Contact object, " + contactVariable + ", is NULL.";
                    if ( tLog.isDebugTraceEnabled() ) {
                        tLog.trace( msg );
                    }
                    throw new WFExecutionException( msg );
                }
                if ( !( obj instanceof Contact ) ) {
                    String msg = msgHeader + contactVariable + ", is not an instance of a valid Contact.";
                    if ( tLog.isDebugTraceEnabled() ) {
                        tLog.trace( msg );
                    }
                    throw new WFExecutionException( msg );
                }
                contact = (Contact) obj;
            } else { // using contact from trigger
                // This check runs even when the field needs no contact, so a row-identified object
                // always requires an application task here.
                if ( !( task instanceof WFAppTask ) ) {
                    String msg = msgHeader + "Wrong task type" + task.getClass().getName();
                    if ( tLog.isDebugTraceEnabled() ) {
                        tLog.trace( msg );
                    }
                    throw new WFExecutionException( msg );
                }
                ApplicationTrigger trigger = ( (WFAppTask) task ).getTrigger();
                // only fetch the trigger contact when the field needs one
                if ( ro.needsContact( fieldSelected ) ) {
                    // A field that needs a contact requires a trigger that carries one; otherwise
                    // contact stays null.
                    if ( !( trigger instanceof ContactApplicationTrigger ) ) {
                        String msg = msgHeader + "Wrong trigger type" + trigger.getClass().getName();
                        if ( tLog.isDebugTraceEnabled() ) {
                            tLog.trace( msg );
                        }
                        throw new WFExecutionException( msg );
                    }
                    contact = ( (ContactApplicationTrigger) trigger ).getContact();

                }
            }
        }

        Object result = null;

        // get reporting stat
        if ( ro.hasRowIdentifier() ) { // rowId
            // Evaluated on every run, so the row id follows current variable values; its type
            // follows the validator applied in preprocess.
            Object rowId = rowIdExpression.evaluate( exprContext );
            if ( tLog.isDebugTraceEnabled() ) {
                tLog.trace( msgHeader + "Calling getReportingStat() with arguments " + reportObjSelected + ", "
                        + fieldSelected + ", and " + rowId );
            }
            result = ReportingStatAccess.getReportingStat( ro, fieldMethod, rowId, contact );
        } else { // no rowId
            if ( tLog.isDebugTraceEnabled() ) {
                tLog.trace( msgHeader + "Calling getReportingStat() with arguments " + reportObjSelected + " and  "
                        + fieldSelected );
            }
            // Contact is always null on this path, because contacts are gathered only for objects
            // with a row identifier.
            result = ReportingStatAccess.getReportingStat( ro, fieldMethod, null, contact );
        }

        // A null statistic is only logged, not treated as an error; it is still assigned below, so
        // the variable receives null.
        if ( result == null ) {
            if ( ro.hasRowIdentifier() ) {
                if ( tLog.isDebugTraceEnabled() ) {
                    tLog.trace( msgHeader + "Result of getReportingStat on reporting object " + reportObjSelected
                            + ", field method " + fieldSelected + ", and row identifier " + rowIdExpression
                            + " is null" );
                }
            } else {
                if ( tLog.isDebugTraceEnabled() ) {
                    tLog.trace( msgHeader + "Result of getReportingStat on reporting object " + reportObjSelected
                            + ", field method " + fieldSelected + " is null" );
                }
            }
        }

        // assign the result to statistics variable.
        Modifiable m = (Modifiable) statVariable.getResult();
        // The cast relies on preprocess having parsed statVariable with a modifiable validator.
        m.assign( result, exprContext );
        if ( tLog.isDebugTraceEnabled() ) {
            tLog.trace( "Task: " + task.getID() + " The value of Statistic Variable of Get Reporting Statistics Step is "
                    + result );
        }

        return 0;
    }

    /**
     * Builds a summary of the form result variable, " = Get Reporting Statistic (", then the
     * contact variable and ", " when needed, the field, the row id in brackets when the object has
     * one, and " from " plus the object name, closed by ")".
     */
    @Override
    public String getDescription() {
        if ( statVariable.isEmpty() ) {
            return super.getDescription();
        }
        String result = statVariable + " = " + STEP_NAME + " (";
        if ( ro == null ) // make sure we are set up
        {
            // If resolution fails, ro stays null and the contact and row-id parts are left out of
            // the description.
            initTransientFields();
        }
        if ( ro != null && ro.needsContact( fieldSelected ) ) // check for a contact
        {
            result += contactVariable + ", ";
        }
        result += fieldSelected;
        if ( ro != null && ro.hasRowIdentifier() ) // check for a rowId
        {
            result += "[" + rowIdExpression + "]";
        }
        result += " from " + reportObjSelected + ")";
        return result;
    }

    /**
     * Reports problems into the CompilationReport instead of throwing. Both missing selections are
     * reported together before stopping, since nothing else can be checked without them.
     */
    public void compile( CompilationReport report ) {
        WFWorkflow container = getContainer();
        WFContextDefinition context = container.getContextDefinition();
        ExpressionContext exprContext = new WFExpressionContext( context );

        boolean failed = false; // required properties not selected
        if ( reportObjSelected.equals( "" ) ) {
            report.addCompileError( STEP_NAME + ": No Report Object selected", 1 );
            failed = true;
        }
        if ( fieldSelected.equals( "" ) ) {
            report.addCompileError( STEP_NAME + ": No Field selected", 1 );
            failed = true;
        }

        if ( failed ) // don't do any more validation
        {
            return;
        }

        // Later checks need ro and fieldMethod, so a resolution failure ends validation after one
        // error.
        Throwable t = initTransientFields();
        if ( t != null ) {
            report.addCompileError( STEP_NAME + ": Invalid Report Object/Field: " + reportObjSelected + ", "
                    + fieldSelected, t, 1 );
            return;
        }

        // A contact variable is checked only when the field needs a contact and the name is not
        // the triggering-contact sentinel.
        if ( ro.needsContact( fieldSelected ) && !contactVariable.equals( "--Triggering Contact--" )
                && !context.contains( contactVariable ) ) {
            report.addCompileError( STEP_NAME + ": Variable '" + contactVariable + "' doesn't exist", 1 );
        }
        if ( ro.hasRowIdentifier() ) {
            try {
                rowIdExpression.parse( exprContext, getRowIdValidator( ro.getRowIdentifierType() ) );
            }
            catch ( ExpressionException e ) {
                report.addCompileError( STEP_NAME + ": Invalid row id: " + rowIdExpression, e, 1 );
            }
        }
        try {
            // The required result type comes from the field method's return type; for example, a
            // getter returning Integer requires an assignable Integer variable.
            statVariable.parse( exprContext, getStatVarValidator( fieldMethod.getReturnType() ) );
        }
        catch ( ExpressionException e ) {
            report.addCompileError( STEP_NAME + ": Invalid statistic variable: " + statVariable, e, 1 );
        }
    }

    /**
     * Repeats the compile checks but throws at the first failure, and also stores the runtime
     * state that execute reads: the resolved object and method, the contact index and the prepared
     * expressions.
     */
    public void preprocess() throws WFPreprocessException {
        registerTracingService( GetReportingStatStep.SUBFACILITYNAME );

        WFWorkflow container = getContainer();
        WFContextDefinition context = container.getContextDefinition();
        ExpressionContext exprContext = new WFExpressionContext( context );

        if ( reportObjSelected.equals( "" ) ) {
            throw new WFPreprocessException( STEP_NAME + ": No Report Object selected" );
        }
        if ( fieldSelected.equals( "" ) ) {
            throw new WFPreprocessException( STEP_NAME + ": No Field selected" );
        }

        Throwable t = initTransientFields();
        if ( t != null ) {
            throw new WFPreprocessException( STEP_NAME + ": Invalid Report Object/Field: " + reportObjSelected + "/"
                    + fieldSelected, t );
        }

        // Reset on every preprocess so an index from an earlier configuration is never reused once
        // the contact is no longer needed.
        contactVariableIndex = -1;
        if ( ro.needsContact( fieldSelected ) && !contactVariable.equals( "--Triggering Contact--" ) ) {
            // The index returned here is what execute later passes to context.getValue.
            contactVariableIndex = preprocessPublic( contactVariable );
        }

        try {
            if ( ro.hasRowIdentifier() )
                rowIdExpression.preprocess( exprContext, getRowIdValidator( ro.getRowIdentifierType() ) );
            statVariable.preprocess( exprContext, getStatVarValidator( fieldMethod.getReturnType() ) );
        }
        catch ( Exception e ) {
            // Any failure while preparing expressions becomes a preprocess failure that keeps the
            // original message and cause.
            throw new WFPreprocessException( e.getMessage(), e );
        }
    }

    /**
     * Returns the failure instead of throwing so that each caller can turn it into its own error
     * type. Both fields are cleared first. An unknown field leaves ro set while fieldMethod stays
     * null, which is why execute checks both. OutOfMemoryError, StackOverflowError and ThreadDeath
     * are rethrown; every other Throwable is returned.
     */
    Throwable initTransientFields() {
        ro = null;
        fieldMethod = null;
        try {
            Class cls = (Class) ReportingObjects.nameToObjectMapping.get( reportObjSelected );
            if ( cls == null ) {
                return new Exception( "unknown report object: " + reportObjSelected );
            }
            ro = (ReportingObject) cls.newInstance();
            fieldMethod = (Method) ro.getFieldToMethodMapping().get( fieldSelected );
            if ( fieldMethod == null ) {
                return new Exception( "unknown selected field: " + fieldSelected );
            }
        }
        catch ( OutOfMemoryError e ) {
            throw e;
        }
        catch ( StackOverflowError e ) {
            throw e;
        }
        catch ( ThreadDeath t ) {
            throw t;
        }
        catch ( Throwable e ) {
            return e;
        }
        return null;
    }

    private void readObject( ObjectInputStream in ) throws IOException, ClassNotFoundException {
        // The version int written by writeObject selects how the rest of the stream is read.
        int objectVersion = in.readInt();

        if ( objectVersion == getVersionID() ) {
            readObjectCurrentVersion( in );
        } else {
            readObjectIncompatibleVersion( objectVersion, in );
        }

        // initialize the transient fields
        contactVariableIndex = -1;
        // The result is ignored, so invalid names do not stop deserialization; they surface later
        // in compile, preprocess or execute.
        initTransientFields();
    }

    private void writeObject( ObjectOutputStream out ) throws IOException {
        // Always writes the current layout, so a step read from an older version is saved back in
        // version 5 form.
        out.writeInt( getVersionID() );
        writeObjectCurrentVersion( out );
    }

    /**
     * The read order must match writeObjectCurrentVersion exactly.
     */
    private void readObjectCurrentVersion( ObjectInputStream stream ) throws IOException, ClassNotFoundException {
        contactVariable = (String) stream.readObject();
        reportObjSelected = (String) stream.readObject();
        fieldSelected = (String) stream.readObject();
        rowIdExpression = (TextExpression) stream.readObject();
        statVariable = (TextExpression) stream.readObject();
    }

    /**
     * Version 4 stored the result variable as plain text; a null row-id expression is replaced
     * with an empty one so later code can use it without a null check.
     */
    private void readObjectVersionFour( ObjectInputStream stream ) throws IOException, ClassNotFoundException {
        contactVariable = (String) stream.readObject();
        reportObjSelected = (String) stream.readObject();
        fieldSelected = (String) stream.readObject();
        rowIdExpression = (TextExpression) stream.readObject();
        if ( rowIdExpression == null ) // make sure we have a non-null expression
        {
            rowIdExpression = new TextExpression( "" );
        }
        setStatVariable( (String) stream.readObject() );
    }

    private void readObjectVersionThree( ObjectInputStream stream ) throws IOException, ClassNotFoundException {
        contactVariable = (String) stream.readObject();
        reportObjSelected = (String) stream.readObject();
        // Older streams may hold legacy object names, which are mapped to the current names before
        // use.
        reportObjSelected = convertReportObjectName( reportObjSelected );
        fieldSelected = (String) stream.readObject();
        String rowIdExprText = (String) stream.readObject();
        setStatVariable( (String) stream.readObject() );

        if ( rowIdExprText != null ) {
            rowIdExpression = new TextExpression( rowIdExprText );
        } else {
            rowIdExpression = new TextExpression( "" );
        }
    }

    private void readObjectVersionTwo( ObjectInputStream stream ) throws IOException, ClassNotFoundException {
        contactVariable = (String) stream.readObject();
        reportObjSelected = (String) stream.readObject();
        reportObjSelected = convertReportObjectName( reportObjSelected );
        fieldSelected = (String) stream.readObject();
        String rowIdExprText = (String) stream.readObject();
        setStatVariable( (String) stream.readObject() );

        // Must run after reportObjSelected is converted, because convertFieldName looks up the
        // object by that name; it updates fieldSelected in place.
        convertFieldName( fieldSelected );

        if ( rowIdExprText != null ) {
            rowIdExpression = new TextExpression( rowIdExprText );
        } else {
            rowIdExpression = new TextExpression( "" );
        }
    }

    /**
     * Version 1 had no contact setting, so the triggering contact is assumed. The row id was
     * either manual text, which is encoded with StringFormat.encode into an expression literal, or
     * a selected variable name, which is used as the expression text.
     */
    private void readObjectVersionOne( ObjectInputStream stream ) throws IOException, ClassNotFoundException {
        contactVariable = "--Triggering Contact--";
        reportObjSelected = (String) stream.readObject();
        reportObjSelected = convertReportObjectName( reportObjSelected );
        fieldSelected = (String) stream.readObject();
        boolean isRowIdManual = stream.readBoolean();
        String rowIdTextfieldValue = (String) stream.readObject();
        String rowIdSelected = (String) stream.readObject();
        setStatVariable( (String) stream.readObject() );

        convertFieldName( fieldSelected );

        if ( isRowIdManual ) {
            if ( rowIdTextfieldValue != null ) {
                rowIdExpression = new TextExpression( StringFormat.encode( rowIdTextfieldValue ) );
            } else {
                rowIdExpression = new TextExpression( "" );
            }
        } else {
            if ( rowIdSelected != null ) {
                rowIdExpression = new TextExpression( rowIdSelected );
            } else {
                rowIdExpression = new TextExpression( "" );
            }
        }
    }

    private void writeObjectCurrentVersion( ObjectOutputStream stream ) throws IOException {
        stream.writeObject( contactVariable );
        stream.writeObject( reportObjSelected );
        stream.writeObject( fieldSelected );
        stream.writeObject( rowIdExpression );
        stream.writeObject( statVariable );
    }

    private void readObjectIncompatibleVersion( int versionID, ObjectInputStream stream ) throws IOException,
            ClassNotFoundException {
        // Versions 1 to 4 are upgraded; any other version, including ones newer than 5, fails with
        // an IOException.
        switch ( versionID ) {
        case 1: {
            readObjectVersionOne( stream );
            break;
        }
        case 2: {
            readObjectVersionTwo( stream );
            break;
        }
        case 3: {
            readObjectVersionThree( stream );
            break;
        }
        case 4: {
            readObjectVersionFour( stream );
            break;
        }
        default:
            throw new IOException( "unsupported version: " + versionID );
        }
    }

    private int getVersionID() {
        return CURRENT_VERSION;
    }

    // property accessors

    public void setRowIdExpression( TextExpression expression ) {
        rowIdExpression = expression;
    }

    public TextExpression getRowIdExpression() {
        return rowIdExpression;
    }

    /**
     * A null name becomes an empty expression, so statVariable is never null after this call.
     */
    public void setStatVariable( String var ) {
        if ( var != null ) {
            statVariable = new TextExpression( var );
        } else {
            statVariable = new TextExpression( "" );
        }
    }

    public void setStatVariable( TextExpression expression ) {
        statVariable = expression;
    }

    public TextExpression getStatVariable() {
        return statVariable;
    }

    /**
     * Maps three legacy report object names to their current names, ignoring case; null and all
     * other names are returned unchanged.
     */
    private String convertReportObjectName( String objName ) {
        if ( objName != null ) {
            if ( objName.equalsIgnoreCase( "Overall ICD" ) ) {
                return "Overall IPCC Express";
            } else if ( objName.equalsIgnoreCase( "Resource ICD" ) ) {
                return "Resource IPCC Express";
            } else if ( objName.equalsIgnoreCase( "CSQ ICD" ) ) {
                return "CSQ IPCC Express";
            }
        }
        return objName;
    }

    /**
     * Instantiates the reporting object for reportObjSelected and replaces fieldSelected when
     * getNewFieldName returns a new name. The local ro shadows the transient field, so the cached
     * object is untouched, and any failure leaves fieldSelected as it was.
     */
    private void convertFieldName( String name ) {
        ReportingObject ro = null;
        try {
            Class cls = (Class) ReportingObjects.nameToObjectMapping.get( reportObjSelected );
            if ( cls != null ) {
                ro = (ReportingObject) cls.newInstance();
            }
        }
        catch ( OutOfMemoryError e ) {
            throw e;
        }
        catch ( StackOverflowError e ) {
            throw e;
        }
        catch ( ThreadDeath t ) {
            throw t;
        }
        catch ( Throwable e ) {
            return; // don't bother trying to convert fieldSelected
        }
        if ( ro != null ) {
            String newField = ro.getNewFieldName( name );
            if ( newField != null ) {
                fieldSelected = newField;
            }
        }
    }

}
