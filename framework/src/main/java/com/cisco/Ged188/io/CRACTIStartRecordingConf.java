package com.cisco.Ged188.io;

import java.io.IOException;

/**
 * Confirms a start-recording request (type 148); it carries only the invoke ID of the request.
 */
public class CRACTIStartRecordingConf extends CRACTIInvokeMessage
{
    CRACTIStartRecordingConf(final CRACTIMessageHeader mhdr, final CRACTIInputStream in, final Integer acmiVersion)
    throws IOException
    {
        super(mhdr, in);
    }

    public CRACTIStartRecordingConf(final long invokeId)
    {
        super(new CRACTIMessageHeader(148), invokeId);
    }
}
