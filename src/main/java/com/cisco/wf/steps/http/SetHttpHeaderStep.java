/*
 * Configures and runs a workflow step that adds HTTP response headers and cookies to an HTTP
 * contact's response. Each header and each cookie is held as parallel arrays of TextExpression,
 * with one array per attribute. The arrays are filled either directly through the array setters or
 * from Vectors through the list setters, which also turn null entries into empty expressions.
 * compile reports problems with those expressions without throwing, preprocess resolves the
 * contact variable index and prepares every expression, and execute evaluates them against the
 * task's context and writes the results to the servlet response. Custom serialization writes a
 * version number ahead of the ten arrays and converts streams tagged with versions 1 to 5 through
 * the list setters.
 */
package com.cisco.wf.steps.http;

import com.cisco.app.ApplicationTrigger;
import com.cisco.app.WFAppTask;
import com.cisco.channel.ChannelUnsupportedException;
import com.cisco.contact.Contact;
import com.cisco.contact.ContactApplicationTrigger;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionEncoder;
import com.cisco.expression.ExpressionException;
import com.cisco.expression.ExpressionValidator;
import com.cisco.expression.ExpressionVetoer;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionContext;
import com.cisco.http.HttpContact;
import com.cisco.http.HttpControlChannel;
import com.cisco.text.StringFormat;
import com.cisco.wfapi.WFContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.CompilationReport;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

/**
 * contactVarName, contactVarIndex, container and the tracing helpers used below are not declared
 * in this class and come from BaseStep.
 */
public class SetHttpHeaderStep extends BaseStep {
    /**
     * Name passed to registerTracingService in preprocess.
     */
    static final String SUBFACILITYNAME = "STEPS_HTTP";

    /**
     * Prefix for every compile error and for several execution error messages.
     */
    static final String STEP_NAME = "Set Http Contact Info"; //$NON-NLS-1$

    /**
     * The field layout on the stream is governed by the custom readObject and writeObject below,
     * which carry their own version number.
     */
    private static final long serialVersionUID = 650664489134936236L;

    /**
     * Name checks are delegated to GetHttpHeaderStep, so header and cookie names follow the same
     * rule in both steps.
     */
    static ExpressionValidator getNameValidator() {
        return GetHttpHeaderStep.getNameValidator();
    }

    /**
     * Attached to every name expression that the list setters build; the plain array setters
     * attach none.
     */
    static ExpressionVetoer getNameVetoer() {
        return GetHttpHeaderStep.getNameVetoer();
    }

    /**
     * The four validators are created on first use and then reused by every instance; compile and
     * preprocess pick one per attribute type.
     */
    private static ExpressionValidator strEncValidator = null;

    private static ExpressionValidator strValidator = null;

    private static ExpressionValidator intValidator = null;

    private static ExpressionValidator boolValidator = null;

    /**
     * Plain String validator, used for cookie comment, domain and path.
     */
    static ExpressionValidator getStrValidator() {
        if (strValidator == null) {
            strValidator = new ExpressionValidator(String.class, false, true);
        }
        return strValidator;
    }

    /**
     * Integer validator for cookie max age and version, which execute later casts to Integer.
     */
    static ExpressionValidator getIntValidator() {
        if (intValidator == null) {
            intValidator = new ExpressionValidator(Integer.class, false, true);
        }
        return intValidator;
    }

    /**
     * Boolean validator for the secure flag, which execute later casts to Boolean.
     */
    static ExpressionValidator getBoolValidator() {
        if (boolValidator == null) {
            boolValidator = new ExpressionValidator(Boolean.class, false, true);
        }
        return boolValidator;
    }

    /**
     * Built around an ExpressionEncoder for String and used for header values and cookie values,
     * unlike the plain string validator used for the other cookie attributes.
     */
    static ExpressionValidator getStrEncValidator() {
        if (strEncValidator == null) {
            strEncValidator = new ExpressionValidator(new ExpressionEncoder(String.class));
        }
        return strEncValidator;
    }

    /**
     * Index i of headerNames and headerVals describes one header; compile and preprocess check
     * that the two lengths agree, and the setters do not.
     */
    private TextExpression[] headerNames = new TextExpression[0];

    /**
     * Paired with headerNames by index; each entry is evaluated and cast to String in execute.
     */
    private TextExpression[] headerVals = new TextExpression[0];

    /**
     * The eight cookie arrays form one table: row i of each array gives one cookie's name, value
     * and optional attributes, so all eight must keep the same length.
     */
    private TextExpression[] cookieNames = new TextExpression[0];

    private TextExpression[] cookieVals = new TextExpression[0];

    /**
     * Comment, domain and path are evaluated in the second expression context and applied only
     * when the result is non-null.
     */
    private TextExpression[] cookieComments = new TextExpression[0];

