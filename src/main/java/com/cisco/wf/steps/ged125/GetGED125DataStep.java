/*
 * Copies call data held for a call contact into workflow variables, as one workflow step. The step
 * is configured by two sets of parallel expression arrays: field name, token and variable, plus
 * ECC name, type, token and variable. Entry i across a set describes one assignment. compile
 * reports problems with these expressions. preprocess resolves the contact variable index, creates
 * the log and prepares every expression, so it must run before execute. execute locates the
 * CallDataContext for the contact and assigns each decoded value. Custom serialization writes a
 * version number first, and the older layouts (versions 1 to 3) are converted into the arrays on
 * read.
 */
package com.cisco.wf.steps.ged125;

import com.cisco.app.ApplicationTrigger;
import com.cisco.app.WFAppTask;
import com.cisco.call.CallContact;
import com.cisco.call.CallDataContext;
import com.cisco.call.CallDataContextMap;
import com.cisco.call.ECCStep;
import com.cisco.contact.ContactApplicationTrigger;
import com.cisco.doc.Document;
import com.cisco.expression.ConstantExpressionValidator;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionDecoder;
import com.cisco.expression.ExpressionException;
import com.cisco.expression.ExpressionValidator;
import com.cisco.expression.Modifiable;
import com.cisco.expression.ModifiableExpressionValidator;
import com.cisco.expression.Selection;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionContext;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.prompt.Playable;
import com.cisco.text.StringFormat;
import com.cisco.wf.steps.ivr.CoreIVRStep;
import com.cisco.wf.subsystems.ged125.ExpCallVarObject;
import com.cisco.wfapi.WFContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.CompilationReport;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The persistent configuration is contactVarName and the seven expression arrays. contactVarIndex
 * and log are transient and are rebuilt by preprocess.
 */
public class GetGED125DataStep extends CoreIVRStep implements GetGED125DataStepConst, Mnemonics, ECCStep
{
    /**
     * Used in debug logging at the start of execute and in the single-entry form of
     * getDescription.
     */
    static final String STEP_NAME = "Get Enterprise Call Info";
    private static final long serialVersionUID = 4377181811103688507L;
    /**
     * Offered as a token choice. When a token expression evaluates to a Selection, execute uses
     * token index -1, and -1 token indexes from older maps are turned back into this selection.
     */
    static final Selection allSelection = new Selection( "All" );
    /**
     * Offered as an ECC type choice. When a type evaluates to this, execute reads a scalar through
     * getExpCallVariable instead of an indexed getExpVariable.
     */
    static final Selection scalarSelection = new Selection( "Scalar" );
    /**
     * These five validators and the vetoer are created on first use by the static getters below
     * and shared by every instance of the step.
     */
    private static ExpressionValidator selectionValidator = null;
    private static ExpressionValidator intSelectionValidator = null;
    private static ExpressionValidator strSelectionValidator = null;
    private static ExpressionValidator decVarValidator = null;
    private static EccVarNameVetoer eccVarNameVetoer = null;

    /**
     * Field names must be constant Selection expressions, which is what lets execute cast each
     * evaluated field name straight to Selection.
     */
    static ExpressionValidator getSelectionValidator()
    {
        if ( selectionValidator == null )
        {
            selectionValidator = new ConstantExpressionValidator( Selection.class );
        }
        return selectionValidator;
    }

    /**
     * Accepts either an Integer or a Selection. It is used for field tokens, ECC types and ECC
     * tokens, which execute reads as an int or as the All/Scalar selection.
     */
    static ExpressionValidator getIntSelectionValidator()
    {
        if ( intSelectionValidator == null )
        {
            intSelectionValidator = new ExpressionValidator( new Class[] { Integer.class, Selection.class }, false,
                    false );
        }
        return intSelectionValidator;
    }

    /**
     * Accepts either a String or a Selection for ECC names. execute handles both result types when
     * building the name string.
     */
    static ExpressionValidator getStrSelectionValidator()
    {
        if ( strSelectionValidator == null )
        {
            strSelectionValidator = new ExpressionValidator( new Class[] { String.class, Selection.class }, false, false );
        }
        return strSelectionValidator;
    }

    /**
     * Destination expressions must be modifiable, because execute casts each destination's
     * getResult to Modifiable and assigns the decoded string through it.
     */
    static ExpressionValidator getDecVarValidator()
    {
        if ( decVarValidator == null )
        {
            decVarValidator = new ModifiableExpressionValidator( new ExpressionDecoder( String.class ) );
        }
        return decVarValidator;
    }

    /**
     * Attached to every ECC name expression that setExpVarMap and convertToVersionFour build.
     */
    static EccVarNameVetoer getEccVarNameVetoer()
    {
        if ( eccVarNameVetoer == null )
        {
            eccVarNameVetoer = new EccVarNameVetoer();
        }
        return eccVarNameVetoer;
    }

    /**
     * Each entry names a field. At execute time its Selection text goes through FIELD.toTagID to
     * get the id passed to getVariable.
     */
    private TextExpression[] fieldNames = new TextExpression[ 0 ];

    public TextExpression[] getFieldNames()
    {
        return this.fieldNames;
    }

    public void setFieldNames( TextExpression[] expressions )
    {
        this.fieldNames = expressions;
    }

    /**
     * Each entry is either an Integer token index or the All selection, which means index -1.
     */
    private TextExpression[] fieldTokens = new TextExpression[ 0 ];

    public TextExpression[] getFieldTokens()
    {
        return this.fieldTokens;
    }

