/*
 * Serves ASR session statistics over Java RMI by passing each remote call to the shared
 * MRCPServerStats instance and returning its String result.
 */
package com.cisco.wf.subsystems.mrcp.asr.remote;

import com.cisco.wf.mrcp.stats.MRCPServerStats;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class RemoteSubsystemASRImpl extends UnicastRemoteObject implements RemoteSubsystemASRIntf {


private static final long serialVersionUID = -6344839904131057858L;

/**
 * The UnicastRemoteObject constructor exports this object and can throw RemoteException, so this
 * constructor must declare it.
 */
public RemoteSubsystemASRImpl() throws RemoteException {

}

public String getActiveSessions(String server) throws RemoteException {
    MRCPServerStats stats = MRCPServerStats.getInstance();
    return stats.getASRSessionCount(server);
}
public String clearSession() throws RemoteException {
    MRCPServerStats stats = MRCPServerStats.getInstance();
    return stats.clearASRCounters();
}


}
