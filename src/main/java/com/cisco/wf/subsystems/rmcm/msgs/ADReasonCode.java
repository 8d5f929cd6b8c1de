/*
 * Serializable wrapper around an int reason code that turns the code into a readable name for
 * descriptions and logs. Any int is accepted and none is rejected.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import java.io.Serializable;

/*
**  Agent Desktop Reason Code.
*/
public class ADReasonCode implements Serializable
{
    /**
     * REASON_FIRST shares the value 0 with REASON_UNKNOWN. There is no matching REASON_LAST, so
     * the highest defined code, 12, is known only from REASON_LINE_ERROR.
     */
    public static final int REASON_FIRST = 0;
    public static final int REASON_UNKNOWN = 0;
    public static final int REASON_CALLMANAGER_FAILURE = 1;
    public static final int REASON_CTIMANAGER_FAILURE = 2;
    public static final int REASON_DEVICE_FAILURE = 3;
    public static final int REASON_DEVICE_UNREGISTERED = 4;
    public static final int REASON_NOCALLMANAGER_AVAILABLE = 5;
    public static final int REASON_REHOME_TO_HIGHER_PRIORITY_CM = 6;
    public static final int REASON_REHOMING_FAILURE = 7;
    public static final int REASON_CTI_IN_SERVICE = 8;
    public static final int REASON_AGENT_LOGIN = 9;
    public static final int REASON_DEVICE_RESTRICTED = 10;
    public static final int REASON_LINE_RESTRICTED = 11;
    public static final int REASON_LINE_ERROR = 12;

    /**
     * Stored as given; the constructor does not check the value against the constants above.
     */
    private int reasonCode;

/*
**  Class constructor.
**
**  Arguments:  theReasonCode - initial reason code.
*/
    public ADReasonCode(int theReasonCode)
    {
        reasonCode = theReasonCode;
     }

/*
**  ADReasonCode interface methods.
*/
/*
**  Returns the reason code.
*/

    public int getReasonCode()
    {
        return reasonCode;
    }

/*
**  Returns the string for the reason codes.
*/
    public String toString()
    {
       // Starts as UNKNOWN because no case handles 0. So REASON_UNKNOWN, and any undefined value
       // such as 13 or -1, yields "UNKNOWN".
       String reasonString = "UNKNOWN";
       
       // Any new constant needs its own case here, or it will print as UNKNOWN.
       switch( reasonCode )
       {
       case REASON_CALLMANAGER_FAILURE :
          reasonString = "CALLMANAGER_FAILURE";
          break;
       case REASON_CTIMANAGER_FAILURE :
          reasonString = "CTIMANAGER_FAILURE";
          break;
       case REASON_DEVICE_FAILURE :
          reasonString = "DEVICE_FAILURE";
          break;
       case REASON_DEVICE_UNREGISTERED :
          reasonString = "DEVICE_UNREGISTERED";
          break;
       case REASON_NOCALLMANAGER_AVAILABLE :
          reasonString = "NOCALLMANAGER_AVAILABLE";
          break;
       case REASON_REHOME_TO_HIGHER_PRIORITY_CM :
          reasonString = "REHOME_TO_HIGHER_PRIORITY_CM";
          break;
       case REASON_REHOMING_FAILURE :
          reasonString = "REHOMING_FAILURE";
          break;
       case REASON_CTI_IN_SERVICE :
          reasonString = "CTI_IN_SERVICE";
          break;
       case REASON_AGENT_LOGIN :
          reasonString = "AGENT_LOGIN";
          break;
       case REASON_DEVICE_RESTRICTED :
          reasonString = "DEVICE_RESTRICTED";
          break;
       case REASON_LINE_RESTRICTED :
          reasonString = "LINE_RESTRICTED";
          break;       
       case REASON_LINE_ERROR :
          reasonString = "LINE_ERROR";
          break;
       }
      
       
       return reasonString;
    }

}
