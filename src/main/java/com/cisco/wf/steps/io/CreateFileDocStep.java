package com.cisco.wf.steps.io;

import com.cisco.doc.Document;
import com.cisco.doc.util.FileDocumentImpl;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionException;
import com.cisco.expression.ExpressionValidator;
import com.cisco.expression.Modifiable;
import com.cisco.expression.ModifiableExpressionValidator;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionContext;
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
 * Step that evaluates a filename expression and wraps the result in a FileDocumentImpl. It then
 * assigns that document to the document variable. It has one output point and always takes it.
 */
public class CreateFileDocStep extends CoreIoStep
{

    private static final long serialVersionUID = -8134082092802067801L;

    /**
     * Created lazily and shared by compile, preprocess and the customizer panels, so all three
     * apply the same rules.
     */
    private static ExpressionValidator stringValidator = null;
    private static ExpressionValidator docVarValidator = null;

    static ExpressionValidator getStringValidator()
    {
        if (stringValidator == null)
        {
            stringValidator = new ExpressionValidator(String.class, false, true);
        }
        return stringValidator;
    }

    static ExpressionValidator getDocVarValidator()
    {
        if (docVarValidator == null)
        {
            // The document variable must be modifiable because execute casts its result to
            // Modifiable and assigns to it.
            docVarValidator = new ModifiableExpressionValidator(Document.class);
        }
        return docVarValidator;
    }

    /**
     * Contains the expression of the document variable.
     */
    private TextExpression docVariable = new TextExpression(NULL_STRING);

    /**
     * Contains the expression of the filename.
     */
    private TextExpression fileNameExpr = new TextExpression(NULL_STRING);

    // names for strings
    static final String STEP_NAME = "Create File Document";
    static final String SUBFACILITYNAME = "STEPS_DOCUMENT";

    // definition of the current version
    private static final long CURRENT_VERSION = 4;

    /**
     * Default constructor. Create a <code>CreateFileDocStep</code> object.
     * 
     */
    public CreateFileDocStep()
    {
        super();

        // One output point, index 0, which execute always returns.
        setNumberOfOutputPoints(1);
    }

    /**
     * Validates the variables from the step properties.
     * 
     * @param report
     *            Error report.
     */
    public void compile(CompilationReport report)
    {
        // Each expression is parsed in its own try block, so an invalid document variable does not
        // hide an invalid filename. Both errors are reported.
        WFContextDefinition context = container.getContextDefinition();
        ExpressionContext exprContext = new WFExpressionContext(context);
        try
        {
            docVariable.parse(exprContext, getDocVarValidator());
        }
        catch (ExpressionException ee)
        {
            report.addCompileError(STEP_NAME + ": " + "Invalid document variable: " + docVariable, ee,
                    1);
        }
        try
        {
            fileNameExpr.parse(exprContext, getStringValidator());
        }
        catch (ExpressionException ee)
        {
            report.addCompileError(STEP_NAME + ": " + "Invalid filename: " + fileNameExpr, ee,
                    1);
        }
    }

    /**
     * Preprocess the paremeter of this step before execution.
     * 
     * @throws WFPreprocessException
     *             Any exception while the field mapping. */
    public void preprocess() throws WFPreprocessException
    {
        // register the tracing service
        registerTracingService(SUBFACILITYNAME);

        // The tracing service is registered first, so getTracingLog is non-null in execute once
        // preprocess has run.
        WFContextDefinition context = container.getContextDefinition();
        ExpressionContext exprContext = new WFExpressionContext(context);

        try
        {
            docVariable.preprocess(exprContext, getDocVarValidator());
            fileNameExpr.preprocess(exprContext, getStringValidator());
        }
        catch (Exception e)
        {
            // Any failure is rethrown as WFPreprocessException, keeping the message and the cause.
            throw new WFPreprocessException(e.getMessage(), e);
        }
    }

