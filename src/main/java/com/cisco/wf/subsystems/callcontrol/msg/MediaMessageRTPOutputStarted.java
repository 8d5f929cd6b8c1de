/*
 * Media event with no payload that marks RTP output as started, sent under
 * MSG_MEDIA_RTP_OUTPUT_STARTED, which is 1 + 16 = 17.
 */
package com.cisco.wf.subsystems.callcontrol.msg;

public class MediaMessageRTPOutputStarted  extends MediaMessage
{

    public MediaMessageRTPOutputStarted()
    {
        super(MessageConstants.MSG_MEDIA_RTP_OUTPUT_STARTED);
    }

    /** @see com.cisco.util.msgq.Message#getDescription() 
     * @return
     */
    public String getDescription()
    {
        return "MEDIA RTP OUTPUT STARTED" ;
    }
}
