/*
 * Builds a document from a URL as one workflow step: at run time it evaluates the URL, timeout and
 * paired parameter name/value expressions, URL-encodes the pairs into a name=value&name=value
 * query string, creates a URLDocumentImpl from the URL, method, query string and timeout, and
 * assigns it to a document variable. The workflow calls compile to collect expression errors,
 * preprocess to prepare the expressions, and execute once per task. Validators and vetoers are
 * static and built lazily, and the customizer uses the same ones, so editing and compiling apply
 * the same rules. Serialization writes a version number first, and older stream layouts are
 * converted into the current fields on read.
 */
package com.cisco.wf.steps.io;

import com.cisco.doc.Document;
import com.cisco.doc.util.URLDocumentImpl;
import com.cisco.expression.ConstantExpressionValidator;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionEncoder;
import com.cisco.expression.ExpressionException;
import com.cisco.expression.ExpressionValidator;
import com.cisco.expression.ExpressionVetoer;
import com.cisco.expression.IntegerExpressionVetoer;
import com.cisco.expression.Modifiable;
import com.cisco.expression.ModifiableExpressionValidator;
import com.cisco.expression.StringLengthExpressionVetoer;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionContext;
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
import java.net.URLEncoder;
import java.util.Vector;

public class CreateURLDocStep extends CoreIoStep
{

    private static final long serialVersionUID = -8685417609766362410L;

    /**
     * Each validator and vetoer below starts null and is built on the first call of its getter,
     * then shared by every instance of the step and by the customizer.
     */
    private static ExpressionValidator urlValidator = null;
    private static ExpressionValidator timeoutValidator = null;
    private static ExpressionValidator parmNameValidator = null;
    private static ExpressionValidator parmValueValidator = null;
    private static ExpressionValidator docVarValidator = null;
    private static ExpressionVetoer timeoutVetoer = null;
    private static ExpressionVetoer parmNameVetoer = null;
    /**
     * Vetoes timeout values outside 0 to Integer.MAX_VALUE, so a negative timeout is refused; the
     * constructor and the older-version readers attach it to the timeout expression.
     */
    static ExpressionVetoer getTimeoutVetoer()
    {
        if (timeoutVetoer == null) {
            timeoutVetoer = new IntegerExpressionVetoer(0, Integer.MAX_VALUE, true);
        }
        return timeoutVetoer;
    }

    /**
     * Requires a parameter name at least one character long, so an empty name is refused;
     * convertToNames, readObjectVersionSix and the customizer's name column attach it.
     */
    static ExpressionVetoer getParmNameVetoer()
    {
        if (parmNameVetoer == null) {
            parmNameVetoer = new StringLengthExpressionVetoer(1, Integer.MAX_VALUE);
        }
        return parmNameVetoer;
    }

    static ExpressionValidator getURLValidator()
    {
        if (urlValidator == null) {
            urlValidator = new ExpressionValidator(String.class, false, true);
        }
        return urlValidator;
    }
    
    /**
     * Requires an Integer result, which execute relies on when it casts the evaluated timeout to
     * Integer.
     */
    static ExpressionValidator getTimeoutValidator()
    {
        if (timeoutValidator == null) {
            timeoutValidator = new ExpressionValidator(Integer.class, false, false);
        }
        return timeoutValidator;
    }
    
    /**
     * Parameter names must be constant String expressions, so a name cannot change from one task
     * to the next.
     */
    static ExpressionValidator getParmNameValidator()
    {
        if (parmNameValidator == null) {
            parmNameValidator = new ConstantExpressionValidator(String.class);
        }
        return parmNameValidator;
    }
    
    /**
     * Values are wrapped in an encoder to String, so execute can cast every value to String;
     * compile checks the type before encoding through getNonEncodedResultType to find Document
     * values.
     */
    static ExpressionValidator getParmValueValidator()
    {
        if (parmValueValidator == null) {
            parmValueValidator = new ExpressionValidator(new ExpressionEncoder(String.class));
        }
        return parmValueValidator;
    }
    
    /**
     * The document variable must be modifiable and of Document type, because execute casts its
     * result to Modifiable and assigns the new document to it.
     */
    static ExpressionValidator getDocVarValidator()
    {
        if (docVarValidator == null) {
            docVarValidator = new ModifiableExpressionValidator(Document.class);
        }
        return docVarValidator;
    }
    /**
     * Target variable for the created document; while it is empty, getDescription falls back to
     * the superclass text.
     */
    protected TextExpression docVariable  = new TextExpression("");
    // Parameter names and value expressions, index-aligned
    protected TextExpression[] paramNames = new TextExpression[0];
    /**
     * Both arrays start empty; compile and preprocess check that their lengths match, and execute
     * indexes paramNames by each paramExprs index, so it depends on the preprocess check.
     */
    protected TextExpression[] paramExprs = new TextExpression[0];
    private TextExpression urlExpression  = new TextExpression("");
    /**
     * Default timeout is the constant 0; the constructor attaches the timeout vetoer to it.
     */
    private TextExpression timeoutExpression = new TextExpression("0");
    private static final long CURRENT_VERSION = 7L;
    // GET or POST
    protected String method ;
    
