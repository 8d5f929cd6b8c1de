/*
 * Message with no call or payload, known only by its MSG_INTERRUPT id and the text "Interrupted".
 */
package com.cisco.wf.subsystems.callcontrol.msg;

import com.cisco.util.msgq.Message;

public class InterruptMessage extends Message
{

    public InterruptMessage()
    {
        super(MessageConstants.MSG_INTERRUPT);
    }

    /**
     * @see com.cisco.util.msgq.Message#getDescription()
     */
    public String getDescription()
    {
        return "Interrupted";
    }

}
