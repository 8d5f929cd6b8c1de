/*
 * Reads, starts and stops named services on a remote host through a control-center SOAP endpoint
 * over HTTPS. getSSLConnection replaces the JVM-wide HttpsURLConnection socket factory and
 * hostname verifier, then runs a test handshake. On Windows that factory trusts
 * SoapClientTrustManager over a trust store file under the install root; elsewhere it uses the JVM
 * default context. The status and enable/disable entry points build the endpoint URL from the
 * host, fixed port and path, and obtain an authenticated stub from getPort. They reduce each
 * ServiceInformationResponse to status strings, and deployService reads the current status first
 * so it can skip a request that would change nothing.
 */
package com.cisco.wf.admin.servicecontrol;

import com.cisco.ccm.serviceability.soap.ControlCenterServices.ControlCenterServicesBindingStub;
import com.cisco.ccm.serviceability.soap.ControlCenterServices.ControlCenterServicesLocator;
import com.cisco.ccm.serviceability.soap.ControlCenterServices.ControlServiceRequest;
import com.cisco.ccm.serviceability.soap.ControlCenterServices.ControlType;
import com.cisco.ccm.serviceability.soap.ControlCenterServices.DeployType;
import com.cisco.ccm.serviceability.soap.ControlCenterServices.DeploymentServiceRequest;
import com.cisco.ccm.serviceability.soap.ControlCenterServices.ServiceInformation;
import com.cisco.ccm.serviceability.soap.ControlCenterServices.ServiceInformationResponse;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.services.Services;
import com.cisco.wf.admin.AppAdminLog;

import java.net.URL;
import java.rmi.RemoteException;
import java.security.SecureRandom;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.DefaultHostnameVerifier;

public class CCMControlCenterCommunication {

    private static Log log = AppAdminLog.getLog();

    /**
     * The anonymous subclass runs setProperty while it is being constructed, so the map starts
     * with InstallPath set to the default install path; obj only keeps setProperty's return value,
     * the previous value, which is null here.
     */
    private static final Properties defaultCRSProp = new Properties() {
        Object obj = setProperty("InstallPath",
                Constants.INSTALLATION_KEY_DEFAULT_VALUE);
    };

    /**
     * Resolved once, during class initialisation, so every trust store path in this class is fixed
     * for the life of the process.
     */
    private static final String CRS_INSTALLATION_PATH = Services.getServices().getRoot().getAbsolutePath();

    /**
     * Joins the install root, a backslash and the Windows trust store constant, which itself
     * starts with a backslash.
     */
    private final static String TRUST_STORE_WINDOWS_NAME =
            new StringBuffer(CRS_INSTALLATION_PATH).
                    append("\\").append(Constants.TRUST_STORE_VALUE_WINDOWS).toString();

    /**
     * Ensures that a SSL connection can be established between a client and a
     * server whose certificate is in the Keystore at the client side and which
     * verifies if the certificate supplied by the Server during connect phase
     * succeeds the verificaiton carried out at the client end using the
     * certificateis in the keystore.
     *
     * @param host
     * @throws com.cisco.wf.admin.servicecontrol.ServiceControlException
     */
    public static void getSSLConnection(final String host) throws ServiceControlException {

        try {

            SSLContext sslcontext = null;

            // Matched by prefix, so any os.name beginning with the Windows name, such as "Windows
            // 10", takes this branch.
            if (System.getProperty(Constants.OS_NAME).startsWith(Constants.OS_WINDOWS_NAME)) {

                SoapClientTrustManager tm = null;
                tm = new SoapClientTrustManager(
                        TRUST_STORE_WINDOWS_NAME,
                        Constants.TRUST_STORE_PWD_VALUE);

                sslcontext=SSLContext.getInstance("TLSv1.2");
                // The null key manager array means no client certificate is offered, and the only
                // trust decision is made by tm.
                sslcontext.init(null,  new TrustManager[] {tm}, new SecureRandom());

            } else {
                sslcontext = SSLContext.getDefault();
            }

            if (log.isEnabled(LogLevels.DEBUG)) {
                log.debug("======== CCMControlCenterCommunication:: OS Name = "
                        + System.getProperty(Constants.OS_NAME) + " -- expecting "
                        + Constants.OS_WINDOWS_NAME + " trust store name = "
                        + TRUST_STORE_WINDOWS_NAME
                        + " ========");
            }

            SSLSocketFactory factory = sslcontext.getSocketFactory();

            // These defaults apply to every HttpsURLConnection opened later in this JVM, not only
            // to this host.
            HttpsURLConnection.setDefaultSSLSocketFactory(factory);
            // set the default hostname verifier to one that checks the
            // host name against the certificate.
            HttpsURLConnection.setDefaultHostnameVerifier(new DefaultHostnameVerifier());

            // Opens a plain TLS socket to the control-center port and forces the handshake now, so
            // the trust manager judges the server's chain before any SOAP call. The socket is
            // closed in finally whether or not the handshake succeeds.
            SSLSocket sock =
                    (SSLSocket) factory.createSocket(host, Constants.CONTROL_CENTER_PORT);
            try {
                sock.startHandshake();
            } finally {
                sock.close();
            }

        } catch (Exception ex) {
            if (log.isEnabled(LogLevels.DEBUG)) {
                log.debug("======== CCMControlCenterCommunication.getSSLConnection() - Can't getSSLConnection. ", ex);
            }
            throw new ServiceControlException("CCMControlCenterCommunication: Unable to getSSLConnection", ex);
        }
    }

