/*
 * Holds the capabilities of one device. The constructor that reads a stream takes the base
 * message's part, then eight USHORTs, five UINT masks and two more USHORTs. writeMSG writes them
 * in exactly that order, so a message written and then read gives the same fields back.
 */
package com.cisco.Ged188.io;

import java.io.IOException;

/**
 * A device's capabilities (type 79): peripheral type, type and class of device, number of lines,
 * reserved, max active calls, max held calls, max devices in conference (USHORT); make-call
 * setup, transfer/conference setup, call events, call control and other features supported
 * (UINT masks); line handle and line type (USHORT).
 */
public class CRACTIQueryDeviceInfoConf extends CRACTIInvokeMessage
{
    /**
     * All fields are int. USHORT values fit as 0..65535, and the UINT masks keep their 32 bits
     * even when the top bit makes them negative.
     */
    public final int peripheralType, typeOfDevice, classOfDevice, numLines, reserved, maxActiveCalls,
        maxHeldCalls, maxDevicesInConference, makeCallSetup, transferConferenceSetup, callEventsSupported,
        callControlSupported, otherFeatureSupported, lineHandle, lineType;

    CRACTIQueryDeviceInfoConf(final CRACTIMessageHeader mhdr, final CRACTIInputStream in, final Integer acmiVersion)
    throws IOException
    {
        super(mhdr, in);
        // This order must match writeMSG field for field. Any change to one side shifts every
        // later value on the other.
        peripheralType = in.readUSHORT();
        typeOfDevice = in.readUSHORT();
        classOfDevice = in.readUSHORT();
        numLines = in.readUSHORT();
        reserved = in.readUSHORT();
        maxActiveCalls = in.readUSHORT();
        maxHeldCalls = in.readUSHORT();
        maxDevicesInConference = in.readUSHORT();
        // Feature masks are read as UINT into int. writeUINT sends the int's 32 bits as they are,
        // so a mask such as 0x80000000 comes back unchanged.
        makeCallSetup = in.readUINT();
        transferConferenceSetup = in.readUINT();
        callEventsSupported = in.readUINT();
        callControlSupported = in.readUINT();
        otherFeatureSupported = in.readUINT();
        lineHandle = in.readUSHORT();
        lineType = in.readUSHORT();
    }

    /**
     * No range checks are made. Values go out through writeUSHORT, which keeps only the low 16
     * bits, so 65536 is sent as 0 and -1 as 0xFFFF.
     */
    public CRACTIQueryDeviceInfoConf(long invokeId, int peripheralType, int typeOfDevice, int classOfDevice,
        int numLines, int reserved, int maxActiveCalls, int maxHeldCalls, int maxDevicesInConference,
        int makeCallSetup, int transferConferenceSetup, int callEventsSupported, int callControlSupported,
        int otherFeatureSupported, int lineHandle, int lineType)
    {
        super(new CRACTIMessageHeader(79), invokeId);
        this.peripheralType = peripheralType;
        this.typeOfDevice = typeOfDevice;
        this.classOfDevice = classOfDevice;
        this.numLines = numLines;
        this.reserved = reserved;
        this.maxActiveCalls = maxActiveCalls;
        this.maxHeldCalls = maxHeldCalls;
        this.maxDevicesInConference = maxDevicesInConference;
        this.makeCallSetup = makeCallSetup;
        this.transferConferenceSetup = transferConferenceSetup;
        this.callEventsSupported = callEventsSupported;
        this.callControlSupported = callControlSupported;
        this.otherFeatureSupported = otherFeatureSupported;
        this.lineHandle = lineHandle;
        this.lineType = lineType;
    }

    public void writeMSG(final CRACTIOutputStream out, final int acmiVersion)
    throws IOException
    {
        super.writeMSG(out, acmiVersion);
        out.writeUSHORT(peripheralType);
        out.writeUSHORT(typeOfDevice);
        out.writeUSHORT(classOfDevice);
        out.writeUSHORT(numLines);
        out.writeUSHORT(reserved);
        out.writeUSHORT(maxActiveCalls);
        out.writeUSHORT(maxHeldCalls);
        out.writeUSHORT(maxDevicesInConference);
        out.writeUINT(makeCallSetup);
        out.writeUINT(transferConferenceSetup);
        out.writeUINT(callEventsSupported);
        out.writeUINT(callControlSupported);
        out.writeUINT(otherFeatureSupported);
        out.writeUSHORT(lineHandle);
        out.writeUSHORT(lineType);
    }

    /**
     * Leaves out reserved and the five feature masks, so log lines do not show them.
     */
    public String paramString()
    {
        return super.paramString() + ",peripheralType=" + peripheralType + ",typeOfDevice=" + typeOfDevice
            + ",classOfDevice=" + classOfDevice + ",numLines=" + numLines + ",maxActiveCalls=" + maxActiveCalls
            + ",maxHeldCalls=" + maxHeldCalls + ",maxDevicesInConference=" + maxDevicesInConference
            + ",lineHandle=" + lineHandle + ",lineType=" + lineType;
    }
}