    private TextExpression[] cookieDomains = new TextExpression[0];

    /**
     * Max age and version expressions evaluate to Integer or null; a null result leaves the
     * servlet Cookie's own default in place.
     */
    private TextExpression[] cookieMaxAges = new TextExpression[0];

    private TextExpression[] cookiePaths = new TextExpression[0];

    /**
     * Evaluates to Boolean or null.
     */
    private TextExpression[] cookieSecures = new TextExpression[0];

    private TextExpression[] cookieVersions = new TextExpression[0];


    public SetHttpHeaderStep() {
        super();
        // Declares one output point; execute returns 0 on success and throws on every other path.
        setNumberOfOutputPoints(1);
    }

    /**
     * Replaces headerNames from a Vector of String names: each name passes through
     * StringFormat.encode before becoming an expression, a null entry becomes an empty expression,
     * and a null Vector yields an empty array. headerVals is left untouched, so the two lengths
     * can differ until the values are set too.
     */
    public void setListHeader(Vector value) {
        if (value == null) {
            this.headerNames = new TextExpression[0];
        } else {
            // Trims the caller's Vector in place; this changes only its capacity, not its
            // contents.
            value.trimToSize();
            this.headerNames = new TextExpression[value.size()];
            for (int i = 0; i < headerNames.length; ++i) {
                String name = (String) value.elementAt(i);
                if (name != null) {
                    // Example: the Vector [Cache-Control, null] gives two expressions, the encoded
                    // name and an empty one.
                    this.headerNames[i] = new TextExpression(StringFormat.encode(name));
                } else {
                    this.headerNames[i] = new TextExpression(""); //$NON-NLS-1$
                }
                // Added after either branch, so the vetoer applies to empty names as well as
                // encoded ones.
                this.headerNames[i].addVetoer(getNameVetoer());
            }
        }
    }

    public void setHeaderNames(TextExpression[] names) {
        this.headerNames = names;
    }

    /**
     * Getters return the live array, so changes the caller makes to it change this step.
     */
    public TextExpression[] getHeaderNames() {
        return this.headerNames;
    }

    /**
     * Replaces headerVals from a Vector whose entries may be null, a String or already a
     * TextExpression; any other type fails the cast with ClassCastException. Unlike names, String
     * values are not encoded and get no vetoer.
     */
    public void setListVariable(Vector value) {
        if (value == null) {
            this.headerVals = new TextExpression[0];
        } else {
            value.trimToSize();
            this.headerVals = new TextExpression[value.size()];
            for (int i = 0; i < headerVals.length; ++i) {
                Object item = value.elementAt(i);
                if (item == null) {
                    this.headerVals[i] = new TextExpression(""); //$NON-NLS-1$
                } else if (item instanceof String) {
                    this.headerVals[i] = new TextExpression((String) item);
                } else {
                    // The existing expression is stored by reference, so the array shares it with
                    // the caller's Vector.
                    this.headerVals[i] = (TextExpression) item;
                }
            }
        }
    }

    public void setHeaderVals(TextExpression[] vals) {
        this.headerVals = vals;
    }

    public TextExpression[] getHeaderVals() {
        return this.headerVals;
    }

