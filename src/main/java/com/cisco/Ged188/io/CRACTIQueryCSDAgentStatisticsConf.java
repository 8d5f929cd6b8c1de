/*
 * Carries one agent's queue statistics: how many calls are in queue and the oldest call in queue,
 * plus the agent ID. On the wire, the header (type 113) is followed by two unsigned ints and a
 * single UTF-8 string field, tag 5, for the agent ID. All values are final. They are set by the
 * value, stream or Hashtable constructor, and getParams turns them back into string entries.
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
 * Encapsulation of the BDL Query CSD Agent Stats Confirm message.
 * <p> 
 * For more information about using and interpreting this message object,
 * refer to the Middleware BDL messages as specified in the <i>ACMI
 * IPCC Gateway Interface </i> document.
 * <p>  
 */

public class CRACTIQueryCSDAgentStatisticsConf extends CRACTIInvokeMessage {
	
	public final int callsInQueue;
	public final int oldestCallInQueue;
	public final String agentID;
	
	/** The message fields map. */
	private final Map/*<Short, CRACTIMessageField>*/ mfields = new HashMap(15);
	
	CRACTIQueryCSDAgentStatisticsConf() {
		agentID = null;		
		callsInQueue = -1;
		oldestCallInQueue = -1;
	}	
	
	/** Class constructor. */
	public CRACTIQueryCSDAgentStatisticsConf(long invokeId, String agentID, int callsInQueue, int oldestCallInQueue) {
		super(new CRACTIMessageHeader(113), invokeId); 
		this.callsInQueue = callsInQueue;
		this.oldestCallInQueue = oldestCallInQueue;
		this.agentID = agentID;
		CRACTIMessageField mfield = 
			new CRACTIUTF8StringMessageField((short) 5, agentID);
		mfields.put(new Short(mfield.tag), mfield);
	}
		
	CRACTIQueryCSDAgentStatisticsConf(CRACTIMessageHeader mhdr, CRACTIInputStream in, Integer acmiVersion)
	throws IOException, CRACTIInvalidMessageException {
		super(mhdr, in);
		
		// Read in the order writeMSG writes them, with both values as unsigned ints.
		this.callsInQueue = in.readUINT();	
		this.oldestCallInQueue = in.readUINT();
		
		List mfields = new ArrayList();
		while (in.available() > 0)
			mfields.add(in.readMFIELD());
		
		// Held in a local because the final field can be assigned only once; if tag 5 appears more
		// than once, the last value is kept.
		String agentID = null;
		
		Iterator i = mfields.iterator();
		while (i.hasNext()) {
			CRACTIMessageField mfield = (CRACTIMessageField) i.next();
			switch (mfield.tag) {
			case 5:
				agentID = ((CRACTIUTF8StringMessageField) mfield).value;
				this.mfields.put(new Short(mfield.tag), mfield);
				break;
			// Tag 5 is the only accepted field; any other tag aborts parsing with error code 3.
			default:
				throw new CRACTIInvalidMessageException("illegal message field of type: " + mfield.tagString(), invokeId, 3);
			}
		}
		// A message without tag 5 is rejected with error code 6.
		if (!(this.mfields.containsKey(new Short((short) 5))))
			throw new CRACTIInvalidMessageException("Required Data missing: ", invokeId, 6);
		
		this.agentID = agentID;
	}
	
	public void writeMSG(CRACTIOutputStream out, int acmiVersion) throws IOException {
		super.writeMSG(out, acmiVersion);
		out.writeUINT(callsInQueue);
		out.writeUINT(oldestCallInQueue);
		
		Iterator i = mfields.values().iterator();
		while (i.hasNext())
			out.writeMFIELD((CRACTIMessageField)i.next());  	
	}
	
	/**
	 * Reads the same lowercase keys getParams writes. A missing numeric key makes the parse call
	 * throw NumberFormatException.
	 */
	public CRACTIQueryCSDAgentStatisticsConf(Hashtable paramTable){
		this( Long.parseLong((String)paramTable.get("invokeid")),
				(String)paramTable.get("agentid"),			
				Integer.parseInt((String)paramTable.get("callsinqueue")),
				Integer.parseInt((String)paramTable.get("oldestcallinqueue"))
		);
	}
	
	/**
	 * Hashtable rejects null values, so agentID must be non-null here.
	 */
	public Hashtable getParams() {
		Hashtable table = new Hashtable(10);
		table.put(new String("invokeid"), Long.toString(invokeId));
		table.put(new String("agentid"), agentID);
		table.put(new String("callsinqueue"), Integer.toString(callsInQueue));
		table.put(new String("oldestcallinqueue"), Integer.toString(oldestCallInQueue));			
		return table;
	}
	
	public String paramString() {
		return (super.paramString()
				+ ", agentID=" + agentID
				+ ", callsInQueue=" + callsInQueue
				+ ", oldestCallInQueue=" + oldestCallInQueue
		);
	}
}
