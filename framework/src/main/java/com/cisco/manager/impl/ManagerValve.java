package com.cisco.manager.impl;

import java.io.IOException;

import javax.servlet.ServletException;

import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;
import org.apache.catalina.valves.ValveBase;

/**
 * The web server's own valve on the host: valves added through WebServices stand before it,
 * and a request none of them takes goes on through it to the web application it maps to. Its
 * container is the host, whose children are the web applications.
 */
public class ManagerValve extends ValveBase {
    public ManagerValve() {
        super(true);
    }

    public void invoke(Request request, Response response) throws IOException, ServletException {
        getNext().invoke(request, response);
    }
}
