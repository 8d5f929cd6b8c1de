/*
 * Carries one CSQ ID and a DialerType, with both constructors passing 8 to OutboundMsg. The no-arg
 * constructor keeps the defaults of -1 and IVR_DIALER.
 */
package com.cisco.wf.subsystems.outbound.msgs;

import com.cisco.wf.subsystems.rmcm.DialerType;

/**
 * This class stores the message for a CSQ iteration
 */
public class OutboundCSQIterationMsg extends OutboundMsg 
{
    private int csqID = -1;
    private DialerType dialerType = DialerType.IVR_DIALER;

    // Constructor
    public OutboundCSQIterationMsg() 
    {
        super(8);        
    }

    // Constructor
    public OutboundCSQIterationMsg(int  csqID, DialerType dialerType ) 
    {
        super(8);    
        this.csqID = csqID;
        this.dialerType = dialerType;
    }

    public int getCsqID() {
        return csqID;
    }

    public DialerType getDialerType() {
        return dialerType;
    }

    @Override
    public String getDescription() 
    {
        // For CSQ 4 the text begins "OutboundCSQIterationMsg:  csqID: 4 ,dialerType: " with two
        // spaces after the colon, because the prefix ends in a space and the next append starts
        // with one.
        StringBuilder outputBuf = new StringBuilder("OutboundCSQIterationMsg: ");
        outputBuf.append(" csqID: ").append(csqID);
        outputBuf.append(" ,dialerType: ").append(dialerType);
        return outputBuf.toString();
    }
}
