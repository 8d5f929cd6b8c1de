package com.cisco.dialog;

/**
 * Asks the caller to confirm.
 */
public interface ConfirmDialog extends DialogObject {

    interface Result extends DialogObject.Result {
        boolean isConfirmed();
    }
}
