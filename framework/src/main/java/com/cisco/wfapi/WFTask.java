package com.cisco.wfapi;

/**
 * A running task of the workflow runtime.
 */
public interface WFTask {
    long getID();
}
