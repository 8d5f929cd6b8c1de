/*
 * RMI contract for status queries, served by MRCPAdminRemoteImpl and called by MRCPAdminClient.
 */
package com.cisco.wf.mrcp.config;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface MRCPAdminRemote extends Remote {

	public Integer getProviderStatus(String name) throws RemoteException;
	
	public Integer getServerStatus(String servername, String providername) throws RemoteException;
}
