/*
 * Holds one agent team's membership (agents, CSQs, one primary and several secondary supervisors)
 * and settings, and keeps listeners in step by posting team and resource events to the subsystem
 * event queue. Single members are added or removed through bit-masked calls. update replaces every
 * list at once, diffs each against the current set and moves agents between this team and the
 * default team. delete hands the team's agents found in the resource table to the default team,
 * unless this is the default team itself. Membership sets are synchronized and are swapped for
 * fresh sets on each update.
 */
package com.cisco.wf.subsystems.rmcm;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.admin.iaq.AgentData;
import com.cisco.wf.subsystems.events.AgentTeamAddedEvent;
import com.cisco.wf.subsystems.events.AgentTeamDeletedEvent;
import com.cisco.wf.subsystems.events.AgentTeamModifiedEvent;
import com.cisco.wf.subsystems.events.RsrcModifiedEvent;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class AgentTeam implements LogLevels, LogRealTimeFailures, Mnemonics
{
    /**
     * Team ID that delete treats as the default team: deleting this team leaves its agents with no
     * team instead of reassigning them.
     */
    public static final int DEFAULT_TEAM_ID = 1;

    /**
     * Bit flags for memberType that may be combined, so 0x05 (agent plus primary supervisor)
     * updates both roles in one call.
     */
    public static final int TEAM_MEMBER_AGENT_MASK                 = 0x01;

    public static final int TEAM_MEMBER_CSQ_MASK                   = 0x02;

    public static final int TEAM_PRIMARY_SUPERVISOR_MASK           = 0x04;

    public static final int TEAM_SECONDARY_SUPERVISOR_MASK         = 0x08;

    private int teamID = -1;
    private String teamName = "";
    private short autoAnswer;
    /**
     * Member IDs are held as strings; update replaces this reference with a new set rather than
     * editing it.
     */
    private Set agents = Collections.synchronizedSet(new HashSet());
    /**
     * Null means no primary supervisor; there is only one, so setting a different one replaces it.
     */
    private String primarySupervisor = null;
    private Set secondarySupervisors = Collections.synchronizedSet(new HashSet());
    private Set csqs = Collections.synchronizedSet(new HashSet());
    private Log trace;
    private boolean acdBusyOnNonAcdBusy;
    private boolean nonAcdBusyOverride;

    public AgentTeam(int teamID, String teamName, Log trace)
    {
        this.teamID = teamID;
        this.teamName = teamName;
        this.trace = trace;
    }

    public int getTeamID()
    {
        return teamID;
    }

    public String getTeamName()
    {
        return teamName;
    }


    /**
     * toArray returns a new array, so membership changes made after the call are not seen by the
     * caller.
     */
    public Object[] getAgents()
    {
        return agents.toArray();
    }

    public String getPrimarySupervisor()
    {
        return primarySupervisor;
    }

    public Object[] getSecondarySupervisors()
    {
        return secondarySupervisors.toArray();
    }

    public Object[] getCSQs()
    {
        return csqs.toArray();
    }

    public boolean isAcdBusyOnNonAcdBusy()
    {
        return acdBusyOnNonAcdBusy;
    }

    public boolean isNonAcdBusyOverride()
    {
        return nonAcdBusyOverride;
    }

    /**
     * Adds memberID to each role whose bit is set in memberType and posts one
     * AgentTeamModifiedEvent listing only what changed; if the ID already held every requested
     * role, no event is sent. A null ID is ignored.
     */
    public void addTeamMember(String memberID, int memberType)
    {
        if(trace.isEnabled(DEBUG))
        {
            trace.debug("AgentTeam.addTeamMember(): memberID = " + memberID +
                        " ; memberType " + memberType + " ; team_id = " + teamID);
        }

        if(memberID == null)
            return;

        String newPrimarySupervisor = null;
        String oldPrimarySupervisor = null;
        Vector addedSecondarySupervisors = null;
        Vector addedAgents = null;
        Vector addedCSQs = null;

        if(0 != (memberType & TEAM_MEMBER_AGENT_MASK))
        {
            if(!agents.contains(memberID))
            {
                addedAgents = new Vector(1);
                addedAgents.add(memberID);
                agents.add(memberID);
            }
        }

        if(0 != (memberType & TEAM_MEMBER_CSQ_MASK))
        {
            if(!csqs.contains(memberID))
            {
                addedCSQs = new Vector(1);
                addedCSQs.add(memberID);
                csqs.add(memberID);
            }
        }

        // A different primary supervisor replaces the current one, and the event carries both the
        // new ID and the replaced one.
        if(0 != (memberType & TEAM_PRIMARY_SUPERVISOR_MASK))
        {
            if(!memberID.equals(primarySupervisor))
            {
                newPrimarySupervisor = memberID;
                oldPrimarySupervisor = primarySupervisor;
                primarySupervisor = memberID;
            }
        }

        if(0 != (memberType & TEAM_SECONDARY_SUPERVISOR_MASK))
        {
            if(!secondarySupervisors.contains(memberID))
            {
                addedSecondarySupervisors = new Vector(1);
                addedSecondarySupervisors.add(memberID);
                secondarySupervisors.add(memberID);
            }
        }

        if(newPrimarySupervisor != null || addedSecondarySupervisors != null ||
            addedAgents != null || addedCSQs != null)
            SubsystemRmCm.getEventQueue().
                postEvent(new AgentTeamModifiedEvent(this, newPrimarySupervisor,
                                                    oldPrimarySupervisor, addedSecondarySupervisors,
                                                    null, addedAgents, null, addedCSQs, null));
    }

    /**
     * Removes memberID from each role flagged in memberType, skipping roles it did not hold; an
     * event is posted only when at least one removal happened, with the removed IDs in the event's
     * old-value slots.
     */
    public void deleteTeamMember(String memberID, int memberType)
    {
        if(trace.isEnabled(DEBUG))
        {
            trace.debug("AgentTeam.deleteTeamMember(): memberID = " + memberID +
                        " ; memberType " + memberType + " ; team_id = " + teamID);
        }

        String  deletedPrimarySupervisor = null;
        Vector deletedSecondarySupervisors = null;
        Vector deletedAgents = null;
        Vector deletedCSQs = null;

        if(0 != (memberType & TEAM_MEMBER_AGENT_MASK))
        {
            if(agents.contains(memberID))
            {
                agents.remove(memberID);
                deletedAgents = new Vector(1);
                deletedAgents.add(memberID);
            }
        }

        if(0 != (memberType & TEAM_MEMBER_CSQ_MASK))
        {
            if(csqs.contains(memberID))
            {
                csqs.remove(memberID);
                deletedCSQs = new Vector(1);
                deletedCSQs.add(memberID);
            }
        }

        // The primary supervisor is cleared only when it equals memberID, so this bit on a
        // non-primary member changes nothing.
        if(0 != (memberType & TEAM_PRIMARY_SUPERVISOR_MASK))
        {
            if(memberID.equals(primarySupervisor))
            {
                primarySupervisor = null;
                deletedPrimarySupervisor = memberID;
            }
        }

        if(0 != (memberType & TEAM_SECONDARY_SUPERVISOR_MASK))
        {
            if(secondarySupervisors.contains(memberID))
            {
                secondarySupervisors.remove(memberID);
                deletedSecondarySupervisors = new Vector(1);
                deletedSecondarySupervisors.add(memberID);
            }
        }

        if(deletedPrimarySupervisor != null || deletedSecondarySupervisors != null ||
            deletedAgents != null || deletedCSQs != null)
        {
            SubsystemRmCm.getEventQueue().postEvent
                (new AgentTeamModifiedEvent(this,
                                            null, deletedPrimarySupervisor,
                                            null, deletedSecondarySupervisors,
                                            null, deletedAgents,
                                            null, deletedCSQs));
        }
    }

    /**
     * Replaces the team's name, settings and all member lists from a full configuration, then
     * reassigns agents: newly listed agents leave their previous team and dropped agents go to
     * defaultTeam. Returns false, changing nothing, when an existing team is updated before a
     * default team exists; otherwise returns true after posting an added or a modified team event.
     */
    public boolean update(boolean bNew,
                          String teamName, short autoAnswer, String primarySupervisor,
                            String[] secondarySupervisors,
                            String[] agents,
                            String[] csqs, boolean acdBusyOnNonAcdBusy,
                            boolean nonAcdBusyOverride, Map rsrcTable,
                            AgentTeam defaultTeam)
    {
        if(trace.isEnabled(DEBUG))
        {
            trace.debug("AgentTeam.update(): team_id = " + teamID +
                        " is " + (bNew ? "added." : "updated."));
        }

        // A freshly constructed team has empty member sets, so creating it drops no agents and
        // needs no default team.
        if(defaultTeam == null)
        {
            if(!bNew)
            {
                if(trace.isEnabled(DEBUG))
                    trace.debug("AgentTeam.update(): default team has been not defined yet.");

                return false;
            }
        }

        String oldPrimarySupervisor = null;
        String newPrimarySupervisor = null;
        Vector deletedSecondarySupervisors = new Vector();
        Vector addedSecondarySupervisors = new Vector();
        Vector deletedAgents = new Vector();
        Vector addedAgents = new Vector();
        Vector deletedCSQs = new Vector();
        Vector addedCSQs = new Vector();
        this.autoAnswer=autoAnswer;

        if(!this.teamName.equals(teamName))
        {
            this.teamName = teamName;
        }

        // The pair is recorded whenever the stored supervisor is null or differs: "s1" replaced by
        // "s2" gives old "s1" and new "s2", while an unchanged non-null value leaves both null.
        if(this.primarySupervisor == null || !this.primarySupervisor.equals(primarySupervisor))
        {
            oldPrimarySupervisor = this.primarySupervisor;
            newPrimarySupervisor = primarySupervisor;
        }
        this.primarySupervisor = primarySupervisor;



        // Each call returns a new set and fills the added and deleted vectors used below for agent
        // moves and the modified event.
        this.secondarySupervisors = constructLists(secondarySupervisors,
            this.secondarySupervisors, addedSecondarySupervisors, deletedSecondarySupervisors);

        this.agents = constructLists(agents, this.agents, addedAgents, deletedAgents);

        this.csqs = constructLists(csqs, this.csqs, addedCSQs, deletedCSQs);

        this.acdBusyOnNonAcdBusy = acdBusyOnNonAcdBusy;

        this.nonAcdBusyOverride = nonAcdBusyOverride;

        // Lookup is by member ID; IDs with no Agent in rsrcTable stay members but get no team
        // change and no resource event.
        for(int i = 0; i < addedAgents.size(); i++)
        {
            Agent agent = (Agent)rsrcTable.get(addedAgents.get(i));
            if(agent != null)
            {
                AgentTeam oldTeam = agent.getAgentTeam();
                agent.setAgentTeam(this);
                // Dropping the ID from the previous team's set keeps each agent in a single team's
                // set.
                if(oldTeam != null)
                    oldTeam.agents.remove(agent.getID());
                // The agent's numeric ID is refreshed from RsrcMgr agent data when that data
                // exists.
                AgentData ad =  RsrcMgr.instance().getAgentData(agent.getID());
                if(ad!=null) agent.setNumericID((ad.getNumericID()));
                SubsystemRmCm.getEventQueue().postEvent(
                                new RsrcModifiedEvent(agent, null));
            }
        }


        for(int i = 0; i < deletedAgents.size(); i++)
        {
            Agent agent = (Agent)rsrcTable.get(deletedAgents.get(i));
            if(agent != null)
            {
                // Dropped agents join the default team's set directly; the default team posts no
                // member event for them.
                agent.setAgentTeam(defaultTeam);
                defaultTeam.agents.add(agent.getID());
                AgentData ad =  RsrcMgr.instance().getAgentData(agent.getID());
                if(ad!=null) agent.setNumericID((ad.getNumericID()));
                SubsystemRmCm.getEventQueue().postEvent(
                                new RsrcModifiedEvent(agent, null));
            }
        }

        // A new team announces itself with one added event; an existing team posts one modified
        // event even when every diff is empty.
        if(bNew)
            SubsystemRmCm.getEventQueue().postEvent(new AgentTeamAddedEvent(this));
        else
            SubsystemRmCm.getEventQueue().
                postEvent(new AgentTeamModifiedEvent(this, newPrimarySupervisor,
                                                    oldPrimarySupervisor, addedSecondarySupervisors,
                                                    deletedSecondarySupervisors, addedAgents,
                                                    deletedAgents, addedCSQs,
                                                    deletedCSQs));

        return true;
    }

    /**
     * Moves this team's agents to defaultTeam and posts a deleted event; this team's own sets are
     * left unchanged.
     */
    public void delete(Map rsrcTable, AgentTeam defaultTeam)
    {
        if(trace.isEnabled(DEBUG))
        {
            trace.debug("AgentTeam.delete(): team_id = " + teamID);
        }

        // For the default team itself, its agents get a null team rather than being re-added to
        // the team being deleted.
        if(teamID == DEFAULT_TEAM_ID)
            defaultTeam = null;

        for(Iterator iter = agents.iterator(); iter.hasNext();)
        {
            Agent agent = (Agent)rsrcTable.get(iter.next());
            if(agent != null)
            {
                agent.setAgentTeam(defaultTeam);
                if(defaultTeam != null)
                    defaultTeam.agents.add(agent.getID());
            }
        }

        SubsystemRmCm.getEventQueue().postEvent(new AgentTeamDeletedEvent(this));
    }

    /**
     * Builds the replacement set from newArray and fills addedList and deletedList with the
     * difference from oldSet. Example: old {a, b} and new [b, c] give set {b, c}, added [c],
     * deleted [a]. A null or empty newArray returns an empty set and marks every old ID deleted.
     */
    private Set constructLists(String[] newArray, Set oldSet, Vector addedList,
                                Vector deletedList)
    {
        Set newSet = Collections.synchronizedSet(new HashSet());

        if(newArray == null || newArray.length == 0)
        {
            if(oldSet != null && oldSet.size() > 0)
            {
                deletedList.addAll(oldSet);
            }
        }
        else if(oldSet == null || oldSet.size() == 0)
        {
            // With no old set to compare against, each entry is added as given, so an ID repeated
            // in newArray appears twice in addedList but once in the set.
            if(newArray != null && newArray.length > 0)
            {
                for( int i = 0; i < newArray.length; i ++)
                {
                    addedList.add(newArray[i]);
                    newSet.add(newArray[i]);
                }
            }
        }
        else
        {
            for(int i = 0; i < newArray.length; i ++)
            {
                newSet.add(newArray[i]);
            }

            addedList.clear();
            deletedList.clear();

            // Matched IDs are removed from oldSet, so afterwards it holds exactly the deleted IDs;
            // this changes the caller's old set, which update then discards.
            for(Iterator iter = newSet.iterator(); iter.hasNext();)
            {
                Object obj = iter.next();
                if(!oldSet.contains(obj))
                    addedList.add(obj);
                else
                    oldSet.remove(obj);
            }

            for(Iterator iter = oldSet.iterator(); iter.hasNext();)
            {
                Object obj = iter.next();
                deletedList.add(obj);
            }
        }

        return newSet;
    }

	/**
	 * Auto-answer value stored by update and the setter; nothing else in this class reads it.
	 */
	public short getAutoAnswer() {
		return autoAnswer;
	}

	public void setAutoAnswer(short autoAnswer) {
		this.autoAnswer = autoAnswer;
	}
}
