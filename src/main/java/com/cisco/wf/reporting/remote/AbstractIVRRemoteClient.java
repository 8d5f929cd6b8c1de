package com.cisco.wf.reporting.remote;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * The AbstractIVRRemoteClient is the exported RMI base class
 * for remote IVR reporting clients.
 */

public abstract class AbstractIVRRemoteClient extends UnicastRemoteObject implements IVRRemoteClient {

    private static final long serialVersionUID = 7358454238108958279L;

    /*
     * Required no args
     */
    protected AbstractIVRRemoteClient() throws RemoteException {
    }
	/**
	 * Building a subclass exports it through UnicastRemoteObject, which is why the constructor can
	 * throw RemoteException. The server then calls these methods remotely.
	 */
	public abstract void statChanged(int action, Object data, Object extra)
	    throws RemoteException;
	public abstract String getHost() throws RemoteException;
	public abstract int getPort() throws RemoteException;
}
