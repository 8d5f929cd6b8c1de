/*
 * Conference-call confirmation whose reading, checking and writing are all done by
 * CRACTICallControlConf. withParties is true, so numParties travels in the fixed part and the
 * connected parties follow.
 */
package com.cisco.Ged188.io;

import com.cisco.Ged188.CRACTIInvalidMessageException;

import java.io.IOException;

/**
 * Confirms a conference-call request (type 49) with the new connection and the connected
 * parties; see CRACTICallControlConf.
 */
public class CRACTIConferenceCallConf extends CRACTICallControlConf
{
    CRACTIConferenceCallConf(final CRACTIMessageHeader mhdr, final CRACTIInputStream in, final Integer acmiVersion)
    throws IOException, CRACTIInvalidMessageException
    {
        super(mhdr, in, true);
    }

    /**
     * The given connectedPartyCallId and connectedPartyDeviceIdType are written for every device
     * ID in connectedPartyDeviceIdArray, and a null array sends no parties.
     */
    public CRACTIConferenceCallConf(final long invokeId, final int newConnectionCallId,
        final int newConnectionDeviceIdType, final int numParties, final int lineHandler, final int lineType,
        final String newConnectionDeviceId, final int connectedPartyCallId, final int connectedPartyDeviceIdType,
        final String[] connectedPartyDeviceIdArray)
    {
        super(49, invokeId, newConnectionCallId, newConnectionDeviceIdType, numParties, lineHandler, lineType,
            newConnectionDeviceId, connectedPartyCallId, connectedPartyDeviceIdType, connectedPartyDeviceIdArray, true);
    }
}