    /**
     * Prefixes every compile error and is also the bean display name and the function name in
     * getDescription.
     */
    static final String STEP_NAME = "Create URL Document";
    static final String SUBFACILITYNAME = "STEPS_DOCUMENT";
    
    /**
     * Declares a single output point and defaults to GET; the vetoer is added here because the
     * field initializer creates the timeout expression without one.
     */
    public CreateURLDocStep()
    {
        super();
        setNumberOfOutputPoints(1);
        method = "GET";
        timeoutExpression.addVetoer(getTimeoutVetoer());
    }
    
    /**
     * Parses each expression against the workflow's context definition and adds one error per
     * failure instead of stopping, so a single report lists every problem found.
     */
    public void compile(CompilationReport report) 
    {
        WFContextDefinition context = container.getContextDefinition();
        ExpressionContext exprContext = new WFExpressionContext(context);
        
        try {
            urlExpression.parse(exprContext, getURLValidator());
        } catch (ExpressionException ee) {
            report.addCompileError(STEP_NAME +": Invalid url: " + urlExpression, ee, 1);
        }
        try {
            timeoutExpression.parse(exprContext, getTimeoutValidator());
        } catch (ExpressionException ee) {
            report.addCompileError(STEP_NAME +": Invalid timeout: " + timeoutExpression, ee, 1);
        }
        
        try {
            docVariable.parse(exprContext, getDocVarValidator());
        } catch (ExpressionException ee) {
            report.addCompileError(STEP_NAME +": Invalid document variable: " + docVariable, ee, 1);
        }

        // A mismatch is reported, but checking continues over the pairs present in both arrays.
        if (paramExprs.length != paramNames.length)
        {
            report.addCompileError(STEP_NAME+": Number of parameter names and values mismatch", 1);
        }

        // Only pairs present in both arrays are checked; with 3 names and 2 values, indices 0 and
        // 1 are parsed and the third name is covered only by the mismatch error.
        for (int i=0; i<Math.min(paramExprs.length, paramNames.length); i++)
        {
            try {
                paramNames[i].parse(exprContext, getParmNameValidator());
            } catch (ExpressionException ee) {
                report.addCompileError(STEP_NAME +": Invalid parameter value: " + paramNames[i], ee, 1);
            }
            try {
                paramExprs[i].parse(exprContext, getParmValueValidator());
            } catch (ExpressionException ee) {
                report.addCompileError(STEP_NAME +": Invalid parameter value: " + paramExprs[i], ee, 1);
            }
            
            // Check if document parm is sent with POST
            Class cls = paramExprs[i].getNonEncodedResultType();
            // A null method skips this check. For a Document-typed value, "get" adds the error and
            // "post" does not, because the comparison ignores case.
            if (Document.class.isAssignableFrom(cls) && method != null && !method.equalsIgnoreCase("POST")) {
                report.addCompileError(STEP_NAME +": Post method must be used for Document parameter: " + paramNames[i], 1);
            }
        }
    }

    /**
     * Runs before execution and prepares every expression with the same validators compile used;
     * unlike compile, it stops at the first failure.
     */
    public void preprocess()
            throws WFPreprocessException {
        // register this step with its own tracing service so that tracing can be turned on or off
        registerTracingService(SUBFACILITYNAME);
        WFContextDefinition context = container.getContextDefinition();
        ExpressionContext exprContext = new WFExpressionContext(context);

        // Thrown here and not just reported, because execute would index past the end of
        // paramNames if there were more values than names.
        if (paramExprs.length != paramNames.length)
        {
            throw new WFPreprocessException("number of parameter names and values mismatch");
        }
    
        try
        {
            urlExpression.preprocess(exprContext, getURLValidator());
            timeoutExpression.preprocess(exprContext, getTimeoutValidator());
            docVariable.preprocess(exprContext, getDocVarValidator());
            for (int i=0; i<paramExprs.length; i++)
            {
                paramExprs[i].preprocess(exprContext, getParmValueValidator());
                paramNames[i].preprocess(exprContext, getParmNameValidator());
            }
        }
        catch (Exception e)
        {
            // Any failure from an expression, checked or unchecked, is rethrown as
            // WFPreprocessException with the original as its cause.
            throw new WFPreprocessException(e.getMessage(), e);
        }
    }
    
