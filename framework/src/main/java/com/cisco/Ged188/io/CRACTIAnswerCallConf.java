package com.cisco.Ged188.io;

import java.io.IOException;

/**
 * Confirms a answer-call request (type 43); it carries only the invoke ID of the request.
 */
public class CRACTIAnswerCallConf extends CRACTIInvokeMessage
{
    CRACTIAnswerCallConf(final CRACTIMessageHeader mhdr, final CRACTIInputStream in, final Integer acmiVersion)
    throws IOException
    {
        super(mhdr, in);
    }

    public CRACTIAnswerCallConf(final long invokeId)
    {
        super(new CRACTIMessageHeader(43), invokeId);
    }
}
