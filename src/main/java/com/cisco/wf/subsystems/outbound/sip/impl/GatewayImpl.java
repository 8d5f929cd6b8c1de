package com.cisco.wf.subsystems.outbound.sip.impl;

import com.cisco.caffeine.stack.Version;
import com.cisco.config.Config;
import com.cisco.config.ConfigException;
import com.cisco.crs.cluster.config.ClusterSpecificConfig;
import com.cisco.sipstack.impl.SipTransactionManagerInitilizer;
import com.cisco.wf.subsystems.outbound.sip.Call;
import com.cisco.wf.subsystems.outbound.sip.Gateway;
import com.cisco.wf.subsystems.outbound.sip.impl.config.Configuration;
import com.cisco.wf.subsystems.outbound.sip.impl.config.PropertiesConfigurationImpl;
import com.cisco.wf.subsystems.outbound.sip.impl.log.Logger;
import com.dynamicsoft.DsLibs.DsSipDialog.DsSipInvitationManager;
import com.dynamicsoft.DsLibs.DsSipEvents.DsSipSubscriptionManager;
import com.dynamicsoft.DsLibs.DsSipLlApi.DsSipTransactionManager;
import com.dynamicsoft.DsLibs.DsSipLlApi.DsSipTransportLayer;
import com.dynamicsoft.DsLibs.DsSipObject.DsSipTransportType;
import com.dynamicsoft.DsLibs.DsSipRefer.DsSipReferManager;
import com.dynamicsoft.DsLibs.DsUtil.DsConfigManager;
import com.dynamicsoft.DsLibs.DsUtil.DsException;

import java.io.IOException;
import java.net.InetAddress;

/**
 * This is the implementation of the Gateway interface.
 * It is initialized with a com.cisco.config.Config object.
 * @see com.cisco.config.Config
 */
public class GatewayImpl implements Gateway {
    /** code version */
    private static final String VERSION = "1.0(0)";
    /**
     * Null until init; once set, a later init is refused. It stays set even if initSipStack later
     * fails, so init cannot be retried on the same instance.
     */
    private Configuration configuration = null;
    private String userAgent = "";

    /**
     * Initializes the Gateway with all the parameters given in param.
     * @param param the config object containing all paramters properly set.
     * @throws SecurityException if already initialized
     * @throws IllegalArgumentException if tries to initialize with invalid param
     */
    @Override
    public void init(Config param) {
        // Only one init is allowed per instance; modify is the way to apply new values.
        if (configuration != null) {
            throw new SecurityException("Gateway already initialized");
        }
        // init configuration
        try {
            this.configuration= new PropertiesConfigurationImpl(param);

        } catch (Exception ex) {
             Logger.log("GATEWAY_INITIALIZATION_ERROR", new Object[] {ex});
            if (Logger.isEnabled(8)) {
                Logger.debug1("GatewayImpl.init, version="+VERSION+", param=" + param);
            }
            // A bad config surfaces as IllegalArgumentException, and configuration stays null.
            throw new IllegalArgumentException(ex);
        }
        if (Logger.isEnabled(7)) {
            StringBuilder sb = new StringBuilder();

            sb.append("GatewayImpl: init, version=").append(VERSION)
                    .append("; based on ").append(Version.getProductName()).append(", version=")
                    .append(Version.getVersionNumberAsString());
            sb.append(Logger.LINE_SEPARATOR);
            sb.append(configuration.toString()).append(Logger.LINE_SEPARATOR);
            sb.append("use local Address ").append(configuration.getLocalHost());
            sb.append(':').append(configuration.getLocalPort());
            Logger.debug(sb.toString());
        }

        // Stack failures such as an unresolvable local host or a port already in use are wrapped
        // in IllegalArgumentException, just like config errors.
        try {
            initSipStack();
        }catch (Exception ex) {
            // any other exceptions at this point, we just log and rethrow
            Logger.log("GATEWAY_INITIALIZATION_ERROR", new Object[] {ex});
            IllegalArgumentException ile = new IllegalArgumentException(ex);
            throw ile;
        }
   }

