/*
 * Publishes a new MRCPAdminRemoteImpl under one service name in both the RMI registry and the
 * local cluster service context. Any failure during either step is rethrown as MRCPException
 * naming the service.
 */
package com.cisco.wf.mrcp.config;

import com.cisco.cluster.Cluster;
import com.cisco.services.Services;
import com.cisco.wf.mrcp.MRCPException;

public class MRCPAdminServer {
	MRCPAdminListener mrcpAdminListener;
	
	
	public MRCPAdminServer(String serviceName, MRCPAdminListener mrcpAdminListener) throws MRCPException {
		
		try{
			MRCPAdminRemoteImpl mrcpAdminRemoteImpl = new MRCPAdminRemoteImpl(mrcpAdminListener);
            Services.getServices().getRegistry().rebind(serviceName,mrcpAdminRemoteImpl);
            // Placing it in the cluster context is what lets MRCPAdminClient's
            // context.get(serviceName) find it.
            Cluster.getCluster().getLocalService().getContext().put(serviceName,mrcpAdminRemoteImpl);
			
		}catch(Exception e ){
			throw new MRCPException("MRCPAdminServer unable to bind RMI service: " + serviceName, e);
		}
	}
}
