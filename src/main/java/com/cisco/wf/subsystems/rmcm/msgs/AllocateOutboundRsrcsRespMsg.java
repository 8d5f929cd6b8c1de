/*
 * Batch allocation reply under code 84, holding a Hashtable from resource id to the call allocated
 * for it. getDescription walks the table's keys and prints each resource with its call id.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.ICDCall;

import java.util.Enumeration;
import java.util.Hashtable;

public class AllocateOutboundRsrcsRespMsg extends OutboundRsrcsMsg {

	private Hashtable			rsrcsToCallTable;

    public AllocateOutboundRsrcsRespMsg(Hashtable rsrcsToCallTable)
	        {
		super(84);
		this.rsrcsToCallTable = rsrcsToCallTable;
	}

	public Hashtable getRsrcsToCallTable() {
		return this.rsrcsToCallTable;
	}

	/*
	 * Returns a description
	 */
	public String getDescription() {
		StringBuffer outputBuf = new StringBuffer("AllocateOutboundRsrcsReqMsg: ");

		if (this.rsrcsToCallTable != null) {
			Enumeration rsrcs = this.rsrcsToCallTable.keys();
			// Keys are cast to String and values to ICDCall, so other types throw
			// ClassCastException, and a null call id throws too; order follows the Hashtable's key
			// enumeration, not insertion.
			while (rsrcs.hasMoreElements()) {
                String resID = (String)rsrcs.nextElement();
                ICDCall call = (ICDCall)this.rsrcsToCallTable.get(resID);
				outputBuf.append(" rsrc: ");
				outputBuf.append(resID);
				outputBuf.append(" ");
				outputBuf.append(" Call: ");
				outputBuf.append(call.getCallId().toString());
				outputBuf.append(" ");
			}
		} else {
			// Reached only when the table is null, so this appends the text "null".
			outputBuf.append(
                " rsrcsToCallTable: " + this.rsrcsToCallTable);
		}

		return outputBuf.toString();
	}
}
