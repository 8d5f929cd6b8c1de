/*
 * Sends an HTTP redirect to a URL computed from a text expression, on the task's triggering
 * contact or on a contact held in a workflow variable. compile checks the variable name and parses
 * the URL into a report. preprocess prepares the expression and resolves the variable to an index;
 * it must run before execute, which reads that index. execute evaluates the URL, finds the
 * contact, requires an HttpContact with an HTTP control channel, and calls redirect on it.
 * Serialization writes a version number first so streams from versions 1 to 3 can still be read.
 */
package com.cisco.wf.steps.http;

import com.cisco.app.ApplicationTrigger;
import com.cisco.app.WFAppTask;
import com.cisco.channel.ChannelUnsupportedException;
import com.cisco.contact.Contact;
import com.cisco.contact.ContactApplicationTrigger;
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
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.CompilationReport;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class RedirectStep extends BaseStep
{
  private static final long serialVersionUID = -9214936998186464289L;
  private static ExpressionValidator stringValidator = null;
  static final String STEP_NAME = "Http Redirect";
  static final String SUBFACILITYNAME = "STEPS_HTTP";

  /**
   * Builds the String-typed validator on the first call and reuses it after that.
   * RedirectStepCustomizer calls this too, so the editor and the step check the URL with the same
   * validator.
   */
  static ExpressionValidator getStringValidator()
  {
    if (stringValidator == null)
      stringValidator = new ExpressionValidator(String.class, false, true);
    return stringValidator;
  }

  /**
   * Starts as an empty expression rather than null, which getDescription relies on when it calls
   * isEmpty.
   */
  private TextExpression urlExpression = new TextExpression("");
  private static final long CURRENT_VERSION = 4L;

  public RedirectStep()
  {
    setNumberOfOutputPoints(1);
  }

  public void compile(CompilationReport report)
  {
    WFContextDefinition context = this.container.getContextDefinition();
    ExpressionContext exprContext = new WFExpressionContext(context);

    // The sentinel name "--Triggering Contact--" means the task's own contact and is never looked
    // up in the context, so only other names must be defined variables.
    if ((!this.contactVarName.equals("--Triggering Contact--")) && (!context.contains(this.contactVarName)))
    {
      report.addCompileError("Http Redirect: contact variable '" + this.contactVarName + "' is not defined", 1);
    }

    // Both checks run independently, so one compile can report the undefined variable and the bad
    // URL together.
    try
    {
      this.urlExpression.parse(exprContext, getStringValidator());
    } catch (ExpressionException ee) {
      report.addCompileError("Http Redirect: Invalid url: " + this.urlExpression, ee, 1);
    }
  }

  public void preprocess() throws WFPreprocessException
  {
    registerTracingService("STEPS_HTTP");

    WFContextDefinition context = this.container.getContextDefinition();
    ExpressionContext exprContext = new WFExpressionContext(context);

    try
    {
      // Any failure here, not only an ExpressionException, is rethrown as WFPreprocessException
      // with the original kept as its cause.
      this.urlExpression.preprocess(exprContext, getStringValidator());
    }
    catch (Exception e) {
      throw new WFPreprocessException(e.getMessage(), e);
    }

    // A value of -1 marks the triggering contact, and execute tests for it before it reads the
    // context.
    if (!this.contactVarName.equals("--Triggering Contact--"))
    {
      this.contactVarIndex = preprocessPublic(this.contactVarName);
    }
    else
      this.contactVarIndex = -1;
  }

  public int execute(WFWorkflowTask task)
    throws WFExecutionException
  {
    Object obj;
    WFContext context = task.getContext();
    ExpressionContext exprContext = new WFExpressionContext(context);

    // The URL is evaluated before the contact is looked up, so an expression failure surfaces even
    // when the contact would also be invalid.
    String URL = (String)this.urlExpression.evaluate(exprContext);

    Contact contact = null;

    // Both conditions must hold for the contact to come from a variable. If either fails, the
    // contact comes from the task's trigger instead.
    if ((this.contactVarIndex != -1) && (!this.contactVarName.equals("--Triggering Contact--")))
    {
      obj = context.getValue(this.contactVarIndex);
      // A variable that is null or holds a non-Contact value ends the step with
      // WFExecutionException, traced first when level 7 is enabled.
      if (obj == null)
      {
        String msg = "Task:" + task.getID() + " HttpRedirect: Contact object is NULL";

        if (getTracingLog().isEnabled(7)) {
          getTracingLog().trace(msg);
        }
        throw new WFExecutionException(msg);
      }

      if (!(obj instanceof Contact))
      {
        String msg = "Task: " + task.getID() + " HttpRedirect: " + this.contactVarName + ", is not an instance of Contact.";

        if (getTracingLog().isEnabled(7)) {
          getTracingLog().trace(msg);
        }
        throw new WFExecutionException(msg);
      }
      contact = (Contact)obj;
    }
    else
    {
      // Only an application task whose trigger is a ContactApplicationTrigger can supply a
      // contact. Any other task or trigger type ends the step with WFExecutionException.
      if ((task instanceof WFAppTask))
      {
        ApplicationTrigger appTrigger = ((WFAppTask)task).getTrigger();

        if ((appTrigger instanceof ContactApplicationTrigger))
        {
          contact = ((ContactApplicationTrigger)appTrigger).getContact();
        }
        else
        {
          if (getTracingLog().isEnabled(7)) {
            getTracingLog().trace("Task:" + task.getID() + " " + "Http Redirect" + ": HTTP Contact is invalid");
          }

          throw new WFExecutionException("Task:" + task.getID() + " " + "Http Redirect" + ": HTTP Contact is invalid");
        }
      }
      else
      {
        if (getTracingLog().isEnabled(7)) {
          getTracingLog().trace("Task:" + task.getID() + " " + "Http Redirect" + ": Task is not a WFAppTask");
        }

        throw new WFExecutionException("Task:" + task.getID() + " " + "Http Redirect" + ": Task is not a WFAppTask");
      }
    }

    // Checks the contact from either path. The instanceof test also rejects a null contact
    // returned by the trigger.
    if (!(contact instanceof HttpContact))
    {
      String msg = "Task:" + task.getID() + " " + "Http Redirect" + ": contact is not an HttpContact.";

      if (getTracingLog().isEnabled(7)) {
        getTracingLog().trace(msg);
      }
      throw new WFExecutionException(msg);
    }

    HttpControlChannel channel = (HttpControlChannel)contact.getChannel(HttpControlChannel.class);

    // A contact without an HTTP control channel fails with ChannelUnsupportedException rather than
    // WFExecutionException.
    if (channel == null) {
      throw new ChannelUnsupportedException("no http control channel");
    }

    obj = URL;
    channel.redirect((String)obj);

    if (getTracingLog().isEnabled(7)) {
      getTracingLog().trace("Http Redirect(" + URL + ") Task: " + task.getID());
    }
    return 0;
  }

  public TextExpression getUrlExpression() {
    return this.urlExpression;
  }

  public void setUrlExpression(TextExpression expression) {
    this.urlExpression = expression;
  }

  /**
   * With variable req and a non-empty URL this gives "Http Redirect (req to X)", where X is the
   * expression's string form. An empty URL falls back to the superclass text.
   */
  public String getDescription()
  {
    if (this.urlExpression.isEmpty()) {
      return super.getDescription();
    }
    return "Http Redirect (" + this.contactVarName + " to " + this.urlExpression + ")";
  }

  /**
   * The stream holds a long version followed by that version's fields. A match with getVersionID
   * uses the current reader, and any other number goes to the per-version readers.
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
  {
    long objectVersion = in.readLong();
    if (objectVersion == getVersionID())
      readObjectCurrentVersion(in);
    else
      readObjectIncompatibleVersion(objectVersion, in);
  }

  private void writeObject(ObjectOutputStream out)
    throws IOException
  {
    // The version is written before the fields because readObject reads it first to choose the
    // layout.
    out.writeLong(getVersionID());
    writeObjectCurrentVersion(out);
  }

  private long getVersionID() {
    return 4L;
  }

  /**
   * Reads contactVarName and then the TextExpression, in the order writeObjectCurrentVersion wrote
   * them. A null expression becomes an empty one, so later calls on it have an object.
   */
  private void readObjectCurrentVersion(ObjectInputStream stream) throws IOException, ClassNotFoundException
  {
    this.contactVarName = ((String)stream.readObject());

    this.urlExpression = ((TextExpression)stream.readObject());
    if (this.urlExpression == null)
      this.urlExpression = new TextExpression("");
  }

  private void readObjectVersionThree(ObjectInputStream stream)
    throws IOException, ClassNotFoundException
  {
    this.contactVarName = ((String)stream.readObject());

    // Version 3 stored the URL as formula text, which is wrapped in a new TextExpression here.
    String urlFormula = (String)stream.readObject();
    if (urlFormula != null)
      this.urlExpression = new TextExpression(urlFormula);
    else
      this.urlExpression = new TextExpression("");
  }

  private void readObjectVersionTwo(ObjectInputStream stream)
    throws IOException, ClassNotFoundException
  {
    int URLValueType = ((Integer)stream.readObject()).intValue();

    String URLManual = (String)stream.readObject();
    String URLVar = (String)stream.readObject();
    // Versions 1 and 2 have no contact field, so the step is set to the triggering contact.
    this.contactVarName = "--Triggering Contact--";

    String urlFormula = null;
    // A manual URL is quoted into a string literal, so abc becomes "abc". Otherwise the stored
    // variable text is used as the formula, and a null formula leaves an empty expression.
    if (URLValueType == VALUE_MANUAL) {
      if (URLManual != null)
        urlFormula = "\"" + URLManual + "\"";
    }
    else {
      urlFormula = URLVar;
    }
    if (urlFormula != null)
      this.urlExpression = new TextExpression(urlFormula);
    else
      this.urlExpression = new TextExpression("");
  }

  /**
   * Reads the same three fields as version 2 and converts them the same way.
   */
  private void readObjectVersionOne(ObjectInputStream stream)
    throws IOException, ClassNotFoundException
  {
    int URLValueType = ((Integer)stream.readObject()).intValue();

    String URLManual = (String)stream.readObject();
    String URLVar = (String)stream.readObject();
    this.contactVarName = "--Triggering Contact--";

    String urlFormula = null;
    if (URLValueType == VALUE_MANUAL) {
      if (URLManual != null)
        urlFormula = "\"" + URLManual + "\"";
    }
    else {
      urlFormula = URLVar;
    }
    if (urlFormula != null)
      this.urlExpression = new TextExpression(urlFormula);
    else
      this.urlExpression = new TextExpression("");
  }

  private void writeObjectCurrentVersion(ObjectOutputStream stream)
    throws IOException
  {
    stream.writeObject(this.contactVarName);

    stream.writeObject(this.urlExpression);
  }

  private void readObjectIncompatibleVersion(long versionID, ObjectInputStream stream) throws IOException, ClassNotFoundException
  {
    // Any version other than 1, 2 or 3 reads nothing from the stream.
    switch ((int)versionID)
    {
    case 1:
      readObjectVersionOne(stream);
      break;
    case 2:
      readObjectVersionTwo(stream);
      break;
    case 3:
      readObjectVersionThree(stream);
    }
  }
}
