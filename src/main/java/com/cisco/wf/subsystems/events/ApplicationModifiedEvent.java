/*
 * Signals an application change. It keeps appId in the base event and a second id, appIdNew, next
 * to it, so getAppID and getAppIdNew return the two separately.
 */
package com.cisco.wf.subsystems.events;

import java.util.ArrayList;
import java.util.Hashtable;

public class ApplicationModifiedEvent extends ApplicationEvent
{
  private int appIdNew;

  public ApplicationModifiedEvent(String appName, int appId, int appIdNew,
                                  ArrayList rpList, Hashtable keys)
  {
    super(appName, appId, APPLICATION_MODIFIED, rpList, keys);
    this.appIdNew = appIdNew;
  }

  public int getAppIdNew()
  {
    return appIdNew;
  }

}
