/*
 * A workflow step that adds document attachments to the email channel of a contact held in a
 * context variable. Attachments are two parallel arrays of text expressions, one for attachment
 * names and one for documents. compile reports problems against the workflow's context definition
 * without stopping at the first one. preprocess sets the shared log, turns the contact variable
 * into a context index and prepares each expression, and must run before execute. execute
 * evaluates the expressions for a task and returns output 0 (Successful) or 1 (Unsuccessful).
 * Serialization writes a version number first, so older layouts built from a vector of
 * AttachmentMap entries can still be read and then renamed by convert.
 */
package com.cisco.wf.steps.eMail;

import com.cisco.channel.ChannelUnsupportedException;
import com.cisco.contact.Contact;
import com.cisco.doc.Document;
import com.cisco.email.EmailAttachement;
import com.cisco.email.EmailContact;
import com.cisco.email.EmailControlChannel;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionException;
import com.cisco.expression.ExpressionValidator;
import com.cisco.expression.ExpressionVetoer;
import com.cisco.expression.StringLengthExpressionVetoer;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionContext;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.text.StringFormat;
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
import java.util.Vector;

public class AttachToEMailStep extends CoreEMailStep
                               implements Mnemonics, Constants, LogLevels,
                                          LogRealTimeFailures, WFConvertableStep
{
  private static final long serialVersionUID = -8928664432833637321L;

  /**
   * Used in log messages, as the bean's display name and in conversion errors.
   */
  static final String STEP_NAME = "Attach To eMail";

  //  Expression Validators and Vetoers definitions
  //
  private static ExpressionValidator nameValidator = null;
  /**
   * The validators and the vetoer are created on first use and shared by all step instances and by
   * the customizer.
   */
  private static ExpressionValidator docValidator = null;
  private static ExpressionVetoer emptyStringVetoer = null;

  /**
   * Output labels; the two index constants are the output point numbers that execute returns.
   */
  static final String STEP_CONNECTION_0 = "Successful";
  static final String STEP_CONNECTION_1 = "Unsuccessful";
  static final int STEP_CONNECTION_SUCCESS = 0;
  static final int STEP_CONNECTION_FAIL = 1;

  static ExpressionVetoer getEmptyStringVetoer () {
    if (emptyStringVetoer == null) {
      // The vetoer is built with a length range of 1 to Integer.MAX_VALUE and is added to every
      // attachment name expression.
      emptyStringVetoer = new StringLengthExpressionVetoer (1,
                                                Integer.MAX_VALUE);
    }
    return  emptyStringVetoer;
  }

  static ExpressionValidator getNameValidator() {
    if (nameValidator == null) {
      nameValidator = new ExpressionValidator(String.class, false, false);
    }
    return  nameValidator;
  }

  static ExpressionValidator getDocValidator() {
    if (docValidator == null) {
      docValidator = new ExpressionValidator(Document.class, false, false);
    }
    return  docValidator;
  }

  /**
   * varNameField names the contact variable. varNameFieldIndex is transient, so after
   * deserialization it is -1 until preprocess sets it again.
   */
  private String varNameField = "";
  private transient int varNameFieldIndex = -1;
  /**
   * names[i] and docs[i] together describe one attachment; compile and preprocess both check that
   * the arrays have the same length.
   */
  private TextExpression[] names = new TextExpression[0];
  private TextExpression[] docs = new TextExpression[0];

  /**
   * Static and shared by all instances; assigned in preprocess and used throughout execute.
   */
  private static Log log = null;
  private static final long CURRENT_VERSION = 3;
  /**
   * Records the stream version in readObject so convert can tell old layouts apart; a step built
   * in code keeps the current version and is never renamed.
   */
  private transient long deserializedVersion = CURRENT_VERSION;
  /**
   * Sets the 2 output labels to their default values.
   */
  public AttachToEMailStep()
  {
    super();

    // Creates two output points, one for each label constant.
    setNumberOfOutputPoints(2);
    setOutputLabelAt( STEP_CONNECTION_SUCCESS, STEP_CONNECTION_0);
    setOutputLabelAt( STEP_CONNECTION_FAIL,    STEP_CONNECTION_1);
  }

  public void compile(CompilationReport report)
  {
    WFContextDefinition context = getContainer().getContextDefinition();
    ExpressionContext exprContext = new WFExpressionContext(context);

    // A missing variable name is reported, and the name and type checks are then skipped.
    if ((varNameField == null) || (varNameField.length() == 0)) {
      report.addCompileError("Attach To eMail: No contact variable defined", 1);
    } else {
      if (!context.contains(varNameField)) {
        report.addCompileError("Attach To eMail: Variable '" + varNameField +
                               "' is not a defined", 1);
      } else {
        // The type name is compared with the Contact class name ignoring case.
        if (!(context.getTypeName(varNameField).equalsIgnoreCase(
            "com.cisco.contact.Contact"))) {
          report.addCompileError(
              "Attach To eMail: Invalid contact variable type: " +
              context.getTypeName(varNameField), 1);
        }
      }
    }

    // A length mismatch is only reported; both loops below still parse every entry of their own
    // array.
    if (names.length != docs.length) {
      report.addCompileError(
          "Attach To eMail: Number of attachment names and documents mismatch", 1);
    }

    // parse the expressions
    //
    for (int i = 0; i < names.length; i++) {
      try {
        // Names must parse to a String and documents to a Document; each failure is added as a
        // separate error.
        names[i].parse(exprContext, getNameValidator());
      } catch (ExpressionException e) {
        report.addCompileError(
            "Attach To eMail: Invalid attachement name: "+ names[i], e, 1);
      }
    }

    for (int i = 0; i < docs.length; i++) {
      try {
        docs[i].parse(exprContext, getDocValidator());
      } catch (ExpressionException e) {
        report.addCompileError(
            "Attach To eMail: Invalid attachement document: "+ docs[i], e, 1);
      }
    }
  }

  /**
   * @throws WFPreprocessException if the attachment expressions cannot be preprocessed.
   *         The exception's message contains a description of the error
   */
  public void preprocess() throws WFPreprocessException {
    WFContextDefinition context = getContainer().getContextDefinition();
    ExpressionContext exprContext = new WFExpressionContext(context);

    // The log is set here, so the debug and error calls in execute depend on preprocess having run
    // first.
    log = Log.getLog("STEPS_EMAIL");
    // The resulting index is what execute later passes to context.getValue to fetch the contact.
    varNameFieldIndex = preprocessPublic(varNameField);
    // Checked before the loop because the loop reads docs[i] with the indexes of names.
    if (names.length != docs.length) {
      throw new WFPreprocessException("number of attachment names and documents mismatch");
    }
    try {
      // The first pair that fails stops the loop; any exception is wrapped with the step name
      // added in front of its message.
      for (int i = 0; i < names.length; i++) {
        names[i].preprocess(exprContext, getNameValidator());
        docs[i].preprocess(exprContext, getDocValidator());
      }
    }
    catch (Exception e) {
      throw new WFPreprocessException("Attach To eMail: " + e.getMessage(), e);
    }
  }

  // STEPS INTERFACE
  //
  /**
   * @arg task The task being executed.
   * @return STEP_CONNECTION_SUCCESS if the step was executed properly.
   *         STEP_CONNECTION_FAIL if there was an exception while running the step.
   * @throws WFExecutionException if adding an attachment fails with a WFExecutionException.
   */
  public int execute(WFWorkflowTask task) throws WFExecutionException
  {
    if (log.isEnabled(Log.DEBUG))
      log.debug("EMAIL_RUNNING", new Object[] {getDescription(), String.valueOf(task.getID())});

    String msg = "Task:" + task.getID() + " " + STEP_NAME + " Step: ";

    // Get the contact variable from the context.
    //
    WFContext context = task.getContext();
    ExpressionContext exprContext = new WFExpressionContext(context);
    // The contact is read by the index set in preprocess, not by its name.
    Contact contact = (Contact)context.getValue(varNameFieldIndex);

    // If the contact is null we log an error and return failure.
    //
    if (contact == null)
    {
      // A null contact is logged with the variable name and task and ends on the Unsuccessful
      // output.
      log.log( "EMAIL_NOT_INITIATED",
               new Object[] {varNameField, task});
      return STEP_CONNECTION_FAIL;
    }

    // Make sure contact is an email contact.
    //
    if (!(contact instanceof EmailContact))
    {
      if (log.isEnabled(Log.DEBUG))
      {
        String errMsg =
            msg + "The step uses a Contact Variable Name that does not refer to an Email Contact.";
        log.debug(errMsg);
      }
      return STEP_CONNECTION_FAIL;
    }

    try {
      // A missing channel raises ChannelUnsupportedException into the catch clauses below. There
      // it is either rethrown as a WFExecutionException or ends as STEP_CONNECTION_FAIL, depending
      // on its type.
      EmailControlChannel emailCtrlChannel = (EmailControlChannel)contact.
          getChannel(EmailControlChannel.class);
      if (emailCtrlChannel == null) {
        if (log.isEnabled(Log.DEBUG)) {
          String errMsg = msg + " Failed to retrieve the email control channel from the email contact.";
          log.debug(errMsg);
        }
        throw new ChannelUnsupportedException("no email channel");
      }

      // Attachments are added one at a time. If a later document evaluates to null, those already
      // added stay on the channel and the step still returns failure.
      for (int i = 0; i < names.length; i++) {
        // The casts throw ClassCastException if an expression yields another type, and the general
        // catch below turns that into STEP_CONNECTION_FAIL.
        String name = (String)names[i].evaluate(exprContext);
        Document doc = (Document)docs[i].evaluate(exprContext);
        if (doc == null) {
          log.log("EMAIL_ATTACH_NOT_STR_OR_DOC", new Object[] {docs[i], task});
          return STEP_CONNECTION_FAIL;
        }
        EmailAttachement emailAttach = null;

        // Create the EmailAttachment with the attachment name if one is defined.
        //
        if (name == null || name.length() == 0) {
          // A null or empty name is passed as null, so the attachment carries no explicit name.
          emailAttach = new EmailAttachement(doc, null, null);
        } else {
          emailAttach = new EmailAttachement(doc, name, null);
        }

        emailCtrlChannel.addAttachement(emailAttach);
      }
      // Also reached with zero attachments, so an empty list still succeeds.
      return STEP_CONNECTION_SUCCESS;
    }
    catch (WFExecutionException e)
    {
      if (log.isEnabled(Log.DEBUG))
      {
        String errMsg = msg + " Exception while adding email attachment.";
        log.debug(errMsg, e);
      }
      // Execution exceptions are logged at debug level and rethrown rather than mapped to the fail
      // output.
      throw e;
    }
    catch (Exception e)
    {
      // Any other exception is swallowed after the debug log, and control falls through to return
      // STEP_CONNECTION_FAIL.
      String errMsg = msg + " General exception while adding email attachment.";
      if (log.isEnabled(Log.DEBUG))
      {
        log.debug(errMsg, e);
      }
    }
    return STEP_CONNECTION_FAIL;
  }    // END EXECUTE


  public String getDescription() {
    if ((varNameField == null) || (varNameField.length() == 0)) {
      return super.getDescription();
    } else {
      // With exactly one attachment the description shows it. For example, variable "c" with name
      // n and document d gives "Attach To eMail (c, n : d)"; with none or several, only the
      // variable is shown.
      if (names.length == 1 && docs.length == 1) {
        return  "Attach To eMail (" + varNameField + ", " +
            names[0] + " : " + docs[0] + ")";
      } else {
        return  "Attach To eMail (" + varNameField + ")";
      }
    }
  }

  private void readObject(ObjectInputStream in)
      throws IOException, ClassNotFoundException
  {
    // The stream starts with a long version, written by writeObject, followed by the fields in the
    // layout of that version.
    long objectVersion = in.readLong();
    deserializedVersion = objectVersion;
    // Only the current version uses the current layout; older ones go through
    // readObjectIncompatibleVersion.
    if (objectVersion == getVersionID())
      readObjectCurrentVersion(in);
    else
      readObjectIncompatibleVersion(objectVersion, in);
  }

  private void writeObject(ObjectOutputStream out) throws IOException
  {
    out.writeLong(getVersionID());
    writeObjectCurrentVersion(out);
  }

  private long getVersionID()
  {
    return CURRENT_VERSION;
  }

  private void readObjectCurrentVersion(ObjectInputStream stream)
      throws IOException, ClassNotFoundException
  {
    // The read order must match writeObjectCurrentVersion: variable name, then names, then docs.
    varNameField = (String)stream.readObject();
    names = (TextExpression[])stream.readObject();
    docs = (TextExpression[])stream.readObject();
  }

  private void readObjectVersionTwo(ObjectInputStream stream)
      throws IOException, ClassNotFoundException
  {
    // Version 2 stores the attachments as a Vector of AttachmentMap, which setAttachDocsList
    // converts into expression arrays; the fail label is then set again.
    varNameField = (String)stream.readObject();
    setAttachDocsList((Vector)stream.readObject());
    setOutputLabelAt(STEP_CONNECTION_FAIL, STEP_CONNECTION_1);
  }

  private void readObjectVersionOne(ObjectInputStream stream)
      throws IOException, ClassNotFoundException
  {
    // Same layout as version 2; the version number differs so that convert renames the contact
    // variable only for version 1.
    varNameField = (String)stream.readObject();
    setAttachDocsList((Vector)stream.readObject());
    setOutputLabelAt(STEP_CONNECTION_FAIL, STEP_CONNECTION_1);
  }

  private void writeObjectCurrentVersion(ObjectOutputStream stream)
      throws IOException
  {
    stream.writeObject(varNameField);
    stream.writeObject(names);
    stream.writeObject(docs);
  }

  private void readObjectIncompatibleVersion(long versionID, ObjectInputStream stream)
      throws IOException, ClassNotFoundException
  {
    switch ((int) versionID)
    {
      case 1:
          // At design time, a version 1 step read from a stream that is not a WFObjectInput raises
          // WFConversionNeededException instead of being read.
          if (Beans.isDesignTime() && !(stream instanceof WFObjectInput) ) {
            throw new WFConversionNeededException(
                "Conversion is needed for: " + STEP_NAME);
          }
          else {
            readObjectVersionOne(stream);
          }
        break;
      case 2:
        readObjectVersionTwo(stream);
        break;
      // Any other version reads nothing more from the stream.
      default:
        break;
    }
  }  // end readObjectIncompatibleVersion


  // Step property accessor implementation.
  //
  public String getVarNameField()
  {
    return varNameField;
  }

  public void setVarNameField(String name)
  {
    varNameField = name;
  }

  /**
   * Converts legacy AttachmentMap entries into parallel expressions. A null list gives empty
   * arrays, and a null entry gives two empty expressions. Friendly names are encoded with
   * StringFormat.encode. A variable whose data type is "String" (ignoring case) is wrapped, so
   * "report" becomes "FILE[report]", while other types use the variable name as it is.
   */
  public void setAttachDocsList(Vector attachDocsList) {
    if (attachDocsList == null) {
      names = new TextExpression[0];
      docs = new TextExpression[0];
    } else {
      // Trims only the capacity of the caller's vector; its contents and size are unchanged.
      attachDocsList.trimToSize();
      names = new TextExpression[attachDocsList.size()];
      docs = new TextExpression[attachDocsList.size()];
      for (int i = 0; i < names.length; i++) {
        AttachmentMap att = (AttachmentMap)attachDocsList.elementAt(i);
        if (att == null) {
          names[i] = new TextExpression("");
          docs[i] = new TextExpression("");
        } else {
          String name = att.getFriendlyName();
          if (name == null) {
            name = "";
          } else {
            name = StringFormat.encode(name);
          }
          names[i] = new TextExpression(name);

          String var = att.getLocalVariable();
          if (var == null) {
            var = "";
          } else {
            if ("String".equalsIgnoreCase(att.getDataType())) {
              var = "FILE[" + var + "]";
            }
          }
          docs[i] = new TextExpression(var);
        }
        // Applied to every name, including the empty ones made for null entries.
        names[i].addVetoer(getEmptyStringVetoer());
      }
    }
  }

  // Expression array property sheet accessor methods
  //
  public void setNames(TextExpression[] names) {
    // Stores the caller's array as it is, so the customizer and the step share the same array.
    this.names = names;
  }

  public TextExpression[] getNames() {
    return names;
  }

  public void setDocs(TextExpression[] docs) {
    this.docs = docs;
  }

  public TextExpression[] getDocs() {
    return docs;
  }

  public void convert(WFConverter converter) throws IOException {
    // rename the contact variable with a "_var" suffix
    if (deserializedVersion < 2) {
      try {
        if(varNameField != null && !varNameField.equals("")) {
          converter.removeVar(varNameField);
          String varName = varNameField + "_var";
          converter.addVarExpr(varName,Contact.class.getName());
          varNameField = varName;
        }
      } catch (Exception e){
        // Any failure is rethrown as an IOException carrying the step name and the cause.
        throw new com.cisco.io.IOException("Unable to convert " + STEP_NAME, e);
      }
    }
  }
}    // end class
