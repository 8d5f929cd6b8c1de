/*
 * Helpers for cloud connect administration that compare the proxy in the system parameters with
 * the data-connection proxy, turn JSON status responses into the enums from CloudConnectConstants,
 * and build the lookup table of test-connection messages. The parsing and comparison helpers catch
 * every exception and return UNKNOWN or false, so callers get a value rather than an error. The
 * result map is keyed by a single result name for one node, or by a pair built with
 * getCombinedTestConnResultKey for two nodes, so callers must build their keys the same way.
 */
package com.cisco.wf.admin.cloudconnect;

import static com.cisco.wf.admin.cloudconnect.CloudConnectConstants.*;

import com.cisco.cluster.Cluster;
import com.cisco.crs.sysparams.SystemParamsConfig;
import com.cisco.uccx.rest.util.common.CommonRestUtil;
import com.cisco.wf.admin.AppAdminLog;
import com.cisco.wf.admin.cloudconnect.bean.CloudConnectProxyConfig;
import com.google.gson.JsonObject;
import com.jayway.jsonpath.JsonPath;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public final class CloudConnectUtil {

    /**
     * Reports out of sync when the hosts differ ignoring case, or when the ports differ, except
     * that a blank system port counts as equal to a configured port of 80. Example: system port
     * blank and configured port 8080 give different strings, the port is blank, and 8080 is not
     * 80, so the result is true. Any exception, such as a null system host, gives false.
     */
    public static boolean isProxyOutOfSyncWithSysParams(CloudConnectProxyConfig cloudConnectProxyConfig) {
        try {
            String[] sysParamProxy = getProxyHostAndPortFromSysParamsConfig();
            AppAdminLog.getLog().debug("Proxy from CCX Config is " + sysParamProxy[0] + ":" + sysParamProxy[1] +
                    " proxy from cloud connect data conn config is " + cloudConnectProxyConfig.toString());

            if (sysParamProxy[0].equalsIgnoreCase(cloudConnectProxyConfig.getProxyHost())) {
                // A blank port in the system parameters matches the default port 80
                if (!sysParamProxy[1].equalsIgnoreCase(String.valueOf(cloudConnectProxyConfig.getProxyPort())) &&
                        (!StringUtils.isBlank(sysParamProxy[1]) || cloudConnectProxyConfig.getProxyPort() != 80)) {
                    return true;
                }
            } else {
                return true;
            }
        } catch (Exception e) {
            AppAdminLog.getLog().debug("Exception when trying to check if CCX config proxy is out of sync with Data " +
                    "conn config proxy", e);
        }
        return false;
    }

    /**
     * Element 0 is the proxy host and element 1 the port, both as strings from the system
     * parameters.
     */
    public static String[] getProxyHostAndPortFromSysParamsConfig() throws Exception {
        SystemParamsConfig sysParamsConfig = SystemParamsConfig.getSystemParamsConfig();
        return new String[] { sysParamsConfig.getHttpProxyHostName(), sysParamsConfig.getHttpProxyPort() };
    }

    public static REGISTRATION_STATUS getRegistrationStatusFromResponse(final String statusResponse) {
        REGISTRATION_STATUS regStatus = REGISTRATION_STATUS.UNKNOWN;
        try {
            // The filter selects the components named cloudconnectmgmt, and only the first match
            // is read.
            final List<Object> component = JsonPath.parse(statusResponse)
                    .read("$.details.components[?(@.name=='cloudconnectmgmt')]");
            if (component.isEmpty()) return regStatus;

            final String registrationStatus = JsonPath.read(component.get(0),
                    "$.fusion.registration.status").toString();

            AppAdminLog.getLog().debug("Registration status obtained from the status API response is:" +
                    registrationStatus);

            // The status must match a constant name exactly, case included, and anything else
            // gives UNKNOWN. A missing path also gives UNKNOWN, because it throws and is caught
            // below.
            if (!EnumUtils.isValidEnum(REGISTRATION_STATUS.class, registrationStatus)) {
                AppAdminLog.getLog().debug("Invalid Registration status obtained from the status API");
                return regStatus;
            }
            return REGISTRATION_STATUS.valueOf(registrationStatus);
        } catch (Exception e) {
            AppAdminLog.getLog().debug("Exception when trying to get registration status from status response ", e);
        }
        return regStatus;
    }

    public static APP_STATUS getAppStatusFromResponse(final String statusResponse) {
        APP_STATUS appStatus = APP_STATUS.UNKNOWN;
        try {
            JsonNode root = new ObjectMapper().readTree(statusResponse);
            // Reads the top-level status field. A value that isn't an exact constant name makes
            // valueOf throw, which leaves UNKNOWN.
            appStatus = APP_STATUS.valueOf(root.path("status").getValueAsText());
            AppAdminLog.getLog().debug("App status is " + appStatus.toString());
        } catch (Exception e) {
            AppAdminLog.getLog().debug("Exception when trying to get app status from status response ", e);
        }
        return appStatus;
    }

    public static boolean isHASetup() {
        Cluster cluster = Cluster.getCluster();
        // More than one node in the cluster counts as a high-availability setup.
        return cluster.getNodeCount() > 1;
    }

    /**
     * Host names are fetched once, when the map is built. In two-node keys the first result
     * belongs to the publisher and the second to the subscriber, so FAILURE,SUCCESS maps to
     * "successful on <subscriber> and failed on <publisher>".
     */
    public static Map<String, JsonObject> buildTestConnectionResultMap() {
        Map<String, JsonObject> resultMap = new HashMap<>();
        String publisherHostName = CommonRestUtil.getPublisherHostname();
        String subscriberHostName = CommonRestUtil.getSubscriberHostname();

        // Add single node results
        resultMap.put(RESULT_TYPE.SUCCESS.name(), buildTestConnResultObj(true, TEST_CONN_SUCCESSFUL));
        resultMap.put(RESULT_TYPE.FAILURE.name(), buildTestConnResultObj(false, TEST_CONN_FAILED));
        resultMap.put(RESULT_TYPE.ERROR.name(), buildTestConnResultObj(false, TEST_CONN_ERROR));

        // Add two node combined results
        resultMap.put(getCombinedTestConnResultKey(RESULT_TYPE.SUCCESS, RESULT_TYPE.SUCCESS),
                buildTestConnResultObj(true, TEST_CONN_SUCCESSFUL_ON_BOTH_NODES));
        resultMap.put(getCombinedTestConnResultKey(RESULT_TYPE.FAILURE, RESULT_TYPE.FAILURE),
                buildTestConnResultObj(false, TEST_CONN_FAILED_ON_BOTH_NODES));
        resultMap.put(getCombinedTestConnResultKey(RESULT_TYPE.ERROR, RESULT_TYPE.ERROR),
                buildTestConnResultObj(false, TEST_CONN_ERROR_ON_BOTH_NODES));

        resultMap.put(getCombinedTestConnResultKey(RESULT_TYPE.SUCCESS, RESULT_TYPE.FAILURE),
                buildTestConnResultObj(false, String.format(TEST_CONN_FAILED_ON_ONE_NODE, publisherHostName,
                        subscriberHostName)));

        resultMap.put(getCombinedTestConnResultKey(RESULT_TYPE.FAILURE, RESULT_TYPE.SUCCESS),
                buildTestConnResultObj(false, String.format(TEST_CONN_FAILED_ON_ONE_NODE, subscriberHostName,
                        publisherHostName)));

        resultMap.put(getCombinedTestConnResultKey(RESULT_TYPE.SUCCESS, RESULT_TYPE.ERROR),
                buildTestConnResultObj(false, String.format(TEST_CONN_ERROR_ON_ONE_NODE, publisherHostName,
                        subscriberHostName)));

        resultMap.put(getCombinedTestConnResultKey(RESULT_TYPE.ERROR, RESULT_TYPE.SUCCESS),
                buildTestConnResultObj(false, String.format(TEST_CONN_ERROR_ON_ONE_NODE, subscriberHostName,
                        publisherHostName)));

        // A mix of failure and error names only the node that failed, which here is the
        // subscriber.
        resultMap.put(getCombinedTestConnResultKey(RESULT_TYPE.ERROR, RESULT_TYPE.FAILURE),
                buildTestConnResultObj(false, String.format(TEST_CONN_FAILURE_AND_ERROR, subscriberHostName)));

        resultMap.put(getCombinedTestConnResultKey(RESULT_TYPE.FAILURE, RESULT_TYPE.ERROR),
                buildTestConnResultObj(false, String.format(TEST_CONN_FAILURE_AND_ERROR, publisherHostName)));
        return resultMap;
    }

    /**
     * Produces an object of the form {"success": true, "message": "..."}.
     */
    public static JsonObject buildTestConnResultObj(final boolean isSuccess, final String message) {
        JsonObject resultObject = new JsonObject();
        resultObject.addProperty("success", isSuccess);
        resultObject.addProperty("message", message);
        return resultObject;
    }

    /**
     * Joins the names with a comma and no spaces, so SUCCESS and ERROR give SUCCESS,ERROR.
     */
    public static String getCombinedTestConnResultKey(final RESULT_TYPE resultType1, final RESULT_TYPE resultType2) {
        return resultType1.name() + "," + resultType2.name();
    }
}
