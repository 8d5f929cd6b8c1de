package com.cisco.wfapi;

/**
 * A step needs a licence the server does not have.
 */
public class WFStepLicensingException extends WFPreprocessException {
    private static final long serialVersionUID = 1L;

    public WFStepLicensingException(String message) {
        super(message);
    }
}
