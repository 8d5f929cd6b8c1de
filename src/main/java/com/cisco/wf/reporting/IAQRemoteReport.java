/*
 * RMI interface for querying the real-time stats: overall, per-queue, per-resource, campaign and
 * waiting-contact tables, one agent's queue status, and the stats start time. It also lets callers
 * clear a call, reset the stats, register an IAQRemoteClient for pushed changes and probe liveness
 * with isAlive. SERVICE_NAME is the interface's fully qualified name.
 */
package com.cisco.wf.reporting;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Hashtable;

public interface IAQRemoteReport extends Remote
{
	public static final String SERVICE_NAME = "com.cisco.wf.reporting.IAQRemoteReport";

	public OverallIAQStatsClient getOverallIAQStats() throws java.rmi.RemoteException;
	public Hashtable getOverallWaitingContactsInfoStats() throws java.rmi.RemoteException;
	public Hashtable getEsdIAQStats() throws java.rmi.RemoteException;
	public Hashtable getCSQWaitingContactsInfoStats(String esdName) throws java.rmi.RemoteException;

	public int clearCall(String adminName, String implID, boolean flag) throws java.rmi.RemoteException;

	public Hashtable getResourceIAQStats(String esdName) throws java.rmi.RemoteException;
	public Hashtable getAllResourceIAQStats() throws java.rmi.RemoteException;

	public Hashtable getAllCampaignIAQStats() throws java.rmi.RemoteException;

	public AgentQueueStatus getAgentQueueStatus(String resourceId) throws java.rmi.RemoteException;

	public void resetIAQStats() throws java.rmi.RemoteException;
	public Date getIAQStartDateAndTime() throws java.rmi.RemoteException;

	public void registerClient(IAQRemoteClient client) throws java.rmi.RemoteException;
	public boolean isAlive() throws java.rmi.RemoteException;
}
