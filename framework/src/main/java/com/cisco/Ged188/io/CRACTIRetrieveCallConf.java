package com.cisco.Ged188.io;

import java.io.IOException;

/**
 * Confirms a retrieve-call request (type 63); it carries only the invoke ID of the request.
 */
public class CRACTIRetrieveCallConf extends CRACTIInvokeMessage
{
    CRACTIRetrieveCallConf(final CRACTIMessageHeader mhdr, final CRACTIInputStream in, final Integer acmiVersion)
    throws IOException
    {
        super(mhdr, in);
    }

    public CRACTIRetrieveCallConf(final long invokeId)
    {
        super(new CRACTIMessageHeader(63), invokeId);
    }
}
