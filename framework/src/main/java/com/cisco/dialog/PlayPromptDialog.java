package com.cisco.dialog;

/**
 * Plays a prompt; asynchronously when not synchronous.
 */
public interface PlayPromptDialog extends DialogObject {

    boolean isSynchronous();

    void setSynchronous(boolean state);

    interface Result extends DialogObject.Result {
    }
}
