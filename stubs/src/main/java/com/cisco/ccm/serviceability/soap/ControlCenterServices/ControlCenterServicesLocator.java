/*
 * Stand-in for the generated SOAP client of the serviceability control center service of the
 * call manager platform (its WSDL types can not be had): only the members the program calls.
 */
package com.cisco.ccm.serviceability.soap.ControlCenterServices;

/** Where the service is; the endpoint is given to the binding stub. */
public class ControlCenterServicesLocator {
}
