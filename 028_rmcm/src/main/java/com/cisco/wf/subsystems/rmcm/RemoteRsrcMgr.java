package com.cisco.wf.subsystems.rmcm;

import java.rmi.Remote;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Every method crosses RMI, so each declares RemoteException, and all arguments and results,
 * including Hashtable and ArrayList contents, must be serializable.
 */
public interface RemoteRsrcMgr extends Remote
{

    /**
     * This is not the interface's own qualified name (it ends in RsrcMgr, not RemoteRsrcMgr), so
     * any code using the service must use this exact string.
     */
    public static final String SERVICE_NAME = "com.cisco.wf.subsystems.rmcm.RsrcMgr";


    /**
     * Codes 1, 2 and 3 must stay distinct. Java inlines static final ints into the classes that
     * use them, so a changed value only takes effect where callers are recompiled.
     */
    public static final int AGENT_UNAVAILABLE_RNA = 1;
    public static final int TCP_PORT = 2;
    public static final int SEPARATOR = 3;

    /**
     * Reloads the resource manager workflow.
     */
    public void reloadRsrcMgrWf() throws java.rmi.RemoteException;

    /**
     * Adds a predifined RmESD.
     */
    public void addEsd(int rsrcId, String[] esdNames, Hashtable esdValues) throws java.rmi.RemoteException;

    /**
     * Deletes a predifined RmESD.
     */
    public void deleteEsd(int rsrcId, String[] esdNames, Hashtable esdValues) throws java.rmi.RemoteException;

    /**
     * Updates a predifined RmESD.
     */
    public void updateEsd(int rsrcId, String[] esdNames, Hashtable esdValues) throws java.rmi.RemoteException;


    /**
     * updates multiple RmESDs.
     */
    public void updateEsds(int[] rsrcIds, String[] esdNames, Hashtable esdValues) throws java.rmi.RemoteException;
    
    /**
     * Adds a predifined RmResource.
     */
    public void addRsrc(String rsrcTypeName, Hashtable rsrcIds) throws java.rmi.RemoteException;

    /**
     * Adds predifined RmResources.
     */
    public void addRsrcs(ArrayList rsrcTypeNames, Hashtable rsrcIds) throws java.rmi.RemoteException;

    /**
     * Deletes a predifined RmResource.
     */
    public void deleteRsrc(String rsrcTypeName, Hashtable rsrcIds) throws java.rmi.RemoteException;

    /**
     * Deletes predifined RmResources.
     */
    public void deleteRsrcs(ArrayList rsrcTypeNames, Hashtable rsrcIds) throws java.rmi.RemoteException;

    /**
     * Updates a predifined RmResource.
     */
    public void updateRsrc(String rsrcTypeName, Hashtable rsrcIds) throws java.rmi.RemoteException;


    /**
     * Updates predifined RmResources.
     */
    public void updateRsrcs(ArrayList rsrcTypeNames, Hashtable rsrcIds) throws java.rmi.RemoteException;

    /**
     * Updates the ABR setting.
     */
    public void updateABRSetting() throws java.rmi.RemoteException;

    /**
     * Updates a predifined RmApplication.
     */
    public void updateApplication(String appName, int appId, int appType,
                                  ArrayList reasonCodes, Hashtable cappProps) throws java.rmi.RemoteException;

    /**
     * Adds a predifined RmApplication.
     */
    public void addApplication(String appName, int appType, ArrayList reasonCodes, Hashtable cappProps) throws java.rmi.RemoteException;

    /**
     * Deletes a predifined RmApplication.
     */
    public void deleteApplication(String appName, int appType, ArrayList reasonCodes, Hashtable cappProps) throws java.rmi.RemoteException;

    /**
     * Updates a predifined CTIPortGroup.
     */
    public void updateCTIPortGroup(int cppId, ArrayList memberNames, ArrayList memberTypes, Hashtable cppProps) throws java.rmi.RemoteException;

    /**
     * Adds a predifined CTIPortGroup.
     */
    public void addCTIPortGroup(int cppId, ArrayList cppSettings, Hashtable cppProps) throws java.rmi.RemoteException;

    /**
     * Deletes a predifined CTIPortGroup.
     */
    public void deleteCTIPortGroup(int cppId, ArrayList memberNames, ArrayList memberTypes, Hashtable cppProps) throws java.rmi.RemoteException;

    /**
     * Updates a predifined RoutePoint.
     */
    public void updateRoutePoint(String rpName, int routeId, Hashtable rpProps) throws java.rmi.RemoteException;

    /**
     * Adds a predifined RoutPoint.
     */
    public void addRoutePoint(String rpName, int routeId, Hashtable rpProps) throws java.rmi.RemoteException;

    /**
     * Deletes a predifined RoutePoint.
     */
    public void deleteRoutePoint(String rpName, int routeId, Hashtable rpProps) throws java.rmi.RemoteException;

    /**
     * Adds a predifined AgentTeam.
     */
    public void addAgentTeam(int atId) throws java.rmi.RemoteException;

    /**
     * Deletes a predifined AgentTeam.
     */
    public void deleteAgentTeam(int atId) throws java.rmi.RemoteException;

    /**
     * Updates a predifined AgentTeam.
     */
    public void updateAgentTeam(int atId) throws java.rmi.RemoteException;

    /**
     * Updates the RmonUser.
     */
    public void updateRmonUser(String user) throws java.rmi.RemoteException;

    /**
     * Deletes RmonUser.
     */
    public void deleteRmonUser(String user) throws java.rmi.RemoteException;

    /**
     * Adds a provisioned RmonUser.
     */
    public void addRmonUser(String user) throws java.rmi.RemoteException;

    /**
     * Sets up RmonUsers.
     */
    public void setupRmonUser(ArrayList loggedin, ArrayList ignore) throws java.rmi.RemoteException;

    /**
     * Updates predifined subsystem RMCM properties.
     */
    public void updateSubsystemRmCmProperties(int entityId, String qName) throws java.rmi.RemoteException;

    /**
     * Updates predefined RSCC Hierarchy Separator.
     */
    public void updateSeparator(String separator) throws java.rmi.RemoteException;    
    
    
    /** Returns an ArrayList containing RmonAgentData objects for all agents who can
     * be logged into by the given rmonUser.
     * */
    public ArrayList getAllowedLogginAgents(String rmonUser) throws java.rmi.RemoteException;
    /**
     * Serializable because instances travel back to the caller inside the ArrayList from
     * getAllowedLogginAgents. With no serialVersionUID, any change to the fields changes the
     * computed one, and both sides then need the same class version.
     */
    public static class RmonAgentData implements java.io.Serializable {
        String name;
        String id;
        int rsrcGroupId;
        String ext;
        boolean login;
        
        /**
         * Parameters run id then name, the reverse of the field order. Both are Strings, so
         * swapping them at a call site still compiles.
         */
        public RmonAgentData(String id,String name,int rsrcGroupId,String ext,boolean login) {
            this.id=id;
            this.name=name;
            this.rsrcGroupId=rsrcGroupId;
            this.ext=ext;
            this.login=login;
        }
        
        public String getId()  {return id;}
        public String getName() {return name;}
        public int getRsrcGroupId() {return rsrcGroupId;}
        public String getExt() {return ext;}
        /**
         * Fixed at construction. A copy received over RMI does not follow later login changes.
         */
        public boolean isLoggedIn() {return login;}
    }

}
