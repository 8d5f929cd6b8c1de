package com.cisco.agent.state;

/**
 * Media an agent works on and the common states an agent has on each medium.
 */
public final class Constants {
    private Constants() {
    }

    public enum Media {
        VOICE, CHAT, EMAIL
    }

    public enum AgentMediaState {
        UNKNOWN, UNAVAILABLE, AVAILABLE, ALLOCATED, INSESSION
    }
}
