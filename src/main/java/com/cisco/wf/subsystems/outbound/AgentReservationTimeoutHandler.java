/*
 * Callback contract that takes a campaign id and an agent id for reservation timeouts.
 */
package com.cisco.wf.subsystems.outbound;

public interface AgentReservationTimeoutHandler
{

  public void handleAgentReservationTimeout(int campID, String agentId);

}
