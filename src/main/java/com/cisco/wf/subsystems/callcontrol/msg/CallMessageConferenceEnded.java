package com.cisco.wf.subsystems.callcontrol.msg;

import com.cisco.call.CallContact;

/**
 * Message to WF indicating the Call Conference is done with.
 */
public class CallMessageConferenceEnded extends CallMessage
{
    public CallMessageConferenceEnded(CallContact call)
    {
        // Id MSG_CALL_CONF_ENDED, value 15; the call passed in is kept for receivers via getCall.
        super(call, MessageConstants.MSG_CALL_CONF_ENDED);
    }

    /**
     * @see com.cisco.util.msgq.Message#getDescription()
     */
    public String getDescription()
    {
        return "Call CONFERENCE ENDED";
    }
}
