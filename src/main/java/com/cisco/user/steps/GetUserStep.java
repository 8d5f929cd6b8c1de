package com.cisco.user.steps;

import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionException;
import com.cisco.expression.ExpressionValidator;
import com.cisco.expression.Modifiable;
import com.cisco.expression.ModifiableExpressionValidator;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionContext;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.user.AgentCapability;
import com.cisco.user.User;
import com.cisco.user.UserException;
import com.cisco.user.UserIterator;
import com.cisco.user.UserNotFoundException;
import com.cisco.wfapi.WFContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.CompilationReport;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * This step is used as an attempt to locate a User given its User ID or Agent Extension
 * 
 */
public class GetUserStep extends CoreUserStep implements Mnemonics, Constants, LogLevels {
    /**
     * This name appears in getDescription and in every hand-built log and exception message.
     */
    static final String STEP_NAME = "Get User";
    /**
     * Changing this makes previously serialized GetUserStep objects unreadable.
     */
    private static final long serialVersionUID = -6900600706675005049L;

    /**
     * Creates a ExpressionValidator for checking a TextExpression that evaluates to a String
     * @return a StringExpressionChecker
     */
    static private ExpressionValidator stringValidator = null;
    /**
     * The validator is built on first use and shared by every instance.
     */
    static ExpressionValidator getStringValidator() {
        if (stringValidator == null) {
            stringValidator = new ExpressionValidator(String.class, false, false);
        }
        return stringValidator;
    }
    /**
     * Creates a ExpressionChecker for checking a User Variable
     * 
     * @return a UserExpressionValidator
     */
    static private ExpressionValidator userVarValidator = null;
    /**
     * The target must be a modifiable expression of type User, since execute assigns the found
     * user to it.
     */
    static ExpressionValidator getUserVarValidator() {
        if (userVarValidator == null) {
            userVarValidator = new ModifiableExpressionValidator(User.class);
        }
        return userVarValidator;
    }
    static final String SUCCESS_LABEL = "Successful";
    static final String FAIL_LABEL = "Unsuccessful";
    public static final int SUCCESS_INDEX = 0;
    public static final int FAIL_INDEX = 1;
    
    // Log
    static protected Log log = null;
    // Address Types
    public static final String USER_ID = "User ID";
    public static final String ICD_EXTN = "Agent Extension";
    // Indexes into list of address types
    static private final int USER_ID_INDEX = 0;
    static private final int ICD_EXTN_INDEX = 1;
    
    /**
     * Any label other than the two names gives -1, which execute rejects by throwing
     * WFExecutionException. The attribute must not be null.
     */
    static private int attributeToIndex(String attribute) {
        if (attribute.equals(USER_ID)) {
            return USER_ID_INDEX;
        } else 
        if (attribute.equals(ICD_EXTN)) {
            return ICD_EXTN_INDEX;
        }
        return -1;
    }
    /**
     * Field initializers do not run on deserialization, so after reading this field is 0, which
     * equals USER_ID_INDEX, not -1. preprocess must run before execute to derive it from
     * attributeVar.
     */
    transient private int attributeIndex = -1;
    /**
     * The order must match USER_ID_INDEX and ICD_EXTN_INDEX.
     */
    protected static String[] AttributeNames = {
        USER_ID,
        ICD_EXTN};

    // The attribute used to search for the User
    protected String attributeVar = USER_ID;

    // The place for the user object to be put
    protected TextExpression userVariable = new TextExpression("");

    // The value of the attribute to search for
    protected TextExpression valueExpr = new TextExpression("");

    /**
     * In version 1, userVariable is stored as a TextExpression. Version 0 stored the variable name
     * as a String.
     */
    private static final int CURRENT_VERSION = 1;

    /**
     * Constructor for new GetUserStep objects
     */
    public GetUserStep() {
        // Call the superclass's version of this method
        super();
        // Set the number of output points to 2
        setNumberOfOutputPoints(2);
        // Set the label of the successful output
        setOutputLabelAt(SUCCESS_INDEX, SUCCESS_LABEL);
        // Set the label of the failed output
        setOutputLabelAt(FAIL_INDEX, FAIL_LABEL);

        // log is static and shared. readObject sets it as well, because deserialization does not
        // run this constructor.
        if (log == null) {
            log = Log.getLog(TRACE_SUB_FACILITY_NAME);
        }
    }

