package com.cisco.Ged188.io;

import java.io.IOException;

/**
 * Confirms a heartbeat request (type 6); it carries only the invoke ID of the request.
 */
public class CRACTIHeartbeatConf extends CRACTIInvokeMessage
{
    CRACTIHeartbeatConf(final CRACTIMessageHeader mhdr, final CRACTIInputStream in, final Integer acmiVersion)
    throws IOException
    {
        super(mhdr, in);
    }

    public CRACTIHeartbeatConf(final long invokeId)
    {
        super(new CRACTIMessageHeader(6), invokeId);
    }
}
