/*
 * Make-call confirmation decoded and encoded by CRACTICallControlConf with withParties false. The
 * sending constructor first passes the device ID through checkedDeviceId. An over-long ID is then
 * reported as CRACTIInvalidMessageException with the invoke ID and code 23.
 */
package com.cisco.Ged188.io;

import com.cisco.Ged188.CRACTIInvalidMessageException;

import java.io.IOException;

/**
 * Confirms a make-call request (type 57) with the new connection; see CRACTICallControlConf.
 */
public class CRACTIMakeCallConf extends CRACTICallControlConf
{
    CRACTIMakeCallConf(final CRACTIMessageHeader mhdr, final CRACTIInputStream in, final Integer acmiVersion)
    throws IOException, CRACTIInvalidMessageException
    {
        super(mhdr, in, false);
    }

    public CRACTIMakeCallConf(final long invokeId, final int newConnectionCallId, final int newConnectionDeviceIdType,
        final int lineHandler, final int lineType, final String newConnectionDeviceId)
    throws CRACTIInvalidMessageException
    {
        super(57, invokeId, newConnectionCallId, newConnectionDeviceIdType, 0, lineHandler, lineType,
            checkedDeviceId(newConnectionDeviceId, invokeId), 0, 0, null, false);
    }

    private static String checkedDeviceId(final String deviceId, final long invokeId)
    throws CRACTIInvalidMessageException
    {
        // Null passes this check and reaches the base constructor, which then throws
        // IllegalArgumentException. Only a length over 64 UTF-8 bytes becomes code 23.
        if(deviceId != null && !CRACTIUTF8StringMessageField.checkStringLength(deviceId, 64))
        {
            throw new CRACTIInvalidMessageException("newConnectionDeviceId exceeds 64 (utf8) bytes", invokeId, 23);
        }
        return deviceId;
    }
}
