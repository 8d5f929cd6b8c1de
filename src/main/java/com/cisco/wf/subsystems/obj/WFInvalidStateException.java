/*
 * An exception that is both a WFExecutionException and a WFNonDisplayableException; each of its
 * three constructors hands its arguments unchanged to the superclass.
 */
package com.cisco.wf.subsystems.obj;

import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFNonDisplayableException;

public class WFInvalidStateException
  extends WFExecutionException
  implements WFNonDisplayableException
{
  public WFInvalidStateException() {}
  
  public WFInvalidStateException(String message)
  {
    super(message);
  }
  
  public WFInvalidStateException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
