/*
 * Stand-in for the generated SOAP client of the serviceability control center service of the
 * call manager platform (its WSDL types can not be had): only the members the program calls.
 */
package com.cisco.ccm.serviceability.soap.ControlCenterServices;

import org.w3c.dom.Element;

/** One service of a response: name, status, reason and times, as the server sent them. */
public class ServiceInformation {

    private final Element e;

    ServiceInformation(Element e) {
        this.e = e;
    }

    private String field(String name) {
        return ControlCenterServicesBindingStub.text(e, name);
    }

    public String getServiceName() {
        return field("ServiceName");
    }

    public ServiceStatus getServiceStatus() {
        return new ServiceStatus(field("ServiceStatus"));
    }

    public String getReasonCode() {
        return field("ReasonCode");
    }

    public String getReasonCodeString() {
        return field("ReasonCodeString");
    }

    public String getStartTime() {
        return field("StartTime");
    }

    public String getUpTime() {
        return field("UpTime");
    }
}
