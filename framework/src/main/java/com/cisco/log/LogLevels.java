/*
 * Defines the thirteen shared severity constants, values 0 to 12. Level.toLog4j maps them: 0–2 to
 * FATAL, 3 to ERROR, 4 to WARN, 5–6 to INFO, 7 to DEBUG, and 8–12 to TRACE.
 */
package com.cisco.log;

/**
 * The severities, from EMERGENCY (0) to XDEBUG5 (12).
 */
public interface LogLevels {
    Level EMERGENCY = new Level("EMERGENCY", 0);
    Level ALERT = new Level("ALERT", 1);
    Level FATAL = new Level("FATAL", 2);
    Level ERROR = new Level("ERROR", 3);
    Level WARNING = new Level("WARNING", 4);
    Level NOTIFY = new Level("NOTIFY", 5);
    Level INFO = new Level("INFO", 6);
    /**
     * From here the constants are DebugLevel, so code can tell a debugging severity by its type.
     */
    DebugLevel DEBUG = new DebugLevel("DEBUG", 7);
    DebugLevel XDEBUG = new DebugLevel("XDEBUG", 8);
    DebugLevel XDEBUG2 = new DebugLevel("XDEBUG2", 9);
    DebugLevel XDEBUG3 = new DebugLevel("XDEBUG3", 10);
    DebugLevel XDEBUG4 = new DebugLevel("XDEBUG4", 11);
    DebugLevel XDEBUG5 = new DebugLevel("XDEBUG5", 12);
}
