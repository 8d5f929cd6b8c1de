/*
 * Holds the property-file names, property keys and trace level used when setting up secure JTAPI,
 * where set values override the default TFTP and CAPF ports and certificate paths.
 */
package com.cisco.wf.jtapi.security;

public class JTAPISecurityConstants
{
    // Property keys read from SubsystemJTAPI.properties and SubsystemRmCm.properties
    public static final String TFTP_PORT = "com.cisco.wf.subsystems.jtapi.tftpPort";
    public static final String CAPF_PORT = "com.cisco.wf.subsystems.jtapi.capfPort";
    public static final String JTAPI_CERT_PATH = "com.cisco.wf.subsystems.jtapi.jtapiCertPath";
    public static final String RMCM_CERT_PATH = "com.cisco.wf.subsystems.rmcm.rmcmCertPath";

    /**
     * Security trace level applied to the JTAPI properties during a security update.
     */
    public static final int JTAPI_SECURITY_TRACE_LEVEL_DEBUG = 2;
    
    public static final String SSJTAPI_PROPERTIES_FILE = "SubsystemJTAPI.properties";
    /**
     * Only RMCM_CERT_PATH is read from this file; the other keys come from the JTAPI file.
     */
    public static final String SSRMCM_PROPERTIES_FILE =  "SubsystemRmCm.properties";
}