    /**
     * hostName must be a complete endpoint URL, not a bare host; the URL constructor rejects a
     * malformed one. The same string is set as the endpoint, and uid and pwd become the stub's
     * username and password properties.
     */
    private static ControlCenterServicesBindingStub getPort(int timeout,
            String hostName, String uid, String pwd) throws ServiceControlException {
        try {
            URL url = new URL(hostName);
            ControlCenterServicesLocator locator = new ControlCenterServicesLocator();
            ControlCenterServicesBindingStub port =
                    new ControlCenterServicesBindingStub(url, locator);
            port._setProperty(javax.xml.rpc.Stub.ENDPOINT_ADDRESS_PROPERTY, hostName);
            port._setProperty(javax.xml.rpc.Stub.USERNAME_PROPERTY, uid);
            port._setProperty(javax.xml.rpc.Stub.PASSWORD_PROPERTY, pwd);
            port.setTimeout(timeout);
            return port;
        } catch (Exception ex) {
            if (log.isEnabled(LogLevels.DEBUG)) {
                log.debug("======== CCMControlCenterCommunication.getPort() - Can't get port. ", ex);
            }
            throw new ServiceControlException("CCMControlCenterCommunication: Unable to getPort", ex);
        }
    }

    /**
     * A null service name returns "Unknown" without contacting the host. Otherwise the name is
     * wrapped in a one-element array, and a null stub is passed so the private overload builds its
     * own port.
     */
    public static String getServiceStatus(
            final String hostName,
            final String uid,
            final String pwd,
            final int timeout,
            final String serviceName)
            throws ServiceControlException {

        if (serviceName == null) {
            return "Unknown";
        }

        String[] status = getServiceStatus(hostName,
                uid, pwd, timeout, new String[]{serviceName}, null);

        if (log.isEnabled(LogLevels.DEBUG)) {
            log.debug("======== CCMControlCenterCommunication.getServiceStatus for -- "
                    + "IP = " + hostName + " -- service = " + serviceName + " -- status = "
                    + (status.length > 0 ? status[0] : "Unknown") + " ========");
        }

        // getStatus can return an empty array when the response lists no services, so that case
        // also falls back to "Unknown".
        if (status.length > 0) {
            return status[0];
        }

        return "Unknown";
    }

    private static String[] getServiceStatus(
            final String hostName,
            final String uid,
            final String pwd,
            final int timeout,
            String[] serviceName,
            final ControlCenterServicesBindingStub stub)
            throws ServiceControlException {

        ServiceInformationResponse servInfoResp = null;

        try {

            ControlCenterServicesBindingStub port = stub;

            if (port == null) {
                String url = new StringBuffer("https://").
                        append(hostName).append(":").
                        append(Constants.CONTROL_CENTER_PORT).
                        append(Constants.CONTROL_CENTER_PATH).toString();
                port = getPort(timeout, url, uid, pwd);
            }

            servInfoResp = port.soapGetServiceStatus(serviceName);

        } catch (RemoteException ex) {
            if (log.isEnabled(LogLevels.DEBUG)) {
                log.debug("======== CCMControlCenterCommunication.getServiceStatus(). ", ex);
            }
            throw new ServiceControlException("CCMControlCenterCommunication::Unable to get service status", ex);
        }

        return getStatus(servInfoResp);
    }

