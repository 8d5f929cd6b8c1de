package com.cisco.wf.steps.ivr;

import com.cisco.wfapi.WFExecutionException;

/**
 * Thrown by the Get Reporting Statistic step when its reporting object can't be reached.
 */
public class WFReportingStepException extends WFExecutionException
{
   private static final long serialVersionUID = 1L;

   public WFReportingStepException(String message, Throwable cause)
   {
      super(message, cause);
   }
}
