package com.cisco.agent.state.mgr;

import com.cisco.agent.state.Constants.AgentMediaState;
import com.cisco.agent.state.Constants.Media;
import com.cisco.agent.state.MediaStateListener;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps, for each logged-in agent, its state on every medium. An agent can be offered work on a
 * medium only while it is not allocated or in session on another one. The listeners (the voice
 * resource manager) are told when an agent's voice state changes (a ready agent is then offered
 * to its CSQs) and when it becomes busy or free on a non-voice medium.
 */
public final class AgentStateManager {
    private static final AgentStateManager INSTANCE = new AgentStateManager();

    private final Map<String, Map<Media, AgentMediaState>> agents =
            new ConcurrentHashMap<String, Map<Media, AgentMediaState>>();
    private final CopyOnWriteArrayList<MediaStateListener> listeners =
            new CopyOnWriteArrayList<MediaStateListener>();

    private AgentStateManager() {
    }

    public static AgentStateManager getInstance() {
        return INSTANCE;
    }

    public void addMediaStateListener(MediaStateListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void login(String agentId) {
        agents.putIfAbsent(agentId, new EnumMap<Media, AgentMediaState>(Media.class));
    }

    public void logout(String agentId) {
        remove(agentId);
    }

    public void deleteAgent(String agentId) {
        remove(agentId);
    }

    private void remove(String agentId) {
        agents.remove(agentId);
    }

    /** Sets the agent's state on the medium; false when the agent is not logged in. */
    public boolean changeState(String agentId, AgentMediaState state, Media media) {
        Map<Media, AgentMediaState> states = agents.get(agentId);
        if (states == null) {
            return false;
        }
        AgentMediaState old;
        synchronized (states) {
            old = states.put(media, state);
        }
        if (media == Media.VOICE ? old != state : isBusy(old) != isBusy(state)) {
            notifyListeners(agentId);
        }
        return true;
    }

    /** True when the agent is logged in and not allocated or in session on another medium. */
    public boolean canOffer(String agentId, Media media) {
        Map<Media, AgentMediaState> states = agents.get(agentId);
        if (states == null) {
            return false;
        }
        synchronized (states) {
            return busyMedium(states, media) == null;
        }
    }

    private static Media busyMedium(Map<Media, AgentMediaState> states, Media except) {
        for (Map.Entry<Media, AgentMediaState> e : states.entrySet()) {
            if (e.getKey() != except && isBusy(e.getValue())) {
                return e.getKey();
            }
        }
        return null;
    }

    private static boolean isBusy(AgentMediaState state) {
        return state == AgentMediaState.ALLOCATED || state == AgentMediaState.INSESSION;
    }

    private void notifyListeners(String agentId) {
        for (MediaStateListener l : listeners) {
            l.mediaStateUpdated(agentId);
        }
    }
}
