package com.cisco.dialogservices;

/**
 * A grammar or prompt URI could not be fetched.
 */
public class URIAccessFailureException extends RecognitionException {

    public URIAccessFailureException(String message) {
        super(message);
    }
}