    public void setFieldTokens( TextExpression[] expressions )
    {
        this.fieldTokens = expressions;
    }

    /**
     * Each entry's text names the destination variable. execute also looks up that text's type to
     * decide whether an empty value may be assigned.
     */
    private TextExpression[] fieldVars = new TextExpression[ 0 ];

    public TextExpression[] getFieldVars()
    {
        return this.fieldVars;
    }

    public void setFieldVars( TextExpression[] exprs )
    {
        this.fieldVars = exprs;
    }

    /**
     * compile and preprocess reload the selections on these expressions from the ExpCallVariables
     * registry before parsing.
     */
    private TextExpression[] eccNames = new TextExpression[ 0 ];

    public TextExpression[] getEccNames()
    {
        return this.eccNames;
    }

    public void setEccNames( TextExpression[] expressions )
    {
        this.eccNames = expressions;
    }

    /**
     * Each entry is either the Scalar selection or an Integer index passed to getExpVariable.
     */
    private TextExpression[] eccTypes = new TextExpression[ 0 ];

    public TextExpression[] getEccTypes()
    {
        return this.eccTypes;
    }

    public void setEccTypes( TextExpression[] expressions )
    {
        this.eccTypes = expressions;
    }

    /**
     * Each entry is interpreted like fieldTokens: an Integer index, or All meaning -1.
     */
    private TextExpression[] eccTokens = new TextExpression[ 0 ];

    public TextExpression[] getEccTokens()
    {
        return this.eccTokens;
    }

    public void setEccTokens( TextExpression[] expressions )
    {
        this.eccTokens = expressions;
    }

    /**
     * Destination variables for the ECC values. They are checked and assigned the same way as
     * fieldVars.
     */
    private TextExpression[] eccVars = new TextExpression[ 0 ];

    public TextExpression[] getEccVars()
    {
        return this.eccVars;
    }

    public void setEccVars( TextExpression[] expressions )
    {
        this.eccVars = expressions;
    }

    /**
     * Written ahead of all data by writeObject. readObject compares the stored number against this
     * value to choose the current reader or a converter.
     */
    private static final int CURRENT_VERSION = 4;
    /**
     * The literal "--Triggering Contact--" means no workflow variable is used and the contact
     * comes from the task's trigger. Every method compares against this same literal.
     */
    private String contactVarName = "--Triggering Contact--";
    /**
     * Index of the contact variable in the workflow context, resolved by preprocess. It stays -1
     * when the triggering contact is used.
     */
    private transient int contactVarIndex = -1;
    /**
     * Assigned only in preprocess, but execute dereferences it immediately, so preprocess must run
     * first.
     */
    private transient Log log;

    /**
     * execute always returns 0, which selects the single output point declared here.
     */
    public GetGED125DataStep()
    {
        setNumberOfOutputPoints( 1 );
    }

    /**
     * Collects every problem into the report rather than stopping at the first one. preprocess
     * later enforces the same length rules by throwing.
     */
    public void compile( CompilationReport report )
    {
        WFContextDefinition context = getContainer().getContextDefinition();
        ExpressionContext exprContext = new WFExpressionContext( context );
        // The triggering-contact literal is exempt. Any other name must be a variable defined in
        // the workflow context.
        if ( !this.contactVarName.equals( "--Triggering Contact--" ) && !context.contains( this.contactVarName ) )
            report.addCompileError( "Variable '" + this.contactVarName + "' is not defined", 1 );
        // A length mismatch is reported, but checking continues.
        if ( this.fieldNames.length != this.fieldTokens.length || this.fieldNames.length != this.fieldVars.length )
            report.addCompileError( "Get Enterprise Call Info: Number of field names, tokens, and expressions mismatch",
                    1 );

        // Only the common prefix is checked, so no index runs past a shorter array. Example: with
        // 3 names, 2 tokens and 3 variables, the mismatch error is reported and entries 0 and 1
        // are parsed.
        for ( int i = 0; i < Math.min( this.fieldNames.length, Math.min( this.fieldTokens.length, this.fieldVars.length ) ); i++ )
        {
            // Each of the three parses has its own try, so one bad expression does not hide errors
            // in the other two or in later entries.
            try
            {
                this.fieldNames[ i ].parse( exprContext, getSelectionValidator() );
            }
            catch ( ExpressionException e )
            {
                report.addCompileError( "Get Enterprise Call Info: Invalid field name: " + this.fieldNames[ i ], e,
                        1 );
            }
            try
            {
                this.fieldTokens[ i ].parse( exprContext, getIntSelectionValidator() );
            }
            catch ( ExpressionException e )
            {
                report.addCompileError( "Get Enterprise Call Info: Invalid field token: " + this.fieldTokens[ i ], e,
                        1 );
            }
            try
            {
                this.fieldVars[ i ].parse( exprContext, getDecVarValidator() );
            }
            catch ( ExpressionException e )
            {
                report.addCompileError( "Get Enterprise Call Info: Invalid field variable: " + this.fieldVars[ i ], e,
                        1 );
            }
        }

        // Same rule for the four ECC arrays: report the mismatch, then check only up to the
        // shortest array.
        if ( this.eccNames.length != this.eccTypes.length || this.eccNames.length != this.eccTokens.length
                || this.eccNames.length != this.eccVars.length )
            report.addCompileError(
                    "Get Enterprise Call Info: Number of ecc names, types, tokens, and variables mismatch", 1 );
        for ( int i = 0; i < Math.min( Math.min( this.eccNames.length, this.eccTypes.length ), Math.min( this.eccTokens.length, this.eccVars.length ) ); i++ )
        {
            try
            {
                // The name's selections are cleared and rebuilt from the registry on every
                // compile, so the choices match the currently known variable names and repeated
                // compiles add no duplicates.
                Enumeration eccEnum = ExpCallVariables.instance().getEnumVar();
                this.eccNames[ i ].removeAllSelections();
                while ( eccEnum.hasMoreElements() )
                {
                    ExpCallVarObject obj = (ExpCallVarObject) eccEnum.nextElement();
                    Selection srcSelection = new Selection( obj.getVariableName() );
                    this.eccNames[ i ].addSelection( srcSelection.getSelection() );
                }

                // Parsed only after the selections are in place, so that a name matching one of
                // the registry entries can be read as a Selection.
                this.eccNames[ i ].parse( exprContext, getStrSelectionValidator() );
            }
            catch ( ExpressionException e )
            {
                report.addCompileError( "Get Enterprise Call Info: Invalid ECC name: " + this.eccNames[ i ], e, 1 );
            }
            try
            {
                this.eccTypes[ i ].parse( exprContext, getIntSelectionValidator() );
            }
            catch ( ExpressionException e )
            {
                report.addCompileError( "Get Enterprise Call Info: Invalid ECC type: " + this.eccTypes[ i ], e, 1 );
            }
            try
            {
                this.eccTokens[ i ].parse( exprContext, getIntSelectionValidator() );
            }
            catch ( ExpressionException e )
            {
                report.addCompileError( "Get Enterprise Call Info: Invalid ECC token: " + this.eccTokens[ i ], e, 1 );
            }
            try
            {
                this.eccVars[ i ].parse( exprContext, getDecVarValidator() );
            }
            catch ( ExpressionException e )
            {
                report.addCompileError( "Get Enterprise Call Info: Invalid ECC variable: " + this.eccVars[ i ], e, 1 );
            }
        }
    }

