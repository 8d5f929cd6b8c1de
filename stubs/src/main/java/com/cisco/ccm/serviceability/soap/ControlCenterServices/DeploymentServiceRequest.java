/*
 * Stand-in for the generated SOAP client of the serviceability control center service of the
 * call manager platform (its WSDL types can not be had): only the members the program calls.
 */
package com.cisco.ccm.serviceability.soap.ControlCenterServices;

/** Deploy or undeploy the listed services on a node. */
public class DeploymentServiceRequest {

    String nodeName;
    DeployType deployType;
    String[] serviceList;

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public void setDeployType(DeployType deployType) {
        this.deployType = deployType;
    }

    public void setServiceList(String[] serviceList) {
        this.serviceList = serviceList;
    }
}
