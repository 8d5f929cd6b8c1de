package com.cisco.wf.steps.voicebrowser;

import com.cisco.app.ApplicationException;
import com.cisco.app.ApplicationInterruptedException;
import com.cisco.app.ApplicationInterruption;
import com.cisco.app.ApplicationTrigger;
import com.cisco.app.WFAppStep;
import com.cisco.app.WFAppTask;
import com.cisco.app.WFWorkflowAppTask;
import com.cisco.channel.ChannelUnsupportedException;
import com.cisco.config.Config;
import com.cisco.contact.Contact;
import com.cisco.contact.ContactApplicationTrigger;
import com.cisco.dialog.DialogChannel;
import com.cisco.dialog.DialogObject;
import com.cisco.dialog.VoiceBrowserDialog;
import com.cisco.doc.Document;
import com.cisco.doc.util.URLDocumentImpl;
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
import com.cisco.text.StringFormat;
import com.cisco.wf.steps.io.CreateURLDocStep;
import com.cisco.wf.steps.io.CreateURLDocStepBeanInfo;
import com.cisco.wfapi.WFContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFConversionNeededException;
import com.cisco.wfapi.WFConverter;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFObjectInput;
import com.cisco.wfapi.WFObjectNotFoundException;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFTracingLog;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.WFWorkflowContainer;
import com.cisco.wfapi.WFWorkflowRTContainer;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.CompilationReport;
import com.cisco.wfapi.step.WFConvertableStep;
import com.cisco.wfapi.step.jbstep.WFJBStep;