    /**
     * Replaces all eight cookie arrays from a Vector of MyCookie, so this path always leaves them
     * equal in length. Only the name is encoded and given the vetoer; every other attribute string
     * becomes expression text as is, with null mapped to an empty expression.
     */
    public void setListCookieVariable(Vector value) {
        if (value == null) {
            this.cookieNames = new TextExpression[0];
            this.cookieVals = new TextExpression[0];
            this.cookieComments = new TextExpression[0];
            this.cookieDomains = new TextExpression[0];
            this.cookieMaxAges = new TextExpression[0];
            this.cookiePaths = new TextExpression[0];
            this.cookieSecures = new TextExpression[0];
            this.cookieVersions = new TextExpression[0];
        } else {
            // Every array is sized from the same count, which keeps the row invariant that compile
            // and preprocess check.
            this.cookieNames = new TextExpression[value.size()];
            this.cookieVals = new TextExpression[value.size()];
            this.cookieComments = new TextExpression[value.size()];
            this.cookieDomains = new TextExpression[value.size()];
            this.cookieMaxAges = new TextExpression[value.size()];
            this.cookiePaths = new TextExpression[value.size()];
            this.cookieSecures = new TextExpression[value.size()];
            this.cookieVersions = new TextExpression[value.size()];
            for (int i = 0; i < cookieVals.length; ++i) {
                // An element that is not a MyCookie throws ClassCastException here.
                MyCookie cookie = (MyCookie) value.elementAt(i);
                if (cookie != null) {
                    String name = cookie.getName();
                    if (name != null) {
                        this.cookieNames[i] = new TextExpression(StringFormat.encode(name));
                    } else {
                        this.cookieNames[i] = new TextExpression(""); //$NON-NLS-1$
                    }
                    String attr = cookie.getValue();
                    if (attr != null) {
                        this.cookieVals[i] = new TextExpression(attr);
                    } else {
                        this.cookieVals[i] = new TextExpression(""); //$NON-NLS-1$

                    }
                    attr = cookie.getComment();
                    if (attr != null) {
                        this.cookieComments[i] = new TextExpression(attr);
                    } else {
                        this.cookieComments[i] = new TextExpression(""); //$NON-NLS-1$
                    }
                    attr = cookie.getDomain();
                    if (attr != null) {
                        this.cookieDomains[i] = new TextExpression(attr);
                    } else {
                        this.cookieDomains[i] = new TextExpression(""); //$NON-NLS-1$
                    }
                    attr = cookie.getMaxAge();
                    if (attr != null) {
                        this.cookieMaxAges[i] = new TextExpression(attr);
                    } else {
                        this.cookieMaxAges[i] = new TextExpression(""); //$NON-NLS-1$
                    }
                    attr = cookie.getPath();
                    if (attr != null) {
                        this.cookiePaths[i] = new TextExpression(attr);
                    } else {
                        this.cookiePaths[i] = new TextExpression(""); //$NON-NLS-1$
                    }
                    attr = cookie.getSecure();
                    if (attr != null) {
                        this.cookieSecures[i] = new TextExpression(attr);
                    } else {
                        this.cookieSecures[i] = new TextExpression(""); //$NON-NLS-1$
                    }
                    attr = cookie.getVersion();
                    if (attr != null) {
                        this.cookieVersions[i] = new TextExpression(attr);
                    } else {
                        this.cookieVersions[i] = new TextExpression(""); //$NON-NLS-1$
                    }
                } else {
                    // A null element still produces a full row of empty expressions, so the
                    // indexes of later cookies stay aligned across the arrays.
                    this.cookieNames[i] = new TextExpression(""); //$NON-NLS-1$
                    this.cookieVals[i] = new TextExpression(""); //$NON-NLS-1$
                    this.cookieComments[i] = new TextExpression(""); //$NON-NLS-1$
                    this.cookieDomains[i] = new TextExpression(""); //$NON-NLS-1$
                    this.cookieMaxAges[i] = new TextExpression(""); //$NON-NLS-1$
                    this.cookiePaths[i] = new TextExpression(""); //$NON-NLS-1$
                    this.cookieSecures[i] = new TextExpression(""); //$NON-NLS-1$
                    this.cookieVersions[i] = new TextExpression(""); //$NON-NLS-1$
                }
                // Runs for null and non-null elements alike, so every name expression carries the
                // vetoer.
                this.cookieNames[i].addVetoer(getNameVetoer());
            }
        }
    }

    /**
     * Builds cookies from separate name and value Vectors; null Vectors are treated as empty, and
     * every attribute other than name and value becomes an empty expression.
     */
    public void setListCookieVariable(Vector vname, Vector value) {
        if (vname == null) {
            vname = new Vector();
        }
        if (value == null) {
            value = new Vector();
        }
        // The shorter Vector is padded with empty strings, and the padding is added to the
        // caller's own Vector. Example: names [a, b, c] and values [x] turn values into [x, "",
        // ""] and give three cookies.
        if (vname.size() < value.size()) {
            for (int i = vname.size(); i < value.size(); ++i) {
                vname.add(""); //$NON-NLS-1$
            }
        } else if (vname.size() > value.size()) {
            for (int i = value.size(); i < vname.size(); ++i) {
                value.add(""); //$NON-NLS-1$
            }
        }
        // Sized from value, which now has the same size as vname.
        this.cookieNames = new TextExpression[value.size()];
        this.cookieVals = new TextExpression[value.size()];
        this.cookieComments = new TextExpression[value.size()];
        this.cookieDomains = new TextExpression[value.size()];
        this.cookieMaxAges = new TextExpression[value.size()];
        this.cookiePaths = new TextExpression[value.size()];
        this.cookieSecures = new TextExpression[value.size()];
        this.cookieVersions = new TextExpression[value.size()];
        for (int i = 0; i < cookieVals.length; ++i) {
            // Entries are cast to String, so a non-String element throws ClassCastException.
            String name = (String) vname.elementAt(i);
            if (name != null) {
                this.cookieNames[i] = new TextExpression(StringFormat.encode(name));
            } else {
                this.cookieNames[i] = new TextExpression(""); //$NON-NLS-1$
            }
            this.cookieNames[i].addVetoer(getNameVetoer());
            String val = (String) value.elementAt(i);
            if (val != null) {
                this.cookieVals[i] = new TextExpression(val);
            } else {
                this.cookieVals[i] = new TextExpression(""); //$NON-NLS-1$
            }

            // The remaining attributes get empty expressions, so each row is complete even though
            // only names and values were supplied.
            this.cookieComments[i] = new TextExpression(""); //$NON-NLS-1$
            this.cookieDomains[i] = new TextExpression(""); //$NON-NLS-1$
            this.cookieMaxAges[i] = new TextExpression(""); //$NON-NLS-1$
            this.cookiePaths[i] = new TextExpression(""); //$NON-NLS-1$
            this.cookieSecures[i] = new TextExpression(""); //$NON-NLS-1$
            this.cookieVersions[i] = new TextExpression(""); //$NON-NLS-1$
        }
    }

