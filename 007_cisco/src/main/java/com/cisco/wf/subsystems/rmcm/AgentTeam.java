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

/**
 * Holds one team's membership as string IDs: agents, CSQs, one primary supervisor and a set of
 * secondary supervisors. Every change that alters membership posts an event on the RmCm event
 * queue.
 */
public class AgentTeam implements LogLevels, LogRealTimeFailures, Mnemonics
{
    /** Agent team ID for default agent team */
    public static final int DEFAULT_TEAM_ID = 1;
    private int teamID = -1;
    private String teamName = "";
    /**
     * These sets are synchronized, but update() swaps in new sets built by constructLists(), so a
     * reference taken earlier can go stale.
     */
    private Set agents = Collections.synchronizedSet(new HashSet());
    /**
     * Null means the team has no primary supervisor.
     */
    private String primarySupervisor = null;
    private Set secondarySupervisors = Collections.synchronizedSet(new HashSet());
    private Set csqs = Collections.synchronizedSet(new HashSet());

    private Log trace;

    // Types of team member
    public static final int TEAM_MEMBER_AGENT_MASK              = 0x01;
    public static final int TEAM_MEMBER_CSQ_MASK                = 0x02;
    public static final int TEAM_PRIMARY_SUPERVISOR_MASK       = 0x04;
    public static final int TEAM_SECONDARY_SUPERVISOR_MASK     = 0x08;

