/*
 * RMI remote interface to enable, disable, refresh or query secure JTAPI for a host, using user
 * credentials and a keystore path; every call can throw RemoteException.
 */
package com.cisco.wf.subsystems.rmcm.jtapi;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RemoteSubsystemRmCm extends Remote {

	/**
	 * The value equals this interface's fully qualified name.
	 */
	public static final String SERVICE_NAME = "com.cisco.wf.subsystems.rmcm.jtapi.RemoteSubsystemRmCm";
	
	boolean enableSecureJTAPI(String hostName, String userName, String password, String keystorePath, String userType) throws RemoteException;
	
	boolean disableSecureJTAPI(String hostName, String userName, String password, String keystorePath) throws RemoteException;
	
	boolean updateSecureJTAPIProvider(String hostName, String userName, String password, String keystorePath) throws RemoteException;

	boolean isSecureJTAPIEnabled(String hostName, String userName, String password) throws RemoteException;
}
