/*
 * Holds one application's name, id, session limit, description, an old id and a change value, with
 * getters only. CRSCTIConfiguration.getAllApplication fills it from each ApplicationCfg.
 */
package com.cisco.wf.subsystems.ctiserver.autoConfig;

public class ConfigApplicationData {
	/*-----------------------------------------------------------------------------*/
	/* access: */
	/*-----------------------------------------------------------------------------*/
	public String getName() {
		return (name);
	}

	public int getID() {
		return (id);
	}

	/**
	 * getAllApplication fills limit from getMaxSessions.
	 */
	public int getLimit() {
		return (limit);
	}

	public int getOldID() {
		return (oldId);
	}

	public int getChange() {
		return (change);
	}

	public String getDescription() {
		return (description);
	}

	/*-----------------------------------------------------------------------------*/
	/* create: */
	/*-----------------------------------------------------------------------------*/
	ConfigApplicationData(String name, int id, int limit, String description) {
		// The four-argument form delegates with oldId and change set to 0; this is the form
		// getAllApplication uses.
		this(name, id, limit, 0, 0, description);

	}// ConfigApplicationData()

	/**
	 * The six-argument form stores all values as given, without validation.
	 */
	ConfigApplicationData(String name, int id, int limit, int oldId, int change, String description) {
		this.name = name;
		this.id = id;
		this.limit = limit;
		this.oldId = oldId;
		this.change = change;
		this.description = description;

	}// ConfigApplicationData()

	/*-----------------------------------------------------------------------------*/
	/* privates: */
	/*-----------------------------------------------------------------------------*/
	private String name;
	private int id;
	private int limit;
	private int oldId;
	private int change;
	private String description;

}// ConfigApplicationData
