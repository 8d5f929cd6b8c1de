/*
 * Serves the remote reporting interface over Java RMI by forwarding each call unchanged to the
 * object returned by CoreReportDataManager.instance() and handing back its result. No state is
 * held here, and the manager is looked up again on every call. RMI may run remote calls on several
 * threads at once, so any coordination between calls rests with the manager. Every returned value,
 * including the contents of the Vectors and the Hashtable, must be serializable to reach the
 * client.
 */
package com.cisco.wf.subsystems.corereporting;

import java.net.URL;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

/**
 * This class defines the methods used in serving remote requests for
 * retrieving information of the required reports (App or Contact or Session)
 * by delegating to the CoreReportDataManager.
 *
 */
public class CoreRemoteReportImpl 
extends UnicastRemoteObject implements CoreRemoteReport
{
    /**
     * The UnicastRemoteObject constructor exports this object on an anonymous port, so it can
     * receive calls once it is built. A failure to export surfaces as the RemoteException.
     */
    public CoreRemoteReportImpl() throws RemoteException 
    {
        super();
    }

//--------------------------------------------------------------------------
// Interface Implementations
//--------------------------------------------------------------------------
    
    public Vector getAppTaskEventDataList(String appTaskReportType) 
       throws RemoteException
    {
       // The result is passed through untouched, so a null or empty Vector from the manager
       // reaches the client unchanged.
       Vector appTaskEventDataList = CoreReportDataManager.instance().
	   getAppTaskEventDataList(appTaskReportType);

       return appTaskEventDataList;
    }

    public Vector getAppEventDataList(String appReportType) 
     throws RemoteException
    {
        Vector appEventDataList = CoreReportDataManager.instance().
	    getAppEventDataList(appReportType);

	return appEventDataList;
    }

    public Vector getContactEventDataList(String contactReportType)
     throws RemoteException 
    {
       Vector contactEventDataList = CoreReportDataManager.instance().
	   getContactEventDataList(contactReportType);

       return contactEventDataList;
    }

    /**
     * Both arguments are forwarded without checks, and the manager alone interprets reportType and
     * id.
     */
    public Vector getDetailInfo(String reportType, String id)
     throws RemoteException 
    {
	Vector detailInfo = CoreReportDataManager.instance().
	    getDetailInfo(reportType, id);

       return detailInfo;
    }

    public Vector getHeaderList(String reportType)
                    throws RemoteException 
    {
       Vector headerList = CoreReportDataManager.instance().
	   getHeaderList(reportType);

       return headerList;
    }
    
    public Vector getAppTasksByAppName(String appName)
                    throws RemoteException 
    {
       Vector apppTaskIdList =CoreReportDataManager.instance().
	   getAppTasksByAppName(appName);

       return apppTaskIdList;
    }

     public Vector getContactsByAppTaskId(String appTaskId)
	 throws RemoteException
    {
       Vector contactsByAppTaskId =
	   CoreReportDataManager.instance().getContactsByAppTaskId(appTaskId);

       return contactsByAppTaskId;
    }

      public Vector getContactsBySessionId(String sessionId)
                    throws RemoteException
      {
       Vector contactsBySessionId =
	   CoreReportDataManager.instance().getContactsBySessionId(sessionId);

       return contactsBySessionId;
      }

    public Vector getSessionsByContactId(String contactId)
                    throws RemoteException 
     {
       Vector sessionsByContactId = CoreReportDataManager.instance().
	   getSessionsByContactId(contactId);

       return sessionsByContactId;
     }

     public Vector getSessionEventDataList(String sessionReportType)
       throws RemoteException
    {
	Vector sessionEventDataList = CoreReportDataManager.instance().
	    getSessionEventDataList(sessionReportType);

	return sessionEventDataList;
    }

    /**
     * Returns nothing, so the client learns of a failure only through an exception.
     */
    public void resetCoreStats() throws RemoteException 
    {
      CoreReportDataManager.instance().resetCoreStats();
    } 

    /**
     * The Boolean is passed back unchanged, so a null from the manager reaches the client as null
     * rather than false.
     */
    public Boolean cashReportToDisk(URL fileLocation, String fileName, 
        String data) throws RemoteException 
    {
    Boolean cashReportToDisk = CoreReportDataManager.instance().
	    cashReportToDisk(fileLocation, fileName, data);

	return cashReportToDisk;
    }

    public Vector getCoreReportList()  throws RemoteException 
    {
      Vector coreReportList = CoreReportDataManager.instance().
	    getCoreReportList();

	return coreReportList;
    }
    
    public String getStartTIme()  throws RemoteException 
    {
      String startTime = CoreReportDataManager.instance().
	    getStartTIme();

	return startTime;
    }

    public Hashtable getClusterNodes() throws RemoteException
    {
      Hashtable clusterNodes = CoreReportDataManager.instance().
            getClusterNodes();
            
      return clusterNodes;
            
    }    
    
    /**
     * The int status from the manager is returned unchanged, and this method adds no status codes
     * of its own.
     */
    public int clearCall(String administratorName, String contactIdStr, 
        boolean forceFlag) throws RemoteException
    {
      int returnedInt = CoreReportDataManager.instance().
        clearCall(administratorName, contactIdStr, forceFlag);
        
      return returnedInt;
    } 
    
    /**
     * TimeZone is serializable, so RMI delivers the client a copy of the manager's zone object.
     */
    public TimeZone getTimeZone()  throws RemoteException
    {
        TimeZone remoteTimeZone = CoreReportDataManager.instance().
            getTimeZone();
            
        return remoteTimeZone;
    }                
}
