/*
 * Abstract RMI base class: extending UnicastRemoteObject exports each instance when it is
 * constructed, which is why the constructor throws RemoteException; subclasses supply the
 * interface methods.
 */
package com.cisco.wf.subsystems.rmcm.jtapi;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public abstract class RemoteSubsystemRmCmImpl extends UnicastRemoteObject implements RemoteSubsystemRmCm {

    private static final long serialVersionUID = 1L;

	protected RemoteSubsystemRmCmImpl() throws RemoteException {
    	super();
    }
    
}
