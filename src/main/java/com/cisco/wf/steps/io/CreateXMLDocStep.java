package com.cisco.wf.steps.io;

import com.cisco.doc.Document;
import com.cisco.doc.URLDocument;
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

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Step that creates an XML Document variable
 */
public class CreateXMLDocStep extends CoreIoStep {
    /**
     * Keep this value fixed. The stream layout is versioned separately through CURRENT_VERSION, so
     * a field change needs a new version, not a new UID.
     */
    static final long serialVersionUID = 8688834339344293328L;

    private static ExpressionValidator stringValidator = null;
    private static ExpressionValidator docValidator = null;
    private static ExpressionValidator docVarValidator = null;

    /**
     * Validators are created on first use and then shared by every instance of the step and by its
     * customizer panels. This one accepts an empty expression, so the source id may be left blank.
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
     * This validator rejects null, so the source expression must yield a Document.
     */
    static ExpressionValidator getDocValidator()
    {
        if (docValidator == null)
            {
                docValidator = new ExpressionValidator(Document.class, false, false/* don't allow null */);
            }
        return docValidator;
    }

    /**
     * The result must be a modifiable expression of Document type, because execute assigns the new
     * document through it.
     */
    static ExpressionValidator getDocVarValidator()
    {
        if (docVarValidator == null)
            {
                docVarValidator = new ModifiableExpressionValidator(Document.class);
            }
        return docVarValidator;
    }
    /**
     * Name of step
     */
    static final String STEP_NAME = "Create XML Document";

    /**
     * facility name to trace under
     */
    static final String SUBFACILITYNAME = "STEPS_DOCUMENT";

    /**
     * Default constructor.
     */
    public CreateXMLDocStep()
    {
        // One output point, the one execute reaches by returning 0.
        setNumberOfOutputPoints(1);
    }

    /**
     * Expression which gets the Source Document.
     */
    private TextExpression XMLSourceExpr = new TextExpression("");

    /**
     * Gets the Source Document expression.
     */
    public TextExpression getXMLSourceExpr()
    {
        return XMLSourceExpr;
    }

    /**
     * Set the Source Document expression.
     */
    public void setXMLSourceExpr(TextExpression expr)
    {
        XMLSourceExpr = expr;
    }

    /**
     * Set the Source Document expression from its text.
     */
    public void setXMLSourceName(String xmlSourceName)
    {
        // A null name becomes an empty expression, so this setter never leaves the field null. The
        // readers for old stream versions rely on that.
        if (xmlSourceName != null)
            {
                XMLSourceExpr = new TextExpression(xmlSourceName);
            }
        else
            {
                XMLSourceExpr = new TextExpression("");
            }
    }

    /**
     * Expression to determine which variable will receive the created XML Document.
     */
    private TextExpression XMLResultVariable = new TextExpression("");

    /**
     * Gets the result which will receive the created XML Document.
     * @return The result which will receive the created XML Document.
     */
    public TextExpression getXMLResultVariable()
    {
        return XMLResultVariable;
    }

    /**
     * Set the result which will receive the created XML Document.
     * @param var Expression referring to the variable which will receive the created XML Document.
     */
    public void setXMLResultVariable(TextExpression var)
    {
        XMLResultVariable = var;
    }

    /**
     * Sets the state machine variable name which will receive the created XML Document.
     * @param xmlResultName Name of state machine variable which will receive the created XML Document.
     */
    public void setXMLResultName(String xmlResultName)
    {
        // As with the source, a null name becomes an empty expression.
        if (xmlResultName != null)
            {
                XMLResultVariable = new TextExpression(xmlResultName);
            }
        else
            {
                XMLResultVariable = new TextExpression("");
            }
    }

    /**
     * Expression to determine the XML document source id.
     */
    protected TextExpression xmlSourceIdExpr = new TextExpression("");

    /**
     * Gets the XML Document source id value.
     * @return XML Document source id value.
     */
    public TextExpression getXMLSourceIdExpr()
    {
        return xmlSourceIdExpr;
    }

    /**
     * Sets the Document source id value.
     * @param expression XML Document source id value.
     */
    public void setXMLSourceIdExpr(TextExpression expression)
    {
        xmlSourceIdExpr = expression;
    }

