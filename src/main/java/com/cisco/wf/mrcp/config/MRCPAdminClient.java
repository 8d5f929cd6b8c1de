/*
 * Finds the MRCPAdminRemote stub registered under a service name in a cluster node's context and
 * asks it for provider or server status. Lookups go through the cluster's nodes and their "Cisco
 * Unified CCX Engine" service. Status queries go to the engine master, and RemoteException is
 * wrapped in MRCPException.
 */
package com.cisco.wf.mrcp.config;

import com.cisco.cluster.Cluster;
import com.cisco.cluster.ClusterContext;
import com.cisco.cluster.Node;
import com.cisco.cluster.Service;
import com.cisco.wf.mrcp.MRCPException;

import java.rmi.RemoteException;
import java.util.Iterator;

public class MRCPAdminClient {
	String serviceName;
	
	/**
	 * Only stores the name; no lookup happens until a status method runs.
	 */
	public MRCPAdminClient(String serviceName) throws MRCPException {
		this.serviceName = serviceName;
	}
	
	/**
	 * A missing local node or context, or no stub under the name, throws; but if the local node
	 * has no engine service at all, null is returned.
	 */
	protected MRCPAdminRemote getMRCPAdminRemoteOnLocalNode() throws MRCPException {
		Node node = null;
		Service service = null;
		ClusterContext context = null;
		MRCPAdminRemote mrcpConfigRemote = null;

		Cluster cluster = Cluster.getCluster();
		if (null == (node = cluster.getLocalNode())) {
			throw new MRCPException("MRCPAdminClient.getMRCPAdminRemote() unable to get the local node.");
		}
		if (null != (service = node.getService("Cisco Unified CCX Engine"))) {
			if (null == (context = service.getContext())) {
				throw new MRCPException("MRCPAdminClient.getMRCPAdminRemote() unable to get the ClusterContext.");
			}
			if (null == (mrcpConfigRemote = (MRCPAdminRemote) context.get(serviceName))) {
				throw new MRCPException("MRCPAdminClient.getMRCPAdminRemote() unable to get the MRCPAdminRemote service.");
			}
		} 
		return mrcpConfigRemote;
	}
	
	/**
	 * The first node whose engine service reports master is used, and that node must yield both a
	 * context and a stub or this throws. If no node is master, the loop ends and null is returned.
	 */
	protected MRCPAdminRemote getMRCPAdminRemoteOnEngineMaster() throws MRCPException {
		Node node = null;
		Service service = null;
		ClusterContext context = null;
		MRCPAdminRemote mrcpConfigRemote = null;

		Cluster cluster = Cluster.getCluster();
		Iterator it = cluster.getNodes();
		while (it.hasNext()) {
			node = (Node) it.next();
			if (null != (service = node.getService("Cisco Unified CCX Engine"))) {
				if (service.isMaster()) {
					if (null == (context = service.getContext())) {
						throw new MRCPException("MRCPAdminClient.getMRCPAdminRemote() unable to get the ClusterContext.");
					}
					if (null != (mrcpConfigRemote = (MRCPAdminRemote) context.get(serviceName))) {
						break;
					}
					else {
						throw new MRCPException("MRCPAdminClient.getMRCPAdminRemote() unable to get the MRCPAdminRemote service.");
					}
				}
			}
		} 
		return mrcpConfigRemote;
	}
	
	public Integer getProviderStatusFromEngineMaster(String name) throws MRCPException {
		// Stays 0 when no master stub is found, so callers get 0 rather than an exception in that
		// case.
		Integer status = new Integer(0);
		MRCPAdminRemote mrcpConfigRemote;
		if (null != (mrcpConfigRemote = getMRCPAdminRemoteOnEngineMaster())) {
			try {
				status = mrcpConfigRemote.getProviderStatus(name);
			}
			catch (RemoteException e) {
				throw new MRCPException("MRCPAdminClient.reloadProviderOnLocalNode() unable to reload provider.",e);
			}
		}
		return status;
	}
	
	/**
	 * Same flow as the provider query: 0 if no master stub is found, and the remote value
	 * otherwise.
	 */
	public Integer getServerStatusFromEngineMaster(String servername, String providername) throws MRCPException {
		Integer status = new Integer(0);
		MRCPAdminRemote mrcpConfigRemote;
		if (null != (mrcpConfigRemote = getMRCPAdminRemoteOnEngineMaster())) {
			try {
				status = mrcpConfigRemote.getServerStatus(servername, providername);
			}
			catch (RemoteException e) {
				throw new MRCPException("MRCPAdminClient.reloadProviderOnLocalNode() unable to reload provider.",e);
			}
		}
		return status;
	}
}
