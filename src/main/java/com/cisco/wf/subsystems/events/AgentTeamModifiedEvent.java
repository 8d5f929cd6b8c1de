/*
 * Describes a change to an existing agent team as deltas. It carries one added and one removed
 * primary supervisor, plus vectors of added and removed secondary supervisors, agents and CSQs.
 * The constructor keeps the given references and the getters return those same objects, so the
 * caller and every listener share the vectors.
 */
package com.cisco.wf.subsystems.events;

import com.cisco.wf.subsystems.rmcm.AgentTeam;

import java.util.Vector;

public class AgentTeamModifiedEvent extends AgentTeamEvent {
	private String addedPrimarySupervisor;
	private String deletedPrimarySupervisor;
	private Vector addedSecondarySupervisors;
	private Vector deletedSecondarySupervisors;
	private Vector addedAgents;
	private Vector deletedAgents;
	private Vector addedCSQs;
	private Vector deletedCSQs;

	/**
	 * The arguments pair up in added-then-deleted order: aps/dps for the primary supervisor,
	 * asts/dsts for secondary supervisors, asas/dsas for agents and ascsq/dscsq for CSQs. None of
	 * them is checked for null.
	 */
	public AgentTeamModifiedEvent(AgentTeam src,
                                String aps, String dps,
                                Vector asts, Vector dsts, 
                                Vector asas, Vector dsas, 
                                Vector ascsq, Vector dscsq)
  {
		super(src, TEAM_MODIFIED);
    this.addedPrimarySupervisor = aps;
    this.deletedPrimarySupervisor = dps;
    this.addedSecondarySupervisors = asts;
    this.deletedSecondarySupervisors = dsts;
    this.addedAgents = asas;
    this.deletedAgents = dsas;
    this.addedCSQs = ascsq;
    this.deletedCSQs = dscsq;
	}

  
  public String getAddedPrimarySupervisor()
  {
    return addedPrimarySupervisor;
  }
  
  public String getDeletedPrimarySupervisor()
  {
    return deletedPrimarySupervisor;
  }
  
  public Vector getAddedSecondarySupervisors()
  {
    return addedSecondarySupervisors;
  }
  
  public Vector getDeletedSecondarySupervisors()
  {
    return deletedSecondarySupervisors;
  }
  
  public Vector getAddedAgents()
  {
    return addedAgents;
  }
  
  public Vector getDeletedAgents()
  {
    return deletedAgents;
  }
  
  public Vector getAddedCSQs()
  {
    return addedCSQs;
  }
  
  public Vector getDeletedCSQs()
  {
    return deletedCSQs;
  }


}