    /**
     * This is where the execution of the step takes place
     * @param task - the task being executed
     * @return the index of the output point to take at the end of the execution of the step
     */
    public int execute(WFWorkflowTask task) throws WFExecutionException {
        // The guard avoids building the argument array and calling getDescription when debug is
        // off.
        if (log.isEnabled(Log.DEBUG)) {
            log.debug ("USER_STEP_RUNNING", 
                      new Object[] {String.valueOf(task.getID()), getDescription()});
        }

        WFContext context = task.getContext();
        ExpressionContext exprContext = new WFExpressionContext(context);

        User user = null;
        // The value is evaluated once, before either search. Both branches cast it to String,
        // which preprocess validated the expression to produce.
        Object obj = valueExpr.evaluate(exprContext);

        try {
            if (attributeIndex == USER_ID_INDEX) {
                try {
                    // UserNotFoundException is caught here and sent to the failure output. Other
                    // UserExceptions reach the outer handler and are rethrown.
                    user = User.getUserById((String) obj);
                }
                catch (UserNotFoundException e) {
                    // exit with error code FAIL_INDEX
                    if (log.isEnabled(Log.DEBUG)) {
                        log.debug("USER_NOT_FOUND",
                                  new Object[] {
                                      String.valueOf(task.getID()),
                                      getDescription(),
                                      e
                                  });
                    }
                    return FAIL_INDEX;
                }
            }
            else if (attributeIndex == ICD_EXTN_INDEX) {
                int nMatches = 0;
                long lastLogon = 0L;
                User tempUser = null;
                String extension = (String) obj;
                // Escape a leading "+" in the extension before searching
                if(extension.startsWith("+")){
                    extension = "\\" + extension;
                }
                UserIterator iter = AgentCapability.getUsers(extension);
                // Pick the matching user with the most recent logon
                while (iter.hasNext()) {
                    tempUser = (User)iter.next();
                    AgentCapability cap = (AgentCapability)tempUser.getCapability(AgentCapability.class);
                    long timestamp = cap.getLastLogon();
                    if (timestamp > lastLogon) {
                        user = tempUser;
                        lastLogon = timestamp;
                    }
                    nMatches++;
                }

                // When no user has the extension, the step takes the failure output rather than
                // throwing.
                if (nMatches == 0) {
                    if (log.isEnabled(Log.DEBUG)) {
                        String msg = "Task: " + task.getID() + " " + STEP_NAME +
                                " Step,  User not found for icd extension: " + (String) obj;
                        log.debug(msg);
                    }
                    return FAIL_INDEX;
                }

                // A single match is accepted even if that user has never logged on.
                if (nMatches == 1) {
                    user = tempUser;
                }

                // Several matches where none has logged on are ambiguous and fail. For example,
                // two matches with timestamps 0 and 0 fail, while 0 and 500 pick the second user.
                if (nMatches > 1 && lastLogon == 0L) {
                    if (log.isEnabled(Log.DEBUG)) {
                        String msg = "Task: " + task.getID() + " " + STEP_NAME +
                                " Step,  Multiple users were found for icd extension: " + (String) obj;
                        log.debug(msg);
                    }
                    return FAIL_INDEX;
                }
            }
            else {
                // we should never get here
                String msg = "Task: " + task.getID() + " " + STEP_NAME +
                        " Step,  Invalid search criteria: " + attributeVar;

                if (log.isEnabled(Log.DEBUG)) {
                    log.debug(msg);
                }
                // An unknown attribute throws instead of taking the failure output. This happens
                // when attributeVar is neither label.
                throw new WFExecutionException(msg);
            }
        }
        catch (UserException e) {
            // This is logged without a level check and then rethrown with the cause. The task
            // stops instead of taking the failure output.
            log.log ("DATASTORE_IO_ACCESS_EX", 
                    new Object[] {String.valueOf(task.getID()),
                            getDescription(),
                            e});
            String msg = "Task: " + task.getID() + " " +
            STEP_NAME +
            " Step, Exception caught while searching the datastore for user:" + obj;
            throw new WFExecutionException(msg, e);
        }

        // Now store the user in the variable
        Modifiable m = (Modifiable) userVariable.getResult();
        if (m != null) {
            m.assign(user, exprContext);
        }

        // Send the task along the success path
        if (log.isEnabled(Log.DEBUG)) {
            log.debug ("USER_STEP_STOPPING", 
                    new Object[] {String.valueOf(task.getID()), getDescription()});
        }
        return SUCCESS_INDEX;
    }


    /**
     * Preprocess (link) required information in the step
     */
    public void preprocess() throws WFPreprocessException {

        // attributeIndex is transient, so it must be recomputed here on every preprocess.
        attributeIndex = attributeToIndex(attributeVar);

        // Create the expression context
        WFContextDefinition myContext = container.getContextDefinition();
        ExpressionContext exprContext = new WFExpressionContext(myContext);

        // The target is validated first, then the value. Any failure is rethrown as
        // WFPreprocessException, keeping the cause.
        try {
            userVariable.preprocess(exprContext, getUserVarValidator());
            valueExpr.preprocess(exprContext, getStringValidator());
        }
        // Just repackage it for now
        catch (Exception e) {
            throw new WFPreprocessException(e.getMessage(), e);
        }
    }


