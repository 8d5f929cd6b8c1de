/*
 * Exports an RMI object that passes each status query to the MRCPAdminListener given at
 * construction. It adds no logic of its own, so results come straight from the listener.
 */
package com.cisco.wf.mrcp.config;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class MRCPAdminRemoteImpl extends UnicastRemoteObject 
                                 implements MRCPAdminRemote {

	protected MRCPAdminListener mrcpAdminListener;

	/**
	 * super() exports the object through UnicastRemoteObject, which is where the RemoteException
	 * can arise.
	 */
	public MRCPAdminRemoteImpl(MRCPAdminListener mrcpAdminListener) throws RemoteException {
		super();
		this.mrcpAdminListener = mrcpAdminListener;
	}

	public Integer getProviderStatus(String name) throws RemoteException {
		return mrcpAdminListener.getProviderStatus(name);
	}
	
	public Integer getServerStatus(String servername, String providername) throws RemoteException {
		return mrcpAdminListener.getServerStatus(servername, providername); 
	}
}
