package com.cisco.wf.steps.iaq;

import com.cisco.log.ListLogCatalog;
import com.cisco.log.LogDefinition;
import com.cisco.log.LogParameter;

import java.util.Locale;

/**
 * LogCatalog defines logs in the IPCC Express namespace with the catalog <i>STEPS_IPCC_EXP</i>.
 * <P>These log parameters are defined for core IPCC Express steps
 */
public class LogCatalog extends ListLogCatalog
   implements Constants, Mnemonics
{
   
   /**
    * The only constructor. Calls the ListLogCatalog(facilty, catalog, Locale) constructor
    * @param facilty The log facility for the list log catalog
    */   
   
   public LogCatalog( String facilty)
   {
      // The catalog name and US locale are fixed here; only the facility comes from the caller.
      super(facilty,"STEPS_IPCC_EXP",Locale.US);
   }
   
// Common parameters
   /** This parameter describes the step for which the log is being generated */
   public static final LogParameter STEP_CONTEXT = new LogParameter("step",  "Step",  "String",  "A Description of the Step to get its Context");
        
   /** The log definitions */
   protected LogDefinition[] getContents()
   {
      // Each entry ties a mnemonic from Mnemonics to its level, texts and parameters. All three
      // are logged at DEBUG with the task id and step context. A new array is built on every call.
      return new LogDefinition[]
      {
         new LogDefinition
            (IPCC_EXP_STEP_RUNNING,
             DEBUG,
             "Executing",
             "No actions needed",
             "The script is Executing this specific IPCC Express Step",
             new LogParameter[]
                {
                   LogParameter.TASK_ID,
                   STEP_CONTEXT
                }
            ),
// Stopping log
         new LogDefinition
            (IPCC_EXP_STEP_STOPPING,
             DEBUG,
             "Completing",
             "No actions needed",
             "The script is completing the execution of this specific IPCC Express Step",
             new LogParameter[]
                {
                   LogParameter.TASK_ID,
                   STEP_CONTEXT
                }
            ),
// Exception log
         new LogDefinition
            (IPCC_EXP_EXCEPTION,
             DEBUG,
             "Executing",
             "No actions needed",
             "Error while executing IPCC Express Step",
             new LogParameter[]
                {
                  LogParameter.TASK_ID,
                  STEP_CONTEXT
                }
            ),
      };
   }
}
