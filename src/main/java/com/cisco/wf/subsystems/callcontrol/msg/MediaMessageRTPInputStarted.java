/*
 * Media event with no payload that marks RTP input as started, sent under
 * MSG_MEDIA_RTP_INPUT_STARTED, which is 1 + 17 = 18.
 */
package com.cisco.wf.subsystems.callcontrol.msg;

public class MediaMessageRTPInputStarted  extends MediaMessage
{

    public MediaMessageRTPInputStarted()
    {
        super(MessageConstants.MSG_MEDIA_RTP_INPUT_STARTED);
    }

    /** @see com.cisco.util.msgq.Message#getDescription() 
     * @return
     */
    public String getDescription()
    {
        return "MEDIA RTP INPUT STARTED" ;
    }
}
