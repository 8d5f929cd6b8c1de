/*
 * Abstract queue message tagged with a resource ID that can be changed later; its description uses
 * the runtime class name, so subclasses that keep it print their own class.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.util.msgq.Message;

public abstract class UserWfRsrcMgrMsg extends Message {
	private String rsrcID = null;

	public UserWfRsrcMgrMsg(int id, String theResId) {
		super(id);
		rsrcID = theResId;
	}

	public String getRsrcID() {
		return rsrcID;
	}

	public void setRsrcID(String id) {
		this.rsrcID = id;
	}

	public String getDescription() {
		return "Msg:" + this.getClass().toString() + " Rsrc:" + rsrcID;
	}
}
