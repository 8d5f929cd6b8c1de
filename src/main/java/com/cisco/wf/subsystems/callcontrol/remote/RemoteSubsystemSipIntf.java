/*
 * Declares the SIP subsystem operations that an RMI client can invoke: queries on active calls, a
 * shutdown request, and reads and writes of five timeouts.
 */
package com.cisco.wf.subsystems.callcontrol.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * SIP Subsystem (SS) RMI interface. This interface is used to define
 * SS remote accessible methods.
 * An implementation class just need to implement this interface. 
 */
public interface RemoteSubsystemSipIntf extends Remote 
{
	/**
	 * Fixed name string, made of the package path plus RemoteSubsystemSip, that both server and
	 * client code can use.
	 */
	public final static String SERVICE_NAME = "com.cisco.wf.subsystems.callcontrol.remote.RemoteSubsystemSip";
	
	/**
	 * Each method declares RemoteException, as java.rmi requires for every method of a Remote
	 * interface, because any call may fail in transport.
	 */
	public int getNumberActiveCalls() throws RemoteException;
	
	public String getActiveCallsSummary() throws RemoteException;
	
	public void setShutdown() throws RemoteException;

    public int getInterceptTimeout() throws RemoteException;

    public int getDisconnectTimeout() throws RemoteException;

    public int getReconnectTimeout() throws RemoteException;

    /**
     * Setters take the timeout as text and return a String, while the matching getters return an
     * int.
     */
    public String setInterceptTimeout(String timeout) throws RemoteException;

    public String setDisconnectTimeout(String timeout) throws RemoteException;

    public String setReconnectTimeout(String timeout) throws RemoteException;

    public int getRingtoneTimeout() throws RemoteException;

    public int getWhisperTimeout() throws RemoteException;

    public String setRingtoneTimeout(String timeout) throws RemoteException;

    public String setWhisperTimeout(String timeout) throws RemoteException;
}
