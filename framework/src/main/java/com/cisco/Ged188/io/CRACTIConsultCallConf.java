/*
 * Consult-call confirmation decoded and encoded by CRACTICallControlConf with withParties false,
 * so no party count is on the wire.
 */
package com.cisco.Ged188.io;

import com.cisco.Ged188.CRACTIInvalidMessageException;

import java.io.IOException;

/**
 * Confirms a consult-call request (type 51) with the new connection; see CRACTICallControlConf.
 */
public class CRACTIConsultCallConf extends CRACTICallControlConf
{
    CRACTIConsultCallConf(final CRACTIMessageHeader mhdr, final CRACTIInputStream in, final Integer acmiVersion)
    throws IOException, CRACTIInvalidMessageException
    {
        super(mhdr, in, false);
    }

    public CRACTIConsultCallConf(final long invokeId, final int newConnectionCallId, final int newConnectionDeviceIdType,
        final int lineHandler, final int lineType, final String newConnectionDeviceId)
    {
        // This sends zero parties: numParties is 0 and not written, and the null device array
        // means no party groups are written.
        super(51, invokeId, newConnectionCallId, newConnectionDeviceIdType, 0, lineHandler, lineType,
            newConnectionDeviceId, 0, 0, null, false);
    }
}