    /**
     * API for updating the configuration values depending on the config object passed.
     * Does it by overwritting the values using the new values.
     * A trigger call to re-Init SIP stack with new values is done.
     *
     * @param newConfig     the config object containing new values for parameters.
     */
    @Override
    public void modify(Config newConfig) {
        if (newConfig == null) {
            throw new NullPointerException("Invalid NULL config object argument.");
        }

        try {
            // The stored configuration is updated before reInitSipStack, because the re-init reads
            // its ports, transport and user agent from it.
            if (configuration != null) {
                configuration.modify(newConfig);

                if (Logger.isEnabled(7)) {
                    Logger.debug("Updated the configuration, " + configuration.toString());
                }
            }

            // re-init the sip stack with new values
            reInitSipStack();
        }catch (Exception ex) {
            // any exceptions at this point, we just log and rethrow
            Logger.log("GATEWAY_INITIALIZATION_ERROR", new Object[] {ex});
            if (Logger.isEnabled(8)) {
                Logger.debug1("GatewayImpl.init, version="+VERSION+", param=" + newConfig);
            }
            IllegalArgumentException ile = new IllegalArgumentException(ex);
            throw ile;
        }

        return;
    }

    /**
     * Creates a new call bound to this gateway.
     * @see Gateway
     * @return new call instance
     */
    @Override
    public Call createCall() {
        return new CallImpl(this);
    }

    /**
     * Shutdown does nothing, so listeners opened by init or modify stay open.
     */
    @Override
    public void shutdown () {}
    

    // ===============================================================================

    /**
     * Helper method, using the current {@code #configuration} initializes the
     * sip stack managers and listens on the configured transport protocol.
     * @throws ConfigException
     * @throws IOException
     * @throws DsException 
     * @throws ClassNotFoundException 
     */

    private void initSipStack() throws  DsException, IOException, ConfigException, ClassNotFoundException {
        // t1 and retryCount are fixed at -1, so processT1 and processRetryCount only log and leave
        // the stack's own values.
        int t1 = -1;
        int retryCount = -1;

        // The managers and the INVITE and REFER handlers are set up before any port is opened.
        initializeManagers();

        // process T1, retryCount
        processT1(t1);
        processRetryCount(retryCount);

        userAgent = configuration.getLocalUserAgent();
        InetAddress localHost = InetAddress.getByName(configuration.getLocalHost());

        /*
         * Start listening only if the gateway host was configured 
         */
        String gwHost = configuration.getRemoteHost1();

        // A null or blank remote host means no listener is opened at all.
        if (gwHost != null && !gwHost.trim().equals("")) {
            // With TCP control transport, a listener is opened only when the cluster uses MRCPv1.
            // Any other transport listens on UDP.
            if (configuration.getControlTransport() == DsSipTransportType.T_TCP) {
                if("MRCPv1".equalsIgnoreCase(ClusterSpecificConfig.getClusterSpecificConfig().getMrcp())) {
                    /*
                     * Transport is TCP
                     */
                    startListeningOnPort(localHost, configuration.getLocalPort(),
                            DsSipTransportType.T_TCP.getAsInt());
                }
            } else {
                startListeningOnPort(localHost, configuration.getLocalPort(),
                        DsSipTransportType.T_UDP.getAsInt());
            }
        }else {
        		Logger.debug("GatewayImpl: Gateway host is empty/null. So NOT listening on "+ localHost.getHostAddress() + ':' + configuration.getLocalPort());  
        }

        
        
    }

    /**
     * Creates the sip stack mgr instances.
     * @exception DsException
     * @exception IOException
     */
    private void initializeManagers() throws DsException, IOException {
        // All managers share the one transaction manager from SipTransactionManagerInitilizer.
        DsSipTransactionManager stackmgr = SipTransactionManagerInitilizer.getSipTransactionManager();

        //create other managers
        DsSipReferManager.getInstance(stackmgr, DsSipInvitationManager.getInstance(stackmgr, new NewInvitationInterfaceImpl()), DsSipSubscriptionManager
                .getInstance(stackmgr), new NewReferInterfaceImpl());
    }

