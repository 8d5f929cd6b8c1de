package com.cisco.Ged188.io;

import java.io.IOException;

/**
 * A request that carries only its invoke ID (type 5).
 */
public class CRACTIHeartbeatReq extends CRACTIInvokeMessage
{
    CRACTIHeartbeatReq(final CRACTIMessageHeader mhdr, final CRACTIInputStream in, final Integer acmiVersion)
    throws IOException
    {
        super(mhdr, in);
    }

    public CRACTIHeartbeatReq(final long invokeId)
    {
        super(new CRACTIMessageHeader(5), invokeId);
    }
}
