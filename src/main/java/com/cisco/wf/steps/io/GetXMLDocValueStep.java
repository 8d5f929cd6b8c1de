/*
 * Implements a workflow step that evaluates an XPath expression against a DOM document held in a
 * workflow variable. It converts the selected text to the destination variable's type and assigns
 * it to that variable. The configuration is three values: the document variable's name, the path
 * expression and the destination expression. compile checks them against the workflow's context
 * definition, and preprocess resolves the document name to a context index and prepares both
 * expressions. execute relies on that index and on the prepared destination for each task.
 * Serialization writes a version number first so that older stored layouts can still be read.
 */
package com.cisco.wf.steps.io;

import com.cisco.doc.Document;
import com.cisco.doc.DocumentException;
import com.cisco.doc.DocumentIOException;
import com.cisco.doc.DocumentNotFoundException;
import com.cisco.doc.DomDocument;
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

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
* The Get XML Document Data step extracts a value from an xml document object.
* It obtains this value by using the XPathAPI class. If you have the
* xml element:
*
* <view id="view01"> <title>All Items</title> <url>/biz/itemlist.asp</url>
* </view>
*
* For the path expression, set it to "//view[@id='view01']/title" and the value
* to "All Items". The destination variable should always be a primitive type
* i.e. String, int, float, etc.
*/
public class GetXMLDocValueStep extends CoreIoStep {
    static final long serialVersionUID = 3300306387412081584L;

    /**
     * Both validators are created on first use and then shared by the step and its customizer.
     */
    private static ExpressionValidator stringValidator = null;
    private static ExpressionValidator varValidator = null;
    static final String STEP_NAME = "Get XML Document Data";

    /**
     * Path expressions must evaluate to a String.
     */
    static ExpressionValidator getStringValidator() {
        if (stringValidator == null)
            stringValidator = new ExpressionValidator(String.class, false, true);
        return stringValidator;
    }

    /**
     * The destination must accept a String, Number, Boolean or Character value, which covers every
     * conversion execute performs.
     */
    static ExpressionValidator getVarValidator() {
        if (varValidator == null)
            varValidator = new ModifiableExpressionValidator(new Class[] {
                String.class, Number.class, Boolean.class, Character.class }, 1);
        return varValidator;
    }

    static final String SUBFACILITYNAME = "STEPS_DOCUMENT";

    /**
     * Empty means no document has been chosen: compile reports it, and getDescription falls back
     * to the superclass text.
     */
    private String XMLDocumentName = "";
    private TextExpression XMLDestinationVariable = new TextExpression("");
    private TextExpression XMLDocumentPathExpr = new TextExpression("");

    /**
     * Position of the document variable in the task context, filled in by preprocess; being
     * transient it is not serialized, so preprocess must run again before execute after loading.
     */
    private transient int xmlDocumentIndex = -1;

    /**
     * Written ahead of the fields by writeObject; readObject compares the stored number with it to
     * choose a reader.
     */
    private static final long CURRENT_VERSION = 3;

    /**
     * Contructor
     */
    public GetXMLDocValueStep() {
        super();
        setNumberOfOutputPoints(1);
    }

    /**
     * Bean accessor
     */
    public String getXMLDocumentName() {
        return XMLDocumentName;
    }

    /**
     * Bean accessor
     */
    public void setXMLDocumentName(String xmlDocumentName) {
        XMLDocumentName = xmlDocumentName;
        // Every setter of these values notifies listeners, because
        // getDescription shows these values.
        super.informDescriptionListeners();
    }

    /**
     * Bean accessor
     */
    public TextExpression getXMLDocumentPathExpr() {
        return XMLDocumentPathExpr;
    }

    /**
     * Bean accessor
     */
    public void setXMLDocumentPathExpr(TextExpression expression) {
        XMLDocumentPathExpr = expression;
        super.informDescriptionListeners();
    }

    /**
     * @deprecated Use TextExpression version instead
     */
    public void setXMLDocumentPath(String XMLDocumentPath) {
        // Kept for callers that hold a plain string; the text becomes a TextExpression that stays
        // unparsed until compile or preprocess.
        XMLDocumentPathExpr = new TextExpression(XMLDocumentPath);
        super.informDescriptionListeners();
    }

