package com.cisco.wfapi;

import java.io.IOException;

/**
 * Thrown while reading an old step that the editor must convert (see WFConvertableStep).
 */
public class WFConversionNeededException extends IOException {
    private static final long serialVersionUID = 1L;

    public WFConversionNeededException(String message) {
        super(message);
    }
}