    /**
     * Executes this step.
     * 
     * @param task
     *            The current task.
     * @return The index for the output point, <code>0</code> for success.
     * @throws WFExecutionException
     *             Any exception other than internal errors of the runtime environment.
     * @see WFExecutionException
     */
    public int execute(WFWorkflowTask task) throws WFExecutionException
    {
        WFContext context = task.getContext();
        ExpressionContext exprContext = new WFExpressionContext(context);

        // The String cast relies on the expression having been preprocessed with the string
        // validator.
        String fileName = (String) fileNameExpr.evaluate(exprContext);

        // the tracing message....
        if (getTracingLog().isEnabled(7))
            getTracingLog().trace(STEP_NAME + "(" + fileName + ") " + "Task: " + task.getID());

        // Only the name is wrapped here; this step does not check whether the file exists.
        FileDocumentImpl document = new FileDocumentImpl(fileName);
        ((Modifiable) docVariable.getResult()).assign(document, exprContext);

        return 0;
    }

    /**
     * Gets the filename expression of this step.
     * 
     * @return The filename expression of this step.
     */
    public TextExpression getFileNameExpr()
    {
        return fileNameExpr;
    }

    /**
     * Sets the filename expression of this step.
     * 
     * @param exp
     *            The filename expression of this step.
     */
    public void setFileNameExpr(TextExpression exp)
    {
        fileNameExpr = exp;
    }

    /**
     * Sets the filename formular of this step.
     * 
     * @param expr
     *            The filename expression of this step.
     */
    public void setFileNameExprFormular(String expr)
    {
        // A null formula becomes an empty expression. setFileNameExpr, by contrast, stores
        // whatever it is given.
        if (expr != null)
            fileNameExpr = new TextExpression(expr);
        else
            fileNameExpr = new TextExpression(NULL_STRING); // for empty expression
    }

    /**
     * Gets the document variable expression of this step.
     * 
     * @return The document variable expression of this srtep.
     */
    public TextExpression getDocVariable()
    {
        return docVariable;
    }

    /**
     * Sets the document variable expression of this step.
     * 
     * @param variable
     *            The document variable expression of this srtep.
     */
    public void setDocVariable(TextExpression variable)
    {
        docVariable = variable;
    }

    /**
     * Sets the document variable name.
     * 
     * @param name
     *            The document variable name.
     */
    public void setDocVarName(String name)
    {
        if (name != null)
            docVariable = new TextExpression(name);
        else
            docVariable = new TextExpression(NULL_STRING); // for empty expression
    }

    /**
     * Gets a description of this step.
     * 
     * @return The description of this step.
     */
    @Override
    public String getDescription()
    {

        // Without a document variable the description is the bean display name. Otherwise it reads
        // e.g. doc = Create File Document("a.txt").
        if (docVariable.isEmpty())
            return super.getDescription();

        return docVariable + " = " + STEP_NAME + "(" + fileNameExpr + ")";
    }

    /**
     * Implementation of the <code>Serializable</code> interface.
     * 
     * @param in
     *            The object input stream.
     * @throws IOException
     *             Internal exception.
     * @throws ClassNotFoundException
     *             Internal exception.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {

        // Reads this class's own block, which is separate from the one CoreIoStep reads. Versions
        // 1 to 3 are converted to the version 4 layout.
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
     * Implementation of the <code>Serializable</code> interface.
     * 
     * @param out
     *            The object output stream.
     * @throws IOException
     *             Internal exception.
     */
    private void writeObject(ObjectOutputStream out) throws IOException
    {

        // Version 4 is written, followed by the filename expression and then the document
        // variable. readObjectCurrentVersion depends on that order.
        out.writeLong(getVersionID());
        writeObjectCurrentVersion(out);
    }

    /**
     * Get the current version of this step.
     * 
     * @return The version of this step.
     */
    private long getVersionID()
    {
        return CURRENT_VERSION;
    }

    /**
     * Reads the current version of this object.
     * 
     * @param stream
     *            The object input stream.
     * @throws IOException
     *             Internal exception.
     * @throws ClassNotFoundException
     *             Internal exception.
     */
    private void readObjectCurrentVersion(ObjectInputStream /*in*/stream) throws IOException, ClassNotFoundException
    {
        // Order must match writeObjectCurrentVersion: filename first, then document variable.
        fileNameExpr = (TextExpression) stream.readObject();
        docVariable = (TextExpression) stream.readObject();
    }

