package com.cisco.wf.steps.iaq;

import com.cisco.log.LogMnemonics;

/**
 * com.cisco.wf.steps.iaq.Mnemonics defines mnemonics for logging in the IPCC Express application area
*/
public interface Mnemonics extends LogMnemonics
{
   /**
    * Includes the task ID, step context
    */
   public final static String IPCC_EXP_STEP_RUNNING            = "IPCC_EXP_STEP_RUNNING";
   /**
    * Includes the task ID, step context
    */   
   public final static String IPCC_EXP_STEP_STOPPING           = "IPCC_EXP_STEP_STOPPING";
   /**
    * Includes the task ID, step context
    */   
   public final static String IPCC_EXP_EXCEPTION               = "IPCC_EXP_EXCEPTION";
}
