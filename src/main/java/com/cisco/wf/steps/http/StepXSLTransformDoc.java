/*
 * A workflow step builds a small XML tree from the workflow name and a list of named parameter
 * values, evaluates an expression that yields an XSL stylesheet document, and assigns a lazily
 * transformed document to a document variable. compile and preprocess parse every expression
 * against the container's context definition: compile collects errors in a report, while
 * preprocess stops at the first one. execute then evaluates the expressions against each task's
 * context. Serialization writes a version number first, so older stored layouts can still be read.
 * The nested document class runs the XSL transform only when its content is written to a stream.
 */
package com.cisco.wf.steps.http;

import com.cisco.doc.Document;
import com.cisco.doc.DomDocument;
import com.cisco.doc.FileDocument;
import com.cisco.doc.OutputIntf;
import com.cisco.doc.util.OutputPipe;
import com.cisco.expression.ConstantExpressionValidator;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionException;
import com.cisco.expression.ExpressionValidator;
import com.cisco.expression.ExpressionVetoer;
import com.cisco.expression.Modifiable;
import com.cisco.expression.ModifiableExpressionValidator;
import com.cisco.expression.StringLengthExpressionVetoer;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionContext;
import com.cisco.text.StringFormat;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.CompilationReport;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Vector;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Element;

public class StepXSLTransformDoc extends BaseStep {
    private static final long serialVersionUID = -3626492106222921054L;
    /**
     * These are shared by all instances and by the customizer; each is created on the first call
     * to its getter and reused after that.
     */
    private static ExpressionValidator parmNameValidator = null;
    private static ExpressionValidator parmValueValidator = null;
    private static ExpressionValidator docValidator = null;
    private static ExpressionValidator docVarValidator = null;
    private static ExpressionVetoer parmNameVetoer = null;
    
    /**
     * Built with the bounds 1 and Integer.MAX_VALUE, and attached to parameter-name expressions
     * both by setOutputParams and by the customizer's Name column.
     */
    static ExpressionVetoer getParmNameVetoer() {
        if (parmNameVetoer == null) {
            parmNameVetoer = new StringLengthExpressionVetoer(1, Integer.MAX_VALUE);
        }
        return parmNameVetoer;
    }
    
    /**
     * A parameter value may be a String, Number, Boolean or Character; createDOMFromCtx turns
     * whichever it gets into text with String.valueOf.
     */
    static ExpressionValidator getParmValueValidator() {
        if (parmValueValidator == null) {
            parmValueValidator = new ExpressionValidator(
                    new Class[] { String.class, Number.class, Boolean.class, Character.class }, false, false);
        }
        return parmValueValidator;
    }

    /**
     * Names must be constant String expressions, because createDOMFromCtx casts each evaluated
     * name to String and uses it as an element tag.
     */
    static ExpressionValidator getParmNameValidator() {
        if (parmNameValidator == null) {
            parmNameValidator = new ConstantExpressionValidator(String.class);
        }
        return parmNameValidator;
    }

    /**
     * The stylesheet expression must produce a Document, which execute casts to Document after
     * evaluation.
     */
    static ExpressionValidator getDocValidator() {
        if (docValidator == null) {
            docValidator = new ExpressionValidator(Document.class, false, false);
        }
        return docValidator;
    }

    /**
     * The output expression must be a modifiable Document, since execute casts its result to
     * Modifiable and assigns the transformed document to it.
     */
    static ExpressionValidator getDocVarValidator() {
        if (docVarValidator == null) {
            docVarValidator = new ModifiableExpressionValidator(Document.class);
        }
        return docVarValidator;
    }

    static final String STEP_NAME = "XSL Transform Document";
    static final String SUBFACILITYNAME = "STEPS_DOCUMENT";
    
    /**
     * Parallel arrays: paramNames[i] is the element name for the value paramExprs[i], so
     * preprocess rejects them if their lengths differ.
     */
    private TextExpression paramNames[] = new TextExpression[0];
    private TextExpression paramExprs[] = new TextExpression[0];
    private TextExpression xmlStyleSheetExpression = new TextExpression("");
    /**
     * An empty expression makes getDescription fall back to the superclass description.
     */
    private TextExpression outputDoc = new TextExpression("");


