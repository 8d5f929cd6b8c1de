/*
 * Signals a newly added application by passing its name, id, rpList and keys to ApplicationEvent
 * with APPLICATION_ADDED.
 */
package com.cisco.wf.subsystems.events;

import java.util.ArrayList;
import java.util.Hashtable;

public class ApplicationAddedEvent extends ApplicationEvent
{

  public ApplicationAddedEvent(String appName, int appId, ArrayList rpList, Hashtable keys)
  {
    super(appName, appId, APPLICATION_ADDED, rpList, keys);
  }

}
