package com.cisco.wf.subsystems.outbound.remote.rmi;

import java.rmi.RemoteException;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;

/**
 * An abstract RMI implemetation of the {@link RMIOutbound} interface.
 * 
 */
public abstract class RMIOutboundImpl extends UnicastRemoteObject implements RMIOutbound {
	/**
	 * Fixed because UnicastRemoteObject is Serializable; changing it breaks deserialization of
	 * instances written with the old value.
	 */
	private static final long serialVersionUID = -6807901517948783117L;

	/**
	 * Creates and exports a new UnicastRemoteObject object using an
	 * anonymous port.
	 *
	 * @exception RemoteException if the object could not be exported.
	 */
	protected RMIOutboundImpl() throws RemoteException {
	}

	/**
	 * Creates and exports a new UnicastRemoteObject object using the
	 * particular supplied port.
	 * @param port the port number on which the remote object receives calls
	 * (if <code>port</code> is zero, an anonymous port is chosen)
	 * @exception RemoteException if the object could not be exported.
	 */
	protected RMIOutboundImpl(int port) throws RemoteException {
		// The superclass constructor exports the object on this port, so it can receive remote
		// calls before the subclass constructor finishes.
		super(port);
	}

	/**
	 * Creates and exports a new UnicastRemoteObject object specifying
	 * the RMI client and server socket factories.
	 * <p>
	 * If either of these parameters are <code>null</code> then the
	 * corresponding, socket type's default factory is used instead.
	 * (The server socket factory can be <code>null</code> only if the
	 * client socket factory is also <code>null</code>.)
	 * @param port the port number on which the remote object receives calls
	 * (if <code>port</code> is zero, an anonymous port is chosen)
	 * @param csf the client socket factory for making calls to the
	 * remote object
	 * @param ssf the server socket factory for receiving calls from the
	 * remote object
	 * @exception RemoteException if the object could not be exported.
	 */
	protected RMIOutboundImpl(int port, RMIClientSocketFactory csf, RMIServerSocketFactory ssf) throws RemoteException {
		// Exports with the given socket factories; a null server factory is accepted only together
		// with a null client factory.
		super(port, csf, ssf);
	}
}
