/*
 * Workflow step that evaluates a document expression and a filename expression, then copies the
 * document's bytes into that file. compile parses both expressions against the workflow's context
 * definition and reports any errors; preprocess registers tracing and prepares the expressions.
 * execute evaluates them for each task, creates missing parent directories and streams the content
 * to the file. Custom serialization writes a version number before the two expressions, and
 * reading accepts either the current layout or two older ones.
 */
package com.cisco.wf.steps.io;

import com.cisco.doc.Document;
import com.cisco.doc.DocumentException;
import com.cisco.doc.DocumentIOException;
import com.cisco.doc.DocumentNotFoundException;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionException;
import com.cisco.expression.ExpressionValidator;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionContext;
import com.cisco.wfapi.WFContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.CompilationReport;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Represents the action of writing to a file to persist
 * the named document.
 */
public class WriteDocStep extends CoreIoStep {

    static final long serialVersionUID = 2490745705533838195L;
    /**
     * Both validators are created on first use and shared by all instances.
     */
    private static ExpressionValidator stringValidator = null;
    private static ExpressionValidator docValidator = null;
    static final String STEP_NAME = "Write Document";
    static final String SUBFACILITYNAME = "STEPS_DOCUMENT";

    static ExpressionValidator getStringValidator() {
        if (stringValidator == null) {
            stringValidator = new ExpressionValidator(String.class, false, true);
        }
        return stringValidator;
    }

    static ExpressionValidator getDocValidator() {
        if (docValidator == null) {
            docValidator = new ExpressionValidator(Document.class, false, false);
        }
        return docValidator;
    }
    private TextExpression documentExpr;
    private TextExpression filenameExpr;
    /**
     * writeObject writes this value first, and readObject compares it to choose a reading layout.
     */
    private static final long CURRENT_VERSION = 3;

    /**
     * Constructs a Write Document Step with default values.
     */
    public WriteDocStep() {
        super();
        // Empty expressions are the defaults; getDescription falls back to the superclass text
        // while the document expression is empty.
        documentExpr = new TextExpression("");
        filenameExpr = new TextExpression("");
        setNumberOfOutputPoints(1);
    }

    /**
     * Gets the document expression to be executed
     * @return The document expression associated with this Write Doc step
     */
    public TextExpression getDocumentExpr() {
        return documentExpr;
    }

    /**
     * Sets the document expression to be executed
     * @param expr The expression that specifies which document to write
     */
    public void setDocumentExpr(TextExpression expr) {
        documentExpr = expr;
    }

    /**
     * Set the specified document name to the document
     * expression object in the Write Document Step
     * @param documentName
     */
    public void setDocumentName(String documentName) {
        // A null name becomes an empty expression, so documentExpr is not left null by this
        // setter.
        if (documentName != null) {
            documentExpr = new TextExpression(documentName);
        } else {
            documentExpr = new TextExpression("");
        }
    }

    /**
     * Return the filenameExpr Expression for this Step
     * @return filenameExpr Expression
     */
    public TextExpression getFilenameExpr() {
        return filenameExpr;
    }

    /**
     * Set the filenameExpr Expression for this Step
     * @param expression
     */
    public void setFilenameExpr(TextExpression expression) {
        filenameExpr = expression;
    }

    /**
     * Check that the document and filename expressions are valid
     * @param report The compilation report to be updated, if there any problems arise
     */
    public void compile(CompilationReport report) {
        // container must be non-null here, so the step has to belong to a workflow before compile
        // runs.
        WFContextDefinition context = container.getContextDefinition();
        ExpressionContext exprContext = new WFExpressionContext(context);

        // Each expression is parsed in its own try, so a single compile can report errors for
        // both.
        try {
            documentExpr.parse(exprContext, getDocValidator());
        } catch (ExpressionException ee) {
            report.addCompileError("Write Document: Invalid document: " + documentExpr, ee, 1);
        }

        try {
            filenameExpr.parse(exprContext, getStringValidator());
        } catch (ExpressionException ee) {
            report.addCompileError("Write Document: Invalid filename: " + filenameExpr, ee, 1);
        }
    }

    /**
     * Prepare the expressions before step execution.
     * @throws WFPreprocessException if an unrecoverable error occurred
     */
    public void preprocess() throws WFPreprocessException {

        // Registers the STEPS_DOCUMENT subfacility for the tracing log used in execute.
        registerTracingService(SUBFACILITYNAME);

        WFContextDefinition context = container.getContextDefinition();
        ExpressionContext exprContext = new WFExpressionContext(context);
        // If the document expression fails, the filename expression is not prepared; either
        // failure is wrapped with its message.
        try {
            documentExpr.preprocess(exprContext, getDocValidator());
            filenameExpr.preprocess(exprContext, getStringValidator());
        } catch (Exception e) {
            throw new WFPreprocessException(e.getMessage(), e);
        }
    }

