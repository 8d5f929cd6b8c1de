/*
 * Holds the shared constants for service control: the control-center port and path, trust store
 * property names, Windows trust store location and password, OS detection keys, install path
 * defaults and a trace facility name.
 */
package com.cisco.wf.admin.servicecontrol;

public interface Constants {

    public static final String AXL_SERVICE_NAME = "Cisco AXL Web Service";
    /**
     * Joined with CONTROL_CENTER_PATH to form the HTTPS endpoint, and also the port used for the
     * test handshake.
     */
    public static final int CONTROL_CENTER_PORT = 8443;
    public static final String CONTROL_CENTER_PATH =
            "/controlcenterservice/services/ControlCenterServicesPort";
    public static final String TRUST_STORE_NAME = "javax.net.ssl.trustStore";
    public static final String TRUST_STORE_VALUE_WINDOWS = "\\properties\\client.truststore";
    public static final String TRUST_STORE_PWD_NAME = "javax.net.ssl.trustStorePassword";
    public static final String TRUST_STORE_PWD_VALUE = "Cisco123";
    public static final String OS_WINDOWS_NAME = "Windows";
    public static final String OS_NAME = "os.name";
    public static final String REG_KEY = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Cisco Systems\\CRA\\CurrentVersion";
    public static final String INSTALLATION_KEY_NAME = "InstallPath";
    public static final String INSTALLATION_KEY_DEFAULT_VALUE = "c:\\program files\\wfavvid";
    public static final String TRACE_SUB_FACILITY_NAME = "LIB_SERVICE_CONTROL";
}
