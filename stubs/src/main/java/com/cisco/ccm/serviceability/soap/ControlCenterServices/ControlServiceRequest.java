/*
 * Stand-in for the generated SOAP client of the serviceability control center service of the
 * call manager platform (its WSDL types can not be had): only the members the program calls.
 */
package com.cisco.ccm.serviceability.soap.ControlCenterServices;

/** Start or stop the listed services. */
public class ControlServiceRequest {

    String[] serviceList;
    ControlType controlType;

    public void setServiceList(String[] serviceList) {
        this.serviceList = serviceList;
    }

    public void setControlType(ControlType controlType) {
        this.controlType = controlType;
    }
}
