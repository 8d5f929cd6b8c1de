package com.cisco.wf.subsystems.rmcm.msgs;

import java.util.Hashtable;

/**
 * This class represents a message that deals with configuration data.
 */
public class ConfigMsg extends RsrcMgrMsg{

	// Keys carried along with the configuration message.
	private Hashtable keys;
	
	/**
	 * Constructor which initializes the IDs and the hash table
	 * @param id the id of the message
	 * @param resID the id of the resource
	 * @param keys the keys of the message
	 */
	public ConfigMsg(int id, String resID, Hashtable keys) {
		// The keys table is kept by reference, not copied, so later changes by the caller show
		// through getKeys().
		super(id, resID);
		this.keys = keys;
	}
	
	public Hashtable getKeys() {
		return keys;
	}
	
	@Override
	public String getDescription() {
		// Adds nothing to the parent's text; subclasses override it with their own description.
		return super.getDescription();
	}
}
