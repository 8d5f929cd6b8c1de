/*
 * Represents an end-call event, message type 24, that can be built from values or read from a
 * stream and written back out. Five fixed numeric fields are paired with a tag-keyed map of
 * floating fields. The value constructor puts the device id into that map as tag 25, and the
 * stream constructor fills the map from the stream and then takes the device id from tag 25.
 * writeMSG replays the map, so whatever fields were read are written again, with tag 25 routed
 * through writeDeviceId.
 */
package com.cisco.Ged188.io;

import com.cisco.Ged188.CRACTIInvalidMessageException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/** This class defines EndCall message.
  */
public class CRACTIEndCallEvent extends CRACTIMessage {
		
	public int monitorID;
	public int peripheralID;
	public int peripheralType;
	public int connectionDeviceIDType;
	public int connectionCallID;
	public String connectionDeviceID;
	
	/**
	 * Keys are tags, so at most one field per tag is held, and HashMap iteration gives writeMSG no
	 * fixed field order.
	 */
	private final Map<Short, CRACTIMessageField> mfields = new HashMap<Short, CRACTIMessageField>(15);

    /** Construct message from given data. */
    public CRACTIEndCallEvent(
    		int monitorID,
    		int peripheralID,
    		int peripheralType,
    		int connectionDeviceIDType,
    		int connectionCallID,
    		String connectionDeviceID ) {
        super(new CRACTIMessageHeader(24));
        
        this.monitorID = monitorID;
        this.peripheralID = peripheralID;
        this.peripheralType = peripheralType;
        this.connectionDeviceIDType = connectionDeviceIDType;
        this.connectionCallID = connectionCallID;
        this.connectionDeviceID = connectionDeviceID;
        
        // The device id is stored as tag 25 with a 64 limit rather than written here, so the map
        // alone feeds the floating part of writeMSG.
        CRACTIMessageField mfield =
			new CRACTIUTF8StringMessageField(
					(short) 25,
					connectionDeviceID,
					64);
		mfields.put(new Short(mfield.tag), mfield);
        
    }

	/** Creates a new <code>CRACTIEndCallEvent</code> instance. */
    CRACTIEndCallEvent(CRACTIMessageHeader mhdr, CRACTIInputStream in, Integer acmiVersion)
        throws IOException ,CRACTIInvalidMessageException {

    	super(mhdr);

    	// These reads mirror writeMSG: UINT, UINT, USHORT, USHORT, UINT.
    	monitorID = in.readUINT();
    	peripheralID = in.readUINT();
    	peripheralType = in.readUSHORT();
    	connectionDeviceIDType = in.readUSHORT();
    	connectionCallID = in.readUINT();

        // Drains the remaining fields into the mfields member (the local list below shadows it and
        // is not used); the device id is taken from tag 25.
        List<CRACTIMessageField> mfields = new ArrayList<CRACTIMessageField>(0);

        while( in.available() > 0 ) {
			putField(this.mfields, in.readMFIELD()); // kept, so the event reads as sent
		}
        connectionDeviceID = text(this.mfields, 25);
	}

	public Hashtable<String,Object> getParams() {
		Hashtable<String, Object> table = new Hashtable<String, Object>(10);

		table.put(new String("monitorid"), Integer.toString(monitorID));
		table.put(new String("peripheralid"), Integer.toString(peripheralID));
		table.put(new String("peripheraltype"), Integer.toString(peripheralType));
		table.put(new String("connectiondeviceidtype"), Integer.toString(connectionDeviceIDType));
		table.put(new String("connectioncallid"), Integer.toString(connectionCallID));
		// Hashtable does not accept null values, so this call needs a non-null connectionDeviceID.
		table.put(new String("connectiondeviceid"), connectionDeviceID);
		
		return table;
	}

	/** Writes <code>CRACTIEndCallEvent</code> to output stream. */
    public void writeMSG( CRACTIOutputStream out, int acmiVersion)
    	throws IOException {
        super.writeMSG(out, acmiVersion);

    	out.writeUINT(monitorID);
    	out.writeUINT(peripheralID);
    	out.writeUSHORT(peripheralType);
    	out.writeUSHORT(connectionDeviceIDType);
    	out.writeUINT(connectionCallID);
        
        // Only tag 25 gets version-dependent handling through writeDeviceId; any other tag read
        // from the stream is written unchanged.
        for (CRACTIMessageField mfield : mfields.values()) {
        	switch (mfield.tag)
            {
        		case 25:
        			writeDeviceId(mfield, out, acmiVersion, false);
        			break;
        		default:
        			out.writeMFIELD( mfield );
        			break;
        	}
        }
    }

	/** Returns string description of this message's parameters. */
	public String paramString() {
	    return super.paramString() +
	      ", monitorID: " + monitorID + ", " +
	      "peripheralID: " + peripheralID + ", " +
	      "peripheralType: " + peripheralType + ", " +
	      "connectionDeviceIDType: " + connectionDeviceIDType + ", " +
	      "connectionCallID: " + connectionCallID + ", " +
	      "connectionDeviceID: " + connectionDeviceID;
	}
	
    /**
     * The short form adds only the call id to the inherited summary.
     */
    public String shortDescriptString() {
        return super.shortDescriptString() + " CID: " + connectionCallID;
    }

}
