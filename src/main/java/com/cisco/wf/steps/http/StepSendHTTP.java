/*
 * Sends a Document, built from an expression, as the reply on the HTTP control channel of a
 * contact while a workflow runs. The contact comes from the workflow variable named by
 * contactVarName or, when that name is the "--Triggering Contact--" sentinel, from the trigger of
 * the running application task. compile checks the variable and the expression at design time, and
 * preprocess resolves the variable index and prepares the expression before any execute call.
 * Custom serialization writes a version number ahead of the fields so that streams in the older
 * layouts 1 to 4 can still be read.
 */
package com.cisco.wf.steps.http;

import com.cisco.app.ApplicationTrigger;
import com.cisco.app.WFAppTask;
import com.cisco.channel.ChannelUnsupportedException;
import com.cisco.contact.Contact;
import com.cisco.contact.ContactApplicationTrigger;
import com.cisco.doc.Document;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionException;
import com.cisco.expression.ExpressionValidator;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionContext;
import com.cisco.http.HttpContact;
import com.cisco.http.HttpControlChannel;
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
 * Represent a workflow step that can send a response
 * to a Http Contact
 *
 */
public class StepSendHTTP extends BaseStep {

	private static final long serialVersionUID = 7902829430888608035L;
	static final String STEP_NAME       = "Send Http Response";
    static final String SUBFACILITYNAME = "STEPS_HTTP";

    /**
     * Created on the first call to getDocValidator and then reused; the step and its customizer
     * dialog both check expressions with this one validator, which is built for Document.class.
     */
    private static ExpressionValidator docValidator = null;

    static ExpressionValidator getDocValidator() {
        if (docValidator == null)
            docValidator = new ExpressionValidator(Document.class, false, false);
        return docValidator;
    }

    private TextExpression documentExpression;

    public StepSendHTTP()
    {
        super();
        // An empty expression makes getDescription fall back to the superclass text until a
        // document is set.
        documentExpression = new TextExpression("");
        setNumberOfOutputPoints(1);
    }

    public void preprocess()
        throws WFPreprocessException
    {
        registerTracingService(SUBFACILITYNAME);

        getContainer();
        WFContextDefinition context = container.getContextDefinition();
        ExpressionContext exprContext = new WFExpressionContext(context);

        // The sentinel gets index -1, which execute reads as "take the contact from the task's
        // trigger".
        if (!contactVarName.equals("--Triggering Contact--"))
            contactVarIndex = preprocessPublic(contactVarName);
        else
            contactVarIndex = -1;
    
        try {
            // Every failure, checked or not, is rethrown as WFPreprocessException with the
            // original message and cause kept.
            documentExpression.preprocess(exprContext, getDocValidator());
        } catch (Exception e) {
            throw new WFPreprocessException(e.getMessage(), e);
        }
    }

    public int execute(
            WFWorkflowTask task
            ) throws WFExecutionException {

        Contact contact = null;

        WFContext ctx = task.getContext();

        ExpressionContext exprContext = new WFExpressionContext(ctx);
        // The expression is evaluated against this task's runtime context, and a null result stops
        // the step before any contact is looked up.
        Document myOutputDocument = (Document) documentExpression.evaluate(exprContext);

        if(myOutputDocument == null) {
            // Tracing at level 7 is optional, but the exception with the same text is thrown
            // either way.
            if(getTracingLog().isEnabled(7)) 
                getTracingLog().trace("Task:"+task.getID()+" Http response document is invalid.");
            throw new WFExecutionException("Task:"+task.getID()+" Http response document is invalid.");
        }

        // The variable path needs both a real index and a non-sentinel name; if the index is -1
        // for a named variable, control falls to the trigger branches below.
        if (contactVarIndex != -1 && !contactVarName.equals("--Triggering Contact--")) {
            Object obj = ctx.getValue(contactVarIndex);
            if(obj == null) {
            	String msg = "Task:"+task.getID()+" SendResponse: " + "Contact object is NULL";
                if(getTracingLog().isEnabled(7)) 
                    getTracingLog().trace(msg);
                throw new WFExecutionException(msg);
            }
            if(!(obj instanceof Contact)) {
            	String msg = "Task: "+task.getID()+" SendResponse: " + contactVarName + ", is not an instance of Contact.";
                if(getTracingLog().isEnabled(7)) 
                    getTracingLog().trace(msg);
                throw new WFExecutionException(msg);
            }
            contact = (Contact)obj;
        } else if(!(task instanceof WFAppTask)) {
            if(getTracingLog().isEnabled(7)) 
                getTracingLog().trace("Task:"+task.getID()+" "+STEP_NAME+": Task is not a WFAppTask");
            throw new WFExecutionException("Task:"+task.getID()+" "+STEP_NAME+": Task is not a WFAppTask");
        } else {
            ApplicationTrigger appTrigger = ((WFAppTask)task).getTrigger();
            // Only a ContactApplicationTrigger carries a contact; any other trigger type, or null,
            // fails here.
            if(appTrigger instanceof ContactApplicationTrigger)
                contact = ((ContactApplicationTrigger)appTrigger).getContact();
            else {
                if(getTracingLog().isEnabled(7)) 
                    getTracingLog().trace("Task:"+task.getID()+" "+STEP_NAME+": HTTP Contact is invalid");
                throw new WFExecutionException("Task:"+task.getID()+" "+STEP_NAME+": HTTP Contact is invalid");
            }
        }

        //send response to http contact
        if (contact instanceof HttpContact) {
            // The channel is looked up by class, so a contact of the right type without an HTTP
            // control channel ends in ChannelUnsupportedException rather than a send.
            HttpControlChannel channel = (HttpControlChannel) contact.getChannel(HttpControlChannel.class);
            if(channel == null)
            	throw new ChannelUnsupportedException("no http control channel");
            else
            	channel.send(myOutputDocument);
        } else {
        	String msg = "Task:"+task.getID()+" "+STEP_NAME+": contact is not an HttpContact.";
            if(getTracingLog().isEnabled(7))
                getTracingLog().trace(msg);
            throw new WFExecutionException(msg);
        }

        // Every successful run returns 0; each failure leaves by an exception instead.
        return 0;
    }

