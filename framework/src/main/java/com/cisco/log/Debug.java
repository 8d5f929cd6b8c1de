package com.cisco.log;

/**
 * The debugging severities, by the name some callers use for them.
 */
public interface Debug extends LogLevels {
}
