package com.cisco.wf.subsystems.rmcm;

import java.io.PrintWriter;

/**
 * A holder of long-lived tables that RmCmMonitorThread asks to print a summary of their sizes.
 */
public interface DataStructureMonitor {
    void checkData(PrintWriter writer);
}