    @Override
    public String getDescription() {
        // For example, with contactVarName "caller" and expression doc the description reads "Send
        // Http Response (caller, doc)".
        if (documentExpression.isEmpty())
            return super.getDescription();
        else
            return "Send Http Response ("+ contactVarName + ", " + documentExpression +")";
    }

    public void compile(CompilationReport report)
    {
        WFWorkflow container = getContainer();

        WFContextDefinition context = container.getContextDefinition();
        ExpressionContext exprContext = new WFExpressionContext(context);
        // The sentinel is not a workflow variable, so it is exempt from the defined-variable
        // check.
        if( !contactVarName.equals("--Triggering Contact--") && 
            !context.contains(contactVarName))
            report.addCompileError(
                    STEP_NAME + ": Variable '" + contactVarName + "' is " +
                    "not defined", 1);

        ExpressionException ee = null;
        try {
            // A parse error is added to the report with its exception attached, and both checks
            // always run so one compile can report two errors.
            documentExpression.parse(exprContext, getDocValidator());
        } catch ( ExpressionException ex ) {
            ee = ex;
            report.addCompileError(
                    STEP_NAME + ": Invalid document: " +
                    documentExpression, ee, 1);
        }
    }

    // Property: Document Expression
    public TextExpression getDocumentExpression() {
        return documentExpression;
    }

    /**
     * Called by the customizer when its dialog closes after a successful parse.
     */
    public void setDocumentExpression(TextExpression expression) {
        this.documentExpression = expression;
    }

    // Serialization stuff

    private void readObject( ObjectInputStream in )
        throws IOException, ClassNotFoundException
    {
        // Get the object version
        long objectVersion = in.readLong();

        // Only version 5 matches; any other value is passed to the version switch.
        if ( objectVersion == getVersionID() ) {
            readObjectCurrentVersion( in );
        } else {
            readObjectIncompatibleVersion( objectVersion, in );
        }
    }

    /**
     * The version long must go first, because readObject reads it before any field.
     */
    private void writeObject( ObjectOutputStream out )
        throws IOException
    {
        // Write out the current version
        out.writeLong( getVersionID() );

        // Write out the current version's fields
        writeObjectCurrentVersion( out );
    }

    private long getVersionID() {
        return CURRENT_VERSION;
    }

    private void readObjectCurrentVersion( ObjectInputStream in )
        throws IOException, ClassNotFoundException
    {
        // The current layout holds only documentExpression; versions 2 and 4 also stored
        // contactVarName in this stream.
        documentExpression = (TextExpression)in.readObject();
    }

    private void readObjectVersionFour( ObjectInputStream in )
        throws IOException, ClassNotFoundException
    {
        // Version 4 order is contact name, then expression; a null expression is replaced by an
        // empty one.
        contactVarName = (String)in.readObject();
        documentExpression = (TextExpression)in.readObject();
        if (documentExpression == null)
            documentExpression = new TextExpression("");
    }

    private void readObjectVersionThree( ObjectInputStream in )
        throws IOException, ClassNotFoundException
    {
        // read the body document
        String OutputDocument = (String)in.readObject();
        // Versions 1 and 3 stored the document as plain text, so it is wrapped in a TextExpression
        // here, with null becoming empty text.
        if (OutputDocument != null)
            documentExpression = new TextExpression(OutputDocument);
        else
            documentExpression = new TextExpression("");
    }

    private void readObjectVersionTwo( ObjectInputStream in )
        throws IOException, ClassNotFoundException
    {
        // read the body document
        String OutputDocument = (String)in.readObject();
        // Version 2 stores the text before the contact name, the reverse of version 4, so the read
        // order must not be changed.
        contactVarName = (String)in.readObject();
        if (OutputDocument != null)
            documentExpression = new TextExpression(OutputDocument);
        else
            documentExpression = new TextExpression("");
    }

    private void readObjectVersionOne( ObjectInputStream in )
        throws IOException, ClassNotFoundException
    {
        // read the body document
        String OutputDocument = (String)in.readObject();
        if (OutputDocument != null)
            documentExpression = new TextExpression(OutputDocument);
        else
            documentExpression = new TextExpression("");
    }

    private void writeObjectCurrentVersion( ObjectOutputStream out )
        throws IOException
    {
        out.writeObject( documentExpression );
    }

    /**
     * Reads the fields written by an older version of this step.
     * Unknown versions are ignored.
     */
    private void readObjectIncompatibleVersion(
                                               long          versionID,
                                               ObjectInputStream in ) throws IOException, ClassNotFoundException {

        // The version is narrowed to int, so 4 goes to case 4; a version with no case reads
        // nothing more and leaves the fields as constructed.
        switch ( (int) versionID ) {

            case 1:
                readObjectVersionOne( in );
                break;
            case 2:
                readObjectVersionTwo( in );
                break;

            case 3:
                readObjectVersionThree( in );
                break;
            case 4:
                readObjectVersionFour( in );
                break;
        }
    }

    /**
     * Raising this requires a new case in readObjectIncompatibleVersion that reads the layout now
     * written for version 5.
     */
    private static final long CURRENT_VERSION = 5;
}
