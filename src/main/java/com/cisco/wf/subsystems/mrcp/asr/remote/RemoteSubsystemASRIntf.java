/*
 * Declares the RMI contract for reading and clearing ASR session statistics; each method declares
 * RemoteException, as methods of a Remote interface must.
 */
package com.cisco.wf.subsystems.mrcp.asr.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RemoteSubsystemASRIntf extends Remote {
    public static final String SERVICE_NAME = "com.cisco.wf.subsystems.mrcp.asr.remote.RemoteSubsystemASR";
    public String getActiveSessions(String server) throws RemoteException;
    public String clearSession() throws RemoteException;

}
