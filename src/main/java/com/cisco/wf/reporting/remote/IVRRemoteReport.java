package com.cisco.wf.reporting.remote;

import com.cisco.wf.reporting.CampaignSIPStatsClient;
import com.cisco.wf.reporting.OverallIVRStatsClient;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Hashtable;

/**
 * This interface is the IVR Application RMI server end facing
 * interface that reporting clients will use to interface with
 * the RMI server.
 */

public interface IVRRemoteReport extends Remote
{
	/**
	 * This is the interface's fully qualified name written as a literal, so moving or renaming the
	 * interface leaves it unchanged.
	 */
	public static final String SERVICE_NAME = "com.cisco.wf.reporting.remote.IVRRemoteReport";

	/**
	 * The stub's method hash depends on this signature, and the stub casts the result to a raw
	 * Hashtable. Changing it means regenerating AbstractIVRRemoteReport_Stub.
	 */
	public Hashtable<String, CampaignSIPStatsClient> getAllCampaignIVRStats() throws RemoteException;
	public void registerClient( IVRRemoteClient client ) throws RemoteException;
	public boolean isAlive() throws RemoteException;
	public OverallIVRStatsClient getOverallIVRStats() throws RemoteException;
	public void resetIVRStats() throws RemoteException;
}
