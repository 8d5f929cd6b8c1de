package com.cisco.Ged188.io;

import java.io.IOException;

/**
 * Confirms a close request (type 8); it carries only the invoke ID of the request.
 */
public class CRACTICloseConf extends CRACTIInvokeMessage
{
    CRACTICloseConf(final CRACTIMessageHeader mhdr, final CRACTIInputStream in, final Integer acmiVersion)
    throws IOException
    {
        super(mhdr, in);
    }

    public CRACTICloseConf(final long invokeId)
    {
        super(new CRACTIMessageHeader(8), invokeId);
    }
}
