package com.cisco.wf.subsystems.corereporting;

import java.net.URL;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

/**
 * This interface defines the methods used in serving remote requests for
 * retrieving real-time reporting information.
 *
 */
public interface CoreRemoteReport extends Remote
{
    /**
     * The name used to register an instance of this interface.
     */
    public static final String SERVICE_NAME =
        "com.cisco.wf.subsystems.corereporting.CoreRemoteReport";

//--------------------------------------------------------------------------
// Interface Methods
//--------------------------------------------------------------------------
   
    /**
     *  This method gets the Application Task Event Data List from the remote
     *  reference. 
     *
     * @param appTaskReportType A String with the type of Task.
     * @return Vector Contains the Application Task Event Data List
     * @exception RemoteException 
     */
    Vector getAppTaskEventDataList(String appTaskReportType) throws RemoteException;


    /**
     *  This method gets the Application Event Data List from the remote
     *  reference. 
     *
     * @param appReportType A String with the type of Application. 
     * @return Vector Contains the Application Event Data List
     * @exception RemoteException 
     */
    Vector getAppEventDataList(String appReportType) throws RemoteException;

    
    /**
     *  This method gets the Contact Event Data List from the remote
     *  reference. 
     *
     * @param contactReportType A String with the type of Contact. 
     * @return Vector Contains the Contact Event Data List 
     * @exception RemoteException 
     */
    Vector getContactEventDataList(String contactReportType) throws RemoteException;

    /**
     *  This method gets the detail info of the object identified by id and 
     *  given report type. 
     *
     * @param reportType A String with the type of the required detail info.
     * @param id A String with the unique id of the detailed object. 
     * @return Vector Contains the Detail Info of the specified object. 
     * @exception RemoteException 
     */
    Vector getDetailInfo(String reportType, String id)
	throws RemoteException;

    /**
     *  This method gets the headers that would be displayed in different
     *  reports. 
     *
     * @param reportType A String with the type of report required.
     * @return Vector Contains the required headers.
     * @exception RemoteException 
     */
    Vector getHeaderList(String reportType) throws RemoteException;


    /**
     *  This method gets all the Application Task for the Application Name
     *  passed. 
     *
     * @param appName A String with the name of the application.
     * @return Vector Contains the Collection of all Application Task Ids.
     * @exception RemoteException 
     */
    Vector getAppTasksByAppName(String appName) throws RemoteException;


    /**
     *  This API is used to retrieve all the Contact ids of the specified 
     * Application Task id. 
     *
     * @param appTaskId A String with the name of the Application Task.
     * @return Vector Contains the Collection of all Contact Ids.
     * @exception RemoteException 
     */
    Vector getContactsByAppTaskId(String appTaskId) throws RemoteException;

    
    /**
     *  This API is used to retrieve all the Contact ids of the specified 
     * Session id. 
     *
     * @param sessionId A String with the name of Session Id.
     * @return Vector Contains the Collection of all Contact Ids.
     * @exception RemoteException 
     */
    Vector getContactsBySessionId(String sessionId) throws RemoteException;

    /**
     *  This API is used to retrieve all the Session ids of the specified 
     * Contact id. 
     *
     * @param contactId A String with the name of Contact Id.
     * @return Vector Contains the Collection of all Session Ids.
     * @exception RemoteException 
     */
    Vector getSessionsByContactId(String contactId) throws RemoteException;

     /**
     *  This method gets the Session Event Data List from the remote
     *  reference. 
     *
     * @param sessionReportType A String with the type of Session. 
     * @return Vector Contains the Session Event Data List 
     * @exception RemoteException 
     */
    Vector getSessionEventDataList(String sessionReportType) throws RemoteException;

    /**
     *  This API is used to reset all the core statistics. 
     *
     * @exception RemoteException 
     */
    void resetCoreStats() throws RemoteException;
    
    /**
     *  This method cashes the core report in disk. 
     *
     * @param fileLocation A URL with the location of the file to be written.
     * @param fileName A String with the name of the file to be written.
     * @param data A String with the data to be written.
     * @return Boolean True is successful and false otherwise. 
     * @exception RemoteException 
     */
    Boolean cashReportToDisk(URL fileLocation, String fileName, 
        String data) throws RemoteException;

    /**
     *  This method gets a list of all core reports related to a cluster/node. 
     *
     * @return Vector This is a list of all core reports related to a cluster/node. 
     * @exception RemoteException 
     */
    Vector getCoreReportList()  throws RemoteException;
    
    /**
     *  This method gets the start time
     *
     * @return String Start time.
     * @exception RemoteException 
     */
    String getStartTIme()  throws RemoteException;
    
   
    /**
     *  This method retrieves the cluster nodes. 
     *
     *@return Hashtable This a is hashtable of all the cluster nodes. 
     * @exception RemoteException 
     */      
    Hashtable getClusterNodes()  throws RemoteException;

    /**
     *  This method clears the specified contact.
     *  
     * @param administratorName A String with the name of the administator.
     * @param contactIdStr A String with the id of the Contact.
     * @param forceFlag True denotes a force clear, false denotes a soft clear. 
     * @return int The clearCall is successful or any of the error interger that 
     *    determines the success or failure of the method.
     * @exception RemoteException 
     */
    int clearCall(String administratorName, String contactIdStr,
        boolean forceFlag)  throws RemoteException;
        
    /**
     *  This method retrieves the TimeZone of the call center. 
     *
     *@return TimeZone This a is the timezone of the call center.
     * @exception RemoteException 
     */      
    TimeZone getTimeZone()  throws RemoteException;        
        
}
