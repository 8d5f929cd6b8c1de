package com.cisco.services;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.Valve;
import org.apache.catalina.startup.Tomcat;
import org.apache.catalina.valves.ErrorReportValve;
import org.apache.tomcat.util.scan.StandardJarScanner;

import com.cisco.config.Config;
import com.cisco.manager.impl.ManagerValve;

/**
 * The engine's web services: an embedded servlet container (Tomcat 7) on loopback, on the port
 * com.cisco.services.web.port of conf/wfengine.properties (or system property wf.web.port). Its one
 * host runs the ManagerValve first (after the error page valve, which answers errors with a page);
 * its root web application "/" is the folder conf/webapp (servlets
 * in conf/webapp/WEB-INF/web.xml). A valve added under a web application's path gets that
 * application's requests before the host does.
 */
public class WebServices {
    private final Tomcat tomcat = new Tomcat();
    private final ManagerValve managerValve = new ManagerValve();
    private final Path baseDir = Files.createTempDirectory("wf-tomcat");
    private final Context webapp;

    WebServices() throws Exception {
        String port = System.getProperty("wf.web.port");
        if (port == null) {
            port = Config.getProperties("wfengine.properties").getProperty("com.cisco.services.web.port", "8080");
        }
        tomcat.setBaseDir(baseDir.toString());
        tomcat.setPort(Integer.parseInt(port.trim()));
        tomcat.getConnector().setAttribute("address", "127.0.0.1");
        tomcat.getHost().getPipeline().addValve(new ErrorReportValve());
        tomcat.getHost().getPipeline().addValve(managerValve);
        webapp = tomcat.addWebapp("", new File(Config.getConfDir(), "webapp").getAbsolutePath());
        webapp.setParentClassLoader(WebServices.class.getClassLoader());
        ((StandardJarScanner) webapp.getJarScanner()).setScanClassPath(false);
        tomcat.start();
    }

    /** Routes the requests of the web application at path ("/" is the root) through the valve first. */
    public void add(String path, Valve valve) {
        managerValve.add(path, valve);
    }

    public Valve getManagerValve() {
        return managerValve;
    }

    /** Whether the root web application maps the path to one of its servlets (web.xml). */
    public boolean isServlet(String path) {
        return webapp.findServletMapping(path) != null;
    }

    /** The port it listens on. */
    public int getPort() {
        return tomcat.getConnector().getLocalPort();
    }

    void stop() {
        try {
            tomcat.stop();
            tomcat.destroy();
        } catch (LifecycleException e) {
            // stopping anyway
        }
        try (Stream<Path> files = Files.walk(baseDir)) {
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException e) {
            // left in the temp folder
        }
    }
}