    /**
     * Unlike compile, this throws on the first problem. It also creates the log that execute
     * needs.
     */
    public void preprocess() throws WFPreprocessException
    {
        this.log = Log.getLog( "STEP_CALL_CONTROL" );
        WFContextDefinition context = getContainer().getContextDefinition();
        ExpressionContext exprContext = new WFExpressionContext( context );
        if ( !this.contactVarName.equals( "--Triggering Contact--" ) )
        {
            // preprocessPublic returns -1 here when the named variable cannot be used, and that
            // becomes a preprocess failure. Otherwise the index is kept for execute's
            // context.getValue.
            this.contactVarIndex = preprocessPublic( this.contactVarName );
            if ( this.contactVarIndex == -1 )
            {
                throw new WFPreprocessException( "no contact variable provided" );
            }
        } else
        {
            // Reset explicitly so that a step switched back to the triggering contact does not
            // keep a stale index.
            this.contactVarIndex = -1;
        }
        // Both checks guarantee that the execute loops, bounded by fieldNames.length and
        // eccNames.length, can index every parallel array safely.
        if ( this.fieldNames.length != this.fieldTokens.length || this.fieldNames.length != this.fieldVars.length )
            throw new WFPreprocessException( "Number of field names, tokens, and variables mismatch" );

        if ( this.eccNames.length != this.eccTypes.length || this.eccNames.length != this.eccTokens.length
                || this.eccNames.length != this.eccVars.length )
            throw new WFPreprocessException( "Number of ecc names, types, tokens, and variables mismatch" );
        // Any exception from expression preprocessing is rewrapped as a WFPreprocessException with
        // the same message and the original as its cause.
        try
        {
            for ( int i = 0; i < this.fieldNames.length; i++ )
            {
                // Each expression is prepared with the same validator compile used, so execute can
                // rely on the result types described on the validator getters.
                this.fieldNames[ i ].preprocess( exprContext, getSelectionValidator() );
                this.fieldTokens[ i ].preprocess( exprContext, getIntSelectionValidator() );
                this.fieldVars[ i ].preprocess( exprContext, getDecVarValidator() );
            }

            for ( int i = 0; i < this.eccNames.length; i++ )
            {
                Enumeration eccEnum = ExpCallVariables.instance().getEnumVar();
                // Offer the known ECC variable names as selections unless already parsed
                if ( !this.eccNames[ i ].isParsed() )
                {
                    this.eccNames[ i ].removeAllSelections();
                    while ( eccEnum.hasMoreElements() )
                    {
                        ExpCallVarObject obj = (ExpCallVarObject) eccEnum.nextElement();
                        Selection srcSelection = new Selection( obj.getVariableName() );
                        this.eccNames[ i ].addSelection( srcSelection.getSelection() );
                    }
                }
                // The type, token and variable expressions are prepared for every entry, whether
                // or not the name's selections were rebuilt.
                this.eccNames[ i ].preprocess( exprContext, getStrSelectionValidator() );
                this.eccTypes[ i ].preprocess( exprContext, getIntSelectionValidator() );
                this.eccTokens[ i ].preprocess( exprContext, getIntSelectionValidator() );
                this.eccVars[ i ].preprocess( exprContext, getDecVarValidator() );
            }
        } catch ( Exception e )
        {
            throw new WFPreprocessException( e.getMessage(), e );
        }
    }

