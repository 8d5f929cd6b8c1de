/*
 * Implements a workflow step that sends an email through the control channel of a contact held in
 * a workflow variable. compile checks the variable and parses the To and From expressions.
 * preprocess resolves the variable to an index, fetches the shared log and prepares both
 * expressions. execute then reads the contact from the task context, sets the recipients and an
 * optional sender, sends, and returns the index of the Successful or Unsuccessful output; it
 * relies on the index and log that preprocess sets. Custom serialization writes a version number
 * ahead of the fields and converts older layouts on read.
 */
package com.cisco.wf.steps.eMail;

import com.cisco.channel.ChannelExecutionException;
import com.cisco.channel.ChannelUnsupportedException;
import com.cisco.contact.Contact;
import com.cisco.contact.ContactInactiveException;
import com.cisco.email.EmailContact;
import com.cisco.email.EmailControlChannel;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionException;
import com.cisco.expression.ExpressionValidator;
import com.cisco.expression.Selection;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionContext;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wfapi.WFContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFConversionNeededException;
import com.cisco.wfapi.WFConverter;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFObjectInput;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.CompilationReport;
import com.cisco.wfapi.step.WFConvertableStep;

import java.beans.Beans;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.mail.MessagingException;

public class SendEMailStep extends CoreEMailStep implements Mnemonics, Constants, LogLevels, LogRealTimeFailures, WFConvertableStep

{
    static final String STEP_NAME = "Send eMail";

    private static ExpressionValidator toValidator = null;
    /**
     * Created lazily on first use and shared by all instances and by the customizer's To panel. It
     * admits only String results, which execute relies on when it casts the evaluated To value.
     */
    static ExpressionValidator getToValidator()
    {
        if (toValidator == null)
        {
            toValidator = new ExpressionValidator(String.class, false, false);
        }
        return toValidator;
    }

    private static ExpressionValidator fromValidator = null;
    /**
     * Unlike the To validator, this one also admits a Selection result, so the From field can hold
     * either an address expression or the Default choice.
     */
    static ExpressionValidator getFromValidator()
    {
        if (fromValidator == null)
        {
            fromValidator = new ExpressionValidator(new Class[] 
                {
                    String.class, Selection.class
                }, false, false);
        }
        return fromValidator;
    }

    /**
     * The Default choice: when the From expression evaluates to this selection, execute skips
     * setFrom.
     */
    private static final Selection selection = new Selection("Default");
    static final String STEP_CONNECTION_0 = "Successful";
    static final String STEP_CONNECTION_1 = "Unsuccessful";

    /**
     * Output point indices. execute returns one of these, and the constructor labels them in the
     * same order.
     */
    static final int STEP_CONNECTION_SUCCESS = 0;
    static final int STEP_CONNECTION_FAIL    = 1;

    private String varNameField = "";
    /**
     * preprocess resolves this from varNameField, and execute uses it to read the contact. Because
     * it is transient, it is not restored on deserialization, and Java does not run this
     * initializer then, so it reads 0 until preprocess runs.
     */
    private transient int varNameFieldIndex = -1;
    private TextExpression toExpression = new TextExpression("");
    private TextExpression fromExpression;

    /**
     * Static, so one log reference is shared by all steps. It is assigned in preprocess and stays
     * null until then.
     */
    private static Log log = null;

    public SendEMailStep()
    {
        this.fromExpression = new TextExpression(selection.toString());
        this.setNumberOfOutputPoints(2);
        this.setOutputLabelAt(STEP_CONNECTION_SUCCESS, STEP_CONNECTION_0);
        this.setOutputLabelAt(STEP_CONNECTION_FAIL,    STEP_CONNECTION_1);
        // Registers the Default choice as an option on the From expression. The older-version
        // readers repeat this because they replace the expression object.
        this.fromExpression.addSelection(selection.getSelection());
    }

