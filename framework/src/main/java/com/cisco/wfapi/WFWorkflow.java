package com.cisco.wfapi;

/**
 * A loaded workflow script; the workflow runtime implements it.
 */
public interface WFWorkflow {
}