    /**
     * Constructs the step with defaults
     */
    public StepXSLTransformDoc() {
        setNumberOfOutputPoints(1);
    }

    
    /**
     * Verifies container syntax and user optionally performs any actions to prepare the step for
     * execution after the workflow starts.
     * 
     * @throws WFPreprocessException
     *             if there are any errors in the step
     */
    
    public void preprocess() throws WFPreprocessException {
        // Get the tracing service (for Object and Event traces)
        registerTracingService(SUBFACILITYNAME);

        // Parsing needs the container's context definition, so the step must belong to a workflow
        // before preprocess runs.
        WFContextDefinition myContext = getContainer().getContextDefinition();
        ExpressionContext exprContext = new WFExpressionContext(myContext);
        
        // The counts are checked before parsing so that createDOMFromCtx can index both arrays
        // with the same i.
        if (paramExprs.length != paramNames.length) {
            throw new WFPreprocessException("number of parameter names and values mismatch");
        }
        
        // now parse the output parameters
        try {
            // Any exception thrown while parsing, not only ExpressionException, is rethrown as a
            // WFPreprocessException that keeps the cause.
            xmlStyleSheetExpression.preprocess(exprContext, getDocValidator());
            outputDoc.preprocess(exprContext, getDocVarValidator());
            for (int i=0; i<paramExprs.length; i++) {
                paramExprs[i].preprocess(exprContext, getParmValueValidator());
                paramNames[i].preprocess(exprContext, getParmNameValidator());
            }
        } catch (Exception e) {
            throw new WFPreprocessException(e.getMessage(), e);
        }
    }
    
    /**
     * Executes the XSLTs "Transform Document" action
     * 
     * @throws WFExecutionException
     *             for any execution errors or "exception" paths
     */
    
    public int execute(WFWorkflowTask task) throws WFExecutionException {
        // Expressions are evaluated against this task's runtime context, not against the
        // definition used at preprocess time.
        ExpressionContext exprContext = new WFExpressionContext(task.getContext());
        // Create a document having the workflow name and all the output context parameters.
        // This document is what is operated on by the
        // xsl transform.
        org.w3c.dom.Document ctxDOM = createDOMFromCtx(task, exprContext);
        // Get the XSL Stylesheet document
        Object obj = xmlStyleSheetExpression.evaluate(exprContext);
        // A null stylesheet is traced when level 7 is enabled and then fails the step, and the
        // output variable is left unassigned.
        if (obj == null) {
            if (getTracingLog().isEnabled(7)) {
                getTracingLog()
                    .trace(
                        "Task: " + task.getID() + ", " + 
                        STEP_NAME + ": document is invalid");
            }
            throw new WFExecutionException(
                    "Task: " + task.getID() + ", " + 
                    STEP_NAME + ": document is invalid");
        }
        Document document = (Document)obj;
        // No transform runs here; XSLTransformedDocument performs it only when its content is
        // written out.
        Document doc = new XSLTransformedDocument(ctxDOM, document);
        ((Modifiable)(outputDoc.getResult())).assign(doc, exprContext);
        return 0;
    }

    /**
     * Creates a DOM Document Object from the context specified by the task
     * 
     * @param task
     *            the WFWorkflowTask
     * @param exprContext
     *            the context used to evaluate the parameter names and values
     * @return the Document Object
     * @throws ExpressionException
     *             if a parameter name or value cannot be evaluated
     */
    private org.w3c.dom.Document createDOMFromCtx(WFWorkflowTask task, ExpressionContext exprContext) throws ExpressionException {
        // The resulting tree looks like
        // <ExecutionState><workflowName>wf</workflowName><OutputContext>…</OutputContext></ExecutionState>;
        // for example, names "count" and "ok" with values 3 and true add
        // <count>3</count><ok>true</ok> under OutputContext.
        org.w3c.dom.Document out = new DocumentImpl();
        out.appendChild(out.createProcessingInstruction("xml", "version=\"1.0\" encoding=\"UTF-8\""));
        Element esNode = out.createElement("ExecutionState");
        out.appendChild(esNode);
        Element wfNode = out.createElement("workflowName");
        esNode.appendChild(wfNode);
        wfNode.appendChild(out.createTextNode(task.getWorkflowName()));
        Element ctxNode = out.createElement("OutputContext");
        esNode.appendChild(ctxNode);
        
        for (int i=0; i<paramExprs.length; i++) {
            // Each name becomes an element tag, so a name that is not a legal XML name makes
            // createElement throw a DOMException. Duplicate names give sibling elements with the
            // same tag, and a null value becomes the text "null".
            String name = (String)paramNames[i].evaluate(exprContext);
            String value = String.valueOf(paramExprs[i].evaluate(exprContext));
            Element paramNode = out.createElement(name);
            paramNode.appendChild(out.createTextNode(value));
            ctxNode.appendChild(paramNode);
        }
        return out;
    }

