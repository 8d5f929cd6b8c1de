package com.cisco.Ged188.io;

import java.io.IOException;

/**
 * Confirms a bad-call request (type 140); it carries only the invoke ID of the request.
 */
public class CRACTIBadCallConf extends CRACTIInvokeMessage
{
    CRACTIBadCallConf(final CRACTIMessageHeader mhdr, final CRACTIInputStream in, final Integer acmiVersion)
    throws IOException
    {
        super(mhdr, in);
    }

    public CRACTIBadCallConf(final long invokeId)
    {
        super(new CRACTIMessageHeader(140), invokeId);
    }
}
