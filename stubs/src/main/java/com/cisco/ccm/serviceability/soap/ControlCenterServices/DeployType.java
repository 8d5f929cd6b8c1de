/*
 * Stand-in for the generated SOAP client of the serviceability control center service of the
 * call manager platform (its WSDL types can not be had): only the members the program calls.
 */
package com.cisco.ccm.serviceability.soap.ControlCenterServices;

/** Deploy or UnDeploy (activate or deactivate) a service. */
public class DeployType {


    private final String value;

    protected DeployType(String value) {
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
