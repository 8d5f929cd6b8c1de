/*
 * Carries device configuration records for agent IDs, route points, CTI ports and call control
 * groups as one change event. For sending, createDevice maps each DeviceData to a Device by device
 * type, placing each type's own values into the shared slots (peripheral number, max queued,
 * service ID, dialed number, DNIS, extension). For receiving, the stream constructor rebuilds the
 * Devices from per-record field maps. writeMSG writes the count and then each Device's fields in a
 * fixed tag order, with the peripheral ID (208) only from version 11 on. numRecords and devices
 * are fixed once constructed.
 */
package com.cisco.Ged188.io;

import com.cisco.wf.subsystems.ctiserver.autoConfig.DeviceData;

import java.io.IOException;
import java.util.AbstractList;
import java.util.List;
import java.util.Map;

public class CRACTIConfigDeviceEvent
    extends CRACTIConfigEventMessage
{
    /**
     * Device types sent in field 195; createDevice accepts only AGENT_ID_TYPE, ROUTE_POINT_TYPE,
     * CTI_PORT_TYPE and CALL_CONTROL_GROUP_TYPE.
     */
    public static final int UNKNOWN_TYPE = 0;
    public static final int SERVICE_TYPE = 1;
    public static final int SKILL_GROUP_TYPE = 2;
    public static final int AGENT_ID_TYPE = 3;
    public static final int AGENT_DEVICE_EXTENSION_TYPE = 4;
    public static final int ROUTE_POINT_TYPE = 5;
    public static final int CTI_PORT_TYPE = 6;
    public static final int CALL_CONTROL_GROUP_TYPE = 7;
    /**
     * Record types sent in field 183.
     */
    public static final int ADD = 0;
    public static final int CHANGE = 1;
    public static final int DELETE = 2;

    public static final int MAX_LOOP_COUNT = 10;
    public final int numRecords;
    public final Device[] devices;

    CRACTIConfigDeviceEvent()
    {
        super(null);
        numRecords = 0;
        devices = null;
    }

    CRACTIConfigDeviceEvent(CRACTIMessageHeader mhdr, CRACTIInputStream in, Integer acmiVersion) throws IOException
    {
        super(mhdr);
        numRecords = in.readUSHORT(); // then a record from each tag 183, as writeMSG sends them
        devices = new Device[numRecords];
        // records.get(i) below expects at least numRecords maps in this list.
        final List<Map> records = readRecords(in, 183);
        for (int i = 0; i < numRecords; i++) {
            final Map f = records.get(i);
            // The arguments follow the Device constructor's order: record type 183, device type
            // 195, peripheral number 184, max queued 129, service ID 193, dialed number 11, DNIS
            // 10, extension 173, description 134. Field 208 is not kept, so peripheralID stays 0,
            // and the extension goes through the digit check again.
            devices[i] = new Device(number(f.values(), 183), number(f.values(), 195), number(f.values(), 184),
                number(f.values(), 129), number(f.values(), 193), text(f, 11), text(f, 10), text(f, 173), text(f, 134));
        }
    }

    /**
     * One record per element, each cast to DeviceData and all given the same record_type; an
     * element of an unsupported type stops construction with IllegalArgumentException.
     */
    public CRACTIConfigDeviceEvent(AbstractList device_data, int record_type)
    {
        super(new CRACTIMessageHeader(238));
        numRecords = device_data.size();
        devices = new Device[numRecords];
        for( int i = 0; i < numRecords; i++)
        {
            devices[i] = createDevice((DeviceData)device_data.get(i), record_type);
        }
    }

    /**
     * Single-device form: one record, with the same mapping and exception as the list form.
     */
    public CRACTIConfigDeviceEvent(DeviceData device_data, int record_type)
    {
        super(new CRACTIMessageHeader(238));
        numRecords = 1;
        devices = new Device[1];
    	devices[0] = createDevice(device_data, record_type);
    }

    public void writeMSG(CRACTIOutputStream out, int acmiVersion) throws IOException
    {
        super.writeMSG(out, acmiVersion);
        // The count is written from numRecords, which equals devices.length in each constructor
        // that sends.
        out.writeUSHORT(numRecords);
        for( int i = 0; i < numRecords; i++)
        {
            Device device = devices[i];
            out.writeMFIELD(new CRACTIUnsignedShortMessageField((short) 183,
                new Integer(device.recordType)));
            // The peripheral ID (208) is sent only from version 11 on; Device always holds 0 for
            // it.
            if( acmiVersion >= 11){
                out.writeMFIELD(new CRACTIUnsignedIntMessageField((short) 208,
                    new Integer(device.peripheralID)));
            }
            out.writeMFIELD(new CRACTIUnsignedIntMessageField((short) 184,
                new Integer(device.peripheralNumber)));
            out.writeMFIELD(new CRACTIUnsignedShortMessageField((short) 195,
                new Integer(device.deviceType)));
            out.writeMFIELD(new CRACTIUnsignedIntMessageField((short) 129,
                new Integer(device.maxQueued)));
            out.writeMFIELD(new CRACTIUnsignedIntMessageField((short) 193,
                new Integer(device.serviceID)));
            out.writeMFIELD(new CRACTIUTF8StringMessageField((short) 11,
                device.dialedNumber, 40, true));
            out.writeMFIELD(new CRACTIUTF8StringMessageField((short) 10,
                device.dnis, 32, true));
            out.writeMFIELD(new CRACTIUTF8StringMessageField((short) 173,
                device.extension, 16, true));
            out.writeMFIELD(new CRACTIUTF8StringMessageField((short) 134,
                device.description, 128, true));
        }
    }

    public String paramString()
    {
        String s = new String();
        // The count comes from devices.length, and every device is listed on one line.
        s = super.paramString() + ",NumRecord=" + devices.length;
        for (int i = 0; i < devices.length; i++) {
            Device device = devices[i];
            s += ",recordType=" + device.recordType +
                ",peripheralNumber=" + device.peripheralNumber +
                ",deviceType=" + device.deviceType +
                ",maxQueued=" + device.maxQueued +
                ",serivceID=" + device.serviceID +
                ",dialedNumber=" + device.dialedNumber +
                ",dnis=" + device.dnis +
                ",extension=" + device.extension +
                ",description=" + device.description + "\n";
    }

        return s;
    }

    /**
     * Agent IDs put the resource ID in peripheralNumber and the login ID in dialedNumber. Route
     * points put the call control group in peripheralNumber, the limit in maxQueued, the
     * application ID in serviceID, the route point in both dialedNumber and extension, and the
     * application name in dnis. CTI ports put the port in dialedNumber. Call control groups put
     * the port count in maxQueued. Any other type, including SERVICE_TYPE and SKILL_GROUP_TYPE,
     * throws.
     */
    Device createDevice(DeviceData device_data, int record_type)
    {
        int device_type = device_data.getDeviceType();
        Device device;
        if( device_type == AGENT_ID_TYPE){
            device = new Device(
                record_type, device_type,
                device_data.getResourceID(),
                0, 0, device_data.getLoginID(), "", device_data.getExtension(), "");
        }else if( device_type == ROUTE_POINT_TYPE){
            device = new Device(
                record_type, device_type,
                device_data.getCallControlGroupID(),
                device_data.getLimit(),
                device_data.getApplicationID(), device_data.getRoutePoint(),
                device_data.getApplicationName(), device_data.getRoutePoint(),
                "");
        }else if( device_type == CTI_PORT_TYPE){
            device = new Device(
                record_type, device_type,
                device_data.getCallControlGroupID(),
                0, 0, device_data.getCTIPort(), "", "", "");
        }else if( device_type == CALL_CONTROL_GROUP_TYPE){
            device = new Device(
                record_type, device_type,
                device_data.getCallControlGroupID(),
                device_data.getCallControlGroupPortCount(),
                0, "", "", "", "");
        }else{
            throw new IllegalArgumentException(
                "unsupported device type: " + device_type);
        }
        return device;
    }

    /**
     * One device record; null strings become empty and peripheralID is always 0.
     */
    public class Device {

        public final int recordType;
        public final int peripheralID = 0;
        public final int peripheralNumber;
        public final int deviceType;
        public final int maxQueued;
        public final int serviceID;
        public final String dialedNumber;
        public final String dnis;
        public final String extension;
        public final String description;

        public Device(
             int recordType,
             int deviceType,
             int peripheralNumber,
             int maxQueued,
             int serviceID,
             String dialedNumber,
             String dnis,
             String extn,
             String description)
        {
            this.recordType = recordType;
            this.deviceType = deviceType;
            this.maxQueued = maxQueued;
            this.peripheralNumber = peripheralNumber;
            this.serviceID = serviceID;
            this.dialedNumber = (dialedNumber != null ? dialedNumber : "");
            this.dnis = (dnis != null ? dnis : "");
            // an extension containing anything but digits is sent as empty
            if( extn != null) {
                // Example: "1001" is kept, while "10-01" and " 1001" become empty; an empty string
                // passes unchanged.
                for( int i = 0; i < extn.length(); i++) {
                    if( extn.charAt(i) < '0' || extn.charAt(i) > '9'){
                        extn = "";
                        break;
                    }
                }
            }
            this.extension = (extn != null ? extn : "");
            this.description = (description != null ? description : "");
        }

    }

}
