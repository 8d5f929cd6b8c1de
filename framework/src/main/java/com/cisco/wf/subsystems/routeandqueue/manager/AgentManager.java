package com.cisco.wf.subsystems.routeandqueue.manager;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The agents known to the route-and-queue (non-voice routing) side, by agent id. Nothing in this
 * tree registers one, so every agent counts as a voice agent.
 */
public final class AgentManager
{
    private static final AgentManager INSTANCE = new AgentManager();

    private final Set<String> agents = ConcurrentHashMap.newKeySet();

    private AgentManager()
    {
    }

    public static AgentManager getInstance()
    {
        return INSTANCE;
    }

    /** True if the agent is one of the route-and-queue side's (a non-voice agent). */
    public boolean isValidAgent(final String agentId)
    {
        return agentId != null && agents.contains(agentId);
    }
}
