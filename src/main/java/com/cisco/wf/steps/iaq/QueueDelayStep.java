/*
 * Workflow step that pauses the running task for a number of seconds computed from a Float
 * expression, then leaves through its single exit. preprocess gets the log and builds, validates
 * and preprocesses the expression from delayFormula, and execute relies on both. compile repeats
 * the validation with a type check and reports problems instead of throwing. Only delayFormula is
 * serialized, after a version number, and convert swaps the step for a StepDelay that carries the
 * same formula text.
 */
package com.cisco.wf.steps.iaq;

import com.cisco.app.ApplicationTask;
import com.cisco.expression.TextExpression;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wfapi.WFContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFConversionNeededException;
import com.cisco.wfapi.WFConverter;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFObjectInput;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.expression.Expression;
import com.cisco.wfapi.expression.WFExpressionException;
import com.cisco.wfapi.step.CompilationReport;
import com.cisco.wfapi.step.WFObsoleteStep;
import com.cisco.wfframework.steps.core.StepDelay;
import com.cisco.wfframework.steps.core.StepDelayBeanInfo;

import java.beans.Beans;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * This step will delay the current task for a specific period of time
 *
 */
public class QueueDelayStep extends CoreIAQStep
   implements Serializable, Mnemonics, Constants, LogLevels, WFObsoleteStep
{
   static final long serialVersionUID = 8316687187825787021L;


   static final String STEP_NAME           = "QueueDelay";
   static final String SUBFACILITYNAME     = "STEP_QUEUE_DELAY";


   /** The delay expression */

   protected  transient Expression delayExpr = null;

   /**
    * Formula text of the delay and the only state written by writeObjectCurrentVersion, since
    * delayExpr is transient and is rebuilt by preprocess or compile.
    */
   protected String delayFormula = "";


   // version info

   private final static long CURRENT_VERSION          = 2;
   /**
    * Holds the version read from the stream during deserialization, while writeObject always emits
    * CURRENT_VERSION.
    */
   private transient long objectVersion  = CURRENT_VERSION;

   /** Tracing information
    */
   private transient Log tLog;


   public QueueDelayStep()
   {
      super();

      setNumberOfOutputPoints(1);
  }

  /**
   * Execute method of the step
   * @param task The WFTask to be executed
   * @return An integer specifying the the output point that the task will exit from
   */

   public int execute(WFWorkflowTask task) throws WFExecutionException
   {
      long taskID = task.getID();
      generateDebugLog(tLog, "Executing QueueDelayStep", taskID);

      if (delayExpr != null)
      {
         WFContext context = task.getContext();

         // the expression is in seconds, the delay in milliseconds
         Float exprValue = new Float((((Float)delayExpr.evaluate( context)).doubleValue()) * (double)1000);

         // Float.intValue truncates toward zero, so 1.5 seconds becomes 1500.0 and then 1500 ms,
         // while 0.0004 seconds gives 0.4 and then 0 ms; values past the int range saturate at
         // Integer.MAX_VALUE or MIN_VALUE.
         Integer delayTime = exprValue.intValue();

         generateDebugLog(tLog, "Delay for " + delayTime.intValue() + " ms.", taskID);

         // The raw value is logged before clamping, so a -2 second formula logs -2000 ms but
         // sleeps for 0.
         if (delayTime.intValue() < 0)
         {
            delayTime = 0;
         }

         try
         {
            ApplicationTask.sleep(delayTime.longValue());
         }
         catch (InterruptedException ie)
         {
            String mesg = "QueueDelay failed";

            generateDebugLog(tLog, mesg, taskID, ie);

            // An interrupted sleep ends the step with an execution error instead of reaching the
            // exit.
            throw new WFExecutionException(mesg, ie);

         }


      }
      generateDebugLog(tLog, "Exiting QueueDelayStep", taskID);
      // Output point 0 is returned whether or not a delay ran, so with no expression the task
      // passes straight through.
      return 0;
   }

   public String getDescription()
   {
      // A null or empty formula falls back to the parent's description; otherwise a formula of 3
      // reads "QueueDelay 3 sec".
      if ((delayFormula == null) || (delayFormula.isEmpty()))
      {
         return( super.getDescription());
      }

      return( "QueueDelay " + delayFormula + " sec");
   }

   /**
    * Preprocess all of the delay expression information.
    * @exception WFPreprocessException
    */

   public void preprocess( ) throws WFPreprocessException
   {
      tLog = Log.getLog("MIVR","STEP_ICD");
      getContainer();
      WFContextDefinition myContext = container.getContextDefinition();


      try
      {
         
         delayExpr = new Expression();
         
         // The expression must yield a Float, which matches the cast in execute.
         delayExpr.validate(myContext, delayFormula, Float.class, false);
         
          delayExpr.preprocess(myContext);

      }
      catch(WFExpressionException e)
      {
         throw new WFPreprocessException(e.toString());
      }
      catch (Exception e)
      {
         throw new WFPreprocessException(e.toString());
      }
   }

   public void compile(CompilationReport report)
   {
      WFWorkflow container = getContainer();
      WFContextDefinition context = container.getContextDefinition();

     try
      {
			
         // Only a null formula is reported here. An empty one is left to validate, and its
         // exceptions become compile errors.
         if(delayFormula != null)
         {
            delayExpr= new Expression();
            delayExpr.validate(context, delayFormula, Float.class, false);
            delayExpr.typeCheck(context);
         }
         else
         {
            report.addCompileError("Invalid Expression", 1);
         }

		}
      catch(WFExpressionException e)
		{
			report.addCompileError(e.getMessage(), 1);
		}
      catch (Exception e)
      {
         report.addCompileError(e.getMessage(),1);
      }
	}

	public Expression getExpr()
  {
    return delayExpr;
  }

  public void setExpr( Expression delayExpr)
  {
     this.delayExpr  = delayExpr;
     // Keeps delayFormula in step with the new expression so serialization and getDescription use
     // it, then tells listeners that the description changed.
     delayFormula = delayExpr.getFormula();

     super.informDescriptionListeners();
  }
  
  public String getFormula()
  {
     return delayFormula;
  }
   
  private final void generateDebugLog(Log tLog, String debugMsg, long taskID)
  {

     if (tLog.isEnabled(DEBUG))
     {
         tLog.debug("Task:" + taskID + " QueueDelayStep: " + debugMsg );
     }
   }

   private final void generateDebugLog(Log tLog, String debugMsg, long taskID, Exception e)
   {

     if (tLog.isEnabled(DEBUG))
     {
         tLog.debug("Task:" + taskID + " QueueDelayStep: " + debugMsg + ".  Exception caught: " + e);
     }
   }
   
   private long getVersionID()
   {
      return CURRENT_VERSION;
   }

   private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
   {
      // The version long comes first on the stream, as written by writeObject, and selects how the
      // rest of the data is read.
      objectVersion = in.readLong();
      if(objectVersion == getVersionID())
         readObjectCurrentVersion(in);
      else
         readObjectIncompatibleVersion(objectVersion , in);
   }

   private void writeObject(ObjectOutputStream out) throws IOException
   {
      out.writeLong(getVersionID());
      writeObjectCurrentVersion(out);
   }

   private void readObjectCurrentVersion(ObjectInputStream stream) throws IOException, ClassNotFoundException
   {
      delayFormula = (String) stream.readObject();
   }

   private void readObjectVersionOne(ObjectInputStream stream) throws IOException, ClassNotFoundException
   {
           delayFormula = (String) stream.readObject();// read the expression of the step
   }
    
   private void writeObjectCurrentVersion(ObjectOutputStream stream) throws IOException
   {
      stream.writeObject(delayFormula);
   }

   private void readObjectIncompatibleVersion(long versionID, ObjectInputStream stream) throws IOException, ClassNotFoundException
   {
      switch((int)versionID)
      {
         case 1:
            // at design time a version one step needs a conversion unless read through a WFObjectInput
            if(!(stream instanceof WFObjectInput) && Beans.isDesignTime())
              throw new WFConversionNeededException("Conversion is needed for: QueueDelay");
           // Version one stores the formula the same way as the current version, so only the
           // design-time conversion check differs.
           readObjectVersionOne(stream);
            break;
         // Any other version reads nothing from the stream.
         default:
            break;
      }
   }

   public  void convert(WFConverter converter) throws IOException
   {
      // replace yields the StepDelay that takes this step's place, and the formula text moves over
      // unchanged as a TextExpression.
      StepDelay delay = (StepDelay)converter.replace(StepDelayBeanInfo.class.getName());
      TextExpression expr = new TextExpression(delayFormula);
      delay.setExpression(expr);
   }
}