    /**
     * Evaluates every expression in the task's context, builds the document, stores it in the
     * document variable and always returns 0, the only output point declared in the constructor.
     */
    public int execute(WFWorkflowTask task) throws WFExecutionException
    {
        WFContext context = task.getContext();
        ExpressionContext exprContext = new WFExpressionContext(context);
        String URI = (String)urlExpression.evaluate(exprContext);
        
        // Names ["q", "lang"] with values ["a b", null] give "q=a+b&lang=", since URLEncoder turns
        // a space into '+' and a null value becomes empty.
        String queryString = "";
        for (int i=0; i<paramExprs.length; i++)
        {
            String oname = (String)paramNames[i].evaluate(exprContext);
            String name = URLEncoder.encode(oname);
            
            String value = (String)paramExprs[i].evaluate(exprContext);
            if (value == null) {
                value = "";
            }
            value = URLEncoder.encode(value);
            // The '&' goes only between pairs, so the string has no leading or trailing separator
            // and stays empty when there are no parameters.
            if (queryString.length() > 0)
            {
                queryString += "&";
            }
            queryString += name + "=" + value;
        }
        
        int timeout = ((Integer)timeoutExpression.evaluate(exprContext)).intValue();
        // The query string is passed apart from the URI; how GET or POST uses it is up to
        // URLDocumentImpl.
        URLDocumentImpl doc = new URLDocumentImpl(URI, method, queryString, timeout);
        ((Modifiable)docVariable.getResult()).assign(doc, exprContext);
        // The level is checked first so that the trace message is built only when tracing at level
        // 7 is enabled.
        if (getTracingLog().isEnabled(7)) {
            getTracingLog().Trace(7, "Task: " + task.getID() + " URL doc: " + method + "[" + URI +", "+queryString+"]");
        }
        return 0;
    }

    public TextExpression getUrlExpression()
    {
        return urlExpression;
    }

    public void setUrlExpression(TextExpression expression)
    {
        urlExpression = expression;
    }

    /**
     * A null formula becomes an empty expression, so this setter never leaves urlExpression null.
     */
    public void setUrlFormula(String url)
    {
        if (url != null)
        {
            urlExpression = new TextExpression(url);
        }
        else
        {
            urlExpression = new TextExpression("");
        }
    }

    public TextExpression getTimeoutExpression()
    {
        return timeoutExpression;
    }

    public void setTimeoutExpression(TextExpression expression)
    {
        timeoutExpression = expression;
    }

    public String getMethod()
    {
        return method;
    }

    public void setMethod(String value)
    {
        method = value;
    }

    public TextExpression[] getParamNames()
    {
        return paramNames;
    }

    public void setParamNames(TextExpression[] exprs)
    {
        paramNames = exprs;
    }
    
    /**
     * Takes a Vector of name strings; see convertToNames for how each element is turned into an
     * expression.
     */
    public void setParamName(java.util.Vector value) {
        paramNames = convertToNames(value);
    }
    
    public TextExpression[] getParamExprs()
    {
        return paramExprs;
    }

    public void setParamFormulas(java.util.Vector formulas) {
        paramExprs = convertToExprs(formulas);
    }
    
    public void setParamExprs(TextExpression[] exprs)
    {
        paramExprs = exprs;
    }
    
    public TextExpression getDocVariable()
    {
        return docVariable;
    }

    public void setDocVariable(TextExpression var)
    {
        docVariable = var;
    }
    
    /**
     * A null name becomes an empty expression, which getDescription then treats as unset.
     */
    public void setDocVarName(String value) {
        if (value != null)
        {
            docVariable = new TextExpression(value);
        }
        else
        {
            docVariable = new TextExpression("");
        }
    }
    
    /**
     * Get description of this step.
     */
    @Override
    public String getDescription()
    {
        // With document variable d and URL expression u the result is "d = Create URL
        // Document(u)", built from each expression's toString.
        if (docVariable.isEmpty())
        {
            return super.getDescription();
        }
        else
        {
            StringBuilder buf = new StringBuilder();
            buf.append(docVariable).append(" = ").append(CreateURLDocStep.STEP_NAME).append("(");
            buf.append(urlExpression);
            buf.append(")");
            return buf.toString();
        }
    }
    
