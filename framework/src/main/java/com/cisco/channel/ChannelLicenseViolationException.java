package com.cisco.channel;

import com.cisco.app.ApplicationException;

/**
 * No licence allows another channel.
 */
public class ChannelLicenseViolationException extends ApplicationException {
    private static final long serialVersionUID = 1L;

    public ChannelLicenseViolationException(String message) {
        super(message);
    }
}
