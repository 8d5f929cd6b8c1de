/*
 * Decodes and builds a start-recording request. The stream constructor reads three fixed fields
 * after the invoke header, then loops over optional string fields and sorts each by tag into one
 * of three strings that stay null when absent. writeMSG emits the fixed part in the same order,
 * then only the non-null strings: the device ID through writeDeviceId, the other two as plain
 * string fields of at most 64 bytes. Getters expose the three optional strings.
 */
package com.cisco.Ged188.io;

import com.cisco.Ged188.CRACTIInvalidMessageException;

import java.io.IOException;

/**
 * Start-recording request (type 147): peripheral ID and connection call ID (UINT), connection
 * device ID type (USHORT), then the connection device ID (tag 25), the agent extension (tag 4)
 * and the agent instrument (tag 6), each at most 64 bytes.
 */
public class CRACTIStartRecordingReq extends CRACTIInvokeMessage
{
    public final int peripheralID;
    public final int connectionCallID;
    public final int connectionDeviceIDType;
    /**
     * Not final, because the decoding loop sets these after the fixed fields; null means the field
     * was not present.
     */
    private String connectionDeviceID;
    private String agentExtension;
    private String agentInstrument;

    CRACTIStartRecordingReq(final CRACTIMessageHeader mhdr, final CRACTIInputStream in, final Integer acmiVersion)
    throws IOException, CRACTIInvalidMessageException
    {
        super(mhdr, in);
        peripheralID = in.readUINT();
        connectionCallID = in.readUINT();
        connectionDeviceIDType = in.readUSHORT();
        // Optional fields may arrive in any order; a repeated tag overwrites the earlier value.
        while(in.available() > 0)
        {
            final CRACTIMessageField mfield = in.readMFIELD();
            if(mfield.tag != 25 && mfield.tag != 4 && mfield.tag != 6)
            {
                // Error code 3 for any tag other than 25, 4 or 6.
                throw new CRACTIInvalidMessageException("illegal message field of type: " + mfield.tagString(), invokeId, 3);
            }
            final String value = ((CRACTIUTF8StringMessageField)mfield).value;
            // Checked while decoding so an oversized value is refused with code 23 and not stored;
            // for example 22 three-byte characters make 66 bytes and fail.
            if(!CRACTIUTF8StringMessageField.checkStringLength(value, 64))
            {
                throw new CRACTIInvalidMessageException("message field length exceeds 64 (utf8) bytes: " + mfield.tagString(), invokeId, 23);
            }
            // Only tags 25, 4 and 6 get this far, so the final branch takes tag 6 alone.
            if(mfield.tag == 25) connectionDeviceID = value;
            else if(mfield.tag == 4) agentExtension = value;
            else agentInstrument = value;
        }
    }

    /**
     * The strings are not length-checked here; one over 64 UTF-8 bytes is refused only when
     * writeMSG builds its field, which throws IllegalArgumentException.
     */
    public CRACTIStartRecordingReq(final long invokeId, final int peripheralID, final int connectionCallID,
        final int connectionDeviceIDType, final String connectionDeviceID, final String agentExtension,
        final String agentInstrument)
    {
        super(new CRACTIMessageHeader(147), invokeId);
        this.peripheralID = peripheralID;
        this.connectionCallID = connectionCallID;
        this.connectionDeviceIDType = connectionDeviceIDType;
        this.connectionDeviceID = connectionDeviceID;
        this.agentExtension = agentExtension;
        this.agentInstrument = agentInstrument;
    }

    public String getConnectionDeviceID()
    {
        return connectionDeviceID;
    }

    public String getAgentExtension()
    {
        return agentExtension;
    }

    public String getAgentInstrument()
    {
        return agentInstrument;
    }

    public void writeMSG(final CRACTIOutputStream out, final int acmiVersion)
    throws IOException
    {
        super.writeMSG(out, acmiVersion);
        out.writeUINT(peripheralID);
        out.writeUINT(connectionCallID);
        out.writeUSHORT(connectionDeviceIDType);
        // The device ID goes to the inherited writeDeviceId together with the protocol version,
        // while the other two strings are written directly as fields.
        if(connectionDeviceID != null) writeDeviceId(new CRACTIUTF8StringMessageField((short)25, connectionDeviceID, 64), out, acmiVersion, false);
        if(agentExtension != null) out.writeMFIELD(new CRACTIUTF8StringMessageField((short)4, agentExtension, 64));
        if(agentInstrument != null) out.writeMFIELD(new CRACTIUTF8StringMessageField((short)6, agentInstrument, 64));
    }

    public String paramString()
    {
        return super.paramString() + ",peripheralID=" + peripheralID + ",connectionCallID=" + connectionCallID
            + ",connectionDeviceIDType=" + connectionDeviceIDType + ",connectionDeviceID=" + connectionDeviceID
            + ",agentExtension=" + agentExtension + ",agentInstrument=" + agentInstrument;
    }
}
