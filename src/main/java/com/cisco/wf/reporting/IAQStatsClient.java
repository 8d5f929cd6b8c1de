/*
 * Implementors compare their statistics with another client's through hasSameStats.
 */
package com.cisco.wf.reporting;

public interface IAQStatsClient {
  public <T extends IAQStatsClient> boolean hasSameStats(T otherClient);
}
