/*
 * Models an RTP-stopped event message with six fixed numeric fields: monitor, peripheral, client
 * port, direction, device ID type and call ID. The decoding constructor reads these in order and
 * drains all tagged fields. It keeps tags 25 and 81 as connectionDeviceID and clientAddress in the
 * mfields map, accepts a listed set of other tags without keeping them, and rejects the rest.
 * writeMSG writes the fixed fields in read order and then the stored tagged fields, so a decoded
 * event can be sent on.
 */
package com.cisco.Ged188.io;

import com.cisco.Ged188.CRACTIInvalidMessageException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CRACTIRTPStoppedEvent extends CRACTIMessage
{
	// Legacy attributes; we don't use nor support these attributes
	public final String agentID = null;
	public final String agentExtension = null;
	public final String agentInstrument = null;
	public final String sendingAddress = null;
	public final int sendingPort = -1;
	public final String agentID_Long = null;
	
	public final int monitorID;
	public final int peripheralID;
	public final int clientPort;
	public final int direction;
	public final int connectionDeviceIDType;
	public final int connectionCallID;
	
	public String connectionDeviceID;
	public String clientAddress;
	public String clientAddressIPV6;
	public String sendingAddressIPV6;
	
	
	/**
	 * Tagged fields keyed by tag. Only tags 25 and 81 are put here in this class. The map is read
	 * by the required-field check and by writeMSG.
	 */
	private final Map<Short,CRACTIMessageField> mfields = new HashMap<Short,CRACTIMessageField>(15);
	
	/**
	 * mfields stays empty, so writeMSG on such an instance writes only the header and fixed
	 * fields.
	 */
	CRACTIRTPStoppedEvent()
	{
		monitorID = -1;
		peripheralID = -1;
		clientPort = -1;
		direction = -1;
		connectionDeviceIDType = -1;
		connectionCallID = -1;
		connectionDeviceID = null;
		clientAddress = null;
		clientAddressIPV6 = null;
		sendingAddressIPV6 = null;
	}
	
	CRACTIRTPStoppedEvent(CRACTIMessageHeader mhdr, CRACTIInputStream in,
	                      Integer acmiVersion)
	throws IOException, CRACTIInvalidMessageException
	{
		super(mhdr);
		
		// The read order, and the choice of UINT or USHORT for each field, must match writeMSG; a
		// mismatch shifts every following field.
		monitorID = in.readUINT();
		peripheralID = in.readUINT();
		clientPort = in.readUINT();
		direction = in.readUSHORT();
		connectionDeviceIDType = in.readUSHORT();
		connectionCallID = in.readUINT();

		// Every tagged field is read first, so the stream is fully consumed before any tag is
		// validated.
		List<CRACTIMessageField> mfields = new ArrayList<CRACTIMessageField>(5);
		while(in.available() > 0)
		{
			mfields.add(in.readMFIELD());
		}

		for(CRACTIMessageField mfield : mfields)
		{
			switch(mfield.tag)
			{ 
				case 25:
					// A repeated tag 25 overwrites both the member and the map entry, so the last
					// occurrence wins.
					this.connectionDeviceID = ((CRACTIUTF8StringMessageField) mfield).value;
					this.mfields.put( new Short(mfield.tag), mfield );
					break;
				case 81:
					this.clientAddress = ((CRACTIUTF8StringMessageField) mfield).value;
					this.mfields.put( new Short(mfield.tag), mfield );
					break;
				// Accepted without error but not stored, so these tags are lost if the event is
				// written out again.
				case 4:
				case 5:
				case 6:
				case 57:
				case 59:
				case 194:
					// accepted but ignored
					break;	
				// The version is unboxed only when one of these tags appears. For example, version
				// 12 with tag 227 throws, while version 14 accepts it but keeps nothing.
				case 226:
				case 227:
					// only accepted from ACMI version 14 on
					if ( acmiVersion.intValue() < 14 )
						throw new CRACTIInvalidMessageException( "message field "+mfield.tagString()+" not supported in this version",
							                                             0L, 3 );
					break;
				
				default:
					throw new CRACTIInvalidMessageException( "illegal message field of type: "+mfield.tagString(),
					                                         0L, 3 );
			}
		}
		
		// A body lacking tag 25 or tag 81 is rejected even when every field it does carry was
		// valid.
		if(this.mfields.containsKey( new Short((short) 25)) == false
		   || this.mfields.containsKey( new Short((short) 81)) == false)
		{
			throw new CRACTIInvalidMessageException( "Required Data missing: ",
			                                         0L, 6);
		}
	}
	
	public CRACTIRTPStoppedEvent(int monitorID, int peripheralID, int clientPort,
	                        int direction, int connectionDeviceIDType, int connectionCallID,
	                        String connectionDeviceID, String clientAddress)
	{
		// Header code 117 precedes the body when super.writeMSG runs.
		super(new CRACTIMessageHeader(117));
		CRACTIMessageField mfield;
		
		this.monitorID = monitorID;
		this.peripheralID = peripheralID;
		this.clientPort = clientPort;
		this.direction = direction;
		this.connectionDeviceIDType = connectionDeviceIDType;
		this.connectionCallID = connectionCallID;
		
		this.connectionDeviceID = connectionDeviceID;
		// The two-argument field constructor is used here, so no size argument or flag is passed
		// for either string.
		mfield = new CRACTIUTF8StringMessageField((short) 25,
		                                    connectionDeviceID);
		this.mfields.put( new Short(mfield.tag), mfield );
		
		this.clientAddress = clientAddress;
		mfield = new CRACTIUTF8StringMessageField((short) 81, clientAddress);
		this.mfields.put( new Short(mfield.tag), mfield );
		
		this.clientAddressIPV6 = null;
		this.sendingAddressIPV6 = null;
	}
	
	@Override
	public void writeMSG(CRACTIOutputStream out, int acmiVersion)
	throws IOException
	{
		super.writeMSG(out, acmiVersion);
		
		out.writeUINT(monitorID);
		out.writeUINT(peripheralID);
		out.writeUINT(clientPort);
		out.writeUSHORT(direction);
		out.writeUSHORT(connectionDeviceIDType);
		out.writeUINT(connectionCallID);
		
		// The fixed part is finished before the tagged fields begin, matching the decoder, which
		// reads tagged fields only after all six numbers.
		for(CRACTIMessageField mfield : mfields.values())
		{ switch(mfield.tag)
			{
				// The device ID goes through writeDeviceId with the version and a false flag; the
				// client address is written as a plain tagged field.
				case 25:
					writeDeviceId(mfield, out, acmiVersion,false);
					break; 
				default:
					out.writeMFIELD(mfield);
			}}
	}
	
	@Override
	public String paramString()
	{
		return super.paramString()
		+ ", MonitorID: " + monitorID
		+ ", PeripheralID: " + peripheralID
		+ ", ClientPort: " + clientPort
		+ ", direction: " + direction
		+ ", ConnectionDeviceIDType: " + connectionDeviceIDType
		+ ", ConnectionCallID: " + connectionCallID
		+ ", ConnectioinDeviceID: " + connectionDeviceID
		+ ", ClientAddress: " + clientAddress;
	}
}
