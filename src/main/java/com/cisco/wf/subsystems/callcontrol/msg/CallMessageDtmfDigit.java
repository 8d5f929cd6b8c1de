/*
 * Carries one DTMF digit for a call to the WF under the MSG_CALL_DTMF id, next to the call that
 * CallMessage holds.
 */
package com.cisco.wf.subsystems.callcontrol.msg;

import com.cisco.call.CallContact;

public class CallMessageDtmfDigit extends CallMessage
{

    /**
     * Set once in the constructor; no setter exists, so the digit never changes.
     */
    private char digit;

    /**
     * @param call
     * @param digit
     */
    public CallMessageDtmfDigit(CallContact call, char digit)
    {
        super(call, MessageConstants.MSG_CALL_DTMF);
        this.digit = digit;
    }

    /**
     * @return Returns the digit.
     */
    public char getDigit()
    {
        return digit;
    }

    /**
     * @see com.cisco.util.msgq.Message#getDescription()
     */
    public String getDescription()
    {
        return "Dtmf Digit";
    }
}
