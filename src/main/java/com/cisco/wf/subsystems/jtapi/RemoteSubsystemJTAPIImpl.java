/*
 * Constructing a subclass exports it through UnicastRemoteObject on an anonymous port, and
 * subclasses supply every interface method.
 */
package com.cisco.wf.subsystems.jtapi;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public abstract class RemoteSubsystemJTAPIImpl extends UnicastRemoteObject implements
		RemoteSubsystemJTAPI {

	protected RemoteSubsystemJTAPIImpl() throws RemoteException {
		super();
	}

}
