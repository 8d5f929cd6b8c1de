/*
 * Notification that an application was added, passing its name, id, lock object, IVR profile list
 * and keys to ApplicationMsg under code 59.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import java.util.ArrayList;
import java.util.Hashtable;

public class ApplicationAddedMsg extends ApplicationMsg {
	/**
	 * Constructor.
	 */
	public ApplicationAddedMsg( String name, int id, Object obj, ArrayList rpList, Hashtable keys) {
		super(59, name, id, obj, rpList, keys);
	}
	public String getDescription() {
		return("ApplicationAddedMsg (Application name:" + getRsrcID() + ")");
	}
}
