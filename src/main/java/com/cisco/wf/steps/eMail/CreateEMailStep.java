/*
 * Defines a workflow step that builds a new email contact, sets its subject and body from
 * expressions, and stores the contact in a Contact variable. Three TextExpression fields hold that
 * configuration. compile parses them to report errors, preprocess readies them and fetches the
 * log, and execute evaluates them against each task's context, so preprocess has to run before
 * execute. Custom serialization writes a version number first and then the expressions, and
 * per-version readers handle older formats. convert later renames the contact variable of data
 * older than version 2.
 */
package com.cisco.wf.steps.eMail;

import com.cisco.app.ApplicationException;
import com.cisco.channel.ChannelExecutionException;
import com.cisco.channel.ChannelUnsupportedException;
import com.cisco.channel.Group;
import com.cisco.contact.Contact;
import com.cisco.doc.Document;
import com.cisco.doc.util.TextDocumentImpl;
import com.cisco.email.EmailContact;
import com.cisco.email.EmailControlChannel;
import com.cisco.email.EmailControlGroup;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionException;
import com.cisco.expression.ExpressionValidator;
import com.cisco.expression.Modifiable;
import com.cisco.expression.ModifiableExpressionValidator;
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

/**
 * Workflow step that creates an eMail contact with a subject and body.
 */