    /**
     * Sets the Document source id value.
     * @param xmlSourceFormula Document source id formula.
     */
    public void setXMLSourceFormula(String xmlSourceFormula)
    {
        // A null formula becomes an empty expression rather than a null field.
        if (xmlSourceFormula != null)
            {
                this.xmlSourceIdExpr = new TextExpression(xmlSourceFormula);
            }
        else
            {
                this.xmlSourceIdExpr = new TextExpression("");
            }
    }

    /**
     * Validates the step's expressions against the workflow context.
     */
    public void compile(CompilationReport report)
    {
        // Only the source id is parsed against the context built with a null second argument.
        // Preprocess, execute and the customizer use the same pairing, so change them together.
        WFWorkflow container = getContainer();
        WFContextDefinition context = container.getContextDefinition();
        ExpressionContext exprContext = new WFExpressionContext(context);
        ExpressionContext exprContextWEO = new WFExpressionContext(context, null);

        // Each expression is parsed in its own try, so one compilation can report all three errors
        // instead of stopping at the first.
        try
            {
                XMLResultVariable.parse(exprContext, getDocVarValidator());
            }
        catch (ExpressionException ee)
            {
                report.addCompileError(STEP_NAME + ": Invalid result document variable: " + XMLResultVariable, ee, 1);
            }
        try
            {
                XMLSourceExpr.parse(exprContext, getDocValidator());
            }
        catch (ExpressionException ee)
            {
                report.addCompileError(STEP_NAME + ": Invalid source document: " + XMLSourceExpr.toString(), ee, 1);
            }

        try
            {
                xmlSourceIdExpr.parse(exprContextWEO, getStringValidator());
            }
        catch (ExpressionException ee)
            {
                report.addCompileError(STEP_NAME + ": Invalid source id: " + xmlSourceIdExpr, ee, 1);
            }
    }

    /**
     * Perform preprocess.
     */
    public void preprocess() throws WFPreprocessException
    {
        // Tracing is registered here because execute writes to getTracingLog.
        registerTracingService(SUBFACILITYNAME);

        WFWorkflow myContainer = this.getContainer();
        WFContextDefinition myContext = myContainer.getContextDefinition();
        ExpressionContext exprContext = new WFExpressionContext(myContext);
        ExpressionContext exprContextWEO = new WFExpressionContext(myContext, null);

        // The same three expressions are prepared with the same validators and contexts as in
        // compile. Any failure is rethrown as WFPreprocessException with the original cause kept.
        try
            {
                XMLResultVariable.preprocess(exprContext, getDocVarValidator());
                XMLSourceExpr.preprocess(exprContext, getDocValidator());
                xmlSourceIdExpr.preprocess(exprContextWEO, getStringValidator());
            }
        catch (Exception e)
            {
                throw new WFPreprocessException(e.getMessage(), e);
            }
    }

    /**
     * Perform runtime validation and execute creation of XML Document.
     */
    public int execute(WFWorkflowTask task) throws WFExecutionException
    {
        WFContext context = task.getContext();
        ExpressionContext exprContext = new WFExpressionContext(context);
        ExpressionContext exprContextWEO = new WFExpressionContext(context, null);
        Document ciscoDoc = null;

        // The source is evaluated first. A null value stops the step with an execution error
        // before the source id is read or anything is assigned.
        ciscoDoc = (Document) XMLSourceExpr.evaluate(exprContext);

        if (ciscoDoc == null)
            {
                getTracingLog().trace("Task: " + task.getID() + " Document variable \"" + XMLSourceExpr + "\" has null value.");
                throw new WFExecutionException(" Source document variable \"" + XMLSourceExpr + "\" has null value.");
            }
        // If the id expression yields null and the source is a URLDocument, its URL becomes the
        // id. For any other document type the id stays null.
        String sourceId = (String) xmlSourceIdExpr.evaluate(exprContextWEO);
        if ((sourceId == null) && (ciscoDoc instanceof URLDocument))
            {
                sourceId = ((URLDocument) ciscoDoc).getURL();
            }
        // The wrapper is assigned through the result expression's Modifiable result, which
        // preprocess has parsed beforehand.
        XMLDocument doc = new XMLDocument(ciscoDoc, sourceId);

        // Assign the new document to the result variable
        ((Modifiable) XMLResultVariable.getResult()).assign(doc, exprContext);
        return 0;
    }

