package com.cisco.Ged188.io;

import java.io.IOException;

/**
 * A client's close request (type 7); it carries only its invoke ID.
 */
public class CRACTICloseReq extends CRACTIInvokeMessage
{
    CRACTICloseReq(final CRACTIMessageHeader mhdr, final CRACTIInputStream in, final Integer acmiVersion)
    throws IOException
    {
        super(mhdr, in);
    }

    public CRACTICloseReq(final long invokeId)
    {
        super(new CRACTIMessageHeader(7), invokeId);
    }
}
