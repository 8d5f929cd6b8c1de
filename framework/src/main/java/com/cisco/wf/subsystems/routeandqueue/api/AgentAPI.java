package com.cisco.wf.subsystems.routeandqueue.api;

/**
 * The agent side of the route-and-queue (non-voice routing) API.
 */
public interface AgentAPI {
}