    /**
     * Gets the task description.
     * @return The task description.
     */
    public String getDescription()
    {
        // An empty result keeps the generic description. Otherwise result r, source s and id i
        // give "r = Create XML Document (s, i)", and the ", i" part is dropped when the id is
        // empty.
        if (XMLResultVariable.isEmpty())
            {
                return super.getDescription();
            }

        // "result = Create XML Document (source, id)"
        return XMLResultVariable + " = " + STEP_NAME + " (" + XMLSourceExpr + (xmlSourceIdExpr.isEmpty() ? "" : (", " + xmlSourceIdExpr)) + ")";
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
        // The version number comes before the fields. Only CURRENT_VERSION is read directly; older
        // layouts go to readObjectIncompatibleVersion.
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
    private static final long CURRENT_VERSION = 4L;

    /**
     * Gets the version ID of this Serializable class.
     * @return The Serializable version ID
     */
    private long getVersionID()
    {
        // Bump CURRENT_VERSION whenever writeObjectCurrentVersion changes, and add a reader for
        // the old layout in readObjectIncompatibleVersion.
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
        // Reads the three expressions in the order writeObjectCurrentVersion writes them: source,
        // result, id.
        XMLSourceExpr = (TextExpression) stream.readObject();
        XMLResultVariable = (TextExpression) stream.readObject();
        xmlSourceIdExpr = (TextExpression) stream.readObject();
    }

    /**
     * Read the version three of the object
     * @param stream The ObjectInputStream
     * @exception IOException Thrown for IO Exceptions
     * @exception ClassNotFoundException Thrown for ClassNotFoundExceptions
     */
    private void readObjectVersionThree(ObjectInputStream stream) throws IOException, ClassNotFoundException
    {
        // Version three stored the source as a plain string. It goes through setXMLSourceName, so
        // null becomes an empty expression.
        setXMLSourceName((String) stream.readObject());
        XMLResultVariable = (TextExpression) stream.readObject();
        xmlSourceIdExpr = (TextExpression) stream.readObject();
    }

    /**
     * Read the version two of the object
     * @param stream The ObjectInputStream
     * @exception IOException Thrown for IO Exceptions
     * @exception ClassNotFoundException Thrown for ClassNotFoundExceptions
     */
    private void readObjectVersionTwo(ObjectInputStream stream) throws IOException, ClassNotFoundException
    {
        // Version two stored source and result as strings and the id as an expression, which may
        // be null and is then replaced by an empty one.
        setXMLSourceName((String) stream.readObject());
        setXMLResultName((String) stream.readObject());
        xmlSourceIdExpr = (TextExpression) stream.readObject();

        if (xmlSourceIdExpr == null)
            {
                xmlSourceIdExpr = new TextExpression("");
            }
    }

    /**
     * Read the version one of the object
     * @param stream The ObjectInputStream
     * @exception IOException Thrown for IO Exceptions
     * @exception ClassNotFoundException Thrown for ClassNotFoundExceptions
     */
    private void readObjectVersionOne(ObjectInputStream stream) throws IOException, ClassNotFoundException
    {
        // Version one stored all three values as strings, and each null becomes an empty
        // expression.
        setXMLSourceName((String) stream.readObject());
        setXMLResultName((String) stream.readObject());

        String XMLSourceFormula = (String) stream.readObject();
        if (XMLSourceFormula != null)
            {
                xmlSourceIdExpr = new TextExpression(XMLSourceFormula);
            }
        else
            {
                xmlSourceIdExpr = new TextExpression("");
            }
    }

    /**
     * Save the current version of the object
     * @param stream The ObjectOutputStream
     * @exception IOException Thrown for IO Exceptions
     */
    private void writeObjectCurrentVersion(ObjectOutputStream stream) throws IOException
    {
        // This order defines the version 4 layout that readObjectCurrentVersion reads back.
        stream.writeObject(XMLSourceExpr);
        stream.writeObject(XMLResultVariable);
        stream.writeObject(xmlSourceIdExpr);
    }

    /**
     * Read one of the previous versions of the data from the given stream<br>
     * @param versionID Version of the class in the input stream.
     * @param stream The ObjectInputStream
     * @exception IOException Thrown for IO Exceptions
     */
    private void readObjectIncompatibleVersion(long versionID, ObjectInputStream stream) throws IOException, ClassNotFoundException
    {
        // Version 4 never reaches here. Versions 1 to 3 go to their own readers; any other number
        // reads no field data and raises no error.
        switch ((int) versionID)
            {
            case 1:
                readObjectVersionOne(stream);
                break;
            case 2:
                readObjectVersionTwo(stream);
                break;
            case 3:
                readObjectVersionThree(stream);
                break;
            default:
                break;
            }
    }
}
