/*
 * Builds and serializes the confirmation reply to an emergency call request, using message type
 * 122. The constructor fixes the header type and invoke id, and rejects a null device id. writeMSG
 * emits the fixed integer fields after the inherited header, then the device id as a floating
 * field with tag 25 and a 64 length limit.
 */
package com.cisco.Ged188.io;

import java.io.IOException;

/** This class defines EmergencyCallConf message.
  */
public class CRACTIEmergencyCallConf extends CRACTIInvokeMessage {

	private int connectionCallID;
	private int connectionDeviceIDType;
	private int lineHandle;
	private int lineType;
	private String connectionDeviceID;
	
	
	/** Constructor for MFieldMessage */
	CRACTIEmergencyCallConf() { }

	/**
	 * Creates a new <code>CRACTIEmergencyCallConf</code> instance.
	 */
	public CRACTIEmergencyCallConf(long invokeId,
								   int connectionCallID,
								   int connectionDeviceIDType,
								   int lineHandle,
								   int lineType,
								   String connectionDeviceID) throws IllegalArgumentException {
		// Header type 122 is fixed here, so every instance built by this constructor serializes as
		// this confirmation kind.
		super(new CRACTIMessageHeader(122), invokeId);
		
		this.connectionCallID = connectionCallID;
		this.connectionDeviceIDType = connectionDeviceIDType;
		this.lineHandle = lineHandle;
		this.lineType = lineType;
		// The numeric fields are already set, but the throw still aborts construction, so any
		// instance built here holds a non-null device id for writeMSG to wrap.
		if (connectionDeviceID == null) throw new IllegalArgumentException("ConnectionDeviceID is null");
		this.connectionDeviceID = connectionDeviceID;
	}
	
	
	/** Writes <code>CRACTIEmergencyCallConf</code> to output stream. */
	public void writeMSG( CRACTIOutputStream out, int acmiVersion)
		throws IOException {
		super.writeMSG(out, acmiVersion);

		// This order is the wire layout: a UINT call id, then three USHORTs; reordering them would
		// misalign whoever reads the message.
		out.writeUINT(connectionCallID);
		out.writeUSHORT(connectionDeviceIDType);
		out.writeUSHORT(lineHandle);
		out.writeUSHORT(lineType);
		
		CRACTIUTF8StringMessageField mfield=
			new CRACTIUTF8StringMessageField((short) 25, connectionDeviceID, 64); 
        
        // The device id goes through writeDeviceId with acmiVersion rather than straight to
        // writeMFIELD, so its encoding can vary by version.
        writeDeviceId(mfield, out, acmiVersion, false);
	}

	/** Returns string description of this message's parameters. */
	public String paramString() {
		return super.paramString() +
			" connectionCallID:" + connectionCallID + ", " +
			"connectionDeviceIdType:" + CRACTIMessageConstants.CONNECTION_DEVICE_ID_TYPE_CODE.toString(connectionDeviceIDType) + ", " +
			"lineHandler:" + lineHandle + ", " +
			"lineType:" + CRACTIMessageConstants.LINETYPE_CODE.toString(lineType) + ", " +
			"connectionDeviceId: " + connectionDeviceID;
	}
}
