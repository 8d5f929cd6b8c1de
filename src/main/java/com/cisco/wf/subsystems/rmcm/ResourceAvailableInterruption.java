package com.cisco.wf.subsystems.rmcm;

import com.cisco.app.ApplicationInterruption;
import com.cisco.app.ResourceInterruption;

/**
 * This interruption is requested by applications which want to be notified when
 * a resource becomes available on a particular ESD.
 */
public class ResourceAvailableInterruption extends ResourceInterruption {
	private int esdId;
	private Resource rsrc = null;

	/**
	 * 
	 * @param esdId  The ID of the ESD
	 */
	public ResourceAvailableInterruption(int esdId) {
		this.esdId = esdId;
	}
	
	/**
	 * 
	 * @param esdId  The ID of the ESD
	 * @param rsrc the resource
	 */
	public ResourceAvailableInterruption(int esdId, Resource rsrc) {
		this(esdId);
		this.rsrc = rsrc;
	}

	/**
	 * Used get the esd id .
	 * 
	 * @return the esd ID
	 */
	public int getEsdId() {
		return esdId;
	}

	/**
	 * Used get the resource
	 * 
	 * @return the resource
	 */
	public Resource getResource() {
		return rsrc;
	}
	
	/**
	 * True iff the interruption "rsrcAvailableInterruption" is a request for the same esd id.
	 */
	public boolean matches(ApplicationInterruption rsrcAvailableInterruption) {
		if (rsrcAvailableInterruption instanceof ResourceAvailableInterruption) {
			int esdId = ((ResourceAvailableInterruption) rsrcAvailableInterruption).getEsdId();
			return (esdId == this.esdId);
		}
		return false;
	}

	/**
	 * Return id of the interrupted recource.  If no 
	 * resource was passed to the constructor, then return
	 * an empty user id.
	 * 
	 * @return user id of the interrupted resource
	 */
	public String getUserId() {
		// With no resource this returns an empty string, never null.
		String userId = "";
		if (rsrc != null) {
			userId = rsrc.getID();
		}
		return userId;
	}

	/**
	 * Print the state of the Resource Available Interruption Object.
	 */
	public String toString() {
		// Prints "null" for the resource when none was given.
		return "Resource Available Interruption: " + rsrc 
						+ ", available on ESD: " + esdId;
	}
}
