/*
 * Server-side base for the text report remote service. Extending UnicastRemoteObject lets each
 * subclass instance be exported over RMI, and subclasses must supply the chat queue and chat
 * resource statistics.
 */
package com.cisco.wf.subsystems.routeandqueue.aggregator.rtr.remote;

import com.cisco.wf.subsystems.routeandqueue.aggregator.live.impl.statistic.entities.LiveAgentStatistic;
import com.cisco.wf.subsystems.routeandqueue.aggregator.live.impl.statistic.entities.QueueStatistic;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.List;

public abstract class AbstractTextRemoteReport extends UnicastRemoteObject implements TextRemoteReport
{
  private static final long serialVersionUID = 1291391782526866983L;

  /**
   * The superclass constructor exports the object, so construction fails with RemoteException if
   * the export fails.
   */
  protected AbstractTextRemoteReport()
    throws RemoteException
  {
  }

  public abstract List<QueueStatistic> getChatCsqStats() throws RemoteException;
  public abstract List<LiveAgentStatistic> getChatResourceStats() throws RemoteException;
}
