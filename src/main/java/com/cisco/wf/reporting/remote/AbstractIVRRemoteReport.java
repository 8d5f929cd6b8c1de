package com.cisco.wf.reporting.remote;

import com.cisco.wf.reporting.CampaignSIPStatsClient;
import com.cisco.wf.reporting.OverallIVRStatsClient;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;

/**
 * The AbstractIVRRemoteReport is the exported RMI base class
 * for the remote IVR report service.
 */

public abstract class AbstractIVRRemoteReport extends UnicastRemoteObject implements IVRRemoteReport
{
	private static final long serialVersionUID = 1291391782526866983L;

	/*
	 * Required no args
	 */
	protected AbstractIVRRemoteReport() throws RemoteException
	{
	}
	/**
	 * isAlive and registerClient come from IVRRemoteReport without being redeclared, and a
	 * concrete subclass must still implement them. Construction exports the object.
	 */
	public abstract Hashtable<String, CampaignSIPStatsClient> getAllCampaignIVRStats() throws RemoteException;
	public abstract OverallIVRStatsClient getOverallIVRStats() throws RemoteException;
	public abstract void resetIVRStats() throws RemoteException;
}
