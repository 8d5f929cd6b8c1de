package com.cisco.Ged188.io;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The call remask kept for a call event: the agent's ACD instrument, a device of the call, the
 * call ID and the device's local connection state. On the wire a floating field of tag
 * REMASK_TAG (one a remask): instrument and device as zero-terminated UTF-8, call ID (UINT),
 * local connection state (USHORT).
 */
public class CRACTIRemaskField extends CRACTIMessageField
{
    public final String agentACDInstrument;
    public final String device;
    public final int callId;
    public final int localConnectionState;

    CRACTIRemaskField(final short tag, final short length, final CRACTIInputStream in)
    throws IOException
    {
        super(tag);
        final byte[] data = in.readUNSPEC(length - 6);
        final int end = CRACTINamedVariableMessageField.terminator(data, 0);
        this.agentACDInstrument = new String(data, 0, end, StandardCharsets.UTF_8);
        this.device = new String(data, end + 1, CRACTINamedVariableMessageField.terminator(data, end + 1) - end - 1,
            StandardCharsets.UTF_8);
        this.callId = in.readUINT();
        this.localConnectionState = in.readUSHORT();
    }

    public CRACTIRemaskField(final String agentACDInstrument, final String device, final int callId,
        final int localConnectionState)
    {
        super(CRACTIMessage.REMASK_TAG);
        this.agentACDInstrument = agentACDInstrument;
        this.device = device;
        this.callId = callId;
        this.localConnectionState = localConnectionState;
    }

    protected void writeMFIELD(final CRACTIOutputStream out)
    throws IOException
    {
        super.writeMFIELD(out);
        out.write(String.valueOf(agentACDInstrument).getBytes(StandardCharsets.UTF_8));
        out.writeByte(0);
        out.write(String.valueOf(device).getBytes(StandardCharsets.UTF_8));
        out.writeByte(0);
        out.writeUINT(callId);
        out.writeUSHORT(localConnectionState);
    }

    public String toString()
    {
        return "[agentACDInstrument=" + agentACDInstrument + ",device=" + device + ",callId=" + callId
            + ",lcs=" + localConnectionState + "]";
    }
}
