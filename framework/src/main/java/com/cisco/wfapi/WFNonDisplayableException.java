package com.cisco.wfapi;

/**
 * Marks an exception whose message is not shown to the caller of a script.
 */
public interface WFNonDisplayableException {
}
