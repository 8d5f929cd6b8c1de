/*
 * Reads an HTTP servlet request from a contact and copies chosen headers, query or form
 * parameters, cookies and fourteen fixed CGI-style request properties into workflow variables.
 * Configuration is held as parallel arrays of name and variable expressions, filled either by the
 * Vector-based setList* methods or by the array setters. compile reports every problem to a
 * report, preprocess binds the contact variable and every expression and throws on mismatched
 * lengths, and execute evaluates the names against the live request and assigns the results. The
 * contact comes from a named workflow variable or, when the sentinel name is set, from the task's
 * trigger. Custom serialization writes a version number before the arrays and rebuilds older
 * layouts through the setList* methods.
 */
package com.cisco.wf.steps.http;

import com.cisco.app.ApplicationTrigger;
import com.cisco.app.WFAppTask;
import com.cisco.contact.Contact;
import com.cisco.contact.ContactApplicationTrigger;
import com.cisco.expression.ConstantExpressionValidator;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionDecoder;
import com.cisco.expression.ExpressionException;
import com.cisco.expression.ExpressionValidator;
import com.cisco.expression.ExpressionVetoer;
import com.cisco.expression.Modifiable;
import com.cisco.expression.ModifiableExpressionValidator;
import com.cisco.expression.StringLengthExpressionVetoer;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionContext;
import com.cisco.http.HttpContact;
import com.cisco.text.StringFormat;
import com.cisco.wfapi.WFContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.CompilationReport;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Workflow step with one output point that needs preprocess to run before execute, because execute
 * relies on contactVarIndex and on every expression having been preprocessed so that getResult()
 * yields the target variable.
 */
public class GetHttpHeaderStep extends BaseStep
{
  /**
   * Fixed stream identity for Java serialization; the field layout itself is controlled by
   * CURRENT_VERSION and the private readObject/writeObject pair below.
   */
  private static final long serialVersionUID = 4030872173387841459L;

  // Static fields
  static final String STEP_NAME = "Get Http Contact Info";

  // Define service names
  static final String SUBFACILITYNAME = "STEPS_HTTP";

  /**
   * Written as the first long of every serialized step; readObject compares it against the
   * stream's value to choose between readObjectCurrentVersion and the per-version readers, so
   * raising it needs a case for the old value in readObjectIncompatibleVersion.
   */
  private static final long CURRENT_VERSION = 5L;

  // Names of the CGI environment variables
  private static String ENVIRONMENT_SERVER_NAME = "SERVER_NAME";
  private static String ENVIRONMENT_SERVER_PROTOCOL = "SERVER_PROTOCOL";
  private static String ENVIRONMENT_SERVER_PORT = "SERVER_PORT";
  private static String ENVIRONMENT_REQUEST_METHOD = "REQUEST_METHOD";
  private static String ENVIRONMENT_PATH_INFO = "PATH_INFO";
  private static String ENVIRONMENT_PATH_TRANSLATED = "PATH_TRANSLATED";
  private static String ENVIRONMENT_SCRIPT_NAME = "SCRIPT_NAME";
  private static String ENVIRONMENT_QUERY_STRING = "QUERY_STRING";
  private static String ENVIRONMENT_REMOTE_HOST = "REMOTE_HOST";
  private static String ENVIRONMENT_REMOTE_ADDR = "REMOTE_ADDR";
  private static String ENVIRONMENT_AUTH_TYPE = "AUTH_TYPE";
  private static String ENVIRONMENT_REMOTE_USER = "REMOTE_USER";
  private static String ENVIRONMENT_CONTENT_TYPE = "CONTENT_TYPE";
  private static String ENVIRONMENT_CONTENT_LENGTH = "CONTENT_LENGTH";
  /**
   * Indexes shared by ENV_NAMES, envVars and the array from getEnvVarValidator, so all three must
   * keep the same order; for example, index 2 is SERVER_PORT in ENV_NAMES, is validated as an
   * integer and receives getServerPort() in execute.
   */
  static final int SERVER_NAME_ENV = 0;
  static final int SERVER_PROTOCOL_ENV = 1;
  static final int SERVER_PORT_ENV = 2;
  static final int REQUEST_METHOD_ENV = 3;
  static final int PATH_INFO_ENV = 4;
  static final int PATH_TRANSLATED_ENV = 5;
  static final int SCRIPT_NAME_ENV = 6;
  static final int QUERY_STRING_ENV = 7;
  static final int REMOTE_HOST_ENV = 8;
  static final int REMOTE_ADDR_ENV = 9;
  static final int AUTH_TYPE_ENV = 10;
  static final int REMOTE_USER_ENV = 11;
  static final int CONTENT_TYPE_ENV = 12;
  static final int CONTENT_LENGTH_ENV = 13;
  /**
   * Labels used in compile errors and getDescription, looked up by the index constants above; its
   * length of 14 also sets the size of the array built by setListEnvironmentVariable.
   */
  static final String[] ENV_NAMES = { ENVIRONMENT_SERVER_NAME, ENVIRONMENT_SERVER_PROTOCOL, ENVIRONMENT_SERVER_PORT, ENVIRONMENT_REQUEST_METHOD, ENVIRONMENT_PATH_INFO, ENVIRONMENT_PATH_TRANSLATED, ENVIRONMENT_SCRIPT_NAME, ENVIRONMENT_QUERY_STRING, ENVIRONMENT_REMOTE_HOST, ENVIRONMENT_REMOTE_ADDR, ENVIRONMENT_AUTH_TYPE, ENVIRONMENT_REMOTE_USER, ENVIRONMENT_CONTENT_TYPE, ENVIRONMENT_CONTENT_LENGTH };

