/*
 * Base for EngineCacheListener implementations; the UnicastRemoteObject superclass exports each
 * instance for RMI when it is built, hence the RemoteException.
 */
package com.cisco.wf.subsystems.rmcm;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public abstract class AbstractEngineCacheListener extends UnicastRemoteObject implements EngineCacheListener{
    private static final long serialVersionUID = 1L;

    public AbstractEngineCacheListener() throws RemoteException {
        super();
    }
}