    /**
     * The array setters store the caller's array without copying it, checking its length or adding
     * the name vetoer; length agreement is enforced only later, by compile and preprocess.
     */
    public void setCookieNames(TextExpression[] names) {
        this.cookieNames = names;
    }

    public TextExpression[] getCookieNames() {
        return this.cookieNames;
    }

    public void setCookieVals(TextExpression[] vals) {
        this.cookieVals = vals;
    }

    public TextExpression[] getCookieVals() {
        return this.cookieVals;
    }

    public void setCookieComments(TextExpression[] exprs) {
        this.cookieComments = exprs;
    }

    public TextExpression[] getCookieComments() {
        return this.cookieComments;
    }

    public void setCookieDomains(TextExpression[] exprs) {
        this.cookieDomains = exprs;
    }

    public TextExpression[] getCookieDomains() {
        return this.cookieDomains;
    }

    public void setCookieMaxAges(TextExpression[] exprs) {
        this.cookieMaxAges = exprs;
    }

    public TextExpression[] getCookieMaxAges() {
        return this.cookieMaxAges;
    }

    public void setCookiePaths(TextExpression[] exprs) {
        this.cookiePaths = exprs;
    }

    public TextExpression[] getCookiePaths() {
        return this.cookiePaths;
    }

    public void setCookieSecures(TextExpression[] exprs) {
        this.cookieSecures = exprs;
    }

    public TextExpression[] getCookieSecures() {
        return this.cookieSecures;
    }

    public void setCookieVersions(TextExpression[] exprs) {
        this.cookieVersions = exprs;
    }

    public TextExpression[] getCookieVersions() {
        return this.cookieVersions;
    }

