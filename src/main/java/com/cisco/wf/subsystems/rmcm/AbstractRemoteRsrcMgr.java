/*
 * Gives remote resource managers a base whose instances are exported for RMI calls when
 * constructed, so subclasses need only implement the RemoteRsrcMgr methods.
 */
package com.cisco.wf.subsystems.rmcm;

import java.rmi.server.UnicastRemoteObject;

public abstract class AbstractRemoteRsrcMgr extends UnicastRemoteObject implements RemoteRsrcMgr
{
    /**
     * Must declare RemoteException because the implicit UnicastRemoteObject constructor exports
     * the object and can throw it.
     */
    public AbstractRemoteRsrcMgr() throws java.rmi.RemoteException
    {
    }
}