  // Private variables
  private static ExpressionValidator strDecVarValidator = null;
  /**
   * These validators and the vetoer are built on first use by the static getters below and then
   * shared by every instance of the step.
   */
  private static ExpressionValidator strVarValidator = null;
  private static ExpressionValidator intVarValidator = null;
  private static ExpressionValidator envVarValidators[] = null;
  private static ExpressionValidator nameValidator = null;
  private static ExpressionVetoer nameVetoer = null;

  /**
   * Validator used for header, parameter and cookie name expressions in both compile and
   * preprocess.
   */
  static ExpressionValidator getNameValidator() {
    if (nameValidator == null)
      nameValidator = new ConstantExpressionValidator(java.lang.String.class);
    return nameValidator;
  }

  /**
   * Built with bounds 1 and Integer.MAX_VALUE; the setList* methods attach it to every name
   * expression they create, including the empty ones they make for null entries.
   */
  static ExpressionVetoer getNameVetoer() {
    if (nameVetoer == null)
      nameVetoer = new StringLengthExpressionVetoer(1,Integer.MAX_VALUE);
    return nameVetoer;
  }

  /**
   * Modifiable String validator that getEnvVarValidator assigns to the string-valued environment
   * slots.
   */
  static ExpressionValidator getStrVarValidator() {
    if (strVarValidator == null)
      strVarValidator = new ModifiableExpressionValidator(java.lang.String.class);
    return strVarValidator;
  }

  /**
   * Modifiable Integer validator that getEnvVarValidator assigns to the SERVER_PORT and
   * CONTENT_LENGTH slots.
   */
  static ExpressionValidator getIntVarValidator() {
    if (intVarValidator == null)
      intVarValidator = new ModifiableExpressionValidator(java.lang.Integer.class);
    return intVarValidator;
  }

  /**
   * Applied to every variable expression (header, parameter, cookie and environment) in compile
   * and preprocess; because the variable must be modifiable, execute can cast getResult() to
   * Modifiable and assign to it.
   */
  static ExpressionValidator getStrDecVarValidator() {
    if (strDecVarValidator == null)
      strDecVarValidator = new ModifiableExpressionValidator(new ExpressionDecoder(java.lang.String.class));
    return strDecVarValidator;
  }

  /**
   * Builds one validator per environment slot in ENV_NAMES order; SERVER_PORT and CONTENT_LENGTH
   * get the Integer validator, matching the int values that execute takes from getServerPort and
   * getContentLength.
   */
  static ExpressionValidator[] getEnvVarValidator() {
    if (envVarValidators == null) {
      ExpressionValidator strValidator = getStrVarValidator();
      ExpressionValidator intValidator = getIntVarValidator();
      envVarValidators = new ExpressionValidator[] {
        strValidator, strValidator, intValidator, strValidator,            // SERVER_NAME,SERVER_PROTOCOL,SERVER_PORT,REQUEST_METHOD
        strValidator, strValidator, strValidator, strValidator,            // PATH_INFO,PATH_TRANSLATED,SCRIPT_NAME,QUERY_STRING
        strValidator, strValidator, strValidator, strValidator,            // REMOTE_HOST,REMOTE_ADDR,AUTH_TYPE,REMOTE_USER
        strValidator, intValidator                                         // CONTENT_TYPE,CONTENT_LENGTH
      };
    }
    return envVarValidators;
  }

  // Instance variables
  private TextExpression[] headerNames = new TextExpression[0];
  /**
   * Paired with headerNames by index: the request header named by headerNames[i] goes into the
   * variable headerVars[i], and parm* and cookie* follow the same pairing. All of these arrays
   * start empty, so a new step extracts nothing.
   */
  private TextExpression[] headerVars = new TextExpression[0];
  private TextExpression[] parmNames = new TextExpression[0];
  private TextExpression[] parmVars = new TextExpression[0];
  private TextExpression[] cookieNames = new TextExpression[0];
  private TextExpression[] cookieVars = new TextExpression[0];
  /**
   * One variable expression per ENV_NAMES slot, all empty to begin with; execute checks each
   * slot's getResult() for null before assigning to it.
   */
  private TextExpression[] envVars = new TextExpression[] {
    new TextExpression(""),// ENVIRONMENT_SERVER_NAME
    new TextExpression(""),// ENVIRONMENT_SERVER_PROTOCOL
    new TextExpression(""),// ENVIRONMENT_SERVER_PORT
    new TextExpression(""),// ENVIRONMENT_REQUEST_METHOD
    new TextExpression(""),// ENVIRONMENT_PATH_INFO
    new TextExpression(""),// ENVIRONMENT_PATH_TRANSLATED
    new TextExpression(""),// ENVIRONMENT_SCRIPT_NAME
    new TextExpression(""),// ENVIRONMENT_QUERY_STRING
    new TextExpression(""),// ENVIRONMENT_REMOTE_HOST
    new TextExpression(""),// ENVIRONMENT_REMOTE_ADDR
    new TextExpression(""),// ENVIRONMENT_AUTH_TYPE
    new TextExpression(""),// ENVIRONMENT_REMOTE_USER
    new TextExpression(""),// ENVIRONMENT_CONTENT_TYPE
    new TextExpression(""),// ENVIRONMENT_CONTENT_LENGTH
  };

