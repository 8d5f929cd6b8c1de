/*
 * Stand-in for the generated SOAP client of the serviceability control center service of the
 * call manager platform (its WSDL types can not be had): only the members the program calls.
 */
package com.cisco.ccm.serviceability.soap.ControlCenterServices;

/** The state of a service: Started, Stopped, ... */
public class ServiceStatus {


    private final String value;

    protected ServiceStatus(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
