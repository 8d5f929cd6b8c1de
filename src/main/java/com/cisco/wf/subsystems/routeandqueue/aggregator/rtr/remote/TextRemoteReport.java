/*
 * Remote contract for real-time text reports: clients call these methods through RMI to fetch
 * lists of chat and email statistics, the reporting start time, a liveness check and a reset of
 * chat statistics.
 */
package com.cisco.wf.subsystems.routeandqueue.aggregator.rtr.remote;

import com.cisco.wf.subsystems.routeandqueue.aggregator.live.impl.statistic.entities.LiveAgentStatistic;
import com.cisco.wf.subsystems.routeandqueue.aggregator.live.impl.statistic.entities.LiveOverallStatistics;
import com.cisco.wf.subsystems.routeandqueue.aggregator.live.impl.statistic.entities.QueueStatistic;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.List;

public interface TextRemoteReport
  extends Remote
{
  /**
   * Equals the interface's fully qualified name, the same string the stub passes to Class.forName
   * to load this interface.
   */
  public static final String SERVICE_NAME = "com.cisco.wf.subsystems.routeandqueue.aggregator.rtr.remote.TextRemoteReport";
  
  public abstract List<QueueStatistic> getChatCsqStats() throws RemoteException;
  public abstract List<LiveAgentStatistic> getChatResourceStats() throws RemoteException;
  public abstract List<LiveOverallStatistics> getEmailOverallStats() throws RemoteException;
  public abstract List<LiveOverallStatistics> getChatOverallStats() throws RemoteException;
  public abstract Date getRTDMStartDateTime() throws RemoteException;
  public abstract boolean isAlive() throws RemoteException;
  /**
   * Declared void, so callers learn of a failed reset only through RemoteException.
   */
  public abstract void resetChatStats() throws RemoteException;
  public abstract List<LiveAgentStatistic> getEmailResourceStats() throws RemoteException;
}
