package com.cisco.wf.subsystems.rmcm.msgs;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * @serial exclude
 */
public class ApplicationMsg extends ConfigMsg {
    
    /**
	 * Application id.
	 */
	private int appId = -1;
	/**
	 * Application ivr profile id list.
	 */
	private ArrayList rpList;
	/**
	 * Lock object passed along with the message.
	 */
	private Object lockObj = null;
	
	/**
	 * Constructor.
	 */
	public ApplicationMsg( int type, String name, int id, Object obj, ArrayList rpList, Hashtable keys) {
		super(type, name, keys);
		this.appId = id;
		this.rpList = rpList;
		// The lock object is only stored and handed back. This class never synchronizes on it.
		this.lockObj = obj;
	}
	/**
	 * Get Application name.
	 */
	public String getApplicationName() {
		// The name is exposed only through the inherited resource id.
		return this.getRsrcID();
	}
	/**
	 * Get application id.
	 */
	public int getApplicationID() {
		return(this.appId);
	}
	/**
	 * Get IVR profile id list.
	 */
	public ArrayList getRPList() {
		return this.rpList;
	}
	   /**
     * Get the lock object.
     */
    public Object getLockObj() {
        return this.lockObj;
    }
}
