/*
 * Carries a snapshot of a contact's call data for a CONTACT_DATA_CHANGED event: caller number,
 * entered digits, account, wrap-up values, ten call variables and a map. The short constructor
 * stamps the current time and no CallEventData, then delegates to the full one. The full
 * constructor hands the event id and call type to ContactEvent and stores each value as given.
 * Fields are set only at construction and are read back unchanged through the getters.
 * ContactEvent.dispatchEvent routes this event to ContactListener.contactDataChanged.
 */
package com.cisco.wf.subsystems.events;

import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;

import java.util.Date;

/**
 * <code>ContactDataChangedEvent</code> represents a call contact event
 *
 * {@link com.cisco.event.EventListener listener}
 *
 */

public class ContactDataChangedEvent extends ContactEvent {
	/**
	 * Resource passed in by the creator with no type enforced, so callers of getResource must
	 * check or cast it themselves.
	 */
	protected Object rsrc;
    protected String ani = null;
    protected String callerEnteredDigits = null;
    protected String acctNum = null;
    protected String wrapupData = null;
    protected String callVar1 = null;
    protected String callVar2 = null;
    protected String callVar3 = null;
    protected String callVar4 = null;
    protected String callVar5 = null;
    protected String callVar6 = null;
    protected String callVar7 = null;
    protected String callVar8 = null;
    protected String callVar9 = null;
    protected String callVar10 = null;
    /**
     * Holds the reference passed as expVars, not a copy, so later changes to that map show through
     * getExpVars.
     */
    protected java.util.HashMap eccVars = null;

	protected String agentWorkWrapupData = null;

    /**
     * Constructver for this object
     * @param con call contact
     * @param rsrc resource/agent added/removed from the contact
     */
    public ContactDataChangedEvent(Contact con, int type, Object rsrc, String ani, String callerEnteredDigits,
                                        String acctNum, String wrapupData, String callVar1, String callVar2, String callVar3,
                                        String callVar4, String callVar5, String callVar6, String callVar7,
                                        String callVar8, String callVar9, String callVar10, String agentWorkWrapupData,
                                        java.util.HashMap expVars ) 
	{
        // The current time becomes the event time and CallEventData is null, so getCallEventData
        // returns null unless setCED is called later.
        this( con, type, rsrc, ani, callerEnteredDigits, acctNum, wrapupData, callVar1, callVar2, callVar3, callVar4, callVar5,
                callVar6, callVar7, callVar8, callVar9, callVar10, agentWorkWrapupData, expVars, new Date(), null);

    }
    /**
     * Constructver for this object
     * @param con call contact
     * @param rsrc resource/agent added/removed from the contact
     * @param date Date/Time of this event.
     */
    public ContactDataChangedEvent(Contact con, int type, Object rsrc,
                                   String ani, String callerEnteredDigits, String acctNum,
                                   String wrapupData, String callVar1, String callVar2, String callVar3,
                                   String callVar4, String callVar5, String callVar6, String callVar7,
                                   String callVar8, String callVar9, String callVar10,
                                   String agentWorkWrapupData, java.util.HashMap expVars, Date date, CallEventData ced)
	{
        // Event id 25 lies within CONTACT_FIRST..CONTACT_LAST (1..29), so the base range check
        // does not throw. Because -1 is passed as the ACMI call type, the base reads it from the
        // source when that source is a CallContact.
        super(con, ContactEvent.CONTACT_DATA_CHANGED, type,  date, ced);
        this.rsrc = rsrc;
        this.ani = ani;
        this.callerEnteredDigits = callerEnteredDigits;
        this.acctNum = acctNum;
        this.wrapupData = wrapupData;
        this.callVar1 = callVar1;
        this.callVar2 = callVar2;
        this.callVar3 = callVar3;
        this.callVar4 = callVar4;
        this.callVar5 = callVar5;
        this.callVar6 = callVar6;
        this.callVar7 = callVar7;
        this.callVar8 = callVar8;
        this.callVar9 = callVar9;
        this.callVar10 = callVar10;
		this.agentWorkWrapupData = agentWorkWrapupData;
        this.eccVars = expVars;
    }




        /**
     * Get the resource that triggered this event.
     *
     * @return resource triggered this event
     */
    public Object getResource() {
        return this.rsrc;
    }

    public String getANI() {
        return ani;
    }
    /**
     * Returns the caller-entered digits, not the base class's CallEventData, which is read through
     * getCallEventData instead.
     */
    public String getCED() {
        return callerEnteredDigits;
    }
    public String getAcctNum() {
        return acctNum;
    }
    public String getWrapupData() {
        return wrapupData;
    }
    public String getCallVar1() {
        return callVar1;
    }
    public String getCallVar2() {
        return callVar2;
    }
    public String getCallVar3() {
        return callVar3;
    }
    public String getCallVar4() {
        return callVar4;
    }
    public String getCallVar5() {
        return callVar5;
    }
    public String getCallVar6() {
        return callVar6;
    }
    public String getCallVar7() {
        return callVar7;
    }
    public String getCallVar8() {
        return callVar8;
    }
    public String getCallVar9() {
        return callVar9;
    }
    public String getCallVar10() {
        return callVar10;
    }
	public String getAgentWorkWrapupData() {
        return agentWorkWrapupData;
    }
    /**
     * Like every getter here, this may return null, since the constructors accept null for each
     * string and the map without checking.
     */
    public java.util.HashMap getExpVars() {
        return eccVars;
    }


}