    /**
     * Bean accessor
     */
    public TextExpression getXMLDestinationVariable() {
        return XMLDestinationVariable;
    }

    /**
     * Bean accessor
     */
    public void setXMLDestinationVariable(TextExpression var) {
        XMLDestinationVariable = var;
        super.informDescriptionListeners();
    }

    /**
     * @deprecated Use TextExpression version instead
     */
    public void setXMLDestinationName(String xmlDestinationName) {
        // A null name becomes an empty expression, so the field is not left null by this call; the
        // readers for versions 1 and 2 depend on that.
        if (xmlDestinationName != null) {
            XMLDestinationVariable = new TextExpression(xmlDestinationName);
        } else {
            XMLDestinationVariable = new TextExpression("");
        }

        super.informDescriptionListeners();
    }

    /**
     * Compile the step.
     */
    public void compile(CompilationReport report) {
        WFWorkflow wf = getContainer();
        // Errors are added to the report instead of being thrown, so all three checks run and
        // every problem is reported together.
        WFContextDefinition context = wf.getContextDefinition();

        ExpressionContext ec = new WFExpressionContext(context);

        // The document check has three failure outcomes: an empty name, a name absent from the
        // context, or a variable whose type is not Document or a subtype, such as a String
        // variable.
        if (XMLDocumentName != null && XMLDocumentName.length() != 0) {
            if (!context.contains(XMLDocumentName))
                report.addCompileError("Get XML Document Data: Document variable \"" + XMLDocumentName + "\" does not exist.", 1);
            else {
                Class type = context.getType(XMLDocumentName);
                if (!Document.class.isAssignableFrom(type)) {
                    report.addCompileError(
                        "Get XML Document Data: Document \"" + XMLDocumentName + "\" does not have a valid type.", 1);
                }
            }
        } else
            report.addCompileError("Get XML Document Data: Document does not exist.", 1);

        try {
            XMLDocumentPathExpr.parse(ec, getStringValidator());
        } catch (ExpressionException ee) {
            report.addCompileError("Get XML Document Data: Invalid xml path: " + XMLDocumentPathExpr, ee, 1);
        }
        try {
            XMLDestinationVariable.parse(ec, getVarValidator());
        } catch (ExpressionException ee) {
            report.addCompileError("Get XML Document Data: Invalid result data variable: " + XMLDestinationVariable, ee,
                1);
        }
    }

    /**
     * Preprocess the step for execution.
     */
    public void preprocess() throws WFPreprocessException {
        // Tracing is registered under the step's subfacility first, so execute can log through
        // getTracingLog.
        registerTracingService(SUBFACILITYNAME);

        getContainer();
        WFContextDefinition myContext = container.getContextDefinition();

        ExpressionContext context = new WFExpressionContext(myContext);

        // Turns the document name into the index that execute passes to ctext.getValue, so no name
        // lookup is needed per task.
        xmlDocumentIndex = super.preprocessPublic(XMLDocumentName);
        try {
            XMLDestinationVariable.preprocess(context, getVarValidator());
            XMLDocumentPathExpr.preprocess(context, getStringValidator());
        } catch (Exception e) {
            // Any failure, including an expression error, is rethrown as a WFPreprocessException
            // that carries the original cause.
            throw new WFPreprocessException(e.getMessage(), e);
        }
    }