    /**
     * Resolves the CallContact first, then its CallDataContext, then assigns all field entries and
     * then all ECC entries in array order. A failure to find the contact throws, while a missing
     * data context only skips the assignments.
     */
    public int execute( WFWorkflowTask task ) throws WFExecutionException
    {
        long taskID = task.getID();
        if ( this.log.isEnabled( LogLevels.DEBUG ) )
        {
            this.log.debug( "Task: " + taskID + " Executing " + STEP_NAME );
        }
        WFContext context = task.getContext();
        ExpressionContext exprContext = new WFExpressionContext( context );
        CallContact callContact = null;
        // The index check alone would suffice after preprocess. The name check keeps the variable
        // path consistent with the literal if the two ever disagree.
        if ( this.contactVarIndex != -1 && !this.contactVarName.equals( "--Triggering Contact--" ) )
        {
            // Read by the index resolved in preprocess. A null or non-CallContact value is logged
            // at debug level and then thrown as WFExecutionException.
            Object obj = context.getValue( this.contactVarIndex );
            if ( obj == null )
            {
                if ( this.log.isEnabled( LogLevels.DEBUG ) )
                {
                    this.log.debug( "Task: " + taskID + " GetEnterpriseCallInfoStep: contact object, "
                            + this.contactVarName + ", is NULL." );
                }

                throw new WFExecutionException( "Task:" + task.getID() + " GetEnterpriseCallInfoStep: contact object, "
                        + this.contactVarName + ", is NULL." );
            }

            if ( !( obj instanceof CallContact ) )
            {
                if ( this.log.isEnabled( LogLevels.DEBUG ) )
                {
                    this.log.debug( "Task: " + taskID + " GetEnterpriseCallInfoStep: " + this.contactVarName
                            + ", is not an instance of Call Contact." );
                }

                throw new WFExecutionException( "Task: " + task.getID() + " GetEnterpriseCallInfoStep: "
                        + this.contactVarName + ", is not an instance of Call Contact." );
            }
            callContact = (CallContact) obj;
        } else
        {
            // The triggering path requires a WFAppTask whose trigger is a
            // ContactApplicationTrigger holding a CallContact. Each failed requirement throws
            // WFExecutionException.
            if ( !( task instanceof WFAppTask ) )
            {
                String eMsg = "Task:" + task.getID() + " GetEnterpriseCallInfoStep: Wrong task type" + task.getClass().getName();
                if (this.log.isEnabled(LogLevels.DEBUG))
                    this.log.debug(eMsg);
                throw new WFExecutionException(eMsg);
            }

            ApplicationTrigger trigger = ((WFAppTask) task).getTrigger();
            if (!(trigger instanceof ContactApplicationTrigger)) {
                String eMsg = "Task:" + task.getID() + " GetEnterpriseCallInfoStep: Wrong trigger type" + trigger.getClass().getName();
                if (this.log.isEnabled(LogLevels.DEBUG))
                    this.log.debug(eMsg);
                throw new WFExecutionException( eMsg );
            }

            Object contact = ( (ContactApplicationTrigger) trigger ).getContact();
            if ( !( contact instanceof CallContact ) )
            {
                throw new WFExecutionException( "Task:" + task.getID()
                        + " GetEnterpriseCallInfoStep: Triggering contact is not an instance of Call Contact." );
            }
            callContact = (CallContact) contact;
        }
        // The shared map is keyed by the string form of the contact's implementation id.
        CallDataContextMap contextMap = CallDataContextMap.instance();
        CallDataContext callDataContext = (CallDataContext) contextMap.get( callContact.getImplId().toString() );
        // With no data context, nothing is assigned and the step still returns 0, so the workflow
        // continues along the single output.
        if ( callDataContext == null )
        {
            if ( this.log.isEnabled( LogLevels.DEBUG ) )
            {
                this.log.debug( "Task: " + taskID + " GetEnterpriseCallInfoStep: Call Data Context is NULL." );
            }

        } else
        {
            for ( int i = 0; i < this.fieldNames.length; i++ )
            {
                // The cast is backed by the constant-Selection validator used on field names in
                // compile and preprocess.
                String fieldName = ( (Selection) this.fieldNames[ i ].evaluate( exprContext ) ).getSelection();

                int tokenIndex = -1;
                // Example: a token expression showing All evaluates to a Selection and gives -1,
                // while one holding 2 evaluates to an Integer and gives 2.
                Object tokenObj = this.fieldTokens[ i ].evaluate( exprContext );
                if ( tokenObj instanceof Selection )
                    tokenIndex = -1;
                else
                {
                    tokenIndex = ( (Integer) tokenObj ).intValue();
                }
                String decodedValue = callDataContext.getVariable( FIELD.toTagID( fieldName ), tokenIndex );

                Class lValueType = exprContext.getType( this.fieldVars[ i ].getText() );
                // A non-empty value is always assigned. An empty string is assigned only when the
                // destination type can hold a String, Playable or Document. Example: "" into an
                // Integer variable is skipped and only logged, and the variable keeps its previous
                // value.
                if ( ( !"".equals( decodedValue ) ) || ( lValueType.isAssignableFrom( String.class ) )
                        || ( lValueType.isAssignableFrom( Playable.class ) )
                        || ( lValueType.isAssignableFrom( Document.class ) ) )
                {
                    // getResult comes from the expression prepared with the modifiable validator,
                    // which is why it can be cast to Modifiable.
                    Modifiable m = (Modifiable) this.fieldVars[ i ].getResult();
                    m.assign( decodedValue, exprContext );
                } else if ( this.log.isEnabled( LogLevels.DEBUG ) )
                {
                    this.log.debug( "Task: " + taskID + " Cannot assign \"\" to " + lValueType.getName()
                            + ". Continue without assignment." );
                }
            }

            for ( int i = 0; i < this.eccNames.length; i++ )
            {
                int tokenIndex = -1;
                // Same token rule as the field loop: the All selection gives -1, and an Integer
                // gives its value.
                Object tokenObj = this.eccTokens[ i ].evaluate( exprContext );
                if ( tokenObj instanceof Selection )
                    tokenIndex = -1;
                else
                {
                    tokenIndex = ( (Integer) tokenObj ).intValue();
                }

                // If the name evaluates to neither a String nor a Selection, the lookup below uses
                // this empty string.
                String eccNameStr = "";
                try
                {
                    Object eccNameObj = this.eccNames[ i ].evaluate( exprContext );

                    if ( eccNameObj instanceof String )
                        eccNameStr = (String) eccNameObj;
                    else if ( eccNameObj instanceof Selection )
                    {
                        eccNameStr = ( (Selection) eccNameObj ).getSelection();
                    }

                } catch ( ExpressionException ee )
                {
                    if ( this.log.isEnabled( LogLevels.DEBUG ) )
                        this.log.debug( "Invalid variable name: " + eccNameStr + ":" + ee.getMessage() );

                    throw ee;
                }

                String decodedValue = null;
                // Example: a type of 3 with token All calls getExpVariable(name, 3, -1). A type of
                // Scalar with token 1 calls getExpCallVariable(name, 1).
                Object p = this.eccTypes[ i ].evaluate( exprContext );

                if ( scalarSelection.equals( p ) )
                    decodedValue = callDataContext.getExpCallVariable( eccNameStr, tokenIndex );
                else
                    decodedValue = callDataContext.getExpVariable( eccNameStr, ( (Integer) p ).intValue(), tokenIndex );

                // A null result leaves the destination untouched. A non-null result goes through
                // the same empty-value rule as the field loop.
                if ( decodedValue != null )
                {
                    Class lValueType = exprContext.getType( this.eccVars[ i ].getText() );
                    if ( ( !"".equals( decodedValue ) ) || ( lValueType.isAssignableFrom( String.class ) )
                            || ( lValueType.isAssignableFrom( Playable.class ) )
                            || ( lValueType.isAssignableFrom( Document.class ) ) )
                    {
                        Modifiable m = (Modifiable) this.eccVars[ i ].getResult();
                        m.assign( decodedValue, exprContext );
                    } else if ( this.log.isEnabled( LogLevels.DEBUG ) )
                    {
                        this.log.debug( "Task: " + taskID + " Cannot assign \"\" to " + lValueType.getName()
                                + ". Continue without assignment." );
                    }
                }
            }

        }
        return 0;
    }

