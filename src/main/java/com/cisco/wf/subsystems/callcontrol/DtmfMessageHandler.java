package com.cisco.wf.subsystems.callcontrol;

import com.cisco.log.Log;
import com.cisco.util.msgq.IMsgQ;
import com.cisco.util.msgq.Message;
import com.cisco.util.msgq.MsgQTimeoutException;
import com.cisco.wf.subsystems.callcontrol.msg.MessageConstants;
import com.cisco.wfapi.WFExecutionException;

/**
 * MessageHandler specific to processing incoming DTMF messages from JNI media
 * layer
 */
public class DtmfMessageHandler extends GenericMessageHandler
{
    public DtmfMessageHandler(String id, Log log)
    {
        super(id, log);
    }

    // Actual messages set by local specific implementation of
    // handleMessages()
    public void setMessages(int[] msgID_ignored)
    {
        // do nothing, this object defines it own message types
    }

    /**
     * Whatever was given to setMessages is ignored. Every call narrows the wait to MSG_CALL_DTMF,
     * and any other ID returns null.
     */
    public Message handleMessages(long timeout, IMsgQ waitQueue,
            boolean instantRspExpected) throws MsgQTimeoutException, WFExecutionException
    {
        Message return_message = null;
        // before calling super class default handler, first
        // set up msg to be caught
        int[] dtmfEvents = new int[1];
        // only care about DTMF msgs
        dtmfEvents[0] = MessageConstants.MSG_CALL_DTMF;
        // This is set before each wait so the base handler filters for MSG_CALL_DTMF no matter what was set
        // earlier.
        super.setMessages(dtmfEvents);
        // Wait for a control msg from JNI dtmf layer
        Message ev = super.handleMessages(timeout, waitQueue, instantRspExpected);
        switch (ev.getID())
        {
        case MessageConstants.MSG_CALL_DTMF:
            return_message = ev;
            break;
        // A message with another ID is only logged, and only at XDEBUG2; the caller still gets
        // null.
        default:
            if (ccLog.isEnabled(XDEBUG2))
            {
                ccLog.debug("handleMessages:wait for MSG_CALL_DTMF- receieved" + ev.getID());
            }
            break;
        }
        return return_message;
    }
}
