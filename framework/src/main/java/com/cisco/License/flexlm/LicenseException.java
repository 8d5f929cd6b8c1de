package com.cisco.License.flexlm;

/**
 * A job was refused for want of a licence.
 */
public class LicenseException extends Exception {
    private static final long serialVersionUID = 1L;

    public LicenseException(String message) {
        super(message);
    }
}