import java.beans.BeanDescriptor;
import java.beans.Beans;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public class VoiceBrowserStep extends WFJBStep implements WFAppStep, WFConvertableStep {
  static final String						STEP_NAME					= "Voice Browser";
  /**
   * Validators and the vetoer are created lazily on first use and shared by every step of this
   * class, without synchronization.
   */
  private static ExpressionValidator		stringVarValidator			= null;
  private static ExpressionValidator		docValidator				= null;
  private static ExpressionValidator		urlValidator				= null;
  private static ExpressionValidator		parmNameValidator			= null;
  private static ExpressionValidator		parmVarValidator			= null;
  private static ExpressionVetoer			parmNameVetoer				= null;

  static final String						SUBFACILITYNAME				= "STEP_VOICEBROWSER";

  private static final long					serialVersionUID			= -6969593043337468930L;
  /** The default trigger contact "--Triggering Contact--"* */
  public static final String				DEFAULT_CONTACT_ITEM		= "--Triggering Contact--";
  /** The constraint for validating and parsing the parameter name of <name-list>* */
  static ExpressionVetoer getParmNameVetoer() {
    // Namelist names must be at least one character long. A null name given to setReturnParamName
    // becomes an empty expression and is rejected by this vetoer.
    if (parmNameVetoer == null) {
      parmNameVetoer = new StringLengthExpressionVetoer(1, Integer.MAX_VALUE);
    }
    return parmNameVetoer;
  }

  static ExpressionValidator getParmNameValidator() {
    if (parmNameValidator == null) {
      parmNameValidator = new ConstantExpressionValidator(String.class);
    }
    return parmNameValidator;
  }

  static ExpressionValidator getParmVarValidator() {
    if (parmVarValidator == null) {
      parmVarValidator = new ModifiableExpressionValidator(
          new ExpressionDecoder(String.class));
    }
    return parmVarValidator;
  }

  static ExpressionValidator getStringVarValidator() {
    if (stringVarValidator == null)
      stringVarValidator = new ModifiableExpressionValidator(
          new ExpressionDecoder(String.class));
    return stringVarValidator;
  }

  /**
   * The expression constraint for validating and parsing the URLDocument
   * object* (v3)
   */
  static ExpressionValidator getDocValidator() {
    if (null == docValidator) {
      docValidator = new ExpressionValidator(Document.class, false, false);
    }
    return docValidator;
  }

  /** The expression constraint for validating and parsing strings* (v1-v2) */
  static ExpressionValidator getUrlValidator() {
    if (null == urlValidator) {
      urlValidator = new ExpressionValidator(String.class, false, true);
    }
    return urlValidator;
  }

  /** Expected This STEP Running time * */
  protected transient Long				VB_STEP_EXPECTED_RUNNING_TIME			= new Long(
																					1800000);
  private transient boolean					bInterruptible							= true;
  private transient String					contactVarName							= DEFAULT_CONTACT_ITEM;
  private transient int						contactVarIndex							= -1;
  private transient TextExpression			exprVar									= new TextExpression(
																					"");
  private transient TextExpression			urlDocExpression						= new TextExpression(
																					"");
  private transient TextExpression[]		retParamNames							= new TextExpression[0];
  private transient TextExpression[]		retParamVars							= new TextExpression[0];

  //
  // URL and HTTP method of version 1 and 2 steps
  //
  private transient TextExpression						urlExpression							= null;
  private transient String								method									= null;

  /** Request parameter names of version 1 and 2 steps */
  private transient Vector	reqParamName							= null;
  /** Request parameter value variable names of version 1 and 2 steps */
  private transient Vector	reqParamValue							= null;

  /** Context indexes of the request parameter value variables */
  private transient Vector	reqParamIndex							= null;

  private static final int	CURRENT_VERSION							= 4;
  /**
   * Newly built steps are current; only deserialization sets a lower value, and only convert or
   * the design-time load raises it back to 4.
   */
  private transient int		deserializedVersion						= CURRENT_VERSION;

  /**
   * Name of the document variable created when converting version 1 and 2
   * steps
   */
  static final String		DOCUMENT_NAME							= "DEFAULT_DOC_VER4";

  private transient WFTracingLog	tLog				= null;

  private transient String	strTypeName								= null;

  // single output point
  protected void setAllOutputLabels() {
    setNumberOfOutputPoints(1);
  }

  public VoiceBrowserStep() {
    super();
    setAllOutputLabels();
  }

  /**
   * Interrupts the step; nothing is done here.
   * 
   * @param task
   *          WFWorkflowAppTask for the application
   * @param interruption
   *          the interruption
   * @return always 0
   */
  public int interrupt(WFWorkflowAppTask task,
      ApplicationInterruption interruption) {
    // Nothing is done here; whether the dialog can be interrupted is passed to it through
    // setInterruptible during execute.
    return 0;
  }

  /**
   * Get a property of this step, such as the expected running time
   * 
   * @return the Voice Browser Step Running Time for property 1, otherwise null
   */
  public Object getStepProperty(WFWorkflowAppTask task, int property) {

    if (tLog != null && tLog.isDebugTraceEnabled())
      tLog.trace("VB_STEP_EXPECTED_RUNNING_TIME = "
          + VB_STEP_EXPECTED_RUNNING_TIME.toString());

    // Only property 1, the expected running time, is defined; every other property gives null.
    switch (property) {
      case 1:
        return VB_STEP_EXPECTED_RUNNING_TIME;
      default:
        return null;
    }
  }

  /**
   * Voice Browser step execution
   * 
   * @param task
   *          WFTask
   * @exception WFExecutionException
   *              on execution error
   * @return any value outputs
   */
  public int execute(WFWorkflowTask task) throws WFExecutionException {
    Contact contact = null;
    task.getID();
    // Every trace and error message in execute is prefixed with the task ID.
    String AScriptID = "Task:" + task.getID();

    // tLog is assigned only in preprocess, so execute relies on preprocess having run for this
    // step.
    if(tLog.isDebugTraceEnabled()) {
    	tLog.trace(AScriptID + " Executing VoiceBrowserStep");
    }

    WFContext context = task.getContext();

    // contactVarIndex is -1 unless preprocess resolved a named contact variable. The default item
    // always takes the contact from the task's trigger.
    if ((contactVarIndex != -1)
        && !contactVarName.equals(DEFAULT_CONTACT_ITEM)) {
      Object obj =  context.getValue(contactVarIndex);
      if (obj == null) {
        throw new WFExecutionException("Task:" + task.getID()
            + " VoiceBrowserStep: contact object" + contactVarName
            + ", is NULL.");
      }
      if (!(obj instanceof Contact)) {
        throw new WFExecutionException("Task: " + task.getID()
            + " VoiceBrowserStep: " + contactVarName
            + ", is not an instance of Contact.");
      }
      contact = (Contact) obj;
    } else {
      // The triggering contact is reachable only through a WFAppTask whose trigger is a
      // ContactApplicationTrigger. Any other task or trigger type fails the step.
      tLog.trace(AScriptID + " VoiceBrowserStep: default trigger is selected");
      // get trigger and contact
      if (!(task instanceof WFAppTask)) {
        String eMsg = AScriptID + " VoiceBrowserStep: Wrong task type"
            + task.getClass().getName();
        if (tLog.isDebugTraceEnabled()) {
          tLog.trace(eMsg);
        }
        throw new WFExecutionException(eMsg);
      }
      ApplicationTrigger trigger = ((WFAppTask) task).getTrigger();
      if (!(trigger instanceof ContactApplicationTrigger)) {
        String eMsg = AScriptID + " VoiceBrowserStep: Wrong trigger type"
            + trigger.getClass().getName();
        if (tLog.isDebugTraceEnabled()) {
          tLog.trace(eMsg);
        }
        throw new WFExecutionException(eMsg);
      }

      contact = ((ContactApplicationTrigger) trigger).getContact();
    }

    DialogChannel dialogChannel = null;

    dialogChannel = (DialogChannel) contact.getChannel(DialogChannel.class);

    tLog.trace(AScriptID + "channel created");

    // create a voice browser dialog
    VoiceBrowserDialog vbdialog = null;

    try {
      vbdialog = (VoiceBrowserDialog) dialogChannel.create(VoiceBrowserDialog.class);
    } catch (ApplicationException e) {
      if (tLog.isDebugTraceEnabled())
        tLog.trace(AScriptID + e.getMessage(), e);

      // ApplicationException and WFExecutionException are traced and rethrown unchanged. These
      // catches must stay ahead of the catch of Exception, which wraps everything else in a
      // WFExecutionException.
      throw e;
    } catch (WFExecutionException e) {
      if (tLog.isDebugTraceEnabled())
        tLog.trace(AScriptID + e.getMessage(), e);

      throw e;
    }
    // if failed to create throw an exception
    catch (NullPointerException ne) {
      // A contact without a dialog channel leaves dialogChannel null. The resulting
      // NullPointerException from create is reported as ChannelUnsupportedException instead of a
      // generic execution error.
      if (tLog.isDebugTraceEnabled())
        tLog.trace(AScriptID + "Exception: " + ne.getMessage(), ne);
      throw new ChannelUnsupportedException("No dialog channel associated with the given contact",ne);
    } catch (Exception e) {
      if (tLog.isDebugTraceEnabled())
        tLog.trace(AScriptID + "Exception: " + e.getMessage(), e);
      throw new WFExecutionException("Exception: "+e.getMessage(),e);
    }

    if (null == vbdialog) {
      if (tLog.isDebugTraceEnabled()) {
        tLog.trace(AScriptID
            + "VoiceBrowserDialog Object could not be created");
      }
      throw new ApplicationException(
          "VoiceBrowserDialog Object could not be created");
    }

    ExpressionContext exprContext = new WFExpressionContext(context);
    // The exit expression variable is assigned through this context, built with a null second
    // argument, while namelist variables use exprContext. Each variable must be used with the same
    // kind of context it was preprocessed and compiled with.
    ExpressionContext exprContextWEO = new WFExpressionContext(context, null);

    // Versions 1 and 2 build the request from a URL expression, a method and request parameters,
    // evaluated again on every run. Later versions take all of that from a Document.
    if (deserializedVersion < 3) {
      // instantiate a new URL object each time
      String mainPageURI = (String) urlExpression.evaluate(exprContext);
      if (mainPageURI == null || mainPageURI.equals("")) {
        throw new WFExecutionException(AScriptID + " URL is empty");
      }
      try {
        // With a null context URL, mainPageURI must be absolute; a relative or protocol-less
        // string raises MalformedURLException.
        URL uri = new URL(null, mainPageURI);
        if (tLog.isDebugTraceEnabled()) {
          tLog.trace(AScriptID + " Invoking Voice Browser with URL = "
              + mainPageURI);
        }
        vbdialog.setURI(uri);

        int length = reqParamName.size();
        if (length > 0) {
          // reqParamName at position i pairs with context slot reqParamIndex at position i, which
          // preprocess builds in the same order from reqParamValue. A repeated name keeps its last
          // value, and every value is sent as its toString text.
          Map map = new HashMap();
          for (int index = 0; index < length; index++) {
            String name = reqParamName.elementAt(index).toString();
            String value =  context.getValue(
                ((Integer) reqParamIndex.elementAt(index)).intValue()).toString();
            map.put(name, value);
          }
          vbdialog.setRequestParameters(map);
        }

        vbdialog.setRquestMethod(method);
      } catch (MalformedURLException mue) {
        throw new WFExecutionException(AScriptID + " " + mue);
      }
    } else {
      Document doc = (Document) urlDocExpression.evaluate(exprContext);
      // The document must be a URLDocumentImpl because the request method is read from it; any
      // other Document type fails with ClassCastException.
      vbdialog.setRquestMethod(((URLDocumentImpl)doc).getMethod());
      vbdialog.setDocument(doc);
    }

    vbdialog.setInterruptible(bInterruptible);

    
    DialogObject.Result doResult;
    try {
      try {
        doResult = vbdialog.invoke();
      } catch (ApplicationException ae) {
        String exprValue;
        Modifiable m;

        // A failing dialog can attach the exit expression and namelist values to the exception
        // under these keys. They are copied into script variables before rethrowing so partial
        // results reach the script. They are then removed so they do not travel further with the
        // exception.
        Object exprObj = ae.get("com.cisco.dialog.VoiceBrowserDialog.expr");
        exprValue = exprObj != null ? exprObj.toString() : null;
        ae.remove("com.cisco.dialog.VoiceBrowserDialog.expr");

        m = (Modifiable) exprVar.getResult();
        if (m != null) {
          m.assign(exprValue, exprContextWEO);
          tLog.trace(AScriptID + "VoiceBrowser Step: " + m +
          		  " = " + exprValue);
        }
        
        HashMap<String, Object> nameListMap = null;
        
        Object nameListObj = ae.get("com.cisco.dialog.VoiceBrowserDialog.name.list");
        nameListMap = nameListObj != null ? (HashMap)nameListObj : null;
        ae.remove("com.cisco.dialog.VoiceBrowserDialog.name.list");

        if (nameListMap != null) {
          String name;
          // This loop runs over retParamNames and indexes retParamVars with the same position;
          // preprocess rejects arrays of different lengths.
          for (int i = 0; i < retParamNames.length; i++) {
            name = (String) retParamNames[i].evaluate(exprContext);
            if (name != null) {
              m = (Modifiable) retParamVars[i].getResult();
              if (m != null) {
                Object val = nameListMap.get(name);
                String value = val != null ? val.toString() : null;
                m.assign(value, exprContext);
                tLog.trace(AScriptID + "VoiceBrowser Step: " + m +
                		" = " + value);
              }
            }
          }
        }
        
        throw ae;
      }
    } catch (InterruptedException ie) {
      String errMessage = AScriptID + " VoiceBrowserStep: was interrupted.";
      if (tLog.isDebugTraceEnabled()) {
        tLog.trace(errMessage, ie);
      }
      // Interruption of the dialog is reported as ApplicationInterruptedException, keeping the
      // cause.
      throw new ApplicationInterruptedException(errMessage, ie);
    }

    VoiceBrowserDialog.Result vbResult = null;
    // Only a VoiceBrowserDialog.Result yields values. For any other result the exit variable and
    // namelist variables are left untouched.
    if (doResult instanceof VoiceBrowserDialog.Result) {

      tLog.trace(AScriptID + "VoiceBrowserStep: execute(): executed successfully now collecting return values");

      vbResult = (VoiceBrowserDialog.Result) doResult;

      String exprValue = vbResult.getExitExpression();
      Modifiable m = (Modifiable) exprVar.getResult();
      if (m != null) {
        m.assign(exprValue, exprContextWEO);
        tLog.trace(AScriptID + "VoiceBrowser Step: " + m +
        		" = " + exprValue);
      }

      Map map = vbResult.getCollectedVariables();

      // process namelist variables
      for (int i = 0; i < retParamNames.length; i++) {
        // Names are evaluated on every run. A null name skips the pair, and a name absent from the
        // collected variables assigns null to its variable.
        String name = (String) retParamNames[i].evaluate(exprContext);
        if (name != null) {
          m = (Modifiable) retParamVars[i].getResult();
          if (m != null) {
            Object val = map.get(name);
            String value = val != null ? val.toString() : null;
            m.assign(value, exprContext);
            tLog.trace(AScriptID + "VoiceBrowser Step: " + m + 
            		" = " + value);
          }
        }
      }
    }
    // The step has a single output point, so it always returns 0.
    return 0;
  }

  /**
   * Get interruptible flag
   * 
   * @return the interruptible flag
   */
  public boolean getInterruptible() {
    return bInterruptible;
  }

  /**
   * Returns the return parameter names of the Voice Browser step.
   * 
   * @return TextExpression representing the parse tree of the parameter names.
   */
  public TextExpression[] getReturnParamNames() {
    return retParamNames;
  }

  /**
   * Returns the script variables which receive the values of the
   * VoiceBrowserDialog's return parameter names (VXML<name-list>).
   * 
   * @return TextExpression representing the parse tree of each script
   *         variable defined in the VoiceBrowserStep.
   */
  public TextExpression[] getReturnParamVars() {
    return retParamVars;
  }

  /**
   * Returns the Contact Variable Name for the VoiceBrowserDialog.
   * 
   * @return String DEFAULT_CONTACT_ITEM if Contact variable has not been
   *         declared.
   */
  public String getContactVarName() {
    return contactVarName;
  }

  /**
   * Returns the variable of the VoiceBrowserDialog's returning expn
   * (VXML<expr>) ValueObject - Script Variable Name which will be update with
   * the exiting expression value ("") if the dialog points to a variable which
   * has not been defined.
   */
  public TextExpression getExprVar() {
    return exprVar;
  }

  /**
   * Returns the VXML document expression
   */
  public TextExpression getUrlDocExpression() {
    return urlDocExpression;
  }

  /**
   * Sets the VXML document expression
   * 
   * @param urlExpression
   *          the document expression to set
   */
  public void setUrlDocExpression(TextExpression urlExpression) {
    this.urlDocExpression = urlExpression;
  }

  /**
   * Sets the interruptible to a boolean value
   * 
   * @param bFlag
   *          boolean value of the toggled interruptible
   */
  public void setInterruptible(boolean bFlag) {
    bInterruptible = bFlag;
  }

  /**
   * Sets the parsed Text Formula version of the parameter name for the Voice
   * Browser step.
   * 
   * @param names
   *          TextExpression representing the parse tree of the parameter names
   */
  public void setReturnParamNames(TextExpression[] names) {
    this.retParamNames = names;
  }

  /**
   * Sets the parameter names for the returned parameters from the
   * VoiceBrowserDialog's Return Params (<namelist>)
   * 
   * @param names
   *          Vector containing Strings
   */
  public void setReturnParamName(Vector names) {
    if (names == null) {
      retParamNames = new TextExpression[0];
    } else {
      // trimToSize changes the caller's Vector. Each name is passed through StringFormat.encode
      // before becoming an expression, while variable names in setReturnParamValue are used as
      // given.
      names.trimToSize();
      retParamNames = new TextExpression[names.size()];
      String name;
      for (int i = 0; i < retParamNames.length; i++) {
        name = (String) names.get(i);
        if (null != name) {
          retParamNames[i] = new TextExpression(StringFormat.encode(name));
        } else {
          retParamNames[i] = new TextExpression("");
        }
        retParamNames[i].addVetoer(getParmNameVetoer());
      }
    }
  }

  /**
   * Sets the parsed Text Formula version of the script variables which
   * correspond to the parameter name for the Voice Browser step.
   * 
   * @param vars
   *          TextExpression representing the parse tree of the script
   *          variables
   */
  public void setReturnParamVars(TextExpression[] vars) {
    this.retParamVars = vars;
  }

  /**
   * Sets the value-script Variable Names in the VoiceBrowser
   * 
   * @param values
   *          Vector containing the Variable Name Strings of name-script pairs
   */
  public void setReturnParamValue(Vector values) {
    if (values == null) {
      retParamVars = new TextExpression[0];
    } else {
      values.trimToSize();
      retParamVars = new TextExpression[values.size()];
      String var;
      for (int i = 0; i < retParamVars.length; i++) {
        // A null variable name becomes an empty expression so the array never holds null.
        var = (String) values.get(i);
        if (var != null) {
          retParamVars[i] = new TextExpression(var);
        } else {
          retParamVars[i] = new TextExpression("");
        }
      }
    }
  }

  /***************************************************************************
   * Sets the Contact Variable Name for the VoiceBrowserDialog.
   * 
   * @param varName
   *          String referring to the Contact variable
   */
  void setContactVarName(String varName) {
    contactVarName = varName;
  }

  /**
   * Sets the parsed Text Formula version of the script variable,
   * corresponding to the VoiceBrowserDialog returning value attribute.
   * (VXML<expr>)
   * 
   * @param varName
   *          TextExpression representing the parse tree of the purported
   *          returned value
   */
  void setExprVar(TextExpression varName) {
    this.exprVar = varName;
  }

  /**
   * Sets the script variable name, corresponding to the variable of the
   * VoiceBrowserDialog returning value attribute. (VXML<expr>)
   * 
   * @param varName
   *          String referring the purported return value
   */
  void setExprVarName(String varName) {
    // A null name becomes an empty expression so getDescription and parsing can use it without a
    // null check.
    if (varName != null) {
      exprVar = new TextExpression(varName);
    } else {
      exprVar = new TextExpression("");
    }
  }

  /**
   * Returns voice browser step description.
   */
  public String getDescription() {
    String description;

    // An empty document expression gives the bare step name. The exit variable is prefixed as an
    // assignment only when one is set.
    if (urlDocExpression.isEmpty()) {
      description = STEP_NAME;
    } else {
      if (exprVar.isEmpty()) {
        description = STEP_NAME + " (" + contactVarName + ", "
            + urlDocExpression + ")";
      } else {
        description = exprVar + " = " + STEP_NAME + " (" + contactVarName
            + ", " + urlDocExpression + ")";
      }
    }
    return description;
  }

  /**
   * Compile the step and report any errors
   * 
   * @param report
   *          Compilation report
   */
  public void compile(CompilationReport report) {
    WFContextDefinition context = ((WFWorkflow) getContainer()).getContextDefinition();

    ExpressionContext exprContext = new WFExpressionContext(context);
    ExpressionContext exprContextWEO = new WFExpressionContext(context, null);

    if (deserializedVersion < 3) {
      // compile url
      try {
        urlExpression.parse(exprContext, getUrlValidator());
      } catch (ExpressionException e) {
        report.addCompileError("Voice Browser: Invalid url: "
            + urlExpression, e, 1);
      }
      // Request parameter names and value variables are paired by position, so their counts must
      // match.
      if (reqParamValue.size() != reqParamName.size()) {
        // assertion
        report.addCompileError(
            "Voice Browser: Number of request parameter name and "
                + "value mismatch", 1);
      }
    } else {
      // compile VXML document
      try {
        urlDocExpression.parse(exprContext, getDocValidator());
      } catch (ExpressionException e) {
        report.addCompileError("Voice Browser: Invalid VXML document: "
            + urlDocExpression, e, 1);
      }
    }

    // Namelist names and script variables are paired by position; compile reports a mismatch but
    // keeps checking the rest.
    if (retParamVars.length != retParamNames.length) {
      // assertion
      report.addCompileError("Voice Browser: Number of <namelist> "
          + "variable names and script variables mismatch",
          1);
    }

    // compile namelists
    for (int i = 0; i < Math.min(retParamVars.length, retParamNames.length); i++) {
      try {
        retParamNames[i].parse(exprContext, getParmNameValidator());
      } catch (ExpressionException ee) {
        report.addCompileError(
            "Voice Browser: Invalid <namelist> variable name: "
                + retParamNames[i], ee, 1);
      }
      try {
        retParamVars[i].parse(exprContext, getParmVarValidator());
      } catch (ExpressionException ee) {
        report.addCompileError(
            "Voice Browser: Invalid <namelist> script variable: "
                + retParamVars[i], ee, 1);
      }
    }

    // compile <expr>
    try {
      exprVar.parse(exprContextWEO, getStringVarValidator());
    } catch (ExpressionException e) {
      report.addCompileError("Voice Browser: Invalid <expr> script variable: "
          + exprVar, e, 1);
    }

    if (retParamVars.length != retParamNames.length) {
      // assertion
      report.addCompileError("Voice Browser: Number of return parameter name"
          + " and value mismatch", 1);
    }

    // compile contact name
    if (!contactVarName.equals(DEFAULT_CONTACT_ITEM)
        && !context.contains(contactVarName)) {
      // The default item needs no declared variable; any other contact name must exist in the
      // workflow context.
      report.addCompileError("Voice Browser: Variable " + "'" + contactVarName
          + "' is not defined", 1);
    }
  }

  /**
   * Returns the script variable index.
   * 
   * @param var
   *          <code> String</code> referring to the script variable.
   * @exception WFPreprocessException
   *              if the variable is not defined.
   * @return the run time index of <code> var</code>.
   */
  public int preprocessPublic(String var) throws WFPreprocessException {
    WFWorkflow myWorkflow = (WFWorkflow) getContainer();
    WFContextDefinition myContext = myWorkflow.getContextDefinition();
    int index = myContext.indexOf(var);
    if (index == -1) {
      throw new WFObjectNotFoundException(var);
    }
    return index;
  }

  /**
   * Pre-processing variables
   * 
   * @exception WFPreprocessException
   *              preprocess exception
   */
  public void preprocess() throws WFPreprocessException {
	Enumeration itr=null;
	int i = 0;
	
    // Voice Browser Service and Step tracing
    registerTracingService(SUBFACILITYNAME);

    WFContextDefinition context = container.getContextDefinition();

    ExpressionContext exprContext = new WFExpressionContext(context);
    ExpressionContext exprContextWEO = new WFExpressionContext(context, null);

    if (deserializedVersion < 3) {
      try {
        urlExpression.preprocess(exprContext, getUrlValidator());
      } catch (Exception e) {
        throw new WFPreprocessException("Voice Browser: " + e.getMessage(), e);
      }
      // reqParamIndex is rebuilt on every preprocess. preprocessPublic throws
      // WFObjectNotFoundException for an undeclared variable, so an unknown request parameter
      // variable stops preprocessing.
      reqParamIndex = new Vector(reqParamValue.size());
      for (itr = reqParamValue.elements(); itr.hasMoreElements();) {
        String value = (String) itr.nextElement();
        int index = preprocessPublic(value);
        reqParamIndex.addElement(new Integer(index));
      }
    } else {
      try {
        urlDocExpression.preprocess(exprContext, getDocValidator());
      } catch (Exception e) {
        throw new WFPreprocessException("Voice Browser: " + e.getMessage(), e);
      }
    }

    // Unlike compile, which only reports it, a length mismatch here stops preprocessing.
    if (retParamVars.length != retParamNames.length) {
      // assertion                
      throw new WFPreprocessException(
          "number of <namelist> variable names and script variables mismatch");
    }

    try {
      for (i = 0; i < retParamVars.length; i++) {
        retParamNames[i].preprocess(exprContext, getParmNameValidator());
        retParamVars[i].preprocess(exprContext, getParmVarValidator());
      }
      exprVar.preprocess(exprContextWEO, getStringVarValidator());
    } catch (Exception e) {
      throw new WFPreprocessException("Voice Browser: " + e.getMessage(), e);
    }

    // contact is not the default contact
    if (!contactVarName.equals(DEFAULT_CONTACT_ITEM)) {
      // The resolved index is what execute uses to fetch the contact; -1 selects the triggering
      // contact.
      contactVarIndex = preprocessPublic(contactVarName);
      if (contactVarIndex == -1) {
        throw new WFPreprocessException("contact variable not found: "
            + contactVarName);
      }
    } else {
      contactVarIndex = -1; // use default contact
    }
  }

  /**
   * @return associated run-time container
   */
  private WFWorkflowRTContainer getWorkflowRTContainer() {

    WFWorkflow myContainer = (WFWorkflow) getContainer();
    WFWorkflowContainer wfc = myContainer.getContainer();

    // Returns null when the workflow is not held by a run-time container.
    if (wfc != null && wfc instanceof WFWorkflowRTContainer) {
      return (WFWorkflowRTContainer) wfc;
    }
    return null;
  }

  /**
   * Register tracing service of VoiceBrowserStep
   * 
   * @param facility
   */
  protected void registerTracingService(String facility) {

    WFWorkflowRTContainer rtc = getWorkflowRTContainer();
    tLog = (WFTracingLog) rtc.addTracingService(facility);
  }

  /**
   * @return the major version
   */
  public int getMajorVersion() {
    return 1;
  }

  /**
   * @return the minor version
   */
  public int getMinorVersion() {
    return 0;
  }

  /**
   * @return Step Type name
   */
  public String getTypeName() {
    // The result is cached after the first call. If introspection fails, the literal text "null"
    // is cached and never retried.
    if (strTypeName == null) {
      strTypeName = "null";
      try {
        BeanDescriptor bd = Introspector.getBeanInfo(getClass()).getBeanDescriptor();
        if (bd != null) {
          strTypeName = bd.getDisplayName();
        }
      } catch (IntrospectionException e) {
      } catch (Exception e) {
      }
    }
    return strTypeName;
  }

  /**
   * Get company name of the Dialog Step
   * 
   * @return company name
   */
  public String getCompanyName() {
    return "Cisco Systems Inc.";
  }

  /**
   * Read object from the file. Handle version compatibility.
   * 
   * @param in
   *          the input stream to read from.
   * @exception java.io.IOException
   *              thrown by the stream.
   * @exception java.lang.ClassNotFoundException
   *              thrown by the stream.
   */
  private void readObject(ObjectInputStream in) throws IOException,
      ClassNotFoundException {
	VB_STEP_EXPECTED_RUNNING_TIME = new Long(1800000);
	try {
	  // This is read before the stream so each deserialized step picks up the configured expected
	  // running time. If the file or key is missing, or the value is not a number, the exception
	  // is swallowed and the default assigned above is kept.
	  final Properties config = Config.getProperties("VoiceBrowser.properties");
  	  VB_STEP_EXPECTED_RUNNING_TIME = new Long((config.getProperty("com.cisco.voicebrowser."
		+ "vb_expected_running_time")));
	} catch(Exception ex){}	
    // The version number is always the first int in the stream, ahead of every field. It picks the
    // reader and also decides the path taken later by execute, compile and preprocess: below 3
    // means the URL path, otherwise the document path.
    deserializedVersion = in.readInt();
    if (deserializedVersion == getVersionID()) {
      readObjectCurrentVersion(in);
    } else {
      readObjectIncompatibleVersion(deserializedVersion, in);
    }
  }

  /**
   * Write object to the file.
   * 
   * @param out
   *          the output stream to write to.
   * @exception java.io.IOException
   *              thrown by the stream.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    // Write the version ID and fields of the current version
    out.writeInt(getVersionID());
    // Only version 4 fields are written. A step still holding a version 1 or 2 URL, method and
    // request parameters writes none of them, so convert must move them into a CreateURLDocStep
    // first or they are lost.
    writeObjectCurrentVersion(out);
  }

  /**
   * Write the fields associated with the current version.
   * 
   * @param stream
   *          The stream to write to.
   * @exception java.io.IOException
   *              thrown by the stream.
   */
  private void writeObjectCurrentVersion(ObjectOutputStream stream)
      throws IOException {
    // This order must match readObjectCurrentVersion field for field. Changing it means raising
    // CURRENT_VERSION and keeping a reader for the old layout.
    stream.writeBoolean(bInterruptible);
    stream.writeObject(urlDocExpression);
    stream.writeObject(retParamNames);
    stream.writeObject(retParamVars);
    stream.writeObject(contactVarName);
    stream.writeObject(exprVar);
  }

  /**
   * Read fields associated with current version.
   * 
   * @param stream
   *          The stream to read from.
   * @exception java.io.IOException
   *              thrown by the stream.
   * @exception java.lang.ClassNotFoundException
   *              thrown by the stream.
   */
  private void readObjectCurrentVersion(ObjectInputStream stream)
      throws IOException, ClassNotFoundException {
    bInterruptible = stream.readBoolean();
    urlDocExpression = (TextExpression) stream.readObject();
    retParamNames = (TextExpression[]) stream.readObject();
    retParamVars = (TextExpression[]) stream.readObject();
    contactVarName = (String) stream.readObject();
    exprVar = (TextExpression) stream.readObject();
  }

  /**
   * Read fields associated with version three.
   * 
   * @param stream
   *          The stream to read from.
   * @exception java.io.IOException
   *              thrown by the stream.
   * @exception java.lang.ClassNotFoundException
   *              thrown by the stream.
   */
  private void readObjectVersionThree(ObjectInputStream stream)
      throws IOException, ClassNotFoundException {
    bInterruptible = stream.readBoolean();
    urlDocExpression = (TextExpression) stream.readObject();
    setReturnParamName((Vector) stream.readObject());
    setReturnParamValue((Vector) stream.readObject());
    contactVarName = (String) stream.readObject();
    setExprVarName((String) stream.readObject());
  }

  /**
   * Read fields associated with version two.
   * 
   * @param stream
   *          The stream to read from.
   * @exception java.io.IOException
   *              thrown by the stream.
   * @exception java.lang.ClassNotFoundException
   *              thrown by the stream.
   */
  private void readObjectVersionTwo(ObjectInputStream stream)
      throws IOException, ClassNotFoundException {
    bInterruptible = stream.readBoolean();
    // Version 2 stored the URL as a TextExpression. urlDocExpression is set to an empty expression
    // below so getDescription can call isEmpty on it.
    urlExpression = (TextExpression) stream.readObject();
    method = (String) stream.readObject();
    reqParamName = (Vector) stream.readObject();
    reqParamValue = (Vector) stream.readObject();
    setReturnParamName((Vector) stream.readObject());
    setReturnParamValue((Vector) stream.readObject());
    contactVarName = (String) stream.readObject();
    setExprVarName((String) stream.readObject());
    urlDocExpression = new TextExpression("");
  }

  /**
   * Read fields associated with version one.
   * 
   * @param stream
   *          The stream to read from.
   * @exception java.io.IOException
   *              thrown by the stream.
   * @exception java.lang.ClassNotFoundException
   *              thrown by the stream.
   */
  private void readObjectVersionOne(ObjectInputStream stream)
      throws IOException, ClassNotFoundException {
    bInterruptible = stream.readBoolean();
    // Version 1 stored the URL as a raw formula string. A null formula becomes an empty expression
    // so the isEmpty checks in convert and readObjectIncompatibleVersion never see null.
    String urlFormula = (String) stream.readObject();
    method = (String) stream.readObject();
    reqParamName = (Vector) stream.readObject();
    reqParamValue = (Vector) stream.readObject();
    setReturnParamName((Vector) stream.readObject());
    setReturnParamValue((Vector) stream.readObject());
    contactVarName = (String) stream.readObject();
    setExprVarName((String) stream.readObject());

    if (urlFormula != null) {
      urlExpression = new TextExpression(urlFormula);
    } else {
      urlExpression = new TextExpression("");
    }

    urlDocExpression = new TextExpression("");
  }

  /**
   * Get the serialization version id of this class.
   * 
   * @return version id
   */
  private int getVersionID() {
    return CURRENT_VERSION;
  }

  /**
   * Read object incompatible with current version.
   * 
   * @param previousVersion
   *          The version number of the step deserialised.
   * @param in
   *          The stream to read fields from.
   * @exception java.io.IOException
   *              thrown by the stream.
   * @exception java.lang.ClassNotFoundException
   *              thrown by the stream.
   */
  private void readObjectIncompatibleVersion(int previousVersion, ObjectInputStream in)
      throws IOException, ClassNotFoundException {

    // V1 and V2 objects carry a URL expression instead of a document
    switch (previousVersion) {
      case 1:
        readObjectVersionOne(in);
        // If we are in design time 
        // But not transferring object to designer 
        if (Beans.isDesignTime() && !(in instanceof WFObjectInput)) {
          // step version 1 or 2: if URL is set
          // a conversion is needed
          if (!urlExpression.isEmpty()) {
            // A legacy step with a URL refuses to load only at design time and only when not being
            // transferred to the designer, so the caller converts it. At run time the legacy
            // fields are kept and deserializedVersion stays 1 or 2, so execute builds the request
            // from the URL.
            throw new WFConversionNeededException("Conversion is needed for: "
                + STEP_NAME);
          } else {
            // step version 1 or 2: if URL is empty
            // transfer object to designer without problems

            deserializedVersion = CURRENT_VERSION;

            // With an empty URL there is nothing to convert, so the step is marked current and the
            // legacy fields are dropped. The reader has already set urlDocExpression to an empty
            // expression.
            method = null;
            urlExpression = null;
            reqParamName = null;
            reqParamValue = null;
          }
        }
        break;
      case 2:
        readObjectVersionTwo(in);

        // If we are in design time 
        // But not transferring object to designer 
        if (Beans.isDesignTime() && !(in instanceof WFObjectInput)) {
          // step version 1 or 2: if URL is set
          // a conversion is needed
          if (!urlExpression.isEmpty()) {
            throw new WFConversionNeededException("Conversion is needed for: "
                + STEP_NAME);
          } else {
            // step version 1 or 2: if URL is empty
            // transfer object to designer without problems
  
            deserializedVersion = CURRENT_VERSION;
            
            // Same handling as version 1: the step is marked current and the legacy fields are
            // dropped.
            method = null;
            urlExpression = null;
            reqParamName = null;
            reqParamValue = null;
          }
        }
        break;
      case 3:
        // Version 3 already stored a document expression, but it kept the namelist names, their
        // variables and the exit variable as plain strings. The setters turn these into
        // TextExpressions.
        readObjectVersionThree(in);
        break;
      default:
        throw new IOException("unsupported version: " + previousVersion);
    }

  }

  /**
   * V1 and V2 - add CreateURLDocStep
   * 
   * Converts the step using the provided WFConverter. This step converts
   * itself from version 1 or 2 to version 4.
   * 
   * @param converter
   *          the conversion in progress
   * @exception java.io.IOException
   *              if there is an error converting this step.
   */

  public void convert(WFConverter converter) throws IOException {
    if (deserializedVersion < 3) {
      if (!urlExpression.isEmpty()) {
        // The document variable is declared, then a CreateURLDocStep carrying the old URL, method
        // and request parameters is inserted ahead of this step. At run time that step fills
        // DOCUMENT_NAME, and this step reads it through urlDocExpression as a version 4 document.
        converter.addVarExpr(DOCUMENT_NAME, Document.class.getName());

        // insert a CreateURLDocStep before this step
        CreateURLDocStep dstep = (CreateURLDocStep) converter.insertBefore(CreateURLDocStepBeanInfo.class.getName());
        dstep.setUrlExpression(urlExpression);
        dstep.setMethod(method);
        dstep.setParamName(reqParamName);
        dstep.setParamFormulas(reqParamValue);
        dstep.setDocVarName(DOCUMENT_NAME);
        urlDocExpression = new TextExpression(DOCUMENT_NAME);
      }

      // Even with an empty URL the step becomes version 4, and the legacy fields are cleared so
      // only the document path is used afterwards.
      deserializedVersion = CURRENT_VERSION;
      method = null;
      urlExpression = null;
      reqParamName = null;
      reqParamValue = null;
    }
  }

}
