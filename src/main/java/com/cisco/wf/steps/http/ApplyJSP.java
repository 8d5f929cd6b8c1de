/*
 * Workflow step that forwards an HTTP contact to a URI path computed from an expression, together
 * with a map of key/value parameters. compile checks that the contact variable exists and that
 * every expression parses, and records problems in the report instead of throwing. preprocess must
 * run before execute: it resolves the contact variable to a context index and prepares the
 * expressions, and it fails if the key and value arrays differ in length. execute finds the
 * contact, evaluates the parameters into a Hashtable, calls forward on the contact's HTTP control
 * channel and returns output point 0. Custom serialization writes version 6 and can read layouts 1
 * to 5 by converting them into the current fields.
 */
package com.cisco.wf.steps.http;

import com.cisco.app.ApplicationTrigger;
import com.cisco.app.WFAppTask;
import com.cisco.channel.ChannelUnsupportedException;
import com.cisco.contact.Contact;
import com.cisco.contact.ContactApplicationTrigger;
import com.cisco.expression.ConstantExpressionValidator;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionException;
import com.cisco.expression.ExpressionValidator;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionContext;
import com.cisco.http.HttpContact;
import com.cisco.http.HttpControlChannel;
import com.cisco.text.StringFormat;
import com.cisco.wfapi.WFContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFConversionNeededException;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.CompilationReport;

import java.beans.Beans;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

public class ApplyJSP extends BaseStep
{
  /**
   * Kept fixed so Java serialization does not reject streams when the class changes; layout
   * changes are handled by the version number that writeObject writes first.
   */
  private static final long serialVersionUID = -1;
  /**
   * Used in the description, in compile errors and trace messages, and as the display name in the
   * BeanInfo.
   */
  static final String STEP_NAME = "Http Forward";
  /**
   * Tracing name registered in preprocess; the customizer also uses it for its log.
   */
  static final String SUBFACILITYNAME = "STEPS_HTTP";

  /**
   * Each validator is created on its first getter call and is then shared by every step instance
   * and by the customizer.
   */
  private static ExpressionValidator uriValidator = null;
  private static ExpressionValidator parmValValidator = null;
  private static ExpressionValidator parmKeyValidator = null;

  /**
   * Validates the URI path as a String-typed expression.
   */
  static ExpressionValidator getURIValidator()
  {
    if (uriValidator == null)
      uriValidator = new ExpressionValidator(String.class,
                                             false, false);
    return uriValidator;
  }

  /**
   * Values may evaluate to any Object, and they are built with a different third flag from the URI
   * validator.
   */
  static ExpressionValidator getParmValValidator()
  {
    if (parmValValidator == null)
      parmValValidator =
          new ExpressionValidator(Object.class, false, true);
    return parmValValidator;
  }

  /**
   * Keys use a constant-expression validator of String type, while values may be any expression.
   */
  static ExpressionValidator getParmKeyValidator()
  {
    if (parmKeyValidator == null)
      parmKeyValidator =
          new ConstantExpressionValidator(String.class);
    return parmKeyValidator;
  }

  /**
   * Element type of the Vector in older serialized layouts; setParams is the only code here that
   * reads it.
   */
  public static class ParamEntry
      implements Serializable
  {
    /**
     * Raw text that setParams passes through StringFormat.encode before it becomes a key
     * expression.
     */
    public String keyword;
    /**
     * Used unchanged as the text of the value expression.
     */
    public String variable;

    public ParamEntry(String keyword, String variable)
    {
      this.keyword = keyword;
      this.variable = variable;
    }
  }

  /**
   * URI path expression
   */
  TextExpression templateExpression = new TextExpression("");

  /**
   * keys of the extra parameters that are passed along with the forward
   * to the target URI path
   */
  TextExpression[] parmKeys = new TextExpression[0];
  /**
   * Parallel to parmKeys: the value at index i belongs to the key at index i. compile reports a
   * length mismatch and preprocess rejects it.
   */
  TextExpression[] parmVals = new TextExpression[0];