    /**
     * Returns the same eccNames array object that getEccNames returns, not a copy.
     */
    public TextExpression[] getECCExpr()
    {
        return this.eccNames;
    }

    public String getContactVarName()
    {
        return this.contactVarName;
    }

    public void setContactVarName( String varName )
    {
        this.contactVarName = varName;
    }

    /**
     * Rebuilds the ECC name, type, token and variable expressions from a vector of GetECCVariableMap and
     * GetECCVariableArrayMap entries. A null vector clears them.
     */
    public void setExpVarMap( Vector expVarMap )
    {
        if ( expVarMap != null )
        {
            int size = expVarMap.size();
            this.eccNames = new TextExpression[ size ];
            this.eccTypes = new TextExpression[ size ];
            this.eccTokens = new TextExpression[ size ];
            this.eccVars = new TextExpression[ size ];
            for ( int i = 0; i < size; ++i )
            {
                // The extra exclusion is needed because GetECCVariableArrayMap is itself a
                // GetECCVariableMap: convertExpVarMapToVersionThree stores one in such a variable.
                // Without it, array entries would be built as scalars. An element of any other
                // type leaves all four slots at index i null.
                if ( expVarMap.elementAt( i ) instanceof GetECCVariableMap
                        && !( expVarMap.elementAt( i ) instanceof GetECCVariableArrayMap ) )
                {
                    GetECCVariableMap varMap = (GetECCVariableMap) expVarMap.elementAt( i );
                    TextExpression exp = varMap.getSourceExpr();
                    if ( exp != null )
                    {
                        this.eccNames[ i ] = exp;
                    } else
                    {
                        this.eccNames[ i ] = new TextExpression( "" );
                    }
                    // The source expression from the map becomes the name expression itself, not a
                    // copy, and it gains the shared vetoer.
                    this.eccNames[ i ].addVetoer( GetGED125DataStep.getEccVarNameVetoer() );
                    // A plain map always describes a scalar, so its type is fixed to Scalar.
                    // Adding the selection keeps Scalar as an offered choice.
                    this.eccTypes[ i ] = new TextExpression( GetGED125DataStep.scalarSelection.toString() );
                    this.eccTypes[ i ].addSelection( GetGED125DataStep.scalarSelection.getSelection() );

                    // Example: stored token -1 becomes the All selection text, and stored token 2
                    // becomes the text "2". All is offered as a selection in either case.
                    if ( varMap.getTokenIndex() == -1 )
                    {
                        this.eccTokens[ i ] = new TextExpression( GetGED125DataStep.allSelection.toString() );
                    } else
                    {
                        this.eccTokens[ i ] = new TextExpression( String.valueOf( varMap.getTokenIndex() ) );
                    }
                    this.eccTokens[ i ].addSelection( GetGED125DataStep.allSelection.getSelection() );
                    if ( varMap.getDestVariable() != null )
                    {
                        this.eccVars[ i ] = new TextExpression( varMap.getDestVariable() );
                    } else
                    {
                        this.eccVars[ i ] = new TextExpression( "" );
                    }
                } else if ( expVarMap.elementAt( i ) instanceof GetECCVariableArrayMap )
                {
                    GetECCVariableArrayMap varArrayMap = (GetECCVariableArrayMap) expVarMap.elementAt( i );
                    TextExpression exp = varArrayMap.getSourceExpr();
                    if ( exp != null )
                    {
                        this.eccNames[ i ] = exp;
                    } else
                    {
                        this.eccNames[ i ] = new TextExpression( "" );
                    }
                    this.eccNames[ i ].addVetoer( GetGED125DataStep.getEccVarNameVetoer() );

                    // The arrayIndex of -1 only decides whether the entry is scalar. For any other
                    // value, the type text comes from getTypeIndex.
                    if ( varArrayMap.getArrayIndex() == -1 )
                    {
                        this.eccTypes[ i ] = new TextExpression( GetGED125DataStep.scalarSelection.toString() );
                    } else
                    {
                        this.eccTypes[ i ] = new TextExpression( String.valueOf( varArrayMap.getTypeIndex() ) );
                    }
                    this.eccTypes[ i ].addSelection( GetGED125DataStep.scalarSelection.getSelection() );
                    if ( varArrayMap.getTokenIndex() == -1 )
                    {
                        this.eccTokens[ i ] = new TextExpression( GetGED125DataStep.allSelection.toString() );
                    } else
                    {
                        this.eccTokens[ i ] = new TextExpression( String.valueOf( varArrayMap.getTokenIndex() ) );
                    }
                    this.eccTokens[ i ].addSelection( GetGED125DataStep.allSelection.getSelection() );
                    if ( varArrayMap.getDestVariable() != null )
                    {
                        this.eccVars[ i ] = new TextExpression( varArrayMap.getDestVariable() );
                    } else
                    {
                        this.eccVars[ i ] = new TextExpression( "" );
                    }
                }
            }
        } else
        {
            this.eccNames = new TextExpression[ 0 ];
            this.eccTypes = new TextExpression[ 0 ];
            this.eccTokens = new TextExpression[ 0 ];
            this.eccVars = new TextExpression[ 0 ];
        }
    }

