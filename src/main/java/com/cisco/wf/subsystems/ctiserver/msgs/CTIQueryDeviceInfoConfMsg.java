/*
 * Describes a device's capabilities, such as its type and class, line count, call limits and
 * supported feature flags, and converts them into a CRACTIQueryDeviceInfoConf or into a
 * description. One constructor sets only maxActiveCalls and leaves the field initializers in
 * place; the other overwrites every converted field. Both pass the fixed code 79, the invoke ID
 * and the socket to CTIMgrResponseMsg. convertToCRACTIMsg and getDescription read the same fifteen
 * fields when called.
 */
package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTIQueryDeviceInfoConf;

import java.net.Socket;

public class CTIQueryDeviceInfoConfMsg extends CTIMgrResponseMsg
{
    /**
     * Initial values are -1 for the three device descriptors, 65535 for the three maximum counts
     * and 0 for the rest. The short constructor depends on these.
     */
    public int peripheralType = -1;
    public int typeOfDevice = -1;
    public int classOfDevice = -1;
    public int numLines = 0;
    public int reserved = 0;
    public int maxActiveCalls = 65535;
    public int maxHeldCalls = 65535;
    public int maxDevicesInConference = 65535;
    public int makeCallSetup = 0;
    public int transferConferenceSetup = 0;
    public int callEventsSupported = 0;
    public int callControlSupported = 0;
    public int otherFeatureSupported = 0;
    public int lineHandle = 0;
    public int lineType = 0;
    public int CTIPORT_ENABLED_MASK = 0x1;

    /*
    * Constructor setting only maxActiveCalls; all other fields keep their defaults.
    */
    public CTIQueryDeviceInfoConfMsg(long invokeId, int maxActiveCalls, Socket s)
    {
    	// For example, a call with maxActiveCalls = 4 yields peripheralType -1, numLines 0 and
    	// maxHeldCalls 65535 in both the converted message and the description.
    	super(79,invokeId,s);

        this.maxActiveCalls = maxActiveCalls;
    }

    /*
    * Constructor with complete set of parameters.
    */
    public CTIQueryDeviceInfoConfMsg( long invokeId, int peripheralType, int typeOfDevice, int classOfDevice, int numLines,
			                          int reserved, int maxActiveCalls, int maxHeldCalls, int maxDevicesInConference,
			                          int makeCallSetup, int transferConferenceSetup, int callEventsSupported, int callControlSupported,
			                          int otherFeatureSupported, int lineHandle, int lineType, Socket s)
    {
    	// Each of the fifteen converted fields is assigned below, so their initializers have no
    	// effect on messages built this way.
    	super(79,invokeId,s);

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


    @Override
    public CRACTIMessage convertToCRACTIMsg()
    {
        // invokeId comes first, followed by the fifteen fields in declaration order. This order
        // must match the CRACTIQueryDeviceInfoConf constructor's parameters.
        return( new CRACTIQueryDeviceInfoConf(this.invokeId,
        									  this.peripheralType,
        									  this.typeOfDevice,
        									  this.classOfDevice,
        									  this.numLines,
        									  this.reserved,
        									  this.maxActiveCalls,
        									  this.maxHeldCalls,
        									  this.maxDevicesInConference,
        									  this.makeCallSetup,
        									  this.transferConferenceSetup,
        									  this.callEventsSupported,
        									  this.callControlSupported,
        									  this.otherFeatureSupported,
        									  this.lineHandle,
        									  this.lineType));
    }

    @Override
    public String getDescription()
    {
      // Lists the same fifteen fields as the conversion, including reserved, as space-separated
      // name=value pairs after the parent's text.
      String ret = "QUERY_DEVICE_INFO_CONF: "+super.getDescription() +
      " peripheralType=" + peripheralType +" typeOfDevice=" + typeOfDevice+
      " classOfDevice=" + classOfDevice + " numLines=" + numLines+ " reserved=" + reserved+
      " maxActiveCalls=" + maxActiveCalls +" maxHeldCalls=" + maxHeldCalls+
      " maxDevicesInConference=" + maxDevicesInConference + " makeCallSetup=" + makeCallSetup+ " transferConferenceSetup=" + transferConferenceSetup+
      " callEventsSupported=" + callEventsSupported + " callControlSupported=" + callControlSupported+ " otherFeatureSupported=" + otherFeatureSupported+
      " lineHandle=" + lineHandle+ " lineType=" + lineType;

        return( ret );
    }
}