    /**
     * Execute the step.
     */
    public int execute(WFWorkflowTask task) throws WFExecutionException {
        WFContext ctext = task.getContext();
        ExpressionContext context = new WFExpressionContext(ctext);
        // The path is evaluated anew for each task, so it can depend on the current values of
        // other variables.
        String XMLPath = (String) XMLDocumentPathExpr.evaluate(context);

        Object doc = ctext.getValue(xmlDocumentIndex);
        // A null value, or a document that is not a DomDocument, stops the step with an exception
        // after tracing, because only a DomDocument gives access to a DOM tree.
        if (doc == null) {
            getTracingLog()
                .trace("Task: " + task.getID() + " Document variable \"" + XMLDocumentName + "\" has null value.");
            throw new WFExecutionException("Source document variable \"" + XMLDocumentName + "\" has null value.");
        } else if (!(doc instanceof DomDocument)) {
            getTracingLog().trace(
                "Task: " + task.getID()
                    + " Could not get a value from a document variable that has not been created by the Create XML Document Step:'"
                    + XMLDocumentName + "'");
            throw new WFExecutionException(
                "Could not get a value from a document variable that has not been created by the Create XML Document Step:'"
                    + XMLDocumentName + "'");
        }

        try {
            org.w3c.dom.Document xmlDocument = ((DomDocument) doc).getDom();
            Node root = xmlDocument.getDocumentElement();
            NodeList myList = null;
            // The XPath is applied relative to the root element and only the first matching node
            // is used; with the class example, //view[@id='view01']/title selects the title
            // element.
            Node myNode = XPathAPI.selectSingleNode(root, XMLPath);

            // preprocess prepared the destination expression, and its result is the Modifiable
            // variable that receives the converted value.
            Modifiable modifiable = (Modifiable) XMLDestinationVariable.getResult();
            Object newVal = null;
            // When nothing matches, newVal stays null and null is assigned to the destination.
            if (myNode != null) {
                String myValue = null;
                short type = myNode.getNodeType();
                switch (type) {
                // For an element the value is its first child's node value: for the title element
                // above, the text node gives All Items, and an element with no children yields
                // null.
                case Node.ELEMENT_NODE:
                    Node valueNode = myNode.getFirstChild();
                    if (valueNode != null)
                        myValue = valueNode.getNodeValue();
                    break;
                // For an attribute the value is the attribute text, so //view/@id gives view01;
                // every other node type leaves the value null.
                case Node.ATTRIBUTE_NODE:
                    myValue = myNode.getNodeValue();
                    break;
                default:
                    break;
                }
                getTracingLog().trace("Task: " + task.getID() + " XML Value =" + myValue);
                // String needs an exact type match, while the other branches also accept subtypes;
                // an Integer destination with text 42 gets Integer 42. Null or malformed text for
                // a numeric type ends in DocumentException. Boolean yields false unless the text
                // is true in any case. Character keeps only the first character, so Yes becomes Y.
                // A type outside this list leaves newVal null.
                Class myType = XMLDestinationVariable.getResultType();
                if (String.class.equals(myType))
                    newVal = myValue;
                else if (Integer.class.isAssignableFrom(myType))
                    newVal = Integer.valueOf(myValue);
                else if (Long.class.isAssignableFrom(myType))
                    newVal = Long.valueOf(myValue);
                else if (Float.class.isAssignableFrom(myType))
                    newVal = Float.valueOf(myValue);
                else if (Double.class.isAssignableFrom(myType))
                    newVal = Double.valueOf(myValue);
                else if (Byte.class.isAssignableFrom(myType))
                    newVal = Byte.valueOf(myValue);
                else if (Short.class.isAssignableFrom(myType))
                    newVal = Short.valueOf(myValue);
                else if (BigInteger.class.isAssignableFrom(myType))
                    newVal = new BigInteger(myValue);
                else if (BigDecimal.class.isAssignableFrom(myType))
                    newVal = new BigDecimal(myValue);
                else if (Boolean.class.isAssignableFrom(myType))
                    newVal = Boolean.valueOf(myValue);
                else if (Character.class.isAssignableFrom(myType))
                    newVal = Character.valueOf(myValue.charAt(0));
            }
            modifiable.assign(newVal, context);

            return 0;
        } catch (ExpressionException e) {
            // Expression errors are rethrown unchanged.
            throw e;
        } catch (FileNotFoundException e) {
            // FileNotFoundException is caught before IOException because it is a subclass; each
            // case is traced and mapped to its own document exception type, with the cause kept.
            getTracingLog().trace("Task: " + task.getID() + " FNF exception while getting XML document data: " + e.toString());
            throw new DocumentNotFoundException(e.getMessage(), e);
        } catch (IOException e) {
            getTracingLog().trace("Task: " + task.getID() + " I/O exception while getting XML document data: " + e.toString());
            throw new DocumentIOException(e.getMessage(), e);
        } catch (Exception e) {
            // This general handler also receives parse failures from the type conversions and any
            // error raised by XPathAPI.
            getTracingLog().trace("Task: " + task.getID() + " General exception while getting XML document data: " + e.toString());
            throw new DocumentException(e.getMessage(), e);
        }
    }

