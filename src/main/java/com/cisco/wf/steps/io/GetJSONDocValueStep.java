package com.cisco.wf.steps.io;

import com.cisco.doc.Document;
import com.cisco.doc.DocumentException;
import com.cisco.doc.JsonDocument;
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
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.CompilationReport;
import com.jayway.jsonpath.JsonPath;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Step that gets the value of a JSON Document variable data element
 */
public class GetJSONDocValueStep extends CoreIoStep {
    /**
     * Keep this value fixed. Layout changes go through CURRENT_VERSION instead.
     */
    private static final long serialVersionUID = 8495818783896093490L;

    private static ExpressionValidator stringValidator = null;
    private static ExpressionValidator varValidator = null;

    /**
     * Created on first use and shared by all instances and the customizer. This validator accepts
     * an empty path expression.
     */
    static ExpressionValidator getStringValidator()
    {
        if (stringValidator == null)
            {
                stringValidator = new ExpressionValidator(String.class, false, true/* allow empty */);
            }
        return stringValidator;
    }

    /**
     * The destination must be modifiable and resolve to one of these scalar, array or Document
     * types. The resolved type is later passed to JsonDocument.parse.
     */
    static ExpressionValidator getVarValidator()
    {
        if (varValidator == null)
            {
                varValidator = new ModifiableExpressionValidator(
                    new Class[] { String.class, Number.class, Boolean.class, String[].class, Number[].class, Boolean[].class, Document.class, Document[].class },
                    1);
            }
        return varValidator;
    }

    /**
     * Name of the step
     */
    static final String STEP_NAME = "Get JSON Document Data";

    /**
     * facility name to trace under
     */
    static final String SUBFACILITYNAME = "STEPS_DOCUMENT";

    /**
     * Name of the Document variable from which to get a value.
     */
    private String JSONDocumentName = "";

    /**
     * Gets the variable which hosts the JSON document from which to get the data element.
     * @return The Document variable name.
     */
    public String getJSONDocumentName()
    {
        return JSONDocumentName;
    }

    /**
     * Set the variable which hosts the JSON document from which to get the data element.
     * @param JSONDocumentName The Document variable name.
     */
    public void setJSONDocumentName(String JSONDocumentName)
    {
        // The document is named as a plain variable, not an expression; compile checks that name
        // against the context.
        this.JSONDocumentName = JSONDocumentName;
        super.informDescriptionListeners();
    }

    /**
     * Expression to determine the JSON element to get from the source document.
     */
    private TextExpression JSONDocumentPathExpr = new TextExpression("");

    /**
     * Gets the JSON expression to locate the element whose value will be reported by this step.
     * @return JSON expression to locate the element whose value will be reported by this step.
     */
    public TextExpression getJSONDocumentPathExpr()
    {
        return JSONDocumentPathExpr;
    }

    /**
     * Sets the JSON expression to determine the element whose value will be reported by this step.
     * @param expression JSON expression to locate the element whose value will be reported by this step.
     */
    public void setJSONDocumentPathExpr(TextExpression expression)
    {
        JSONDocumentPathExpr = expression;
        super.informDescriptionListeners();
    }

    /**
     * Set the JSON expression for the value path.
     * @param JSONDocumentPath Document expression to determine the element whose value will be reported by this step.
     */
    public void setJSONDocumentPath(String JSONDocumentPath)
    {
        JSONDocumentPathExpr = new TextExpression(JSONDocumentPath);
        super.informDescriptionListeners();
    }

    /**
     * Expression to determine which variable will receive the Document node value.
     */
    private TextExpression JSONDestinationVariable = new TextExpression("");

    /**
     * Gets the result which will receive the Document node value.
     * @return The result which will receive the Document node value.
     */
    public TextExpression getJSONDestinationVariable()
    {
        return JSONDestinationVariable;
    }

    /**
     * Set the result which will receive the Document node value.
     * @param var Expression referring to the variable which will receive the Document node value.
     */
    public void setJSONDestinationVariable(TextExpression var)
    {
        JSONDestinationVariable = var;
        super.informDescriptionListeners();
    }

