/*
 * Builds, parses and writes a request with three fixed values (peripheral, device ID type, call
 * ID) and tagged string fields: a connection device ID and up to two agent IDs. The value
 * constructor and the table constructor fill the public fields and a tag-keyed field map. The
 * stream constructor reads the fixed values, then checks every remaining field by tag and length
 * before storing it. writeMSG sends the header, the three fixed values and the map's fields.
 * getParams turns the values back into the string table that the table constructor reads.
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

public class CRACTIBadCallReq extends CRACTIInvokeMessage
{
	/**
	 * Prefix that getDescription puts before the parameter string.
	 */
	private final String DESCRIPTION = "CRACTIBadCallReq";

	public final int peripheralID;
	public final int connectionDeviceIDType;
	public final int connectionCallID;
	public String connectionDeviceID = null;
	public String agentID = null;
	public String agentID_Long = null;

	/**
	 * Field map keyed by tag. A HashMap writes its fields in hash order, not insertion order; the
	 * stream constructor accepts this because it matches each field by tag.
	 */
	private final Map mfields = new HashMap(15);
    
  
	/**
	 * Keys of the string parameter table. The table constructor and getParams share them, so a
	 * table from one can feed the other.
	 */
	public static final String INVOKE_ID = "invokeid";
	public static final String PERI_ID = "peripheralid"; 
	public static final String CONN_CALL_ID = "connectioncallid"; 
	public static final String CONN_DEV_ID_TYPE = "connectiondeviceidtype"; 
	public static final String CONN_DEV_ID = "connectiondeviceid"; 
	public static final String AGENT_ID = "agentid"; 
	public static final String AGENT_ID_LONG = "agentidlong";


	public CRACTIBadCallReq(
		int peripheralID,
		int connectionDeviceIDType,
		int connectionCallID,
		String connectionDeviceID,
		String agentID,
		String agentID_Long,
		long invokeId)	{
		super(new CRACTIMessageHeader(139),invokeId);
		this.peripheralID = peripheralID;
		this.connectionDeviceIDType = connectionDeviceIDType;
		this.connectionCallID = connectionCallID;
		this.connectionDeviceID = connectionDeviceID;

		// The device ID field is added unconditionally with a 64-byte limit, so every locally
		// built request carries tag 25, the one field the stream constructor requires.
		CRACTIMessageField mfield = new CRACTIUTF8StringMessageField((short) 25, connectionDeviceID, 64);
		mfields.put(new Short(mfield.tag), mfield);
		
		// Optional agent IDs become fields only when non-null, so an absent ID is neither written
		// nor put in the parameter table.
		if (agentID != null) {
			this.agentID = agentID;
			mfield = new CRACTIUTF8StringMessageField((short) 5, agentID, 12);
			mfields.put(new Short(mfield.tag), mfield);
		}
		
		if (agentID_Long != null) {
			this.agentID_Long = agentID_Long;
			mfield = new CRACTIUTF8StringMessageField((short) 194, agentID_Long, 32);
			mfields.put(new Short(mfield.tag), mfield);
		}
	}


   public CRACTIBadCallReq(CRACTIMessageHeader mhdr, CRACTIInputStream in, Integer proto)
         throws IOException, CRACTIInvalidMessageException {

    // The header and stream go to the superclass first, so the fixed values below are read after
    // whatever the superclass consumes.
    super(mhdr,in);
    
    this.peripheralID = in.readUINT();
    this.connectionDeviceIDType = in.readUSHORT();
    this.connectionCallID = in.readUINT();

    // All remaining fields are read before any is checked, so a bad field is reported only after
    // the stream has been drained.
    List mfieldList = new ArrayList();

    /* read any MFIELDs */
    while (in.available() > 0) {

      mfieldList.add(in.readMFIELD());
    }

    Iterator i = mfieldList.iterator();

    while (i.hasNext()) {

      CRACTIMessageField mfield = (CRACTIMessageField) i.next();
      String tempStr = ((CRACTIUTF8StringMessageField) mfield).value;

      // A field with no string value is rejected with code 23, the same code used for an over-long
      // value.
      if (tempStr == null) {
        throw new CRACTIInvalidMessageException(
            "message field null " + mfield.tagString(),
             super.invokeId,
            23);
      }

      // Stays -1 when the field passes its check; each over-long case sets its limit. For example,
      // a 20-byte agent ID under tag 5 fails the 12-byte check, sets 12 and raises "message field
      // length exceeds 12 (utf8) bytes".
      int sizeLimit = -1;  // in erroneous case

      switch (mfield.tag) {

          case 25:
              if (CRACTIUTF8StringMessageField.checkStringLength(tempStr,64)) {
                  connectionDeviceID = tempStr;
              }
              else {
                  sizeLimit = 64;
              }
              break;
          case 5:
              if (CRACTIUTF8StringMessageField.checkStringLength(tempStr,12)) {
                  agentID = tempStr;
              }
              else {
                  sizeLimit = 12;
              }
              break;
          case 194:
              if (CRACTIUTF8StringMessageField.checkStringLength(tempStr,32)) {
                  agentID_Long = tempStr;
                  break;
              }
              else {
                  sizeLimit = 32;
              }
              break;

          // Any tag other than 25, 5 or 194 stops parsing with code 3.
          default:
              throw new CRACTIInvalidMessageException(
                  "illegal message field of type: " + mfield.tagString(),
                  super.invokeId,
                  3);
      }

      if (sizeLimit > 0) {
          throw new CRACTIInvalidMessageException(
              "message field length exceeds " + sizeLimit + " (utf8) bytes: " +
                  mfield.tagString(),
               super.invokeId,
              23);
      }
      // Fields are stored by tag, so a repeated tag replaces the earlier field and the matching
      // public value.
      mfields.put(new Short(mfield.tag), mfield);
    }

    // Only the device ID is mandatory; without tag 25 parsing fails with code 6 even if agent
    // fields were present.
    if (! mfields.containsKey(new Short
        ((short) 25))) {

        throw new CRACTIInvalidMessageException(
            "Required ConnectionDeviceID missing: ",
            super.invokeId,
            6);
    }

  }


	/**
	 * Builds the request from a table of string parameters.
	 */

	public CRACTIBadCallReq(Hashtable parmTable) {
		// Integer.parseInt and Long.parseLong throw NumberFormatException when a numeric key is
		// missing or not a number. Missing agent keys yield null, so no field is added for them.
		this(
			Integer.parseInt((String) parmTable.get(PERI_ID)),
			Integer.parseInt((String) parmTable.get(CONN_DEV_ID_TYPE)),
			Integer.parseInt((String) parmTable.get(CONN_CALL_ID)),
			(String)parmTable.get(CONN_DEV_ID),
			(String)parmTable.get(AGENT_ID),
			(String)parmTable.get(AGENT_ID_LONG),
			Long.parseLong((String)parmTable.get(INVOKE_ID)));
	}


	/**
	 * Keys match those the Hashtable constructor reads. Hashtable rejects null values, hence the
	 * checks on the device ID and the optional agent IDs.
	 */
	public java.util.Hashtable getParams() {
			java.util.Hashtable table = new java.util.Hashtable();
			table.put(PERI_ID, 		Integer.toString(this.peripheralID));
			table.put(CONN_DEV_ID_TYPE, 	Integer.toString(this.connectionDeviceIDType));
			table.put(CONN_CALL_ID, 		Integer.toString(this.connectionCallID));
			if (this.connectionDeviceID != null)
				table.put(CONN_DEV_ID, 		this.connectionDeviceID);
			if (this.agentID != null)
				table.put(AGENT_ID, 			this.agentID);
			if (this.agentID_Long != null)
				table.put(AGENT_ID_LONG, this.agentID_Long);
			table.put(INVOKE_ID, Long.toString(this.invokeId));
			return table;
	}

	public String paramString() {
		StringBuffer buf = new StringBuffer();
		buf.append(super.paramString());
		// Null device or agent IDs print as "null".
		buf.append(", " + PERI_ID + ": " + this.peripheralID);
		buf.append(", " + CONN_DEV_ID_TYPE + ": " + this.connectionDeviceIDType);
		buf.append(", " + CONN_CALL_ID + ": " + this.connectionCallID);
		buf.append(", " + CONN_DEV_ID + ": " + this.connectionDeviceID);
		buf.append(", " + AGENT_ID + ": " + this.agentID);
		buf.append(", " + AGENT_ID_LONG + ": " + this.agentID_Long);
		return buf.toString();
	}

	public String getDescription() {
		return DESCRIPTION + " " + this.paramString();
	}

    /** Writes the request in the order the server's stream constructor reads it. */
    public void writeMSG(CRACTIOutputStream out, int acmiVersion) throws IOException
    {
        // The header is written before the body, matching the stream constructor, which hands the
        // stream to its superclass before reading the fixed values.
        super.writeMSG(out, acmiVersion);
        writeFixed(out, "ISI", mfields.values(), peripheralID, connectionDeviceIDType, connectionCallID);
    }
}