    /**
     * Compile the step and return information about errors that were encountered
     *
     * @param report the report object where to add the compilation errors
     */
    public void compile(CompilationReport report) {

        // Create the expression context
        WFContextDefinition context = (WFContextDefinition) getContainer().getContextDefinition();
        ExpressionContext exprContext = new WFExpressionContext(context);

        // Check each expression
        try {
            // Each expression is parsed separately, so both errors can be reported in one compile.
            userVariable.parse(exprContext, getUserVarValidator());
        } catch (ExpressionException e) {
            report.addCompileError("Get User Invalid user variable: " + userVariable, e, 1);
        }
        // Check each expression
        try {
            valueExpr.parse(exprContext, getStringValidator());
        } catch (ExpressionException e) {
            report.addCompileError("Get User Invalid " + attributeVar + ": " + valueExpr, e, 1);
        }
    }

    /**
     * Gets the attributeVar value
     */
    public String getAttributeVar() {
        return attributeVar;
    }

    /**
     * Sets the attributeVar value
     */
    public void setAttributeVar(String attributeVar) {
        this.attributeVar = attributeVar;
    }

    /**
     * Get the userVar value
     */
    public TextExpression getUserVariable() {
        return userVariable;
    }


    /**
     * Set the userVar value
     */
    public void setUserVariable(TextExpression variable) {
        this.userVariable = variable;
    }

    /**
     * Sets the user variable from its name; used when reading version zero
     */
    public void setUserVar(String userVar) {
        // A null name becomes an empty expression, so userVariable is never null after this call.
        if (userVar != null) {
            userVariable = new TextExpression(userVar);
        }
        else {
            userVariable = new TextExpression("");
        }
    }
    /**
     * Gets the valueExpr value
     */
    public TextExpression getValueExpr() {
        return valueExpr;
    }

    /**
     * Sets the valueExpr value
     */
    public void setValueExpr(TextExpression valueExpr) {
        this.valueExpr = valueExpr;
    }

    /**
     * Returns a name that describes the action performed by the step
     *
     * @return the name that describes the action performed by the step
     */
    @Override
    public String getDescription() {
        // The description falls back to the bean display name until a target is set. Otherwise it
        // has the form "<variable> = Get User (<attribute>: <value>)".
        if (userVariable.isEmpty()) {
            return super.getDescription();
        }

        return userVariable + " = " + STEP_NAME + " (" + attributeVar + ": " + valueExpr + ")";
    }


    /**
     * Serialize the step in (de-serialize)
     *
     *  @param in ObjectInputStream
     */
    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        // This restores the static log, since deserialization bypasses the constructor.
        if (log == null) {
            log = Log.getLog(TRACE_SUB_FACILITY_NAME);
        }
        // Read in the version of the step
        int objectVersion = in.readInt();
        // Either read it in as the current version
        // or as a previous version
        if (objectVersion == getVersionID()) {
            // The order of reads must match writeObjectCurrentVersion: userVariable, then
            // attributeVar, then valueExpr.
            readObjectCurrentVersion(in);
        } else {
            readObjectIncompatibleVersion(objectVersion, in);
        }
    }


    /**
     * Serialize the step out
     *
     * @param out ObjectOutputStream
     */
    private void writeObject(ObjectOutputStream out) 
            throws IOException {

        // Write out the version of this step
        out.writeInt(getVersionID());

        writeObjectCurrentVersion(out);
    }


    /**
     * Serialize the step in (de-serialize)
     * using the current version of this object
     *
     *  @param stream ObjectInputStream
     */
    private void readObjectCurrentVersion(ObjectInputStream stream)
            throws IOException, ClassNotFoundException {

        userVariable = (TextExpression) stream.readObject();
        attributeVar = (String) stream.readObject();
        valueExpr =  (TextExpression) stream.readObject();
    }

    /**
     * read Version Zero of this step.
     *
     * @param stream ObjectInputStream
     */
    private void readObjectVersionZero(ObjectInputStream stream)
            throws IOException, ClassNotFoundException {

        // Version 0 differs only in the first field, which is the variable name as a String.
        setUserVar((String) stream.readObject());
        attributeVar = (String) stream.readObject();
        valueExpr = (TextExpression ) stream.readObject();
    }

    /**
     * Serialize the step out using
     * the current version of this object
     *
     *  @param stream ObjectOutputStream
     */
    private void writeObjectCurrentVersion(ObjectOutputStream stream)
            throws IOException {
        // Changing this order or these types requires a new CURRENT_VERSION and a matching read
        // path.
        stream.writeObject(userVariable);
        stream.writeObject(attributeVar);
        stream.writeObject(valueExpr);
    }


    /** Reads a step serialized with an older version format.
     *
     * @param versionID the version read from the stream
     * @param stream    the stream to read from
     * @throws IOException if the version is not supported
     **/
    private void readObjectIncompatibleVersion(int versionID,
            ObjectInputStream stream)
                    throws IOException, ClassNotFoundException {
        // Only versions 0 and 1 can be read. Anything else fails with an IOException.
        switch (versionID) {
            case 0:
                readObjectVersionZero(stream);
                break;
            default:
                throw new IOException("unsupported version format: " +
                        versionID);
        }
    }


    /** Returns the serialization version of this step.
     *
     * @return the current version
     **/
    private int getVersionID() {
        return CURRENT_VERSION;
    }

}