public class CreateEMailStep extends CoreEMailStep implements Mnemonics, Constants,
  LogLevels, LogRealTimeFailures, WFConvertableStep
{
  /**
   * Explicit serialVersionUID so that serialized instances stay
   * compatible with this class.
   */
  private static final long serialVersionUID = 7940321701155074061L;

  /**
   * Each validator is built lazily on first use and then shared by every step instance and by the
   * customizer panels, so the step and its editor check expressions by the same rules.
   */
  private static ExpressionValidator subjectValidator = null;
  static ExpressionValidator getSubjectValidator() {
    if (subjectValidator == null)
      subjectValidator = new ExpressionValidator(String.class, false, false);
    return subjectValidator;
  }
  
  /**
   * The body may evaluate to either a Document or a String, and execute handles both forms.
   */
  private static ExpressionValidator bodyValidator = null;
  static ExpressionValidator getBodyValidator() {
    if (bodyValidator == null)
      bodyValidator = new ExpressionValidator(new Class[] {Document.class, String.class}, false, true);
    return bodyValidator;
  }
  
  /**
   * The contact expression must be a modifiable Contact target because execute assigns the new
   * contact to its result.
   */
  private static ExpressionValidator contactVarValidator = null;
  static ExpressionValidator getContactVarValidator() {
    if (contactVarValidator == null) 
      contactVarValidator = new ModifiableExpressionValidator(Contact.class);
    return contactVarValidator;
  }
  
  /**
   * All three start as empty expressions rather than null; getDescription calls isEmpty on
   * varNameExpr to choose its output.
   */
  private TextExpression varNameExpr = new TextExpression("");
  private TextExpression subjectExpression = new TextExpression("");
  private TextExpression bodyExpression = new TextExpression("");
  
  /**
   * This field is static and is assigned in preprocess, so all instances share it and it stays
   * null until some instance has been preprocessed.
   */
  private static Log log = null;
  static final String STEP_NAME = "Create eMail";
  
  public CreateEMailStep()
  {
    super();
    // There is one output point, and execute returns 0 whenever it completes.
    setNumberOfOutputPoints(1);
  }

  /**
   * Each parse has its own try block, so a bad contact, a bad subject and a bad body are all
   * reported in one compile pass instead of stopping at the first error.
   */
  public void compile(CompilationReport report) {
    WFContextDefinition context = getContainer().getContextDefinition();
    ExpressionContext exprContext = new WFExpressionContext(context);
    // The body uses the two-argument context here, as it does in preprocess, execute and the
    // customizer; the subject and contact use the one-argument form.
    ExpressionContext exprContextWEO = new WFExpressionContext(context, null);
    
    try {
      varNameExpr.parse(exprContext, getContactVarValidator());
    } catch (ExpressionException ee) {
      report.addCompileError("Create eMail: Invalid document variable: " + 
        varNameExpr, ee, 1);

    }
    try {
      subjectExpression.parse(exprContext, getSubjectValidator());
    } catch (ExpressionException e) {
      report.addCompileError("Create eMail: Invalid subject: " + 
          subjectExpression, e, 1);
    }
    try {
      bodyExpression.parse(exprContextWEO, getBodyValidator());
    } catch (ExpressionException e) {
      report.addCompileError("Create eMail: Invalid body: " + 
          bodyExpression, e, 1);

    }
  }
  
  public void preprocess()
    throws WFPreprocessException
  {
    // Sets the shared static log that execute relies on.
    log = Log.getLog(Constants.TRACE_SUB_FACILITY_NAME);
    
    WFContextDefinition context = getContainer().getContextDefinition();
    ExpressionContext exprContext = new WFExpressionContext(context);
    ExpressionContext exprContextWEO = new WFExpressionContext(context, null);
    
    // Unlike compile, preprocessing stops at the first failing expression; that exception is
    // wrapped, keeping its message and itself as the cause.
    try {
      varNameExpr.preprocess(exprContext, getContactVarValidator());
      subjectExpression.preprocess(exprContext, getSubjectValidator());
      bodyExpression.preprocess(exprContextWEO, getBodyValidator());
    } catch (Exception e) {
      throw new WFPreprocessException(e.getMessage(), e);
    }
  }
    
  public int execute(WFWorkflowTask task)
    throws WFExecutionException
  {
    // The debug check avoids building the argument array when debug logging is off.
    if (log.isEnabled(Log.DEBUG)) {
      log.debug("EMAIL_RUNNING", new Object[] {getDescription(), String.valueOf(task.getID()) });
    }
    
    //header for trace messages
    String msg = "Task:" + task.getID() + " " + STEP_NAME + " Step: ";
    
    // processing context
    WFContext context = task.getContext();
    // These contexts wrap the runtime task context, whereas compile and preprocess wrap the
    // workflow's context definition.
    ExpressionContext exprContext = new WFExpressionContext(context);
    ExpressionContext exprContextWEO = new WFExpressionContext(context, null);
    
    /*
     * Initialize the email contact with subject and body text
     */
    EmailContact emailContact = null;
    // Group 0 of the email control channel type supplies the contact; without that group the step
    // cannot run.
    Group emailCtrlGrp = Group.getGroup(EmailControlChannel.class, 0);

    if (emailCtrlGrp == null) 
      throw new ChannelUnsupportedException("no email control group"); 

    // create an email contact from the email control group
    try {
      // Channel and application exceptions are rethrown unchanged, while any other failure is
      // wrapped in a WFExecutionException that carries the trace header.
      emailContact = (EmailContact) ((EmailControlGroup) emailCtrlGrp).createContact();
    } catch (ChannelExecutionException e) {
      if (log.isEnabled(Log.DEBUG)) {
        String errMsg = msg + " Failed to create an email contact.";
        log.debug(errMsg, e);
      }
      throw e;
    } catch (ApplicationException e) {
      if (log.isEnabled(Log.DEBUG)) {
        String errMsg = msg + " Failed to create an email contact.";
        log.debug(errMsg, e);
      }
      throw e;
    } catch (Exception e) {
      String errMsg = msg + " Failed to create an email contact.";
      if (log.isEnabled(Log.DEBUG)) {
        log.debug(errMsg, e);
      }
      throw new WFExecutionException(errMsg, e);
    }
    
    // A null contact from createContact is treated as a failure and is never assigned to the
    // variable.
    if (emailContact == null) {
      String errMsg = msg + " Failed to create an email contact b/c the contact is null.";
      if (log.isEnabled(Log.DEBUG))
        log.debug(errMsg);

      throw new WFExecutionException(errMsg);
    }
    
    try {
      
      // get an email control channel
      EmailControlChannel emailCtrlChannel = (EmailControlChannel) emailContact.getChannel(EmailControlChannel.class);
      // The subject and body can only be set through the new contact's control channel.
      if (emailCtrlChannel == null) {
        String errMsg = msg + " Failed to retrieve an email control channel from the email contact.";

        if (log.isEnabled(Log.DEBUG))
          log.debug(errMsg);
        throw new ChannelUnsupportedException(errMsg);
      }
      try {
	    
        // The subject is evaluated before the body, so if the subject fails, the body is never
        // set.
        emailCtrlChannel.setSubject((String) subjectExpression.evaluate(exprContext));
        Object body = bodyExpression.evaluate(exprContextWEO);

        // Example: a String body "Hello" is wrapped in a TextDocumentImpl, a Document body is used
        // directly, and any other result, including null, sets the body to null.
        if (body instanceof String)
          emailCtrlChannel.setBody(new TextDocumentImpl((String) body));
        else if (body instanceof Document)
          emailCtrlChannel.setBody((Document) body);
        else
          emailCtrlChannel.setBody(null);
      } catch (Exception e) {
        // Evaluation errors are logged even when debug is off, then rethrown as
        // WFExecutionException, so the outer handler below only adds a debug trace before
        // rethrowing.
        log.log("EMAIL_STEP_GENERAL_EX", new Object[] { e, getDescription(), task});
        throw new WFExecutionException(msg + " Exception while evaluating the Subject/Body expression.", e);
      }
    } catch (WFExecutionException e) {
      if (log.isEnabled(Log.DEBUG)) {
        String errMsg = msg + " Exception while setting the email subject and/or the body.";
        log.debug(errMsg, e);
      }
      throw e;
    } catch (Exception e) {
      String errMsg = msg + " General exception while setting the email subject and/or the body.";
      if (log.isEnabled(Log.DEBUG)) {
        log.debug(errMsg, e);
      }
      throw new WFExecutionException(errMsg, e);
    }

    ((Modifiable) varNameExpr.getResult()).assign(emailContact, exprContext);
    // Returned only after the contact has been assigned to the variable that varNameExpr resolved
    // to in the task context.
    return 0;
  }

  //--------------------------------------------------------------------------

  public String getDescription()
  {
    // Example: with contact expression c and subject expression s, the description reads "c =
    // Create eMail (s)"; an empty contact falls back to the bean display name from CoreEMailStep.
    if (varNameExpr.isEmpty()) return super.getDescription();
    return varNameExpr + " = " +  STEP_NAME + " (" + subjectExpression + ")";
  }

  //
  // Deserialization support
  //

  private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException
  {
    // The version long comes first in the stream, mirroring writeObject, and is kept in
    // deserializedVersion so convert can tell older data apart after loading.
    long objectVersion = in.readLong();
    deserializedVersion = objectVersion;
    if (objectVersion == getVersionID())
      readObjectCurrentVersion(in);
    else
      readObjectIncompatibleVersion(objectVersion, in);
  }

  private void writeObject(ObjectOutputStream out)
    throws IOException
  {
    // Stream layout is a long version, then the three expressions in the order contact, subject,
    // body, which is the same order readObjectCurrentVersion reads them.
    out.writeLong(getVersionID());
    writeObjectCurrentVersion(out);
  }

  /**
   * Layouts read below: versions 1 and 2 store three strings, version 3 stores a string and two
   * expressions, and version 4 stores three expressions.
   */
  private static final long CURRENT_VERSION = 4;
  /**
   * Holds the current version for steps built by a constructor; readObject sets it for
   * deserialized steps, since transient initializers are not rerun during deserialization.
   */
  private transient long deserializedVersion = CURRENT_VERSION;
  
  private long getVersionID()
  {
    return CURRENT_VERSION;
  }

  private void readObjectCurrentVersion(ObjectInputStream stream)
    throws IOException, ClassNotFoundException
  {
    // Values are taken as stored, so a null expression from the stream stays null here, unlike in
    // the older readers.
    varNameExpr = (TextExpression) stream.readObject();
    subjectExpression = (TextExpression) stream.readObject();
    bodyExpression = (TextExpression) stream.readObject();    
  }
  /**
   * Version 3 stores the contact variable as a plain string, then the subject and body as
   * expressions; a null for either expression is replaced with an empty one.
   */
  private void readObjectVersionThree(ObjectInputStream stream)  
    throws IOException, ClassNotFoundException
  {
    setVarNameField((String) stream.readObject());
    subjectExpression = (TextExpression) stream.readObject(); 
    if (subjectExpression == null)
      subjectExpression = new TextExpression("");

    bodyExpression = (TextExpression) stream.readObject();    
    if (bodyExpression == null)
      bodyExpression = new TextExpression("");
  }
  /**
   * Version 2 stores all three as strings, and a null string becomes an empty expression.
   */
  private void readObjectVersionTwo(ObjectInputStream stream)
    throws IOException, ClassNotFoundException
  {
    setVarNameField((String) stream.readObject());
    String subjectExprField = (String) stream.readObject();
    String bodyExprField = (String) stream.readObject();
    
    if (subjectExprField != null)
      subjectExpression = new TextExpression(subjectExprField);
    else
      subjectExpression = new TextExpression("");
    if (bodyExprField != null) 
      bodyExpression = new TextExpression(bodyExprField);
    else
      bodyExpression = new TextExpression("");
  }
  /**
   * Version 1 has the same stream layout as version 2; the difference only matters in convert,
   * which renames the contact variable for data older than version 2.
   */
  private void readObjectVersionOne(ObjectInputStream stream)
    throws IOException, ClassNotFoundException
  {
    setVarNameField((String) stream.readObject());
    String subjectExprField = (String) stream.readObject();
    String bodyExprField = (String) stream.readObject();
    if (subjectExprField != null)
      subjectExpression = new TextExpression(subjectExprField);
    else
      subjectExpression = new TextExpression("");
    if (bodyExprField != null) 
      bodyExpression = new TextExpression(bodyExprField);
    else
      bodyExpression = new TextExpression("");
  }

  private void writeObjectCurrentVersion(ObjectOutputStream stream)
    throws IOException
  {
    stream.writeObject(varNameExpr);
    stream.writeObject(subjectExpression);
    stream.writeObject(bodyExpression);
  }

  /**
   * A version number that matches no case reads no fields from the stream.
   */
  private void readObjectIncompatibleVersion(long versionID,
                                             ObjectInputStream stream)
    throws IOException, ClassNotFoundException
  {
    int id = (int) versionID;
    switch (id)
    {
    case 1 :
      // At design time, version 1 data must go through the converter
      if (Beans.isDesignTime()) {
        // At design time, version 1 data must arrive through a WFObjectInput stream; any other
        // stream raises WFConversionNeededException instead of being read.
        if (!(stream instanceof WFObjectInput)) {
          throw new WFConversionNeededException(
            "Conversion is needed for: " + STEP_NAME);
        }
      }
      readObjectVersionOne(stream);
      break;
    case 2 :
      readObjectVersionTwo(stream);
      break;
    case 3:
      readObjectVersionThree(stream);
      break;
    }
  }
  
    
  /**
   * A null name becomes an empty expression, so later code can call methods on varNameExpr without
   * a null check.
   */
  public void setVarNameField(String name)
  {
    if (name != null)
      varNameExpr = new TextExpression(name);
    else
      varNameExpr = new TextExpression("");
  }
  
  /**
   * Unlike setVarNameField, this stores the given expression as is, including null.
   */
  public void setVarNameExpr(TextExpression name)
  {
    varNameExpr = name;
  }
  
  public TextExpression getVarNameExpr()
  {
    return varNameExpr;
  }

  public TextExpression getSubjectExpression() {
    return subjectExpression;
  }
  public void setSubjectExpression(TextExpression expression) {
    subjectExpression = expression;
  }
  public TextExpression getBodyExpression() {
    return bodyExpression;
  }
  public void setBodyExpression(TextExpression expression) {
    bodyExpression = expression;
  }
  
  /* (non-Javadoc)
   * @see com.cisco.wfapi.step.WFConvertableStep#convert(com.cisco.wfapi.WFConverter)
   */
  public void convert(WFConverter converter) throws IOException
  {
    // Data older than version 2 names the contact variable directly;
    // replace it with a new Contact variable named "<old>_var".
    if (deserializedVersion < 2)
    {
      try {
        // Example: a version 1 step whose contact variable is "mail" loses that variable and gains
        // a Contact variable "mail_var", and its expression text becomes "mail_var"; an empty name
        // is left untouched.
        String varNameField = varNameExpr.getText();
        
        if (!varNameField.equals(""))
        {
          // remove the old variable
          converter.removeVar(varNameField);
          String varName = varNameField + "_var";
          converter.addVarExpr(varName, Contact.class.getName());
          varNameExpr.setText(varName);
        } 
      } catch (Exception e) {
        // Any failure in the converter calls is rethrown as an IOException that names the step.
        throw new com.cisco.io.IOException("Unable to convert " + STEP_NAME, e);
      }
    }
  }
}
