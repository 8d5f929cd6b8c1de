package com.cisco.wf.admin.iaq.util;

import com.cisco.cluster.Cluster;
import com.cisco.cluster.ClusterContext;
import com.cisco.cluster.Node;
import com.cisco.cluster.Service;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.admin.AppAdminLog;
import com.cisco.wf.admin.Constants;
import com.cisco.wf.admin.Mnemonics;
import com.cisco.wf.subsystems.rmcm.RemoteRsrcMgr;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

/*
*  This is a utility class that notifies the Engine on each node in the cluster
*  when resources and other configuration are changed.
*
*  To communicate to the Engine, it uses the RemoteRsrcMgr
*  (com.cisco.wf.subsystems.rmcm.RsrcMgr) found in the Engine service context.
*/

public class NotifyRemoteRsrcMgr 
implements LogLevels, Constants, Mnemonics
 {
	
	private static Log log = AppAdminLog.getLog();
 
	/**
	 * These values are compared against notificationType in every notify method, and
	 * notifySystemParamsChanges forwards the raw number to the Engine, so renumbering them changes
	 * what the remote side receives.
	 */
	public static final int ADD = 1;
	public static final int UPDATE =2;
	public static final int DELETE = 3;

	//	This will be called by other methods to get an instance
	// 	to the RMI handler of the RemoteRsrcMgr.
	private static RemoteRsrcMgr getRemoteRsrcMgr(int nodeId) 
	{
		// Negative ids are rejected here, so loops that skip their own nodeId check still never
		// look one up.
		if (nodeId < 0)
		{
			if(log.isEnabled(DEBUG)) {
    			log.debug("NotifyRemoteRsrcMgr.getRemoteRsrcMgr() - Invalid node id:" + nodeId);
    		}
			return null;
		}
		
		if(log.isEnabled(DEBUG)) {
			log.debug("NotifyRemoteRsrcMgr.getRemoteRsrcMgr() - Getting RemoteRsrcMgr on node:" + nodeId);
		}
		
		Cluster clusterHandle = Cluster.getCluster();

        Node remoteNode= clusterHandle.getNode(nodeId);
        
		return getRemoteRsrcMgr(remoteNode);
        
	}
	
	

	// 	This will be called by other methods to get an instance
	// 	to the RMI handler of the RemoteRsrcMgr.
	private static RemoteRsrcMgr getRemoteRsrcMgr(Node remoteNode) 
	{
	

		// Resolves the node to its Engine service, then to the service's ClusterContext, then to
		// the object registered under the RsrcMgr name. Any missing link returns null, and every
		// caller treats that as nothing to notify on the node rather than as an error.
		if(remoteNode == null) 
		{
			if(log.isEnabled(DEBUG)) {
				log.debug("NotifyRemoteRsrcMgr.getRemoteRsrcMgr() - Error getting Node.");
			}

			return null;
		}


		// This service name must match the one isCRSServer looks up. Otherwise nodes are filtered
		// by one service and contacted through another.
		Service engSvc = remoteNode.getService("Cisco Unified CCX Engine");

		if(engSvc == null) 
		{
			if(log.isEnabled(DEBUG)) {
				log.debug("NotifyRemoteRsrcMgr.getRemoteRsrcMgr() - Error getting Engine service.");
			}
			return null;
		}
		
		
		ClusterContext context = engSvc.getContext();

		if (context == null)
		{
			if(log.isEnabled(DEBUG)) {
				log.debug("NotifyRemoteRsrcMgr.getRemoteRsrcMgr() - Error getting the ClusterContext.");
			}
			return null;
		}

		RemoteRsrcMgr remoteRM = (RemoteRsrcMgr)context.get("com.cisco.wf.subsystems.rmcm.RsrcMgr");

		if (remoteRM == null)
		{
			if(log.isEnabled(DEBUG)) {
				log.debug("NotifyRemoteRsrcMgr.getRemoteRsrcMgr() - Error getting the RemoteRsrcMgr.");
			}
		
			return null;
		}
		
		if(log.isEnabled(DEBUG)) {
			log.debug("NotifyRemoteRsrcMgr.getRemoteRsrcMgr() - Got the RemoteRsrcMgr.");
		}
	
		
		return remoteRM;

	}

	// 	Notify the Engine in a node when the CSD is updated.
	public static void notifyCSDChange(int notificationType, int csdId, String[] agtList) 
	{
		
		RemoteRsrcMgr remoteRM = null;
		
		if(log.isEnabled(DEBUG)) {
			log.debug("NotifyRemoteRsrcMgr.notifyCSDChange() - notificationType:" + notificationType + "CSD ID:" + csdId);
		}
		
		// A csdId of 0 is accepted, and only negatives are ignored.
		if (csdId < 0)
			return;
	
		
		// Every value in keys is 1, and only the set of key names varies. "csqKey" is always sent.
		// "agtKey" is added only when agtList has at least one entry, so a null or empty agtList
		// sends just {csqKey=1}.
		long key = 1;
		Hashtable<String, Long> keys = new Hashtable<String, Long>(1);
		keys.put("csqKey", key);
		if (agtList != null)
			if(agtList.length > 0) 
			{
				key = 1;
				keys.put("agtKey", key);
			}

		Cluster clusterHandle = Cluster.getCluster();

		Iterator<?> iterator = clusterHandle.getNodes();
		
		while (iterator.hasNext()) 
		{
			Node remoteNode = (Node)iterator.next();

			int nodeId = remoteNode.getId();
			
			if (nodeId < 0)
			{
				if(log.isEnabled(DEBUG)) {
	    			log.debug("NotifyRemoteRsrcMgr.notifyCSDChange() - Invalid node id:" + nodeId);
	    		}
				continue;
			}

			if (!isCRSServer(nodeId))
			{
				if(log.isEnabled(DEBUG)) {
	    			log.debug("NotifyRemoteRsrcMgr.notifyCSDChange() - Not a CRS Node, so ignore.");
	    		}
				continue;
			}
			
	        remoteRM = getRemoteRsrcMgr( nodeId);

	        // NULL means, no "engine" service is running on the node.  
	        // If that is the case, there is nothing to cleanup.
	        if(remoteRM != null) 
			{ 
				// Each node has its own try, so a failed remote call is logged and the loop moves
				// on. No retry is made, and the caller is never told which nodes missed the
				// change.
				try 
				{
					// A notificationType other than ADD, UPDATE or DELETE reaches no remote call,
					// though the success message below is still logged.
					if(notificationType == ADD) 
					{
						remoteRM.addEsd(csdId,agtList,keys);
					} 
					else if(notificationType == UPDATE) 
					{
						remoteRM.updateEsd(csdId,agtList,keys);
					} 
					else if(notificationType == DELETE) 
					{
						remoteRM.deleteEsd(csdId, agtList,keys);
					}

					if(log.isEnabled(DEBUG)) {
						log.debug("NotifyRemoteRsrcMgr.notifyCSDChange() - Successfully notified RemoteRsrcMgr.");
					}
				} catch (Exception e) {
					log.log("NOTIFY_FAIL", new Object[] { e } );
				}

			} // if remoteRM != null

		} // while nodes in the Cluster.
		
		
	}

	
	//  Notify the Engine in all the nodes to update the passed in CSDs
	//  with the resources (like agents) defined in the rsrcList.
	public static void notifyUpdateCSDs(int[] csdArray, String[] rsrcList) 
	{
		RemoteRsrcMgr remoteRM = null;
	    long key = 1;
	    
	    // Both csdArray and rsrcList must be non-empty. If either is null or empty, the method
	    // returns before any node is contacted.
	    if (csdArray == null) 
	    {
	    	if(log.isEnabled(DEBUG)) {
	    			log.debug("NotifyRemoteRsrcMgr.notifyUpdateCSDs() - CSDArray length ZERO.");
	    	}
			return;
	    }
	    
	    if (csdArray.length < 1) 
	    {
	    	if(log.isEnabled(DEBUG)) {
	    			log.debug("NotifyRemoteRsrcMgr.notifyUpdateCSDs() - CSDArray length ZERO.");
	    	}
			return;
	   	}
	    
	    Hashtable<String, Long> keys = new Hashtable<String, Long>(1);
	    
	    //  There has to be a non-trivial "rsrcList".
	    if (rsrcList == null) 
	    {
	    	log.debug("NotifyRemoteRsrcMgr.notifyUpdateCSDs() - rsrcList is null or length ZERO.");
			return;
	    }
	    
        if (rsrcList.length <= 0) 
        {
        	log.debug("NotifyRemoteRsrcMgr.notifyUpdateCSDs() - rsrcList is null or length ZERO.");
			return;
        }
        
  		// Only "agtKey" is sent for a bulk CSD update, with no "csqKey" as in notifyCSDChange.
  		key = 1l;
  		keys.put("agtKey", key);

  		Cluster clusterHandle = Cluster.getCluster();

        Iterator<?> iterator = clusterHandle.getNodes();

        // This debug line has no isEnabled guard, so getLocalNode() runs on every call.
        log.debug("NotifyRemoteRsrcMgr:notifyUpdateCSDs - Local Node Id - " + com.cisco.cluster.Cluster.getCluster().getLocalNode().getId());

		while (iterator.hasNext()) 
		{
			Node remoteNode = (Node)iterator.next();
			
			int nodeId = remoteNode.getId();
			
			if (nodeId < 0)
			{
				if(log.isEnabled(DEBUG)) {
	    			log.debug("NotifyRemoteRsrcMgr.notifyUpdateCSDs() - Invalid node id:" + nodeId);
	    		}
				continue;
			}
			
			if (!isCRSServer(nodeId))
			{
				if(log.isEnabled(DEBUG)) {
	    			log.debug("NotifyRemoteRsrcMgr.notifyUpdateCSDs() - Not a CRS Node, so ignore.");
	    		}
				continue;
			}
			
	        remoteRM = getRemoteRsrcMgr( nodeId);

	        // NULL means, no "engine" service is running on the node.  
	        // If that is the case, there is nothing to cleanup.
	        if(remoteRM != null) 
	        {
	        	try 
	        	{
	        		// All CSD ids and resources go in one call per node, not in one call per CSD.
	        		remoteRM.updateEsds(csdArray,rsrcList,keys);

	        		if(log.isEnabled(DEBUG)) {
						log.debug("NotifyRemoteRsrcMgr.notifyUpdateCSDs() - Successfully notified RemoteRsrcMgr.");
					}
				} catch (Exception e) {
					log.log("NOTIFY_FAIL", new Object[] { e } );
     				}

	        } // if remoteRM != null

		} // while nodes in the Cluster.
		
	}

	
	//  Notify the Engine in all the nodes when Agents/devices added/updated/deleted
	public static void notifyResourceChange(int notificationType, String[] rsrcIds, boolean bNotifyAcmi) 
	{
		RemoteRsrcMgr remoteRM = null;
		
		if(log.isEnabled(DEBUG)) {
			log.debug("NotifyRemoteRsrcMgr.notifyResourceChange() - notificationType:" + notificationType + ", rsrcId ID:" + Arrays.toString(rsrcIds));
		}
		
		// A null or empty array returns quietly, and entries are not checked for null or blank.
		if (rsrcIds == null)
		{
			return;
		}

		if (rsrcIds.length < 1)
		{
			return;
		}
		// keys stays null when bNotifyAcmi is false, and that null is passed on to the Engine.
		// When it is true, both "agtKey" and "devKey" are set.
		Hashtable<String, Long> keys = null;
		if(bNotifyAcmi) 
		{
			long key = 1;

			keys = new Hashtable<String, Long>(2);
			keys.put("agtKey", key);
			key = 1;
			keys.put("devKey", key);
		}
		
		Cluster clusterHandle = Cluster.getCluster();

		Iterator<?> iterator = clusterHandle.getNodes();
		
		while (iterator.hasNext()) 
		{
		
			Node remoteNode = (Node)iterator.next();
			
			int nodeId = remoteNode.getId();
			
			if (nodeId < 0)
			{
				if(log.isEnabled(DEBUG)) {
	    			log.debug("NotifyRemoteRsrcMgr.notifyResourceChange() - Invalid node id:" + nodeId);
	    		}
				continue;
			}
			
			if (!isCRSServer(nodeId))
			{
				if(log.isEnabled(DEBUG)) {
	    			log.debug("NotifyRemoteRsrcMgr.notifyResourceChange() - Not a CRS Node, so ignore.");
	    		}
				continue;
			}
			
	        remoteRM = getRemoteRsrcMgr(nodeId);

	        // NULL means, no "engine" service is running on the node.  
	        // If that is the case, there is nothing to cleanup.
	        if(remoteRM != null) 
	        {
	        	handleNotificationChange(notificationType, rsrcIds, remoteRM, keys);

	        } // if remoteRM != null

		} // while nodes in the Cluster.
	}

	/**
	 * Used by the array form of notifyResourceChange. The array is copied into a fresh ArrayList
	 * for each node. Exceptions from the remote call are logged here, so the caller's node loop
	 * continues.
	 */
	private static void handleNotificationChange(int notificationType, String[] rsrcIds, RemoteRsrcMgr remoteRM,
			Hashtable<String, Long> keys) {
		try 
        {
			
			switch(notificationType){
				case ADD :
					remoteRM.addRsrcs(new ArrayList<String>(Arrays.asList(rsrcIds)), keys);

					if(log.isEnabled(DEBUG)) {
						log.debug("NotifyRemoteRsrcMgr.notifyResourceChange(ADD) - Successfully notified RemoteRsrcMgr.");
					}
				break;
				case UPDATE :
					remoteRM.updateRsrcs(new ArrayList<String>(Arrays.asList(rsrcIds)), keys);

					if(log.isEnabled(DEBUG)) {
						log.debug("NotifyRemoteRsrcMgr.notifyResourceChange(UPDATE) - Successfully notified RemoteRsrcMgr.");
					}
				break;
				case DELETE: 
					remoteRM.deleteRsrcs(new ArrayList<String>(Arrays.asList(rsrcIds)), keys);
	
					if(log.isEnabled(DEBUG)) {
						log.debug("NotifyRemoteRsrcMgr.notifyResourceChange(DELETE) - Successfully notified RemoteRsrcMgr.");
					}
				break;
				default: 
					log.debug("NotifyRemoteRsrcMgr.notifyResourceChange(unknown)");
				break;
        	}
         } 
         catch (Exception e) 
         {
			log.log("NOTIFY_FAIL", new Object[] { e } );
		}
	}

	//  Notify the Engine in all the nodes when Agents/devices added/updated/deleted
	public static void notifyResourceChange(int notificationType, String rsrcId, boolean bNotifyAcmi) 
	{

		
		RemoteRsrcMgr remoteRM = null;
		
		if(log.isEnabled(DEBUG)) {
			log.debug("NotifyRemoteRsrcMgr.notifyResourceChange() - notificationType:" + notificationType + ", rsrcId ID:" + rsrcId);
		}
		
		// Whitespace-only ids count as empty, so "  " is ignored just like null.
		if ((rsrcId == null) || (rsrcId.trim().length() < 1))
		{
			return;
		}
		
		Hashtable<String, Long> keys = null;
		if(bNotifyAcmi) {
			long key = 1;
			keys = new Hashtable<String, Long>(2);
			keys.put("agtKey", key);
			key = 1;
			keys.put("devKey", key);
		}
		
			Cluster clusterHandle = Cluster.getCluster();
	
			Iterator<?> iterator = clusterHandle.getNodes();
			
			while (iterator.hasNext()) {
			
				Node remoteNode = (Node)iterator.next();
				
				int nodeId = remoteNode.getId();
				
				if (nodeId < 0)
				{
					if(log.isEnabled(DEBUG)) {
		    			log.debug("NotifyRemoteRsrcMgr.notifyResourceChange() - Invalid node id:" + nodeId);
		    		}
					continue;
				}
				
				if (!isCRSServer(nodeId))
				{
					if(log.isEnabled(DEBUG)) {
		    			log.debug("NotifyRemoteRsrcMgr.notifyResourceChange() - Not a CRS Node, so ignore.");
		    		}
					continue;
				}
				
		        remoteRM = getRemoteRsrcMgr( nodeId);
	
		        // NULL means, no "engine" service is running on the node.  
		        // If that is the case, there is nothing to cleanup.
		        if(remoteRM != null) { 
	        		try {
	        			if(notificationType == UPDATE) {
	        				remoteRM.updateRsrc(rsrcId,keys);
	
	        				if(log.isEnabled(DEBUG)) {
	        					log.debug("NotifyRemoteRsrcMgr.notifyResourceChange(UPDATE) - Successfully notified RemoteRsrcMgr.");
	        				}
	        			} 
	        			else if(notificationType == ADD) {
	        				remoteRM.addRsrc(rsrcId,keys);
	
	        				if(log.isEnabled(DEBUG)) {
	        					log.debug("NotifyRemoteRsrcMgr.notifyResourceChange(ADD) - Successfully notified RemoteRsrcMgr.");
	        				}
	        			} 
	        			else if(notificationType == DELETE) {
	        				remoteRM.deleteRsrc(rsrcId, keys);
	
	        				if(log.isEnabled(DEBUG)) {
	        					log.debug("NotifyRemoteRsrcMgr.notifyResourceChange(DELETE) - Successfully notified RemoteRsrcMgr.");
	        				}
	        			}
	
	        		} catch (Exception e) {
	     				log.log("NOTIFY_FAIL", new Object[] { e } );
	     			}
	
		        } // if remoteRM != null
	
			} // while nodes in the Cluster.


	}


	//  Notify the Engine in all the nodes when Agents/devices added/updated/deleted
	public static void notifyUpdateRsrcs(int notificationType, boolean bUpdateDevice
			, ArrayList rsrcList 
			,boolean bNotifyAcmi) 
	{
	
		// Null and empty lists both return before the cluster is touched.
		if(rsrcList == null) {
			if(log.isEnabled(DEBUG)) {
				log.debug("NotifyRemoteRsrcMgr.notifyUpdateResources() - rsrcList size ZERO.");
			}
			return;
		}
		
		if(rsrcList.size() < 1)
		{
			if(log.isEnabled(DEBUG)) {
				log.debug("NotifyRemoteRsrcMgr.notifyUpdateResources() - rsrcList size ZERO.");
			}
			return;
		}
		
		if(log.isEnabled(DEBUG)) {
			log.debug("NotifyRemoteRsrcMgr.notifyUpdateResources() - rsrcList size is "+ rsrcList.size());
		}
		
		// keys is null unless bNotifyAcmi is set, and "devKey" is added only when bUpdateDevice is
		// also true. For example, bNotifyAcmi=true with bUpdateDevice=false gives {agtKey=1}.
		Hashtable<String, Long> keys = null;
 
		if(bNotifyAcmi) 
 			{
				long key = 1;
 				keys = new Hashtable<String, Long>(1);
 				keys.put("agtKey", key);
	
 			if (bUpdateDevice)
 				{
 					key = 1;
 					keys.put("devKey", key);
 				}
 			}
		
		Cluster clusterHandle = Cluster.getCluster();
	
		Iterator<?> iterator = clusterHandle.getNodes();
			
		while (iterator.hasNext()) {
			
			Node remoteNode = (Node)iterator.next();
				
			int nodeId = remoteNode.getId();
				
			if (nodeId < 0)
			{
				if(log.isEnabled(DEBUG)) {
	    			log.debug("NotifyRemoteRsrcMgr.notifyUpdateResources() - Invalid node id:" + nodeId);
	    		}
				continue;
			}
			
			if (!isCRSServer(nodeId))
			{
				if(log.isEnabled(DEBUG)) {
	    			log.debug("NotifyRemoteRsrcMgr.notifyUpdateResources() - Not a CRS Node, so ignore.");
	    		}
				continue;
			}
			
			// The list is handed to the remote calls as passed, with no copy or narrowing.
			RemoteRsrcMgr remoteRM = null;
			
		    remoteRM = getRemoteRsrcMgr( nodeId);
	
		     // NULL means, no "engine" service is running on the node.  
		     // If that is the case, there is nothing to cleanup.
		     if(remoteRM != null) { 
		     	try {
		     		if(notificationType == UPDATE) {
		     			remoteRM.updateRsrcs(rsrcList,keys);
	
		     			if(log.isEnabled(DEBUG)) {
		     				log.debug("NotifyRemoteRsrcMgr.notifyUpdateResources(UPDATE) - Successfully notified RemoteRsrcMgr.");
		     			}
		     		} 
		     		else if(notificationType == ADD) {
		     			remoteRM.addRsrcs(rsrcList,keys);
	
		     			if(log.isEnabled(DEBUG)) {
		     				log.debug("NotifyRemoteRsrcMgr.notifyUpdateResources(ADD) - Successfully notified RemoteRsrcMgr.");
		     			}
		     		} 
		     		else if(notificationType == DELETE) {
		     			remoteRM.deleteRsrcs(rsrcList, keys);
	
		     			if(log.isEnabled(DEBUG)) {
		     				log.debug("NotifyRemoteRsrcMgr.notifyUpdateResources(DELETE) - Successfully notified RemoteRsrcMgr.");
		     			}
		     		}
	
		     	} catch (Exception e) {
		     		log.log("NOTIFY_FAIL", new Object[] { e } );
		     	}
	
		     } // if remoteRM != null
	
		} // while nodes in the Cluster.

	}


	//  Notify the Engine in all the nodes when changes to the Application are made.
	public static void notifyApplicationChange(int notificationType, String appName, int appId, int appIdNew, ArrayList rpList) 
	{
	
		
		RemoteRsrcMgr remoteRM = null;
		
		if(log.isEnabled(DEBUG)) {
			log.debug("NotifyRemoteRsrcMgr.notifyApplicationChange() - notificationType:" + notificationType + "application name:" + appName + "application id:" + appId);
		}
		
		// Blank names return early, and appId is not checked.
		if ((appName == null) || (appName.trim().length() < 1))
		{
			return;
		}
		
		// "appKey" is always sent. "devKey" is added only for an UPDATE whose id changed and whose
		// rpList is non-empty. For example, UPDATE 5 to 7 with two route points gives {appKey=1,
		// devKey=1}, while UPDATE 5 to 5 gives {appKey=1}.
		long key = 1;
		Hashtable<String, Long> keys = null;
		keys = new Hashtable<String, Long>(1);
		keys.put("appKey", key);
		if (notificationType == UPDATE)
		{
			if (appId != appIdNew)
			{
				if ( (rpList != null) && (rpList.size() > 0) )
				{
					key = 1;
					keys.put("devKey", key);
				}
			}
		}
		
		
		Cluster clusterHandle = Cluster.getCluster();
	
		Iterator<?> iterator = clusterHandle.getNodes();
		
		while (iterator.hasNext()) {
		
			Node remoteNode = (Node)iterator.next();
			
			// There is no isCRSServer check in this loop. A negative id is still turned away
			// inside getRemoteRsrcMgr, but a node whose Engine service exists and is disabled is
			// still notified if its context holds a RsrcMgr. The CTI group and route point loops
			// work the same way.
			int nodeId = remoteNode.getId();
			
			
	     	remoteRM = getRemoteRsrcMgr( nodeId);
	
	     	// NULL means, no "engine" service is running on the node.  
	        // If that is the case, there is nothing to cleanup.
	        if(remoteRM != null) { 
	        	try {
	        		if(notificationType == UPDATE) {
	        			remoteRM.updateApplication(appName, appId, appIdNew, rpList,keys);
	        		} 
	        		else if(notificationType == ADD) {
	        			// ADD and DELETE do not send appIdNew.
	        			remoteRM.addApplication(appName, appId, rpList,keys);
	        		} 
	        		else if(notificationType == DELETE) {
	        			remoteRM.deleteApplication(appName, appId, rpList,keys);
	        		}
	
	        		if(log.isEnabled(DEBUG)) {
	        			log.debug("NotifyRemoteRsrcMgr.notifyApplicationChange() - Successfully notified RemoteRsrcMgr.");
	        		}
	
	        	} catch (Exception e) {
	     			log.log("NOTIFY_FAIL", new Object[] { e } );
	     		}
	
	        } // if remoteRM != null
	
			
	    } // while nodes in the Cluster.

	}


	//	Notify the Engine in a node when a CTI group is added, updated or deleted.
	public static void notifyCTIGroupChange(int notificationType, int ctiGroupId, ArrayList newCTIPorts, ArrayList oldCTIPorts, ArrayList rpList) 
	{
		
		RemoteRsrcMgr remoteRM = null;
		
		if(log.isEnabled(DEBUG)) {
			log.debug("NotifyRemoteRsrcMgr.notifyCTIGroupChange() - notificationType:" + notificationType + "ctiGroupId:" + ctiGroupId);
		}
		
		// For CTI group changes keys is always {devKey=1}, whatever the type.
		long key = 1;
		Hashtable<String, Long> keys = new Hashtable<String, Long>(1);
		keys.put("devKey", key);

		//	For UPDATE, we expect a list and we will want to make sure we only 
		//	notify the changes, so we'll search all lists and narrow down
		//	the contents of the list to the true differentials.
		
		if (notificationType == UPDATE)
		{
			// Only an UPDATE where both lists are non-empty gets narrowed. ADD and DELETE, or an
			// UPDATE with one side null or empty, send the lists exactly as passed.
			if (oldCTIPorts != null)
			{
				if (oldCTIPorts.size() > 0)
				{
					if (newCTIPorts != null && newCTIPorts.size() > 0)
					{
						//	We'll do a reverse compare and take out common elements
						//	from the lists 
						HashSet newList = new HashSet(newCTIPorts);
						
						// Each port found in both lists is dropped from both, leaving only the
						// ports that were added and the ports that were removed. Example: old [A,
						// B, C] and new [B, D] become old [A, C] and new [D].
						for (int i = 0; i < oldCTIPorts.size(); i++)
						{
							Object  oldObj = oldCTIPorts.get(i);
						
							if (newList.contains(oldObj))
							{
								newList.remove(oldObj);
								// This shortens the caller's own oldCTIPorts list, and the caller
								// sees the change after the call. remove(i) with an int removes by
								// index, so i steps back to recheck the element that slid into
								// slot i. If old holds B twice and new holds it once, only the
								// first B goes, because B leaves newList on the first match.
								oldCTIPorts.remove(i);
								i--;
							}
						}
						
						// The new list is rebuilt from a HashSet, so duplicates collapse and the
						// original order is not kept.
						newCTIPorts = new ArrayList (newList);
					}
				}
			}
		}
		
		
		Cluster clusterHandle = Cluster.getCluster();
	
		Iterator<?> iterator = clusterHandle.getNodes();
		
		while (iterator.hasNext()) {
		
			Node remoteNode = (Node)iterator.next();
			
			int nodeId = remoteNode.getId();
			
			
	     	remoteRM = getRemoteRsrcMgr( nodeId);
	
	     	// NULL means, no "engine" service is running on the node.  
	        // If that is the case, there is nothing to cleanup.
	        if(remoteRM != null) { 
	        	try {
	        		if(notificationType == UPDATE) {
	        			// The narrowed lists are sent even when both end up empty.
	        			remoteRM.updateCTIPortGroup(ctiGroupId, newCTIPorts, oldCTIPorts,keys);
	        		} 
	        		else if(notificationType == ADD) {
	        			remoteRM.addCTIPortGroup(ctiGroupId, newCTIPorts,keys);
	        		} 
	        		else if(notificationType == DELETE) {
	        			// DELETE sends oldCTIPorts and rpList, and newCTIPorts is not used.
	        			remoteRM.deleteCTIPortGroup(ctiGroupId, oldCTIPorts, rpList,keys);
	        		}
	
	        		if(log.isEnabled(DEBUG)) {
	        			log.debug("NotifyRemoteRsrcMgr.notifyCTIGroupChange() - Successfully notified RemoteRsrcMgr.");
	        		}
	
	        	} catch (Exception e) {
	     			log.log("NOTIFY_FAIL", new Object[] { e } );
	     		}
	
	        } // if remoteRM != null
	
			
	    } // while nodes in the Cluster.

	
	}


	//	Notify the Engine in a node when a RP is added, updated or deleted.
	public static void notifyRoutePointChange(int notificationType, String route_point, int ctiGroupId) 
	{
		RemoteRsrcMgr remoteRM = null;
		
		if(log.isEnabled(DEBUG)) {
			log.debug("NotifyRemoteRsrcMgr.notifyRoutePointChange() - notificationType:" + notificationType + "route point:" + route_point);
		}
		
		// Only null is rejected, so an empty route point string is still sent.
		if (route_point == null)
			return;
		
		long key = 1;
		Hashtable<String, Long> keys = new Hashtable<String, Long>(1);
		keys.put("devKey", key);

		Cluster clusterHandle = Cluster.getCluster();
	
		Iterator<?> iterator = clusterHandle.getNodes();
		
		while (iterator.hasNext()) {
		
			Node remoteNode = (Node)iterator.next();
			
			int nodeId = remoteNode.getId();
			
			
	     	remoteRM = getRemoteRsrcMgr( nodeId);
	
	     	// NULL means, no "engine" service is running on the node.  
	        // If that is the case, there is nothing to cleanup.
	        if(remoteRM != null) { 
	        	try {
	        		if(notificationType == UPDATE) {
	        			remoteRM.updateRoutePoint(route_point, ctiGroupId,keys);
	        		} 
	        		else if(notificationType == ADD) {
	        			remoteRM.addRoutePoint(route_point, ctiGroupId,keys);
	        		} 
	        		else if(notificationType == DELETE) {
	        			remoteRM.deleteRoutePoint(route_point, ctiGroupId,keys);
	        		}
	
	        		if(log.isEnabled(DEBUG)) {
	        			log.debug("NotifyRemoteRsrcMgr.notifyRoutePointChange() - Successfully notified RemoteRsrcMgr.");
	        		}
	
	        	} catch (Exception e) {
	     			log.log("NOTIFY_FAIL", new Object[] { e } );
	     		}
	
	        } // if remoteRM != null
	
			
	    } // while nodes in the Cluster.

	}


	//	Notify the Engine in a node when a Team is updated.
	public static void notifyAgentTeamChange(int notificationType, int teamId) 
	{
		
		RemoteRsrcMgr remoteRM = null;
		
		if(log.isEnabled(DEBUG)) {
			log.debug("NotifyRemoteRsrcMgr.notifyAgentTeamChange() - notificationType:" + notificationType + "Team ID:" + teamId);
		}
		
		
		// Team id 0 is accepted and negatives are ignored. Team changes send no keys.
		if (teamId < 0)
			return;
	
		
		Cluster clusterHandle = Cluster.getCluster();
	
		Iterator<?> iterator = clusterHandle.getNodes();
		
		while (iterator.hasNext()) {
		
			Node remoteNode = (Node)iterator.next();
			
			int nodeId = remoteNode.getId();
			
			if (nodeId < 0)
			{
				if(log.isEnabled(DEBUG)) {
	    			log.debug("NotifyRemoteRsrcMgr.notifyAgentTeamChange() - Invalid node id:" + nodeId);
	    		}
				continue;
			}
			
			if (!isCRSServer(nodeId))
			{
				if(log.isEnabled(DEBUG)) {
	    			log.debug("NotifyRemoteRsrcMgr.notifyAgentTeamChange() - Not a CRS Node, so ignore.");
	    		}
				continue;
			}
	     	
	        remoteRM = getRemoteRsrcMgr(nodeId);
	
	        // NULL means, no "engine" service is running on the node.  
	        // If that is the case, there is nothing to cleanup.
	        if(remoteRM != null) 
			 { 
	        	try {
	        		if(notificationType == UPDATE) {
	        			remoteRM.updateAgentTeam(teamId);
	        		} 
	        		else if(notificationType == ADD) {
	        			remoteRM.addAgentTeam(teamId);
	        		} 
	        		else if(notificationType == DELETE) {
	        			remoteRM.deleteAgentTeam(teamId);
	        		}
	
	        		if(log.isEnabled(DEBUG)) {
	        			log.debug("NotifyRemoteRsrcMgr.notifyAgentTeamChange() - Successfully notified RemoteRsrcMgr.");
	        		}
	
	        	} catch (Exception e) {
	     			log.log("NOTIFY_FAIL", new Object[] { e } );
	     		}
	
	    	} // if remoteRM != null

		} // while nodes in the Cluster.
		
	}
	
	//	Notify the Engine in a node when a ABRS is configured/updated.
	public static void notifyABRSChange () {

		if(log.isEnabled(DEBUG))
		{
			log.debug("NotifyRemoteRsrcMgr.notifyABRSChange() - START");
		}

		Cluster cluster = Cluster.getCluster();

		Iterator<?> iterator = cluster.getNodes();

		while(iterator.hasNext()) 
		{
			Node remoteNode = (Node) iterator.next();

			int nodeId = remoteNode.getId();

			if(nodeId < 0)
			{
				if(log.isEnabled(DEBUG))
				{
					log.debug("NotifyRemoteRsrcMgr.notifyABRSChange() - Invalid node id:" + nodeId);
				}
				continue;
			}

			if(!isCRSServer(nodeId))
			{
				if(log.isEnabled(DEBUG))
				{
					log.debug("NotifyRemoteRsrcMgr.notifyABRSChange() - Not a CRS Node, so ignore.");
				}
				continue;
			}

			RemoteRsrcMgr remoteRM = getRemoteRsrcMgr(nodeId);

			if(remoteRM != null)
			{
				try
				{
					remoteRM.updateABRSetting();

					if(log.isEnabled(DEBUG))
					{
						log.debug("NotifyRemoteRsrcMgr.notifyABRSChange() - Successfully notified.");
					}
				}
				catch(RemoteException e)
				{
					// Only RemoteException is caught here, while the other methods catch
					// Exception. Any other exception leaves the loop, and the remaining nodes are
					// not notified.
					log.log("NOTIFY_FAIL", new Object[] { e });
				}
			}else {
				if(log.isEnabled(DEBUG))
				{
					log.debug("NotifyRemoteRsrcMgr.notifyABRSChange() - RemoteRsrcMgr is null for node# "+ nodeId);
				}
			}
		}//while
	}

	//	Notify the Engine in a node when a System Parameter is updated.
	public static void notifySystemParamsChanges(int notificationType, String sysParam) 
	{
		
		RemoteRsrcMgr remoteRM = null;
		
		if(log.isEnabled(DEBUG)) {
			log.debug("NotifyRemoteRsrcMgr.notifySystemParamsChanges() - notificationType:" + notificationType + "System Param:" + sysParam);
		}
		
		// Null is always rejected, and an empty or blank value passes only for DELETE.
		if (sysParam == null)
		{
			log.debug("NotifyRemoteRsrcMgr.notifySystemParamsChanges() - No System Param defined.");
			return;
		}

		if (sysParam.trim().length() < 1 && notificationType != DELETE)
		{
			log.debug("NotifyRemoteRsrcMgr.notifySystemParamsChanges() - No System Param defined.");
			return;
		}

		
		Cluster clusterHandle = Cluster.getCluster();
	
		Iterator<?> iterator = clusterHandle.getNodes();
		
		while (iterator.hasNext()) {
		
			Node remoteNode = (Node)iterator.next();
			
			int nodeId = remoteNode.getId();
			
			if (nodeId < 0)
			{
				if(log.isEnabled(DEBUG)) {
	    			log.debug("NotifyRemoteRsrcMgr.notifySystemParamsChanges() - Invalid node id:" + nodeId);
	    		}
				continue;
			}
			
			// This line has no isEnabled guard and runs for every node with a non-negative id.
			log.debug("NotifyRemoteRsrcMgr.notifySystemParamsChanges() - node id:" + nodeId);
			
			if (!isCRSServer(nodeId))
			{
				if(log.isEnabled(DEBUG)) {
	    			log.debug("NotifyRemoteRsrcMgr.notifySystemParamsChanges() - Not a CRS Node, so ignore.");
	    		}
				continue;
			}
	     	
	        remoteRM = getRemoteRsrcMgr(nodeId);
	
	        // NULL means, no "engine" service is running on the node.  
	        // If that is the case, there is nothing to cleanup.
	        if(remoteRM != null) 
			 { 
	        	try {
	        		// DELETE does not remove a parameter here; it sends sysParam through
	        		// updateSeparator. Every other type, including unrecognised ones, goes to
	        		// updateSubsystemRmCmProperties together with the type number.
	        		if(notificationType == DELETE) {
	        			remoteRM.updateSeparator(sysParam);
	        			log.debug("NotifyRemoteRsrcMgr.notifySystemParamsChanges() - separator update sent.");
	        		} 
	        		else
	        		{
	        			remoteRM.updateSubsystemRmCmProperties(notificationType, sysParam);
	        		}
	        		
	        		if(log.isEnabled(DEBUG)) {
	        			log.debug("NotifyRemoteRsrcMgr.notifySystemParamsChanges() - Successfully notified RemoteRsrcMgr.");
	        		}
	
	        	} catch (Exception e) {
	     			log.log("NOTIFY_FAIL", new Object[] { e } );
	     		}
	
	    	} // if remoteRM != null

		} // while nodes in the Cluster.
		
	}


	//  Method to check if the Engine service is enabled on the specified node.
	public static boolean isCRSServer(int nodeId)
	{

		// Returns true only when the node has the Engine service and that service reports itself
		// enabled. A node without the service counts as not a server.
		if (nodeId < 0)
			return false;

		boolean isEnabled = false;

		Node remoteNode = Cluster.getCluster().getNode(nodeId);

		Service svc = remoteNode.getService("Cisco Unified CCX Engine");
		
		if (svc == null)
		{
			if(log.isEnabled(DEBUG)) {
    			log.debug("NotifyRemoteRsrcMgr.isCRSServer() - No CRS_ENGINE service.");
    		}
			return false;
		}
			
		else
		{
			isEnabled = svc.isEnabled();

			if(log.isEnabled(DEBUG)) {
    			log.debug("NotifyRemoteRsrcMgr.isCRSServer() - Service Exists and isEnabled:"+isEnabled);
    		}
		
			return isEnabled;
		}
	}
	
	
}
