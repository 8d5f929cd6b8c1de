/*
 * Carries a clear-call request with header type 44 and an invoke ID: three fixed values followed
 * by a connection device ID field (tag 25) and an optional agent instrument field (tag 6). It can
 * be built from values, from a Hashtable with the same string keys that getParams produces, or
 * parsed from a stream. When parsed, each string field is length-checked against 64 and tag 25 is
 * required. writeMSG sends the fixed values and then every stored field, and fails if tag 25 was
 * never stored.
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

/**
 * This class is used to send an ClearCall request to CRA.
 *
 * @see     CRACTIMessage
 *
 */

public class CRACTIClearCallReq extends CRACTIInvokeMessage {
	private int    _peripheralId;
	private int    _connectionCallId;
	private int    _connectionDeviceIdType;
	private String _connectionDeviceId;
	private String _agentInstrument;

	/**
	 * A raw HashMap keyed by Short tag. Its iteration order is not defined, so tags 25 and 6 may
	 * be written in either order.
	 */
	private final Map mfields = new HashMap(18);

	/**
	 * Leaves every value unset and stores no tag, so writeMSG on such an object ends in an
	 * IOException.
	 */
	CRACTIClearCallReq () {}

	/**
	 * Constructs a CRACTIClearCallReq ( from message fields).
	 *
	 */

	public CRACTIClearCallReq (int peripheralId,
			int connectionCallId,
			int connectionDeviceIdType,
			String connectionDeviceId,
			String agentInstrument,
			long invokeID) {

			// Tag 25 is stored whatever its value. Tag 6 is stored only when agentInstrument is
			// non-null; otherwise _agentInstrument stays null.
			super(new CRACTIMessageHeader(44),invokeID);
			_peripheralId = peripheralId;
			_connectionCallId = connectionCallId;
			_connectionDeviceIdType = connectionDeviceIdType;
			_connectionDeviceId = connectionDeviceId;
			CRACTIMessageField mfield = new CRACTIUTF8StringMessageField((short) 25,connectionDeviceId, 64);
			mfields.put (new Short(mfield.tag), mfield);

			if (agentInstrument != null) {
				_agentInstrument = agentInstrument;
				mfield = new CRACTIUTF8StringMessageField((short) 6,agentInstrument, 64);
				mfields.put (new Short(mfield.tag), mfield);
			}
	}

	/**
	 * Constructs a CRACTIClearCallReq from a message header and an input stream.
	 */

	public CRACTIClearCallReq (CRACTIMessageHeader mhdr, CRACTIInputStream in, Integer acmiVersion)  throws IOException, CRACTIInvalidMessageException {
		// The base constructor is given the stream before the three fixed values are read from it.
		super (mhdr,in);
		_peripheralId = in.readUINT();
		_connectionCallId = in.readUINT();
		_connectionDeviceIdType = in.readUSHORT();

		List mfieldList = new ArrayList();
		// Every byte the stream still reports as available is read as a floating field.
		while ( in.available() > 0 ) {
			mfieldList.add(in.readMFIELD());
		}

		CRACTIMessageField mfield;
		Iterator i = mfieldList.iterator();
		while (i.hasNext()) {
			mfield = (CRACTIMessageField) i.next();
			// Only fields with a known tag are cast to a UTF8 string; any other tag
			// gets the illegal-field error.
			String tempStr = (mfield.tag == 25 || mfield.tag == 6) ? ((CRACTIUTF8StringMessageField)mfield).value : null;
			// passCheck records a failed length check. sizeLimit is always 64 here, so any failure
			// ends in error 23 naming the tag.
			boolean passCheck = true;
			int sizeLimit = 64;
			switch (mfield.tag) {
					case 25:
							if (CRACTIUTF8StringMessageField.checkStringLength(tempStr, 64))
								_connectionDeviceId = tempStr;
							else passCheck = false;
							break;
					case 6:
							if (CRACTIUTF8StringMessageField.checkStringLength(tempStr, 64))
								_agentInstrument = tempStr;
							else passCheck = false;
							break;
					default:
							// An unknown tag rejects the request with error 3 and the request's
							// invoke ID.
							throw new CRACTIInvalidMessageException("illegal message field of type: "+mfield.tagString(), invokeId, 3);
			}
			if (passCheck) mfields.put (new Short(mfield.tag), mfield);
			else if (sizeLimit > 0)
				throw new CRACTIInvalidMessageException("message field length exceeds "+sizeLimit+" (utf8) bytes: "+mfield.tagString(), invokeId, 23);
		}
		// The request is rejected with error 6 when no tag 25 was stored, including when tag 25
		// failed its length check.
		if (!mfields.containsKey(new Short((short) 25)))
			throw new CRACTIInvalidMessageException("Required ConnectionDeviceId missing: ", invokeId, 6);
	}

	public CRACTIClearCallReq (Hashtable parmTable) {

		// Keys are lowercase. A missing numeric key passes null to parseInt or parseLong, which
		// throws NumberFormatException. A missing agentinstrument gives null, so tag 6 is not
		// stored.
		this (Integer.parseInt((String)parmTable.get("peripheralid")),
			  Integer.parseInt((String)parmTable.get("connectioncallid")),
			  Integer.parseInt((String)parmTable.get("connectiondeviceidtype")),
			  (String) parmTable.get("connectiondeviceid"),
			  (String) parmTable.get("agentinstrument"),
			  Long.parseLong((String)parmTable.get("invokeid")));
	}

	@Override
	public Hashtable getParams( ) {
		Hashtable table = new Hashtable();
		// These keys match those read by the Hashtable constructor, so the table can rebuild the
		// request. Hashtable refuses null values, so agentinstrument is skipped when null, and
		// _connectionDeviceId must be non-null here.
		table.put("peripheralid", Integer.toString(_peripheralId));
		table.put("connectioncallid", Integer.toString(_connectionCallId));
		table.put("connectiondeviceidtype", Integer.toString(_connectionDeviceIdType));
		table.put("connectiondeviceid", _connectionDeviceId);
		if (_agentInstrument != null)
			table.put("agentinstrument", _agentInstrument);
		table.put("invokeid", Long.toString(invokeId));
		return table;
	}

	@Override
	public void writeMSG(CRACTIOutputStream out, int acmiVersion)  throws IOException {
		super.writeMSG(out, acmiVersion);
		out.writeUINT(_peripheralId);
		out.writeUINT(_connectionCallId);
		out.writeUSHORT(_connectionDeviceIdType);
		// The flag turns false once tag 25 has been written; if it never does, the fields are
		// still written and then the IOException is thrown.
		boolean connectionDeviceIdIsNotSent = true;
		Iterator i = mfields.values().iterator();
		while (i.hasNext()) {
			CRACTIMessageField mfield = (CRACTIMessageField)i.next();
			if (mfield.tag == 25) connectionDeviceIdIsNotSent = false;
			out.writeMFIELD(mfield);
		}
		if (connectionDeviceIdIsNotSent)
			throw new IOException("Required ConnectionDevideId missing");

	}


	/**
	 * Returns a string representation of the parameters of this object.
	 * @return a string representation of the parameters of this object.
	 */

	@Override
	public String paramString() {
		StringBuffer buf = new StringBuffer();
		buf.append(super.paramString());
		buf.append(", peripheraId:"+_peripheralId);
		buf.append(", connectionCallId:"+_connectionCallId);
		buf.append(", connectionDeviceIdType: "+_connectionDeviceIdType);
		buf.append(", connectionDeviceId: "+_connectionDeviceId);
		buf.append(", agentInstrument: "+_agentInstrument);
		return buf.toString();
	}

}
