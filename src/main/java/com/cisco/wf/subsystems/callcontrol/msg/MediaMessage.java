/*
 * Abstract base for media events; each subclass passes its id straight to Message.
 */
package com.cisco.wf.subsystems.callcontrol.msg;

import com.cisco.util.msgq.Message;

public abstract class MediaMessage extends Message
{

    /**
     * @param id
     */
    public MediaMessage(int id)
    {
        super(id);
    }

}
