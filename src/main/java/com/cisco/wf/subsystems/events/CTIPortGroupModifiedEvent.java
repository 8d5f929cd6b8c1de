/*
 * Signals a CTI port group change carrying both added and deleted ports; rpList is always null for
 * this subclass.
 */
package com.cisco.wf.subsystems.events;

import java.util.ArrayList;
import java.util.Hashtable;

public class CTIPortGroupModifiedEvent extends CTIPortGroupEvent
{

  public CTIPortGroupModifiedEvent(int groupID, ArrayList addedPorts, ArrayList deletedPorts, Hashtable keys)
  {
    super(groupID, CTIPORTGROUP_MODIFIED, addedPorts, deletedPorts, null, keys);
  }

}
