/*
 * Asks for the statistics of one agent, identified only by its ID. On the wire, the header (type
 * 112) has no fixed part and is followed by a single UTF-8 string field, tag 5. The stream
 * constructor accepts only that tag and requires it to be present. The Hashtable constructor and
 * getParams use the keys "invokeid" and "agentid".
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
 * Encapsulation of the BDL Query CSD Agent Stats Request message.
 * <p> 
 * For more information about using and interpreting this message object,
 * refer to the Middleware BDL messages as specified in the <i>ACMI
 * IPCC Gateway Interface </i> document.
 * <p>  
 */

public class CRACTIQueryCSDAgentStatisticsReq extends CRACTIInvokeMessage {
	
	public final String agentID;
	
	/** The message fields map. */
	private final Map/*<Short, CRACTIMessageField>*/ mfields = new HashMap(15);
	
	CRACTIQueryCSDAgentStatisticsReq() {
		agentID = null;		
	}	
	
	/** Class constructor. */
	public CRACTIQueryCSDAgentStatisticsReq(long invokeId, String agentID) {
		super(new CRACTIMessageHeader(112), invokeId); 
		CRACTIMessageField mfield = 
			new CRACTIUTF8StringMessageField((short) 5, agentID);
		mfields.put(new Short(mfield.tag), mfield);
		
		this.agentID = agentID;
	}
		
	CRACTIQueryCSDAgentStatisticsReq(CRACTIMessageHeader mhdr, CRACTIInputStream in, Integer acmiVersion)
	throws IOException, CRACTIInvalidMessageException {
		super(mhdr, in);
		
		List mfields = new ArrayList();
		while (in.available() > 0)
			mfields.add(in.readMFIELD());
		
		// Held in a local because the final field can be assigned only once; if tag 5 repeats, the
		// last value wins.
		String agentID = null;
		
		Iterator i = mfields.iterator();
		while (i.hasNext()) {
			CRACTIMessageField mfield = (CRACTIMessageField) i.next();
			switch (mfield.tag) {
			case 5:
				agentID = ((CRACTIUTF8StringMessageField) mfield).value;
				this.mfields.put(new Short(mfield.tag), mfield);
				break;
			// Any tag other than 5 aborts parsing with error code 3.
			default:
				throw new CRACTIInvalidMessageException("illegal message field of type: " + mfield.tagString(), invokeId, 3);
			}
		}
		// A request without tag 5 is rejected with error code 6.
		if (!(this.mfields.containsKey(new Short((short) 5))))
			throw new CRACTIInvalidMessageException("Required Data missing: ", invokeId, 6);
		
		this.agentID = agentID;
	}
	
	public CRACTIQueryCSDAgentStatisticsReq(Hashtable paramTable){
		this( Long.parseLong((String)paramTable.get("invokeid")),
				(String)paramTable.get("agentid")
		);
	}
	
	/**
	 * Hashtable rejects null values, so agentID must be non-null here.
	 */
	public Hashtable getParams() {
		Hashtable table = new Hashtable(10);
		table.put(new String("invokeid"), Long.toString(invokeId));
		table.put(new String("agentid"), agentID);
		return table;
	}
	
	public void writeMSG(CRACTIOutputStream out, int acmiVersion) throws IOException {
		super.writeMSG(out, acmiVersion);
		
		Iterator i = mfields.values().iterator();
		while (i.hasNext())
			out.writeMFIELD((CRACTIMessageField)i.next());  	
	}
	
	public String paramString() {
		return (super.paramString()
				+ ", agentID=" + agentID
		);
	}
}
