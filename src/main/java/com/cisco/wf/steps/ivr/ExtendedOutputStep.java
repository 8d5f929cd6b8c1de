/*
 * A play-prompt step, built on OutputStep, whose four flags (interruptible, barge-in, continue on
 * prompt errors, flush input buffer) are text expressions rather than fixed values. compile parses
 * each flag against the workflow's context definition with a boolean validator and reports every
 * error. preprocess checks the same way but stops at the first failure. execute evaluates the
 * flags in the task's context and hands them to myExecute. Custom serialization writes a version
 * number before the expressions, reads version 3 directly and converts versions 1 and 2, which
 * stored plain formula strings.
 */
package com.cisco.wf.steps.ivr;

import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionException;
import com.cisco.expression.ExpressionValidator;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionContext;
import com.cisco.log.LogLevels;
import com.cisco.wfapi.WFContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.CompilationReport;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Play prompt step whose interruptible, barge-in, continue on prompt
 * errors and flush input buffer flags are boolean expressions.
 */
public class ExtendedOutputStep extends OutputStep 
    implements Mnemonics, Constants, LogLevels
{		
  /**
   * Fixed so serialized steps stay readable; the field layout itself is controlled by the
   * versioned readObject/writeObject below.
   */
  static final long serialVersionUID = -7791996156664678926L;
  static final String STEP_NAME = "Extended Play Prompt";
  static final String SUBFACILITYNAME = "STEP_MEDIA_CONTROL"; 

  static ExpressionValidator getPromptValidator ()
  {
    return OutputStep.getPromptValidator ();
  }

  /**
   * Created on first use and then shared by every instance; it requires expressions to yield
   * Boolean.
   */
  private static ExpressionValidator booleanValidator = null;
  static ExpressionValidator getBooleanValidator ()
  {
    if (booleanValidator == null) {
      booleanValidator = new ExpressionValidator (Boolean.class, false,
                                                  true);
    }
    return booleanValidator;
  }

  /**
   * New steps start with every flag set to the literal "true".
   */
  private TextExpression interruptibleExpr =    
    new TextExpression ("true");	
  private TextExpression bargeInExpr = 
    new TextExpression ("true");
  private TextExpression copeExpr =
    new TextExpression ("true");
  private TextExpression flushInputBufferExpr = 
    new TextExpression ("true");
	
  public ExtendedOutputStep () {
    // The step has a single exit path.
    setNumberOfOutputPoints (1);
  }

  public int execute(WFWorkflowTask task) throws WFExecutionException {
      if (mcLog.isEnabled(DEBUG)) {
    	mcLog.debug("Task:" + task.getID() + " Executing ExtentedPlayPromptStep (ExtendedOutputStep)");
      }
      WFContext context = task.getContext();
      ExpressionContext exprContext = new WFExpressionContext(context);
      // Flags are evaluated in the order interruptible, flush, barge-in, continue-on-errors, which
      // is also the argument order myExecute expects.
      boolean interruptible = 
      getBooleanFromExpression(interruptibleExpr, exprContext);
      boolean flushInputBuffer = 
          getBooleanFromExpression(flushInputBufferExpr,exprContext);
      boolean bargeIn = 
          getBooleanFromExpression(bargeInExpr,exprContext);
      boolean continueOnPromptErrors =
          getBooleanFromExpression(copeExpr,exprContext);

      return myExecute(task, interruptible, flushInputBuffer, bargeIn, continueOnPromptErrors);
    }

  public TextExpression getBargeInExpr() {
      return bargeInExpr;
  }

  public void setBargeInExpr(TextExpression exp) {
      bargeInExpr = exp;
  }

  public TextExpression getCOPEExpr() {
      return copeExpr;
  }

  public void setCOPEExpr(TextExpression exp) {
      copeExpr = exp;
  }

  /**
   * Sets the interruptible flag for the text
   */
  public void setInterruptibleExpr (TextExpression expr)
  {
    interruptibleExpr = expr;
  }
	
  public TextExpression getInterruptibleExpr () 
  {
    return interruptibleExpr;
  }
	
  public void setFlushInputBufferExpr (TextExpression expr) {
    flushInputBufferExpr = expr;
  }

  public TextExpression getFlushInputBufferExpr () {
    return flushInputBufferExpr;
  }


  /**
   * STEP_NAME also serves as the bean's display name and as the prefix of compile errors.
   */
  protected String getStepName ()
  {
    return STEP_NAME;
  }

  public void compile (CompilationReport report)
  {
    // The superclass checks run first, so its errors come before these in the report. Each flag
    // has its own try, so an invalid barge-in and an invalid continue flag produce two separate
    // errors.
    super.compile (report);
    // Needs a container with a context definition; without one this line throws.
    WFContextDefinition context = getContainer ().getContextDefinition ();
    ExpressionContext exprContext = new WFExpressionContext (context);
    try {
      interruptibleExpr.parse (exprContext, getBooleanValidator ());
    } catch (ExpressionException e) {
      report.addCompileError (STEP_NAME + ": Invalid interruptible flag",e,1);
    }
    try {
      bargeInExpr.parse (exprContext, getBooleanValidator ());
    } catch (ExpressionException e) {
      report.addCompileError (STEP_NAME + ": Invalid bargein flag",e,1);
    }
    try {
      copeExpr.parse (exprContext, getBooleanValidator ());
    } catch (ExpressionException e) {
      report.addCompileError (STEP_NAME + ": Invalid continue on prompt error flag",e,1);
    }
    try {
      flushInputBufferExpr.parse(exprContext, getBooleanValidator());
    } catch (ExpressionException e) {
      report.addCompileError (STEP_NAME + ": Invalid flush input buffer flag",e,1);
    }	
  }
	
  public void preprocess ()
    throws WFPreprocessException
  {
    // Unlike compile, the first failing flag aborts. Any exception is wrapped, keeping its message
    // and cause.
    super.preprocess ();
    WFContextDefinition context = getContainer ().getContextDefinition ();
    ExpressionContext exprContext = new WFExpressionContext (context);
    try {
	interruptibleExpr.preprocess (exprContext, getBooleanValidator ());
    } catch (Exception e) {
	throw new WFPreprocessException (e.getMessage(), e);
    }
    try {
	bargeInExpr.preprocess (exprContext, getBooleanValidator ());
    } catch (Exception e) {
	throw new WFPreprocessException (e.getMessage (), e);
    }
    try {
	copeExpr.preprocess (exprContext, getBooleanValidator ());
    } catch (Exception e) {
	throw new WFPreprocessException (e.getMessage (), e);
    }
    try {
	flushInputBufferExpr.preprocess (exprContext, getBooleanValidator());
    } catch (Exception e) {
	throw new WFPreprocessException (e.getMessage(), e);
    }
  }	
	
  /**
   * Casts the result to Boolean, so an expression of another type throws ClassCastException. A
   * null result counts as true, matching the "true" defaults.
   */
  private boolean getBooleanFromExpression (TextExpression expr, 
					    ExpressionContext context)
      throws WFExecutionException 
  {
      Boolean boolObj = (Boolean)expr.evaluate (context);
      if (boolObj != null) {
	  return boolObj.booleanValue();
      }
      return true; //default value
  }

  /**
   * readObject compares the number found in the stream with this value.
   */
  private static final int CURRENT_VERSION = 3;

  /**
   * Neither hook calls defaultReadObject or defaultWriteObject, so this class's fields travel only
   * as the explicit int and objects written below.
   */
  private void readObject (ObjectInputStream in) 
    throws IOException, ClassNotFoundException
  {
      int objectVersion = in.readInt();
      // A matching version reads four TextExpressions; any other number goes to the converter.
      if (objectVersion ==  getVersionID()) 
	  readObjectCurrentVersion(in);
      else
	  readObjectIncompatibleVersion(objectVersion, in);
  }

  private void writeObject (ObjectOutputStream out) throws IOException {
      out.writeInt(getVersionID());
      writeObjectCurrentVersion(out);
  }

    /**
     * Writes the order interruptible, flush, barge-in, continue-on-errors;
     * readObjectCurrentVersion must read in the same order.
     */
    private void writeObjectCurrentVersion(ObjectOutputStream stream)
    throws IOException {
	stream.writeObject(interruptibleExpr);
	stream.writeObject(flushInputBufferExpr);
	stream.writeObject(bargeInExpr);
	stream.writeObject(copeExpr);
    }

    private void readObjectCurrentVersion(ObjectInputStream stream) 
    throws IOException, ClassNotFoundException {
	interruptibleExpr = (TextExpression) stream.readObject();
	flushInputBufferExpr = (TextExpression) stream.readObject();
	bargeInExpr = (TextExpression) stream.readObject();
	copeExpr = (TextExpression) stream.readObject();
    }	

    /**
     * Version 2 used the same order but stored formula strings; a null string becomes an empty
     * expression.
     */
    private void readObjectVersionTwo(ObjectInputStream stream) 
    throws IOException, ClassNotFoundException {
	String interruptibleFormula = 
	    (String)stream.readObject();
	
	String flushInputBufferFormula = 
	    (String)stream.readObject();

	String bargeInFormula =
	    (String)stream.readObject();

	String copeFormula =
	    (String)stream.readObject();
	
	if (interruptibleFormula != null)
	    interruptibleExpr = new TextExpression(interruptibleFormula);
	else
	    interruptibleExpr = new TextExpression("");
	
	if (flushInputBufferFormula != null)
	    flushInputBufferExpr = 
		new TextExpression(flushInputBufferFormula);
	else
	    flushInputBufferExpr = new TextExpression("");

	if (bargeInFormula != null)
	    bargeInExpr = new TextExpression(bargeInFormula);
	else
	    bargeInExpr = new TextExpression("");

	if (copeFormula != null)
	    copeExpr = new TextExpression(copeFormula);
	else
	    copeExpr = new TextExpression("");
    }

    /**
     * Version 1 stored only two formulas. For example, a stored interruptible "false" yields
     * barge-in "false" and continue-on-errors "true".
     */
    private void readObjectVersionOne(ObjectInputStream stream)
    throws IOException, ClassNotFoundException {
        String interruptibleFormula = 
	    (String)stream.readObject();
	
	String flushInputBufferFormula = 
	    (String)stream.readObject();
	
	// barge-in and COPE are not stored in V1:
	// barge-in follows interruptible, COPE defaults to true.
	
	String bargeInFormula = interruptibleFormula;
	String copeFormula = "true";
	
	if (interruptibleFormula != null)
	    interruptibleExpr = new TextExpression(interruptibleFormula);
	else
	    interruptibleExpr = new TextExpression("");
	
	if (flushInputBufferFormula != null)
	    flushInputBufferExpr = 
		new TextExpression(flushInputBufferFormula);
	else
	    flushInputBufferExpr = new TextExpression("");

	if (bargeInFormula != null)
	    bargeInExpr = new TextExpression(bargeInFormula);
	else
	    bargeInExpr = new TextExpression("");
	
	copeExpr = new TextExpression(copeFormula);
    }

    private void readObjectIncompatibleVersion(int versionID, 
					       ObjectInputStream stream)
	throws IOException, ClassNotFoundException {
	// Only versions 1 and 2 are converted; any other number reads nothing further from the stream.
	switch(versionID) {
	case 1 : readObjectVersionOne(stream); break;
	case 2 : readObjectVersionTwo(stream); break;
	default:
	}
    }

    private int getVersionID() {
	return CURRENT_VERSION;
    }


}