    /**
     * Constructor of an Team object.
     */
    public AgentTeam(int teamID, String teamName, Log trace)
    {
        super();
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
     * returns an array of agent IDs.
     */
    public Object[] getAgents()
    {
        return agents.toArray();
    }

    public String getPrimarySupervisor()
    {
        return primarySupervisor;
    }

    /**
     * returns an array of secondary supervisors IDs.
     */
    public Object[] getSecondarySupervisors()
    {
        return secondarySupervisors.toArray();
    }

    /**
     * returns an array of CSQ IDs.
     */
    public Object[] getCSQs()
    {
        return csqs.toArray();
    }

    /**
     * Add a team member, and post AgentTeamModifiedEvent
     */
    public void addTeamMember(String memberID, int memberType)
    {
        if (trace.isEnabled(DEBUG))
        {
            trace.debug("AgentTeam.addTeamMember(): memberID = " + memberID + " ; memberType " + memberType + " ; team_id = " + teamID);
        }

        // A null ID is ignored silently and posts no event.
        if (memberID == null)
        {
            return;
        }

        // what has changed for this team?
        String newPrimarySupervisor = null;
        String oldPrimarySupervisor = null;
        Vector addedSecondarySupervisors = null;
        Vector addedAgents = null;
        Vector addedCSQs = null;

        // Each mask is handled on its own. A bit whose member is already present adds nothing, so
        // adding a duplicate posts no event.
        if ((0 != (memberType & TEAM_MEMBER_AGENT_MASK)) && !agents.contains(memberID))
        {
            addedAgents = new Vector(1);
            addedAgents.add(memberID);
            agents.add(memberID);
        }
        if ((0 != (memberType & TEAM_MEMBER_CSQ_MASK)) && !csqs.contains(memberID))
        {
            addedCSQs = new Vector(1);
            addedCSQs.add(memberID);
            csqs.add(memberID);
        }

        // Setting a new primary supervisor replaces the old one, which is reported as the old
        // value in the event.
        if ((0 != (memberType & TEAM_PRIMARY_SUPERVISOR_MASK)) && !memberID.equals(primarySupervisor))
        {
            newPrimarySupervisor = memberID;
            oldPrimarySupervisor = primarySupervisor;
            primarySupervisor = memberID;
        }
        if ((0 != (memberType & TEAM_SECONDARY_SUPERVISOR_MASK)) && !secondarySupervisors.contains(memberID))
        {
            addedSecondarySupervisors = new Vector(1);
            addedSecondarySupervisors.add(memberID);
            secondarySupervisors.add(memberID);
        }

        // Posts only when something changed. The delete slots of the event are passed as null, and
        // only the lists that gained a member are non-null.
        if ((newPrimarySupervisor != null) ||
            (addedSecondarySupervisors != null) ||
            (addedAgents != null) ||
            (addedCSQs != null))
        {
            SubsystemRmCm.getEventQueue().postEvent(
                new AgentTeamModifiedEvent(
                this, newPrimarySupervisor, oldPrimarySupervisor, addedSecondarySupervisors,
                null, addedAgents, null, addedCSQs, null));
        }
    }

    /**
     * Delete a team member, and post AgentTeamModifiedEvent
     */
    public void deleteTeamMember(String memberID, int memberType)
    {
        // Mirrors addTeamMember(): for each mask bit, remove the member if present, then post one
        // event naming only what was removed.
        if (trace.isEnabled(DEBUG))
        {
            trace.debug("AgentTeam.deleteTeamMember(): memberID = " + memberID + " ; memberType " + memberType + " ; team_id = " + teamID);
        }

        // what has changed for this team?
        String deletedPrimarySupervisor = null;
        Vector deletedSecondarySupervisors = null;
        Vector deletedAgents = null;
        Vector deletedCSQs = null;

        if ((0 != (memberType & TEAM_MEMBER_AGENT_MASK)) && agents.contains(memberID))
        {
            agents.remove(memberID);
            deletedAgents = new Vector(1);
            deletedAgents.add(memberID);
        }
        if ((0 != (memberType & TEAM_MEMBER_CSQ_MASK)) && csqs.contains(memberID))
        {
            csqs.remove(memberID);
            deletedCSQs = new Vector(1);
            deletedCSQs.add(memberID);
        }

        // The primary supervisor is cleared only when the given ID is the current one. Any other
        // ID leaves it as it is.
        if ((0 != (memberType & TEAM_PRIMARY_SUPERVISOR_MASK)) && memberID.equals(primarySupervisor))
        {
            primarySupervisor = null;
            deletedPrimarySupervisor = memberID;
        }
        if ((0 != (memberType & TEAM_SECONDARY_SUPERVISOR_MASK)) && secondarySupervisors.contains(memberID))
        {
            secondarySupervisors.remove(memberID);
            deletedSecondarySupervisors = new Vector(1);
            deletedSecondarySupervisors.add(memberID);
        }

        // No event is posted when nothing matched. The add slots of the event are passed as null.
        if ((deletedPrimarySupervisor != null) ||
            (deletedSecondarySupervisors != null) ||
            (deletedAgents != null) ||
            (deletedCSQs != null))
        {
            SubsystemRmCm.getEventQueue().postEvent(
                new AgentTeamModifiedEvent(
                this, null, deletedPrimarySupervisor, null, deletedSecondarySupervisors,
                null, deletedAgents, null, deletedCSQs));
        }
    }

    /**
     * Update this team.
     */
    public boolean update(boolean bNew, String teamName,
        String primarySupervisor, String[] secondarySupervisors,
        String[] agents, String[] csqs, Map rsrcTable,
        AgentTeam defaultTeam)
    {
        // Replaces the whole membership with the given arrays and posts either an added or a
        // modified event. Agents that join are taken from their previous team, and agents that
        // leave go to defaultTeam. Returns false only for an existing team when defaultTeam is
        // null; nothing is changed in that case.
        if (trace.isEnabled(DEBUG))
        {
            trace.debug("AgentTeam.update(): team_id = " + teamID + " is " + (bNew ? "added." : "updated."));
        }

        if ((defaultTeam == null) && (!bNew))
        {
            if (trace.isEnabled(DEBUG))
            {
                trace.debug("AgentTeam.update(): default team has been not defined yet.");
            }
            // It is possible that AgentTeams are added into Container
            // before default team is added. => Information about existing
            // agents and CSQs is useless. Ignore this AgentTeam.
            return false;
        }

        // what has changed for this team?
        String deletedPrimarySupervisor = null;
        String newPrimarySupervisor = null;
        // These lists are filled by constructLists(). For a new team the old sets are empty, so
        // the deleted lists stay empty and defaultTeam is never used.
        Vector deletedSecondarySupervisors = new Vector();
        Vector addedSecondarySupervisors = new Vector();
        Vector deletedAgents = new Vector();
        Vector addedAgents = new Vector();
        Vector deletedCSQs = new Vector();
        Vector addedCSQs = new Vector();

        // A rename is not listed in the event. For an existing team, the modified event is posted
        // on every call, even when nothing changed.
        if (!this.teamName.equals(teamName))
        {
            this.teamName = teamName;
        }
        // When the old and new primary are both null, both reported values stay null.
        if (this.primarySupervisor == null || !this.primarySupervisor.equals(primarySupervisor))
        {
            deletedPrimarySupervisor = this.primarySupervisor;
            newPrimarySupervisor = primarySupervisor;
        }
        this.primarySupervisor = primarySupervisor;
        // Each call fills its added and deleted lists and empties the common members out of the
        // old set. The old set is then dropped and replaced by the returned one.
        this.secondarySupervisors = constructLists(secondarySupervisors, this.secondarySupervisors,
            addedSecondarySupervisors, deletedSecondarySupervisors);

        this.agents = constructLists(agents, this.agents, addedAgents, deletedAgents);
        this.csqs = constructLists(csqs, this.csqs, addedCSQs, deletedCSQs);

        // Process agent
        for (int i = 0; i < addedAgents.size(); i++)
        {
            // (1) Find each new agent from the rsrcTable, and change that agent's team pointer to this team
            // and remove it from the default team, because only the default team is allowed to
            // contain agents which are not assigned to any team.
            Agent agent = (Agent)rsrcTable.get(addedAgents.get(i));
            if (agent != null)
            {
                AgentTeam oldTeam = agent.getAgentTeam();
                agent.setAgentTeam(this);
                // The agent's ID is removed directly from the previous team's set, which keeps
                // each agent in one team's set at a time.
                if (oldTeam != null)
                {
                    oldTeam.agents.remove(agent.getID());
                }

                // Set agent classic ID.
                AgentData ad = RsrcMgr.instance().getAgentData(agent.getID());
                if (ad != null)
                {
                    agent.setNumericID(ad.getNumericID());
                }

                // post RsrcModifiedEvent for the agent
                SubsystemRmCm.getEventQueue().postEvent(
                new RsrcModifiedEvent(agent, null));
            }
        }

        // Move deleted agents to default team and post RsrcModifiedEvent for them.
        // Default team is guaranteed to be not null.
        for (int i = 0; i < deletedAgents.size(); i++)
        {
            // (2) Find each deleted agent from the rsrcTable. Set agent's team pointer to the default team.
            // Add the agent to the default team.
            Agent agent = (Agent)rsrcTable.get(deletedAgents.get(i));

            if (agent != null)
            {
                agent.setAgentTeam(defaultTeam);
                // Agents that leave this team go back to the default team's set, which holds
                // agents not assigned to any other team.
                defaultTeam.agents.add(agent.getID());

                // Set agent classic ID.
                AgentData ad = RsrcMgr.instance().getAgentData(agent.getID());
                if (ad != null)
                {
                    agent.setNumericID(ad.getNumericID());
                }

                // post RsrcModifiedEvent for the agent
                SubsystemRmCm.getEventQueue().postEvent(
                new RsrcModifiedEvent(agent, null));
            }
        }

        // Post AgentTeamAddedEvent or AgentTeamModifiedEvent for this team
        if (bNew)
        {
            // Post AgentTeamAddedEvent
            SubsystemRmCm.getEventQueue().postEvent(
                new AgentTeamAddedEvent(this));
        }
        else
        {
            // Post AgentTeamModifiedEvent
            SubsystemRmCm.getEventQueue().postEvent(
                new AgentTeamModifiedEvent(
                this, newPrimarySupervisor, deletedPrimarySupervisor, addedSecondarySupervisors,
                deletedSecondarySupervisors, addedAgents, deletedAgents, addedCSQs, deletedCSQs));
        }

        return true;
    }// end update

    /**
     * Delete this team.
     */
    public void delete(Map rsrcTable, AgentTeam defaultTeam)
    {
        if (trace.isEnabled(DEBUG))
        {
            trace.debug("AgentTeam.delete(): team_id = " + teamID);
        }

        // Deleting the default team leaves its agents without a team.
        if (teamID == DEFAULT_TEAM_ID)
        {
            defaultTeam = null;
        }

        // Find each agent from the rsrcTable, and change that agent's AgentTeam to default.
        Iterator iter = agents.iterator();
        while (iter.hasNext())
        {
            // Agents with no entry in rsrcTable are skipped. This team's own agents set is not
            // cleared here.
            Agent agent = (Agent)rsrcTable.get(iter.next());
            if (agent != null)
            {
                agent.setAgentTeam(defaultTeam);

                // For default team itself, no need to add to the agent list.
                if (defaultTeam != null)
                {
                    defaultTeam.agents.add(agent.getID());
                }
            }
        }

        // Post AgentTeamDeletedEvent
        SubsystemRmCm.getEventQueue().postEvent(
            new AgentTeamDeletedEvent(this));
    }

    /**
     * Constructs two new lists for old set (with old list) and new set (with new array).
     * @param newArray String[] The new array in new team definition
     * @param oldSet Set The old set in old team definition
     * @param addedList Vector The added list which keeps in the new array but not in old set
     * @param deletedList Vector The deleted list which keeps in old set but not in new array.
     */
    private Set constructLists(String[] newArray, Set oldSet, Vector addedList, Vector deletedList)
    {
        // Returns a new set built from newArray. addedList and deletedList are filled from the
        // difference. Example: old {a,b,c} and new [b,c,d] give added [d] and deleted [a].
        Set newSet = Collections.synchronizedSet(new HashSet());
        // An empty or null array deletes every old member. Example: old {a,b} and new [] give
        // deleted [a,b].
        if ((newArray == null || newArray.length == 0))
        {
            if (oldSet != null && oldSet.size() != 0)
            {
                // All elements in old set are deleted
                deletedList.addAll(oldSet);
            }
            return newSet;
        }

        // With no old members, every array entry is added. Duplicates in the array appear twice in
        // addedList but only once in the set.
        if ((oldSet == null || oldSet.size() == 0))
        {
            if (newArray != null && newArray.length > 0)
            {
                // All elements in array are added
                for (int i = 0; i < newArray.length; i++)
                {
                    addedList.add(newArray[i]);
                    newSet.add(newArray[i]);
                }
            }
            return newSet;
        }

        // Both new array and old set has elements
        for (int i = 0; i < newArray.length; i++)
        {
            // Duplicates in the array collapse here, so each added ID is listed once.
            newSet.add(newArray[i]);
        }

        // Only this branch clears the lists. The earlier branches append, which works because
        // update() passes empty vectors.
        addedList.clear();
        deletedList.clear();

        Iterator iter = newSet.iterator();
        while (iter.hasNext())
        {
            Object obj = iter.next();
            if (!oldSet.contains(obj))
            {
                addedList.add(obj);
            }
            else
            {
                // This mutates the caller's oldSet, so what remains afterwards is exactly the
                // deleted members.
                oldSet.remove(obj); // minus the common elements. don't care
            }
        }

        // Deleted ones are those which are in oldSet but not in array
        iter = oldSet.iterator();
        while (iter.hasNext())
        {
            Object obj = iter.next();
            deletedList.add(obj);
        }

        return newSet;
    }
}
