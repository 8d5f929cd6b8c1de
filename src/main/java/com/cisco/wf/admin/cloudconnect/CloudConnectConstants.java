/*
 * Holds the endpoint paths, ports, user-facing test-connection messages and status enums used for
 * cloud connect administration, plus two lookups that read settings from properties files. The
 * control hub URL is resolved once, when the class is initialized, from appadmin.properties with a
 * built-in default. Product settings are read from disk again on every call.
 */
package com.cisco.wf.admin.cloudconnect;

import com.cisco.config.Config;
import com.cisco.config.ConfigNotFoundException;
import com.cisco.wf.admin.AppAdminLog;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Properties;

public final class CloudConnectConstants {

    public static final String CLOUDCONNECTMGMT_STATUS_API_URL = "/cloudconnectmgmt/status";
    public static final String CLOUDCONNECTMGMT_CONFIG_API_URL = "/cloudconnectmgmt/config";
    public static final String STREAMER_CONFIG_API_URL = "/dataconn/ccxstreamerconfig";
    public static final String TEST_CONNECTION_API_URL = "/dataconn/connectivitytest";
    public static final String CLOUDCONNECTMGMT_HTTP_PORT = "9075";
    public static final String DATACONN_HTTP_PORT = "9079";
    public static final String CLOUD_CONNECT_HTTPS_PORT = "8445";
    public static final String DEFAULT_CONTROL_HUB_URL = "https://admin.webex.com/services/cloud-connect/clusters";
    /**
     * Computed during class initialization, so a later change to appadmin.properties is not seen
     * while this class stays loaded. The default it falls back to is a compile-time constant, so
     * it is ready before this runs.
     */
    public static final String WEBEX_CONTROL_HUB_URL = getControlHubUrl();

    public static final String TEST_CONN_SUCCESSFUL = "Test Connection successful.";
    public static final String TEST_CONN_FAILED = "Test Connection failed. Check the network connectivity " +
            "or the Proxy settings if configured.";
    public static final String TEST_CONN_ERROR = "Test Connection failed due to an internal error. Try again and if " +
            "problem persists, contact Cisco Support.";

    public static final String TEST_CONN_SUCCESSFUL_ON_BOTH_NODES = "Test Connection successful on both the nodes.";
    public static final String TEST_CONN_FAILED_ON_BOTH_NODES = "Test Connection failed on both the nodes. Check the " +
            "network connectivity or the Proxy settings if configured.";
    public static final String TEST_CONN_ERROR_ON_BOTH_NODES = "Test Connection failed on both the nodes due to an " +
            "internal error. Try again and if problem persists, contact Cisco Support.";

    /**
     * The first %s takes the node that passed and the second the node that failed; the error
     * variant below uses the same order.
     */
    public static final String TEST_CONN_FAILED_ON_ONE_NODE = "Test Connection successful on %s and failed on %s. " +
            "Check the network connectivity or the Proxy settings if configured.";
    public static final String TEST_CONN_ERROR_ON_ONE_NODE = "Test Connection successful on %s and failed on %s due " +
            "to an internal error. Try again and if problem persists, contact Cisco Support.";
    /**
     * Its single %s names the node whose result was a failure rather than an internal error.
     */
    public static final String TEST_CONN_FAILURE_AND_ERROR = "Test Connection failed on both the nodes. For %s, " +
            "check the network connectivity or the Proxy settings if configured.";

    public enum RESULT_TYPE {
        SUCCESS, FAILURE, ERROR;
    }
    
    public enum REGISTRATION_STATUS {
        REGISTERED, NOT_REGISTERED, REGISTRATION_ONGOING, REGISTRATION_TIMEOUT, REGISTRATION_FAILED, UNKNOWN;
    }

    public enum NODE {
        PUBLISHER, SUBSCRIBER;
    }

    public enum APP_STATUS {
        IN_SERVICE, IN_MAINTENANCE, NOT_CONFIGURED, OUT_OF_SERVICE, UNKNOWN;
    }

    /**
     * A missing key yields the default through getProperty, and a missing config file is logged at
     * debug level and also yields the default.
     */
    private static String getControlHubUrl() {
        try {
            Properties props = Config.getProperties("appadmin.properties");
            return props.getProperty("webex_control_hub_url", DEFAULT_CONTROL_HUB_URL);
        } catch (ConfigNotFoundException e) {
            AppAdminLog.getLog().debug("Exception when trying to get control hub url", e);
        }
        return DEFAULT_CONTROL_HUB_URL;
    }

    /**
     * Loads UCCX_HOME/smartlicense/conf/productConfig.properties on each call and returns the
     * value for the key. It returns null when the key is absent, or an empty string when the file
     * can't be read.
     */
    public static String getPropertyFromProductConfig(String propKey) {
        Path confFilePath = Paths.get(System.getenv("UCCX_HOME"), "smartlicense", "conf", "productConfig.properties");

        try (InputStream inputStream = Files.newInputStream(confFilePath, StandardOpenOption.READ);) {
            Properties productConfigProperties = new Properties();
            productConfigProperties.load(inputStream);
            return productConfigProperties.getProperty(propKey);
        } catch (IOException e) {
            AppAdminLog.getLog().debug("Exception when trying to read productConfig.properties");
        }
        return "";
    }
}