  /**
   * Returns the URI path expression.
   */
  public TextExpression getTemplateExpression()
  {
    return templateExpression;
  }

  /**
   * Sets the URI path expression.
   *
   * @param aName the URI path expression
   */
  public void setTemplateExpression(TextExpression aName)
  {
    templateExpression = aName;
  }

  /**
   * This block is for backward compatability to convert a Vector of
   * ParamEntry's to the keys/vals arrays.
   */
  public void setParams(Vector params)
  {
    // A null Vector clears all parameters.
    if (params == null)
    {
      parmKeys = new TextExpression[0];
      parmVals = new TextExpression[0];
    } else
    {
      // Both arrays take the Vector's size, so they always match here. For example, two entries
      // give two keys and two values, and a null field becomes an empty-text expression.
      parmKeys = new TextExpression[params.size()];
      parmVals = new TextExpression[params.size()];
      for (int i = 0; i < params.size(); ++i)
      {
        // Every element must be a ParamEntry; any other type throws ClassCastException.
        ParamEntry p = (ParamEntry) params.elementAt(i);
        if (p.keyword != null)
          parmKeys[i] =
              new TextExpression(StringFormat.encode(p.keyword));
        else parmKeys[i] = new TextExpression("");
        if (p.variable != null)
          parmVals[i] = new TextExpression(p.variable);
        else parmVals[i] = new TextExpression("");
      }
    }
  }

  /**
   * Returns the field array itself, so changes to its elements change the step.
   */
  public TextExpression[] getParmKeys()
  {
    return parmKeys;
  }

  public void setParmKeys(TextExpression[] keys)
  {
    parmKeys = keys;
  }

  public TextExpression[] getParmVals()
  {
    return parmVals;
  }

  /**
   * No length check is made against parmKeys; a mismatch shows up only in compile or preprocess.
   */
  public void setParmVals(TextExpression[] vals)
  {
    parmVals = vals;
  }

  /**
   * Only one output point exists, which is why execute always returns 0.
   */
  public ApplyJSP()
  {
    /**
     * initialize the step with a single output point
     */
    setNumberOfOutputPoints(1);
  }

  /**
   * Step Description.
   */
  public String getDescription()
  {
    // An empty URI falls back to the superclass text; otherwise the step name, the contact
    // variable name and the URI expression's string form are combined.
    if (templateExpression.isEmpty())
      return super.getDescription();
    else
      return STEP_NAME + " (" + contactVarName +
          ", " + templateExpression + ")";
  }

  /**
   * Step Compilation. <p> We verify that the contact variable is defined
   * and that the expressions parse. </p>
   */
  public void compile(CompilationReport report)
  {
    WFContextDefinition context =
        container.getContextDefinition();
    ExpressionContext exprContext =
        new WFExpressionContext(context);

    // "--Triggering Contact--" means the task's triggering contact is used, so only other names
    // need to exist in the context definition.
    if (!contactVarName.equals("--Triggering Contact--") &&
        !context.contains(contactVarName))
    report.addCompileError(
        STEP_NAME + ": Variable '" + contactVarName +
        "' is not defined",
        1);

    try
    {
      // Parse failures are added to the report rather than thrown, so one compile run can list
      // every error.
      templateExpression.parse(exprContext,
                               getURIValidator());
    }
    catch (ExpressionException ee)
    {
      report.addCompileError(
          STEP_NAME + ": Invalid URI Path: " +
          templateExpression, ee, 1);
    }
    // The mismatch is only reported, and the loop below still checks every key.
    if (parmKeys.length != parmVals.length)
      report.addCompileError(
          STEP_NAME +
          ": Number of parameter keys and values mismatch",
          1);
    for (int i = 0; i < parmKeys.length; ++i)
    {
      try
      {
        parmKeys[i].parse(exprContext, getParmKeyValidator());
      }
      catch (ExpressionException e)
      {
        report.addCompileError(STEP_NAME + ": Invalid parameter key: " +
                               parmKeys[i], e,
                               1);
      }

      // Guards against a shorter value array. For example, with 3 keys and 2 values, key 2 is
      // parsed but no value is checked for it; extra values beyond the key count are never parsed.
      if (i < parmVals.length)
      try
      {
        parmVals[i].parse(exprContext, getParmValValidator());
      }
      catch (ExpressionException e)
      {
        report.addCompileError(STEP_NAME +
                               ": Invalid parameter value: " +
                               parmVals[i], e,
                               1);
      }
    }
  }

