package com.cisco.Ged188.io;

import com.cisco.Ged188.CRACTIInvalidMessageException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
  * The definition of the message that should be sent by a client when the Supervisor Assist
  * request is initiated.
  *
  */
public class CRACTISupervisorAssistReq extends CRACTIInvokeMessage
{
	/**
	  * The peripheral ID.
	  */
	public final int peripheralID;
	
	/**
	  * The Call ID of the call.
	  */
	public final int connectionCallID;
		  
	/**
	  * The type of the connection
	  */
	public final int connectionDeviceIDType;
	
	/**
	  * The connection device ID of the call, null when not sent.
	  */
	public final String connectionDeviceID;	  
    
	/**
      * The AgentDevice of the required agent in assist mode, taken from the
      * AgentInstrument or else the AgentExtension field.
	  */
	public final String agentDevice;
	
	/**
      * The AgentID, taken from the AgentID_Long or else the AgentID field.
	  */
	public final String agentID;
	
	/**
	  * Structure containing the mfield elements
	  */
	private final Map mfields = new HashMap(15);
	
	
	/**
	 * Leaves every string null and the call ID at -1; none of the field checks made by the stream
	 * constructor run here.
	 */
	CRACTISupervisorAssistReq()
	{
		peripheralID = 1;
		connectionCallID = -1;
		connectionDeviceIDType = 0;
		connectionDeviceID = null;
		
		agentDevice = null;
		agentID = null;
		

	}
	
	/**
	  * The constructor used when reading the message from a socket stream
	  */
	CRACTISupervisorAssistReq(CRACTIMessageHeader mhdr, CRACTIInputStream in, Integer acmiVersion) throws IOException, CRACTIInvalidMessageException
	{
		super(mhdr, in);
		
		// The fixed part is read in wire order before any optional field: peripheral ID, call ID,
		// then the device ID type as an unsigned short.
		peripheralID = in.readINT();
		connectionCallID = in.readINT();
		connectionDeviceIDType = in.readUSHORT();
		String tmpConnectionDeviceID = null;
		
		String tmpAgentExtension = null;
		String tmpAgentID = null;
		String tmpAgentInstrument = null;
		String tmpAgentID_Long = null;
		
		
		// This local list shadows the field map; only fields that pass the checks below are copied
		// into this.mfields.
		List mfields = new ArrayList();

		// --	Read mfields
		while (in.available() > 0) {
			mfields.add(in.readMFIELD());
		}
		
		// --	Initialize message field
		for (
			Iterator i = mfields.iterator();
			i.hasNext();
		) {
			// --	Check message field
			CRACTIMessageField mfield = (CRACTIMessageField)i.next();
			
			switch (mfield.tag)
			{
				// --	AgentExtension
				case 4:
					tmpAgentExtension = ((CRACTIUTF8StringMessageField)mfield).value;
					// A null or empty value continues the loop without storing the field, so it
					// counts as absent in the checks after the loop.
					if ((tmpAgentExtension==null) || (tmpAgentExtension.equals("")))
						continue;
					 
					// A value that checkStringLength rejects against 16 fails the whole message
					// with code 23, naming the tag.
					if (!CRACTIUTF8StringMessageField.checkStringLength(tmpAgentExtension,16))
						throw new CRACTIInvalidMessageException("illegal message field lenght: "+mfield.tagString(),invokeId,23);
	
					this.mfields.put(new Short(mfield.tag),mfield);
					break;		

      				// --	AgentInstrument
      			case 6:
					tmpAgentInstrument = ((CRACTIUTF8StringMessageField)mfield).value;
					if ((tmpAgentInstrument==null) || (tmpAgentInstrument.equals("")))
						continue;
					 
					if (!CRACTIUTF8StringMessageField.checkStringLength(tmpAgentInstrument,64))
						throw new CRACTIInvalidMessageException("illegal message field lenght: "+mfield.tagString(),invokeId,23);
	
					this.mfields.put(new Short(mfield.tag),mfield);
					break;

				// --   AgentID
			  	case 5:
					tmpAgentID = ((CRACTIUTF8StringMessageField)mfield).value;
		            if ((tmpAgentID==null) || (tmpAgentID.equals("")))
						continue;
			
					if (!CRACTIUTF8StringMessageField.checkStringLength(tmpAgentID,12))
						throw new CRACTIInvalidMessageException("illegal message field lenght: "+mfield.tagString(),invokeId,23);
		
					this.mfields.put(new Short(mfield.tag),mfield);
					break;
								//--  AgentIDLong
			 	case 194:
					// AgentID_Long is read through CRACTIAgentIDLong rather than the UTF-8 string
					// field class.
					tmpAgentID_Long = ((CRACTIAgentIDLong)mfield).value;
		            if ((tmpAgentID_Long==null) || (tmpAgentID_Long.equals("")))
						continue;
		
		            this.mfields.put(new Short(mfield.tag),mfield);
					break;

	            // --	ConnectionDeviceID     
				case 25:
					tmpConnectionDeviceID = ((CRACTIUTF8StringMessageField)mfield).value;
					if ((tmpConnectionDeviceID==null) || (tmpConnectionDeviceID.equals("")))
						continue;
			
					if (!CRACTIUTF8StringMessageField.checkStringLength(tmpConnectionDeviceID,64))
						throw new CRACTIInvalidMessageException("illegal message field lenght: "+mfield.tagString(),invokeId,23);
	
					this.mfields.put(new Short(mfield.tag),mfield);
					break;
	
				// --	invalid message field
				default:
					
					// Any tag other than 4, 5, 6, 25 and 194 rejects the whole message.
					throw new CRACTIInvalidMessageException("illegal message field of type: "+mfield.tagString(),invokeId,3);
			}
		}
		
		// --	Initialize Mandatory Agent Device field
		if (this.mfields.containsKey(new Short((short) 6))) 									
			agentDevice = tmpAgentInstrument;
		else if (this.mfields.containsKey(new Short((short) 4)))
			agentDevice = tmpAgentExtension;
		else                                                                     
			throw new CRACTIInvalidMessageException("Required Data missing: One of AgentInstrument or AgentExtension is required",invokeId,6);
			
		
        // -- Initialize Required Agent ID field                                          
		if (this.mfields.containsKey(new Short((short) 194))) 								
			agentID = tmpAgentID_Long;
		else if (this.mfields.containsKey(new Short((short) 5)))    
			agentID = tmpAgentID;
		else                                                                     
			throw new CRACTIInvalidMessageException("Required Data missing: One of AgentID or AgentID_Long is required",invokeId,6);
			
		// ConnectionDeviceID is optional and stays null unless a non-empty value was stored.
		if (this.mfields.containsKey(new Short((short) 25)))
			connectionDeviceID = tmpConnectionDeviceID;
		else	 
			connectionDeviceID = null;	

	}

	/**
	  * String of the message parameters
	  */
	public String paramString()
	{
		// The peripheral ID is not part of this string.
		return super.paramString()
				+"ConnectionCallID = "+connectionCallID+", "		
				+"ConnectionDeviceIDType = "+connectionDeviceIDType+", "
				+"ConnectionDeviceID = "+connectionDeviceID+", "				
				+"AgentDevice = "+agentDevice+", "				
				+"AgentID = "+agentID;
	}
}
