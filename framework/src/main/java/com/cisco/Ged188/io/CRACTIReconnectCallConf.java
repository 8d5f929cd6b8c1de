package com.cisco.Ged188.io;

import java.io.IOException;

/**
 * Confirms a reconnect-call request (type 61); it carries only the invoke ID of the request.
 */
public class CRACTIReconnectCallConf extends CRACTIInvokeMessage
{
    CRACTIReconnectCallConf(final CRACTIMessageHeader mhdr, final CRACTIInputStream in, final Integer acmiVersion)
    throws IOException
    {
        super(mhdr, in);
    }

    public CRACTIReconnectCallConf(final long invokeId)
    {
        super(new CRACTIMessageHeader(61), invokeId);
    }
}