  /**
   * Step Preprocessing.
   * <p>
   * We validate the parameters.</p>
   *
   * @exception com.cisco.wfapi.WFPreprocessException
   */
  public void preprocess()
      throws WFPreprocessException
  {
    registerTracingService(SUBFACILITYNAME);
    WFContextDefinition ctx =
        container.getContextDefinition();
    ExpressionContext exprContext =
        new WFExpressionContext(ctx);
    ExpressionContext inputContext =
        new WFExpressionContext(ctx, null);

    // -1 tells execute to take the contact from the task's trigger instead of from a context
    // variable.
    if (!contactVarName.equals("--Triggering Contact--"))
      contactVarIndex = preprocessPublic(contactVarName);
    else
      contactVarIndex = -1;
    // Unlike compile, this check is fatal, and it ensures the loop below can index parmVals for
    // every key.
    if (parmKeys.length != parmVals.length)
      throw new WFPreprocessException(
          "Number of parameter keys and values mismatch");
    // Any failure while preparing the expressions is rethrown as WFPreprocessException, keeping
    // its message and cause.
    try
    {
      templateExpression.preprocess(exprContext,
                                    getURIValidator());
      for (int i = 0; i < parmKeys.length; ++i)
      {
        parmKeys[i].preprocess(exprContext,
                               getParmKeyValidator());
        parmVals[i].preprocess(exprContext,
                               getParmValValidator());
      }
    }
    catch (Exception e)
    {
      throw new WFPreprocessException(e.getMessage(), e);
    }
  }

