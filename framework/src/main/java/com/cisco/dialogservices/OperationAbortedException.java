package com.cisco.dialogservices;

/**
 * A dialog operation was aborted (caller hung up, digits arrived, channel stopped).
 */
public class OperationAbortedException extends DialogServicesException {

    public OperationAbortedException(String message) {
        super(message);
    }
}
