package com.cisco.wfframework.obj;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The reporting objects scripts can read, by the name the editor shows. The classes are
 * those of the agent-routing part that are on the class path.
 */
public final class ReportingObjects {

    /** Display name to the ReportingObject class. */
    public static final Map nameToObjectMapping = new LinkedHashMap();

    static {
        add("Overall IPCC Express", "com.cisco.wf.reporting.OverallICDReportingObject");
        add("CSQ IPCC Express", "com.cisco.wf.reporting.EsdICDReportingObject");
        add("Resource IPCC Express", "com.cisco.wf.reporting.ResourceICDReportingObject");
    }

    private ReportingObjects() {
    }

    private static void add(String name, String className) {
        try {
            nameToObjectMapping.put(name, Class.forName(className));
        } catch (ClassNotFoundException | LinkageError e) {
            // that part is not in this build
        }
    }
}
