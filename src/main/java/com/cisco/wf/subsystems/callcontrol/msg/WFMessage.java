/*
 * Abstract base for workflow messages that passes the subclass id to Message.
 */
package com.cisco.wf.subsystems.callcontrol.msg;

import com.cisco.util.msgq.Message;

public abstract class WFMessage extends Message
{
    /**
     * @param id
     */
    public WFMessage(int id)
    {
        super(id);
    }
}
