package com.cisco.Ged188.io;

import java.io.IOException;

/**
 * Confirms a hold-call request (type 55); it carries only the invoke ID of the request.
 */
public class CRACTIHoldCallConf extends CRACTIInvokeMessage
{
    CRACTIHoldCallConf(final CRACTIMessageHeader mhdr, final CRACTIInputStream in, final Integer acmiVersion)
    throws IOException
    {
        super(mhdr, in);
    }

    public CRACTIHoldCallConf(final long invokeId)
    {
        super(new CRACTIMessageHeader(55), invokeId);
    }
}
