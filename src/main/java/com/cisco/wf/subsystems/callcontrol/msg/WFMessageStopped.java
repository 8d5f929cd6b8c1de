/*
 * Message with no payload for a stopped workflow, sent under MSG_WF_STOPPED, which is 1 + 2 = 3.
 */
package com.cisco.wf.subsystems.callcontrol.msg;

public class WFMessageStopped extends WFMessage
{

    public WFMessageStopped()
    {
        super(MessageConstants.MSG_WF_STOPPED);
    }

    /**
     * @see com.cisco.util.msgq.Message#getDescription()
     */
    public String getDescription()
    {
        return "WF stopped";
    }

}
