package com.cisco.Ged188.io;

import java.io.IOException;

/**
 * Confirms a alternate-call request (type 41); it carries only the invoke ID of the request.
 */
public class CRACTIAlternateCallConf extends CRACTIInvokeMessage
{
    CRACTIAlternateCallConf(final CRACTIMessageHeader mhdr, final CRACTIInputStream in, final Integer acmiVersion)
    throws IOException
    {
        super(mhdr, in);
    }

    public CRACTIAlternateCallConf(final long invokeId)
    {
        super(new CRACTIMessageHeader(41), invokeId);
    }
}
