package com.cisco.wf.mrcp.client.implv2;

import java.io.Serializable;
import java.util.EventObject;

/**
 * Reports a SIP session outcome. The event value is also the EventObject source.
 */
public class MrcpV2SipEvent extends EventObject implements Serializable {

	private static final long serialVersionUID = -7444756041056112177L;
	
	/**
	 * Cause values for getCause. The default cause of 0 matches none of them.
	 */
	public static final int NOT_ANSWERED = 1;
	public static final int DIVERTED = 2;
	public static final int BUSY = 3;
	public static final int INVALID_DESTINATION = 4;
	public static final int INTERNAL_ERROR = 5;
	public static final int UNKNOWN = 6;
	
	private E_SIP_EVENT event;
    
    public enum E_SIP_EVENT {
        SETUP_RESP_SUCCESS,
        SETUP_RESP_FAILURE,
        // a session was successfully cancelled
        // i.e the remote party were not yet contacted/did not yet respond
        // when CANCEL was received on the server side
        CANCEL_RESPONSE,
        // a session was during establishment disconnected successfully.
        // that means, the remote party has been contacted and knows about
        // this session
        DISCONNECT_RESPONSE,
        // Remote party explicitly hang up with a BYE
        REMOTE_DISCONNECT
    }

    /**
     * This is static, so it does not override Object.toString. The default branch is never reached
     * for the five constants, and a null argument throws NullPointerException at the switch.
     */
    public static final String toString( E_SIP_EVENT event ){
        switch (event) {
          case SETUP_RESP_SUCCESS :    return "SETUP_RESP_SUCCESS";
          case SETUP_RESP_FAILURE :    return "SETUP_RESP_FAILURE";
          case CANCEL_RESPONSE : return "CANCEL_RESPONSE";
          case DISCONNECT_RESPONSE :    return "DISCONNECT_RESPONSE";
          case REMOTE_DISCONNECT :    return "REMOTE_DISCONNECT";
          default:   return "unknown event";
        }
    }

    private int cause = 0;
    private String reason = "";

    public MrcpV2SipEvent(E_SIP_EVENT event) {
        // EventObject throws IllegalArgumentException for a null source, so event must be non-null
        // in both constructors.
        super(event);
        this.event = event;
    }
    
    public MrcpV2SipEvent(E_SIP_EVENT event, int cause, String reason) {
        super(event);
        this.event = event;
        this.cause = cause;
        this.reason = reason;
    }

    public void setCause(int cause) {
    	this.cause = cause;
    }
    
    public void setReason(String reason) {
 	   this.reason = reason;
    }
    
    public E_SIP_EVENT getEvent() {
        return this.event;
    }
    
    public int getCause() {
    	return this.cause;
    }
    
    public String getReason() {
    	return this.reason;
    }
}
