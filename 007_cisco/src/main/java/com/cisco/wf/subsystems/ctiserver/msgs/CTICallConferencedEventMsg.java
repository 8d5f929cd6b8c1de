/*
 * Holds a conference event's call ids, party count, device types and device ids, and converts them
 * into a CRACTICallConferencedEvent or a text description. The constructor copies every argument
 * into a field except monitoredCall, which it turns into a line type instead. Most fields are
 * public and non-final, so a caller may change them between construction and conversion, and the
 * conversion reads whatever they hold at that moment.
 */
package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.CRACTIInvalidMessageException;
import com.cisco.Ged188.io.CRACTICallConferencedEvent;
import com.cisco.Ged188.io.CRACTIMessage;

public class CTICallConferencedEventMsg extends CTIMgrCallEventMsg
{

	public int primaryCallID;
	public int secondaryCallID; 
	public int numParties;
	public int controllerDeviceType;
	public int addedPartyDeviceType;
	public int localConnectionState;
	public int eventCause;
	/**
	 * Private and set only by the constructor, from the monitoredCall flag.
	 */
	private int lineType;
	public String primaryDeviceID;
	public String secondaryDeviceID;
	public String controllerDeviceID;
	public String addedPartyDeviceID;
	public int connectedPartyCallID;
	public int connectedPartyDeviceType;
	/**
	 * May be null; getDescription then prints the word null for it, and convertToCRACTIMsg passes
	 * the null on unchanged.
	 */
	public String[] connectedPartyDeviceIDArray;


	/**
	 * Constructor
	 * @param primaryCallID
	 * @param secondaryCallID
	 * @param monitoredCall
	 * @param numParties
	 * @param controllerDeviceType
	 * @param addedPartyDeviceType
	 * @param localConnectionState
	 * @param eventCause
	 * @param primaryDeviceID
	 * @param secondaryDeviceID
	 * @param controllerDeviceID
	 * @param addedPartyDeviceID
	 * @param connectedPartyCallID
	 * @param connectedPartyDeviceType
	 * @param connectedPartyDeviceIDArray
	 */


	public CTICallConferencedEventMsg(int primaryCallID,
			int secondaryCallID, boolean monitoredCall,int numParties, 
			int controllerDeviceType, int addedPartyDeviceType,
			int localConnectionState, int eventCause,
			String primaryDeviceID, String secondaryDeviceID,
			String controllerDeviceID, String addedPartyDeviceID,
			int connectedPartyCallID, int connectedPartyDeviceType,
			String[] connectedPartyDeviceIDArray)
	{

		// Only primaryDeviceID is passed up to the base class; the other device ids stay in this
		// class's fields.
		super(17, primaryDeviceID, null);
		// Example: monitoredCall true gives lineType 3, false gives 10, and that value goes into
		// the seventh argument of the converted event.
		if (monitoredCall){
			lineType = 3;
		}
		else{
			lineType = 10;
		}
		this.primaryCallID=primaryCallID;
		this.secondaryCallID=secondaryCallID;
		this.numParties=numParties;
		this.controllerDeviceType=controllerDeviceType;
		this.addedPartyDeviceType=addedPartyDeviceType;        
		this.localConnectionState=localConnectionState;
		this.eventCause=eventCause;
		this.primaryDeviceID=primaryDeviceID;
		this.secondaryDeviceID=secondaryDeviceID;
		this.controllerDeviceID=controllerDeviceID;

		this.addedPartyDeviceID=addedPartyDeviceID;
		this.connectedPartyCallID=connectedPartyCallID;
		this.connectedPartyDeviceType=connectedPartyDeviceType;
		this.connectedPartyDeviceIDArray=connectedPartyDeviceIDArray;

	}
	/**
	 * Converts the CTIMsg to a CRACTICallConferencedEvent
	 */
	@Override
	public CRACTIMessage convertToCRACTIMsg()	throws CRACTIInvalidMessageException
	{
		// Fixed constants, including 65535 and two -1 values, sit between the field arguments, so
		// primaryCallID and secondaryCallID are not adjacent; any CRACTIInvalidMessageException
		// comes from this constructor call.
		return new CRACTICallConferencedEvent(
	               0,
	               1,
	               21,
	               0,
	               primaryCallID,
	               65535,
	               lineType,
	               -1,
	               -1,
	               0,
	               numParties,
	               0,
	               secondaryCallID,
	               controllerDeviceType,
	               addedPartyDeviceType,
	               localConnectionState,
	               eventCause,
	               primaryDeviceID,
	               secondaryDeviceID,
	               controllerDeviceID,
	               addedPartyDeviceID,
	               connectedPartyCallID,
	               connectedPartyDeviceType,
	               connectedPartyDeviceIDArray);

	}

	/**
	 * Get a description of the contents of this CTIMessage
	 * @return description
	 */
	@Override
	public String getDescription()
	{
		// The connected party ids are built separately so that a null array can be handled before
		// the main string is assembled.
		StringBuffer tmp=new StringBuffer();
		if(connectedPartyDeviceIDArray==null)
		{
			tmp.append("null");
		}
		else
		{
			for(int k=0; k< connectedPartyDeviceIDArray.length; k++)
			{
				// Example: the array {"1001", "1002"} yields
				// "connectedPartyDeviceIDArrayStr[0]=1001 connectedPartyDeviceIDArrayStr[1]=1002
				// ", with a trailing space.
				tmp.append("connectedPartyDeviceIDArrayStr[" + k + "]=" + connectedPartyDeviceIDArray[k] + " ");
			}
		}
		String description = "CALL_CONFERENCED_EVENT: " + super.getDescription() +
			", primaryCallID: " + primaryCallID +
			" , secondaryCallID: " + secondaryCallID +
			", lineType: " + lineType +
			" , numParties: " + numParties +
			", controllerDeviceType: " + controllerDeviceType +
			", addedPartyDeviceType: " + addedPartyDeviceType +
			", localConnectionState: " + localConnectionState +
			", eventCause: " + eventCause +
			", primaryDeviceID: " + primaryDeviceID +
			", secondaryDeviceID: " + secondaryDeviceID +
			", controllerDeviceID: " + controllerDeviceID +
			", addedPartyDeviceID: " + addedPartyDeviceID +
			", connectedPartyCallID: " + connectedPartyCallID +
			", connectedPartyDeviceType: " + connectedPartyDeviceType +
			", connectedPartyDeviceID: " + tmp.toString();




		return description;
	}
}