    /**
     * Returns one status value per entry, in the response's order. A null response or a null list
     * gives the single value "Unknown", and an empty list gives an empty array.
     */
    private static String[] getStatus(final ServiceInformationResponse resp) {

        String[] statusList = null;

        if (resp != null) {
            ServiceInformation[] serviceInfoList = resp.getServiceInfoList();

            if (serviceInfoList != null) {
                statusList = new String[serviceInfoList.length];
                for (int i = 0; i < serviceInfoList.length; i++) {
                    statusList[i] =
                            serviceInfoList[i].getServiceStatus().getValue();
                }

                return statusList;
            }
        }

        return new String[]{"Unknown"};
    }

    /**
     * A null service name is a silent no-op; otherwise this requests deployment, with the retry
     * described in deployService.
     */
    public static void enableService(
            final String hostName,
            final String uid,
            final String pwd,
            final int timeout,
            String serviceName)
            throws ServiceControlException {

        if (serviceName == null) {
            return;
        }

        deployService(true, new String[]{serviceName}, hostName, uid, pwd, timeout);
    }

    /**
     * A null service name is a silent no-op; otherwise this requests undeployment, and there is no
     * retry on this path.
     */
    public static void disableService(
            final String hostName,
            final String uid,
            final String pwd,
            final int timeout,
            final String serviceName)
            throws ServiceControlException {

        if (serviceName == null) {
            return;
        }

        deployService(false, new String[]{serviceName}, hostName, uid, pwd, timeout);
    }

    /**
     * The URL built here is reused later if a second port is needed for a start retry.
     */
    private static void deployService(
            final boolean toStart,
            final String[] serviceName,
            final String hostName,
            final String uid,
            final String pwd,
            final int timeout)
            throws ServiceControlException {

        ServiceInformationResponse resp = null;
        String url = new StringBuffer("https://").
                append(hostName).append(":").
                append(Constants.CONTROL_CENTER_PORT).append(
                        Constants.CONTROL_CENTER_PATH).toString();

        try {
            ControlCenterServicesBindingStub port =
                    getPort(timeout, url, uid, pwd);

            // Passing port makes the status read reuse this stub instead of opening another.
            String[] status = getServiceStatus(hostName, uid, pwd,
                    timeout, serviceName, port);
            // Only the first status is compared. For example, enabling a service already reported
            // as "Started" returns at once and sends no deployment request.
            if (toStart && status.length > 0 && "Started".equals(status[0])) {
                return;
            }
            if (!toStart && status.length > 0 && "Stopped".equals(status[0])) {
                return;
            }

            DeploymentServiceRequest deployServReq =
                    new DeploymentServiceRequest();
            // The node name in the request is the same string used as the endpoint host.
            deployServReq.setNodeName(hostName);
            DeployType deployType;
            // "Deploy" starts the service and "UnDeploy" stops it; the same service array is sent
            // as the service list.
            if (toStart) {
                deployType = new MyDeployType("Deploy");
            } else {
                deployType = new MyDeployType("UnDeploy");
            }

            deployServReq.setDeployType(deployType);

            deployServReq.setServiceList(serviceName);

            resp = port.soapDoServiceDeployment(deployServReq);
        } catch (RemoteException ex) {
            if (log.isEnabled(LogLevels.DEBUG)) {
                if (toStart) {
                    log.debug("======== CCMControlCenterCommunication.deployService(), Unable to enable service: "
                            + "exception: ", ex);
                } else {
                    log.debug("======== CCMControlCenterCommunication.deployService(), Unable to disable service: "
                            + "exception: ", ex);
                }
            }
            throw new ServiceControlException("Unable to deploy service", ex);
        }

        // When starting, a deployment reply that does not report "Started" is followed by one
        // explicit Start control request on a new port, and only that second reply decides whether
        // an exception is thrown.
        if (toStart) {
            if (!checkServiceOperationStatus(toStart, resp,
                    "Started")) {
                if (log.isEnabled(LogLevels.DEBUG)) {
                    log.debug("======== CCMControlCenterCommunication.deployService(). ====== The service: "
                            + serviceName[0]
                            + " is failed to "
                            + "Started"
                            + " ========");
                }

                try {

                    ControlCenterServicesBindingStub port =
                            getPort(timeout, url, uid, pwd);

                    ControlServiceRequest aControlserviceRequest = new ControlServiceRequest();
                    aControlserviceRequest.setServiceList(serviceName);
                    aControlserviceRequest.setControlType(ControlType.Start);
                    resp = port.soapDoControlServices(aControlserviceRequest);

                } catch (RemoteException ex) {
                    if (log.isEnabled(LogLevels.DEBUG)) {
                        if (toStart) {
                            log.debug("======== CCMControlCenterCommunication.deployService(), Unable to enable service: "
                                    + "exception: ", ex);
                        } else {
                            log.debug("======== CCMControlCenterCommunication.deployService(), Unable to disable service: "
                                    + "exception: ", ex);
                        }
                    }
                    throw new ServiceControlException("Unable to deploy service", ex);
                }

                if (!checkServiceOperationStatus(toStart, resp,
                        "Started")) {
                    if (log.isEnabled(LogLevels.DEBUG)) {
                        log.debug("======== CCMControlCenterCommunication.deployService(). ====== The service: "
                                + serviceName[0]
                                + " is failed to "
                                + "Started"
                                + " ========");
                    }
                    // Only the first service name appears in the message, because every public
                    // caller passes exactly one name.
                    throw new ServiceControlException("Unable to deploy service:" + serviceName[0]);
                }
            }
        } else {
            // When stopping there is no second attempt: a reply that does not report "Stopped"
            // fails at once.
            if (!checkServiceOperationStatus(toStart, resp,
                    "Stopped")) {
                if (log.isEnabled(LogLevels.DEBUG)) {
                    log.debug("======== CCMControlCenterCommunication.deployService(). ====== The service: "
                            + serviceName[0]
                            + " is failed to "
                            + "Stopped"
                            + " ========");
                }
                throw new ServiceControlException("Unable to undeploy service:" + serviceName[0]);
            }
        }
    }