  /**
   * Compared case-insensitively with request.getMethod() to decide whether parameters are parsed
   * from the raw query string.
   */
  private final static String GET = "GET" ;

  /**
   * Declares the single output point; every successful path through execute returns 0.
   */
  public GetHttpHeaderStep() {
    super();
    setNumberOfOutputPoints(1);
  }
  //
  // property contactVarName is inherited from BaseStep
  //

  public void setListHeader(Vector value) {
    // Rebuilds headerNames from a Vector of raw strings. Each non-null name is passed through
    // StringFormat.encode before it is wrapped, a null entry becomes an empty expression, and
    // every entry gets the name vetoer; a null Vector clears the list. headerVars is not touched,
    // so callers must give both lists the same length, or compile and preprocess will report a
    // mismatch.
    String name;
    if (value == null)
      headerNames = new TextExpression[0];
    else {
      headerNames = new TextExpression[value.size()];
      for (int i = 0; i < headerNames.length; ++i) {
        name = (String)value.elementAt(i);
        if (name != null)
          headerNames[i] = new TextExpression(StringFormat.encode(name));
        else
          headerNames[i] = new TextExpression("");
        headerNames[i].addVetoer(getNameVetoer());
      }
    }
  }

  /**
   * Stores the array as given, with no encoding and no vetoer, unlike setListHeader.
   */
  public void setHeaderNames(TextExpression[] names) {
    headerNames = names;
  }

  public TextExpression[] getHeaderNames() {
    return headerNames;
  }

  public void setListVariable(Vector value) {
    // Variable names are wrapped without encoding and get no vetoer; a null entry becomes an empty
    // expression and a null Vector empties the list.
    String var;
    if (value == null)
      headerVars = new TextExpression[0];
    else {
      headerVars = new TextExpression[value.size()];
      for (int i = 0; i < headerVars.length; ++i) {
        var = (String)value.elementAt(i);
        if (var != null)
          headerVars[i] = new TextExpression(var);
        else
          headerVars[i] = new TextExpression("");
      }
    }
  }

  public void setHeaderVars(TextExpression[] vars) {
    headerVars = vars;
  }

  public TextExpression[] getHeaderVars() {
    return headerVars;
  }

  public void setListParameter(Vector value) {
    // Follows the same rules as setListHeader, for the request parameter names paired by index
    // with parmVars.
    String name;
    if (value == null)
      parmNames = new TextExpression[0];
    else {
      parmNames = new TextExpression[value.size()];
      for (int i = 0; i < parmNames.length; ++i) {
        name = (String)value.elementAt(i);
        if (name != null)
          parmNames[i] = new TextExpression(StringFormat.encode(name));
        else
          parmNames[i] = new TextExpression("");
        parmNames[i].addVetoer(getNameVetoer());
      }
    }
  }

  /**
   * Stores the array as given, with no encoding or vetoer.
   */
  public void setParmNames(TextExpression[] names) {
    parmNames = names;
  }

  public TextExpression[] getParmNames() {
    return parmNames;
  }

  public void setListParameterVariable(Vector value) {
    // Follows the same rules as setListVariable, building the targets for parmNames.
    String var;
    if (value == null)
      parmVars = new TextExpression[0];
    else {
      parmVars = new TextExpression[value.size()];
      for (int i = 0; i < parmVars.length; ++i) {
        var = (String)value.elementAt(i);
        if (var != null)
          parmVars[i] = new TextExpression(var);
        else
          parmVars[i] = new TextExpression("");
      }
    }
  }

  public void setParmVars(TextExpression[] vars) {
    parmVars = vars;
  }

  public TextExpression[] getParmVars() {
    return parmVars;
  }

  public void setListCookieName(Vector value) {
    // Follows the same rules as setListHeader for cookie names alone; it is used when reading
    // version-one streams, which kept names and variables in separate Vectors.
    String name;
    if (value == null)
      cookieNames = new TextExpression[0];
    else {
      cookieNames = new TextExpression[value.size()];
      for (int i = 0; i < cookieNames.length; ++i) {
        name = (String)value.elementAt(i);
        if (name != null)
          cookieNames[i] = new TextExpression(StringFormat.encode(name));
        else
          cookieNames[i] = new TextExpression("");
        cookieNames[i].addVetoer(getNameVetoer());
      }
    }
  }

  public void setListCookieVariable(Vector value) {
    // Follows the same rules as setListVariable for cookie targets alone; it is the counterpart of
    // setListCookieName.
    String var;
    if (value == null)
      cookieVars = new TextExpression[0];
    else {
      cookieVars = new TextExpression[value.size()];
      for (int i = 0; i < cookieVars.length; ++i) {
        var = (String)value.elementAt(i);
        if (var != null)
          cookieVars[i] = new TextExpression(var);
        else
          cookieVars[i] = new TextExpression("");
      }
    }
  }

