/*
 * Models an RTP-started event message that is either decoded from a stream or built from plain
 * values, and can then be written out again or rendered as text. The decoding constructor reads
 * eleven fixed numeric fields in a set order and then drains every remaining tagged field. It
 * keeps tags 25 and 81 as connectionDeviceID and clientAddress, accepts a listed set of other tags
 * without keeping them, and rejects any other tag. Both non-empty constructors record the kept
 * fields in the mfields map. writeMSG writes the fixed fields in the same order they are read,
 * then walks that map.
 */
package com.cisco.Ged188.io;

import com.cisco.Ged188.CRACTIInvalidMessageException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CRACTIRTPStartedEvent extends CRACTIMessage
{
	// Legacy attributes; we don't use nor support these attributes
	public final String agentID = null;
	public final String agentExtension = null;
	public final String agentInstrument = null;
	public final String sendingAddress = null;
	public final int sendingPort = 0;
	public final String agentID_Long = null;
	
	
	public final int monitorID;
	public final int peripheralID;
	public final int clientPort;
	public final int direction;
	public final int RTPType;
	public final int bitRate;
	public final int echoCancellation;
	public final int packetSize;
	public final int payloadType;
	public final int connectionDeviceIDType;
	public final int connectionCallID;
	
	public String connectionDeviceID;
	public String clientAddress;
	public String clientAddressIPV6;
	public String sendingAddressIPV6;
	
	/**
	 * Tagged fields keyed by tag. In this class only tags 25 and 81 are ever put here. The map is
	 * read by the required-field check and by writeMSG.
	 */
	private final Map<Short,CRACTIMessageField> mfields = new HashMap<Short,CRACTIMessageField>(15);
	
	/**
	 * mfields stays empty here, so writeMSG on such an instance writes the fixed part and no
	 * tagged fields.
	 */
	CRACTIRTPStartedEvent()
	{
		monitorID = -1;
		peripheralID = -1;
		clientPort = -1;
		direction = -1;
		RTPType = -1;
		bitRate = -1;
		echoCancellation = -1;
		packetSize = -1;
		payloadType = -1;
		connectionDeviceIDType = -1;
		connectionCallID = -1;
		connectionDeviceID = null;
		clientAddress = null;
		clientAddressIPV6 = null;
		sendingAddressIPV6 = null;
	}
	
	CRACTIRTPStartedEvent(CRACTIMessageHeader mhdr, CRACTIInputStream in,
	                      Integer acmiVersion)
	throws IOException, CRACTIInvalidMessageException
	{
		super(mhdr);
		
		// This read order must match writeMSG exactly, including which fields are UINT and which
		// are USHORT; changing one read would misalign every later field in the body.
		monitorID = in.readUINT();
		peripheralID = in.readUINT();
		clientPort = in.readUINT();
		direction = in.readUSHORT();
		RTPType = in.readUSHORT();
		bitRate = in.readUINT();
		echoCancellation = in.readUSHORT();
		packetSize = in.readUINT();
		payloadType = in.readUSHORT();
		connectionDeviceIDType = in.readUSHORT();
		connectionCallID = in.readUINT();

		// All tagged fields are read before any is checked, so the whole body is consumed even
		// when a later tag turns out to be illegal.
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
					// The cast assumes tag 25 arrives as a UTF-8 string field. The field object is
					// also stored so writeMSG can emit it again, and a duplicate tag overwrites
					// both the value and the map entry.
					this.connectionDeviceID = ((CRACTIUTF8StringMessageField) mfield).value;
					this.mfields.put( new Short(mfield.tag), mfield );
					break;
				case 81:
					this.clientAddress = ((CRACTIUTF8StringMessageField) mfield).value;
					this.mfields.put( new Short(mfield.tag), mfield );
					break;
				// These tags are neither stored nor copied into a member, so a message that is
				// written out again drops them.
				case 4:
				case 5:
				case 6:
				case 57:
				case 59:
				case 194:
					// accepted but ignored
					break;	
				// acmiVersion is unboxed only here, so its value matters only when tag 226 or 227
				// is present. For example, version 13 with tag 226 throws, while version 14
				// passes. Even when accepted, these fields are not kept, and clientAddressIPV6 and
				// sendingAddressIPV6 stay null.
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
		
		// Both kept string fields are mandatory: a body without tag 25 or without tag 81 fails
		// here, even when every field it does carry was accepted.
		if(this.mfields.containsKey( new Short((short) 25)) == false
		   || this.mfields.containsKey( new Short((short) 81)) == false)
		{
			throw new CRACTIInvalidMessageException( "Required Data missing: ",
			                                         0L, 6);
		}
	}
	
	public CRACTIRTPStartedEvent(int monitorID, int peripheralID, int clientPort,
	                        int direction, int RTPType, int bitRate, 
	                        int echoCancellation, int packetSize, int payloadType,
	                        int connectionDeviceIDType, int connectionCallID,
	                        String connectionDeviceID, String clientAddress)
	{
		// Header code 116 is what super.writeMSG puts in front of the body for events built this
		// way.
		super(new CRACTIMessageHeader(116));
		CRACTIMessageField mfield;
		
		this.monitorID = monitorID;
		this.peripheralID = peripheralID;
		this.clientPort = clientPort;
		this.direction = direction;
		this.RTPType = RTPType;
		this.bitRate = bitRate;
		this.echoCancellation = echoCancellation;
		this.packetSize = packetSize;
		this.payloadType = payloadType;
		this.connectionDeviceIDType = connectionDeviceIDType;
		this.connectionCallID = connectionCallID;
		
		this.connectionDeviceID = connectionDeviceID;
		// Each string is wrapped in a tagged field with a size argument: 64 for the device ID and
		// 16 for the client address. This way writeMSG emits the same two tags that the decoder
		// requires.
		mfield = new CRACTIUTF8StringMessageField((short) 25,
		                                    connectionDeviceID, 64, true);
		this.mfields.put( new Short(mfield.tag), mfield );
		
		this.clientAddress = clientAddress;
		mfield = new CRACTIUTF8StringMessageField((short) 81,
		                                    clientAddress, 16, true);
		this.mfields.put( new Short(mfield.tag), mfield );
		
		this.clientAddressIPV6 = null;
		this.sendingAddressIPV6 = null;
	}
	
	@Override
	public void writeMSG(CRACTIOutputStream out, int acmiVersion)
	throws IOException
	{
		// The header goes first through super, then the fixed fields in decode order, then the
		// stored tagged fields.
		super.writeMSG(out, acmiVersion);
		
		out.writeUINT(monitorID);
		out.writeUINT(peripheralID);
		out.writeUINT(clientPort);
		out.writeUSHORT(direction);
		out.writeUSHORT(RTPType);
		out.writeUINT(bitRate);
		out.writeUSHORT(echoCancellation);
		out.writeUINT(packetSize);
		out.writeUSHORT(payloadType);
		out.writeUSHORT(connectionDeviceIDType);
		out.writeUINT(connectionCallID);
		for(CRACTIMessageField mfield : mfields.values())
		{ switch(mfield.tag)
			{
				// Tag 25 is written through writeDeviceId with the version and a false flag rather
				// than directly; every other stored field goes out unchanged through writeMFIELD.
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
		// The IPv6 members and the legacy attributes are not part of this text.
		return super.paramString()
		+ ", MonitorID: " + monitorID
		+ ", PeripheralID: " + peripheralID
		+ ", ClientPort: " + clientPort
		+ ", direction: " + direction
		+ ", RTPType: " + RTPType
		+ ", bitRate: " + bitRate
		+ ", echoCancellation: " + echoCancellation
		+ ", packetSize: " + packetSize
		+ ", payloadType: " + payloadType
		+ ", ConnectionDeviceIDType: " + connectionDeviceIDType
		+ ", ConnectionCallID: " + connectionCallID
		+ ", ConnectionDeviceID: " + connectionDeviceID
		+ ", ClientAddress: " + clientAddress;
	}
}
