/*
 * Names of shared variables for the HTTP request, the response and the output parameters, each
 * paired with the class name its value is expected to have. The fixed prefix keeps these names
 * from colliding with other variable names.
 */
package com.cisco.wf.subsystems.http;

/**
 * List of http variables made available externally.
 */
public abstract class PrivateVariables {
    // prefix keeping these names unique
    private static final String UNIQUE_PREFIX =
            "CFF0A462-560A-11d4-9D42-0090273E8786";

    // from http section
    public static final String HTTP_REQUEST = UNIQUE_PREFIX + "_HTTPREQUEST";
    public static final String HTTP_REQUEST_CLASS =
            "javax.servlet.http.HttpServletRequest";
    public static final String HTTP_RESPONSE = UNIQUE_PREFIX + "_HTTPRESPONSE";
    public static final String HTTP_RESPONSE_CLASS =
            "javax.servlet.http.HttpServletResponse";
    public static final String HTTP_OUTPUTPARAMS =
            UNIQUE_PREFIX + "_HTTPOUTPUTPARAMS";
    public static final String HTTP_OUTPUTPARAMS_CLASS = "java.util.Vector";
}
