/*
 * Signals a new CTI port group with its added ports; the deleted ports and rpList are left null.
 */
package com.cisco.wf.subsystems.events;

import java.util.ArrayList;
import java.util.Hashtable;

public class CTIPortGroupAddedEvent extends CTIPortGroupEvent
{

  public CTIPortGroupAddedEvent(int groupID, ArrayList addedPorts, Hashtable keys)
  {
    super(groupID, CTIPORTGROUP_ADDED, addedPorts, null, null, keys);
  }

}
