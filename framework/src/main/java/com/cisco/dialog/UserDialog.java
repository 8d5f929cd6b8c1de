package com.cisco.dialog;

import com.cisco.user.User;

/**
 * Finds a user by the caller spelling the name on the keypad.
 */
public interface UserDialog extends DialogObject {

    void setMatchThreshold(int threshold);

    void setMinDigits(int minDigits);

    void setTerminatingKey(char key);

    void setCancelKey(char key);

    void setOperatorEnabled(boolean operatorEnabled);

    interface Result extends DialogObject.Result {
        User getUser();
    }
}