    /**
     * The stream carries only the version int followed by the objects written by
     * writeObjectCurrentVersion, with no default field data. Any other version number goes to the
     * converters.
     */
    private void readObject( ObjectInputStream in ) throws IOException, ClassNotFoundException
    {
        int objectVersion = in.readInt();
        if ( objectVersion == getVersionID() )
        {
            readObjectCurrentVersion( in );
        } else
        {
            readObjectIncompatibleVersion( objectVersion, in );
        }
    }

    private void writeObject( ObjectOutputStream out ) throws IOException
    {
        // The version must be written first, because readObject reads it before anything else.
        out.writeInt( getVersionID() );
        writeObjectCurrentVersion( out );
    }

    /**
     * The write order must match readObjectCurrentVersion exactly, since the fields are read back
     * positionally.
     */
    private void writeObjectCurrentVersion( ObjectOutputStream stream ) throws IOException
    {
        stream.writeObject( this.contactVarName );
        stream.writeObject( this.fieldNames );
        stream.writeObject( this.fieldTokens );
        stream.writeObject( this.fieldVars );

        stream.writeObject( this.eccNames );
        stream.writeObject( this.eccTypes );
        stream.writeObject( this.eccTokens );
        stream.writeObject( this.eccVars );
    }

    private void readObjectCurrentVersion( ObjectInputStream stream ) throws IOException, ClassNotFoundException
    {
        this.contactVarName = (String) stream.readObject();
        this.fieldNames = (TextExpression[]) stream.readObject();
        this.fieldTokens = (TextExpression[]) stream.readObject();
        this.fieldVars = (TextExpression[]) stream.readObject();

        this.eccNames = (TextExpression[]) stream.readObject();
        this.eccTypes = (TextExpression[]) stream.readObject();
        this.eccTokens = (TextExpression[]) stream.readObject();
        this.eccVars = (TextExpression[]) stream.readObject();
    }

    /**
     * A version 3 stream already holds the newer ECC map classes, so it goes straight to
     * convertToVersionFour without the intermediate conversion.
     */
    private void readObjectVersionThree( ObjectInputStream stream ) throws IOException, ClassNotFoundException
    {
        this.contactVarName = (String) stream.readObject();
        Vector fieldNameMap = (Vector) stream.readObject(); // GetDataVariableMap
        Vector expVarMap = (Vector) stream.readObject(); // GetECCVariableMap
        convertToVersionFour( fieldNameMap, expVarMap );
    }

    /**
     * A version 2 stream stores ECC entries in the older map classes, so they are first converted
     * to the newer map classes and then to the arrays.
     */
    private void readObjectVersionTwo( ObjectInputStream stream ) throws IOException, ClassNotFoundException
    {
        this.contactVarName = (String) stream.readObject();
        Vector fieldNameMap = (Vector) stream.readObject(); // GetDataVariableMap
        Vector expVarMap = convertExpVarMapToVersionThree( (Vector) stream.readObject() ); // VariableMap
        convertToVersionFour( fieldNameMap, expVarMap );
    }

