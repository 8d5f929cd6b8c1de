/*
 * Abstract RMI base: extending UnicastRemoteObject exports each subclass instance when it is
 * built, and subclasses implement the interface methods.
 */
package com.cisco.wf.subsystems.callcontrol;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public abstract class RemoteSubsystemCallControlImpl  extends UnicastRemoteObject
	implements RemoteSubsystemCallControl
{	
	private static final long serialVersionUID=-1L;
	/**
	 * Passes on the RemoteException that export may throw.
	 */
	protected RemoteSubsystemCallControlImpl()
		throws RemoteException
	{
		super();
	}
}
