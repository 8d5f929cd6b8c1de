/*
 * Config event for CTI port group changes, holding the group id, the added and deleted port lists,
 * and rpList. Each subclass fills only the lists it uses and passes null for the rest, so any
 * getter here may return null. dispatchEvent routes the added, modified and deleted subclasses to
 * the matching CTIPortGroupListener callback and passes everything else to ConfigEvent's dispatch.
 */
package com.cisco.wf.subsystems.events;

import com.cisco.event.EventListener;
import com.cisco.event.EventListenerMap;

import java.util.ArrayList;
import java.util.Hashtable;

public class CTIPortGroupEvent extends ConfigEvent
{

	public static final int CTIPORTGROUP_FIRST = 1;
	public static final int CTIPORTGROUP_ADDED = 1;
	public static final int CTIPORTGROUP_MODIFIED = 2;
	public static final int CTIPORTGROUP_DELETED = 3;
	public static final int CTIPORTGROUP_LAST = 3;

	protected int groupID;
	protected ArrayList addedPorts;
	protected ArrayList deletedPorts;
	protected ArrayList rpList;

	public CTIPortGroupEvent(int groupID, int id, ArrayList addedPorts, ArrayList deletedPorts, ArrayList rpList, Hashtable keys)
	{
		// The numeric id is turned into its decimal String as the event source, so group 42 gives
		// the source "42".
		super((groupID + ""), id, keys);

		// Identifiers outside 1 to 3 throw after the superclass is built, and the message reports
		// the group id rather than the identifier.
		if (id < CTIPORTGROUP_FIRST || id > CTIPORTGROUP_LAST)
		{
			throw new IllegalArgumentException("invalid CTIPortGroupEvent identifier: " + groupID);
		}
		this.groupID = groupID;
		this.addedPorts = addedPorts;
		this.deletedPorts = deletedPorts;
		this.rpList = rpList;
	}

	public int getGroupID()
	{
		return groupID;
	}

	public ArrayList getAddedPorts()
	{
		return addedPorts;
	}

	public ArrayList getDeletedPorts()
	{
		return deletedPorts;
	}

	public ArrayList getRPList()
	{
		return rpList;
	}
  
  protected void dispatchEvent(EventListener listener, EventListenerMap wildcardEvents)
  {
    if (listener instanceof CTIPortGroupListener)
    {
      CTIPortGroupListener ctiPortGroupListener = ((CTIPortGroupListener) listener);
      if (this instanceof CTIPortGroupAddedEvent)
      {
        ctiPortGroupListener.ctiPortGroupAdded(this);
        return;
      }
      if (this instanceof CTIPortGroupModifiedEvent)
      {
        ctiPortGroupListener.ctiPortGroupModified(this);
        return;
      }
      if (this instanceof CTIPortGroupDeletedEvent)
      {
        ctiPortGroupListener.ctiPortGroupDeleted(this);
        return;
      }
    }
    super.dispatchEvent(listener, wildcardEvents);
  }
  
}