    private void readObjectVersionOne( ObjectInputStream stream ) throws IOException, ClassNotFoundException
    {
        // A version 1 stream has no contact name, so the triggering-contact literal is set and
        // nothing is read for it.
        this.contactVarName = "--Triggering Contact--";
        Vector fieldNameMap = (Vector) stream.readObject(); // GetDataVariableMap
        Vector expVarMap = convertExpVarMapToVersionThree( (Vector) stream.readObject() ); // VariableMap
        convertToVersionFour( fieldNameMap, expVarMap );
    }

    // Converts VariableMap to GetECCVariableMap and VariableArrayMap to GetECCVariableArrayMap
    private Vector convertExpVarMapToVersionThree( Vector eccs )
    {
        // Returning null here leads convertToVersionFour to build empty ECC arrays.
        if ( eccs == null )
            return null;

        Vector expVarMap = new Vector();
        GetECCVariableMap ecc;
        for ( int i = 0; i < eccs.size(); i++ )
        {
            Object obj = eccs.get( i );
            ecc = null;
            // VariableArrayMap is tested before VariableMap. An element of neither type adds a
            // null entry, which keeps later positions aligned. convertToVersionFour then leaves
            // that slot's four expressions null.
            if ( obj instanceof VariableArrayMap )
            {
                VariableArrayMap aMap = (VariableArrayMap) obj;
                // The source variable name is run through StringFormat.encode to form the text of
                // the new name expression. Type name, destination, array index and token index are
                // copied as they are.
                ecc = new GetECCVariableArrayMap( new TextExpression( StringFormat.encode( aMap.getSourceVariable() ) ),
                        aMap.getTypeName(), aMap.getDestVariable(), aMap.getArrayIndex(), aMap.getTokenIndex() );
            } else if ( obj instanceof VariableMap )
            {
                VariableMap vMap = (VariableMap) obj;
                ecc = new GetECCVariableMap( new TextExpression( StringFormat.encode( vMap.getSourceVariable() ) ),
                        vMap.getTypeName(), vMap.getDestVariable(), vMap.getTokenIndex() );
            }
            expVarMap.add( ecc );
        }
        return expVarMap;
    }

    // Transform data into new object format
    private void convertToVersionFour( Vector fieldNameMap, Vector expVarMap )
    {
        // Transform field name map to expressions
        if ( fieldNameMap != null )
        {
            // Each GetDataVariableMap becomes one entry in each of the three field arrays at the
            // same index.
            int size = fieldNameMap.size();
            this.fieldNames = new TextExpression[ size ];
            this.fieldTokens = new TextExpression[ size ];
            this.fieldVars = new TextExpression[ size ];
            Selection selection;
            for ( int i = 0; i < size; ++i )
            {
                // Every element must be a GetDataVariableMap, otherwise the cast throws
                // ClassCastException and deserialization fails.
                GetDataVariableMap map = (GetDataVariableMap) fieldNameMap.elementAt( i );
                // The stored numeric index is mapped back to a field name. A null result gives an
                // empty name expression.
                String fieldName = FIELD.toString( map.getSrcVarIndex() );
                if ( fieldName != null )
                {
                    selection = new Selection( fieldName );
                    this.fieldNames[ i ] = new TextExpression( selection.toString() );
                } else
                {
                    this.fieldNames[ i ] = new TextExpression( "" );
                }
                // All known field names are offered as selections on every name expression,
                // including empty ones.
                this.fieldNames[ i ].addSelections( ALL_FIELDS );
                // Same token rule as for ECC entries: -1 becomes the All selection text, and any
                // other value becomes its decimal text.
                if ( map.getTokenIndex() == -1 )
                {
                    this.fieldTokens[ i ] = new TextExpression( allSelection.toString() );
                } else
                {
                    this.fieldTokens[ i ] = new TextExpression( String.valueOf( map.getTokenIndex() ) );
                }
                this.fieldTokens[ i ].addSelection( allSelection.getSelection() );
                if ( map.getDestVariable() != null )
                {
                    this.fieldVars[ i ] = new TextExpression( map.getDestVariable() );
                } else
                {
                    this.fieldVars[ i ] = new TextExpression( "" );
                }
            }
        } else
        {
            this.fieldNames = new TextExpression[ 0 ];
            this.fieldTokens = new TextExpression[ 0 ];
            this.fieldVars = new TextExpression[ 0 ];
        }
        // Transform ECC map to expressions
        if ( expVarMap != null )
        {
            int size = expVarMap.size();
            this.eccNames = new TextExpression[ size ];
            this.eccTypes = new TextExpression[ size ];
            this.eccTokens = new TextExpression[ size ];
            this.eccVars = new TextExpression[ size ];
            for ( int i = 0; i < size; ++i )
            {
                // Builds the ECC arrays with the same rules as setExpVarMap, so any change to one
                // must be made to both.
                if ( expVarMap.elementAt( i ) instanceof GetECCVariableMap
                        && !( expVarMap.elementAt( i ) instanceof GetECCVariableArrayMap ) )
                {
                    GetECCVariableMap varMap = (GetECCVariableMap) expVarMap.elementAt( i );
                    TextExpression exp = varMap.getSourceExpr();
                    if ( exp != null )
                    {
                        this.eccNames[ i ] = exp;
                    } else
                    {
                        this.eccNames[ i ] = new TextExpression( "" );
                    }
                    this.eccNames[ i ].addVetoer( GetGED125DataStep.getEccVarNameVetoer() );
                    this.eccTypes[ i ] = new TextExpression( GetGED125DataStep.scalarSelection.toString() );
                    this.eccTypes[ i ].addSelection( GetGED125DataStep.scalarSelection.getSelection() );
                    if ( varMap.getTokenIndex() == -1 )
                    {
                        this.eccTokens[ i ] = new TextExpression( GetGED125DataStep.allSelection.toString() );
                    } else
                    {
                        this.eccTokens[ i ] = new TextExpression( String.valueOf( varMap.getTokenIndex() ) );
                    }
                    this.eccTokens[ i ].addSelection( GetGED125DataStep.allSelection.getSelection() );
                    if ( varMap.getDestVariable() != null )
                    {
                        this.eccVars[ i ] = new TextExpression( varMap.getDestVariable() );
                    } else
                    {
                        this.eccVars[ i ] = new TextExpression( "" );
                    }
                } else if ( expVarMap.elementAt( i ) instanceof GetECCVariableArrayMap )
                {
                    GetECCVariableArrayMap varArrayMap = (GetECCVariableArrayMap) expVarMap.elementAt( i );
                    TextExpression exp = varArrayMap.getSourceExpr();
                    if ( exp != null )
                    {
                        this.eccNames[ i ] = exp;
                    } else
                    {
                        this.eccNames[ i ] = new TextExpression( "" );
                    }
                    this.eccNames[ i ].addVetoer( GetGED125DataStep.getEccVarNameVetoer() );

                    // As in setExpVarMap, arrayIndex -1 means scalar, and otherwise the type index
                    // supplies the text of the type expression.
                    if ( varArrayMap.getArrayIndex() == -1 )
                    {
                        this.eccTypes[ i ] = new TextExpression( GetGED125DataStep.scalarSelection.toString() );
                    } else
                    {
                        this.eccTypes[ i ] = new TextExpression( String.valueOf( varArrayMap.getTypeIndex() ) );
                    }
                    this.eccTypes[ i ].addSelection( GetGED125DataStep.scalarSelection.getSelection() );
                    if ( varArrayMap.getTokenIndex() == -1 )
                    {
                        this.eccTokens[ i ] = new TextExpression( GetGED125DataStep.allSelection.toString() );
                    } else
                    {
                        this.eccTokens[ i ] = new TextExpression( String.valueOf( varArrayMap.getTokenIndex() ) );
                    }
                    this.eccTokens[ i ].addSelection( GetGED125DataStep.allSelection.getSelection() );
                    if ( varArrayMap.getDestVariable() != null )
                    {
                        this.eccVars[ i ] = new TextExpression( varArrayMap.getDestVariable() );
                    } else
                    {
                        this.eccVars[ i ] = new TextExpression( "" );
                    }
                }
            }
        } else
        {
            this.eccNames = new TextExpression[ 0 ];
            this.eccTypes = new TextExpression[ 0 ];
            this.eccTokens = new TextExpression[ 0 ];
            this.eccVars = new TextExpression[ 0 ];
        }
    }