    /**
     * Get the description.
     */
    public String getDescription() {
        // With destination result, document doc1 and path //view/title, the text is result = Get
        // XML Document Data(doc1, //view/title).
        if (XMLDocumentName.length() == 0)
            return super.getDescription();
        else
            return XMLDestinationVariable + " = " + STEP_NAME + "(" + XMLDocumentName + ", " + XMLDocumentPathExpr + ")";
    }

    /**
     * Custom deserialization, dispatching on the stored version.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // The version number is read first, mirroring writeObject, and the fields follow in the
        // layout of that version.
        long objectVersion = in.readLong();

        if (objectVersion == getVersionID()) {
            readObjectCurrentVersion(in);
        } else {
            readObjectIncompatibleVersion(objectVersion, in);
        }
    }

    /**
     * Custom serialization, writing the version first.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeLong(getVersionID());
        writeObjectCurrentVersion(out);
    }

    /**
     * Get the version ID. Bump this every time one of the fields is added,
     * removed, or has a change in data type.
     */
    private long getVersionID() {
        return CURRENT_VERSION;
    }

    /**
     * Methods readObjectCurrentVersion and writeObjectCurrentVersion should
     * access all of the persistent fields defined by this object's class.
     * Fields should be written in a fixed order *and never changed*.
     */
    private void readObjectCurrentVersion(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        // Version 3 layout: name, then path expression, then destination expression, in the order
        // writeObjectCurrentVersion writes them.
        XMLDocumentName = (String) stream.readObject();
        XMLDocumentPathExpr = (TextExpression) stream.readObject();
        XMLDestinationVariable = (TextExpression) stream.readObject();
    }

    /**
     * Version 2 stored the destination as a plain string, which is wrapped through
     * setXMLDestinationName; a null path becomes an empty expression.
     */
    private void readObjectVersionTwo(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        XMLDocumentName = (String) stream.readObject();

        XMLDocumentPathExpr = (TextExpression) stream.readObject();
        if (XMLDocumentPathExpr == null)
            XMLDocumentPathExpr = new TextExpression("");

        String s = (String) stream.readObject();
        setXMLDestinationName(s);
    }

    /**
     * Version 1 stored the name, the path and the destination as plain strings, in that order;
     * both strings are wrapped into expressions, with null becoming empty.
     */
    private void readObjectVersionOne(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        XMLDocumentName = (String) stream.readObject();

        String XMLDocumentPath = (String) stream.readObject();

        String s = (String) stream.readObject();
        setXMLDestinationName(s);

        if (XMLDocumentPath != null)
            XMLDocumentPathExpr = new TextExpression(XMLDocumentPath);
        else
            XMLDocumentPathExpr = new TextExpression("");
    }

    /**
     * Methods readObjectCurrentVersion and writeObjectCurrentVersion should
     * access all of the persistent fields defined by this object's class.
     * Fields should be written in a fixed order *and never changed*.
     */
    private void writeObjectCurrentVersion(ObjectOutputStream stream) throws IOException {
        stream.writeObject(XMLDocumentName);
        stream.writeObject(XMLDocumentPathExpr);
        stream.writeObject(XMLDestinationVariable);
    }

    /**
     * Method readObjectIncompatibleVersion is called if the persisted object
     * version does not match the current version.
     */
    private void readObjectIncompatibleVersion(long versionID, ObjectInputStream stream) throws IOException,
        ClassNotFoundException {
        // Only versions 1 and 2 have readers; for any other stored version nothing is read past
        // the version number.
        switch ((int) versionID) {
        case 1:
            readObjectVersionOne(stream);
            break;
        case 2:
            readObjectVersionTwo(stream);
            break;
        }
    }
}
