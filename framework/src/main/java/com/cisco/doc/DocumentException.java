package com.cisco.doc;

import com.cisco.wfapi.WFExecutionException;

/** A document could not be made, read or written. */
public class DocumentException extends WFExecutionException {

    public DocumentException(String message) {
        super(message);
    }

    public DocumentException(String message, Throwable cause) {
        super(message, cause);
    }
}
