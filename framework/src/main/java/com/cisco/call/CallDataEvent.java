package com.cisco.call;

import java.util.EventObject;

/**
 * A change of the call data of a context; the source is the context's id.
 */
public class CallDataEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    private final transient CallData callData;
    private final transient CallDataInfo info;

    CallDataEvent(Object sourceId, CallData callData, CallDataInfo info) {
        super(sourceId);
        this.callData = callData;
        this.info = info;
    }

    public Object getSourceId() {
        return getSource();
    }

    public CallData getCallData() {
        return callData;
    }

    public Object getInfo() {
        return info;
    }

    public String toString() {
        return "CallDataEvent[" + getSource() + ", field " + callData.getFieldIndex() + "]";
    }
}
