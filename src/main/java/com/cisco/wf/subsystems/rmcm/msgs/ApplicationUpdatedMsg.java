package com.cisco.wf.subsystems.rmcm.msgs;

import java.util.ArrayList;
import java.util.Hashtable;

public class ApplicationUpdatedMsg extends ApplicationMsg {
	/**
	 * Id of the updated itr program.
	 */
	private int idNew;

	/**
	 * Constructor.
	 */
	public ApplicationUpdatedMsg(String name, int id, int idNew, Object obj, ArrayList rpList, Hashtable keys) {
		// idNew is kept apart from the inherited application id, so one update can carry both ids.
		super(61, name, id, obj, rpList, keys);
		this.idNew = idNew;
	}
	/**
	 * Get the new application id.
	 */
	public int getIdNew() {
		return(this.idNew);
	}
	public String getDescription() {
		return("ApplicationUpdatedMsg (Application name:" + getRsrcID() + ")");
	}
}
