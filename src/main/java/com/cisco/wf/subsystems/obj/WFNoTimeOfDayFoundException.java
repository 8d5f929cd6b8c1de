/*
 * An exception under WFExecutionException that also implements WFNonDisplayableException; it
 * offers only a no-argument constructor and a message constructor, so no cause can be attached.
 */
package com.cisco.wf.subsystems.obj;

import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFNonDisplayableException;

public class WFNoTimeOfDayFoundException
  extends WFExecutionException
  implements WFNonDisplayableException
{
  public WFNoTimeOfDayFoundException() {}
  
  public WFNoTimeOfDayFoundException(String message)
  {
    super(message);
  }
}