    /**
     * Write the specified Document to persistent storage
     * @param task The task which is being executed
     * @return 0
     */
    public int execute(WFWorkflowTask task) throws WFExecutionException {

        WFContext context = task.getContext();
        ExpressionContext exprContext = new WFExpressionContext(context);
        // The trace string is built only when level 7 tracing is enabled.
        if (getTracingLog().isEnabled(7)) {
            getTracingLog().trace("Write Document(" + filenameExpr.getText() + ") Task: " + task.getID());
        }
        FileOutputStream fos = null;
        try {
         	// A null filename fails at replace and ends in the general catch below as a
         	// DocumentException.
         	String filename = (String) filenameExpr.evaluate(exprContext);
            // Both separator kinds are normalized, e.g. "out\\a/b.xml" becomes "out/a/b.xml" where
            // File.separator is "/".
            String tempFilename = filename.replace("\\", File.separator);
            tempFilename = tempFilename.replace("/", File.separator);
            File f = new File(tempFilename);
            
            String parentPath = f.getParent();
            // Directories are created before the document is evaluated, so they can exist even if
            // the write later fails; a failed mkdirs shows up when the output stream is opened.
            if (parentPath!=null && parentPath.length()>0) {
                    File parentDir = new File(parentPath);
                    if (!parentDir.exists()){
                        parentDir.mkdirs();
                    }
            }
            

            
            Document doc = (Document) documentExpr.evaluate(exprContext);
            
            if (doc == null) {
                getTracingLog().trace("Task: " + task.getID() + " The document to write is null.");
                throw new DocumentException("Task: " + task.getID() + " The document to write is null.");
            }
            
            // The inner finally closes the input and the outer finally closes the output, so each
            // stream that was opened gets closed.
            BufferedInputStream bs = new BufferedInputStream(doc.getInputStream());
            try {
                fos = new FileOutputStream(f);
                // Data is copied in 1024-byte chunks, and only the count returned by each read is
                // written.
                byte[] buf = new byte[1024];
                int nbyteRead;
                while ((nbyteRead = bs.read(buf)) != -1) {
                    fos.write(buf, 0, nbyteRead);
                }
            } finally {
                try {
                    bs.close();
                } catch (IOException ioe) {
                // forget it
                }
            }
        } catch (FileNotFoundException e) {
            getTracingLog().trace(" Task: " + task.getID() + " Exception from writing document: " + e.getMessage());
            // This catch must come before the IOException catch because FileNotFoundException is a
            // subclass of IOException.
            throw new DocumentNotFoundException("Task: " + task.getID() + " Exception from writing document.", e);
        } catch (IOException e) {
            getTracingLog().trace(" Task: " + task.getID() + " Exception from writing document: " + e.getMessage());
            throw new DocumentIOException("Task: " + task.getID() + " Exception from writing document.", e);
        } catch (WFExecutionException e) {
            // Rethrown unchanged so that the general catch below does not wrap it a second time.
            throw e;
        } catch (Exception e) {
            getTracingLog().trace(" Task: " + task.getID() + " General exception from writing document: " + e.getMessage());
            throw new DocumentException("Task: " + task.getID() + " General exception from writing document.", e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ioe) {
                // forget it
                }
            }
        }
        // Success returns 0; every failure leaves by an exception.
        return 0;
    }

    /**
     * Provides a String describing this Step
     * @return The String describing this Step during Construction time
     */
    @Override
    public String getDescription() {
        if (documentExpr.isEmpty()) {
            return super.getDescription();
        } else {
            return "Write Document(" + documentExpr + " to " + filenameExpr + ")";
        }
    }

    /**
     * Reads the object state from the specified input stream
     * @param in The stream from which the properties of this Step are read
     */
    private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
        // The version number comes first in the stream, ahead of either expression.
        long objectVersion = in.readLong();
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

    /**
     * The read order, filename then document, must match writeObjectCurrentVersion.
     */
    private void readObjectCurrentVersion(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        filenameExpr = (TextExpression) stream.readObject();
        documentExpr = (TextExpression) stream.readObject();
    }

    /**
     * Version 2 stored the document as a plain String name but the filename as an expression.
     */
    private void readObjectVersionTwo(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        filenameExpr = (TextExpression) stream.readObject();
        setDocumentName((String) stream.readObject());
    }

    /**
     * Version 1 stored both values as Strings; a null filename becomes an empty expression.
     */
    private void readObjectVersionOne(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        String fileName = (String) stream.readObject();
        setDocumentName((String) stream.readObject());
        if (fileName != null) {
            filenameExpr = new TextExpression(fileName);
        } else {
            filenameExpr = new TextExpression("");
        }
    }

    private void writeObjectCurrentVersion(ObjectOutputStream stream) throws IOException {
        stream.writeObject(filenameExpr);
        stream.writeObject(documentExpr);
    }

    private void readObjectIncompatibleVersion(long versionID, ObjectInputStream stream) throws IOException, ClassNotFoundException {
        // For any version other than 1 or 2, neither field is read from the stream.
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
