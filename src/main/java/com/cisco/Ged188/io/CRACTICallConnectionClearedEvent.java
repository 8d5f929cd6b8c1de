package com.cisco.Ged188.io;

import com.cisco.Ged188.CRACTIInvalidMessageException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The ConnectionCleared event is sent over a device monitored using the monitor devices
 * services. The CallConnectionClearedEvent is sent when a device exits an associated call.
 */
public class CRACTICallConnectionClearedEvent extends CRACTIMessage {

    /**
     * The number of the call exited. Zero means no call was previously active. The
     * callID is in the scope of the device in connectionDeviceID also associated with the call
     */
    public final int connectionCallID;

    /**
     * The device type of the device that dropped.  See DeviceType.
     */
    public final int releasingDeviceType;

    /** 
     * A miscellaneous unsigned short to reference why the connection was dropped.
     * see EventCause for valid values
     */
    public final int eventCause;
    
    /**
     * Legacy field previously used for historical purpose.  This field must follow
     * the layout of a standard DeviceID string. 	
     */
    public final String monitoredDeviceDN;
    
    /**
     * The full devices ID (deviceID@deviceIDType@peripheralType) of the device that dropped.
     */
    public final String releasingDeviceID;

    /**
     * This field identifies the monitor associated with a client and allows
     * retrieving further information via CRACTIRequestMonitorObjectInfoReq.
     */
    public final int monitorID;
    
    /**
     * The peripheral logical ID.
     */
    public final int peripheralID;
    
    /**
     * The type of peripheral referenced in the previous field. See
     * PeripheralType.
     */
    public final int peripheralType;

    /**
     * The type of the connectionDeviceID.
     */
    public final int connectionDeviceIDType;

    /**
     * An enumeration for the device state.  See ConnState for valid values
     */
    public final int localConnectionState;

    /**
     * Keyed by tag, so a later field with the same tag replaces an earlier one. writeMSG follows
     * the HashMap iteration order, not insertion order.
     */
    private final Map<Short, CRACTIMessageField> mfields = new java.util.LinkedHashMap<Short, CRACTIMessageField>(15);

    /**
     * Placeholder instance: every int field is -1 and both strings are null. No tagged fields are
     * stored, so writeMSG emits only the fixed part.
     */
    CRACTICallConnectionClearedEvent()
	{  
		super();
		
		this.monitorID = -1;
    	this.peripheralID = -1;
    	this.peripheralType = -1;
    	this.connectionDeviceIDType = -1;
    	this.connectionCallID = -1;
    	this.releasingDeviceType = -1;
    	this.localConnectionState = -1;
    	this.eventCause = -1;
    	
    	this.monitoredDeviceDN = null;
    	this.releasingDeviceID = null; 	
 	}
    
    /**
     * Reads the fixed part in the same order writeMSG writes it. A change to either side must be
     * made on the other, or every field after it shifts.
     */
    CRACTICallConnectionClearedEvent(CRACTIMessageHeader mhdr, CRACTIInputStream in, Integer acmiVersion)
        throws IOException, CRACTIInvalidMessageException {

        super(mhdr);

        this.monitorID = in.readUINT();
        this.peripheralID = in.readUINT();
        this.peripheralType = in.readUSHORT();
        this.connectionDeviceIDType = in.readUSHORT();
        this.connectionCallID = in.readUINT();
        this.releasingDeviceType = in.readUSHORT();
        this.localConnectionState = in.readUSHORT();
        this.eventCause = in.readUSHORT();

        List<CRACTIMessageField> mfields = new ArrayList<CRACTIMessageField>(2);

        while(in.available() > 0) {
            mfields.add(in.readMFIELD());
        }

        String monitoredDN = null;
        String releasingDeviceID = null;
     
        // Only tags 0x19 (25) and 0x21 (33) are accepted; any other tag rejects the message. If a
        // tag repeats, the last occurrence wins.
        for(CRACTIMessageField mfield : mfields) {

            switch(mfield.tag) {

                case 0x00000019:
                    /* single monitored device DN */
                    monitoredDN = ((CRACTIUTF8StringMessageField) mfield).value;

                    // A value longer than 64 UTF-8 bytes rejects the whole message with code 23.
                    // The locals reach the public fields only after every field has been read
                    // without an exception.
                    if(CRACTIUTF8StringMessageField.checkStringLength(monitoredDN, 64)) {
                        this.mfields.put(new Short(mfield.tag), mfield);
                    } else {
                        throw new CRACTIInvalidMessageException("message field length exceeds 64 (utf8) bytes: "
                            + mfield.tagString(), 23L);
                    }
                    break;

                case 0x00000021:
                    /* releasing deviceID (@deviceIDType@peripheralType) */
                    releasingDeviceID = ((CRACTIUTF8StringMessageField) mfield).value;

                    // Same 64-byte bound and error code 23 as the monitored DN.
                    if(CRACTIUTF8StringMessageField.checkStringLength(releasingDeviceID, 64)) {
                        this.mfields.put(new Short(mfield.tag), mfield);
                    } else {
                        throw new CRACTIInvalidMessageException("message field length exceeds 64 (utf8) bytes: "
                            + mfield.tagString(), 23L);
                    }
                    break;
                  
                case REMASK_TAG: putField(this.mfields, mfield); break;
                default:
                    throw new CRACTIInvalidMessageException("illegal message field of type: " + mfield.tagString());
            }
        }

        if(!this.mfields.containsKey(new Short((short) 0x00000019))) // writeMSG always sends tag 25, never tag 76
            throw new CRACTIInvalidMessageException( "Required Data missing: ", 0L, 6);
       
        // Either value stays null when its tag was absent from the message.
        this.monitoredDeviceDN = monitoredDN;
        this.releasingDeviceID = releasingDeviceID;
    }