  public void setListCookie(Vector value) {
    // Fills both cookie arrays from one Vector of MyCookie objects, so the two always end up the
    // same length. The cookie's name is encoded and vetoed like the other names, while its value
    // field is taken as the target variable expression. For example, a MyCookie with name "sid"
    // and value "sessVar" maps the request cookie sid into sessVar. A null element gives an empty
    // name and an empty variable at that index.
    String var;
    String name;
    if (value == null) {
      cookieNames = new TextExpression[0];
      cookieVars = new TextExpression[0];
    }
    else {
      MyCookie cookie;
      cookieNames = new TextExpression[value.size()];
      cookieVars = new TextExpression[value.size()];
      for (int i = 0; i < cookieNames.length; ++i) {
        cookie = (MyCookie)value.elementAt(i);
        if (cookie != null) {
          name = cookie.getName();
          if (name != null)
            cookieNames[i] = new TextExpression(StringFormat.encode(name));
          else
            cookieNames[i] = new TextExpression("");
          var = cookie.getValue();
          if (var != null)
            cookieVars[i] = new TextExpression(var);
          else
            cookieVars[i] = new TextExpression("");
        }
        else {
          cookieNames[i] = new TextExpression("");
          cookieVars[i] = new TextExpression("");
        }
        cookieNames[i].addVetoer(getNameVetoer());
      }
    }
  }

  /**
   * Stores the array as given; cookieVars is set separately, and compile and preprocess check that
   * the lengths match.
   */
  public void setCookieNames(TextExpression[] names) {
    cookieNames = names;
  }

  public TextExpression[] getCookieNames() {
    return cookieNames;
  }

  public void setCookieVars(TextExpression[] vars) {
    cookieVars = vars;
  }

  public TextExpression[] getCookieVars() {
    return cookieVars;
  }

  public void setListEnvironmentVariable(Vector value) {
    // Always produces exactly ENV_NAMES.length expressions, whatever the Vector's size: missing
    // trailing entries and nulls become empty, and entries beyond the fourteenth are ignored. For
    // example, a Vector of 3 strings sets SERVER_NAME, SERVER_PROTOCOL and SERVER_PORT and leaves
    // the other 11 empty.
    String var;
    if (value == null) {
      envVars = new TextExpression[ENV_NAMES.length];
      for (int i = 0; i < envVars.length; ++i)
        envVars[i] = new TextExpression("");
    }
    else {
      envVars = new TextExpression[ENV_NAMES.length];
      for (int i = 0; i < envVars.length; ++i) {
        var = null;
        if (i < value.size())
          var = (String)value.elementAt(i);
        if (var != null)
          envVars[i] = new TextExpression(var);
        else
          envVars[i] = new TextExpression("");
      }
    }
  }

  /**
   * Stores the array as given, with no length check, while execute reads slots 0 to 13 directly by
   * the index constants.
   */
  public void setEnvVars(TextExpression[] vars) {
    envVars = vars;
  }

  public TextExpression[] getEnvVars() {
    return envVars;
  }

  /**
   * Adds every problem it finds to the report instead of stopping at the first, so one pass lists
   * all configuration errors; it changes no state that execute depends on.
   */
  public void compile(CompilationReport report) {
    WFContextDefinition context = container.getContextDefinition();
    ExpressionContext exprContext = new WFExpressionContext(context);
    // Environment variables are parsed with the context built with a null second argument, and
    // everything else with the plain context; preprocess and execute use the same split, so a
    // change to it must be made in all three methods.
    ExpressionContext exprContextWEO = new WFExpressionContext(context, null);

    // The sentinel means the contact is taken from the task's trigger at run time, so there is no
    // workflow variable to look up.
    if (!contactVarName.equals("--Triggering Contact--")) {
      if (!context.contains(contactVarName))
        report.addCompileError(STEP_NAME + ": Variable '" +
                               contactVarName + "' is not defined", 1);
    }
    // The mismatch is reported, but the loop still checks the pairs that overlap: with 3 names and
    // 2 variables, Math.min gives 2, so pairs 0 and 1 are parsed and name 2 is left unchecked.
    if (headerNames.length != headerVars.length) {
      report.addCompileError(STEP_NAME + ": Number of header names and variables mismatch", 1);
    }
    for (int i = 0; i < Math.min(headerNames.length, headerVars.length); ++i) {
      try {
        headerNames[i].parse(exprContext, getNameValidator());
      }
      catch (ExpressionException e) {
        report.addCompileError(STEP_NAME + ": Invalid header name: " + headerNames[i], e, 1);
      }
      try {
        headerVars[i].parse(exprContext, getStrDecVarValidator());
      }
      catch (ExpressionException e) {
        report.addCompileError(STEP_NAME + ": Invalid header variable: " + headerVars[i], e, 1);
      }
    }
    // This uses the same overlap rule as the header check, applied to the parameter pairs.
    if (parmNames.length != parmVars.length) {
      report.addCompileError(STEP_NAME + ": Number of parameter names and variables mismatch", 1);
    }
    for (int i = 0; i < Math.min(parmNames.length, parmVars.length); ++i) {
      try {
        parmNames[i].parse(exprContext, getNameValidator());
      }
      catch (ExpressionException e) {
        report.addCompileError(STEP_NAME + ": Invalid parameter name: " + parmNames[i], e, 1);
      }
      try {
        parmVars[i].parse(exprContext, getStrDecVarValidator());
      }
      catch (ExpressionException e) {
        report.addCompileError(STEP_NAME + ": Invalid parameter variable: " + parmVars[i], e, 1);
      }
    }
    // This uses the same overlap rule again, applied to the cookie pairs.
    if (cookieNames.length != cookieVars.length) {
      report.addCompileError(STEP_NAME + ": Number of cookie names and variables mismatch", 1);
    }
    for (int i = 0; i < Math.min(cookieNames.length, cookieVars.length); ++i) {
      try {
        cookieNames[i].parse(exprContext, getNameValidator());
      }
      catch (ExpressionException e) {
        report.addCompileError(STEP_NAME + ": Invalid cookie name: " + cookieNames[i], e, 1);
      }
      try {
        cookieVars[i].parse(exprContext, getStrDecVarValidator());
      }
      catch (ExpressionException e) {
        report.addCompileError(STEP_NAME + ": Invalid cookie variable: " + cookieVars[i], e, 1);
      }
    }
    // Every slot is parsed, including empty ones, and each error is labelled through ENV_NAMES[i].
    for (int i = 0; i < envVars.length; ++i) {
      try {
        envVars[i].parse(exprContextWEO, getStrDecVarValidator());
      }
      catch (ExpressionException e) {
        report.addCompileError(STEP_NAME + ": Invalid " + ENV_NAMES[i] + " variable: " + envVars[i], e, 1);
      }
    }
  }

