/*
 * Subclass of WFPreprocessException with the same four constructors and no added state, so
 * handlers catching the parent also catch it.
 */
package com.cisco.wfapi;

public class WFObjectNotFoundException extends WFPreprocessException {
    private static final long serialVersionUID = 1L;

    public WFObjectNotFoundException() {
    }

    public WFObjectNotFoundException(String message) {
        super(message);
    }

    public WFObjectNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    public WFObjectNotFoundException(Throwable cause) {
        super(cause);
    }
}