  /**
   * Execute
   *
   * @param task the workflow task
   * @return the success output point index
   * @exception com.cisco.wfapi.WFExecutionException
   */
  public int execute(WFWorkflowTask task)
      throws WFExecutionException
  {
    // The contact comes from the context variable when preprocess set an index; otherwise it comes
    // from the trigger of a WFAppTask. Each failure is traced at level 7 only when that level is
    // enabled, but it is thrown either way.
    WFContext ctx = task.getContext();
    ExpressionContext exprContext = new WFExpressionContext(ctx);

    Contact contact = null;
    if ((contactVarIndex != -1) &&
          !contactVarName.equals("--Triggering Contact--"))
    {
      // Reads by the index that preprocess resolved, so preprocess must have run on this step
      // first.
      Object obj = ctx.getValue(contactVarIndex);

      if (obj == null)
      {
        String msg = "Task:" + task.getID() +
                     " HTTPForward: Contact object is NULL";
        if (getTracingLog().isEnabled(7))
        {
          getTracingLog().trace(msg);
        }
       throw new WFExecutionException(msg);
      }

      // A non-null value of the wrong type is rejected before the cast below.
      if (!(obj instanceof Contact))
      {
        String msg = "Task: " + task.getID() +
                     " HTTPForward: " + contactVarName +
                     ", is not an instance of Contact.";
        if (getTracingLog().isEnabled(7))
          getTracingLog().trace(msg);
        throw new WFExecutionException(msg);
      }
      contact = (Contact) obj;
    } else if (task instanceof WFAppTask)
    {
      // Only a ContactApplicationTrigger carries a contact; any other trigger fails the step.
      ApplicationTrigger trigger = ((WFAppTask) task).
                                   getTrigger();
      if (!(trigger instanceof ContactApplicationTrigger))
      {
        if(getTracingLog().isEnabled(7))
        getTracingLog().trace("Task:" + task.getID() + " " +
                         STEP_NAME + ": " +
                         "HTTP Contact is invalid");
        throw new WFExecutionException("Task:" + task.getID() + " " +
                                       STEP_NAME + ": " +
                                       "HTTP Contact is invalid");
      }
      contact = ((ContactApplicationTrigger)
                 trigger).getContact();
    } else
    {
      if (getTracingLog().isEnabled(7))
        getTracingLog().trace("Task:" + task.getID() + " " +
                         STEP_NAME + ": " +
                         "Task is not a WFAppTask");
      throw new WFExecutionException("Task:" + task.getID() + " " +
                                     STEP_NAME + ": " +
                                     "Task is not a WFAppTask");
    }
    // Applies to both branches above. A null contact returned by the trigger also fails here,
    // because instanceof is false for null.
    if (!(contact instanceof HttpContact))
    {
      String msg = "Task:" + task.getID() + " " +
                   STEP_NAME + ": contact is not an HttpContact.";
      if (getTracingLog().isEnabled(7))
        getTracingLog().trace(msg);
      throw new WFExecutionException(msg);
    }

    // The channel is looked up by class on the contact; a null result ends the step with
    // ChannelUnsupportedException instead of WFExecutionException.
    HttpControlChannel channel = (HttpControlChannel) contact.getChannel(HttpControlChannel.class);

    if (channel == null)
        throw new ChannelUnsupportedException("no http control channel");

    // Hashtable rejects null keys and values, so both are checked before put. If two keys evaluate
    // to the same string, the later value replaces the earlier one.
    Hashtable out_params = new Hashtable();
    for (int i=0; i<parmKeys.length; i++)
    {
      // The cast relies on the key validator's String type.
      String key = (String)parmKeys[i].evaluate(exprContext);
      if (key == null)
      {
        throw new WFExecutionException("invalid null parameter key");
      }
      Object val = parmVals[i].evaluate(exprContext);
      if (val == null)
      {
        String msg = "Task:" + task.getID() + " " + STEP_NAME +
                     ": invalid null parameter value for key " + key;
        if (getTracingLog().isEnabled(7))
          getTracingLog().trace(msg);
        throw new WFExecutionException(msg);
      }
      out_params.put(key, val);
    }
    // The URI is evaluated after the parameters, so a bad parameter is reported before a bad URI
    // path.
    String obj = (String)templateExpression.evaluate(exprContext);
    if (obj == null)
    {
      if (getTracingLog().isEnabled(7))
        getTracingLog().trace("Task: " + task.getID() + ", " +
                         STEP_NAME + ": URI path is invalid");
      throw new WFExecutionException("Task: " + task.getID() + ", " +
                                     STEP_NAME + ": URI path is invalid");
    }
    // Sends the evaluated path and parameter map; afterwards the step always leaves through its
    // single output point.
    channel.forward(obj, out_params);

    return 0;
  }

