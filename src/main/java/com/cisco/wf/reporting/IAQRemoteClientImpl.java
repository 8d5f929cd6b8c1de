/*
 * Receives pushed stat changes over RMI and applies them locally. Host and port are fixed at
 * construction and returned unchanged. statChanged first logs the change, then updates the
 * keep-alive thread if one exists, and then hands the same three values to the manager's setStat.
 */
package com.cisco.wf.reporting;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;

import java.rmi.RemoteException;

public class IAQRemoteClientImpl extends AbstractIAQRemoteClient implements LogLevels, LogRealTimeFailures
{

  private IAQRemoteReport rIAQReport = null;
  private String strIAQURL = "";

  //
  // Connection information
  //
  private int port = 0;
  private String host = null;

  public IAQRemoteClientImpl(String host, int port) throws RemoteException
  {
    this.host = host;
    this.port = port;
  }

  public String getHost() throws RemoteException
  {
    return host;
  }

  public int getPort() throws RemoteException
  {
    return port;
  }

  public void statChanged(int typeOfStats, Object idOfStat, Object valueOfStat)
    throws RemoteException
  {

    Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
  	rtdmLog.debug("IAQRemoteClientImpl.statChanged(Type:" + typeOfStats + ", Id:" + idOfStat + ", Value:" + valueOfStat + ")");

    // The keep-alive is updated on every incoming change, before the stat is stored. When the
    // manager has no thread, the update is skipped.
    KeepAliveThread keepAliveThread =
      IAQRealTimeDataManager.instance().getKeepAliveThread();
    if (keepAliveThread != null)
      keepAliveThread.update();

    IAQRealTimeDataManager.instance().setStat(typeOfStats, idOfStat, valueOfStat);
  }

}