    /**
     * Performs no checks and never throws. The monitored DN field is always added, while the
     * releasing device ID field is added only when non-null.
     */
    public CRACTICallConnectionClearedEvent(
        int monitorID, 
        int peripheralID, 
        int peripheralType, 
		int connectionDeviceIDType,
        int connectionCallID, 
        int releasingDeviceType, 
        int localConnectionState,
        int eventCause, 
        String monitoredDeviceDN, 
        String releasingDeviceID)
         {
        
        // 0x0e is 14, the message type of this event.
        super(new CRACTIMessageHeader(0x0000000e)); 
        
        this.monitorID = monitorID;
        this.peripheralID = peripheralID;
        this.peripheralType = peripheralType;
        this.connectionDeviceIDType = connectionDeviceIDType;
        this.connectionCallID = connectionCallID;
        this.releasingDeviceType = releasingDeviceType;
        this.localConnectionState = localConnectionState;
        this.eventCause = eventCause;
        this.monitoredDeviceDN = monitoredDeviceDN;

        CRACTIMessageField mfield = new CRACTIUTF8StringMessageField((short) 0x00000019, monitoredDeviceDN, 64);
        this.mfields.put(new Short(mfield.tag), mfield);

        this.releasingDeviceID = releasingDeviceID;
        
        if(releasingDeviceID != null) {
            mfield = new CRACTIUTF8StringMessageField((short) 0x00000021, releasingDeviceID, 64);
            this.mfields.put(new Short(mfield.tag), mfield);
        }
    }

    /** As above, with the call's remasks (one field each). */
    public CRACTICallConnectionClearedEvent(int monitorID, int peripheralID, int peripheralType, int connectionDeviceIDType, int connectionCallID, int releasingDeviceType, int localConnectionState, int eventCause, String monitoredDeviceDN, String releasingDeviceID, List<CRACTIRemaskField> remasks)
    {
        this(monitorID, peripheralID, peripheralType, connectionDeviceIDType, connectionCallID, releasingDeviceType, localConnectionState, eventCause, monitoredDeviceDN, releasingDeviceID);
        putFields(mfields, remasks);
    }

    @Override
    public void writeMSG(CRACTIOutputStream out, int acmiVersion)
        throws IOException
    {
        super.writeMSG(out, acmiVersion);
        
        out.writeUINT(this.monitorID);
        out.writeUINT(this.peripheralID);
        out.writeUSHORT(this.peripheralType);
        out.writeUSHORT(this.connectionDeviceIDType);
      
        out.writeUINT(this.connectionCallID);
        // The releasing device type goes through writeDeviceType, so its encoding depends on
        // acmiVersion.
        writeDeviceType(this.releasingDeviceType, out, acmiVersion);
        out.writeUSHORT(this.localConnectionState);
        out.writeUSHORT(this.eventCause);

        for(CRACTIMessageField mfield : mfields.values()) {
        
            switch(mfield.tag) 
    		{
                // Both string fields are device IDs and go through writeDeviceId with acmiVersion;
                // any other tag is written unchanged.
                case 0x00000019:
                case 0x00000021:
    	            writeDeviceId(mfield, out, acmiVersion, false);
    		        break;

    	        default:
	                out.writeMFIELD(mfield);
            }
        }
    }

    @Override
    public String paramString() {

        return super.paramString() 
                + ", monitorID: " + monitorID
                + ", peripheralID: " + peripheralID
                + ", peripheralType: " + peripheralType
                + ", connectionDeviceIDType: " + connectionDeviceIDType
                + ", connectionCallID: " + connectionCallID
                + ", releasingDeviceType: " + releasingDeviceType
                + ", localConnectionState: " + localConnectionState
                + ", eventCause: " + eventCause
                + ", monitoredDeviceDN: " + monitoredDeviceDN
                + ", releasingDeviceID: " + releasingDeviceID;
    }
    
    @Override
    public String shortDescriptString() {
    
        // Carries only the connection call ID.
        return super.shortDescriptString() + " CID: " + connectionCallID;
    }
    
    private final static String MONITOR_ID_CONST = "monitorid";
	private final static String PERIPH_ID_CONST = "peripheralid";
	private final static String PERIPH_TYPE_CONST = "peripheraltype";
	private final static String CONN_DEV_ID_TYPE_CONST = "connectiondeviceidtype";
	private final static String CONN_CALL_ID_CONST = "connectioncallid";
	private final static String RELEASING_DEV_TYPE_CONST = "releasingdevicetype";
	private final static String LOCAL_CONN_STATE_CONST = "localconnectionstate";
	private final static String EVENT_CAUSE_CONST = "eventcause";
	private final static String MONITORED_DEV_DN_CONST = "monitoreddevicedn";
	private final static String RELEASING_DEV_ID_CONST = "releasingdeviceid";

}
