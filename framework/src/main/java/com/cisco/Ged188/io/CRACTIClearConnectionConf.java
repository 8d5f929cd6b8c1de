package com.cisco.Ged188.io;

import java.io.IOException;

/**
 * Confirms a clear-connection request (type 47); it carries only the invoke ID of the request.
 */
public class CRACTIClearConnectionConf extends CRACTIInvokeMessage
{
    CRACTIClearConnectionConf(final CRACTIMessageHeader mhdr, final CRACTIInputStream in, final Integer acmiVersion)
    throws IOException
    {
        super(mhdr, in);
    }

    public CRACTIClearConnectionConf(final long invokeId)
    {
        super(new CRACTIMessageHeader(47), invokeId);
    }
}
