/*
 * Callbacks an agent team listener implements; AgentTeamEvent.dispatchEvent picks one of them from
 * the event's subclass.
 */
package com.cisco.wf.subsystems.events;

import com.cisco.event.EventListener;

public interface AgentTeamListener extends EventListener {

  public void agentTeamAdded(AgentTeamEvent event);

  public void agentTeamModified(AgentTeamEvent event);

  public void agentTeamDeleted(AgentTeamEvent event);

}
