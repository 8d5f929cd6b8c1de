package com.cisco.wf.subsystems.outbound.remote;

import java.rmi.RemoteException;

/**
 * The public Remote Outbound interface to expose remote calls to manage the Outbound Services.
 * 
 */
public interface RemoteOutbound {
	/**
	 * Returns the total Outbound Ports.
	 * 
	 * @return
	 * @throws RemoteException
	 */
	public int getDedicatedOutboundPorts() throws RemoteException;

	/**
	 * Returns a number of available Inbound ports.
	 * 
	 * @return
	 * @throws RemoteException
	 */
	public int getAvailableInboundPorts() throws RemoteException;

	/**
	 * Returns the total Agent licenses.
	 * 
	 * @return
	 * @throws RemoteException
	 */
	public int getAvailableAgentLicenses() throws RemoteException;
}
