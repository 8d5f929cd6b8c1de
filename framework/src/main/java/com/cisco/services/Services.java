package com.cisco.services;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.NoSuchObjectException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMISocketFactory;
import java.rmi.server.UnicastRemoteObject;

import com.cisco.config.Config;
import com.cisco.config.ConfigNotFoundException;
import com.cisco.event.EventQueue;
import com.cisco.perf.PerfProvider;

/**
 * The process-wide services: the install root, the RMI registry every subsystem binds its
 * remote interface in (on the port com.cisco.services.rmi.port of conf/wfengine.properties,
 * or system property wf.rmi.port), and the event queue. All RMI sockets are on loopback.
 */
public class Services {
    private static Services services;

    private final File root;
    private final int rmiPort;
    private final Registry registry;
    private final EventQueue eventQueue = new EventQueue("EventQueue");
    private final PerfProvider perfProvider = new PerfProvider();
    private WebServices webServices;

    private Services(File root, int rmiPort) throws IOException {
        this.root = root;
        this.rmiPort = rmiPort;
        if (System.getProperty("java.rmi.server.hostname") == null) {
            System.setProperty("java.rmi.server.hostname", "127.0.0.1");
        }
        if (RMISocketFactory.getSocketFactory() == null) {
            RMISocketFactory.setSocketFactory(new LoopbackSocketFactory());
        }
        registry = LocateRegistry.createRegistry(rmiPort);
    }

    /** Starts the services of this process, once. */
    public static synchronized Services start() throws IOException, ConfigNotFoundException {
        if (services == null) {
            String port = System.getProperty("wf.rmi.port");
            if (port == null) {
                port = Config.getProperties("wfengine.properties").getProperty("com.cisco.services.rmi.port", "1099");
            }
            services = new Services(Config.getRoot(), Integer.parseInt(port.trim()));
        }
        return services;
    }

    public static synchronized Services getServices() {
        if (services == null) {
            try {
                start();
            } catch (Exception e) {
                throw new IllegalStateException("services cannot start", e);
            }
        }
        return services;
    }

    /** Stops the registry and the event queue; a later getServices() starts them again. */
    public static synchronized void stop() {
        if (services != null) {
            try {
                UnicastRemoteObject.unexportObject(services.registry, true);
            } catch (NoSuchObjectException e) {
                // already gone
            }
            services.eventQueue.close();
            if (services.webServices != null) services.webServices.stop();
            services = null;
        }
    }

    public File getRoot() {
        return root;
    }

    public Registry getRegistry() {
        return registry;
    }

    public int getRMIPort() {
        return rmiPort;
    }

    public EventQueue getEventQueue() {
        return eventQueue;
    }

    /** The embedded web server (see WebServices), started on first use. */
    public synchronized WebServices getWebServices() {
        try {
            if (webServices == null) webServices = new WebServices();
        } catch (Exception e) {
            throw new IllegalStateException("web services cannot start", e);
        }
        return webServices;
    }

    public PerfProvider getPerfProvider() {
        return perfProvider;
    }

    /** RMI sockets that listen on and connect to loopback only. */
    private static class LoopbackSocketFactory extends RMISocketFactory {
        public ServerSocket createServerSocket(int port) throws IOException {
            return new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        }

        public Socket createSocket(String host, int port) throws IOException {
            return new Socket(host, port);
        }
    }
}
