/*
 * Declares the remote operations on call control; each throws RemoteException, as RMI requires of
 * remote interface methods.
 */
package com.cisco.wf.subsystems.callcontrol;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

/**
 * This interface defines Remote Method Interface (RMI) for
 * SubsystemCallControl
 */
public interface RemoteSubsystemCallControl
	extends Remote
{
	public void refresh()
		throws RemoteException;
	public boolean refreshTrigger(String url)
		throws RemoteException;
	public List getActiveCalls(String domainID)
		throws RemoteException;
	public String getCallControlVersion()
		throws RemoteException;
	
}
