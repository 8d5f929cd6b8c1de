/*
 * Workflow step that turns a CSQ ID into a playable prompt. At run time it evaluates the ID
 * expression, asks the resource manager for the matching prompt path, wraps that path in a
 * UserPrompt and assigns the prompt to the variable named by the prompt expression. It leaves
 * through one of three outputs, 0 Successful, 1 Unsuccessful and 2 Invalid CSQ ID, and execute
 * returns the output's index. compile checks both expressions for the designer; preprocess
 * prepares them and creates the debug log, so preprocess has to run before execute. Both
 * expressions are serialized behind an int version number, and version 1 data can still be read.
 */
package com.cisco.wf.steps.iaq;

import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionException;
import com.cisco.expression.ExpressionValidator;
import com.cisco.expression.Modifiable;
import com.cisco.expression.ModifiableExpressionValidator;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionContext;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.prompt.Playable;
import com.cisco.prompt.UserPrompt;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;
import com.cisco.wfapi.WFContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.CompilationReport;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class CreateCSQSpokenNamePromptStep extends CoreIAQStep
  implements Mnemonics, com.cisco.wf.subsystems.rmcm.Constants, LogLevels
{
  static final String STEP_NAME = "Create CSQ Prompt";
  private static final long serialVersionUID = 6082785737146912232L;
  /**
   * Both validators are created lazily by the getters below and shared by compile and preprocess.
   */
  private static ExpressionValidator csqValidator = null;
  private static ExpressionValidator promptVarValidator = null;
  private static final int CURRENT_VERSION = 2;
  static final int STEP_SUCCESSFUL = 0;
  static final int STEP_UNSUCCESSFUL = 1;
  static final int STEP_CSQ_INVALID = 2;
  
  static ExpressionValidator getCSQValidator() { if (csqValidator == null) {
      csqValidator = new ExpressionValidator(String.class, false, false);
    }
    return csqValidator;
  }
  static ExpressionValidator getPromptVarValidator() {
    if (promptVarValidator == null) {
      // The prompt expression must be assignable, because execute casts its result to Modifiable
      // to store the prompt.
      promptVarValidator = new ModifiableExpressionValidator(Playable.class);
    }
    return promptVarValidator;
  }
  static final String SUCCESSFUL_LABEL = "Successful";
  static final String UNSUCCESSFUL_LABEL = "Unsuccessful";
  static final String INVALID_CSQ_ID_LABEL = "Invalid CSQ ID";
  private TextExpression csqID = new TextExpression("");
  private TextExpression csqPrompt = new TextExpression("");
  private int csqIDVar;
  protected transient String csqIDResultName = "";
  private transient int csqIDVarIndex = -1;
  
  protected transient String csqPromptResultName = "";
  private transient int csqPromptVarIndex = -1;

/**
 * Set in preprocess and used by execute and the debug helpers; because it is transient, it is null
 * until preprocess runs.
 */
private transient Log ccLog;
  
  public CreateCSQSpokenNamePromptStep()
  {
    // The output indexes match execute's return codes: 0 Successful, 1 Unsuccessful, 2 Invalid CSQ
    // ID.
    setNumberOfOutputPoints(3);
    
    setOutputLabelAt(0, "Successful");
    setOutputLabelAt(1, "Unsuccessful");
    setOutputLabelAt(2, "Invalid CSQ ID");
    
  }
  
  public int execute(WFWorkflowTask task)
    throws WFExecutionException
  {
	  
	  if (this.ccLog.isEnabled(DEBUG))
		  this.ccLog.debug("Task:" + task.getID() +
		          " Executing CreateCSQSpokenNamePromptStep");
    WFContext context = task.getContext();
    ExpressionContext exprContext = new WFExpressionContext(context);
    long taskID = task.getID();
    try
    {
      String idStr = (String)this.csqID.evaluate(exprContext);
      if (idStr!=null)
      	generateDebugLog(this.ccLog, "CreateCSQSpokenNamePromptStep idStr != null:CSQ ID: "+idStr,taskID);

      StringBuffer promptbuf = new StringBuffer();
      RsrcMgr.instance();
      // The path is written into promptbuf and the return code picks the exit. Code -1 exits on
      // output 2. Code 0 with a non-empty path builds the prompt. Code -2, any other code, or an
      // empty path leaves mainPrompt null and exits on output 1.
      int returnCode = RsrcMgr.getESDPromptPath(idStr, promptbuf);
      String promptName=promptbuf.toString();

      
      Playable mainPrompt = null;
      if (returnCode == -1)
      {
      	generateDebugLog(this.ccLog, "CreateCSQSpokenNamePromptStep:CSQ PRompt Name - invalid CSQID : "+idStr,taskID);
        return 2;
      }
      if (returnCode == 0)
      {
      	generateDebugLog(this.ccLog, "CreateCSQSpokenNamePromptStep:CSQ PRompt Name : "+promptName,taskID);

        // An empty path is treated like a missing prompt, so no UserPrompt is built without a
        // name.
        if ((promptName != null) && (!promptName.equals(""))) {
          mainPrompt = new UserPrompt(promptName);
        }
      }
      else
      {
      	generateDebugLog(this.ccLog, "CreateCSQSpokenNamePromptStep:CSQ Prompt Name is null",taskID);
      }
      if ((returnCode == -2) || (mainPrompt == null))
      {
        generateDebugLog(this.ccLog,"CreateCSQSpokenNamePromptStep: Prompt is null for CSQ ID : "+idStr+" / "+promptName,taskID);
        return 1;
      }
     
    	// Reached only with a non-null prompt; the assignment below stores it in this task's
    	// context through the prompt expression.
    	generateDebugLog(this.ccLog, "CreateCSQSpokenNamePromptStep:setting the prompt: "+this.csqPrompt,taskID);

      ((Modifiable)this.csqPrompt.getResult()).assign(mainPrompt, exprContext);
    
    }
    catch (WFExecutionException e)
    {
      if (this.ccLog.isEnabled(DEBUG)) {
        this.ccLog.debug("Task:" + task.getID() + " CreateCSQSpokenNamePromptStep: Could not create csq prompt.", e);
      }
      // Execution exceptions are rethrown as they are; the handler below wraps every other
      // exception in one that carries the task ID.
      throw e;
    }
    catch (Exception e)
    {
      if (this.ccLog.isEnabled(DEBUG)) {
        this.ccLog.debug("Task:" + task.getID() + " CreateCSQSpokenNamePromptStep: Could not create csq prompt.", e);
      }
      throw new WFExecutionException("Task:" + task.getID() + " CreateCSQSpokenNamePromptStep: Could not create csq prompt. ", e);
    }
    return 0;
  }
  
  public void compile(CompilationReport report)
  {
    WFContextDefinition context = getContainer().getContextDefinition();
    ExpressionContext exprContext = new WFExpressionContext(context);
    try
    {
      // Each expression is parsed in its own try, so errors in both can be reported in one
      // compile.
      this.csqID.parse(exprContext, getCSQValidator());
    }
    catch (ExpressionException e)
    {
      report.addCompileError("Create CSQ Prompt: Invalid CSQ ID: " + this.csqID, e, 1);
    }

    try
    {
      this.csqPrompt.parse(exprContext, getPromptVarValidator());
    }
    catch (ExpressionException e)
    {
      report.addCompileError("Create CSQ Prompt: Invalid prompt variable: " + this.csqPrompt, e, 1);
    }
    
  }
  
  public void preprocess()
    throws WFPreprocessException
  {
		// The log has to exist before execute runs, because execute calls ccLog.isEnabled first.
		this.ccLog = Log.getLog("STEP_ICD");
			
    WFContextDefinition context = getContainer().getContextDefinition();
    ExpressionContext exprContext = new WFExpressionContext(context);
    try
    {
      this.csqID.preprocess(exprContext, getCSQValidator());
      this.csqPrompt.preprocess(exprContext, getPromptVarValidator());
    }
    catch (Exception e)
    {
      // A failure in either expression is rethrown as a preprocess exception that keeps the
      // message and cause. If csqID fails, csqPrompt is not preprocessed.
      throw new WFPreprocessException(e.getMessage(), e);
    }
  }

  /**
   * A null formula becomes an empty expression, so this setter never leaves csqPrompt null and
   * getDescription can call isEmpty on it.
   */
  public void setResultCsqPromptName(String formula) { if (formula != null) {
      this.csqPrompt = new TextExpression(formula);
    }
    else {
      this.csqPrompt = new TextExpression("");
    }
  }
  public void setResultCsqPromptExpr(TextExpression expr) {
    this.csqPrompt = expr;
  }
  public TextExpression getResultCsqPromptExpr() { return this.csqPrompt; }
  
  /**
   * Same null handling as setResultCsqPromptName, applied to the CSQ ID expression.
   */
  public void setResultCsqIdName(String formula) {
    if (formula != null) {
      this.csqID = new TextExpression(formula);
    }
    else {
      this.csqID = new TextExpression("");
    }
  }
  public void setResultCsqIdExpr(TextExpression expr) {
    this.csqID = expr;
  }
  public TextExpression getResultCsqIdExpr() { return this.csqID; }
  
  /**
   * Reads the int version written by writeObject. Version 2 reads two TextExpressions, version 1
   * reads two formula strings through the setters, and any other version reads nothing.
   */
  private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException
  {
    int objectVersion = in.readInt();
    if (objectVersion == getVersionID()) {
      readObjectCurrentVersion(in);
    } else {
      readObjectIncompatibleVersion(objectVersion, in);
    }
  }
  
  private void writeObject(ObjectOutputStream out)
    throws IOException
  {
    out.writeInt(getVersionID());
    writeObjectCurrentVersion(out);
  }
  
  private void readObjectCurrentVersion(ObjectInputStream stream) throws IOException, ClassNotFoundException {
    this.csqID = ((TextExpression)stream.readObject());
    this.csqPrompt = ((TextExpression)stream.readObject());
  }
  /**
   * Version 1 stored plain formula strings in the same order: the ID first, then the prompt.
   */
  private void readObjectVersionOne(ObjectInputStream stream) throws IOException, ClassNotFoundException {
    setResultCsqIdName((String)stream.readObject());
    setResultCsqPromptName((String)stream.readObject());
  }
  
  /**
   * The order must match readObjectCurrentVersion: the ID first, then the prompt.
   */
  private void writeObjectCurrentVersion(ObjectOutputStream stream) throws IOException {
    stream.writeObject(this.csqID);
    stream.writeObject(this.csqPrompt);
  }
  
  private void readObjectIncompatibleVersion(int versionID, ObjectInputStream stream) throws IOException, ClassNotFoundException
  {
    switch (versionID) {
    case 1: 
      readObjectVersionOne(stream);
    }
    
  }
  
  private int getVersionID() {
    return 2;
  }
  
  /**
   * Falls back to the type name from the bean info when no prompt variable is set. Otherwise it
   * builds text such as p = Create CSQ Prompt (id) from each expression's string form.
   */
  public String getDescription()
  {
    if (this.csqPrompt.isEmpty()) {
      return super.getDescription();
    }
    return this.csqPrompt + " = " + "Create CSQ Prompt" + " (" + this.csqID + ")";
  }
  

	/**
	 * Both overloads log to ccLog only at DEBUG level, prefixed with the task ID and step name;
	 * this overload also appends the exception.
	 */
	private final void generateDebugLog(Log tLog, String debugMsg,long taskID, Exception e) {
		if (this.ccLog.isEnabled(DEBUG))
			this.ccLog.debug("Task:" + taskID +
			          " CreateCSQSpokenNamePromptStep: " + debugMsg + ".  Exception occured: " + e);
	}

	private final void generateDebugLog(Log tLog, String debugMsg,long taskID) {
		if (this.ccLog.isEnabled(DEBUG))
			this.ccLog.debug("Task:" + taskID +
			          " CreateCSQSpokenNamePromptStep: " + debugMsg);
	}

}
