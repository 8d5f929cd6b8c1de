/* Stand-in for the outside SIP UA library (com.cisco.jasmin): API used by the SIP, RmCm and MRCPv2 parts. */
package com.cisco.jasmin;

public class ProviderUnavailableException extends Exception {
    public ProviderUnavailableException(String msg, Throwable cause) { super(msg, cause); }
}
