package com.cisco.wf.subsystems.mrcp.tts.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RemoteSubsystemTTSIntf extends Remote {
    /**
     * Binding name for this remote service. Server and clients must use this exact string.
     */
    public static final String SERVICE_NAME = "com.cisco.wf.subsystems.mrcp.tts.remote.RemoteSubsystemTTS";
    
    /**
     * Command to return the total connection allocated per TTS server.
     * 
     * @param serverName
     *            server name
     * @return String
     * @throws RemoteException
     */
    public String getActiveSessions(String serverName) throws RemoteException;

    /**
     * Command to clear the TTS session counters.
     * 
     * @return String
     * @throws RemoteException
     */
    public String clearSession() throws RemoteException;   
}
