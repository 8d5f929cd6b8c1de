/*
 * Signals a deleted application by passing its name, id, rpList and keys to ApplicationEvent with
 * APPLICATION_DELETED.
 */
package com.cisco.wf.subsystems.events;

import java.util.ArrayList;
import java.util.Hashtable;

public class ApplicationDeletedEvent extends ApplicationEvent
{

  public ApplicationDeletedEvent(String appName, int appId, ArrayList rpList, Hashtable keys)
  {
    super(appName, appId, APPLICATION_DELETED, rpList, keys);
  }

}