    /**
     * Compiles the workflow step, reporting errors to the given <code>CompilationReport</code>.
     * 
     * @param report
     *            the compilation report
     */
    public void compile(CompilationReport report) {
        // Names and values are parsed in exprContext and cookie attributes in exprContextWEO,
        // which is built with a null second argument. preprocess and execute repeat the same
        // split, so each expression is parsed, prepared and evaluated in matching contexts.
        WFContextDefinition context = container.getContextDefinition();
        ExpressionContext exprContext = new WFExpressionContext(context);
        ExpressionContext exprContextWEO = new WFExpressionContext(context, null);

        // The sentinel --Triggering Contact-- means the contact comes from the task's trigger, so
        // only a named variable has to exist in the context definition.
        if (!this.contactVarName.equals("--Triggering Contact--") && !context.contains(this.contactVarName)) { //$NON-NLS-1$
            report.addCompileError(STEP_NAME + ": " + "Variable '" + this.contactVarName + "' is not defined", 1); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }

        // A header count mismatch is reported, but checking continues with the pairs that both
        // arrays have.
        if (this.headerNames.length != this.headerVals.length) {
            report.addCompileError(STEP_NAME + ": Number of header names and values mismatch", 1); //$NON-NLS-1$
        }

        // The loop stops at the shorter of the two arrays, so a length mismatch is only reported
        // above.
        for (int i = 0; i < Math.min(this.headerNames.length, this.headerVals.length); ++i) {
            // Each expression is parsed in its own try block, so a bad name does not hide an error
            // in its value and every problem reaches the report.
            try {
                this.headerNames[i].parse(exprContext, getNameValidator());
            } catch (ExpressionException e) {
                report.addCompileError(STEP_NAME + ": Invalid header name: " + this.headerNames[i], e, 1); //$NON-NLS-1$
            }
            try {
                this.headerVals[i].parse(exprContext, getStrEncValidator());
            } catch (ExpressionException e) {
                report.addCompileError(STEP_NAME + ": Invalid header values: " + this.headerVals[i], e, 1); //$NON-NLS-1$
            }
        }

        // Any cookie array whose length differs from cookieNames produces a single error. The
        // method returns there because the loop below indexes every array up to cookieNames.length
        // and could run past a shorter one.
        if (this.cookieNames.length != this.cookieVals.length
            || this.cookieNames.length != this.cookieComments.length
            || this.cookieNames.length != this.cookieDomains.length
            || this.cookieNames.length != this.cookieMaxAges.length || this.cookieNames.length != this.cookiePaths.length
            || this.cookieNames.length != this.cookieSecures.length
            || this.cookieNames.length != this.cookieVersions.length) {
            report.addCompileError(STEP_NAME + ": Number of cookie names and values mismatch", 1); //$NON-NLS-1$
            return;
        }

        for (int i = 0; i < this.cookieNames.length; ++i) {
            try {
                this.cookieNames[i].parse(exprContext, getNameValidator());
            } catch (ExpressionException e) {
                report.addCompileError(STEP_NAME + ": Invalid cookie name: " + this.cookieNames[i], e, 1); //$NON-NLS-1$
            }
            try {
                this.cookieVals[i].parse(exprContext, getStrEncValidator());
            } catch (ExpressionException e) {
                report.addCompileError(STEP_NAME + ": Invalid cookie value: " + this.cookieVals[i], e, 1); //$NON-NLS-1$
            }
            try {
                // Attributes use the second context with type validators: string for comment,
                // domain and path, integer for max age and version, and boolean for secure.
                this.cookieComments[i].parse(exprContextWEO, getStrValidator());
            } catch (ExpressionException e) {
                report.addCompileError(STEP_NAME + ": Invalid cookie comment: " + this.cookieComments[i], e, 1); //$NON-NLS-1$
            }
            try {
                this.cookieDomains[i].parse(exprContextWEO, getStrValidator());
            } catch (ExpressionException e) {
                report.addCompileError(STEP_NAME + ": Invalid cookie domain: " + this.cookieDomains[i], e, 1); //$NON-NLS-1$
            }
            try {
                this.cookieMaxAges[i].parse(exprContextWEO, getIntValidator());
            } catch (ExpressionException e) {
                report.addCompileError(STEP_NAME + ": Invalid cookie max age: " + this.cookieMaxAges[i], e, 1); //$NON-NLS-1$
            }
            try {
                this.cookiePaths[i].parse(exprContextWEO, getStrValidator());
            } catch (ExpressionException e) {
                report.addCompileError(STEP_NAME + ": Invalid cookie path: " + this.cookiePaths[i], e, 1); //$NON-NLS-1$
            }
            try {
                this.cookieSecures[i].parse(exprContextWEO, getBoolValidator());
            } catch (ExpressionException e) {
                report.addCompileError(STEP_NAME + ": Invalid cookie secure flag: " + this.cookieSecures[i], e, 1); //$NON-NLS-1$
            }
            try {
                this.cookieVersions[i].parse(exprContextWEO, getIntValidator());
            } catch (ExpressionException e) {
                report.addCompileError(STEP_NAME + ": Invalid cookie version: " + this.cookieVersions[i], e, 1); //$NON-NLS-1$
            }
        }
    }

    /**
     * Registers tracing, resolves the contact variable to its index, and preprocesses every
     * expression with the contexts and validators compile used. Unlike compile, it stops at the
     * first problem and wraps any exception in WFPreprocessException.
     */
    public void preprocess() throws WFPreprocessException {
        registerTracingService(SUBFACILITYNAME);

        WFContextDefinition ctx = container.getContextDefinition();
        ExpressionContext exprContext = new WFExpressionContext(ctx);
        ExpressionContext exprContextWEO = new WFExpressionContext(ctx, null);

        if (!this.contactVarName.equals("--Triggering Contact--")) { //$NON-NLS-1$
            // The index is stored for execute, which reads the variable by index rather than by
            // name; -1 marks the triggering contact.
            this.contactVarIndex = preprocessPublic(this.contactVarName);
        } else {
            this.contactVarIndex = -1;
        }

        // Checked before the loop because the loop indexes headerVals using headerNames' length.
        if (this.headerNames.length != this.headerVals.length) {
            throw new WFPreprocessException("Number of header names and values mismatch"); //$NON-NLS-1$
        }
        try {
            for (int i = 0; i < this.headerNames.length; ++i) {
                this.headerNames[i].preprocess(exprContext, getNameValidator());
                this.headerVals[i].preprocess(exprContext, getStrEncValidator());
            }
        } catch (Exception e) {
            throw new WFPreprocessException(e.getMessage(), e);
        }

        // Same guard for the cookie table, because the loop reads row i of all eight arrays.
        if (this.cookieNames.length != this.cookieVals.length
            || this.cookieNames.length != this.cookieComments.length
            || this.cookieNames.length != this.cookieDomains.length
            || this.cookieNames.length != this.cookieMaxAges.length || this.cookieNames.length != this.cookiePaths.length
            || this.cookieNames.length != this.cookieSecures.length
            || this.cookieNames.length != this.cookieVersions.length) {
            throw new WFPreprocessException("Number of cookie names and values mismatch"); //$NON-NLS-1$
        }
        try {
            for (int i = 0; i < this.cookieNames.length; ++i) {
                this.cookieNames[i].preprocess(exprContext, getNameValidator());
                this.cookieVals[i].preprocess(exprContext, getStrEncValidator());
                this.cookieComments[i].preprocess(exprContextWEO, getStrValidator());
                this.cookieDomains[i].preprocess(exprContextWEO, getStrValidator());
                this.cookieMaxAges[i].preprocess(exprContextWEO, getIntValidator());
                this.cookiePaths[i].preprocess(exprContextWEO, getStrValidator());
                this.cookieSecures[i].preprocess(exprContextWEO, getBoolValidator());
                this.cookieVersions[i].preprocess(exprContextWEO, getIntValidator());
            }
        } catch (Exception e) {
            throw new WFPreprocessException(e.getMessage(), e);
        }
    }

