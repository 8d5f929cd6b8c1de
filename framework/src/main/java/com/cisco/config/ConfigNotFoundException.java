/*
 * Subtype of ConfigException with the same two constructors; catch it before ConfigException to
 * handle it separately.
 */
package com.cisco.config;

public class ConfigNotFoundException extends ConfigException {
    private static final long serialVersionUID = 1L;

    public ConfigNotFoundException(String message) {
        super(message);
    }

    public ConfigNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
