/*
 * Checked base exception, with a message and an optional cause, that ConfigIOException and
 * ConfigNotFoundException extend.
 */
package com.cisco.config;

public class ConfigException extends Exception {
    private static final long serialVersionUID = 1L;

    public ConfigException(String message) {
        super(message);
    }

    public ConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}