  /**
   * Unlike compile, this throws on the first problem. It registers the tracing subfacility,
   * resolves contactVarIndex and preprocesses every expression, so that execute can evaluate names
   * and call getResult() on variables.
   */
  public void preprocess()
    throws WFPreprocessException {

    // Register some subfacilities in which tracing will take place
    registerTracingService(SUBFACILITYNAME);

    WFContextDefinition ctx = container.getContextDefinition();
    ExpressionContext exprContext = new WFExpressionContext(ctx);
    ExpressionContext exprContextWEO = new WFExpressionContext(ctx, null);

    // preprocessPublic resolves the contact variable to the index that execute passes to
    // ctx.getValue; -1 marks the trigger-contact case.
    if (!contactVarName.equals("--Triggering Contact--")) {
      contactVarIndex = preprocessPublic(contactVarName);
    }
    else {
      contactVarIndex = -1;
    }
    // These length checks must come before the loops below, which index each Vars array with the
    // length of its Names array.
    if (headerNames.length != headerVars.length)
      throw new WFPreprocessException("Number of header names and variables mismatch");
    if (parmNames.length != parmVars.length)
      throw new WFPreprocessException("Number of parameter names and variables mismatch");
    if (cookieNames.length != cookieVars.length)
      throw new WFPreprocessException("Number of cookie names and variables mismatch");
    try {
      for (int i = 0; i < headerNames.length; ++i) { 
        headerNames[i].preprocess(exprContext, getNameValidator());
        headerVars[i].preprocess(exprContext, getStrDecVarValidator());
      }
      for (int i = 0; i < parmNames.length; ++i) { 
        parmNames[i].preprocess(exprContext, getNameValidator());
        parmVars[i].preprocess(exprContext, getStrDecVarValidator());
      }
      for (int i = 0; i < cookieNames.length; ++i) { 
        cookieNames[i].preprocess(exprContext, getNameValidator());
        cookieVars[i].preprocess(exprContext, getStrDecVarValidator());
      }
      for (int i = 0; i < envVars.length; ++i) { 
        envVars[i].preprocess(exprContextWEO, getStrDecVarValidator());
      }
    }
    catch (Exception e) {
      // Any exception from an expression, including a runtime one, is rethrown as
      // WFPreprocessException with its message and cause kept.
      throw new WFPreprocessException(e.getMessage(), e);
    }
  }

