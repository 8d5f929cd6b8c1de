package com.cisco.log;

/**
 * A debugging severity (7 and above): DEBUG and the extended XDEBUG levels.
 */
public class DebugLevel extends Level {
    private static final long serialVersionUID = 1L;

    protected DebugLevel(String name, int value) {
        super(name, value);
    }
}
