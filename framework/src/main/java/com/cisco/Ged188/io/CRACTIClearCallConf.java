package com.cisco.Ged188.io;

import java.io.IOException;

/**
 * Confirms a clear-call request (type 45); it carries only the invoke ID of the request.
 */
public class CRACTIClearCallConf extends CRACTIInvokeMessage
{
    CRACTIClearCallConf(final CRACTIMessageHeader mhdr, final CRACTIInputStream in, final Integer acmiVersion)
    throws IOException
    {
        super(mhdr, in);
    }

    public CRACTIClearCallConf(final long invokeId)
    {
        super(new CRACTIMessageHeader(45), invokeId);
    }
}
