package com.cisco.debug;

/**
 * Marks objects whose toString() gives their state for traces.
 */
public interface Debuggable {
}
