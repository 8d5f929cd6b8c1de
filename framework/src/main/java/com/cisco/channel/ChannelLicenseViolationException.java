/*
 * Thrown with only a message, so its contact and channel are null and its reason is 0.
 */
package com.cisco.channel;

/**
 * No licence allows another channel.
 */
public class ChannelLicenseViolationException extends ChannelExecutionException {
    private static final long serialVersionUID = 1L;

    public ChannelLicenseViolationException(String message) {
        super(message);
    }
}
