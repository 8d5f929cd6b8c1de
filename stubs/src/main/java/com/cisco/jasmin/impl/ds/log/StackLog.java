/* Stand-in for the outside SIP UA library (com.cisco.jasmin): the SIP stack's message log (every SIP message sent and received, at level 8). */
package com.cisco.jasmin.impl.ds.log;

import com.cisco.jasmin.impl.log.LogService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StackLog {
    private static final List<LogService> services = new CopyOnWriteArrayList<LogService>();

    public static void addService(LogService s) { services.add(s); }
    public static boolean isEnabled(int level) { return Log.isEnabled(services, level); }
    public static void write(int level, String msg) { Log.write(services, level, msg, null); }
}
