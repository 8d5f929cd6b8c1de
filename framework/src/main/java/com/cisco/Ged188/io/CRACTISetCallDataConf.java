package com.cisco.Ged188.io;

import java.io.IOException;

/**
 * Confirms a set-call-data request (type 27); it carries only the invoke ID of the request.
 */
public class CRACTISetCallDataConf extends CRACTIInvokeMessage
{
    CRACTISetCallDataConf(final CRACTIMessageHeader mhdr, final CRACTIInputStream in, final Integer acmiVersion)
    throws IOException
    {
        super(mhdr, in);
    }

    public CRACTISetCallDataConf(final long invokeId)
    {
        super(new CRACTIMessageHeader(27), invokeId);
    }
}
