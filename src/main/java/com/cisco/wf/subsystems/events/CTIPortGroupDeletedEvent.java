/*
 * Signals removal of a CTI port group, carrying its deleted ports and rpList while addedPorts
 * stays null.
 */
package com.cisco.wf.subsystems.events;

import java.util.ArrayList;
import java.util.Hashtable;

public class CTIPortGroupDeletedEvent extends CTIPortGroupEvent
{

  public CTIPortGroupDeletedEvent(int groupID, ArrayList deletedPorts, ArrayList rpList,
                                  Hashtable keys)
  {
    super(groupID, CTIPORTGROUP_DELETED, null, deletedPorts, rpList, keys);
  }

}
