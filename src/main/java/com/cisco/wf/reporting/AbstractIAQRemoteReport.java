package com.cisco.wf.reporting;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * Describes a base implementation of the IAQRemoteReport remote interface.  
 *
 */
public abstract class AbstractIAQRemoteReport extends UnicastRemoteObject implements IAQRemoteReport {
    /**
     * The superclass constructor exports the object, so every subclass constructor must also
     * declare RemoteException.
     */
    public AbstractIAQRemoteReport() throws RemoteException {
        super();
    }
}