    /**
     * Provides a textual description of the step
     * 
     * @return String
     */
    
    public String getDescription() {
        // The description has the form "out = XSL Transform Document(style)" and is built from the
        // toString of both expressions.
        if (outputDoc.isEmpty()) {
            return super.getDescription();
        } else {
            return outputDoc + " = " + STEP_NAME + "(" + xmlStyleSheetExpression + ")";
        }
    }

    /**
     * Compile this step
     */
    
    public void compile(CompilationReport report) {
        // Each expression is parsed in its own try block, so one bad expression does not hide
        // errors in the others.
        WFContextDefinition context = getContainer().getContextDefinition();
        ExpressionContext exprContext = new WFExpressionContext(context);
        try {
            xmlStyleSheetExpression.parse(exprContext, getDocValidator());
        } catch (ExpressionException ee) {
            report.addCompileError(STEP_NAME + ": Invalid XSL stylesheet: " + xmlStyleSheetExpression, ee, 1);
        }
        try {
            outputDoc.parse(exprContext, getDocVarValidator());
        } catch (ExpressionException ee) {
            report.addCompileError(STEP_NAME + ": Invalid document variable: " + outputDoc, ee, 1);
        }
        // A count mismatch is reported, and the loop below stops at the shorter array.
        if (paramExprs.length != paramNames.length) {
            report.addCompileError("XSL Transform Document: Number of parameter names and values mismatch", 1);            
        }
        for (int i=0; i<Math.min(paramExprs.length, paramNames.length); i++) {
            try {
                paramNames[i].parse(exprContext, getParmNameValidator());
            } catch (ExpressionException ee) {
                report.addCompileError(STEP_NAME + ": Invalid parameter value: " + paramNames[i], ee, 1);
            }
            try {
                paramExprs[i].parse(exprContext, getParmValueValidator());
            } catch (ExpressionException ee) {
                report.addCompileError(STEP_NAME + ": Invalid parameter value: " + paramExprs[i], ee, 1);
            }
        }
    }
    
    public TextExpression[] getParamNames() {
        return paramNames;
    }

    /**
     * The array is stored as given; canClose sets names and values in two separate calls, so their
     * lengths can differ until both calls have run.
     */
    public void setParamNames(TextExpression[] exprs) {
        paramNames = exprs;
    }

    public TextExpression[] getParamExprs() {
        return paramExprs;
    }

    public void setParamExprs(TextExpression[] exprs) {
        paramExprs = exprs;
    }
    
    /**
     * Each string in the Vector becomes a pair: a name expression built from
     * StringFormat.encode(name) with the name vetoer attached, and a value expression holding the
     * raw string. For example, ["count"] gives a name expression from the encoded "count" and the
     * value expression "count". A null Vector gives two empty arrays, and an element that is not a
     * String throws ClassCastException.
     */
    public void setOutputParams(Vector outputParams) {
        if (outputParams == null) {
            paramNames = new TextExpression[0];
            paramExprs = new TextExpression[0];
        } else {
            paramNames = new TextExpression[outputParams.size()];
            paramExprs = new TextExpression[outputParams.size()];
            int i=0;
            for (Enumeration e=outputParams.elements(); e.hasMoreElements(); i++) {
                String name = (String)e.nextElement();
                paramNames[i] = new TextExpression(StringFormat.encode(name));
                paramNames[i].addVetoer(getParmNameVetoer());
                paramExprs[i] = new TextExpression(name);
            }
        }
    }
    
