package com.cisco.Ged188.io;

/**
 * The call remask kept for a call event: the agent's ACD instrument, a device of the call, the
 * call ID and the device's local connection state.
 */
public class CRACTIRemaskField
{
    public final String agentACDInstrument;
    public final String device;
    public final int callId;
    public final int localConnectionState;

    public CRACTIRemaskField(final String agentACDInstrument, final String device, final int callId,
        final int localConnectionState)
    {
        this.agentACDInstrument = agentACDInstrument;
        this.device = device;
        this.callId = callId;
        this.localConnectionState = localConnectionState;
    }

    public String toString()
    {
        return "[agentACDInstrument=" + agentACDInstrument + ",device=" + device + ",callId=" + callId
            + ",lcs=" + localConnectionState + "]";
    }
}
