package com.cisco.channel;

/**
 * The contact already has a channel of that class.
 */
public class DuplicateChannelException extends ChannelExecutionException {
    private static final long serialVersionUID = 1L;

    public DuplicateChannelException(String message) {
        super(message);
    }
}
