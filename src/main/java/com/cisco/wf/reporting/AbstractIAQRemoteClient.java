package com.cisco.wf.reporting;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * Base RMI implementation of the remote interface IAQRemoteClient.
 */
public abstract class AbstractIAQRemoteClient extends UnicastRemoteObject implements IAQRemoteClient {
  /**
   * Exports this object through the RMI publication mechanism.
   * 
   * @throws RemoteException
   *           if the object could not be exported
   */
  public AbstractIAQRemoteClient() throws RemoteException {
    // UnicastRemoteObject's constructor exports this object on an anonymous port, so subclass
    // constructors must declare RemoteException too.
    super();
  }
}
