/*
 * Subtype of ConfigException, so any handler catching ConfigException also catches it; it adds no
 * state.
 */
package com.cisco.config;

public class ConfigIOException extends ConfigException {
    private static final long serialVersionUID = 1L;

    public ConfigIOException(String message) {
        super(message);
    }

    public ConfigIOException(String message, Throwable cause) {
        super(message, cause);
    }
}
