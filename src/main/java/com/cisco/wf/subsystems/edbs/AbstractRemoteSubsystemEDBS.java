/*
 * Abstract base for the remote EDBS subsystem: UnicastRemoteObject exports each instance for RMI
 * when it is constructed.
 */
package com.cisco.wf.subsystems.edbs;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public abstract class AbstractRemoteSubsystemEDBS
    extends UnicastRemoteObject
    implements RemoteSubsystemEDBS {

    private static final long serialVersionUID = -7721002614547029446L;

    public AbstractRemoteSubsystemEDBS() throws RemoteException {
    }
}
