package com.cisco.wf.subsystems.mrcp.tts.remote;

import com.cisco.wf.mrcp.stats.MRCPServerStats;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class RemoteSubsystemTTSImpl extends UnicastRemoteObject implements
        RemoteSubsystemTTSIntf {
    /**
     * Implementation of the remote interface for TTS related tasks.
     */

    private static final long serialVersionUID = 1468706339123398876L;

    /**
     * UnicastRemoteObject exports this object on construction, so creating it can throw
     * RemoteException.
     */
    public RemoteSubsystemTTSImpl() throws RemoteException {
    }

    /**
     * Getter method to return the Active Media Sessions on each TTS Server
     * 
     * @param serverName
     *            server name
     * @return total Active Media Sessions
     * @throws RemoteException
     */
    public String getActiveSessions(String serverName) throws RemoteException {

        // Both methods use the process-wide MRCPServerStats instance. The counters cleared here
        // are the same ones the session counts read.
        MRCPServerStats rtpHandle = MRCPServerStats.getInstance();
        return (rtpHandle.getTTSSessionCount(serverName));
    }

    /**
     * method to clear TTS statistics on this system
     */
    public String clearSession() throws RemoteException {
        MRCPServerStats rtpHandle = MRCPServerStats.getInstance();
        return (rtpHandle.clearTTSCounters());
    }
}