    /**
     * Turns a Vector into an expression array: TextExpression elements are kept as they are,
     * String elements are wrapped, null elements become empty expressions, and a null Vector gives
     * an empty array; any other element type throws ClassCastException.
     */
    private TextExpression[] convertToExprs(Vector paramValue)
    {
        if (paramValue != null)
        {
            paramValue.trimToSize();
            TextExpression[] v = new TextExpression[paramValue.size()];
            synchronized (paramValue)
            {
                for (int i = 0; i < paramValue.size(); i++)
                {
                    Object o = paramValue.elementAt(i);
                    if (o instanceof TextExpression)
                    {
                        v[i] = (TextExpression)o;
                    }
                    else
                    {
                        String text = (String)o;
                        TextExpression expr;
                        if (text == null) {
                            expr = new TextExpression("");
                        }
                        else {
                            expr = new TextExpression(text);
                        }
                        v[i] = expr;
                    }
                }
            }
            return v;
        }
        else
        {
            return new TextExpression[0];
        }
    }

    /**
     * Every element must be a String or null; non-null text goes through StringFormat.encode
     * before it is wrapped, and each resulting expression gets the name vetoer, as names entered
     * in the customizer do.
     */
    private TextExpression[] convertToNames(Vector paramName)
    {
        if (paramName != null)
        {
            paramName.trimToSize();
            TextExpression[] v = new TextExpression[paramName.size()];
            synchronized (paramName)
            {
                for (int i = 0; i < paramName.size(); i++)
                {
                    Object o = paramName.elementAt(i);
                    String text = (String)o;
                    TextExpression expr;
                    if (text == null) {
                        expr = new TextExpression("");
                    }
                    else {
                        expr = new TextExpression(StringFormat.encode(text));
                    }
                    expr.addVetoer(getParmNameVetoer());
                    v[i] = expr;
                }
            }
            return v;
        }
        else
        {
            return new TextExpression[0];
        }
    }

