/*
 * Notification that an application was removed, carrying the same name, id, lock object, profile
 * list and keys as the added message, under code 60.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import java.util.ArrayList;
import java.util.Hashtable;

public class ApplicationDeletedMsg extends ApplicationMsg {
	/**
	 * Constructor.
	 */
	public ApplicationDeletedMsg( String name, int id, Object obj, ArrayList rpList, Hashtable keys) {
		super(60, name, id, obj, rpList, keys);
	}

	public String getDescription() {
		return("ApplicationDeletedMsg (Application name:" + getRsrcID() + ")");
	}
}