    /**
     * The file name of the XSL stylesheet
     */
    public TextExpression getStyleSheetExpression() {
        return xmlStyleSheetExpression;
    }

    public void setStyleSheetExpression(TextExpression expression) {
        xmlStyleSheetExpression = expression;
    }
    
    /**
     * Get the document variable where the transformed document will be stored
     */
    public TextExpression getOutputDoc() {
        return outputDoc;
    }

    public void setOutputDoc(TextExpression outputDoc) {
        this.outputDoc = outputDoc;
    }
    

    /**
     * Customized serialization methods for versioning
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // A version of 3 reads the current four-field layout; any other number is passed to
        // readObjectIncompatibleVersion.
        long objectVersion = in.readLong();
        if (objectVersion == this.getVersionID()) {
            readObjectCurrentVersion(in);
        } else {
            // do version specific read operation
            readObjectIncompatibleVersion(objectVersion, in);
        }
    }

    /**
     * Customized serialization methods for versioning
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // The current version number is written first and then the fields, which lets readObject
        // choose the layout to read.
        out.writeLong(this.getVersionID());
        writeObjectCurrentVersion(out);
    }

    /**
     * @return The current version of this object implementation.
     */
    private long getVersionID() {
        return 3;
    }

    /**
     * Read version number three.
     */
    private void readObjectCurrentVersion(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        // The read order must match writeObjectCurrentVersion exactly: names, values, stylesheet,
        // output.
        this.paramNames = (TextExpression[])stream.readObject();
        this.paramExprs = (TextExpression[])stream.readObject();
        this.xmlStyleSheetExpression = (TextExpression)(stream.readObject());
        this.outputDoc = (TextExpression)(stream.readObject());
    }

    /**
     * Write version number three.
     */
    private void writeObjectCurrentVersion(ObjectOutputStream stream) throws IOException {
        stream.writeObject(paramNames);
        stream.writeObject(paramExprs);
        stream.writeObject(xmlStyleSheetExpression);
        stream.writeObject(outputDoc);
    }

    /**
     * these should only be invoked for persisted steps.
     */
    private void readObjectVersionTwo(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        // Version two stored the parameters as a Vector of plain names, rebuilt here through
        // setOutputParams, and the output variable as a String, with null becoming an empty
        // expression.
        Vector v = (Vector)(stream.readObject());
        this.setOutputParams(v);
        this.xmlStyleSheetExpression = (TextExpression)(stream.readObject());
        String outputDoc = (String)(stream.readObject());
        if (outputDoc != null) {
            this.outputDoc = new TextExpression(outputDoc);
        } else {
            this.outputDoc = new TextExpression("");    
        }
    }

    /**
     * Version one stored the stylesheet as a plain String that is wrapped as a FILE[...]
     * expression, so "a.xsl" becomes FILE[a.xsl]. The three objects are read in stream order, and
     * the parameters are rebuilt last.
     */
    private void readObjectVersionOne(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        Vector v = (Vector)(stream.readObject());
        String st = (String)(stream.readObject());
        String out =  (String)(stream.readObject());
        if (out != null) {
            this.outputDoc = new TextExpression(out);
        } else {
            this.outputDoc = new TextExpression("");    
        }
        if (st != null) {
            this.xmlStyleSheetExpression = new TextExpression("FILE[" + st + "]");
        } else {
            this.xmlStyleSheetExpression = new TextExpression("");    
        }
        this.setOutputParams(v);
    }
    
    private void readObjectIncompatibleVersion(long versionID, ObjectInputStream stream) throws IOException,
            ClassNotFoundException {
        // A version number other than 1 or 2 matches no case, so nothing further is read and this
        // method sets no fields.
        switch ((int) versionID) {
        case 1:
            readObjectVersionOne(stream);
            break;
        case 2:
            readObjectVersionTwo(stream);
            break;
        }
    }

