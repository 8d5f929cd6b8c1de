package com.cisco.call;

import com.cisco.contact.ContactEvent;

/**
 * A call event: a connect to a resource (0x100x) or to a number (0x200x) offered, done or
 * failed, with the error code of a failure.
 */
public class CallEvent extends ContactEvent {
    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public CallEvent(CallContact call, int id, Object data) {
        this(call, id, 0, data);
    }

    public CallEvent(CallContact call, int id, int errorCode, Object data) {
        super(call, id, data);
        this.errorCode = errorCode;
    }

    /** The number a connect to a number (0x200x) is for. */
    public String getDestination() {
        return getData() instanceof String ? (String) getData() : null;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** The error code of a failed connect is its reason. */
    public int getReason() {
        return errorCode;
    }
}
