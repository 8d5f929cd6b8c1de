/*
 * Base event for agent team changes, holding the team both as the event source and as a typed
 * field. Subclasses fix the identifier to one of the three constants, and dispatchEvent uses the
 * event's runtime class to send it to the matching AgentTeamListener callback.
 */
package com.cisco.wf.subsystems.events;

import com.cisco.event.EventListener;
import com.cisco.event.EventListenerMap;
import com.cisco.event.SingleThreadModel;
import com.cisco.event.TimedEvent;
import com.cisco.wf.subsystems.rmcm.AgentTeam;

public class AgentTeamEvent extends TimedEvent implements SingleThreadModel {
	public static final int TEAM_FIRST = 1;
	public static final int TEAM_ADDED = 1;
	public static final int TEAM_MODIFIED = 2;
	public static final int TEAM_DELETED = 3;
	public static final int TEAM_LAST = 3;

	protected AgentTeam agentTeam;

	public AgentTeamEvent(AgentTeam source, int id) {
		super(source, id);
		// Only identifiers 1 to 3 are accepted, so 0 or 4 throws before the team is stored.
		if (id < TEAM_FIRST || id > TEAM_LAST) {
			throw new IllegalArgumentException("invalid AgentTeamEvent identifier: " + id);
		}
		this.agentTeam = source;
	}

	public AgentTeam getAgentTeam() {
		return agentTeam;
	}
  
  /**
   * Routing goes by subclass, not by identifier: a plain AgentTeamEvent built with TEAM_MODIFIED
   * matches none of the checks and falls through to the superclass, as does any listener that is
   * not an AgentTeamListener.
   */
  protected void dispatchEvent(EventListener listener, EventListenerMap wildcardEvents) {
    if (listener instanceof AgentTeamListener) {
      AgentTeamListener agentTeamListener = ((AgentTeamListener)listener);
      if (this instanceof AgentTeamAddedEvent) {
        agentTeamListener.agentTeamAdded(this);
        return;
      }
      if (this instanceof AgentTeamModifiedEvent) {
        agentTeamListener.agentTeamModified(this);
        return;
      }
      if (this instanceof AgentTeamDeletedEvent) {
        agentTeamListener.agentTeamDeleted(this);
        return;
      }
    }
    super.dispatchEvent(listener, wildcardEvents);
  }
  
}
