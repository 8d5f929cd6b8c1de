package com.cisco.dialogservices;

/**
 * Names of the dialog parameters.
 */
public interface DialogParameterNames {
}