    /**
     * Resolves the contact, checks that it is an HttpContact, gets the response from its HTTP
     * control channel, then adds every header and cookie in array order. Each failure is traced at
     * level 7 when that level is enabled and then thrown as WFExecutionException, except a missing
     * channel, which throws ChannelUnsupportedException.
     */
    public int execute(WFWorkflowTask task) throws WFExecutionException {
        WFContext ctx = task.getContext();
        ExpressionContext exprContext = new WFExpressionContext(ctx);
        ExpressionContext exprContextWEO = new WFExpressionContext(ctx, null);

        Contact contact = null;
        // Both conditions must hold before a variable is read; preprocess sets contactVarIndex to
        // -1 when the sentinel is configured.
        if (this.contactVarIndex != -1 && !this.contactVarName.equals("--Triggering Contact--")) { //$NON-NLS-1$
            Object obj = ctx.getValue(this.contactVarIndex);
            if (obj == null) {
                String msg = "Task:" + task.getID() + " " + "SetHttpContactInfo: Contact object is NULL"; //$NON-NLS-1$ //$NON-NLS-2$
                if (getTracingLog().isEnabled(7)) {
                    getTracingLog().trace(msg);
                }
                throw new WFExecutionException(msg);
            }
            if (!((obj instanceof com.cisco.contact.Contact))) {
                String msg = "Task: " + task.getID() + " " //$NON-NLS-1$ //$NON-NLS-2$
                    + "SetHttpContactInfo" + ": " //$NON-NLS-1$ //$NON-NLS-2$
                    + this.contactVarName + " is not an instance of Contact."; //$NON-NLS-1$
                if (getTracingLog().isEnabled(7)) {
                    getTracingLog().trace(msg);
                }
                throw new WFExecutionException(msg);
            }
            contact = (Contact) obj;
        } else {
            // On the triggering-contact path, only an application task whose trigger is a
            // ContactApplicationTrigger supplies a contact.
            if (task instanceof WFAppTask) {
                ApplicationTrigger appTrigger = ((WFAppTask) task).getTrigger();
                if ((appTrigger instanceof ContactApplicationTrigger)) {
                    contact = ((ContactApplicationTrigger) appTrigger).getContact();
                } else {
                    if (getTracingLog().isEnabled(7)) {
                        getTracingLog().trace("Task:" + task.getID() + " " + STEP_NAME + ": HTTP Contact is invalid"); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                    throw new WFExecutionException("Task:" + task.getID() + " " + STEP_NAME + ": HTTP Contact is invalid"); //$NON-NLS-1$  //$NON-NLS-2$
                }
            } else {
                if (getTracingLog().isEnabled(7)) {
                    getTracingLog().trace("Task:" + task.getID() + " " + STEP_NAME + ": Task is not a WFAppTask");
                }
                throw new WFExecutionException("Task:" + task.getID() + " " + STEP_NAME + ": Task is not a WFAppTask");
            }
        }

        // Also rejects a null contact returned by the trigger, since instanceof is false for null.
        if (!(contact instanceof HttpContact)) {
            String msg = "Task:" + task.getID() + " " + STEP_NAME + ": contact is not an HttpContact.";
            if (getTracingLog().isEnabled(7)) {
                getTracingLog().trace(msg);
            }
            throw new WFExecutionException(msg);
        }

        // A null channel is reported as an unsupported channel rather than as a workflow execution
        // error.
        HttpControlChannel channel = (HttpControlChannel) contact
            .getChannel(com.cisco.http.HttpControlChannel.class);
        if (channel == null)
            throw new ChannelUnsupportedException("no http control channel");
        channel.accept(5000L);

        // A null response skips all header and cookie work and falls through to the error at the
        // end.
        HttpServletResponse response = channel.getResponse();
        if (response != null) {
            // Set the response locale from the contact's context locale
            response.setLocale(contact.getContext().getLocale());

            // addHeader adds a value without replacing earlier ones of the same name, so two rows
            // with the same name both reach the response.
            for (int i = 0; i < this.headerNames.length; ++i) {
                String name = (String) this.headerNames[i].evaluate(exprContext);
                String val = (String) this.headerVals[i].evaluate(exprContext);
                response.addHeader(name, val);
            }
            // Name and value are evaluated in exprContext, and each optional attribute in
            // exprContextWEO. Only a non-null result is applied: a max age expression that
            // evaluates to null, for example, leaves the Cookie default of -1.
            for (int i = 0; i < this.cookieNames.length; ++i) {
                String name = (String) this.cookieNames[i].evaluate(exprContext);
                String val = (String) this.cookieVals[i].evaluate(exprContext);
                // The servlet Cookie constructor rejects some names with IllegalArgumentException,
                // which propagates out of execute unchanged.
                Cookie cookie = new Cookie(name, val);
                Object o = this.cookieComments[i].evaluate(exprContextWEO);
                if (o != null) {
                    cookie.setComment((String) o);
                }
                o = this.cookieDomains[i].evaluate(exprContextWEO);
                if (o != null) {
                    cookie.setDomain((String) o);
                }
                o = this.cookieMaxAges[i].evaluate(exprContextWEO);
                if (o != null) {
                    // These casts match the validators used in compile and preprocess: Integer for
                    // max age and version, Boolean for secure.
                    cookie.setMaxAge(((Integer) o).intValue());
                }
                o = this.cookiePaths[i].evaluate(exprContextWEO);
                if (o != null) {
                    cookie.setPath((String) o);
                }
                o = this.cookieSecures[i].evaluate(exprContextWEO);
                if (o != null) {
                    cookie.setSecure(((Boolean) o).booleanValue());
                }
                o = this.cookieVersions[i].evaluate(exprContextWEO);
                if (o != null) {
                    cookie.setVersion(((Integer) o).intValue());
                }
                response.addCookie(cookie);

                // Each cookie is traced field by field after it is added, and only when level 7 is
                // enabled.
                if (getTracingLog().isEnabled(7)) {
                    getTracingLog().trace("Cookie Name =" + cookie.getName());
                    getTracingLog().trace("Cookie Value =" + cookie.getValue());
                    getTracingLog().trace("Cookie Comment =" + cookie.getComment());
                    getTracingLog().trace("Cookie Domain =" + cookie.getDomain());
                    getTracingLog().trace("Cookie MaxAge =" + cookie.getMaxAge());
                    getTracingLog().trace("Cookie Path =" + cookie.getPath());
                    getTracingLog().trace("Cookie Secure =" + cookie.getSecure());
                    getTracingLog().trace("Cookie Version =" + cookie.getVersion());
                }
            }
            // The only normal exit; every other path throws.
            return 0;
        }
        // Reached only when the channel supplied no response.
        if (getTracingLog().isEnabled(7)) {
            getTracingLog().trace("Task:" + task.getID() + " " + "SetHttpHeaderr"
                + " (SetHttpContact): HTTP response is invalid");
        }

        throw new WFExecutionException("Task:" + task.getID() + " " + "SetHttpHeaderr"
            + " (SetHttpContact): HTTP response is invalid");
    }

    /**
     * Returns a short description of the step.
     */
    @Override
    public String getDescription() {
        // Chooses a label from the combined count of headers and cookies. Example: zero headers,
        // one cookie and contactVarName c give Set Http Contact Info (c, followed by the cookie's
        // name expression). Two or more entries, or none with a named variable, give only the
        // variable name in parentheses. None with a null, empty or sentinel name returns the base
        // description.
        int num = this.headerNames.length + this.cookieNames.length;
        if (num == 0) {
            if (this.contactVarName == null
                || this.contactVarName.length() == 0
                || this.contactVarName.equals("--Triggering Contact--")) //$NON-NLS-1$
                return super.getDescription();
        } else if (num == 1) {
            // With exactly one entry, it is either the single header or, failing that, the single
            // cookie.
            if (this.headerNames.length == 1)
                return "Set Http Contact Info (" + this.contactVarName + ", " + this.headerNames[0] + ")";
            return "Set Http Contact Info (" + this.contactVarName + ", " + this.cookieNames[0] + ")";
        }
        return "Set Http Contact Info (" + this.contactVarName + ")";
    }

    /**
     * Written ahead of this class's fields; readObject compares it with getVersionID to choose a
     * reader.
     */
    private static final long CURRENT_VERSION = 6L;

    /**
     * Java serialization calls this for this class's part of the stream. A matching version reads
     * the ten arrays directly, and any other value goes to readObjectIncompatibleVersion.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        long objectVersion = in.readLong();
        if (objectVersion == getVersionID()) {
            readObjectCurrentVersion(in);
        } else {
            readObjectIncompatibleVersion(objectVersion, in);
        }
    }

    /**
     * Writes the version long first, then the arrays in the order readObjectCurrentVersion reads
     * them; changing either order would break reading streams that were already written.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeLong(getVersionID());
        writeObjectCurrentVersion(out);
    }

    private long getVersionID() {
        return CURRENT_VERSION;
    }

    /**
     * Reads the ten arrays in writeObjectCurrentVersion's order and takes them as stored, with no
     * length check; preprocess catches any mismatch.
     */
    private void readObjectCurrentVersion(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        this.headerNames = (TextExpression[]) stream.readObject();
        this.headerVals = (TextExpression[]) stream.readObject();
        this.cookieNames = (TextExpression[]) stream.readObject();
        this.cookieVals = (TextExpression[]) stream.readObject();
        this.cookieComments = (TextExpression[]) stream.readObject();
        this.cookieDomains = (TextExpression[]) stream.readObject();
        this.cookieMaxAges = (TextExpression[]) stream.readObject();
        this.cookiePaths = (TextExpression[]) stream.readObject();
        this.cookieSecures = (TextExpression[]) stream.readObject();
        this.cookieVersions = (TextExpression[]) stream.readObject();
    }

    /**
     * Version 5 layout: a header-name Vector, a header-value Vector, one object read and
     * discarded, then a Vector of MyCookie. Version 4 uses the same layout.
     */
    private void readObjectVersionFive(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        setListHeader((Vector) stream.readObject());
        setListVariable((Vector) stream.readObject());
        // This object is read only to move the stream on to the cookie Vector.
        stream.readObject();
        setListCookieVariable((Vector) stream.readObject());
    }

    private void readObjectVersionFour(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        setListHeader((Vector) stream.readObject());
        setListVariable((Vector) stream.readObject());
        stream.readObject();
        setListCookieVariable((Vector) stream.readObject());
    }

    /**
     * Version 3 adds the contact variable name after the cookie Vector.
     */
    private void readObjectVersionThree(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        setListHeader((Vector) stream.readObject());
        setListVariable((Vector) stream.readObject());
        stream.readObject();
        setListCookieVariable((Vector) stream.readObject());
        this.contactVarName = ((String) stream.readObject());
    }

    private void readObjectVersionTwo(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        setListHeader((Vector) stream.readObject());
        setListVariable((Vector) stream.readObject());
        stream.readObject();
        setListCookieVariable((Vector) stream.readObject());
        // Version 2 streams carry no variable name, so the triggering-contact sentinel is set
        // instead.
        this.contactVarName = "--Triggering Contact--"; //$NON-NLS-1$
    }

    /**
     * Version 1 stores cookie names and values as two Vectors. The two-argument setter merges
     * them, padding the shorter one and leaving the other cookie attributes empty.
     */
    private void readObjectVersionOne(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        setListHeader((Vector) stream.readObject());
        setListVariable((Vector) stream.readObject());
        Vector listCookie = (Vector) stream.readObject();
        setListCookieVariable(listCookie, (Vector) stream.readObject());
        this.contactVarName = "--Triggering Contact--"; //$NON-NLS-1$
    }

    private void writeObjectCurrentVersion(ObjectOutputStream stream) throws IOException {
        stream.writeObject(this.headerNames);
        stream.writeObject(this.headerVals);
        stream.writeObject(this.cookieNames);
        stream.writeObject(this.cookieVals);
        stream.writeObject(this.cookieComments);
        stream.writeObject(this.cookieDomains);
        stream.writeObject(this.cookieMaxAges);
        stream.writeObject(this.cookiePaths);
        stream.writeObject(this.cookieSecures);
        stream.writeObject(this.cookieVersions);
    }

    /**
     * Sends streams tagged 1 to 5 to their readers; any other value reads nothing further from
     * this class's part of the stream.
     */
    private void readObjectIncompatibleVersion(long versionID, ObjectInputStream stream)
        throws IOException, ClassNotFoundException {
        int id = (int) versionID;
        switch (id) {
        case 1:
            readObjectVersionOne(stream);
            break;
        case 2:
            readObjectVersionTwo(stream);
            break;
        case 3:
            readObjectVersionThree(stream);
            break;
        case 4:
            readObjectVersionFour(stream);
            break;
        case 5:
            readObjectVersionFive(stream);
            break;
        default:
        	break;
        }
    }

}