    /**
     * Reads version 3 of this object.
     * 
     * @param stream
     *            The object input stream that is delivered to this object.
     * @throws IOException
     *             Any standard IO exception.
     * @throws ClassNotFoundException
     *             Standard exception.
     */
    private void readObjectVersionThree(ObjectInputStream /*in*/stream) throws IOException, ClassNotFoundException
    {

        // read filename expression
        fileNameExpr = (TextExpression) stream.readObject();
        // Version 3 stored the filename as an expression that may be null; null becomes an empty
        // expression.
        if (fileNameExpr == null)
        {
            fileNameExpr = new TextExpression(NULL_STRING); // for empty expression
        }

        // convert doc variable name to text expression
        String strDocVariable = (String) stream.readObject();
        // Version 3 stored the document variable as a plain name. setDocVarName maps null to an
        // empty expression.
        setDocVarName(strDocVariable);
    }

    /**
     * Reads version 2 of this object.
     * 
     * @param stream
     *            The object input stream that is delivered to this object.
     * @throws IOException
     *             Any standard IO exception.
     * @throws ClassNotFoundException
     *             Standard exception.
     */
    private void readObjectVersionTwo(ObjectInputStream /*in*/stream) throws IOException, ClassNotFoundException
    {

        // read filename expression
        String fileNameExprFormular = (String) stream.readObject();

        // convert doc variable name to text expression
        String strDocVariable = (String) stream.readObject();
        // Version 2 stored both values as strings, filename first. Both are read before either is
        // converted, to keep the stream order.
        setDocVarName(strDocVariable);

        // convert filename to text expression
        if (fileNameExprFormular != null)
        {
            fileNameExpr = new TextExpression(fileNameExprFormular);
        }
        else
        {
            fileNameExpr = new TextExpression(NULL_STRING); // for empty expression
        }
    }

    /**
     * Reads version 1 of this object.
     * 
     * @param stream
     *            The object input stream, is delivered to this object.
     * @throws IOException
     *             Standard exception.
     * @throws ClassNotFoundException
     *             Standard exception.
     */
    private void readObjectVersionOne(ObjectInputStream stream) throws IOException, ClassNotFoundException
    {

        // read all ...
        Integer valueType = (Integer) stream.readObject();
        // Version 1 layout, in order: value type, manual filename, filename variable, document
        // variable name.
        int filenameValueType = valueType.intValue();
        String filenameManual = (String) stream.readObject();
        String filenameVar = (String) stream.readObject();

        // and convert doc variable name to text expression
        String strDocVariable = (String) stream.readObject();
        setDocVarName(strDocVariable);

        // now convert filename to a text expression
        String fileNameExprFormular = null;
        if (filenameValueType == VALUE_MANUAL)
        {
            // A manual filename is quoted to become a string literal, e.g. report.txt becomes
            // "report.txt". Any type other than VALUE_MANUAL takes the variable name as the
            // formula.
            fileNameExprFormular = "\"" + filenameManual + "\"";
        }
        else
        {
            fileNameExprFormular = filenameVar;
        }

        if (fileNameExprFormular != null)
        {
            fileNameExpr = new TextExpression(fileNameExprFormular);
        }
        else
        {
            fileNameExpr = new TextExpression(NULL_STRING); // empty
        }
    }

    /**
     * Read an incompatible version of this object.
     * 
     * @param versionID
     *            The version.
     * @param stream
     *            The object input stream, is delivered to this object.
     * @throws IOException
     *             Standard exception.
     * @throws ClassNotFoundException
     *             Standard exception.
     */
    private void readObjectIncompatibleVersion(long /*in*/versionID, ObjectInputStream /*in*/in) throws IOException,
            ClassNotFoundException
    {
        // Any version other than 1 to 3 reads nothing from this block and leaves both expressions
        // unset.
        switch ((int) versionID)
        {
        case 1:
            readObjectVersionOne(in);
            break;
        case 2:
            readObjectVersionTwo(in);
            break;
        case 3:
            readObjectVersionThree(in);
            break;
        default:
        }
    }

    /**
     * Write the current version of this object.
     * 
     * @param stream
     *            The object output stream is delivered to this object.
     * @throws IOException
     *             Standard exception.
     */
    private void writeObjectCurrentVersion(ObjectOutputStream /*out*/stream) throws IOException
    {
        stream.writeObject(fileNameExpr);
        stream.writeObject(docVariable);
    }

}
