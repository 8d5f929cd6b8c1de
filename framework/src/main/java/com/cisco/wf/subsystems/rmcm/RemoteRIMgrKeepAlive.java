package com.cisco.wf.subsystems.rmcm;

import com.cisco.wf.subsystems.rmcm.msgs.ADRequest;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * RMI keep-alive of an agent desktop: it asks for its state to be synchronized.
 */
public interface RemoteRIMgrKeepAlive extends Remote {
    void processSyncRequest(ADRequest adReq) throws RemoteException;
}