    private void readObjectIncompatibleVersion( int versionID, ObjectInputStream stream ) throws IOException,
            ClassNotFoundException
    {
        // Only versions 1 to 3 are handled. Any other number falls through and reads nothing more
        // from the stream.
        switch ( versionID )
        {
        case 1:
            readObjectVersionOne( stream );
            break;
        case 2:
            readObjectVersionTwo( stream );
            break;
        case 3:
            readObjectVersionThree( stream );
            break;
        }
    }

    /**
     * Returns CURRENT_VERSION. writeObject writes this value and readObject compares against it.
     */
    private int getVersionID()
    {
        return CURRENT_VERSION;
    }

    @Override
    public String getDescription()
    {
        // A step with no entries that uses the triggering contact keeps the default description.
        if ( ( this.fieldNames.length + this.eccNames.length == 0 ) && ( this.contactVarName.equals( "--Triggering Contact--" ) ) )
        {
            return super.getDescription();
        }
        // Any total other than exactly one lists the destination names. Example: field variables a
        // and b and ECC variable c give " Variables Used:a,b,c" once the trailing comma is cut.
        // With zero entries and a named contact, the cut removes the colon instead, giving "
        // Variables Used".
        if ( this.fieldNames.length + this.eccNames.length != 1 )
        {
            String vars = " Variables Used:";
            try
            {
                if ( this.fieldVars != null )
                {
                    for ( int i = 0; i < this.fieldVars.length; i++ )
                    {
                        vars = vars + this.fieldVars[ i ].getText() + ",";
                    }
                }
                if ( this.eccVars != null )
                {
                    for ( int i = 0; i < this.eccVars.length; i++ )
                    {
                        vars = vars + this.eccVars[ i ].getText() + ",";
                    }
                }
            } catch ( Exception e )
            {
                // If reading any destination text throws, the exception message becomes the
                // description.
                return e.getMessage();
            }
            vars = vars.substring( 0, vars.length() - 1 );
            return "Get Enterprise Call Info (" + this.contactVarName + ")" + vars;
        }
        String des = null;
        // With exactly one entry in total, it is either the single field entry or the single ECC
        // entry, and it is shown as an assignment whose right side lists the contact and that
        // entry's expressions.
        if ( this.fieldNames.length == 1 )
        {
            des = new String( this.fieldVars[ 0 ] + " = " + STEP_NAME + " (" + this.contactVarName + ", "
                    + this.fieldNames[ 0 ] + ", " + this.fieldTokens[ 0 ] + ")" );
        } else
        {
            des = new String( this.eccVars[ 0 ] + " = " + STEP_NAME + " (" + this.contactVarName + ", "
                    + this.eccNames[ 0 ] + ", " + this.eccTypes[ 0 ] + ", " + this.eccTokens[ 0 ] + ")" );
        }
        return des;
    }
}
