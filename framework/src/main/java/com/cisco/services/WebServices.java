package com.cisco.services;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletException;

import org.apache.catalina.Host;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.Valve;
import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;
import org.apache.catalina.startup.Tomcat;
import org.apache.catalina.valves.ValveBase;

import com.cisco.manager.impl.ManagerValve;

/**
 * The embedded web server (Tomcat) on loopback: a root web application under
 * &lt;root&gt;/webapps/ROOT, the {@link ManagerValve} on the host, and the valves subsystems add
 * in front of it (the HTTP triggers).
 */
public class WebServices {
    private final Tomcat tomcat = new Tomcat();
    private final ManagerValve managerValve = new ManagerValve();
    private final FrontValve front = new FrontValve();
    private final int port;

    WebServices(File root, int port) throws LifecycleException {
        File base = new File(root, "webapps");
        new File(base, "ROOT").mkdirs();
        tomcat.setBaseDir(new File(root, "work").getAbsolutePath());
        tomcat.setPort(port);
        tomcat.getConnector().setAttribute("address", "127.0.0.1");
        Host host = tomcat.getHost();
        host.setAppBase(base.getAbsolutePath());
        host.getPipeline().addValve(front);
        host.getPipeline().addValve(managerValve);
        tomcat.addContext("", new File(base, "ROOT").getAbsolutePath());
        tomcat.start();
        this.port = tomcat.getConnector().getLocalPort();
    }

    /** The port the server listens on (on 127.0.0.1). */
    public int getPort() {
        return port;
    }

    public Valve getManagerValve() {
        return managerValve;
    }

    /**
     * Puts a valve in front of the ManagerValve: for "/" on the host (it sees every request),
     * else on the web application of that context path.
     */
    public synchronized void add(String path, Valve valve) {
        if ("/".equals(path)) {
            valve.setNext(managerValve);
            if (front.last == null) front.first = valve; else front.last.setNext(valve);
            front.last = valve;
        } else {
            ((org.apache.catalina.Context) tomcat.getHost().findChild(path)).getPipeline().addValve(valve);
        }
    }

    /** The head of the host's valves added for "/", which run in order before the ManagerValve. */
    private static class FrontValve extends ValveBase {
        volatile Valve first;
        Valve last;

        FrontValve() {
            super(true);
        }

        public void invoke(Request request, Response response) throws IOException, ServletException {
            Valve v = first;
            (v != null ? v : getNext()).invoke(request, response);
        }
    }

    void stop() {
        try {
            tomcat.stop();
            tomcat.destroy();
        } catch (LifecycleException e) {
            // stopping anyway
        }
    }
}
