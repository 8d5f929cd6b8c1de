/* Stand-in for the outside SIP UA library (com.cisco.jasmin): the library's own log, written to the services the
 * application adds (levels 0-6 are mnemonics of the application's catalog, 7 debug text, 8-10 detail text;
 * this stand-in writes text only, at 7 and 8). */
package com.cisco.jasmin.impl.ds.log;

import com.cisco.jasmin.impl.log.LogService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Log {
    public static final int DEBUG = 7, XDEBUG = 8;
    private static final List<LogService> services = new CopyOnWriteArrayList<LogService>();

    public static void addService(LogService s) { services.add(s); }
    public static boolean isEnabled(int level) { return isEnabled(services, level); }
    public static void debug(String msg) { write(services, DEBUG, msg, null); }
    public static void write(int level, String msg, Throwable t) { write(services, level, msg, t); }

    static boolean isEnabled(List<LogService> list, int level) {
        for (LogService s : list) if (s.isEnabled(level)) return true;
        return false;
    }

    static void write(List<LogService> list, int level, String msg, Throwable t) {
        for (LogService s : list) {
            if (!s.isEnabled(level)) continue;
            if (t == null) s.write(level, msg); else s.write(level, msg, t);
        }
    }
}
