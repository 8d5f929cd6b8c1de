package com.cisco.wf.subsystems.outbound.msgs;

import com.cisco.util.msgq.Message;

/**
 *
 * Base class for Outbound messages in Outbound messaging model.
 *
 */
public abstract class OutboundMsg extends Message
{

    /**
     * Constructor for OutboundMsg. Sets the msg id to 0
     */
    public OutboundMsg() {
        // Id 0 is below MSG_FIRST, so it matches no identifier in OutboundMsgConsts.
        super(0);
    }


    /**
     * Constructor for OutboundMsg.
     * @param id     message id
     */
    public OutboundMsg(int id) { 
        super(id); 
    }
}
