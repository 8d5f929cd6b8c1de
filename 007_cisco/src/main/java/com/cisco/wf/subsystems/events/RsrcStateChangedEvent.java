package com.cisco.wf.subsystems.events;

import com.cisco.wf.subsystems.ctiserver.msgs.CTIMgrResponseMsg;
import com.cisco.wf.subsystems.rmcm.Resource;

import java.util.Vector;

//
// An RsrcEvent whose state was changed.
//
public class RsrcStateChangedEvent extends RsrcEvent {
    //
    // The New Resource state
    //
    protected int rsrcState;
    protected int reasonCode;
    protected int esdID;
	/**
	 * The message, queue lists, forced flag and extension keep their defaults until their setters
	 * run. The constructor fills none of them.
	 */
	protected CTIMgrResponseMsg CTIConfMsg;
	protected Vector loginCSQs;
	protected Vector logoutCSQs;
	protected boolean forcedFlag = false;
	protected String extn = null;

    //
    // Constructs an RsrcStateChangedEvent With the specified
    // source.
    //
    // @param src the <code>Resource</code> that has changed state.
    //
    public RsrcStateChangedEvent(Resource src, int reasonCode, int esdID) {
        // No key table is handed to the superclass.
        super(src, RSRC_STATE_CHANGED, null);
        // The state is read from the Resource once, at construction, so later changes to the
        // Resource are not reflected here.
        rsrcState = src.getState();
        this.reasonCode = reasonCode;
		this.esdID = esdID;
    }

    //
    // Returns the new Resource state.
    //
    public int getState() {
       return rsrcState;
    }

    /**
     * This overrides the state captured from the Resource at construction.
     */
    public void setState(int rsrcState) {
        this.rsrcState = rsrcState;
    }

    //
    // Returns the CSTA reason code for this state change.
    //
    public int getEventReasonCode() {
        return reasonCode;
    }

	//
	// Returns the ESDID of the state change.
	//
	public int getESDID() {
		return esdID;
	}

	//
	// Returns the Confirmed CTI Message that caused the state change.
	//
	public CTIMgrResponseMsg getCTIConfMsg() {
		return CTIConfMsg;
	}

	//
    // Set the Confirmed CTI Message that caused the state change.
    //
    public void setCTIConfMsg(CTIMgrResponseMsg confMsg) {
        CTIConfMsg = confMsg;
    }

	//
	// Returns the forced field of the state change.
	//
	public boolean isForcedFlag() {
		return forcedFlag;
	}

	//
	//	Returns the logged-in queues.
	//
	//	@return	the logged-in queues.
	//
	public Vector getLoginCSQs() {
		return loginCSQs;
	}

	//
	//	Returns the logged-out queues.
	//
	//	@return		the logged-out queues.
	//
	public Vector getLogoutCSQs() {
		return logoutCSQs;
	}

    //
    // Set the forced field of the state change.
    //
    public void setForcedFlag(boolean forcedFlag) {
        this.forcedFlag = forcedFlag;
    }

	//
	//	Set the logged-in queues.
	//
	//	@param	loginCSQs	the logged-in queues.
	//
	public void setLoginCSQs(Vector loginCSQs) {
		// The caller's Vector is kept as given, so changes to it show through getLoginCSQs.
		this.loginCSQs = loginCSQs;
	}

	//
	//	Set the logged-out queues.
	//
	//	@param	logoutCSQs	the logged-out queues.
	//
	public void setLogoutCSQs(Vector logoutCSQs) {
		// The caller's Vector is kept as given, so changes to it show through getLogoutCSQs.
		this.logoutCSQs = logoutCSQs;
	}

	//
	//	Returns the extn of the supervisor if the
	//	associated resource is an agent who is being
	//	silent monitored.
	//
	//	@return the extn of the supervisor if the
	//			associated resource is an agent who is being
	//			silent monitored.
	//
	public String getExtn() {
		return extn;
	}

	//
	//	Set the extn of the supervisor if the
	//	associated resource is an agent who is being
	//	silent monitored.
	//
	//	@param	a_extn the extn of the supervisor if the
	//			 associated resource is an agent who is being
	//	        silent monitored.
	//
	public void setExtn(String a_extn) {
		extn = a_extn;
	}
}