  /**
   * Resolves the contact first, then fills header, parameter, cookie and environment variables in
   * that order from the servlet request. Each failure is traced at level 7 and thrown as
   * WFExecutionException.
   */
  public int execute(WFWorkflowTask task)
    throws WFExecutionException {

    WFContext ctx = task.getContext();
    ExpressionContext exprContext = new WFExpressionContext(ctx);
    ExpressionContext exprContextWEO = new WFExpressionContext(ctx, null);
    
    Contact contact = null;
    // The variable path is used only when preprocess recorded an index and the name is not the
    // sentinel; otherwise the contact comes from the task's trigger.
    if (contactVarIndex != -1 && !contactVarName.equals("--Triggering Contact--")) {
      Object obj = ctx.getValue(contactVarIndex);
      if (obj == null) {
        final String msg = "Task:" + task.getID() +
                           " GetHttpContactInfo: Contact object is NULL";
        if (getTracingLog().isEnabled(7))
          getTracingLog().trace(msg);
        throw new WFExecutionException(msg);
      }

      if (!(obj instanceof Contact)) {
        final String msg = "Task: " + task.getID() + " GetHttpContactInfo: " + contactVarName +
                           " is not an instance of Contact.";
        if (getTracingLog().isEnabled(7))
          getTracingLog().trace(msg);
        throw new WFExecutionException(msg);
      }

      contact = (Contact)obj;
    } else {
      // The trigger path requires a WFAppTask whose trigger is a ContactApplicationTrigger; any
      // other task or trigger type fails here.
      if(!(task instanceof WFAppTask)) {
        if (getTracingLog().isEnabled(7))
          getTracingLog().trace("Task:" + task.getID() + " " + STEP_NAME + ": Task is not a WFAppTask");
        throw new WFExecutionException("Task:" + task.getID() + " " + STEP_NAME + ": Task is not a WFAppTask");
      }
      ApplicationTrigger appTrigger = ((WFAppTask)task).getTrigger();
      if(!(appTrigger instanceof ContactApplicationTrigger)) {
        if (getTracingLog().isEnabled(7))
          getTracingLog().trace("Task:" + task.getID() + " " + STEP_NAME + ": HTTP Contact is invalid");
        throw new WFExecutionException("Task:" + task.getID() + " " + STEP_NAME + ": HTTP Contact is invalid");
      }
      contact = ((ContactApplicationTrigger)appTrigger).getContact();
    }

    // instanceof is false for null, so a trigger that returns no contact is rejected here along
    // with non-HTTP contacts.
    if (!(contact instanceof HttpContact)) {
      String msg = "Task:" + task.getID() + " " + STEP_NAME + ": contact is not an HttpContact.";
      if (getTracingLog().isEnabled(7))
        getTracingLog().trace(msg);
      throw new WFExecutionException(msg);
    }

    //retrieve the request object
    HttpServletRequest request = ((HttpContact)contact).getRequest();

    // When the contact has no request, nothing is assigned and the else branch throws.
    if (request != null) {

      // Get HTTP headers
      for (int i = 0; i < headerNames.length; ++i) {

        // The name is evaluated for each task run, and a null name skips the header lookup.
        String name = (String)headerNames[i].evaluate(exprContext);
        Modifiable m = (Modifiable)headerVars[i].getResult();
        Object value = null;
        if (name != null) value = request.getHeader(name);
        // A missing header yields null; for a String-typed variable it becomes "", so the variable
        // is always overwritten, while variables of other types receive null as it is.
        if (value == null && String.class.isAssignableFrom(m.getType())) value = "";
        m.assign(value, exprContext);
      }

      // For GET, parameters come only from the query string, decoded by getParameterValues; for
      // any other method, request.getParameter is used, which under the servlet API can also
      // return form fields from the body.
      boolean httpGetRequestMethod = GET.equalsIgnoreCase(request.getMethod());
      Map<String,String> paramList = null;
 
      // Extract the parameters only for GET method
      if(httpGetRequestMethod) {
        // paramList stays null for other methods, and the loop below reads it only when
        // httpGetRequestMethod is true.
        paramList = getParameterValues(request.getQueryString());
      }
       
      // Get HTTP parameters
      for (int i = 0; i < parmNames.length; ++i) {

        String name = (String)parmNames[i].evaluate(exprContext);
        Modifiable m = (Modifiable)parmVars[i].getResult();
        Object value = null;
        if (name != null) {
          if(httpGetRequestMethod) {
            // When a name repeats, the first occurrence wins: the query "a=1&a=2" gives "1" for a.
            value = paramList.get(name);
          } else {
            value = request.getParameter(name);
          }
        }
        // This applies the same null-to-empty rule as for headers, so an absent parameter leaves
        // "" in a String variable.
        if (value == null && String.class.isAssignableFrom(m.getType())) value = "";
        m.assign(value, exprContext);
      }

      // Get HTTP cookies
      Cookie[] cookies = request.getCookies();
      // When the request carries no cookies, the cookie variables are left untouched rather than
      // set to "", unlike headers and parameters.
      if (cookies != null) {
        for (int i = 0; i < cookieNames.length; ++i) {

          String name = (String)cookieNames[i].evaluate(exprContext);
          Modifiable m = (Modifiable)cookieVars[i].getResult();
          if (name != null) {
            if (getTracingLog().isEnabled(7)) {
              getTracingLog().trace("My Personal Cookie Name =" + name);
            }
            // Every cookie is scanned with no break on a match, so with duplicate names the last
            // matching cookie's value is the one left in the variable; with no match, the variable
            // keeps its previous value.
            for (int j = 0; j < cookies.length; j++) {
              Cookie cookie = cookies[j];
              if (getTracingLog().isEnabled(7)) {
                getTracingLog().trace("Cookie Name =" + cookie.getName());
                // the value may carry session data, so it is masked
                getTracingLog().trace("Cookie Value =" + (cookie.getValue() != null ? "****" : null));
                getTracingLog().trace("Cookie Comment =" + cookie.getComment());
                getTracingLog().trace("Cookie Domain =" + cookie.getDomain());
                getTracingLog().trace("Cookie MaxAge =" + cookie.getMaxAge());
                getTracingLog().trace("Cookie Path =" + cookie.getPath());
                getTracingLog().trace("Cookie Secure =" + cookie.getSecure());
                getTracingLog().trace("Cookie Version =" + cookie.getVersion());
              }
              if (name.equals(cookie.getName())) { 
                m.assign(cookie.getValue(), exprContext);
              }
            }
          }
        }
      }

      // Get HTTP environment variables
      Modifiable m;
      // Each slot is assigned only when its expression yields a Modifiable. Values are passed on
      // as the servlet returns them, so SERVER_PORT and CONTENT_LENGTH get ints (getContentLength
      // gives -1 when the length is unknown), the string getters may give null, and SCRIPT_NAME is
      // filled from getServletPath.
      m = (Modifiable)envVars[SERVER_NAME_ENV].getResult();
      if (m != null) m.assign(request.getServerName(), exprContextWEO);
      m = (Modifiable)envVars[SERVER_PROTOCOL_ENV].getResult();
      if (m != null) m.assign(request.getProtocol(), exprContextWEO);
      m = (Modifiable)envVars[SERVER_PORT_ENV].getResult();
      if (m != null) m.assign(request.getServerPort(), exprContextWEO);
      m = (Modifiable)envVars[REQUEST_METHOD_ENV].getResult();
      if (m != null) m.assign(request.getMethod(), exprContextWEO);
      m = (Modifiable)envVars[PATH_INFO_ENV].getResult();
      if (m != null) m.assign(request.getPathInfo(), exprContextWEO);
      m = (Modifiable)envVars[PATH_TRANSLATED_ENV].getResult();
      if (m != null) m.assign(request.getPathTranslated(), exprContextWEO);
      m = (Modifiable)envVars[SCRIPT_NAME_ENV].getResult();
      if (m != null) m.assign(request.getServletPath(), exprContextWEO);
      m = (Modifiable)envVars[QUERY_STRING_ENV].getResult();
      if (m != null) m.assign(request.getQueryString(), exprContextWEO);
      m = (Modifiable)envVars[REMOTE_HOST_ENV].getResult();
      if (m != null) m.assign(request.getRemoteHost(), exprContextWEO);
      m = (Modifiable)envVars[REMOTE_ADDR_ENV].getResult();
      if (m != null) m.assign(request.getRemoteAddr(), exprContextWEO);
      m = (Modifiable)envVars[AUTH_TYPE_ENV].getResult();
      if (m != null) m.assign(request.getAuthType(), exprContextWEO);
      m = (Modifiable)envVars[REMOTE_USER_ENV].getResult();
      if (m != null) m.assign(request.getRemoteUser(), exprContextWEO);
      m = (Modifiable)envVars[CONTENT_TYPE_ENV].getResult();
      if (m != null) m.assign(request.getContentType(), exprContextWEO);
      m = (Modifiable)envVars[CONTENT_LENGTH_ENV].getResult();
      if (m != null) m.assign(request.getContentLength(), exprContextWEO);

    }
    else {
      if (getTracingLog().isEnabled(7)) {
        getTracingLog().trace("Task:" + task.getID() +
                              " GetHttpHeader (GetHttpContact): HTTP Request is invalid");
      }
      throw new WFExecutionException("Task:" + task.getID() +
                                     " GetHttpHeader (GetHttpContact): HTTP Request is invalid");
    }

    // Reached only after every assignment has succeeded; 0 is the index of the single output
    // point.
    return 0;
  }

