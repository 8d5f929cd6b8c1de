/*
 * Carries a device-info query both ways: the stream constructor decodes it after the invoke
 * header, the public constructor builds one to send, and writeMSG encodes the same layout in the
 * same order. Decoding accepts only tag-6 string fields and throws an invalid-message exception if
 * none arrives. So a decoded instance, like one from the public constructor, always has a non-null
 * instrument.
 */
package com.cisco.Ged188.io;

import com.cisco.Ged188.CRACTIInvalidMessageException;

import java.io.IOException;

/**
 * Asks for a device's capabilities (type 78): the peripheral ID (UINT), then the agent
 * instrument (tag 6, required).
 */
public class CRACTIQueryDeviceInfoReq extends CRACTIInvokeMessage
{
    public final int peripheralID;
    public final String agentInstrument;

    CRACTIQueryDeviceInfoReq(final CRACTIMessageHeader mhdr, final CRACTIInputStream in, final Integer acmiVersion)
    throws IOException, CRACTIInvalidMessageException
    {
        super(mhdr, in);
        peripheralID = in.readUINT();
        String instrument = null;
        // Trailing fields are read until the stream runs dry; if tag 6 appears twice, the last
        // value wins.
        while(in.available() > 0)
        {
            final CRACTIMessageField mfield = in.readMFIELD();
            if(mfield.tag != 6)
            {
                // Error code 3 marks a field tag other than 6; code 6 below marks the missing
                // required instrument.
                throw new CRACTIInvalidMessageException("illegal message field of type: " + mfield.tagString(), invokeId, 3);
            }
            // A tag-6 field that the stream did not decode as a string field would make this cast
            // throw ClassCastException.
            instrument = ((CRACTIUTF8StringMessageField)mfield).value;
        }
        if(instrument == null)
        {
            throw new CRACTIInvalidMessageException("Required Data missing: AgentInstrument", invokeId, 6);
        }
        agentInstrument = instrument;
    }

    public CRACTIQueryDeviceInfoReq(final long invokeId, final int peripheralID, final String agentInstrument)
    {
        super(new CRACTIMessageHeader(78), invokeId);
        if(agentInstrument == null) throw new IllegalArgumentException("agentInstrument is null");
        this.peripheralID = peripheralID;
        this.agentInstrument = agentInstrument;
    }

    public void writeMSG(final CRACTIOutputStream out, final int acmiVersion)
    throws IOException
    {
        super.writeMSG(out, acmiVersion);
        out.writeUINT(peripheralID);
        // The field constructor throws IllegalArgumentException when the instrument's UTF-8 form
        // exceeds 64 bytes; decoding applies no such limit.
        out.writeMFIELD(new CRACTIUTF8StringMessageField((short)6, agentInstrument, 64));
    }

    public String paramString()
    {
        return super.paramString() + ",peripheralID=" + peripheralID + ",agentInstrument=" + agentInstrument;
    }
}
