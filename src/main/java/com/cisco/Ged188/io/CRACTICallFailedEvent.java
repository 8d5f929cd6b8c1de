/*
 * Models a call-failed event. The package-private constructor decodes it from a CRACTIInputStream,
 * the public constructors build it from values, and writeMSG encodes it. A fixed run of numbers
 * comes first, in one order shared by decode and encode, followed by tagged device-ID fields.
 * Those fields are kept in an insertion-ordered map that writeMSG walks, and tag 25, the
 * connection device, is the one field decoding requires.
 */
package com.cisco.Ged188.io;

import com.cisco.Ged188.CRACTIInvalidMessageException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CRACTICallFailedEvent
	extends CRACTIMessage
{
	public final int monitorID;
	public final int peripheralID;
	public final int peripheralType;
	public final int connectionDeviceIDType;
	public final int connectionCallID;
	/**
	 * These two device types are not final, so they can change after construction, and writeMSG
	 * sends whatever they hold at the time.
	 */
	public int failingDeviceType;
	public int calledDeviceType;
	public final int localConnectionState;
	public final	int	eventCause;
	public final	String	connectionDeviceID;
	public final String failingDeviceID;
	public final String calledDeviceID;

	/**
	 * Tagged fields keyed by tag in insertion order, which is the order writeMSG later writes
	 * them.
	 */
	private final Map<Short, CRACTIMessageField>	mfields = new java.util.LinkedHashMap<Short, CRACTIMessageField>(15);

	/**
	 * Builds an empty event: every number is -1, every string null, and no tagged field is stored.
	 */
	CRACTICallFailedEvent()
	{
		connectionCallID = -1;
		failingDeviceType = -1;
		calledDeviceType = -1;
		eventCause = -1;
		connectionDeviceID = null;
		failingDeviceID = null;
		calledDeviceID = null;
		monitorID = -1;
		peripheralID = -1;
		peripheralType = -1;
		connectionDeviceIDType = -1;
		localConnectionState = -1;
	}

	/**
	 * Decodes the body after the header. The fixed part is read in full before any tagged field,
	 * and the stream is then consumed to its end.
	 */
	CRACTICallFailedEvent(CRACTIMessageHeader mhdr, CRACTIInputStream in, Integer acmiVersion)
		throws IOException, CRACTIInvalidMessageException
	{
		super(mhdr);

		/*
			UINT		ConnectionCallID;
			USHORT		FailingDeviceType;
			USHORT		CalledDeviceType;
			USHORT		EventCause;
		*/

		this.monitorID = in.readUINT(); // the fixed part in the order writeMSG sends it
		this.peripheralID = in.readUINT();
		this.peripheralType = in.readUSHORT();
		this.connectionDeviceIDType = in.readUSHORT();
		this.connectionCallID       = in.readUINT();
		this.failingDeviceType      = in.readUSHORT();
		this.calledDeviceType       = in.readUSHORT();
		this.localConnectionState = in.readUSHORT();
		this.eventCause             = in.readUSHORT();

		// All remaining bytes are read as tagged fields before any of them is interpreted.
		List<CRACTIMessageField> mfields = new ArrayList<CRACTIMessageField>(2);
		while (in.available() > 0) mfields.add(in.readMFIELD());

		String	monitoredDN = null;
		String	failingDeviceID = null;
		String	calledDeviceID = null;
		for (CRACTIMessageField mfield : mfields)
		{
			// Device tags are cast to CRACTINStringMessageField, so a field of another class
			// raises ClassCastException. Any tag not listed rejects the message.
			switch (mfield.tag)
			{
				case 25: // the connection device writeMSG sends
					monitoredDN = ((CRACTINStringMessageField)mfield).value;
					this.mfields.put(new Short(mfield.tag), mfield);
					break;

				case 34:
					failingDeviceID = ((CRACTINStringMessageField)mfield).value;
					this.mfields.put(new Short(mfield.tag), mfield);
					break;

				case 28:
					calledDeviceID = ((CRACTINStringMessageField)mfield).value;
					this.mfields.put(new Short(mfield.tag), mfield);
					break;

				case REMASK_TAG: putField(this.mfields, mfield); break;
				default:
					throw new CRACTIInvalidMessageException("illegal message field of type: " + mfield.tagString());
			}
		}

		// A message without tag 25 is rejected only after all of its fields have been read.
		if (!this.mfields.containsKey(new Short((short)25)))
		{
			throw new CRACTIInvalidMessageException("Required Data missing: ", 0L, 6);
		}

		this.connectionDeviceID = monitoredDN;
		this.failingDeviceID = failingDeviceID;
		this.calledDeviceID = calledDeviceID;
	}

	public CRACTICallFailedEvent(int monitorID, int peripheralID, int peripheralType, int connectionDeviceIDType,
																				 int connectionCallID, int failingDeviceType,
																				 int calledDeviceType, int localConnectionState, int eventCause, 
																				 String connectionDeviceID, String failingDeviceID,
																				 String calledDeviceID)
	{
		super(new CRACTIMessageHeader(16));

		this.monitorID = monitorID;
		this.peripheralID = peripheralID;
		this.peripheralType = peripheralType;
		this.connectionDeviceIDType = connectionDeviceIDType;
		this.connectionCallID = connectionCallID;
     	this.failingDeviceType = failingDeviceType;
     	this.calledDeviceType = calledDeviceType;
      	this.localConnectionState = localConnectionState;
      	this.eventCause = eventCause;

        CRACTIMessageField  mfield = null;

		// Each string becomes a UTF8 field with limit 64 only when non-null. With all three set,
		// the order is 25, 34, 28, so a null connection device leaves tag 25 out of what writeMSG
		// sends.
		this.connectionDeviceID = connectionDeviceID;
		if (connectionDeviceID != null)
		{
			mfield = new CRACTIUTF8StringMessageField((short)25, connectionDeviceID, 64);
			mfields.put(new Short(mfield.tag), mfield);
		}

      	this.failingDeviceID = failingDeviceID;
		if (failingDeviceID != null)
		{
			mfield = new CRACTIUTF8StringMessageField((short)34, failingDeviceID, 64);
			mfields.put(new Short(mfield.tag), mfield);		
		}

		this.calledDeviceID = calledDeviceID;
		if (calledDeviceID != null)
		{
			mfield = new CRACTIUTF8StringMessageField((short)28, calledDeviceID, 64);
			mfields.put(new Short(mfield.tag), mfield);
		}
	}

	/** As above, with the call's remasks (one field each). */
	public CRACTICallFailedEvent(int monitorID, int peripheralID, int peripheralType, int connectionDeviceIDType, int connectionCallID, int failingDeviceType, int calledDeviceType, int localConnectionState, int eventCause, String connectionDeviceID, String failingDeviceID, String calledDeviceID, List<CRACTIRemaskField> remasks)
	{
	    this(monitorID, peripheralID, peripheralType, connectionDeviceIDType, connectionCallID, failingDeviceType, calledDeviceType, localConnectionState, eventCause, connectionDeviceID, failingDeviceID, calledDeviceID);
	    // Remask fields are added after the device fields, so they are written last.
	    putFields(mfields, remasks);
	}

	/**
	 * Writes the header, then the fixed part in decode order with both device types through
	 * writeDeviceType, then each tagged field in map order.
	 */
	public void writeMSG(CRACTIOutputStream out, int acmiVersion)
		throws IOException
	{
		super.writeMSG(out, acmiVersion);

		out.writeUINT(monitorID);
		out.writeUINT(peripheralID);
		out.writeUSHORT(peripheralType);
		out.writeUSHORT(connectionDeviceIDType);
		out.writeUINT(connectionCallID);

		writeDeviceType(failingDeviceType, out, acmiVersion);
		writeDeviceType(calledDeviceType, out, acmiVersion);

		out.writeUSHORT(localConnectionState);
		out.writeUSHORT(eventCause);

		for (CRACTIMessageField  field : mfields.values())
		{
		    try
			{
				switch (field.tag)
				{
					case 25:
					case 34:
					case 28:
						writeDeviceId(field, out, acmiVersion, false);
						break;

					default:
						out.writeMFIELD(field);
				}
		    }
		    catch (IOException e)
		    {
		        // Rewraps a failure so the message names the tag that broke the write. The
		        // original exception is kept only as text, not as a cause.
		        throw new IOException("Unable to write floating field: " + field.tagString() + "Nested Exception is: " + e.toString());
		    }
		}
	}

	/**
	 * Appends every fixed value and device string to the superclass text.
	 */
	public String paramString()
	{
		return super.paramString() +
			", monitorID: " + this.monitorID +
			", peripheralID: " + this.peripheralID +
			", peripheralType: " + this.peripheralType +
			", connectionDeviceIDType: " + this.connectionDeviceIDType +
			", ConnectionCallID: " + this.connectionCallID +
			", failingDeviceType: " + this.failingDeviceType +
			", calledDeviceType: " + this.calledDeviceType +
			", localConnectionState: " + this.localConnectionState +
			", eventCause: " + this.eventCause +
			", connectionDeviceID: " + this.connectionDeviceID +
			", failingDeviceID: " + this.failingDeviceID +
			", calledDeviceID: " + this.calledDeviceID;	
	}

	/**
	 * The short form adds only the call ID after the superclass text.
	 */
	public String shortDescriptString()
	{
		return (super.shortDescriptString() + " CID: " + connectionCallID);
	}
}
