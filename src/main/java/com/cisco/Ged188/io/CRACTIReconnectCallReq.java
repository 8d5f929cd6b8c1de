/*
 * Models a reconnect-call request carrying an invoke ID. It can be decoded from a stream, built
 * from a string-keyed Hashtable, or turned back into such a table. The decoding constructor reads
 * five fixed integers and drains all tagged fields. It accepts only tags 50, 53 and 6: empty
 * strings count as unset, non-empty ones are checked against a 64-character limit, and accepted
 * ones are stored in mfields. Tags 50 and 53 are required and become the active and held device
 * IDs, while tag 6 is optional and becomes agentDevice. getParams and the Hashtable constructor
 * use the same key constants for each value.
 */
package com.cisco.Ged188.io;

import com.cisco.Ged188.CRACTIInvalidMessageException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CRACTIReconnectCallReq extends CRACTIInvokeMessage
{
	private final String DESCRIPTION = "CRACTIReconnectCallReq";
	
	public final int peripheralID;
	public final int activeConnectionCallID;
	public final int heldConnectionCallID;
	public final int activeConnectionDeviceIDType;
	public final int heldConnectionDeviceIDType;
	public final String activeConnectionDeviceID;
	public final String heldConnectionDeviceID;
	public final String agentDevice;
	
	/**
	 * Raw map of accepted tagged fields keyed by tag, holding 50 and 53 and possibly 6. writeMSG
	 * passes its values to writeFixed.
	 */
	private final Map mfields = new HashMap(15);
	
	/**
	 * Keys shared by getParams and the Hashtable constructor; every value stored under them is a
	 * String that the constructor parses or casts.
	 */
	public static final String INVOKE_ID = "invokeid";
	public static final String PERI_ID = "peripheraid";
	public static final String ACTIVE_CONN_CALL_ID = "activeconnectioncallid";
	public static final String ACTIVE_CONN_DEV_TYPE = "activeconnectiondeviceidtype";
	public static final String ACTIVE_CONN_DEV_ID = "activeconnectiondeviceid";
	public static final String HELD_CONN_CALL_ID = "heldconnectioncallid";
	public static final String HELD_CONN_DEV_TYPE = "heldconnectiondeviceidtype";
	public static final String HELD_CONN_DEV_ID = "heldconnectiondeviceid";
	public static final String AGENT_INSTR = "agentinstrument";
	
	
	/**
	 * mfields stays empty, so writeMSG on such an instance passes no tagged fields.
	 */
	CRACTIReconnectCallReq()
	{
		peripheralID = 1;
		activeConnectionCallID = -1;
		heldConnectionCallID = -1;
		activeConnectionDeviceIDType = 0;
		heldConnectionDeviceIDType = 0;
		activeConnectionDeviceID = null;
		heldConnectionDeviceID = null;
		agentDevice = null;
	}
	
	CRACTIReconnectCallReq(CRACTIMessageHeader mhdr, CRACTIInputStream in,
	                    Integer acmiVersion)
	throws IOException, CRACTIInvalidMessageException
	{
		super(mhdr, in);
		
		// Three INT reads followed by two USHORT reads; writeMSG has to produce exactly this
		// sequence for the body to decode.
		peripheralID = in.readINT();
		activeConnectionCallID = in.readINT();
		heldConnectionCallID = in.readINT();
		activeConnectionDeviceIDType = in.readUSHORT();
		heldConnectionDeviceIDType = in.readUSHORT();
		
		// Temporaries are used because the final device ID fields may be assigned only once, and
		// only after every tagged field has been seen and checked.
		String tmpActiveConnectionDeviceID = null;
		String tmpHeldConnectionDeviceID = null;
		String tmpAgentInstrument = null;

		// All tagged fields are read before validation, so the body is consumed in full even if an
		// illegal tag appears.
		List mfields = new ArrayList();
		while(in.available() > 0)
		{
			mfields.add(in.readMFIELD());
		}

		Iterator i = mfields.iterator();
		while(i.hasNext())
		{
			CRACTIMessageField mfield = (CRACTIMessageField) i.next();

			switch(mfield.tag)
			{
				case 50:
					tmpActiveConnectionDeviceID = ((CRACTIUTF8StringMessageField) mfield).value;
					// A null or empty value is skipped and not stored. Because each tag 50
					// overwrites the temporary, the last occurrence decides the required check
					// below. For example, a body whose only tag 50 is empty ends with error code 6
					// there.
					if(tmpActiveConnectionDeviceID == null || tmpActiveConnectionDeviceID.equals(""))
					{ /* ignore: 0-length string means unset field */ } else
					{
						// A non-empty value over the 64 limit fails with code 23, and the error
						// carries the invokeId read by the superclass.
						if(CRACTIUTF8StringMessageField.checkStringLength(
								tmpActiveConnectionDeviceID, 64))
						{ this.mfields.put( new Short(mfield.tag), mfield ); } else
						{
							throw new CRACTIInvalidMessageException( "illegal message field lenght: "+mfield.tagString(),
							                                         invokeId, 23 );
						}
					}
					break;
				case 53:
					tmpHeldConnectionDeviceID = ((CRACTIUTF8StringMessageField) mfield).value;
					if(tmpHeldConnectionDeviceID == null || tmpHeldConnectionDeviceID.equals(""))
					{ /* ignore: 0-length string means unset field */ } else
					{
						if(CRACTIUTF8StringMessageField.checkStringLength(
								tmpHeldConnectionDeviceID, 64))
						{this.mfields.put( new Short(mfield.tag), mfield );} else
						{
							throw new CRACTIInvalidMessageException( "illegal message field lenght: "+mfield.tagString(),
							                                         invokeId, 23 );
						}
					}
					break;
				case 6:
					// Tag 6 follows the same empty-means-unset and length rules, but it is
					// optional, so an empty or missing value causes no error.
					tmpAgentInstrument = ((CRACTIUTF8StringMessageField) mfield).value;
					if(tmpAgentInstrument == null || tmpAgentInstrument.equals(""))
					{ /* ignore: 0-length string means unset field */ } else
					{
						if(CRACTIUTF8StringMessageField.checkStringLength(tmpAgentInstrument, 64))
						{ this.mfields.put( new Short(mfield.tag), mfield ); } else
						{
							throw new CRACTIInvalidMessageException( "illegal message field lenght: "+mfield.tagString(),
							                                         invokeId, 23 );
						}
					}
					break;
				// Any tag other than 50, 53 and 6 fails with code 3 and the request's invokeId.
				default:
					throw new CRACTIInvalidMessageException( "illegal message field of type: "+mfield.tagString(),
					                                         invokeId, 3 );
			}
		}
		
		// Both device IDs are checked after the loop, so a missing ID is reported only once every
		// tagged field has passed its own checks.
		if(tmpActiveConnectionDeviceID != null && tmpActiveConnectionDeviceID.equals("") == false)
		{ activeConnectionDeviceID = tmpActiveConnectionDeviceID; } else 
		{//active connection device ID is not optional
			throw new CRACTIInvalidMessageException("Required Data missing: ActiveConnectionDeviceID is required",
			                                        invokeId, 6);
		} 
		if(tmpHeldConnectionDeviceID != null && tmpHeldConnectionDeviceID.equals("") == false)
		{ heldConnectionDeviceID = tmpHeldConnectionDeviceID; } else 
		{//held connection device ID is not optional
			throw new CRACTIInvalidMessageException("Required Data missing: HeldConnectionDeviceID is required",
			                                        invokeId, 6);
		}
		
		// agentDevice depends on whether tag 6 was stored, not on the temporary, so a body whose
		// only tag 6 is empty leaves agentDevice null.
		if(this.mfields.containsKey( new Short((short) 6)))
		{ agentDevice = tmpAgentInstrument; } else { agentDevice = null; }
	}
	
	public CRACTIReconnectCallReq(Hashtable parmTable)
	{
		// A missing or non-numeric invoke ID or numeric entry makes the parse calls throw
		// NumberFormatException, because each value is cast to String and parsed without a check.
		super(new CRACTIMessageHeader(60), 
		      Long.parseLong((String) parmTable.get(INVOKE_ID)));
		
		peripheralID = Integer.parseInt((String) parmTable.get(PERI_ID));
		activeConnectionCallID = Integer.parseInt((String) parmTable.get(ACTIVE_CONN_CALL_ID));
		heldConnectionCallID = Integer.parseInt((String) parmTable.get(HELD_CONN_CALL_ID));
		activeConnectionDeviceIDType = 
			Integer.parseInt((String) parmTable.get(ACTIVE_CONN_DEV_TYPE));
		heldConnectionDeviceIDType = 
			Integer.parseInt((String) parmTable.get(HELD_CONN_DEV_TYPE));
		activeConnectionDeviceID = (String) parmTable.get(ACTIVE_CONN_DEV_ID);
		heldConnectionDeviceID = (String) parmTable.get(HELD_CONN_DEV_ID);
		// Tags 50 and 53 are stored whatever the table holds for them. Tag 6 is added only when
		// the agent instrument key is present.
		CRACTIMessageField mfield =
			new CRACTIUTF8StringMessageField((short) 50,
			                                 activeConnectionDeviceID, 64);
		this.mfields.put( new Short(mfield.tag), mfield );
		mfield =
			new CRACTIUTF8StringMessageField((short) 53,
			                                 heldConnectionDeviceID, 64);
		this.mfields.put( new Short(mfield.tag), mfield );
		
		
		agentDevice = (String) parmTable.get(AGENT_INSTR);
		if(agentDevice != null)
		{
			mfield =
				new CRACTIUTF8StringMessageField((short) 6,
				                                 agentDevice, 64);
			this.mfields.put( new Short(mfield.tag), mfield );
		}
	}
	
	@Override
	public Hashtable getParams()
	{
		// String members are put only when non-null, because Hashtable rejects null values. A
		// table from this method therefore omits any device ID that was never set.
		Hashtable table = new Hashtable();
		
		table.put(PERI_ID, Integer.toString(peripheralID));
		table.put(ACTIVE_CONN_CALL_ID, Integer.toString(activeConnectionCallID));
		table.put(HELD_CONN_CALL_ID, Integer.toString(heldConnectionCallID));
		table.put(ACTIVE_CONN_DEV_TYPE, Integer.toString(activeConnectionDeviceIDType));
		table.put(HELD_CONN_DEV_TYPE, Integer.toString(heldConnectionDeviceIDType));
		
		if(activeConnectionDeviceID != null)
		{ table.put(ACTIVE_CONN_DEV_ID, activeConnectionDeviceID); }
		if(heldConnectionDeviceID != null)
		{ table.put(HELD_CONN_DEV_ID, heldConnectionDeviceID); }
		if(agentDevice != null)
		{ table.put(AGENT_INSTR, agentDevice); }
		// The invoke ID is included so the table holds every key the Hashtable constructor parses.
		table.put(INVOKE_ID, Long.toString(invokeId));
		
		return table;
	}

   /**
    * A text string that identifies the class instance. Intended for debugging / display purposes.
    * @return A text string that identifies the class instance.
    */	
	@Override
	public String paramString()
	{
		StringBuilder buff = new StringBuilder();
		// peripheralID and the invoke ID as such are not appended here; only what
		// super.paramString adds appears before the call fields.
		buff.append(super.paramString())
			.append("ActiveConnectionCallID = ").append(activeConnectionCallID).append(", ")
			.append("HeldConnectionCallID = ").append(heldConnectionCallID).append(", ")
			.append("ActiveConnectionDeviceIDType = ").append(activeConnectionDeviceIDType).append(", ")
			.append("HeldConnectionDeviceIDType = ").append(heldConnectionDeviceIDType).append(", ")
			.append("ActiveConnectionDeviceID = ").append(activeConnectionDeviceID).append(", ")
			.append("HeldConnectionDeviceID = ").append(heldConnectionDeviceID).append(", ")
			.append("AgentDevice = ").append(agentDevice);
		
		return buff.toString();
	}
   
   /**
    * A debugging string that identifies the class intance.
    * @return A debugging string that identifies the class intance.
    */	
	@Override
	public String getDescription() 
	{
		return DESCRIPTION;
	}

    /** Writes the request in the order the server's stream constructor reads it. */
    public void writeMSG(CRACTIOutputStream out, int acmiVersion) throws IOException
    {
        super.writeMSG(out, acmiVersion);
        // The format string has one letter for each value that follows, in the same sequence as
        // the decoder's three readINT and two readUSHORT calls. The stored tagged fields are
        // handed over along with it.
        writeFixed(out, "IIISS", mfields.values(), peripheralID, activeConnectionCallID, heldConnectionCallID,
            activeConnectionDeviceIDType, heldConnectionDeviceIDType);
    }
}
