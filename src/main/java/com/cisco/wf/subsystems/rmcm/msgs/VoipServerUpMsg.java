/*
 * Carries a current and previous VoIP server state; as in the down message, the current state is
 * also used as the message ID.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

public class VoipServerUpMsg extends RsrcMgrMsg {
	private int curState = 0;
	private int preState = 0; 
	public VoipServerUpMsg(int cs, int ps) {
		super(cs,null);
		curState = cs;
		preState = ps;
	}

	public int getState() {
		return this.curState;
	}

	public int getPreState() {
		return this.preState;
	}

	/*
	 * See Message.getDescription
	 */
	public String getDescription() {
		return "VoipServerUpMsg " +
		    	"(Current voip state :" + this.curState +
		    	 "previous state :" +this.preState  + ")";
	}
}