    /**
     * Sets the state machine variable name which will receive the Document node value.
     * @param JSONDestinationName Name of state machine variable which will receive the Document node value.
     */
    public void setJSONDestinationName(String JSONDestinationName)
    {
        // A null name becomes an empty expression. Listeners are then notified because the
        // description shows the destination.
        if (JSONDestinationName != null)
            {
                JSONDestinationVariable = new TextExpression(JSONDestinationName);
            }
        else
            {
                JSONDestinationVariable = new TextExpression("");
            }
        super.informDescriptionListeners();
    }

    /**
     * Default constructor.
     */
    public GetJSONDocValueStep()
    {
        // One output point, the one execute reaches by returning 0.
        setNumberOfOutputPoints(1);
    }

    /**
     * Validates the document variable and the step's expressions against the workflow context.
     */
    public void compile(CompilationReport report)
    {
        WFWorkflow container = getContainer();
        WFContextDefinition context = container.getContextDefinition();
        ExpressionContext exprContext = new WFExpressionContext(context);

        // The document name must be non-empty, name an existing variable, and have a type
        // assignable to Document. Each failure is reported as a separate compile error.
        if (JSONDocumentName != null && JSONDocumentName.length() != 0)
            {
                if (!context.contains(JSONDocumentName))
                    {
                        report.addCompileError(STEP_NAME + ": Document variable \"" + JSONDocumentName + "\" does not exist.", 1);
                    }
                else
                    {
                        Class type = context.getType(JSONDocumentName);
                        if (!Document.class.isAssignableFrom(type))
                            {
                                report.addCompileError(STEP_NAME + ": Document \"" + JSONDocumentName + "\" does not have a valid type.", 1);
                            }
                    }
            }
        else
            {
                report.addCompileError(STEP_NAME + ": Document does not exist.", 1);
            }

        // Each check sits in its own try, so the destination is still validated when the path
        // fails.
        try
            {
                JSONDocumentPathExpr.parse(exprContext, getStringValidator());
            }
        catch (ExpressionException ee)
            {
                report.addCompileError(STEP_NAME + ": Invalid JSON path: " + JSONDocumentPathExpr.toString(), ee, 1);
            }
        try
            {
                // Only a constant path is known before the run; its value is the path.
                Object path = JSONDocumentPathExpr.getResult();
                if (path instanceof String)
                    {
                        JsonPath.compile((String) path);
                    }
            }
        catch (Throwable th)
            {
                report.addCompileError(STEP_NAME + ": Invalid JSON path: " + JSONDocumentPathExpr.toString(), th, 1);
            }
        try
            {
                JSONDestinationVariable.parse(exprContext, getVarValidator());
            }
        catch (ExpressionException ee)
            {
                report.addCompileError(STEP_NAME + ": Invalid result data variable: " + JSONDestinationVariable, ee, 1);
            }
    }

    /**
     * Storage for the source document's index at the execution context.
     */
    private transient int JSONDocumentIndex = -1;

    /**
     * Perform preprocess.
     */
    public void preprocess() throws WFPreprocessException
    {
        registerTracingService(SUBFACILITYNAME);

        WFWorkflow myContainer = getContainer();
        WFContextDefinition myContext = myContainer.getContextDefinition();
        ExpressionContext exprContext = new WFExpressionContext(myContext);

        // The variable's index is resolved once here and kept in a transient field. Preprocess
        // must therefore run after deserialization and before execute.
        JSONDocumentIndex = super.preprocessPublic(JSONDocumentName);

        try
            {
                // Destination and path are prepared with the same validators as in compile. A
                // failure becomes a WFPreprocessException with the original cause kept.
                JSONDestinationVariable.preprocess(exprContext, getVarValidator());
                JSONDocumentPathExpr.preprocess(exprContext, getStringValidator());
            }
        catch (Exception e)
            {
                throw new WFPreprocessException(e.getMessage(), e);
            }
    }

