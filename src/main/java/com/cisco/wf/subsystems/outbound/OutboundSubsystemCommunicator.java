/*
 * Answers remote outbound queries with two counts read from the cluster license and an agent count
 * taken from the resource manager.
 */
package com.cisco.wf.subsystems.outbound;

import com.cisco.cluster.Cluster;
import com.cisco.wf.subsystems.outbound.remote.rmi.RMIOutboundImpl;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;

import java.rmi.RemoteException;

public class OutboundSubsystemCommunicator extends RMIOutboundImpl
{
	private static final long serialVersionUID = 4677402203903076804L;
	
	protected OutboundSubsystemCommunicator() throws RemoteException
	{
	}
	
	public int getAvailableInboundPorts() throws RemoteException
	{
		return Cluster.getCluster().getLicense().get("IVR_PORTS");

	}

	public int getDedicatedOutboundPorts() throws RemoteException
	{
		// Reads the DEDICATED_OUTBOUND_IVR license entry in the same way getAvailableInboundPorts
		// reads IVR_PORTS.
		return Cluster.getCluster().getLicense().get("DEDICATED_OUTBOUND_IVR");

	}
	
	public int getAvailableAgentLicenses() throws RemoteException
	{
		// Returns the in-use count from getNumberOfProgPredOBAgentsUsed, not a count of free
		// licenses.
		return RsrcMgr.instance().getNumberOfProgPredOBAgentsUsed();
	}

}
