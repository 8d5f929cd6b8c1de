/*
 * Wraps a Log so that each debug message carries a per-call prefix. The prefix starts empty and is
 * replaced by setLogUniqueId, so messages logged before that call have no prefix. isEnabled passes
 * straight through.
 */
package com.cisco.util;

import com.cisco.log.DebugLevel;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;

public class TTSLog implements LogLevels {

    Log  log = null;
    String prefix = null;

    private TTSLog() { }

    public  TTSLog(Log log) {
        this.log = log;
        this.prefix = "";
    }

    public void setLogUniqueId(String ID) {
        // An ID containing "Task:" becomes the prefix exactly as given, with no trailing space.
        // Any other ID is wrapped, so "42" gives "[CALLID=42] ". A null ID throws
        // NullPointerException.
        if(ID.contains("Task:") == false)
            prefix = "[CALLID=" + ID + "] ";
        else
            prefix = ID ;
    }

    public String getLogUniqueId() {
        return prefix;
    }

    public final void debug(String msg) {
        log.debug(prefix + msg);
    }
    public final void debug (DebugLevel xdebug, String msg) {
        log.debug(xdebug, prefix + msg );
    }
    public final void debug (String msg, Throwable xex) {
        log.debug(prefix + msg, xex);
    }
    public boolean isEnabled(DebugLevel xdebug) {
        return log.isEnabled(xdebug);
    }
}
