/*
 * Keeps the in-memory registry of agent teams, keyed by integer team ID, and applies membership
 * and team changes to it. updateTeam creates a team the first time its ID appears and hands the
 * details to AgentTeam.update. deleteTeam tears a team down and drops it from the registry.
 * updateAgentMember and deleteMember move or remove members across teams. Every public method is
 * synchronized on the manager, and the map is itself a synchronized map. The four mutating methods
 * catch any Exception, log ACTION_ON_TEAM_FAILED and return, giving false where they return a
 * boolean, so callers get no exception from them.
 */
package com.cisco.wf.subsystems.rmcm;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;

import java.io.BufferedWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TeamMgr implements LogLevels, LogRealTimeFailures, Mnemonics
{
    /**
     * Member-type value that deleteMember passes to AgentTeam.deleteTeamMember when it removes a
     * supervisor role under mask bit 2.
     */
    public static final int RESOURCE_TYPE_SUPERVISOR = 2;

    /**
     * Maps an Integer team ID to its AgentTeam. The capacity of 20 only sizes the initial HashMap
     * and does not limit how many teams can be stored.
     */
    private Map agentTeamTable;

    private Log trace;

    /**
     * Package-private, so only classes in this package create the manager; the log given here is
     * used for all tracing and failure reports.
     */
    TeamMgr(Log trace)
    {
        this.agentTeamTable = Collections.synchronizedMap(new HashMap(20));
        this.trace = trace;
    }

    public synchronized AgentTeam getTeam(int teamID)
    {
        if (trace.isEnabled(DEBUG))
            trace.debug("TeamMgr.getTeam(): team id = " + teamID);

        // An ID that updateTeam never stored gives null rather than an exception, so callers must
        // check the result.
        Object  obj = (Object)agentTeamTable.get(new Integer(teamID));

        if (obj != null)
            return (AgentTeam)obj;
        else
            return null;
    }

    public synchronized Collection getAllTeams()
    {
        if (trace.isEnabled(DEBUG))
            trace.debug("TeamMgr.getAllTeams(): team count = " + agentTeamTable.size());

        // Returns the map's live values view rather than a copy, so later updateTeam or deleteTeam
        // calls show through it. An empty table gives null instead of an empty collection.
        if (agentTeamTable.size() > 0)
            return agentTeamTable.values();
        else
            return null;
    }

    public synchronized boolean isValidTeam(int teamID)
    {
        // Validity depends only on whether the key is present; the stored AgentTeam is not
        // inspected.
        return agentTeamTable.containsKey(new Integer(teamID));
    }

    /**
     * Moves an agent into team teamID, which must already exist. If it is missing, the thrown
     * Exception is caught below and logged, and the agent keeps its old team unchanged.
     */
    public synchronized void updateAgentMember(
                    Agent                   agent,
                    Integer[]               primarySupervisorOf,
                    Integer[]               secondarySupervisorOf,
                    int                     teamID)
    {
        try
        {
            if (trace.isEnabled(DEBUG))
            {
                StringBuffer   traceStr = new StringBuffer(
                                "TeamMgr.updateAgentMember(): agent_id = ");

                traceStr.append(agent.getID())
                    .append(" ; primarySupervisorOf ");
                if (primarySupervisorOf != null)
                {
                    for (int i = 0; i < primarySupervisorOf.length; i++)
                    {
                        traceStr.append(primarySupervisorOf[i].toString())
                                .append("; ");
                    }
                }

                traceStr.append(" secondarySupervisorOf ");
                if (secondarySupervisorOf != null)
                {
                    for (int i = 0; i < secondarySupervisorOf.length; i++)
                    {
                        traceStr.append(secondarySupervisorOf[i].toString())
                                .append("; ");
                    }
                }

                traceStr.append(" team_id = ")
                    .append(teamID);
                trace.debug(traceStr.toString());
            }


            AgentTeam   newTeam = (AgentTeam)agentTeamTable.get(new Integer(teamID));

            if (null == newTeam)
            {
                trace.log("TeamMgr.updateAgentMember(): Unable to find the team " +
                          teamID);
                throw new Exception("Unable to find the team " + teamID);
            }

            AgentTeam oldTeam = agent.getAgentTeam();

            // The old team is left alone when its ID matches teamID, so reassigning an agent to
            // its current team only repeats addTeamMember on that team. A null old team means the
            // agent had no team yet.
            if (oldTeam != null && oldTeam.getTeamID() != teamID)
            {
                oldTeam.deleteTeamMember(agent.getID(), 1);
            }

            // The agent's own link is set before the new team records the member. If addTeamMember
            // then throws, the catch logs that memory may be out of sync with the database.
            agent.setAgentTeam(newTeam);

            newTeam.addTeamMember(agent.getID(), 1);
        }
        catch (Exception e)
        {
            printStackTrace(trace, e);

            trace.log("ACTION_ON_TEAM_FAILED",
                      new Object[] { RsrcMgr.getModuleInfo(),
                                     "TeamMgr::updateAgentMember()",
                                     "Update agent team member",
                                     "failed. In memory team data may not be in-sync with DB." } );
        }

    }



    /**
     * Removes memberID according to the mask bits, and bit 1 takes priority over bit 2. For
     * example, mask 3 runs only the bit 1 branch, while mask 0, or any mask with neither bit set,
     * changes nothing.
     */
    public synchronized void deleteMember(
                    String                  memberID,
                    boolean                 bSupervisor,
                    AgentTeam               team,
                    int                     mask)
    {
        try
        {
            if (trace.isEnabled(DEBUG))
            {
                trace.debug("TeamMgr.deleteMember(): memberID = " +
                            memberID + " ; isSupervisor " + bSupervisor +
                            " ; team_id = " +
                            (team != null ? Integer.toString(team.getTeamID()) :"") +
                            " ; mask = " + mask);
            }

            // Bit 1 needs a non-null team; with a null team this call throws, and the catch block
            // logs the failure.
            if ((mask & 1) != 0)
            {
                team.deleteTeamMember(memberID, 13);

                //  also remove the supervisor from every other team
                if (bSupervisor)
                {
                    // The loop reuses the team variable and visits every team, including the one
                    // handled just above, this time passing member type 12.
                    for (Iterator iter = agentTeamTable.values().iterator();
                         iter.hasNext(); )
                    {
                        team = (AgentTeam)iter.next();
                        team.deleteTeamMember(memberID, 12);
                    }
                }
            }
            else if ((mask & 2) != 0)
            {
                // Under bit 2 with no team given, the supervisor role is removed from every team
                // in the table; with a team given, it is removed only from that team.
                if (team == null)
                {
                    for (Iterator iter = agentTeamTable.values().iterator();
                         iter.hasNext(); )
                    {
                        team = (AgentTeam)iter.next();
                        team.deleteTeamMember(memberID,
                            RESOURCE_TYPE_SUPERVISOR);
                    }
                }
                else
                {
                    team.deleteTeamMember(memberID,
                        RESOURCE_TYPE_SUPERVISOR);
                }
            }
        }
        catch (Exception e)
        {
            printStackTrace(trace, e);

            trace.log("ACTION_ON_TEAM_FAILED",
                      new Object[] { RsrcMgr.getModuleInfo(),
                                     "TeamMgr::deleteAgentMember()",
                                     "Agent in Team",
                                     "cannot be removed. In memory team data may not be in-sync with DB." } );
        }
    }

    /**
     * Returns AgentTeam.update's result, or false if any step throws.
     */
    public synchronized boolean updateTeam(
                    int                     teamID,
                    String                  teamName,
                    String                  primarySupervisor,
                    String[]                secondarySupervisors,
                    String[]                agents,
                    String[]                csqs,
                    Map                     rsrcTable)
    {
        try
        {
            if (trace.isEnabled(DEBUG))
            {
                StringBuffer            traceStr = new StringBuffer(
                                "TeamMgr.updateTeam(): teamID = ");

                traceStr.append(teamID)
                    .append(" ; teamName ")
                    .append(teamName)
                    .append(" ; primarySupervisor = ")
                    .append((primarySupervisor != null ? primarySupervisor : ""))
                    .append(" ; secondarySupervisors = ");
                if (secondarySupervisors != null)
                {
                    for (int i = 0; i < secondarySupervisors.length; i++)
                    {
                        traceStr.append(secondarySupervisors[i])
                                .append("; ");
                    }
                }

                traceStr.append(" agents = ");
                if (agents != null)
                {
                    for (int i = 0; i < agents.length; i++)
                    {
                        traceStr.append(agents[i])
                                .append("; ");
                    }
                }

                traceStr.append(" csqs = ");
                if (csqs != null)
                {
                    for (int i = 0; i < csqs.length; i++)
                    {
                        traceStr.append(csqs[i])
                                .append("; ");
                    }
                }
                trace.debug(traceStr.toString());
            }

            boolean                 bNew = false;

            AgentTeam               team = (AgentTeam)agentTeamTable.get(new Integer(teamID));

            // A new team is put into the table before update runs, so it stays stored even if
            // update then throws and this method returns false. bNew tells update that it is
            // filling a freshly created team.
            if (team == null)
            {
                bNew = true;

                team = new AgentTeam(teamID, teamName, trace);

                agentTeamTable.put(new Integer(teamID), team);
            }

            // The team stored under ID 1 is looked up on every call. It may be null, or the same
            // object as team when teamID is 1.
            return team.update(bNew,
                        teamName,
                        primarySupervisor,
                        secondarySupervisors,
                        agents,
                        csqs,
                        rsrcTable,
                        (AgentTeam)(agentTeamTable.get(new Integer(1))));
        }
        catch (Exception e)
        {
            printStackTrace(trace, e);

            trace.log("ACTION_ON_TEAM_FAILED",
                      new Object[] { RsrcMgr.getModuleInfo(),
                                     "TeamMgr::updateTeam()",
                                     "Update Team",
                                     "failed. In memory team data may not be in-sync with DB." } );
            return false;
        }

    }


    /**
     * Returns true when the team was deleted and also when teamID was unknown. Only an exception
     * gives false; if AgentTeam.delete throws, the remove call is skipped and the team stays
     * registered.
     */
    public synchronized boolean deleteTeam(
                    int                     teamID,
                    Map                     rsrcTable)
    {
        try
        {
            if (trace.isEnabled(DEBUG))
            {
                trace.debug("TeamMgr.deleteTeam(): teamID = " + teamID);
            }

            AgentTeam               team = (AgentTeam)agentTeamTable.get(new Integer(teamID));

            if (team != null)
            {
                // As in updateTeam, the team stored under ID 1 is passed along, or null if there
                // is none.
                team.delete(rsrcTable, (AgentTeam)(agentTeamTable.get(
                                    new Integer(1))));

                agentTeamTable.remove(new Integer(teamID));
            }

            return true;
        }
        catch (Exception e)
        {
            printStackTrace(trace, e);

            trace.log("ACTION_ON_TEAM_FAILED",
                      new Object[] { RsrcMgr.getModuleInfo(),
                                     "TeamMgr::deleteTeam()",
                                     "Delete Team",
                                     "failed. In memory team data may not be in-sync with DB." } );
            return false;
        }
    }

    /**
     * Renders the stack trace into a string and writes it only at DEBUG level. The explicit flush
     * moves the BufferedWriter's contents into the StringWriter before toString reads it. The
     * trace is rendered even when DEBUG is off.
     */
    private static void printStackTrace(Log trace, Exception t)
    {
        StringWriter debugWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(new BufferedWriter(debugWriter), true);
        t.printStackTrace(printWriter);
        printWriter.flush();
        if (trace.isEnabled(DEBUG))
            trace.debug(debugWriter.toString());
    }

}
