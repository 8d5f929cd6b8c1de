/*
 * Wraps a call identifier as both an int and a String so callers can key on either form. The
 * Object constructor derives both parts from a recognised call-ID type, while the two-argument
 * constructor takes them as given. intValue and toString throw when their part is missing, whereas
 * toTraceString prints whatever parts exist.
 */
package com.cisco.wf.subsystems.rmcm;

import com.cisco.jasmin.Call;
import com.cisco.jtapi.extensions.CiscoCallID;

public class CallContactID 
{    
    // cache both toString and toInt
    private String callIDStr = null;
    private Integer callIDInt = null;
    
    public CallContactID(Object callID)
    {
        if (callID == null)
        {
            throw new NullPointerException("CallContactID: callID = null");
        }
        
        // get toString, toInt         
        if (callID instanceof CiscoCallID)
            callIDInt = new Integer(((CiscoCallID)callID).intValue());
        else if (callID instanceof Call.CallId)
            callIDInt = new Integer(((Call.CallId)callID).getLocalSequentialNumber());
        else
            throw new IllegalArgumentException("CallContactID: Invalid classtype: " + callID.getClass().toString());

        // just call toString
        callIDStr = callID.toString();
    }

    /**
     * Neither argument is checked, so a null part surfaces only when intValue or toString is
     * called.
     */
    public CallContactID(Integer intCallID, String strCallID)
    {
        this.callIDInt = intCallID;
        this.callIDStr = strCallID;
    }

    public int intValue()
    {
        if (callIDInt == null)
        {
            throw new NullPointerException("CallContactID: callID = null");
        }
        
        return (int)(callIDInt).intValue();
    }

    public String toString()
    {
        if (callIDStr == null)
        {
            throw new NullPointerException("CallContactID: String = null");
        }

        return new String(callIDStr);
    }

    public String toTraceString()
    {
        StringBuffer buf = new StringBuffer("");

        // For string "X" and int 42 this yields "X/42"; with only the int it yields "/42", and
        // with neither an empty string.
        if (callIDStr != null)
        {
            buf.append(callIDStr);
        }
        
        if (callIDInt != null)
        {
            buf.append('/').append(callIDInt);
        }
        
        return buf.toString();
    }

}
