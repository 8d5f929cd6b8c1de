/*
 * Fixes the message type at 65 and passes both construction paths to CRACTICallControlConf, which
 * does the decoding, encoding and printing.
 */
package com.cisco.Ged188.io;

import com.cisco.Ged188.CRACTIInvalidMessageException;

import java.io.IOException;

/**
 * Confirms a transfer-call request (type 65) with the new connection; see CRACTICallControlConf.
 */
public class CRACTITransferCallConf extends CRACTICallControlConf
{
    CRACTITransferCallConf(final CRACTIMessageHeader mhdr, final CRACTIInputStream in, final Integer acmiVersion)
    throws IOException, CRACTIInvalidMessageException
    {
        // The same true flag is passed to the base by the public constructor as well.
        super(mhdr, in, true);
    }

    public CRACTITransferCallConf(final long invokeId, final int newConnectionCallId, final int newConnectionDeviceIdType,
        final int numParties, final int lineHandler, final int lineType, final String newConnectionDeviceId)
    {
        // The base parameters after newConnectionDeviceId are fixed here at 0, 0 and null.
        super(65, invokeId, newConnectionCallId, newConnectionDeviceIdType, numParties, lineHandler, lineType,
            newConnectionDeviceId, 0, 0, null, true);
    }
}
