/*
 * Failure event of type OB_FAILURE holding the message that failed, the exception and an error
 * code; the two-argument constructor leaves the code at 0. Listeners receive it through
 * outboundFailureEvent.
 */
package com.cisco.wf.subsystems.events;

import java.util.Date;

public class OutboundFailureEvent extends OutboundEvent {

    /**
     * Package-private, so classes in this package can read these fields directly as well as
     * through the getters.
     */
    Object message = null;
    Exception except = null;
	int errorCode = 0;

    public OutboundFailureEvent(Object originalMsg, Exception e) {
        super(OutboundEvent.OB_FAILURE, new Date());
        this.message = originalMsg; 
        this.except = e;
    }
    
    public OutboundFailureEvent(Object originalMsg, Exception e, int errCode) {
        super(OutboundEvent.OB_FAILURE, new Date());
        this.message = originalMsg; 
        this.except = e;
        this.errorCode = errCode;
    }
    
    public Object getOriginalMsg() {
        return this.message;
    }

    public Exception getException() {
        return this.except;
    }
   
	public int getErrorCode() {
		return errorCode;
	}
}
