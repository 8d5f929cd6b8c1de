/*
 * Declares the operations that other processes call over Java RMI on a resource manager. They
 * reload its workflow and add, delete or update ESDs, resources (agents), applications, CTI port
 * groups, route points, agent teams and subsystem properties. They also subscribe to and
 * unsubscribe from recording-server events. Resources and ESDs come in single-item and batch
 * forms, so many changes can go in one remote call.
 */
package com.cisco.wf.subsystems.rmcm;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Hashtable;

public interface RemoteRsrcMgr extends Remote
{
    /**
     * Interface fields are compile-time constants that get copied into the classes that read them,
     * so changing a value means recompiling every caller as well as the implementation.
     */
    public static final String SERVICE_NAME = "com.cisco.wf.subsystems.rmcm.RsrcMgr";
    /**
     * The three int codes 1, 2 and 3 are distinct, so any added code must use a value not already
     * taken.
     */
    public static final int AGENT_UNAVAILABLE_RNA = 1;
    public static final int TCP_PORT = 2;
    public static final int SEPARATOR = 3;

    /**
     * RMI requires every method of a Remote interface to declare RemoteException, so callers must
     * handle a network or server failure on each call.
     */
    public void reloadRsrcMgrWf() throws RemoteException;

    public boolean makeRsrcAvailableToESDs(String agent) throws RemoteException;

    public boolean removeRsrcFromAllArls(String agent) throws RemoteException;

    /**
     * RMI serializes non-remote arguments such as this Hashtable and the arrays, so the server
     * works on its own copy, and changes it makes are not seen by the caller.
     */
    public void addEsd(int configSetId, String[] configToolsList, Hashtable subsystemParameters) throws RemoteException;

    public void deleteEsd(int configSetId, String[] configToolsList, Hashtable subsystemParameters)
            throws RemoteException;

    public void updateEsd(int configSetId, String[] configToolsList, Hashtable subsystemParameters)
            throws RemoteException;

    public void updateEsds(int[] esdConfigSetList, String[] configToolsList, Hashtable subsystemParameters)
            throws RemoteException;

    public void addRsrc(String agent, Hashtable subsystemParameters) throws RemoteException;

    /**
     * The list is a raw ArrayList, so its element type is not checked at compile time. Every
     * element must also be serializable, or the remote call fails.
     */
    public void addRsrcs(ArrayList agentList, Hashtable subsystemParameters) throws RemoteException;

    public void deleteRsrc(String agent, Hashtable subsystemParameters) throws RemoteException;

    public void deleteRsrcs(ArrayList agentList, Hashtable subsystemParameters) throws RemoteException;

    public void updateRsrc(String agent, Hashtable subsystemParameters) throws RemoteException;

    public void updateRsrcs(ArrayList agentList, Hashtable subsystemParameters) throws RemoteException;

    public void updateABRSetting() throws RemoteException;

    public void updateApplication(String application, int operation, int configSetId, ArrayList configToolsList,
            Hashtable subsystemParameters) throws RemoteException;
    public void addApplication(String application, int configSetId, ArrayList configToolsList,
            Hashtable subsystemParameters) throws RemoteException;
    public void deleteApplication(String application, int configSetId, ArrayList configToolsList,
            Hashtable subsystemParameters) throws RemoteException;
    
    public void updateCTIPortGroup(int configSetId, ArrayList configToolsList, 
              ArrayList targetList, Hashtable subsystemParameters) throws RemoteException;
    public void addCTIPortGroup(int configSetId, ArrayList targetList, 
            Hashtable subsystemParameters) throws RemoteException;
    public void deleteCTIPortGroup(int configSetId, ArrayList configToolsList, 
            ArrayList targetList, Hashtable subsystemParameters) throws RemoteException;
    
    public void updateRoutePoint(String application, int configSetId, Hashtable subsystemParameters)
            throws RemoteException;
    public void addRoutePoint(String application, int configSetId, Hashtable subsystemParameters)
            throws RemoteException;
    public void deleteRoutePoint(String application, int configSetId, Hashtable subsystemParameters)
            throws RemoteException;
    
    public void addAgentTeam(int configSetId) throws RemoteException;

    public void deleteAgentTeam(int configSetId) throws RemoteException;

    public void updateAgentTeam(int configSetId) throws RemoteException;
    
    public void updateSubsystemRmCmProperties(int propertyType, 
            String propertyValue) throws RemoteException;
    
    public void updateSeparator(String separator) throws RemoteException;

    public void unSubscribeToRecordingEvent(String connectUrl, String eventName, String objectType)
           throws RemoteException;
    
    public String subscribeToRecordingServer(String connectUrl, String subsystemKey, String eventName)
           throws RemoteException;

}
