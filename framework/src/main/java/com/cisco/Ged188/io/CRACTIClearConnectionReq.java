/*
 * Decodes and encodes the request that drops one party from a call, and exposes its values as a
 * name-to-string table. The stream constructor reads the three fixed values, then accepts only
 * tags 25 and 6, each a string of at most 64 UTF-8 bytes. It refuses the message if tag 25 never
 * arrived. writeMSG writes the same fields in the same order, adding tag 6 only when an agent
 * instrument is set.
 */
package com.cisco.Ged188.io;

import com.cisco.Ged188.CRACTIInvalidMessageException;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Clear-connection request (type 46): drops one party of a call. The same layout as the
 * clear-call request: peripheral ID, connection call ID (UINT), connection device ID type
 * (USHORT), then the connection device ID (tag 25, required) and the agent instrument (tag 6).
 */
public class CRACTIClearConnectionReq extends CRACTIInvokeMessage
{
    private final int peripheralId;
    private final int connectionCallId;
    private final int connectionDeviceIdType;
    /**
     * These two fields are not final because the read loop may set them in either order.
     * connectionDeviceId is non-null once either constructor returns, while agentInstrument may
     * stay null.
     */
    private String connectionDeviceId;
    private String agentInstrument;

    CRACTIClearConnectionReq(final CRACTIMessageHeader mhdr, final CRACTIInputStream in, final Integer acmiVersion)
    throws IOException, CRACTIInvalidMessageException
    {
        super(mhdr, in);
        peripheralId = in.readUINT();
        connectionCallId = in.readUINT();
        connectionDeviceIdType = in.readUSHORT();
        while(in.available() > 0)
        {
            final CRACTIMessageField mfield = in.readMFIELD();
            // Any tag besides 25 and 6 rejects the message with error code 3 and the request's
            // invoke ID.
            if(mfield.tag != 25 && mfield.tag != 6)
            {
                throw new CRACTIInvalidMessageException("illegal message field of type: " + mfield.tagString(), invokeId, 3);
            }
            final String value = ((CRACTIUTF8StringMessageField)mfield).value;
            // The 64-byte check applies to both tags, and a repeated tag keeps its last value.
            if(!CRACTIUTF8StringMessageField.checkStringLength(value, 64))
            {
                throw new CRACTIInvalidMessageException("message field length exceeds 64 (utf8) bytes: " + mfield.tagString(), invokeId, 23);
            }
            if(mfield.tag == 25) connectionDeviceId = value;
            else agentInstrument = value;
        }
        if(connectionDeviceId == null)
        {
            throw new CRACTIInvalidMessageException("Required ConnectionDeviceId missing: ", invokeId, 6);
        }
    }

    public CRACTIClearConnectionReq(final int peripheralId, final int connectionCallId, final int connectionDeviceIdType,
        final String connectionDeviceId, final String agentInstrument, final long invokeId)
    {
        super(new CRACTIMessageHeader(46), invokeId);
        // Only null is refused here.
        if(connectionDeviceId == null) throw new IllegalArgumentException("connectionDeviceId is null");
        this.peripheralId = peripheralId;
        this.connectionCallId = connectionCallId;
        this.connectionDeviceIdType = connectionDeviceIdType;
        this.connectionDeviceId = connectionDeviceId;
        this.agentInstrument = agentInstrument;
    }

    /**
     * Adds the four values under lower-case keys next to the invoke ID the base puts in.
     * agentinstrument is left out when null, since Hashtable refuses null values.
     */
    public Hashtable getParams()
    {
        final Hashtable table = super.getParams();
        table.put("peripheralid", Integer.toString(peripheralId));
        table.put("connectioncallid", Integer.toString(connectionCallId));
        table.put("connectiondeviceidtype", Integer.toString(connectionDeviceIdType));
        table.put("connectiondeviceid", connectionDeviceId);
        if(agentInstrument != null) table.put("agentinstrument", agentInstrument);
        return table;
    }

    public void writeMSG(final CRACTIOutputStream out, final int acmiVersion)
    throws IOException
    {
        super.writeMSG(out, acmiVersion);
        out.writeUINT(peripheralId);
        out.writeUINT(connectionCallId);
        out.writeUSHORT(connectionDeviceIdType);
        // Tag 25 always goes out before the optional tag 6; the reading constructor accepts them
        // in either order.
        writeDeviceId(new CRACTIUTF8StringMessageField((short)25, connectionDeviceId, 64), out, acmiVersion, false);
        if(agentInstrument != null) out.writeMFIELD(new CRACTIUTF8StringMessageField((short)6, agentInstrument, 64));
    }

    public String paramString()
    {
        return super.paramString() + ",peripheralId=" + peripheralId + ",connectionCallId=" + connectionCallId
            + ",connectionDeviceIdType=" + connectionDeviceIdType + ",connectionDeviceId=" + connectionDeviceId
            + ",agentInstrument=" + agentInstrument;
    }
}
