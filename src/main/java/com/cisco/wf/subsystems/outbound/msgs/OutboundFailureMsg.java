/*
 * Reports that handling of some earlier message failed. It keeps that message as a plain Object,
 * together with the exception and an optional integer error code. The three constructors differ
 * only in which of these they fill in.
 */
package com.cisco.wf.subsystems.outbound.msgs;

public class OutboundFailureMsg extends OutboundMsg {
    private Object originalMsg = null;
    /**
     * Stays 0 unless the three-argument constructor supplies a code, so both the no-argument and
     * two-argument forms report 0.
     */
    private int errorCode = 0;
    private Exception exception = null;

    public OutboundFailureMsg() {
        super(OutboundMsgConsts.MSG_FAILURE);
    }

    public OutboundFailureMsg(Object originalMsg, Exception exception) {
        super(OutboundMsgConsts.MSG_FAILURE);
        this.originalMsg = originalMsg;
        this.exception = exception;
    }

    public OutboundFailureMsg(Object originalMsg, Exception exception, int errCode) {
        super(OutboundMsgConsts.MSG_FAILURE);
        this.originalMsg = originalMsg;
        this.exception = exception;
        errorCode = errCode;
    }

    public Object getOriginalMsg() {
        return originalMsg;
    }

    public Exception getException() {
        return exception;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getDescription() {
        return (new StringBuffer("OutboundFailureMsg (")
            .append("originalMsg:").append(originalMsg)
            .append(", exception:").append(exception)
            .append(", error code:").append(errorCode)
            .toString());
    }
}
