/*
 * Remote callback interface through which a stats server pushes each changed stat as a type, id
 * and value, and reads the client's host and port.
 */
package com.cisco.wf.reporting;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface IAQRemoteClient extends Remote
{
  public static final String SERVICE_NAME = "com.cisco.wf.reporting.IAQRemoteClient";

  public void statChanged(int type, Object id, Object value) throws java.rmi.RemoteException;
  public String getHost() throws java.rmi.RemoteException;
  public int getPort() throws java.rmi.RemoteException;

}
