package com.cisco.dialog;

/**
 * Confirmation unless the caller presses a key within the timeout.
 */
public interface ImplicitConfirmDialog extends ConfirmDialog {

    void setTimeout(long timeout);

    interface Result extends ConfirmDialog.Result {
    }
}
