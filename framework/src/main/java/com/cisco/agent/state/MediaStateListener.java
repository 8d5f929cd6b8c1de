package com.cisco.agent.state;

/**
 * Told when an agent's state on some medium changed, so that it can check again whether the
 * agent may be offered work on its own medium.
 */
public interface MediaStateListener {
    void mediaStateUpdated(String agentId);
}
