/*
 * Stand-in for the generated SOAP client of the serviceability control center service of the
 * call manager platform (its WSDL types can not be had): only the members the program calls.
 */
package com.cisco.ccm.serviceability.soap.ControlCenterServices;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The answer to a status, deployment or control request: a result and the services' states. */
public class ServiceInformationResponse {

    private final Element e;

    ServiceInformationResponse(Element e) {
        this.e = e;
    }

    public String getReturnCode() {
        return ControlCenterServicesBindingStub.text(e, "ReturnCode");
    }

    public String getReasonCode() {
        return ControlCenterServicesBindingStub.text(e, "ReasonCode");
    }

    public String getReasonString() {
        return ControlCenterServicesBindingStub.text(e, "ReasonString");
    }

    public ServiceInformation[] getServiceInfoList() {
        NodeList items = e.getElementsByTagName("item");
        ServiceInformation[] list = new ServiceInformation[items.getLength()];
        for (int i = 0; i < list.length; i++) {
            list[i] = new ServiceInformation((Element) items.item(i));
        }
        return list;
    }
}
