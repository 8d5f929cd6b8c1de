/*
 * Keeps the in-memory set of agent teams, keyed by team id, and applies team, membership and
 * supervisor changes to them. Every public method is synchronized on the manager, so lookups and
 * changes run one at a time, and the map itself is also wrapped as a synchronized map. Changes
 * come in two kinds. updateTeam and deleteTeam create, refresh or drop AgentTeam entries and hand
 * the team with id 1 to AgentTeam. The member calls move agents between teams or remove members
 * and supervisors. Failures in the changing methods are caught, traced at DEBUG and logged as
 * ACTION_ON_TEAM_FAILED instead of reaching the caller.
 */
package com.cisco.wf.subsystems.rmcm;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;

import java.io.BufferedWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TeamMgr
    implements LogLevels, LogRealTimeFailures, Mnemonics
{
    // data members
    private Log trace;

    /**
     * Maps Integer team ids to AgentTeam objects; the int ids passed to get, put and containsKey
     * are autoboxed to Integer, so they match the stored keys.
     */
    private Map agentTeamTable;

    public static final int RESOURCE_TYPE_SUPERVISOR = 2;

    TeamMgr(Log trace)
    {
        // The initial capacity of 20 only sizes the table, and more teams are added as usual. The
        // synchronized wrapper guards single calls, while the synchronized methods guard
        // multi-step sequences such as the loops over all teams.
        agentTeamTable = Collections.synchronizedMap(new HashMap(20));

        this.trace = trace;
    }

    // return the AgentTeam reference associated with the team id
    synchronized public AgentTeam getTeam(int teamID)
    {
        if (trace.isEnabled(DEBUG))
            trace
                .debug("TeamMgr.getTeam(): team id = "
                       + teamID);

        Object obj = agentTeamTable.get(teamID);
        if (obj != null)
        {
            return (AgentTeam) obj;
        }
        // An unknown id gives null, so callers check the result or call isValidTeam first.
        return null;
    }

    // return the list of the team objects
    synchronized public Collection getAllTeams()
    {
        if (trace.isEnabled(DEBUG))
            trace.debug("TeamMgr.getAllTeams(): team count = "
                        + agentTeamTable.size());

        if (agentTeamTable.size() > 0)
        {
            // This is a copy of the map's values taken under the manager lock. Teams added or
            // removed later do not show through it.
            return new ArrayList(agentTeamTable.values());
        }
        // An empty table yields null rather than an empty collection, so callers test for null
        // before iterating.
        return null;
    }

    // determines if a given team id is a known team
    synchronized public boolean isValidTeam(int teamID)
    {
        return agentTeamTable.containsKey(teamID);
    }

    synchronized public void updateAgentMember(Agent agent,
                                               Integer[] primarySupervisorOf,
                                               Integer[] secondarySupervisorOf,
                                               int teamID)
    {
        try
        {
            if (trace.isEnabled(DEBUG))
            {
                StringBuffer traceStr =
                    new StringBuffer("TeamMgr.updateAgentMember(): agent_id = ");
                traceStr.append(agent.getID()).append(" ; primarySupervisorOf ");

                if (primarySupervisorOf != null)
                {
                    for (int i = 0; i < primarySupervisorOf.length; i++)
                    {
                        traceStr.append(primarySupervisorOf[i].toString()).append("; ");
                    }
                }

                traceStr.append(" secondarySupervisorOf ");

                if (secondarySupervisorOf != null)
                {
                    for (int i = 0; i < secondarySupervisorOf.length; i++)
                    {
                        traceStr.append(secondarySupervisorOf[i].toString()).append(
                                                                                    "; ");
                    }
                }

                traceStr.append(" team_id = ").append(teamID);

                trace.debug(traceStr.toString());
            }

            // The target team must already exist, as created by updateTeam. A missing team throws
            // here and is handled by the catch below, which leaves the agent's team unchanged.
            AgentTeam newTeam = (AgentTeam) agentTeamTable.get(teamID);

            if (null == newTeam)
            {
                trace
                    .log("TeamMgr.updateAgentMember(): Unable to find the team "
                         + teamID);

                throw new Exception("Unable to find the team " + teamID);
            }

            // If Agent was in some other team already we need to
            // remove Agent from team table (agent's membership in one
            // AND only one team)
            AgentTeam oldTeam = agent.getAgentTeam();
            // Only a different team counts as a move. For example, an agent in team 5 updated to
            // team 7 is removed from team 5 with code 1 and then added to team 7, while an update
            // to team 5 skips the removal.
            if (oldTeam != null && oldTeam.getTeamID() != teamID)
                oldTeam.deleteTeamMember(agent.getID(),
                                         1);
            
            // The agent's team reference is set before the membership is added. If addTeamMember
            // throws, the agent already points at the new team and the catch below logs the
            // failure.
            agent.setAgentTeam(newTeam);
            newTeam.addTeamMember(agent.getID(), 1);
            

        }
        catch (Exception e)
        {
            printStackTrace(trace, e);
            // Logged for every caught exception, including the missing-team case, with the module
            // info, method name, action and outcome text as message arguments.
            trace.log("ACTION_ON_TEAM_FAILED",
                      new Object[] { RsrcMgr.getModuleInfo(),
                                    "TeamMgr::updateAgentMember()",
                                    "Update agent team member", "failed. In memory team data "
                                                               + "may not be in-sync with DB." });
        }
    }

    /*
     * Removes a member from teams, as selected by mask.
     *
     * If bit 0x1 is set, the member is removed from the given team; if the member
     * is also a supervisor, the supervisor roles are removed from all the teams.
     *
     * Otherwise, if bit 0x2 is set, the primary supervisor role is removed from the
     * given team, or from all the teams when no team is given.
     */
    synchronized public void deleteMember(String memberID, 
                                          boolean bSupervisor, 
                                          AgentTeam team, 
                                          int mask)
    {
        try
        {
            if (trace.isEnabled(DEBUG))
            {
                trace.debug("TeamMgr.deleteMember(): memberID = "
                            + memberID
                            + " ; isSupervisor "
                            + bSupervisor
                            + " ; team_id = "
                            + (team != null ? Integer.toString(team.getTeamID()) : "")
                            + " ; mask = " + mask);
            }

            // Bit 0x1 takes precedence over bit 0x2: a mask of 3 takes this branch only, and a
            // mask with neither bit set does nothing. The team must be non-null here, or the call
            // throws and the catch logs the failure.
            if ((mask & 1) != 0)
            {
                // delete agent as a member of the team given the teamID
                team.deleteTeamMember(memberID, 13);
                if (bSupervisor)
                {
                    // delete member as a supervisor from all the teams
                    Iterator iter = agentTeamTable.values().iterator();
                    while (iter.hasNext())
                    {
                        // The team parameter is reused as the loop variable, so the loop reaches
                        // every registered team, including the one given.
                        team = (AgentTeam)iter.next();
                        team.deleteTeamMember(memberID, 12);
                    }
                }
            }
            else if ((mask & 2) != 0)
            {
                if (team == null)
                {
                    // delete the supervisor from all the teams
                    Iterator iter = agentTeamTable.values().iterator();
                    while (iter.hasNext())
                    {
                        team = (AgentTeam) iter.next();
                        team.deleteTeamMember(memberID, 2);
                    }
                }
                else
                {
                    team.deleteTeamMember(memberID, 2);
                }
            }

        }
        catch (Exception e)
        {
            printStackTrace(trace, e);
            trace.log("ACTION_ON_TEAM_FAILED",
                      new Object[] { RsrcMgr.getModuleInfo(),
                                    "TeamMgr::deleteAgentMember()",
                                    "Agent in Team", "cannot be removed. In memory team "
                                                     + "data may not be in-sync with DB." });
        }
    }

    synchronized public boolean updateTeam(int teamID,
                                           String teamName,
                                           String primarySupervisor,
                                           String[] secondarySupervisors,
                                           String[] agents,
                                           String[] csqs,
                                           short autoAnswer,
                                           boolean acdBusyOnNonAcdBusy,
                                           boolean nonAcdBusyOverride,
                                           Map rsrcTable)
    {
        try
        {
            if (trace.isEnabled(DEBUG))
            {
                StringBuffer traceStr =
                    new StringBuffer("TeamMgr.updateTeam(): teamID = ");

                traceStr.append(teamID)
                    .append(" ; teamName ")
                    .append(teamName)
                    .append(" ; primarySupervisor = ")
                    .append(primarySupervisor!=null ? primarySupervisor : "")
                    .append(" ; secondarySupervisors = ")
                    .append(" ; acdBusyOnNonAcdBusy ")
                    .append(acdBusyOnNonAcdBusy)
                    .append(" ; nonAcdBusyOverride ")
                    .append(nonAcdBusyOverride);

                if (secondarySupervisors != null)
                {
                    for (int i = 0; i < secondarySupervisors.length; i++)
                    {
                        traceStr.append(secondarySupervisors[i]).append("; ");
                    }
                }

                traceStr.append(" agents = ");

                if (agents != null)
                {
                    for (int i = 0; i < agents.length; i++)
                    {
                        traceStr.append(agents[i]).append("; ");
                    }
                }

                traceStr.append(" csqs = ");

                if (csqs != null)
                {

                    for (int i = 0; i < csqs.length; i++)
                    {
                        traceStr.append(csqs[i]).append("; ");
                    }
                }

                trace.debug(traceStr.toString());
            }

            boolean bNew = false;

            AgentTeam team = (AgentTeam) agentTeamTable.get(teamID);

            // A missing team is created and put in the table before update runs, so it stays
            // registered whether update succeeds, returns false or throws. bNew tells update that
            // it is filling a fresh team.
            if (team == null)
            {
                bNew = true;

                team = new AgentTeam(teamID, teamName, trace);

                agentTeamTable.put(teamID, team);
            }

            // The team with id 1 is fetched on each call and passed along. It is null when no team
            // 1 is registered, and when teamID is 1 it is the team being updated. The result of
            // update is returned unchanged.
            return team.update(bNew, teamName, autoAnswer, primarySupervisor,
                               secondarySupervisors, agents, csqs,
                               acdBusyOnNonAcdBusy, nonAcdBusyOverride, rsrcTable,
                               (AgentTeam)agentTeamTable.get(1));
        }
        catch (Exception e)
        {
            printStackTrace(trace, e);
            trace.log("ACTION_ON_TEAM_FAILED",
                      new Object[] { RsrcMgr.getModuleInfo(),
                                    "TeamMgr::updateTeam()", "Update Team",
                                    "failed. In memory team data may not be " +
                                    "in-sync with DB." });
            return false;
        }
    }

    synchronized public boolean deleteTeam(int teamID, Map rsrcTable)
    {
        try
        {
            if (trace.isEnabled(DEBUG))
            {
                trace.debug("TeamMgr.deleteTeam(): teamID = " + teamID);
            }

            AgentTeam team = (AgentTeam) agentTeamTable.get(teamID);

            // An unknown id is not an error: nothing changes and true is still returned.
            if (team != null)
            {
                team.delete(rsrcTable,
                            (AgentTeam)agentTeamTable.get(1));
                // The entry is removed only after delete returns, so if delete throws, the team
                // stays in the table and false is returned.
                agentTeamTable.remove(Integer.valueOf(teamID));
            }

            return true;
        }
        catch (Exception e)
        {
            printStackTrace(trace, e);
            trace.log("ACTION_ON_TEAM_FAILED",
                      new Object[] { RsrcMgr.getModuleInfo(),
                                    "TeamMgr::deleteTeam()", "Delete Team",
                                    "failed. In memory team data may not be in-sync " +
                                    "with DB." });

            return false;
        }
    }

    // Log the exception stack trace into system log file
    private static void printStackTrace(Log trace, Exception t)
    {
        // The stack trace is always rendered into a string, but it is written only when DEBUG is
        // enabled.
        StringWriter debugWriter = new StringWriter();

        PrintWriter printWriter = new PrintWriter(new BufferedWriter(
                                                                     debugWriter), true);
        t.printStackTrace(printWriter);
        // Flushing pushes the BufferedWriter's buffered text into the StringWriter before toString
        // reads it.
        printWriter.flush();

        if (trace.isEnabled(DEBUG))
        {
            trace.debug(debugWriter.toString());
        }

    }
}
