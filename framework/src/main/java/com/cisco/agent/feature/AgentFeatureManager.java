package com.cisco.agent.feature;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.cisco.smartlicense.CampaignCSQMapper;
import com.google.common.base.Optional;

/**
 * Counts the logged-in agents against the seat limit that the licence sets, and which of them
 * use premium features (an agent that also works non-voice contacts, or is in a CSQ of an
 * outbound campaign) or standard ones. The
 * premium and standard figures are the highest counts seen since the last reset.
 */
public enum AgentFeatureManager {
    INSTANCE;

    /** Logged-in agent -> uses premium features. */
    private final Map<String, Boolean> loggedIn = new HashMap<String, Boolean>();
    private short maxAllowedLoggedInAgents;
    private short maxPremium;
    private short maxStandard;

    public static AgentFeatureManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setMaxAllowedLoggedInAgents(short max) {
        maxAllowedLoggedInAgents = max;
    }

    public synchronized short getMaxAllowedLoggedInAgents() {
        return maxAllowedLoggedInAgents;
    }

    public synchronized int getNumCurrLoggedInAgents() {
        return loggedIn.size();
    }

    /**
     * Logs an agent in (false when that would pass the seat limit) or out (always true), and
     * counts its features.
     */
    public synchronized boolean checkAndComputeLicenseUsage(String agentId, boolean isLoggedIn,
            boolean isNonVoiceAgent, boolean isSupervisor, Optional<List<Integer>> csqIds) {
        if (!isLoggedIn) {
            loggedIn.remove(agentId);
            return true;
        }
        if (!loggedIn.containsKey(agentId) && loggedIn.size() >= maxAllowedLoggedInAgents) {
            return false;
        }
        recomputeLicUsage(agentId, true, isNonVoiceAgent, isSupervisor, csqIds);
        return true;
    }

    /** Counts again the features of a logged-in agent. */
    public synchronized void recomputeLicUsage(String agentId, boolean isLoggedIn, boolean isNonVoiceAgent,
            boolean isSupervisor, Optional<List<Integer>> csqIds) {
        if (!isLoggedIn) {
            loggedIn.remove(agentId);
            return;
        }
        loggedIn.put(agentId, isNonVoiceAgent
                || (csqIds.isPresent() && CampaignCSQMapper.INSTANCE.isCampaignCSQ(csqIds.get())));
        updatePeaks();
    }

    public synchronized short getNumPremiumAgents() {
        return maxPremium;
    }

    public synchronized short getNumStandardAgents() {
        return maxStandard;
    }

    /** Starts a new period: the peaks restart from the agents logged in now. */
    public synchronized void resetCountersAndUpdateFeatureMapping() {
        maxPremium = 0;
        maxStandard = 0;
        updatePeaks();
    }

    public synchronized Set<String> getAllLoggedInAgents() {
        return Collections.unmodifiableSet(new HashSet<String>(loggedIn.keySet()));
    }

    private void updatePeaks() {
        short premium = 0;
        for (boolean p : loggedIn.values()) {
            if (p) {
                premium++;
            }
        }
        maxPremium = (short) Math.max(maxPremium, premium);
        maxStandard = (short) Math.max(maxStandard, loggedIn.size() - premium);
    }
}