  /**
   * Splits the raw query string on '&' only and decodes names and values as UTF-8 with
   * URLEncodedUtils. A null query string gives an empty map, so every lookup in execute yields
   * null and String variables get "".
   */
  private Map<String,String> getParameterValues(String urlString) {
 
    Map<String,String> paramList = new HashMap<String,String>();
 
    if (urlString != null) {
 
      // Parse the URL String
      List<NameValuePair> params = URLEncodedUtils.parse(urlString, Charset.forName("UTF-8"), new char[] { '&' });
      for (NameValuePair param : params) {
 
        // Later duplicates are skipped, which keeps the first value seen for each name.
        if (!paramList.containsKey(param.getName())) {
          paramList.put(param.getName(), param.getValue());
        }
      }
    }
    return paramList;
  }

  @Override
  public String getDescription() {
    // With no header, parameter or cookie entries and exactly one non-empty environment slot, the
    // description shows that slot, for example "portVar = Get Http Contact Info (contact,
    // SERVER_PORT)". With exactly one entry in total it shows that pair, and otherwise it shows
    // the step name and contact variable.
    int num = headerNames.length + parmNames.length + cookieNames.length;
    if (num == 0) {
      // ienv records the first non-empty slot, and a second non-empty slot resets it to -1 and
      // stops the scan: with slots 2 and 7 set, ienv goes from 2 back to -1.
      int ienv = -1;
      for (int i = 0; i < envVars.length; ++i) {
        if (envVars[i].isEmpty()) continue;
        if (ienv == -1) {
          ienv = i;
          continue;
        }
        ienv = -1;
        break;
      }
      // If no single slot is found and the contact name is empty, null or the sentinel, the base
      // description is used; otherwise control falls through to the generic line at the end.
      if (ienv != -1)
        return envVars[ienv] + " = " + STEP_NAME + " (" + contactVarName + ", " +
               ENV_NAMES[ienv] + ")";
      else if (contactVarName == null || contactVarName.length() == 0 ||
               contactVarName.equals("--Triggering Contact--"))
        return super.getDescription();
    }
    else if (num == 1) {
      // A total of 1 means exactly one of the three lists has a single entry, and this chain picks
      // out which one.
      if (headerNames.length == 1)
        return headerVars[0] + " = " + STEP_NAME + " (" + contactVarName + ", " + headerNames[0] + ")";
      else if (parmNames.length == 1)
        return parmVars[0] + " = " + STEP_NAME + " (" + contactVarName + ", " + parmNames[0] + ")";
      else
        return cookieVars[0] + " = " + STEP_NAME + " (" + contactVarName + ", " + cookieNames[0] + ")";
    }
    return STEP_NAME + " (" + contactVarName + ")";
  }

