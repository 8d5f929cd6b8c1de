/*
 * Carries an update with a type sent as one unsigned byte and a CSDID sent as integer field tag
 * 62. The value constructor stores both and builds the tag-62 field. The stream constructor reads
 * the type, accepts only tag 62 among the fields and requires it. writeMSG sends the type, then
 * the map's fields. getParams and the table constructor exchange the values under the keys
 * "updatetype" and "csdid".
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

public class CRACTICSDUpdatedEvent extends CRACTIMessage {
	public final int updateType;
	public final int CSDID;

	private final Map mfields = new HashMap(15);

	/**
	 * Both values are set to -1 and no field is built.
	 */
	CRACTICSDUpdatedEvent() {
		updateType = -1;
		CSDID = -1;
	}


	public CRACTICSDUpdatedEvent(
		int updateType,
		int CSDID) {
		
		super(new CRACTIMessageHeader(69));

		this.updateType 			= updateType;
		this.CSDID					= CSDID;

		CRACTIMessageField mfield = new CRACTIIntMessageField((short) 62, new Integer(CSDID));
		mfields.put(new Short(mfield.tag), mfield);
	}


	CRACTICSDUpdatedEvent(
		CRACTIMessageHeader mhdr,
		CRACTIInputStream in, Integer proto)
		throws IOException, CRACTIInvalidMessageException {

		super(mhdr);
		// Read as an unsigned byte, the same width writeMSG uses.
		this.updateType = in.readUCHAR();
		
		List mfields = new ArrayList();
		/* read any MFIELDs */
		while (in.available() > 0) {
			mfields.add(in.readMFIELD());
		}

		int CSDID = -1;

		Iterator i = mfields.iterator();

		while (i.hasNext()) {
			CRACTIMessageField mfield = (CRACTIMessageField) i.next();

			switch (mfield.tag) {
				case 62 :
					CSDID 						= ((CRACTIIntMessageField)mfield).value;
					this.mfields.put(new Short(mfield.tag), mfield);
					break;
				default :
					// Any other tag stops parsing with code 3 and invoke ID 0.
					throw new CRACTIInvalidMessageException("illegal message field of type: " + mfield.tagString(), 0, 3);
			}
		}

		// Without tag 62 parsing fails with code 6, before CSDID is assigned.
		if (!this.mfields.containsKey(new Short((short) 62))) {
			throw new CRACTIInvalidMessageException("Required Data missing: ", 0, 6);
		}

		this.CSDID = CSDID;
	}


	/**
	 * Builds the event from a table of string parameters.
	 */

	public CRACTICSDUpdatedEvent(Hashtable paramTable) {

		// parseInt throws NumberFormatException when either key is missing or not numeric.
		this(Integer.parseInt((String) paramTable.get("updatetype")),
		Integer.parseInt((String) paramTable.get("csdid")));
	}


	/**
	* Returns the parameters of this event as a table of strings.
	*/
	public Hashtable getParams() {
		
		Hashtable table = new Hashtable(10);
		table.put(new String("updatetype"), Integer.toString(this.updateType));
		table.put(new String("csdid"), Integer.toString(this.CSDID));

		return table;
	}




	public void writeMSG(CRACTIOutputStream out, int acmiVersion) throws IOException {

    		super.writeMSG(out, acmiVersion);

		out.writeUCHAR((short)this.updateType);

		Iterator i = this.mfields.values().iterator();

		while(i.hasNext()) {
			out.writeMFIELD((CRACTIMessageField)i.next());
		}
	}


	public String paramString() {
		return super.paramString()
			+ "updateType=" + CRACTIMessageConstants.UPDATE_TYPE.toString(this.updateType)
			+ ",CSDID=" + this.CSDID;
	}
}
