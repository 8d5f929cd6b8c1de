package com.cisco.uccx.rest.client;

/**
 * A REST request that could not be made or was refused.
 */
public class RestClientException extends Exception {

    private static final long serialVersionUID = 1L;

    public RestClientException(String message) {
        super(message);
    }

    public RestClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
