/*
 * Cluster address lookups, and a way to find the root contact in a chain of parent contacts; the
 * survey handler uses that root's ID as its cache key.
 */
package com.cisco.wf.subsystems.rmcm.util;

import com.cisco.cluster.Cluster;
import com.cisco.cluster.Node;
import com.cisco.log.Log;
import com.cisco.wf.subsystems.rmcm.CallContact;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Iterator;

public class RmCmUtils {
	private static Log rmLog = RsrcMgr.getRmLog();

	public static String getCurrentNodeIpAddr() throws UnknownHostException{

		return InetAddress.getLocalHost().getHostAddress(); 

	}

	/**
	 * Returns the address of the last cluster node whose resolved address differs from the local
	 * host's, or null when no node differs; the local address is looked up again on every pass of
	 * the loop.
	 */
	public static String getRemoteNodeHostIpAddr() throws UnknownHostException{
		String remoteHosIpAddr= null; 
		for (Iterator it = Cluster.getCluster().getNodes(); it.hasNext();) {

			Node node = (Node) it.next();
		    InetAddress tempHostAddr =InetAddress.getByName( node.getAddress().getHostAddress());
		    if(!tempHostAddr.getHostAddress().equals(getCurrentNodeIpAddr())){		    
		    	remoteHosIpAddr= tempHostAddr.getHostAddress();
		    }
         }
		return remoteHosIpAddr;

	}
	/**
	 * Walks getParentContact up to the contact with no parent and returns that contact's ICD
	 * contact ID as a string; a contact with no parent yields its own ID, and a null contact
	 * yields null. For example, contact 7 with parent 5, whose parent is 3, gives depth 2 and
	 * returns "3".
	 */
	public static String getParentContactId(CallContact rmCmCallContact) {

		String currentContactID = null;
		String parentContactID = null;
		int parentContactIDDepth = 0;
		if (null != rmCmCallContact) {
			currentContactID = String.valueOf(rmCmCallContact.getICDContactID());
			parentContactID = currentContactID;
			CallContact ct = rmCmCallContact.getParentContact();
			if (null != ct) {
				parentContactIDDepth++;
				while (null != ct.getParentContact()) {
					parentContactIDDepth++;
					ct = ct.getParentContact();
				}
				parentContactID = String.valueOf(ct.getICDContactID());
			}
		}
		
		rmLog.debug(String.format("The parentContactID of %s is computed as %s with depth %s", currentContactID,parentContactID,parentContactIDDepth));
		
		return parentContactID;
	}
	
}
