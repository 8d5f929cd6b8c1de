package com.cisco.wf.admin.util;

import com.cisco.cluster.Cluster;
import com.cisco.crs.cluster.config.ClusterSpecificConfig;
import com.cisco.log.Log;
import com.cisco.wf.admin.AppAdminLog;

public class NetworkUtil {
    private static final Log log = AppAdminLog.getLog();
    public static String getNetworkDeploymentType() {
        // Default set to LAN
        String networkDeploymentType = "LAN";
        // Based on number of nodes set network deployment type. If there is only one node in the cluster then it is surely LAN.
        // To avoid negative use cases we are reading network type only if there is more than one node in cluster
        try{
        networkDeploymentType = Cluster.getCluster().getNodeCount()==1?
                                   "LAN".toLowerCase():
                                   ClusterSpecificConfig.getClusterSpecificConfig().getNetworkDeploymentType().toLowerCase();
            log.debug("Network Deployment type is " + networkDeploymentType);
        }
        catch(Exception e){
            log.debug("Unable to read network deployment type", e);
        }     
        return networkDeploymentType;
    }
}
