/*
 * Carries only the invoke header: the stream constructor reads nothing beyond what the base reads,
 * and the public one sets type 225, so writing and printing fall to the base class.
 */
package com.cisco.Ged188.io;

import java.io.IOException;

/**
 * A request that carries only its invoke ID (type 225).
 */
public class CRACTIQuerySummaryStatisticsReq extends CRACTIInvokeMessage
{
    CRACTIQuerySummaryStatisticsReq(final CRACTIMessageHeader mhdr, final CRACTIInputStream in, final Integer acmiVersion)
    throws IOException
    {
        super(mhdr, in);
    }

    public CRACTIQuerySummaryStatisticsReq(final long invokeId)
    {
        super(new CRACTIMessageHeader(225), invokeId);
    }
}