    /**
     * A lazily transformed document. getDom parses the transform's result, and lastModified is the
     * creation time, not the time of the transform.
     */
    public static class XSLTransformedDocument implements Document, DomDocument, OutputIntf {
        /**
         * This is the DOM built by createDOMFromCtx, which is the input to the transform.
         */
        protected org.w3c.dom.Document source;
        protected Document xmlStyleSheet;
        /**
         * The pipe is built over this object; getInputStream and getReader both take their streams
         * from it.
         */
        protected OutputPipe pipe;
        private final long lastModified;

        /**
         * The creation time is captured here and later returned by getLastModified.
         */
        XSLTransformedDocument(org.w3c.dom.Document source, Document xmlStyleSheet) {
            lastModified = System.currentTimeMillis();
            this.source = source;
            this.xmlStyleSheet = xmlStyleSheet;
            pipe = new OutputPipe(this);
        }
        
        // com.cisco.doc.OutputIntf
        public void output(OutputStream out) throws IOException {
            // A FileDocument stylesheet is read straight from its file. Any other stylesheet is
            // first copied byte by byte into a temporary file, which then serves as the
            // StreamSource. The transform output is written to the caller's stream.
            DOMSource docSS = new DOMSource(source);
            StreamSource xslSS = null;
            OutputStream tempOut = null;
            InputStream tempIn = null;
            File tempFile = null;

            try {
            // get a stream for the xsl document
            if (xmlStyleSheet instanceof FileDocument) {
                xslSS = new StreamSource(((FileDocument)xmlStyleSheet).getFile()); 
            } else {
                tempFile = File.createTempFile("tmp", ".css");
                tempIn = xmlStyleSheet.getInputStream();
                tempOut = new FileOutputStream(tempFile);
                // The copy loop reads one byte at a time, so an unbuffered stream is wrapped in a
                // buffer; a ByteArrayInputStream is left as it is because it is already in memory.
                if (!(tempIn instanceof BufferedInputStream)
                        && !(tempIn instanceof ByteArrayInputStream)) {
                    tempIn = new BufferedInputStream(tempIn);
                }
                int retVal;
                while ((retVal = tempIn.read()) != -1) {
                    tempOut.write(retVal);
                }
                // The copy is flushed so that the transformer sees the full stylesheet when it
                // opens the temporary file.
                tempOut.flush();
                xslSS = new StreamSource(tempFile);
            }

            StreamResult resultSR = new StreamResult(out);
                TransformerFactory tFactory = TransformerFactory.newInstance();
                Transformer transformer = tFactory.newTransformer(xslSS);
                transformer.transform(docSS, resultSR);
                if (tempFile != null) {
                    tempFile.deleteOnExit();
                }
            } catch (TransformerException e) {
                // Only the text of the TransformerException is carried into the IOException.
                throw new IOException(e.toString());
            } finally {
                if (tempIn != null) {
                    try {
                        tempIn.close();
                    } catch (IOException e) {
                    }
                }
                if (tempOut != null) {
                    try {
                        tempOut.close();
                    } catch (IOException e) {
                    }
                }
                // The caller's stream is closed here whether or not the transform succeeded, so
                // nothing more can be written to it afterwards.
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                    }
                }
                // The temporary copy of the stylesheet is deleted whether the transform succeeded
                // or failed.
                if (tempFile != null) {
                    tempFile.delete();
                }
            }
        }

        public void output(Writer out) throws IOException {
            
        }
        // com.cisco.doc.DomDocument interface
        public org.w3c.dom.Document getDom() throws IOException {
            // Each call wraps this document in a new XMLDocument and returns that object's DOM.
            return new com.cisco.wf.steps.io.XMLDocument(this).getDom();
        }
        
        // com.cisco.doc.Document interface
        public InputStream getInputStream() throws IOException {
            return pipe.getInputStream();
        }

        public Reader getReader() throws IOException {
            return pipe.getReader();
        }

        public String getContentType() {
            return null;
        }

        public String getName() {
            return null;
        }

        /**
         * The length is reported as -1, and the content type and name as null, because no size is
         * computed before the transform runs.
         */
        public long getContentLength() {
            return -1;
        }

        public long getLastModified() {
            return lastModified;
        }

    }
}
