package com.cisco.wf.reporting.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote interface implemented by IVR reporting clients,
 * which receive statistic change notifications.
 */

public interface IVRRemoteClient extends Remote {

	/**
	 * This is the interface's fully qualified name written as a literal, so moving or renaming the
	 * interface leaves it unchanged.
	 */
	public static final String SERVICE_NAME = "com.cisco.wf.reporting.remote.IVRRemoteClient";
	public void statChanged(int action, Object data, Object extra)
	    throws RemoteException;

	public String getHost() throws RemoteException;
	public int getPort() throws RemoteException;
}
