package com.cisco.wf.subsystems.jtapi;

import com.cisco.call.CallContact;

/**
 * DtmfMessageHandler waits for ID MSG_CALL_DTMF, so this message is what it returns.
 */
public class CallMessageDtmfDigit extends CallMessage {

    private char digit;

    public CallMessageDtmfDigit(CallContact call, char digit) {
        super(call, MessageConstants.MSG_CALL_DTMF);
        this.digit = digit;
    }

    public char getDigit() {
        return digit;
    }

    public String getDescription() {
        return "Dtmf Digit";
    }
}