    /**
     * Judges only the first entry, because both branches return on the first loop pass: with
     * toStart true, a list reporting Started and then Stopped gives true. A null response, a null
     * list or an empty list gives false, and the expected value comes from toStart.
     */
    private static boolean checkServiceOperationStatus(boolean toStart,
            final ServiceInformationResponse resp,
            final String status) {
        if (resp != null) {
            ServiceInformation[] serviceInfoList = resp.getServiceInfoList();

            if (serviceInfoList != null) {
                //if operation was successful, status should be "Started" or "Stopped"
                for (int i = 0; i < serviceInfoList.length; i++) {
                    if (toStart) {
                        if ("Started".equals(serviceInfoList[i].getServiceStatus().getValue())) {
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        if ("Stopped".equals(serviceInfoList[i].getServiceStatus().getValue())) {
                            return true;
                        } else {
                            return false;
                        }
                    }

                }
            }
        }

        return false;
    }

    /**
     * Prints the response codes and each service's details to standard output. When status is
     * "Started" or "Stopped", every service whose status text differs from it is also flagged
     * between rows of exclamation marks.
     */
    static void displayServiceInformationResponse(
            final ServiceInformationResponse resp,
            final String status) {
        if (resp != null) {
            ServiceInformation[] serviceInfoList = resp.getServiceInfoList();
            System.out.println("Response ReturnCode: " + resp.getReturnCode()
                    + "\nResponse ReasonCode: " + resp.getReasonCode()
                    + "\nResponse ReasonString: " + resp.getReasonString());

            if (serviceInfoList != null) {
                for (int i = 0; i < serviceInfoList.length; i++) {
                    System.out.println("Service: " + serviceInfoList[i].getServiceName()
                            + "\nService ReasonCode: " + serviceInfoList[i].getReasonCode()
                            + "\nService ReasonString: " + serviceInfoList[i].getReasonCodeString()
                            + "\nService StartTime: " + serviceInfoList[i].getStartTime()
                            + "\nService UpTime: " + serviceInfoList[i].getUpTime()
                            + "\nService Status: " + serviceInfoList[i].getServiceStatus());
                    if (status.compareTo("Started") == 0 || status.compareTo("Stopped") == 0) {
                        if (serviceInfoList[i].getServiceStatus().toString().compareTo(status) != 0) {
                            System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                            System.out.println(serviceInfoList[i].getServiceName() + " Not " + status);
                            System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                        }
                    }
                }
            }
        }
    }

    /**
     * Package-private subclass that creates a ControlType from a raw value string.
     */
    static class MyControlType extends ControlType {

        MyControlType(java.lang.String value) {
            super(value);
        }
    }

    /**
     * Package-private subclass that creates a DeployType from a raw value string, as deployService
     * does for "Deploy" and "UnDeploy".
     */
    static class MyDeployType extends DeployType {

        MyDeployType(java.lang.String value) {
            super(value);
        }
    }
}
