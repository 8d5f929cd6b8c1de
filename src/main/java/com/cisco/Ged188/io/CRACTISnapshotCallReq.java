/*
 * Carries a client's request for a call snapshot, message type 82. The peripheral ID, connection
 * call ID and connection device ID type are fixed values, and the connection device ID follows as
 * an optional tagged field 25. writeMSG and the stream constructor use the same order, and a null
 * device ID is simply not sent, so it reads back as null.
 */
package com.cisco.Ged188.io;

import com.cisco.Ged188.CRACTIInvalidMessageException;

import java.io.IOException;

// Message. Snapshot Call. Request
public class CRACTISnapshotCallReq extends CRACTIInvokeMessage {

	public final int		peripheralID;
	public final int		connectionCallID;
	public final int		connectionDeviceIDType;
	/** The connection device ID (floating field, tag 25), or null when the request has none. */
	private String			connectionDeviceID;

	/**
	 * Package-private blank request with -1 in each fixed value; the final fields need every
	 * constructor to set them.
	 */
	CRACTISnapshotCallReq() {
		this.peripheralID = -1;
		this.connectionCallID = -1;
		this.connectionDeviceIDType = -1;
	}

	CRACTISnapshotCallReq(CRACTIMessageHeader mhdr, CRACTIInputStream in,
                              java.lang.Integer acmiVersion)
        throws IOException, CRACTIInvalidMessageException{
		super(mhdr, in);
		// The fixed part is read in the order writeMSG writes it: unsigned int, unsigned int,
		// unsigned short.
		peripheralID = in.readUINT();
		connectionCallID = in.readUINT();
		connectionDeviceIDType = in.readUSHORT();
		// Any trailing field other than tag 25 rejects the message with code 3 and the request's
		// invoke ID. If tag 25 appears more than once, the last value is kept.
		while (in.available() > 0) {
			CRACTIMessageField mfield = in.readMFIELD();
			if (mfield.tag != 25)
				throw new CRACTIInvalidMessageException("illegal message field of type: " + mfield.tagString(), invokeId, 3);
			connectionDeviceID = ((CRACTIUTF8StringMessageField) mfield).value;
		}
	}

	/** A client's request for the snapshot of a call (connectionDeviceID may be null). */
	public CRACTISnapshotCallReq(long invokeId, int peripheralID, int connectionCallID, int connectionDeviceIDType,
			String connectionDeviceID) {
		super(new CRACTIMessageHeader(82), invokeId);
		this.peripheralID = peripheralID;
		this.connectionCallID = connectionCallID;
		this.connectionDeviceIDType = connectionDeviceIDType;
		this.connectionDeviceID = connectionDeviceID;
	}

	/**
	 * writeMSG - write out the encoded message to the given output stream.
	 */
	public void writeMSG(CRACTIOutputStream out, int acmiVersion) throws IOException {
		super.writeMSG(out, acmiVersion);
		out.writeUINT(peripheralID);
		out.writeUINT(connectionCallID);
		out.writeUSHORT(connectionDeviceIDType);
		// Tag 25 is written only when set, which matches the reader's optional loop.
		if (connectionDeviceID != null)
			out.writeMFIELD(new CRACTIUTF8StringMessageField((short) 25, connectionDeviceID));
	}

	public String getConnectionDeviceID() {
		return connectionDeviceID;
	}

	public String paramString() { 
		StringBuilder sb = new StringBuilder();
		sb.append(super.paramString());
		sb.append(",");
		sb.append("peripheralID").append(" =").append(peripheralID);
		sb.append(",");
		sb.append("connectionCallID").append(" =").append(connectionCallID);
		sb.append(",");
		sb.append("connectionDeviceIDType").append(" =").append(connectionDeviceIDType);
		sb.append(",connectionDeviceID =").append(connectionDeviceID);
		return sb.toString();
	}
}
