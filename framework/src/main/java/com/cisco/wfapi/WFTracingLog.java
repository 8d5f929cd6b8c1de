package com.cisco.wfapi;

import com.cisco.log.Level;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.services.alarm.ParameterList;

/**
 * The trace and alarm service a subsystem gets from its container: traces go to the debug
 * level of the subsystem's log, alarms are the log's catalog messages.
 */
public class WFTracingLog implements LogLevels {
    /** Severities by number, as alarms give them. */
    private static final Level[] LEVELS = {EMERGENCY, ALERT, FATAL, ERROR, WARNING, NOTIFY, INFO,
                                           DEBUG, XDEBUG, XDEBUG2, XDEBUG3, XDEBUG4, XDEBUG5};

    private final Log log;

    public WFTracingLog(Log log) {
        this.log = log;
    }

    public Log getLog() {
        return log;
    }

    private static Level level(int n) {
        return LEVELS[Math.max(0, Math.min(n, LEVELS.length - 1))];
    }

    public boolean isEnabled(int level) {
        return log.isEnabled(level(level));
    }

    public boolean isEnabled(Level level) {
        return log.isEnabled(level);
    }

    public boolean isDebugTraceEnabled() {
        return log.isEnabled(DEBUG);
    }

    /** Whether debug traces are written. */
    public boolean isEnabled() {
        return isDebugTraceEnabled();
    }

    /** Writes a trace at a numbered level (7 is debug, see the alarm severities). */
    public void Trace(int level, String message) {
        Level l = level(level);
        if (log.isEnabled(l)) log.debug(l, message);
    }

    public void trace(String message) {
        log.debug(message);
    }

    public void trace(String message, Throwable t) {
        log.debug(message, t);
    }

    public ParameterList createNewParameterList() {
        return new ParameterList();
    }

    public ParameterList createNewParameterList(String name, Object value) {
        return new ParameterList().addParameter(name, value);
    }

    /** Sends an alarm at the level its catalog gives it. */
    public void sendAlarm(String mnemonic, ParameterList params) {
        log.log(mnemonic, null, values(mnemonic, params));
    }

    public void sendAlarm(int severity, String mnemonic, ParameterList params) {
        log.log(mnemonic, level(severity), values(mnemonic, params));
    }

    /** The parameters' values in order where a catalog message names each one itself, else "name=value". */
    private Object[] values(String mnemonic, ParameterList params) {
        if (params == null) return null;
        if (log.getDefinition(mnemonic) == null) return params.toArray();
        Object[] a = new Object[params.size()];
        for (int i = 0; i < a.length; i++) a[i] = params.getValue(i);
        return a;
    }
}
