/*
 * Config event for application changes. The application name becomes the event source, which
 * getAppName reads back, while the id and rpList are kept here and the keys go to ConfigEvent.
 * dispatchEvent sends the added, modified and deleted subclasses to the matching
 * ApplicationListener method and hands anything else to the superclass dispatch.
 */
package com.cisco.wf.subsystems.events;

import com.cisco.event.EventListener;
import com.cisco.event.EventListenerMap;

import java.util.ArrayList;
import java.util.Hashtable;

public class ApplicationEvent extends ConfigEvent {
	public static final int APPLICATION_FIRST = 1;
	public static final int APPLICATION_ADDED = 1;
	public static final int APPLICATION_MODIFIED = 2;
	public static final int APPLICATION_DELETED = 3;
	public static final int APPLICATION_LAST = 3;

	protected int appId;
	protected ArrayList rpList;

	public ApplicationEvent(String appName, int appId, int id, ArrayList rpList, Hashtable keys) {
		super(appName, id, keys);
		// Identifiers outside 1 to 3 throw, but only after the superclass has already been
		// constructed with them.
		if (id < APPLICATION_FIRST || id > APPLICATION_LAST) {
			throw new IllegalArgumentException("invalid ApplicationEvent identifier: " + appName);
		}
		this.appId = appId;
		this.rpList = rpList;
	}

	public int getAppID() {
		return appId;
	}

	public ArrayList getRPList() {
		return rpList;
	}

	/**
	 * The cast relies on the source being the appName String that the constructor passed up.
	 */
	public String getAppName() {
		return (String) getSource();
	}
  
  /**
   * A non-ApplicationListener listener, or a plain ApplicationEvent that is not one of the three
   * subclasses, reaches the superclass dispatch instead.
   */
  protected void dispatchEvent(EventListener listener, EventListenerMap wildcardEvents) {
    if (listener instanceof ApplicationListener) {
      ApplicationListener applicationListener = ((ApplicationListener)listener);
      if (this instanceof ApplicationAddedEvent) {
        applicationListener.applicationAdded(this);
        return;
      }
      if (this instanceof ApplicationModifiedEvent) {
        applicationListener.applicationModified(this);
        return;
      }
      if (this instanceof ApplicationDeletedEvent) {
        applicationListener.applicationDeleted(this);
        return;
      }
    }
    super.dispatchEvent(listener, wildcardEvents);
  }
  
}
