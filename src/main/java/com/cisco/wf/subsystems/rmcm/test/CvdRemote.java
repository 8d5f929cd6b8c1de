/*
 * Remote interface through which RmCmCvd sends convergence-complete and start calls to
 * CvdRemoteImpl.
 */
package com.cisco.wf.subsystems.rmcm.test;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface CvdRemote extends Remote{

	public void convComplete(boolean activeAgent, String iccId) throws RemoteException;
	public void start(boolean activeAgent, String iccId) throws RemoteException;
}