    /**
     * Helper method, using the current {@code #configuration} re-initializes the
     * sip stack specific to restart listeners on the configured port changes and
     * stop and start the listeners on configured new transport protocol.
     * @throws IOException
     * @throws ConfigException
     * @throws DsException
     * @throws ClassNotFoundException
     */
    private void reInitSipStack() throws IOException, DsException,
            ConfigException, ClassNotFoundException {
        // As in initSipStack, the -1 values leave the stack timers and retry counts unchanged.
        int t1 = -1;
        int retryCount = -1;

        Logger.debug("GatewayImpl: Re-initializing the SIP Stack.");

        // process T1, retryCount
        processT1(t1);
        processRetryCount(retryCount);

        userAgent = configuration.getLocalUserAgent();

        int newTransport = configuration.getControlTransport().getAsInt();
        int newPort = configuration.getLocalPort();

        int oldTCPPort = findListenerForTransport(DsSipTransportType.T_TCP
                .getAsInt());

        int oldUDPPort = findListenerForTransport(DsSipTransportType.T_UDP
                .getAsInt());

        // A transport with no listener reports 0 and is not compared, so the port counts as
        // changed only when nothing listens or a live listener uses a port other than newPort.
        boolean isPortChanged = (oldTCPPort == 0 && oldUDPPort == 0)
                || (oldTCPPort != 0 && oldTCPPort != newPort)
                || (oldUDPPort != 0 && oldUDPPort != newPort);

        if (isPortChanged) {
            // Port Changed, so restart the listeners on all ports.
            restartListenersWhenPortChanged(oldTCPPort, oldUDPPort, newPort,
                    newTransport);
        } else {
            // Port did not change, So only check for change in Listeners
            if (oldTCPPort != 0
                    && newTransport == DsSipTransportType.T_UDP.getAsInt()) {
                /*
                 * Previously listening on TCP and now do not need TCP [since
                 * configured transport is UDP] so stop the listener on TCP port
                 */
                restartListenersWhenTransportChanged(oldTCPPort,
                        DsSipTransportType.T_TCP.getAsInt(), newPort,
                        newTransport);
            }
            if (oldUDPPort != 0
                    && newTransport == DsSipTransportType.T_TCP.getAsInt()) {
                /*
                 * Previously listening on UDP and now do not need UDP [since
                 * configured transport is TCP] so stop the listener on UDP
                 * port.
                 */
                restartListenersWhenTransportChanged(oldUDPPort,
                        DsSipTransportType.T_UDP.getAsInt(), newPort,
                        newTransport);
            }
        }
    }
    
    /**
     * Every existing listener is removed, whatever the transport, before the new one is started.
     */
    private void restartListenersWhenPortChanged(int oldTCPPort, int oldUDPPort,
            int newPort, int newTransport) throws DsException, IOException,
            ConfigException, ClassNotFoundException {
        InetAddress localHost = InetAddress
                .getByName(configuration.getLocalHost());
        // Port Changed, so restart the listeners for changed Ports
        if (oldTCPPort != 0) {
            removeListenerForTransportType(localHost, oldTCPPort,
                    DsSipTransportType.T_TCP.getAsInt());
        }
        if (oldUDPPort != 0) {
            removeListenerForTransportType(localHost, oldUDPPort,
                    DsSipTransportType.T_UDP.getAsInt());
        }

        // As in initSipStack, a TCP transport is started only when the cluster uses MRCPv1.
        // The extra TCP listener is added only for MRCPv2 with UDP.
        if (newTransport != DsSipTransportType.T_TCP.getAsInt()
                || "MRCPv1".equalsIgnoreCase(ClusterSpecificConfig.getClusterSpecificConfig().getMrcp())) {
            startListeningOnPort(localHost, newPort, newTransport);
        }
        if (newTransport == DsSipTransportType.T_UDP.getAsInt() && "MRCPv2".equalsIgnoreCase(ClusterSpecificConfig.getClusterSpecificConfig().getMrcp())) {
            /*
             * With MRCPv2 and UDP control transport, also listen on TCP on
             * the same port.
             */
            startListeningOnPort(localHost, newPort,
                    DsSipTransportType.T_TCP.getAsInt());
        }
    }

    /**
     * @param oldPort
     * @param oldTransport
     * @param newPort
     * @param newTransport
     * @throws ClassNotFoundException
     * @throws ConfigException
     * @throws IOException
     * @throws DsException
     */
    private void restartListenersWhenTransportChanged(int oldPort, int oldTransport,
            int newPort, int newTransport) throws DsException, IOException,
            ConfigException, ClassNotFoundException {
        InetAddress localHost = InetAddress
                .getByName(configuration.getLocalHost());
        boolean isMRCPv1Configured = "MRCPv1".equalsIgnoreCase(ClusterSpecificConfig.getClusterSpecificConfig().getMrcp());
        // A TCP listener is removed or started only under MRCPv1, while UDP is always handled. So
        // with any other MRCP setting, TCP listeners are left as they are.
        if ((isMRCPv1Configured && oldTransport == DsSipTransportType.T_TCP
                .getAsInt()) || oldTransport == DsSipTransportType.T_UDP.getAsInt()) {
            removeListenerForTransportType(localHost, oldPort, oldTransport);
        }

        if ((isMRCPv1Configured && newTransport == DsSipTransportType.T_TCP.getAsInt()) || newTransport == DsSipTransportType.T_UDP
                .getAsInt()) {
            startListeningOnPort(localHost, newPort, newTransport);
        }
    }

