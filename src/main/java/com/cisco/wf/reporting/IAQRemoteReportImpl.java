/*
 * Server side of IAQRemoteReport; every method delegates to the IAQRealTimeDataManager singleton.
 * The stat-table getters check isOffline first, and when the manager is offline they throw a
 * RemoteException, so the remote caller gets an error rather than data. clearCall instead returns
 * the fixed code 4. The agent-status, reset, start-time, registration and liveness methods make no
 * offline check.
 */
package com.cisco.wf.reporting;

import com.cisco.log.Log;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.Hashtable;

public class IAQRemoteReportImpl extends AbstractIAQRemoteReport {
  public IAQRemoteReportImpl() throws RemoteException {
  }

  /**
   * Each getter re-fetches the singleton for the check and again for the read, so the offline
   * state is tested only at the moment of the call.
   */
  public OverallIAQStatsClient getOverallIAQStats() throws RemoteException {
    if (IAQRealTimeDataManager.instance().isOffline())
      throw new RemoteException("RTDM is offline");
    else
      return IAQRealTimeDataManager.instance().getOverallIAQStatsClient();
  }

  public Hashtable getOverallWaitingContactsInfoStats() throws RemoteException {
    if (IAQRealTimeDataManager.instance().isOffline())
      throw new RemoteException("RTDM is offline");
    else
      return IAQRealTimeDataManager.instance().
          getOverallWaitingContactsInfoStatsClient();
  }

  public Hashtable getEsdIAQStats() throws RemoteException {
    if (IAQRealTimeDataManager.instance().isOffline())
      throw new RemoteException("RTDM is offline");
    else
      return IAQRealTimeDataManager.instance().getAllEsdIAQStatsClient();
  }

  public Hashtable getCSQWaitingContactsInfoStats(String esdName) throws
      RemoteException {
    if (IAQRealTimeDataManager.instance().isOffline())
      throw new RemoteException("RTDM is offline");
    else
      return IAQRealTimeDataManager.instance().
          getCSQWaitingContactsInfoStatsClient(esdName);
  }

  /**
   * Unlike the getters, this never throws when offline. Callers receive 4 in that case, and any
   * other value comes from the manager's clearCall.
   */
  public int clearCall(String adminName, String implID,
         boolean flag) throws java.rmi.RemoteException {
    if (IAQRealTimeDataManager.instance().isOffline())
      return 4;
    else
      return IAQRealTimeDataManager.instance().clearCall(adminName,
              implID, flag);
  }

  /**
   * The per-queue variant calls the esdName overload of getAllResourceIAQStatsClient, while
   * getAllResourceIAQStats calls the no-argument form.
   */
  public Hashtable getResourceIAQStats(String esdName) throws RemoteException {
    if (IAQRealTimeDataManager.instance().isOffline())
      throw new RemoteException("RTDM is offline");
    else
      return IAQRealTimeDataManager.instance().getAllResourceIAQStatsClient(
          esdName);
  }

  public Hashtable getAllResourceIAQStats() throws RemoteException {
    if (IAQRealTimeDataManager.instance().isOffline())
      throw new RemoteException("RTDM is offline");
    else
      return IAQRealTimeDataManager.instance().getAllResourceIAQStatsClient();
  }

  public Hashtable getAllCampaignIAQStats() throws RemoteException {
    if (IAQRealTimeDataManager.instance().isOffline())
      throw new RemoteException("RTDM is offline");
    else
      return IAQRealTimeDataManager.instance().getAllCampaignIAQStatsClient();
  }

  /**
   * Builds a new AgentQueueStatus from the resource id on every call, without consulting the
   * manager or its offline state.
   */
  public AgentQueueStatus getAgentQueueStatus(String resourceId) {
    return new AgentQueueStatus(resourceId);
  }

  public void resetIAQStats() {
    IAQRealTimeDataManager.instance().resetIAQStats();
  }

  public Date getIAQStartDateAndTime() {
    return IAQRealTimeDataManager.instance().getIAQStartDateAndTime();
  }

  /**
   * Logs the call, then hands the client to the manager's listener list. No null or duplicate
   * check is made here.
   */
  public void registerClient(IAQRemoteClient client) {
        Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
        rtdmLog.debug("IAQRemoteReport.registerClient()");
    IAQRealTimeDataManager.instance().addRemoteClientToListeners(client);

  }

  /**
   * Returns true whenever the call reaches this object, even while the manager is offline. The
   * result of the log lookup is discarded.
   */
  public boolean isAlive() {
        IAQRealTimeDataManager.instance().getRtdmLog();
    return true;
  }
}