    /**
     * The three contact-variable checks are exclusive, so at most one of them is reported. The
     * From and To parses run regardless, so one compile report can list a variable problem and
     * both expression errors together.
     */
    public void compile(CompilationReport report)
    {
        WFContextDefinition context = this.getContainer().getContextDefinition();
        ExpressionContext exprContext = new WFExpressionContext(context);

        if ( (this.varNameField == null) || (this.varNameField.length() == 0))
        {
            report.addCompileError("Send eMail: No contact variable defined",
                1);
        }
        else
        if (!context.contains(this.varNameField))
        {
            report.addCompileError(
                "Send eMail: Variable '" + this.varNameField + "' is not a defined",
                1);
        }
        else
        if (!context.getTypeName(this.varNameField).equalsIgnoreCase("com.cisco.contact.Contact"))
        {
         // This type-name match ignores case, while the customizer's variable list matches the
         // same name case-sensitively.
         report.addCompileError(
            "Send eMail: Invalid contact variable type: "
                + context.getTypeName(this.varNameField),
            1);
        }

        try
        {
            this.fromExpression.parse(exprContext, getFromValidator());
        }
        catch (ExpressionException e)
        {
            report.addCompileError("Send eMail: Invalid from: " + this.fromExpression,
                e, 1);
        }
        try
        {
            this.toExpression.parse(exprContext, getToValidator());
        }
        catch (ExpressionException f)
        {
            report.addCompileError("Send eMail: Invalid to: "+ this.toExpression,
                f, 1);
        }
    }

    public void preprocess() throws WFPreprocessException
    {
        // get log facility
        log = Log.getLog("STEPS_EMAIL");

        WFContextDefinition context = this.getContainer().getContextDefinition();
        ExpressionContext exprContext = new WFExpressionContext(context);

        // Translates the variable name into the index that execute uses to fetch the contact from
        // the task context.
        this.varNameFieldIndex = this.preprocessPublic(this.varNameField);

        try
        {
            this.fromExpression.preprocess(exprContext, getFromValidator());
            this.toExpression.preprocess(exprContext, getToValidator());
        }
        catch (Exception e)
        {
            // Any failure from either expression, checked or not, is rethrown as a preprocess
            // exception that keeps the original as its cause.
            throw new WFPreprocessException(e.getMessage(), e);
        }
    }

    public int execute (WFWorkflowTask task) throws WFExecutionException
    {
        if (log.isEnabled(Log.DEBUG))
            log.debug("EMAIL_RUNNING", new Object[] { this.getDescription(), String.valueOf(task.getID()) });

        // Prefix for debug messages; task 12, for example, gives "Task:12 Send eMail Step: ".
        String msg = "Task:"+task.getID()+" "+STEP_NAME+" Step: ";

        WFContext context = task.getContext();
        ExpressionContext exprContext = new WFExpressionContext(context);

        // The cast requires the variable to hold a Contact or null; compile checks its declared
        // type name.
        Contact contact = (Contact) context.getValue(this.varNameFieldIndex);

        // A null contact is logged as EMAIL_NOT_INITIATED with the variable name and task, and the
        // step then takes the Unsuccessful output.
        if (contact == null)
        {
            log.log("EMAIL_NOT_INITIATED", new Object[] { this.varNameField, task });
            return STEP_CONNECTION_FAIL;
        }

        // A contact of any other kind takes the Unsuccessful output, with a message only when
        // debug logging is on.
        if (!(contact instanceof EmailContact))
        {
            if (log.isEnabled(Log.DEBUG))
            {
                String errMsg =  msg
                + "The step uses a Contact Variable Name that does not "
                    + "refer to an Email Contact.";
                log.debug(errMsg);
            }

            return STEP_CONNECTION_FAIL;
        }
        
        try
        {
            EmailControlChannel emailCtrlChannel =
                (EmailControlChannel) contact.getChannel(EmailControlChannel.class);
            if (emailCtrlChannel == null)
            {
                String errMsg = msg +
                " Failed to retrieve the email control channel from the email contact.";
                if (log.isEnabled(Log.DEBUG))
                    log.debug(errMsg);
                // This is thrown inside the try, so it ends in one of the handlers below. Whether
                // the step fails or the exception propagates depends on which handler its type
                // matches.
                throw new ChannelUnsupportedException("no email channel");
            }
            
            // The To validator admits only String results, so this cast holds for a preprocessed
            // expression.
            emailCtrlChannel.setRecipients(EmailContact.RecipientType.TO, 
                (String)this.toExpression.evaluate(exprContext));
            
            Object from = this.fromExpression.evaluate(exprContext);
            // When the From expression still evaluates to the Default selection, no sender is set;
            // any other result is cast to an address string.
            if (!selection.equals(from))
                emailCtrlChannel.setFrom((String)from);

            emailCtrlChannel.send();
        }
        catch (ContactInactiveException e)
        {
            if (log.isEnabled(Log.DEBUG))
            {
                String errMsg = msg +
                 " Exception while setting the email recipient(s) and/or the sender.";
                log.debug(errMsg, e);
            }
            // Propagated to the caller after the optional debug message, so no output is chosen.
            throw e;
        }
        catch (ChannelExecutionException e)
        {
            if (log.isEnabled(Log.DEBUG))
            {
                String errMsg = msg + " Exception while sending the email.";
                log.debug(errMsg, e);
            }
            
            // Only a send failure whose detail is a MessagingException maps to the Unsuccessful
            // output; other channel failures propagate.
            Throwable t = e.detail;
            if (t instanceof MessagingException)
            {
                return STEP_CONNECTION_FAIL;
            }
            else
            {
                throw e;
            }
        }
        catch (WFExecutionException e)
        {
            if (log.isEnabled(Log.DEBUG))
            {
                String errMsg = msg +
                 " Exception while setting the email recipient(s) and/or the sender.";
                log.debug(errMsg, e);
            }
            throw e;
        }
        catch (Exception e)
        {
            // Any exception not matched above stops here: it is logged only at debug level and
            // reported as the Unsuccessful output.
            String errMsg = msg + 
                " General exception while setting the email recipient(s) and/or the sender.";
            if (log.isEnabled(Log.DEBUG))
                log.debug(errMsg, e);
            return STEP_CONNECTION_FAIL;
        }
        
        // Reached only when send() returned without throwing.
        return STEP_CONNECTION_SUCCESS;
    }

