/*
 * Models a call-established event and moves it both ways over the wire. The package-private stream
 * constructor decodes a body, the public constructors build one from values or from a string
 * table, and writeMSG encodes it again. Reading and writing share one order: first a fixed run of
 * numbers, then tagged device-string fields. Those tagged fields sit in mfields, whose insertion
 * order decides the order writeMSG writes them. getParams and the Hashtable constructor use the
 * same key constants, so a table made by one can be read by the other.
 */
package com.cisco.Ged188.io;

import com.cisco.Ged188.CRACTIInvalidMessageException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class CRACTICallEstablishedEvent
	extends CRACTIMessage
{
	/**
	 * Fixed-part numbers, held as int. A decoded event takes them straight from the UINT and
	 * USHORT reads, and the no-argument constructor sets each to -1.
	 */
	public final int monitorID;
	public final int peripheralID;
	public final int peripheralType;
	public final int connectionDeviceIDType;
	public final int connectionCallID;
	public final int lineHandle;
	public final	int lineType;
	public final int serviceNumber;
	public final int serviceID;
	public final	int skillGroupNumber;
	public final int skillGroupID;
	public final int skillGroupPriority;
	public final int answeringDeviceType;
	public final int callingDeviceType;
	public final int calledDeviceType;
	public final int lastRedirectDeviceType;
	public final int localConnectionState;
	public final	int	eventCause;
	/**
	 * These device strings travel as tagged fields rather than in the fixed part. Each is null
	 * when its tag did not arrive or no value was supplied.
	 */
	public final	String	monitoredDeviceDN;
	public final String answeringDeviceID;
	public final String callingDeviceID;
	public final String calledDeviceID;
	public final String lastRedirectDeviceID;

	/**
	 * Tagged fields keyed by tag. A LinkedHashMap keeps insertion order, so writeMSG writes fields
	 * in the order they were added, and a decoded event in the order they arrived. A repeated tag
	 * replaces the stored field but keeps the slot of its first occurrence.
	 */
	private final Map<Short, CRACTIMessageField>	mfields = new java.util.LinkedHashMap<Short, CRACTIMessageField>(15);

    // keys of the parameter table
	private static final String MONITOR_ID_CONST = "monitorid";
	private static final String PERIPH_ID_CONST = "peripheralid";
	private static final String PERIPH_TYPE_CONST = "peripheraltype";
	private static final String CONN_DEV_ID_CONST = "connectiondeviceidtype";
	private static final String CONN_CALL_ID_CONST = "connectioncallid";
	private static final String LINEHANDLE_CONST = "linehandle";
	private static final String LINETYPE_CONST = "linetype";
	private static final String SERVICE_NUM_CONST = "servicenumber";
	private static final String SERIVICE_ID_CONST = "serviceid";
	private static final String SKILLGROUP_NUM_CONST = "skillgroupnumber";
	private static final String SKILLGROUP_ID_CONST = "skillgroupid";
	private static final String SKILLGROUP_PRIORITY_CONST = "skillgrouppriority";
	private static final String ANSWERING_DEV_TYPE_CONST = "answeringdevicetype";
	private static final String CALLING_DEV_TYPE_CONST = "callingdevicetype";
	private static final String CALLED_DEV_TYPE_CONST = "calleddevicetype";
	private static final String LAST_REDIRECTED_DEV_TYPE_CONST = "lastredirectdevicetype";
	private static final String LOCAL_CONN_STATE_CONST = "localconnectionstate";
	private static final String EVENTCAUSE_CONST = "eventcause";
	private static final String MONITORED_DEV_DN_CONST = "monitoreddevicedn";
	private static final String ANSWERING_DEV_ID_CONST = "answeringdeviceid";
	private static final String CALLING_DEV_ID_CONST = "callingdeviceid";
	private static final String CALLED_DEV_ID_CONST = "calleddeviceid";
	private static final String LAST_REDIRECT_DEV_ID_CONST = "lastredirectdeviceid";

	/**
	 * Builds an empty package-private event: every number is -1, every string null, and no tagged
	 * field is stored.
	 */
	CRACTICallEstablishedEvent()
	{
		this.connectionCallID = -1;
		this.answeringDeviceType = -1;
		this.callingDeviceType = -1;
		this.calledDeviceType = -1;
		this.lastRedirectDeviceType = -1;
		this.eventCause = -1;

		this.monitoredDeviceDN = null;
		this.answeringDeviceID = null;
		this.callingDeviceID = null;
		this.calledDeviceID = null;
		this.lastRedirectDeviceID = null;

		this.monitorID = -1;
		this.peripheralID = -1;
		this.peripheralType = -1;
		this.connectionDeviceIDType = -1;
		this.lineHandle = -1;
		this.lineType = -1;
		this.serviceNumber = -1;
		this.serviceID = -1;
		this.skillGroupNumber = -1;
		this.skillGroupID = -1;
		this.skillGroupPriority = -1;
		this.localConnectionState = -1;
	}

	/**
	 * Decodes the body that follows the already-read header mhdr. The stream is consumed to the
	 * end, so it must hold exactly one message body.
	 */
	CRACTICallEstablishedEvent(CRACTIMessageHeader mhdr, CRACTIInputStream in, Integer acmiVersion)
		throws IOException, CRACTIInvalidMessageException
	{
		super(mhdr);

		/*
		UINT		MonitorID;
		UINT		PeripheralID;
		USHORT		PeripheralType;
		USHORT		ConnectionType;
		UINT		ConnectionCallID;
		USHORT		LineHandle;
		USHORT		LineType;
		UINT		ServiceNumber;
		UINT		ServiceID;
		UINT		SkillGroupNumber;
		UINT		SkillGroupID;
		USHORT		SkillGroupPriority;
		USHORT		AnsweringDeviceType;
		USHORT		CallingDeviceType;
		USHORT		CalledDeviceType;
		USHORT		LastRedirectDeviceType;
		USHORT		LocalConnectionState;
		USHORT		EventCause;
		*/

		this.monitorID = in.readUINT();
		// These reads, starting with monitorID above, must keep the same order and read methods as
		// the writes in writeMSG. The stream carries no field names, so moving or dropping one
		// read shifts every later value into the wrong field.
		this.peripheralID = in.readUINT();
		this.peripheralType = in.readUSHORT();
		this.connectionDeviceIDType = in.readUSHORT();
		this.connectionCallID = in.readUINT();
		this.lineHandle = in.readUSHORT();
		this.lineType = in.readUSHORT();
		this.serviceNumber = in.readUINT();
		this.serviceID = in.readUINT();
		this.skillGroupNumber = in.readUINT();
		this.skillGroupID = in.readUINT();
		this.skillGroupPriority = in.readUSHORT();
		this.answeringDeviceType = in.readUSHORT();
		this.callingDeviceType = in.readUSHORT();
		this.calledDeviceType = in.readUSHORT();
		this.lastRedirectDeviceType = in.readUSHORT();
		this.localConnectionState = in.readUSHORT();
		this.eventCause = in.readUSHORT();

		// Everything left after the fixed part is taken as tagged fields until available() reports
		// nothing. This local list only stages them and shadows the mfields field that keeps the
		// accepted ones.
		List<CRACTIMessageField> mfields = new ArrayList<CRACTIMessageField>(5);
		while (in.available() > 0)
		{
			mfields.add(in.readMFIELD());
		}

		// Locals gather the strings because each final field may be assigned only once, after all
		// tags have been seen. A tag that never appears leaves its string null.
		String	monitoredDN = null;
		String	answering = null;
		String	calling = null;
		String	called = null;
		String 	lastRedirectDevice = null;
		for (CRACTIMessageField mfield : mfields)
		{
			// Each device tag is cast to CRACTIUTF8StringMessageField, so a field with that tag
			// but another class raises ClassCastException. A value that fails checkStringLength
			// with limit 64 aborts the whole decode with CRACTIInvalidMessageException and code
			// 23. When a tag repeats, the last value wins in both the local string and the map.
			switch (mfield.tag)
			{
				case 25:
					monitoredDN = ((CRACTIUTF8StringMessageField)mfield).value;
					if (CRACTIUTF8StringMessageField.checkStringLength(monitoredDN, 64) == true)
						this.mfields.put(new Short(mfield.tag), mfield);
					else
						throw new CRACTIInvalidMessageException("message field length exceeds 64 (utf8) bytes: " + 
							mfield.tagString(), 23L);
					break;

				case 30:
					answering = ((CRACTIUTF8StringMessageField)mfield).value;
					if (CRACTIUTF8StringMessageField.checkStringLength(answering, 64) == true)
						this.mfields.put(new Short(mfield.tag), mfield);
					else
						throw new CRACTIInvalidMessageException("message field length exceeds 64 (utf8) bytes: " + 
							mfield.tagString(), 23L);
					break;
	
				case 27:
	              	calling = ((CRACTIUTF8StringMessageField)mfield).value;
					if (CRACTIUTF8StringMessageField.checkStringLength(calling, 64) == true)
						this.mfields.put(new Short(mfield.tag), mfield);
					else
						throw new CRACTIInvalidMessageException("message field length exceeds 64 (utf8) bytes: " + 
							mfield.tagString(), 23L);
					break;

				case 28:
	              	called = ((CRACTIUTF8StringMessageField)mfield).value;
					if (CRACTIUTF8StringMessageField.checkStringLength(called, 64) == true)
						this.mfields.put(new Short(mfield.tag), mfield);
					else
						throw new CRACTIInvalidMessageException("message field length exceeds 64 (utf8) bytes: " + 
							mfield.tagString(), 23L);
					break;

				case 29:
	              	lastRedirectDevice = ((CRACTIUTF8StringMessageField)mfield).value;
					if (CRACTIUTF8StringMessageField.checkStringLength(lastRedirectDevice, 64) == true)
						this.mfields.put(new Short(mfield.tag), mfield);
					else
						throw new CRACTIInvalidMessageException("message field length exceeds 64 (utf8) bytes: " + 
							mfield.tagString(), 23L);
					break;

				// Remask fields go to putField instead of a direct put. Any tag not listed makes
				// the whole message invalid.
				case REMASK_TAG: putField(this.mfields, mfield); break;
				default:
					throw new CRACTIInvalidMessageException("illegal message field of type: " + mfield.tagString());
			}
		}

		// Tag 25 is the one field this decode insists on. Without it the event is rejected even
		// though the fixed part was read in full.
		if(!this.mfields.containsKey(new Short((short)25))) // writeMSG sends no tag 62 and the switch above refuses one
		{
			throw new CRACTIInvalidMessageException("Required Data missing: ", 0L, 6);
		}

		// The final strings are assigned only after the required-field check, so a constructed
		// decoded event always carries tag 25.
		this.monitoredDeviceDN = monitoredDN;
		this.answeringDeviceID = answering;
		this.calledDeviceID = called;
		this.callingDeviceID = calling;
		this.lastRedirectDeviceID = lastRedirectDevice;
	}

	/**
	 * Builds an outgoing event under a fresh header made from 10. The numbers are stored as given,
	 * and each string is also wrapped as a CRACTIUTF8StringMessageField with limit 64 so writeMSG
	 * can send it.
	 */
	public CRACTICallEstablishedEvent(int monitorID, int peripheralID, int peripheralType, int connectionDeviceIDType, int connectionCallID, int lineHandle, int lineType, int serviceNumber,
																		 int serviceID, int skillGroupNumber, int skillGroupID, int skillGroupPriority, int answeringDeviceType, int callingDeviceType, int calledDeviceType, int lastRedirectDeviceType, 
																		 int localConnectionState, int eventCause,String monitoredDeviceDN, String answeringDeviceID, String callingDeviceID, String calledDeviceID, String lastRedirectDeviceID)
	{
		super(new CRACTIMessageHeader(10));

		this.monitorID = monitorID;
		this.peripheralID = peripheralID;
		this.peripheralType = peripheralType;
		this.connectionDeviceIDType = connectionDeviceIDType;
		this.connectionCallID = connectionCallID;
		this.lineHandle = lineHandle;
		this.lineType = lineType;
		this.serviceNumber = serviceNumber;
		this.serviceID = serviceID;
		this.skillGroupNumber = skillGroupNumber;
		this.skillGroupID = skillGroupID;
		this.skillGroupPriority = skillGroupPriority;
     	this.answeringDeviceType = answeringDeviceType;
     	this.callingDeviceType = callingDeviceType;
     	this.calledDeviceType = calledDeviceType;
      	this.lastRedirectDeviceType = lastRedirectDeviceType;
     	this.localConnectionState = localConnectionState;
      	this.eventCause = eventCause;

        CRACTIMessageField  mfield = null;

		// Tags 25, 30 and 28 are added even when their string is null, while 27 and 29 are added
		// only for non-null strings. With all five supplied, mfields holds 25, 30, 28, 27, 29, and
		// writeMSG sends them in that order.
		this.monitoredDeviceDN = monitoredDeviceDN;
		mfield = new CRACTIUTF8StringMessageField((short)25, monitoredDeviceDN, 64);
		mfields.put(new Short(mfield.tag), mfield);

      	this.answeringDeviceID = answeringDeviceID;
		mfield = new CRACTIUTF8StringMessageField((short)30, answeringDeviceID, 64);
		mfields.put(new Short(mfield.tag), mfield);

		this.calledDeviceID = calledDeviceID;
		mfield = new CRACTIUTF8StringMessageField((short)28, calledDeviceID, 64);
		mfields.put(new Short(mfield.tag), mfield);

		this.callingDeviceID = callingDeviceID;
		if (callingDeviceID != null)
		{
			mfield = new CRACTIUTF8StringMessageField((short)27, callingDeviceID, 64);
			mfields.put(new Short(mfield.tag), mfield);
		}

		this.lastRedirectDeviceID = lastRedirectDeviceID;
	    if (lastRedirectDeviceID != null)
		{
			mfield = new CRACTIUTF8StringMessageField((short)29, lastRedirectDeviceID, 64);
			mfields.put(new Short(mfield.tag), mfield);		
		}
	}

	/** As above, with the call's remasks (one field each). */
	public CRACTICallEstablishedEvent(int monitorID, int peripheralID, int peripheralType, int connectionDeviceIDType, int connectionCallID, int lineHandle, int lineType, int serviceNumber, int serviceID, int skillGroupNumber, int skillGroupID, int skillGroupPriority, int answeringDeviceType, int callingDeviceType, int calledDeviceType, int lastRedirectDeviceType, int localConnectionState, int eventCause,String monitoredDeviceDN, String answeringDeviceID, String callingDeviceID, String calledDeviceID, String lastRedirectDeviceID, List<CRACTIRemaskField> remasks)
	{
	    this(monitorID, peripheralID, peripheralType, connectionDeviceIDType, connectionCallID, lineHandle, lineType, serviceNumber, serviceID, skillGroupNumber, skillGroupID, skillGroupPriority, answeringDeviceType, callingDeviceType, calledDeviceType, lastRedirectDeviceType, localConnectionState, eventCause, monitoredDeviceDN, answeringDeviceID, callingDeviceID, calledDeviceID, lastRedirectDeviceID);
	    // Remask fields are added after the device fields, so writeMSG writes them last.
	    putFields(mfields, remasks);
	}

    /**
     * Builds the event from a parameter table with the keys used by getParams().
     */
	public CRACTICallEstablishedEvent(Hashtable<String, Object> paramTable)
	{
		// Every numeric key must be present and hold a decimal String. A missing key passes null
		// to Integer.parseInt, which throws NumberFormatException, and a non-String value throws
		// ClassCastException. String keys may be absent and then give null. For example,
		// "monitorid" mapped to "7" gives monitorID 7.
		this(Integer.parseInt((String)paramTable.get(MONITOR_ID_CONST)), Integer.parseInt((String)paramTable.get(PERIPH_ID_CONST)),
			Integer.parseInt((String)paramTable.get(PERIPH_TYPE_CONST)), Integer.parseInt((String)paramTable.get(CONN_DEV_ID_CONST)),
			Integer.parseInt((String)paramTable.get(CONN_CALL_ID_CONST)), Integer.parseInt((String)paramTable.get(LINEHANDLE_CONST)),
			Integer.parseInt((String)paramTable.get(LINETYPE_CONST)), Integer.parseInt((String)paramTable.get(SERVICE_NUM_CONST)),
			Integer.parseInt((String)paramTable.get(SERIVICE_ID_CONST)), Integer.parseInt((String)paramTable.get(SKILLGROUP_NUM_CONST)),
			Integer.parseInt((String)paramTable.get(SKILLGROUP_ID_CONST)), Integer.parseInt((String)paramTable.get(SKILLGROUP_PRIORITY_CONST)),
			Integer.parseInt((String)paramTable.get(ANSWERING_DEV_TYPE_CONST)), Integer.parseInt((String)paramTable.get(CALLING_DEV_TYPE_CONST)),
			Integer.parseInt((String)paramTable.get(CALLED_DEV_TYPE_CONST)), Integer.parseInt((String)paramTable.get(LAST_REDIRECTED_DEV_TYPE_CONST)),
			Integer.parseInt((String)paramTable.get(LOCAL_CONN_STATE_CONST)), Integer.parseInt((String)paramTable.get(EVENTCAUSE_CONST)),
			(String)paramTable.get(MONITORED_DEV_DN_CONST), (String)paramTable.get(ANSWERING_DEV_ID_CONST), (String)paramTable.get(CALLING_DEV_ID_CONST),
			(String)paramTable.get(CALLED_DEV_ID_CONST), (String)paramTable.get(LAST_REDIRECT_DEV_ID_CONST));
	}

	/**
	 * Gives the table that the Hashtable constructor reads back. Each number becomes its decimal
	 * string, so monitorID 7 becomes "7". Each string is put only when non-null, because Hashtable
	 * refuses null values. The table holds no remask fields, so rebuilding from it yields an event
	 * without them.
	 */
	public Hashtable<String, Object> getParams()
	{
		Hashtable<String, Object> table = new Hashtable<String, Object>(40); 
		table.put(new String(MONITOR_ID_CONST), Integer.toString(monitorID));
		table.put(new String(PERIPH_ID_CONST), Integer.toString(peripheralID));
		table.put(new String(PERIPH_TYPE_CONST), Integer.toString(peripheralType));
		table.put(new String(CONN_DEV_ID_CONST), Integer.toString(connectionDeviceIDType));
		table.put(new String(CONN_CALL_ID_CONST), Integer.toString(connectionCallID));
		table.put(new String(LINEHANDLE_CONST), Integer.toString(lineHandle));
		table.put(new String(LINETYPE_CONST), Integer.toString(lineType));
		table.put(new String(SERVICE_NUM_CONST), Integer.toString(serviceNumber));
		table.put(new String(SERIVICE_ID_CONST), Integer.toString(serviceID));
		table.put(new String(SKILLGROUP_NUM_CONST), Integer.toString(skillGroupNumber));
		table.put(new String(SKILLGROUP_ID_CONST), Integer.toString(skillGroupID));
		table.put(new String(SKILLGROUP_PRIORITY_CONST), Integer.toString(skillGroupPriority));
		table.put(new String(ANSWERING_DEV_TYPE_CONST), Integer.toString(answeringDeviceType));
		table.put(new String(CALLING_DEV_TYPE_CONST), Integer.toString(callingDeviceType));
		table.put(new String(CALLED_DEV_TYPE_CONST), Integer.toString(calledDeviceType));
		table.put(new String(LAST_REDIRECTED_DEV_TYPE_CONST), Integer.toString(lastRedirectDeviceType));
		table.put(new String(LOCAL_CONN_STATE_CONST), Integer.toString(localConnectionState));
		table.put(new String(EVENTCAUSE_CONST), Integer.toString(eventCause));
		if (monitoredDeviceDN != null) table.put(new String(MONITORED_DEV_DN_CONST), monitoredDeviceDN);
		if (answeringDeviceID != null) table.put(new String(ANSWERING_DEV_ID_CONST), answeringDeviceID);
		if (callingDeviceID != null) table.put(new String(CALLING_DEV_ID_CONST), callingDeviceID);
		if (calledDeviceID != null) table.put(new String(CALLED_DEV_ID_CONST), calledDeviceID);
		if (lastRedirectDeviceID != null) table.put(new String(LAST_REDIRECT_DEV_ID_CONST), lastRedirectDeviceID);
		return table;
	}

	/**
	 * Writes the header through the superclass first, then the fixed part in the order the stream
	 * constructor reads it, then each tagged field in mfields order.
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
		out.writeUSHORT(lineHandle);
		out.writeUSHORT(lineType);
		out.writeUINT(serviceNumber);
		out.writeUINT(serviceID);
		out.writeUINT(skillGroupNumber);
		out.writeUINT(skillGroupID);
		out.writeUSHORT(skillGroupPriority);

		// The four device types go through writeDeviceType, which is handed acmiVersion, rather
		// than a direct writeUSHORT. The other fixed values are written unconditionally.
		writeDeviceType(answeringDeviceType, out, acmiVersion);
		writeDeviceType(callingDeviceType, out, acmiVersion);
		writeDeviceType(calledDeviceType, out, acmiVersion);
		writeDeviceType(lastRedirectDeviceType, out, acmiVersion);

		out.writeUSHORT(localConnectionState);
		out.writeUSHORT(eventCause);

		for (CRACTIMessageField mfield : mfields.values())
		{
			// The five device-ID tags go through writeDeviceId with the version and false. Every
			// other stored tag, such as a remask, is written unchanged by writeMFIELD.
			switch (mfield.tag)
			{
				// all device id fields are written the same way
				case 25:
				case 30:
				case 27:
				case 28:
				case 29:
					writeDeviceId(mfield, out,acmiVersion, false);
					break;

				default:
					out.writeMFIELD(mfield);
			}
		}
	}

	/**
	 * Appends every fixed value and device string to the superclass text. Java string
	 * concatenation prints a null string as "null".
	 */
	public String paramString()
	{
		return super.paramString() +
			", monitorID: " + this.monitorID +
			", peripheralID: " + this.peripheralID +
			", peripheralType: " + this.peripheralType +
			", connectionDeviceIDType: " + this.connectionDeviceIDType +
			", ConnectionCallID: " + this.connectionCallID +
			", lineHandle: " + this.lineHandle +
			", lineType: " + this.lineType +
			", serviceNumber: " + this.serviceNumber +
			", serviceID: " + this.serviceID +
			", skillGroupNumber: " + this.skillGroupNumber +
			", skillGroupID: " + this.skillGroupID +
			", skillGroupPriority: " + this.skillGroupPriority +
			", answeringDeviceType: " + this.answeringDeviceType +
			", callingDeviceType: " + this.callingDeviceType +
			", calledDeviceType: " + this.calledDeviceType +
			", lastRedirectDeviceType: " + this.lastRedirectDeviceType +
			", localConnectionState: " + this.localConnectionState +
			", eventCause: " + this.eventCause +
			", monitoredDeviceDN: " + this.monitoredDeviceDN +
			", answeringDeviceID: " + this.answeringDeviceID +
			", calledDeviceID: " + this.calledDeviceID +
			", callingDeviceID: " + this.callingDeviceID +
			", lastRedirectDeviceID: " + this.lastRedirectDeviceID;

	}

	/**
	 * The short form adds only the call ID, so connectionCallID 42 appends " CID: 42" to the
	 * superclass text.
	 */
	public String shortDescriptString()
	{
		return (super.shortDescriptString() + " CID: " + connectionCallID);
	}

}
