/*
 * Receives application add, modify and delete notifications; ApplicationEvent.dispatchEvent
 * chooses one of them from the event's subclass.
 */
package com.cisco.wf.subsystems.events;

import com.cisco.event.EventListener;

public interface ApplicationListener extends EventListener {

  public void applicationAdded(ApplicationEvent event);

  public void applicationModified(ApplicationEvent event);

  public void applicationDeleted(ApplicationEvent event);

}
