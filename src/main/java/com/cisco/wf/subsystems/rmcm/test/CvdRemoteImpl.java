/*
 * RMI server object that forwards each remote call to the ClusterMsgMgr singleton: convComplete
 * calls convergenceCompleted and start calls testStart, passing both arguments unchanged.
 */
package com.cisco.wf.subsystems.rmcm.test;

import com.cisco.wf.subsystems.rmcm.ClusterMsgMgr;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class CvdRemoteImpl extends UnicastRemoteObject implements CvdRemote {

	public CvdRemoteImpl() throws RemoteException {
	}
	
	public void convComplete(boolean activeAgent, String iccId) throws RemoteException {
		ClusterMsgMgr.instance().convergenceCompleted(activeAgent, iccId);
	}
	
	public void start(boolean activeAgent, String iccId) throws RemoteException {
		ClusterMsgMgr.instance().testStart(activeAgent, iccId);
	}
}