    /**
     * Perform runtime validation and execute the step.
     */
    public int execute(WFWorkflowTask task) throws WFExecutionException
    {
        WFContext context = task.getContext();
        ExpressionContext exprContext = new WFExpressionContext(context);

        // The path is evaluated before the document is read, so a path evaluation error surfaces
        // ahead of the null and type checks.
        String JSONPath = (String) JSONDocumentPathExpr.evaluate(exprContext);

        Object doc = context.getValue(JSONDocumentIndex);

        // A null variable, or a document that is not a JsonDocument, stops the step with an
        // execution error. The error is traced with the task id first.
        if (doc == null)
            {
                getTracingLog().trace("Task: " + task.getID() + " Document variable \"" + JSONDocumentName + "\" has null value.");
                throw new WFExecutionException("Source document variable \"" + JSONDocumentName + "\" has null value.");
            }
        if (!(doc instanceof JsonDocument))
            {
                getTracingLog().trace("Task: " + task.getID() + " Could not get a value from a document variable that has not been created by the Create JSON Document Step:'" + JSONDocumentName + "'");
                throw new WFExecutionException("Could not get a value from a document variable that has not been created by the Create JSON Document Step:'" + JSONDocumentName + "'");
            }
        try
            {
                JsonDocument JSONDocument = (JsonDocument) doc;

                Modifiable m = (Modifiable) JSONDestinationVariable.getResult();
                Object newVal = null;
                // The destination's resolved type is passed with the path to JsonDocument.parse,
                // and the returned value is assigned as is.
                Class myType = JSONDestinationVariable.getResultType();
                newVal = JSONDocument.parse(JSONPath, myType);
                m.assign(newVal, exprContext);
                return 0;
            }
        catch (ExpressionException e)
            {
                // Expression errors are rethrown unchanged. Every other exception is traced and
                // wrapped in a DocumentException that keeps its message and cause.
                throw e;
            }
        catch (Exception e)
            {
                getTracingLog().trace("Task: " + task.getID() + " General exception while getting JSON document data: " + e.toString());
                throw new DocumentException(e.getMessage(), e);
            }
    }

    /**
     * Gets the task description.
     * @return The task description.
     */
    public String getDescription()
    {
        // An empty document name keeps the generic description. Otherwise destination v, document
        // d and path p give "v = Get JSON Document Data(d, p)".
        if (JSONDocumentName.length() == 0)
            {
                return super.getDescription();
            }
        return JSONDestinationVariable + " = " + STEP_NAME + "(" + JSONDocumentName + ", " + JSONDocumentPathExpr + ")";
    }

    /*---------------------------------------------------------------
     * Versioned Serialization supports
     *-------------------------------------------------------------*/
    /**
     * Read the object
     * @param in The ObjectInputStream
     * @exception IOException Thrown for IO Exceptions
     * @exception ClassNotFoundException Thrown for ClassNotFoundExceptions
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        // Only version 1 exists. Any other version number fails with an IOException before any
        // field is read.
        long objectVersion = in.readLong();

        if (objectVersion == getVersionID())
            {
                readObjectCurrentVersion(in);
                return;
            }
        throw new IOException("Incompatible obejct version");
    }

    /**
     * Write the object
     * @param out The ObjectOutputStream
     * @exception IOException Thrown for IO Exceptions
     */
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        // Version first, then the fields, in the order readObject expects.
        out.writeLong(getVersionID());
        writeObjectCurrentVersion(out);
    }

    /**
     * Current version of this serializable class.
     */
    private static final long CURRENT_VERSION = 1L;

    /**
     * Gets the version ID of this Serializable class.
     * @return The Serializable version ID
     */
    private long getVersionID()
    {
        // Bumping CURRENT_VERSION makes every stream written earlier unreadable unless readObject
        // gains a branch for the old number.
        return CURRENT_VERSION;
    }

    /**
     * Read the current version of the object
     * @param stream The ObjectInputStream
     * @exception IOException Thrown for IO Exceptions
     * @exception ClassNotFoundException Thrown for ClassNotFoundExceptions
     */
    private void readObjectCurrentVersion(ObjectInputStream stream) throws IOException, ClassNotFoundException
    {
        // Reads the fields in the order writeObjectCurrentVersion writes them: document name,
        // path, destination.
        JSONDocumentName = (String) stream.readObject();
        JSONDocumentPathExpr = (TextExpression) stream.readObject();
        JSONDestinationVariable = (TextExpression) stream.readObject();
    }

    /**
     * Save the current version of the object
     * @param stream The ObjectOutputStream
     * @exception IOException Thrown for IO Exceptions
     */
    private void writeObjectCurrentVersion(ObjectOutputStream stream) throws IOException
    {
        stream.writeObject(JSONDocumentName);
        stream.writeObject(JSONDocumentPathExpr);
        stream.writeObject(JSONDestinationVariable);
    }

}
