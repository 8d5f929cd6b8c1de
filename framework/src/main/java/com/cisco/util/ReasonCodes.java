package com.cisco.util;

/**
 * The reason codes of agent state changes, implemented by the agent. No code of the program
 * reads a member of it, so it declares none.
 */
public interface ReasonCodes {
}