  private void readObject(java.io.ObjectInputStream in)
      throws java.io.IOException, ClassNotFoundException
  {
    // The stream starts with the version long written by writeObject; only version 6 uses the
    // current layout.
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


  private void writeObject(java.io.ObjectOutputStream out)
      throws java.io.IOException
  {
    // The write order here (version, then template, keys, values) must match
    // readObjectCurrentVersion.
    out.writeLong(getVersionID());
    writeObjectCurrentVersion(out);
  }


  private long getVersionID()
  {
    // When writeObjectCurrentVersion changes, this number must change, and the old layout needs a
    // case in readObjectIncompatibleVersion.
    return 6;
  }

  private void readObjectCurrentVersion(java.io.ObjectInputStream stream)
      throws java.io.IOException, ClassNotFoundException
  {
    // Reads in the same order that writeObjectCurrentVersion writes.
    templateExpression = (TextExpression) stream.readObject();
    parmKeys = (TextExpression[]) stream.readObject();
    parmVals = (TextExpression[]) stream.readObject();
  }

  /**
   * Version 5 stored the template expression followed by a Vector of ParamEntry, which setParams
   * converts into the two arrays.
   */
  private void readObjectVersionFive(java.io.ObjectInputStream stream)
      throws java.io.IOException, ClassNotFoundException
  {
    templateExpression = (TextExpression) stream.readObject();
    setParams((Vector) stream.readObject());
  }

  private void readObjectVersionFour(java.io.ObjectInputStream stream)
      throws java.io.IOException, ClassNotFoundException
  {
    //get name
    templateExpression = (TextExpression) stream.readObject();
    setParams((Vector) stream.readObject());
    // A "FILE[...]" template is turned into a string-literal path. For example, FILE[pages\a.jsp]
    // is cut to pages\a.jsp, backslashes become slashes to give pages/a.jsp, a leading slash gives
    // /pages/a.jsp, and the result is wrapped in double quotes as the expression text.
    String s = templateExpression.getText();
    if (s.startsWith("FILE[") && s.endsWith("]"))
    {
      s = s.substring(5, s.length() - 1).replace('\\', '/');
      if (!s.startsWith("/"))
        s = '/' + s;
      templateExpression = new TextExpression("\"" + s + "\"");
    }
    else
    {
      // Empty text passes unchanged. Other text is kept at design time so the editor can open the
      // step, but at run time it throws WFConversionNeededException.
      if (!s.equals("") && !Beans.isDesignTime())
        throw new WFConversionNeededException(
                      "Invalid step '" + STEP_NAME + "'; please re-open in the " +
                      "editor and convert the URI path '" +
                      templateExpression.getText() +
                      "' into a string expression referencing a " +
                      "file in the webapps folder of the document repository");
    }
  }

  private void readObjectVersionThree(java.io.ObjectInputStream stream)
  throws java.io.IOException, ClassNotFoundException
  {
    //get name
    String templateName = (String) stream.readObject();
    // Version 3 stored the template as a plain String name, which is encoded into an expression.
    setParams((Vector) stream.readObject());

    if (templateName != null)
     templateExpression = new TextExpression(StringFormat.encode(templateName));
    else templateExpression = new TextExpression("");
  }

  private void readObjectVersionTwo(java.io.ObjectInputStream stream)
      throws java.io.IOException, ClassNotFoundException
  {
    //get name
    String templateName = (String) stream.readObject();
    setParams((Vector) stream.readObject());
    // Only version 2 also stored the contact variable name, right after the parameter Vector.
    contactVarName = (String) stream.readObject();

    if (templateName != null)
     templateExpression = new TextExpression(StringFormat.encode(templateName));
    else templateExpression = new TextExpression("");
  }

  private void readObjectVersionOne(java.io.ObjectInputStream stream)
      throws java.io.IOException, ClassNotFoundException
  {
    String templateName = (String) stream.readObject();
    setParams((Vector) stream.readObject());

    // An empty name becomes an empty expression directly, without going through
    // StringFormat.encode.
    if ((templateName != null) && (!templateName.equals("")))
     templateExpression = new TextExpression(StringFormat.encode(templateName));
    else templateExpression = new TextExpression("");
  }

  private void writeObjectCurrentVersion(java.io.ObjectOutputStream stream)
      throws java.io.IOException
  {
    stream.writeObject(templateExpression);
    stream.writeObject(parmKeys);
    stream.writeObject(parmVals);
  }


  private void readObjectIncompatibleVersion(long versionID,
                                             java.io.ObjectInputStream stream)
      throws java.io.IOException, ClassNotFoundException
  {
    // Handles layouts 1 to 5 only; 6 never reaches this method, and any other number fails with
    // IOException.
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

      case 4:
        readObjectVersionFour(stream);
        break;

      case 5:
        readObjectVersionFive(stream);
        break;

      default:
        throw new IOException("unsupported version format: " + versionID);
    }
  }
}
