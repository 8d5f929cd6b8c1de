/*
 * Reports a VoIP server state change, keeping current and previous states and its own copy of the
 * bad-server table, unaffected by later changes to the caller's table.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import java.util.Hashtable;
import java.util.Iterator;

public class VoipServerDownMsg extends RsrcMgrMsg {
	private int curState = 0;
	private int preState = 0; 
	private Hashtable badServerList = null;
	public VoipServerDownMsg(int cs, int ps, Hashtable t) {
		// The current state is also the message ID given to the superclass.
		super(cs,null);
		curState = cs;
		preState = ps;
		badServerList  = new Hashtable(t);
	}
	public int getState() {
		return this.curState;
	}
	public int getPreState() {
		return this.preState;
	}
	public boolean isPartialService() {
		return this.curState == 6 ;
	}

	public boolean isOutofService() {
		return this.curState == 3;
	}

	public boolean isBadServer(String server) {
		// Matches against the table's values, not its keys; each value must be a String.
		Iterator i = badServerList.values().iterator();
		while (i.hasNext()) {
			String badIOR = (String) i.next();
			if (badIOR.equals(server)) 
				return true;
		}
		return false;
	}

	public String getDescription() {
		return "VoipServerDownMsg " + 
		    	"(Current voip state :" + this.curState +
		    	 "previous state :" +this.preState  + ")";
	}
}