    /**
     * For example, variable cust and a To expression that prints as a@b give "Send eMail (cust to
     * a@b)". With no variable, the superclass description is used.
     */
    public String getDescription()
    {
        if ( (this.varNameField != null) && (this.varNameField.length() != 0))
            return STEP_NAME +" ("+this.varNameField+" to "+this.toExpression+")";
        else
            return super.getDescription();
    }

    //
    // SERIALIZATION
    //
    private static final long serialVersionUID = -8171565316778723030L;

    private static final long CURRENT_VERSION = 4L;

    /**
     * Reads the leading version number written by writeObject and records it for convert. Version
     * 4 reads the current layout; other versions go through the converters.
     */
    private void readObject(ObjectInputStream in) throws IOException,
        ClassNotFoundException
    {
        //read in ID of serialized object
        long objectVersion = in.readLong();

        //keep track of the version which is stored in the deserialized object
        this.deserializedVersion = objectVersion;

        if (objectVersion == this.getVersionID())
        {
            readObjectCurrentVersion(in);
        }
        else
        {
            readObjectIncompatibleVersion(objectVersion, in);
        }
    }

    /**
     * Writes the version number first so that readObject can pick the matching layout.
     */
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        //write the version id to identify the serialized object
        out.writeLong(this.getVersionID());
        writeObjectCurrentVersion(out);
    }

    /**
     * Value 4 identifies the layout written by writeObjectCurrentVersion; readObject compares the
     * stored number against it.
     */
    private long getVersionID()
    {
        return 0x0000000000000004L;
    }

    /**
     * Reads the three objects in the same order that writeObjectCurrentVersion writes them, so a
     * change to one method needs the same change in the other.
     */
    private void readObjectCurrentVersion(ObjectInputStream stream)
        throws IOException, ClassNotFoundException
    {
        this.varNameField = (String) stream.readObject();
        this.toExpression = (TextExpression) stream.readObject();
        this.fromExpression = (TextExpression) stream.readObject();
    }

    //V3: the to and from fields are stored as TextExpression
    private void readObjectVersionThree(ObjectInputStream stream)
        throws IOException, ClassNotFoundException
    {
        // Version 3 stores both expressions as objects, followed by a use-default flag. A null
        // expression is replaced with an empty one.
        this.varNameField = (String) stream.readObject();
        this.toExpression = (TextExpression) stream.readObject();
        if (this.toExpression == null)
            this.toExpression = new TextExpression("");

        this.fromExpression = (TextExpression) stream.readObject();
        if (this.fromExpression == null)
            this.fromExpression = new TextExpression("");

        // A true flag replaces whatever From text was stored with the Default selection's text.
        boolean useDefaultFrom = stream.readBoolean();
        if (useDefaultFrom)
            this.fromExpression.setText(selection.toString());

        this.fromExpression.addSelection(selection.getSelection());
        this.setOutputLabelAt(STEP_CONNECTION_FAIL, STEP_CONNECTION_1);
    }

    private void readObjectVersionTwo(ObjectInputStream stream)
        throws IOException, ClassNotFoundException
    {
        // Version 2 stores the To and From texts as plain Strings, which are wrapped in new
        // expressions, or in empty ones when null.
        this.varNameField = (String) stream.readObject();
        String toExprField = (String) stream.readObject();
        String fromExprField = (String) stream.readObject();
        boolean useDefaultFrom = stream.readBoolean();

        if (toExprField != null)
            this.toExpression = new TextExpression(toExprField);
        else
            this.toExpression = new TextExpression("");

        if (fromExprField != null)
            this.fromExpression = new TextExpression(fromExprField);
        else
            this.fromExpression = new TextExpression("");

        if (useDefaultFrom)
            this.fromExpression.setText(selection.toString());

        this.fromExpression.addSelection(selection.getSelection());
        this.setOutputLabelAt(STEP_CONNECTION_FAIL, STEP_CONNECTION_1);
    }

    /**
     * Reads the same layout as version 2; version 1 objects differ only in needing the variable
     * rename that convert performs.
     */
    private void readObjectVersionOne(ObjectInputStream stream)
        throws IOException, ClassNotFoundException
    {
        this.varNameField = (String) stream.readObject();
        String toExprField = (String) stream.readObject();
        String fromExprField = (String) stream.readObject();
        boolean useDefaultFrom = stream.readBoolean();

        if (toExprField != null)
            this.toExpression = new TextExpression(toExprField);
        else
            this.toExpression = new TextExpression("");

        if (fromExprField != null)
            this.fromExpression = new TextExpression(fromExprField);
        else
            this.fromExpression = new TextExpression("");

        if (useDefaultFrom)
            this.fromExpression.setText(selection.toString());

        this.fromExpression.addSelection(selection.getSelection());
        this.setOutputLabelAt(STEP_CONNECTION_FAIL, STEP_CONNECTION_1);
    }

    private void writeObjectCurrentVersion(ObjectOutputStream stream)
        throws IOException
    {
        stream.writeObject(this.varNameField);
        stream.writeObject(this.toExpression);
        stream.writeObject(this.fromExpression);
    }

    /**
     * Dispatches on the stored version; for example, a stored 3L casts to 3 and runs
     * readObjectVersionThree. Any version outside 1 to 3 reads no field data.
     */
    private void readObjectIncompatibleVersion(long versionID,
        ObjectInputStream stream) throws IOException, ClassNotFoundException
    {
        int id = (int) versionID;
        switch (id)
        {
            // At design time, on a stream that is not a WFObjectInput, version 1 is refused with
            // WFConversionNeededException; otherwise it is read with the version 1 reader.
            case 1 :
                //the version in the serialized object is incompatible to the current version
                if (Beans.isDesignTime() && !(stream instanceof WFObjectInput))
                {
                    throw new WFConversionNeededException(
                        "Conversion is needed for: " + SendEMailStep.STEP_NAME);
                }
                else
                {
                    //Do Conversion
                    readObjectVersionOne(stream);
                }
                break;
            case 2 :
                //the version in the serialized object is incompatible to the current version
                //Do Conversion
                readObjectVersionTwo(stream);
                break;
            case 3 :
                //the version in the serialized object is incompatible to the current version
                //Do Conversion
                readObjectVersionThree(stream);
                break;
            default :
                {
                }
        }
    }

    public String getVarNameField()
    {
        return this.varNameField;
    }

    public void setVarNameField(String name)
    {
        this.varNameField = name;
    }

    public TextExpression getToExpression()
    {
        return this.toExpression;
    }

    public void setToExpression(TextExpression expression)
    {
        this.toExpression = expression;
    }

    public TextExpression getFromExpression()
    {
        return this.fromExpression;
    }

    public void setFromExpression(TextExpression expression)
    {
        this.fromExpression = expression;
    }

    /**
     * Acts only on objects read from a stored version below 2; new objects carry version 4 from
     * the field initializer. For example, variable agent is removed from the workflow, agent_var
     * of type Contact is added, and the step then refers to agent_var. An empty or null name is
     * left alone, and any failure is wrapped in an IOException.
     */
    public void convert(WFConverter converter) throws IOException
    {
        if (this.deserializedVersion < 2)
        {
            try
            {
                if ((this.varNameField != null) && !this.varNameField.equals(""))
                {
                    converter.removeVar(this.varNameField);
                    String varName = this.varNameField + "_var";
                    converter.addVarExpr(varName, Contact.class.getName());
                    this.varNameField = varName;
                }
            }
            catch (Exception e)
            {
                throw new com.cisco.io.IOException("Unable to convert Send eMail", e);
            }
        }
    }

    /**
     * Java does not run this initializer on deserialization, so readObject sets the value there;
     * steps built by the constructor start at the current version.
     */
    private transient long deserializedVersion = getVersionID();
}