    /**
     * Helper method for determining the listening port for a given
     * protocol.
     * @param transport
     * @return port if found else returns 0
     */
    private int findListenerForTransport(int transport) {
        // 0 is the "no listener" value that callers test against.
        int oldPort = 0;
        DsSipTransportLayer transportLayer = DsSipTransactionManager
                .getTransportLayer();

        // Any exception from the lookup, including an absent listen key, is treated as no
        // listener.
        try {
            oldPort = transportLayer.findListenKeyForTransport(transport)
                    .getPort();
            Logger
                    .debug("GatewayImpl: Actively listening on "
                            + DsSipTransportType.getTypeAsString(transport)
                                    .toUpperCase() + " port: " + oldPort);

        } catch (Exception ex) {
            Logger
                    .debug("GatewayImpl: No Active listeners for SIP protocol found for control transport: "
                            + DsSipTransportType.getTypeAsString(transport)
                                    .toUpperCase());
            /*
             * Do nothing as if previously listener was never configured.
             */
        }

        return oldPort;
    }

    /**
     * Helper method for calling listenPort on the transport layer for a 
     * given host and port.
     * @param host
     * @param port
     * @param transport
     * @throws DsException
     * @throws IOException
     */
    private void startListeningOnPort(InetAddress host, int port, int transport)
            throws DsException, IOException {
        // listens on a given port
        DsSipTransportLayer transportLayer = DsSipTransactionManager
                .getTransportLayer();
        Logger
                .debug("GatewayImpl: Starting listener for SIP protocol on control transport: "
                        + DsSipTransportType.getTypeAsString(transport)
                                .toUpperCase() + " For host: " + host + " and port:" + port);
        transportLayer.listenPort(port, transport, host);
    }

    /**
     * Helper method for calling removeListenerPort routine from the DsSipTransport layer.
     * Verifies if the result of the request returns success or not.
     * @param host
     * @param port
     * @param transport
     */
    private void removeListenerForTransportType(InetAddress host, int port,
            int transport) {
        DsSipTransportLayer transportLayer = DsSipTransactionManager
                .getTransportLayer();

        // A failed removal is only logged, and the caller goes on to start the new listener.
        if (transportLayer.removeListenPort(port, transport, host, 0)) {
            Logger
                    .debug("GatewayImpl: Stopping listeners for SIP protocol on control transport: "
                            + DsSipTransportType.getTypeAsString(transport)
                                    .toUpperCase() + " For host: " + host + " and port:" + port);
        } else {
            Logger
                    .debug("GatewayImpl: [Warning] Stopping listeners for SIP protocol failed for control transport: "
                            + DsSipTransportType.getTypeAsString(transport)
                                    .toUpperCase()
                            + " Still trying to listen on: "
                            + host
                            + ":"
                            + port);
            /*
             * A restart continues with starting the new Listener even if the
             * previous one is not stopped.
             */
        }

    }

    /**
     * @return this gateway's configuration
     */
    @Override
    public Configuration getConfiguration() {
        // Null until init has parsed a config.
        return configuration;
    }

        /**
         * @return String userAgent
         */
            String getUserAgent() {
                    // Empty until the SIP stack has been initialized, and refreshed on every
                    // modify.
                    return userAgent;
            }
    /**
     * @param t1
     */
    private void processT1(int t1) {
        if (Logger.isEnabled(7)) {
            Logger.debug("GatewayImpl: set T1=" + t1);
        }

        // Only positive values are applied, so zero and negatives keep the stack's current timer.
        if (t1 > 0) {
            // set global T1 timer
            DsConfigManager.setTimerValue((byte) 0, t1);
        }
    }

    /**
     * @param retryCount
     */
    private void processRetryCount(int retryCount) {

        if (Logger.isEnabled(7)) {
            Logger.debug("GatewayImpl: set retryCount=" + retryCount);
        }

        // Only a positive count is applied, and the same count goes to indexes 0, 1 and 2.
        if (retryCount > 0) {
            // set global retry counts
            DsConfigManager.setRetryCount((byte) 0,
                    retryCount);
            DsConfigManager.setRetryCount((byte) 1, retryCount);
            DsConfigManager.setRetryCount((byte) 2,
                    retryCount);
        }
    }

}
