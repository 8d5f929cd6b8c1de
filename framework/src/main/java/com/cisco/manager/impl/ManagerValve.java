package com.cisco.manager.impl;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletException;

import org.apache.catalina.Valve;
import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;
import org.apache.catalina.valves.ValveBase;

/**
 * First valve of the web services' host (its container): the request of a web application that
 * has a valve added goes to that valve, which passes on what it does not take to this valve's
 * next; every other request goes straight to the next valve.
 */
public class ManagerValve extends ValveBase {
    private final Map<String, Valve> valves = new ConcurrentHashMap<String, Valve>();

    public ManagerValve() {
        super(true);
    }

    /** Routes the requests of the web application at path ("/" is the root) to the valve. */
    public void add(String path, Valve valve) {
        valves.put(path, valve);
    }

    public void invoke(Request request, Response response) throws IOException, ServletException {
        String path = request.getContextPath();
        Valve valve = valves.get(path == null || path.length() == 0 ? "/" : path);
        if (valve != null) {
            valve.invoke(request, response);
        } else {
            getNext().invoke(request, response);
        }
    }
}
