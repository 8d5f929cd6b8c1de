/*
 * Workflow step that checks a user's password or PIN and routes the task to output 0 on success or
 * to output 1 on failure. The user expression may yield a User or a user ID string, and the
 * credential expression yields a string. compile and preprocess check both against shared
 * validators, and each expression carries a length vetoer. execute resolves the user, calls the
 * matching authenticate method and reads the user's authenticated flag, logging errors along the
 * way. Custom serialization writes a version number first, so that stream layouts 1 and 2 can
 * still be read back.
 */
package com.cisco.wf.steps.ccnuser;

import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionValidator;
import com.cisco.expression.ExpressionVetoer;
import com.cisco.expression.StringLengthExpressionVetoer;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionContext;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.user.User;
import com.cisco.user.UserException;
import com.cisco.user.steps.Constants;
import com.cisco.user.steps.Mnemonics;
import com.cisco.wfapi.WFContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFException;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.CompilationReport;
import com.cisco.wfapi.step.jbstep.WFJBStep;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Authenticates a user against a password or PIN.
 */
public class Authenticate extends WFJBStep implements Mnemonics, Constants,
        LogLevels {

    private static final long serialVersionUID = 7902829430888608035L;

    final static String STEP_NAME = "Authenticate User";

    final static String STEP_AUTHENTICATE_0 = "Success";

    final static String STEP_AUTHENTICATE_1 = "Unsuccessful";

    /**
     * Output-port indexes returned by execute. They match the labels that the constructor sets on
     * ports 0 and 1.
     */
    static final int STEP_AUTHENTICATE_SUCCESS = 0;

    static final int STEP_AUTHENTICATE_FAIL = 1;

    /**
     * The validators and the vetoer are created lazily on first use. After that they are shared by
     * every step instance and by the customizer.
     */
    private static ExpressionValidator userValidator = null;
    private static ExpressionValidator credValidator = null;

    private static ExpressionVetoer lengthVetoer = null;

    /**
     * Built with a length range of 1 to Integer.MAX_VALUE, then reused for both the user and the
     * credential expressions.
     */
    static ExpressionVetoer getLengthVetoer() {
        if (lengthVetoer == null) {
            lengthVetoer = new StringLengthExpressionVetoer(1,
                    Integer.MAX_VALUE);
        }
        return lengthVetoer;
    }

    /**
     * Accepts expressions that evaluate to either String or User. execute handles each of these
     * two types.
     */
    static ExpressionValidator getUserValidator() {
        if (userValidator == null) {
            userValidator = new ExpressionValidator(new Class[] { String.class,
                    User.class }, false, false);
        }
        return userValidator;
    }

    static ExpressionValidator getCredValidator() {
        if (credValidator == null) {
            credValidator = new ExpressionValidator(String.class, false, false);
        }
        return credValidator;
    }

    private String strTypeName = null;

    /**
     * Not serialized, and assigned only in preprocess, so execute depends on preprocess having run
     * on this instance.
     */
    private transient Log log = null;

    // Note: When adding new data members, make sure to update readObject()
    // and readObjectIncompatibleVersion() methods of this class.
    private TextExpression userExpr;
    private TextExpression credentialExpr;
    /**
     * Holds PASSWORD_INDEX or PIN_INDEX from the customizer. compile, execute and getDescription
     * treat any value other than PASSWORD_INDEX as PIN.
     */
    private Integer credentialType;

    /**
     * writeObject writes this ahead of the fields, and readObject compares against it to choose
     * which reader to use.
     */
    private static final long CURRENT_VERSION = 3;

    /**
     * Creates a new Authenticate instance
     */
    public Authenticate() {
        // Assign default values for the members.
        userExpr = new TextExpression("");
        credentialExpr = new TextExpression("");
        // Password is the default credential type for a new step.
        credentialType = AuthenticateCustomizer.PASSWORD_INDEX;

        // Port 0 is labelled Success and port 1 Unsuccessful, matching the two return codes of
        // execute.
        setNumberOfOutputPoints(2);
        setOutputLabelAt(0, STEP_AUTHENTICATE_0);
        setOutputLabelAt(1, STEP_AUTHENTICATE_1);
        userExpr.addVetoer(getLengthVetoer());
        credentialExpr.addVetoer(getLengthVetoer());
    }

    /**
     * Preprocessing. Parses expressions and resolves variable names
     * 
     * @throws com.cisco.wfapi.WFPreprocessException
     *             if an expression cannot be preprocessed
     */
    public void preprocess() throws WFPreprocessException {
        log = Log.getLog("STEPS_USER");
        if (log.isEnabled(DEBUG)) {
            log.debug("Preprocessing Authentication Step");
        }
        // The expressions are resolved against the context definition of the owning workflow, so
        // the step must already sit in a container.
        WFContextDefinition context = getContainer().getContextDefinition();
        ExpressionContext exprContext = new WFExpressionContext(context);
        try {
            userExpr.preprocess(exprContext, getUserValidator());
            credentialExpr.preprocess(exprContext, getCredValidator());
        } catch (Exception e) {
            // Any failure, including a validator type mismatch, is rethrown as
            // WFPreprocessException with the original exception as its cause.
            throw new WFPreprocessException(e.getMessage(), e);
        }
    }

    /**
     * Compilation
     */

    public void compile(CompilationReport report) {
        WFContextDefinition context = getContainer().getContextDefinition();
        ExpressionContext exprContext = new WFExpressionContext(context);

        // Each expression is parsed in its own try block, so errors in both can be reported in one
        // compile pass. Errors go to the report instead of being thrown.
        try {
            userExpr.parse(exprContext, getUserValidator());
        } catch (Exception e) {
            report.addCompileError("Exception while user parsing. Step:"
                    + STEP_NAME + ": Invalid user.", e, 1);
        }

        try {
            credentialExpr.parse(exprContext, getCredValidator());
        } catch (Exception e) {
            // Only the message text differs by credential type.
            if (AuthenticateCustomizer.PASSWORD_INDEX.equals(credentialType)) {
                report.addCompileError("Exception while credential Expr parsing."
                        + STEP_NAME + ": Invalid credential.", e,
                        1);
            } else {
                report.addCompileError("Exception while credential Expr PIN parsing."
                        + STEP_NAME + ": Invalid credential. ", e,
                        1);
            }
        }
    }

    /**
     * executes the step - this is where all the actual work takes place
     * 
     * @return int value representing the output port
     * @param task
     *            com.cisco.wfapi.WFWorkflowTask
     * @exception com.cisco.wfapi.WFExecutionException
     *                on error
     */
    public int execute(WFWorkflowTask task) throws WFExecutionException {
        String userID = null;
        User user = null;
        try {
            WFContext context = task.getContext();
            ExpressionContext exprContext = new WFExpressionContext(context);

            // The validator allows a User or a String, and null is handled separately below.
            Object userObj = userExpr.evaluate(exprContext);

            if (userObj == null) {
                userID = "";

                if (log.isEnabled(DEBUG)) {
                    log.debug("Authenticate:execute:: user is not available.");
                }
                throw new WFExecutionException("user is not available.");

            } else if (userObj instanceof User) {
                user = (User) userObj;
                userID = user.getId();

            } else {

                // Any value that is not a User is cast to a user ID string and looked up. An
                // unknown ID returns the failure port at once, without checking credentials.
                userID = (String) userObj;
                try {
                    user = User.getUserById(userID);

                } catch (UserException e) {
                    if (log.isEnabled(DEBUG)) {
                        log.debug(e.getMessage(), new Object[] { e });

                    }

                    return STEP_AUTHENTICATE_FAIL;
                }
            }

            String userPwd = (String) credentialExpr.evaluate(exprContext);

            try {

                // PASSWORD_INDEX uses the one-argument authenticate. Every other type uses the
                // two-argument form with false, which is the PIN path.
                if (AuthenticateCustomizer.PASSWORD_INDEX
                        .equals(credentialType)) {
                    if (log.isEnabled(DEBUG)) {
                        log.debug("Task: "
                                + task.getID()
                                + " Excecuting Authentication Step: Authenticating userID "
                                + " against password");
                    }
                    user.authenticate(userPwd);

                } else {
                    if (log.isEnabled(DEBUG)) {
                        log.debug("Task: " + task.getID()
                                + " Excecuting Authentication Step: "
                                + "Authenticating userID against PIN");
                    }
                    user.authenticate(userPwd, false);
                }

            } catch (UserException e) {
                // Authentication errors are logged and swallowed. The outcome is decided only by
                // isAuthenticated below, not by whether authenticate threw.
                log.log(AUTHENTICATE_ERROR, new Object[] { e });
            } catch (Exception e) {
                // Other exceptions are logged only when debug logging is on.
                if (log.isEnabled(DEBUG)) {
                    log.log(AUTHENTICATE_ERROR, new Object[] { e });

                }
            }

            if (user.isAuthenticated()) {

                if (log.isEnabled(DEBUG)) {
                    log.debug("Task: " + task.getID() + " User authenticated: "
                            + userID);
                }

            } else {
                if (log.isEnabled(DEBUG)) {
                    log.debug("Task: " + task.getID() + " User not "
                            + "authenticated");
                }
            }
        } catch (WFException e) {
            // Expression evaluation or context errors send the task down the failure port.
            log.log(AUTHENTICATE_ERROR, new Object[] { e });
            return STEP_AUTHENTICATE_FAIL;
        }

        // For example, a user ID string that resolves and whose password matches makes
        // isAuthenticated true and returns 0. A wrong password returns 1.
        return user.isAuthenticated() ? STEP_AUTHENTICATE_SUCCESS
                : STEP_AUTHENTICATE_FAIL;

    }

    /**
     * Gets the some readable name for this step, for use in UI
     * 
     * @return String - the name of this step, for use by UI
     */
    public String getTypeName() {
        // Resolved once and then cached. The literal string "null" remains if introspection fails
        // or yields no descriptor.
        if (strTypeName == null) {
            strTypeName = "null";
            Class c = getClass();
            BeanDescriptor bd;
            try {
                // Introspection picks up AuthenticateBeanInfo, whose descriptor supplies the
                // display name "Authenticate User".
                bd = Introspector.getBeanInfo(c).getBeanDescriptor();
                if (bd != null) {
                    strTypeName = bd.getDisplayName();
                }
            } catch (IntrospectionException e) {
            } catch (Exception e) {
            }
        }
        return strTypeName;
    }

    public String getDescription() {
        // An empty user expression gives just the step name. Otherwise the result looks like
        // "Authenticate User PIN (u, p)", built from the string form of each expression.
        if (userExpr.isEmpty()) { return STEP_NAME; }

        if (AuthenticateCustomizer.PASSWORD_INDEX.equals(credentialType)) {
            return STEP_NAME + " Password (" + userExpr + ", "
                    + credentialExpr + ")";
        } else {
            return STEP_NAME + " PIN (" + userExpr + ", " + credentialExpr
                    + ")";
        }
    }

    /**
     * Returns the company name
     * 
     * @return String - the company name
     */
    public String getCompanyName() {
        return "Cisco Systems";
    }

    /**
     * Returns the major version
     * 
     * @return int - the major version
     */
    public int getMajorVersion() {
        return 1;
    }

    /**
     * Returns the minor version
     * 
     * @return int - the minor version
     */
    public int getMinorVersion() {
        return 0;
    }

    /**
     * The stream starts with a long layout version, followed by the fields in the order that
     * version wrote them.
     */
    private void readObject(ObjectInputStream in) throws IOException,
            ClassNotFoundException {
        long objectVersion = in.readLong();
        // A version equal to CURRENT_VERSION (3) reads the three objects directly. Any other
        // version goes to the older-layout reader.
        if (objectVersion == getVersionID()) {
            readObjectCurrentVersion(in);
        } else {
            readObjectIncompatibleVersion(objectVersion, in);
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeLong(getVersionID());
        writeObjectCurrentVersion(out);
    }

    private long getVersionID() {
        return CURRENT_VERSION;
    }

    private void readObjectCurrentVersion(ObjectInputStream stream)
            throws IOException, ClassNotFoundException {
        userExpr = (TextExpression) stream.readObject();
        credentialExpr = (TextExpression) stream.readObject();
        credentialType = (Integer) stream.readObject();
    }

    /**
     * Layouts 1 and 2 stored the expressions as plain strings. They are rebuilt through the
     * setters, which also attach the length vetoer.
     */
    private void readObjectVersionTwo(ObjectInputStream stream)
            throws IOException, ClassNotFoundException {
        setUserVar((String) stream.readObject());
        setCredentialVar((String) stream.readObject());
        credentialType = (Integer) stream.readObject();
    }

    private void readObjectVersionOne(ObjectInputStream stream)
            throws IOException, ClassNotFoundException {
        setUserVar((String) stream.readObject());
        setCredentialVar((String) stream.readObject());
        credentialType = (Integer) stream.readObject();
        // Reset the label of the failure output point.
        setOutputLabelAt(1, STEP_AUTHENTICATE_1);
    }

    /**
     * The write order must match readObjectCurrentVersion: user, then credential, then type.
     */
    private void writeObjectCurrentVersion(ObjectOutputStream stream)
            throws IOException {
        stream.writeObject(userExpr);
        stream.writeObject(credentialExpr);
        stream.writeObject(credentialType);
    }

    private void readObjectIncompatibleVersion(long versionID,
            ObjectInputStream stream) throws IOException,
            ClassNotFoundException {
        switch ((int) versionID) {
        case 1:
            readObjectVersionOne(stream);
            break;
        case 2:
            readObjectVersionTwo(stream);
            break;
        // An unknown version reads nothing further, so the fields of this class are not assigned.
        default:
            // Not supported.
        }
    }

    public TextExpression getUserExpr() {
        return userExpr;
    }

    /**
     * Unlike setUserVar, this stores the given expression as it is, without adding the vetoer.
     */
    public void setUserExpr(TextExpression userExpr) {
        this.userExpr = userExpr;
    }

    /**
     * Sets the user expression from the given string and adds the length
     * vetoer to it.
     * 
     * @param userVar
     *            input string to use for user expression
     */
    public void setUserVar(String userVar) {
        if (userVar == null) {
            userVar = "";
        }
        // Null becomes an empty expression. A new TextExpression replaces the old one, so the
        // vetoer is added each time.
        userExpr = new TextExpression(userVar);
        userExpr.addVetoer(getLengthVetoer());
    }

    public TextExpression getCredentialExpr() {
        return credentialExpr;
    }

    public void setCredentialExpr(TextExpression credentialExpr) {
        this.credentialExpr = credentialExpr;
    }

    /**
     * Sets the credential expression from the given string and adds the
     * length vetoer to it.
     * 
     * @param credentialVar
     *            input string to use for credentialExpr expression
     */
    public void setCredentialVar(String credentialVar) {
        if (credentialVar == null) {
            credentialVar = "";
        }
        // Same null handling and vetoer attachment as setUserVar.
        credentialExpr = new TextExpression(credentialVar);
        credentialExpr.addVetoer(getLengthVetoer());
    }

    public Integer getCredentialType() {
        return credentialType;
    }

    public void setCredentialType(Integer credentialType) {
        this.credentialType = credentialType;
    }
}