    /**
     * The stream starts with a long version; version 7 is read directly, and any other value goes
     * to the converters for older layouts.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        long objectVersion = in.readLong();
        if (objectVersion == getVersionID())
        {
            readObjectCurrentVersion(in);
        }
        else
        {
            readObjectIncompatibleVersion(objectVersion, in);
        }
    }

    /**
     * The fields of this class are written only by the explicit calls here, after the version
     * number that readObject reads first.
     */
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        out.writeLong(getVersionID());
        writeObjectCurrentVersion(out);
    }

    /**
     * Version 7 matches the layout in writeObjectCurrentVersion and readObjectCurrentVersion.
     */
    private long getVersionID()
    {
        return 7L;
    }

    /**
     * The order (URL, timeout, method, document variable, names, values) must match
     * readObjectCurrentVersion exactly.
     */
    private void writeObjectCurrentVersion(ObjectOutputStream stream) throws IOException
    {
        stream.writeObject(urlExpression);
        stream.writeObject(timeoutExpression);
        stream.writeObject(method);
        stream.writeObject(docVariable);
        stream.writeObject(paramNames);
        stream.writeObject(paramExprs);
    }

    /**
     * Reads the fields in the same order they were written, without the null defaults or vetoers
     * that the older-version readers add.
     */
    private void readObjectCurrentVersion(ObjectInputStream stream) throws IOException, ClassNotFoundException
    {
        urlExpression = (TextExpression)stream.readObject();
        timeoutExpression = (TextExpression)stream.readObject();
        method = (String)stream.readObject();
        docVariable = (TextExpression)stream.readObject();
        paramNames = (TextExpression[])stream.readObject();
        paramExprs = (TextExpression[])stream.readObject();
    }


    /**
     * Same layout as version 7; after reading, the name vetoer is added to each parameter name.
     */
    private void readObjectVersionSix(ObjectInputStream stream)
            throws IOException, ClassNotFoundException
    {
        urlExpression = (TextExpression)stream.readObject();
        timeoutExpression = (TextExpression)stream.readObject();
        method = (String)stream.readObject();
        docVariable = (TextExpression)stream.readObject();
        paramNames = (TextExpression[])stream.readObject();
        paramExprs = (TextExpression[])stream.readObject();

        // add parm name vetoer
        for (int i=0; i<paramNames.length; i++) {
            paramNames[i].addVetoer(getParmNameVetoer());
        }

    }

    /**
     * Field initializers and the constructor do not run during deserialization, so a null URL or
     * timeout is replaced here with the same defaults they would have set. The document variable
     * is stored as a name string and the parameters as Vectors, and the setters convert them.
     */
    private void readObjectVersionFive(ObjectInputStream stream)
            throws IOException, ClassNotFoundException
    {
        urlExpression = (TextExpression)stream.readObject();
        if (urlExpression == null) {            
            urlExpression = new TextExpression("");
        }
        timeoutExpression = (TextExpression)stream.readObject();
        if (timeoutExpression == null) {
            timeoutExpression = new TextExpression("0");
        }
        timeoutExpression.addVetoer(getTimeoutVetoer());
        method = (String)stream.readObject();
        setDocVarName((String)stream.readObject());
        setParamName((java.util.Vector)stream.readObject());
        setParamFormulas((java.util.Vector)stream.readObject());
    }

    /**
     * Same layout and handling as version five.
     */
    private void readObjectVersionFour(ObjectInputStream stream)
            throws IOException, ClassNotFoundException
    {
        urlExpression = (TextExpression)stream.readObject();
        if (urlExpression == null) {            
            urlExpression = new TextExpression("");
        }
        timeoutExpression = (TextExpression)stream.readObject();
        if (timeoutExpression == null) {
            timeoutExpression = new TextExpression("0");
        }
        timeoutExpression.addVetoer(getTimeoutVetoer());
        method = (String)stream.readObject();
        setDocVarName((String)stream.readObject());
        setParamName((java.util.Vector)stream.readObject());
        setParamFormulas((java.util.Vector)stream.readObject());
    }

    /**
     * Streams of this version have no timeout, so the default "0" and its vetoer are set after the
     * other fields are read.
     */
    private void readObjectVersionThree(ObjectInputStream stream)
            throws IOException, ClassNotFoundException
    {
        urlExpression = (TextExpression)stream.readObject();
        if (urlExpression == null) {            
            urlExpression = new TextExpression("");
        }
        method = (String)stream.readObject();
        setDocVarName((String)stream.readObject());
        setParamName((java.util.Vector)stream.readObject());
        setParamFormulas((java.util.Vector)stream.readObject());
        
        timeoutExpression = new TextExpression("0");
        timeoutExpression.addVetoer(getTimeoutVetoer());
    }

    /**
     * The URL is stored as a plain formula string; null becomes an empty expression.
     */
    private void readObjectVersionTwo(ObjectInputStream stream)
            throws IOException, ClassNotFoundException
    {
        String urlFormula = (String)stream.readObject();
        method = (String)stream.readObject();
        setDocVarName((String)stream.readObject());
        setParamName((java.util.Vector)stream.readObject());
        setParamFormulas((java.util.Vector)stream.readObject());
        if (urlFormula != null)
        {
            urlExpression = new TextExpression(urlFormula);
        }
        else
        {
            urlExpression = new TextExpression("");
        }
        
        timeoutExpression = new TextExpression("0");
        timeoutExpression.addVetoer(getTimeoutVetoer());
    }

    /**
     * A stored type selects the URL: 0 wraps the typed URL in double quotes to make a literal
     * formula, so abc becomes "abc"; any other value uses the stored variable formula unchanged.
     */
    private void readObjectVersionOne(ObjectInputStream stream)
            throws IOException, ClassNotFoundException
    {
        Integer i = (Integer)stream.readObject();
        int urlValueType = i.intValue();
        String urlManual = (String)stream.readObject();
        String urlVar = (String)stream.readObject();
        method = (String)stream.readObject();
        setDocVarName((String)stream.readObject());
        setParamName((java.util.Vector)stream.readObject());
        setParamFormulas((java.util.Vector)stream.readObject());
        String urlFormula = null;
        if (urlValueType == 0)
        {
            urlFormula = "\"" + urlManual + "\"";
        }
        else
        {
            urlFormula = urlVar;
        }
        if (urlFormula != null)
        {
            urlExpression = new TextExpression(urlFormula);
        }
        else
        {
            urlExpression = new TextExpression("");
        }
        
        timeoutExpression = new TextExpression("0");
        timeoutExpression.addVetoer(getTimeoutVetoer());
    }

    /**
     * A version with no matching case, such as 0 or 8, reads nothing more and assigns none of the
     * fields.
     */
    private void readObjectIncompatibleVersion(long versionID, ObjectInputStream stream)
            throws IOException, ClassNotFoundException
    {
        switch ((int)versionID)
        {
            case 1:
            {
                readObjectVersionOne(stream);
                break;
            }
            case 2:
            {
                readObjectVersionTwo(stream);
                break;
            }
            case 3:
            {
                readObjectVersionThree(stream);
                break;
            }
            case 4:
            {
                readObjectVersionFour(stream);
                break;
            }
            case 5:
            {
                readObjectVersionFive(stream);
                break;
            }
            case 6:
            {
                readObjectVersionSix(stream);
                break;
            }
        }
    }

}
