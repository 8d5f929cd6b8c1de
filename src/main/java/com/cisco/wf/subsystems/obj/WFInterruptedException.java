/*
 * Declares an exception that extends WFExecutionException and implements
 * WFNonDisplayableException, so it matches catch blocks or instanceof checks for either type.
 */
package com.cisco.wf.subsystems.obj;

import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFNonDisplayableException;

public class WFInterruptedException
  extends WFExecutionException
  implements WFNonDisplayableException
{
  public WFInterruptedException() {}
  
  public WFInterruptedException(String message)
  {
    super(message);
  }
  
  /**
   * Passes the cause to the superclass so the wrapped failure stays attached.
   */
  public WFInterruptedException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