  /**
   * Reads the version long written by writeObject; the current version reads the seven arrays
   * directly, and any other version goes to readObjectIncompatibleVersion.
   */
  private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException {
    long objectVersion = in.readLong();
    if(objectVersion == getVersionID())
      readObjectCurrentVersion(in);
    else
      readObjectIncompatibleVersion(objectVersion, in);
  }

  /**
   * Writes the version first and then the arrays, in the exact order that readObjectCurrentVersion
   * reads them, so the two methods must change together.
   */
  private void writeObject(ObjectOutputStream out)
    throws IOException {
    out.writeLong(getVersionID());
    writeObjectCurrentVersion(out);
  }

  private long getVersionID() {
    return CURRENT_VERSION;
  }

  private void readObjectCurrentVersion(ObjectInputStream stream) 
    throws IOException, ClassNotFoundException {

    // This order must match writeObjectCurrentVersion exactly, with the header, parameter, cookie
    // and environment arrays in turn.
    headerNames = (TextExpression[])stream.readObject();
    headerVars = (TextExpression[])stream.readObject();
    parmNames = (TextExpression[])stream.readObject();
    parmVars = (TextExpression[])stream.readObject();
    cookieNames = (TextExpression[])stream.readObject();
    cookieVars = (TextExpression[])stream.readObject();
    envVars = (TextExpression[])stream.readObject();
  }

  /**
   * Version-four streams held Vectors instead of arrays; they are passed through the setList*
   * methods so that names get encoded and vetoed, and the cookies arrive as one Vector of
   * MyCookie.
   */
  private void readObjectVersionFour(ObjectInputStream stream) 
    throws IOException, ClassNotFoundException {

    setListHeader((Vector)stream.readObject());
    setListVariable((Vector)stream.readObject());
    setListParameter((Vector)stream.readObject());
    setListParameterVariable((Vector)stream.readObject());
    setListCookie((Vector)stream.readObject());
    setListEnvironmentVariable((Vector)stream.readObject());
  }

  private void readObjectVersionThree(ObjectInputStream stream)
    throws IOException, ClassNotFoundException {

    setListHeader((Vector)stream.readObject());
    setListVariable((Vector)stream.readObject());
    setListParameter((Vector)stream.readObject());
    setListParameterVariable((Vector)stream.readObject());
    setListCookie((Vector)stream.readObject());
    setListEnvironmentVariable((Vector)stream.readObject());
    // Version three alone stored the contact variable name after the six Vectors, and it
    // overwrites the inherited contactVarName.
    contactVarName = (String) stream.readObject();
  }

  private void readObjectVersionTwo(ObjectInputStream stream)
    throws IOException, ClassNotFoundException {

    // Reads the same sequence as version four.
    setListHeader((Vector)stream.readObject());
    setListVariable((Vector)stream.readObject());
    setListParameter((Vector)stream.readObject());
    setListParameterVariable((Vector)stream.readObject());
    setListCookie((Vector)stream.readObject());
    setListEnvironmentVariable((Vector)stream.readObject());
  }

  private void readObjectVersionOne(ObjectInputStream stream)
    throws IOException, ClassNotFoundException {

    setListHeader((Vector)stream.readObject());
    setListVariable((Vector)stream.readObject());
    setListParameter((Vector)stream.readObject());
    setListParameterVariable((Vector)stream.readObject());
    // Version one kept cookie names and variables as two separate Vectors, followed by one more
    // object that is read and discarded to keep the stream position.
    setListCookieName((Vector)stream.readObject());
    setListCookieVariable((Vector)stream.readObject());
    stream.readObject(); // dummyVar
    // new field
    setListEnvironmentVariable(null);
  }

  private void writeObjectCurrentVersion(ObjectOutputStream stream)
    throws IOException {

    stream.writeObject(headerNames);
    stream.writeObject(headerVars);
    stream.writeObject(parmNames);
    stream.writeObject(parmVars);
    stream.writeObject(cookieNames);
    stream.writeObject(cookieVars);
    stream.writeObject(envVars);
  }

  private void readObjectIncompatibleVersion(long versionID, ObjectInputStream stream)
    throws IOException, ClassNotFoundException {
    // Versions other than 1 to 4 match no case and read nothing further from the stream.
    int id = (int)versionID;
    switch (id) {
      case 1: readObjectVersionOne(stream);
              break;
      case 2: readObjectVersionTwo(stream);
              break;
      case 3: readObjectVersionThree(stream);
              break;
      case 4: readObjectVersionFour(stream);
              break;
      default:break;
    }
  }
}
