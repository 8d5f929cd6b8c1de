/*
 * Message that carries a DialingListConfig, a set of string fields and two dialer call integers,
 * all set once by one of three constructors and read through getters. The no-argument constructor
 * leaves everything unset (null strings and config, -1 integers), the full constructor takes every
 * value as given, and the two-argument form fills only the config and the call status.
 * getDescription joins all eleven values into one text.
 */
package com.cisco.wf.subsystems.outbound.msgs;

import com.cisco.crs.outbound.DialingListConfig;

public class OutboundUpdateContactMsg extends OutboundMsg {

    /**
     * Fields are protected, so subclasses and classes in this package can write them directly;
     * this class itself offers no setters.
     */
    protected DialingListConfig dlc;
    protected String bACampaign;
    protected String bAAccountNumber;
    protected String bAResponse;
    protected String bAStatus;
    protected String bADialedListID;
    protected String bATimeZone;
    protected String bABuddyName;
    protected String phoneNumDialed;
    /**
     * -1 marks an unset call status or result in the constructors that don't supply one.
     */
    protected int dialerCallStatus;
    protected int dialerCallResult;

    /**
     * Leaves the message empty: the config and every string null, both call integers -1.
     */
    public OutboundUpdateContactMsg() {
        super(9);
        dlc = null;
        bACampaign = null;
        bAAccountNumber = null;
        bAResponse = null;
        bAStatus = null;
        bADialedListID = null;
        bATimeZone = null;
        bABuddyName = null;
        phoneNumDialed = null;
        dialerCallStatus = -1;
        dialerCallResult = -1;
    }

    /**
     * Stores every argument without checks, so nulls and any integer values pass straight through
     * to the getters.
     */
    public OutboundUpdateContactMsg(DialingListConfig dlc, String bACampaign, String bAAccountNumber,
            String bAResponse, String bAStatus, String bADialedListID, String bATimeZone,
            String bABuddyName, String phoneNumDialed, int dialerCallStatus, int dialerCallResult) {

        super(9);
        this.dlc = dlc;
        this.bACampaign = bACampaign;
        this.bAAccountNumber = bAAccountNumber;
        this.bAResponse = bAResponse;
        this.bAStatus = bAStatus;
        this.bADialedListID = bADialedListID;
        this.bATimeZone = bATimeZone;
        this.bABuddyName = bABuddyName;
        this.phoneNumDialed = phoneNumDialed;
        this.dialerCallStatus = dialerCallStatus;
        this.dialerCallResult = dialerCallResult;
    }

    /*
     * Carries only the contact and the dialer call status; all other fields
     * stay unset.
     * @param dlc
     * @param dialerCallStatus
     */
    public OutboundUpdateContactMsg(DialingListConfig dlc, int dialerCallStatus) {
        super(9);
        this.dlc = dlc;
        bACampaign = null;
        bAAccountNumber = null;
        bAResponse = null;
        bAStatus = null;
        bADialedListID = null;
        bATimeZone = null;
        bABuddyName = null;
        phoneNumDialed = null;
        this.dialerCallStatus = dialerCallStatus;
        // Uses the same -1 unset value as the no-argument constructor.
        dialerCallResult = -1;
    }

    public DialingListConfig getDialingListConfig() {
        return dlc;
    }

    public String getBACampaign() {
        return bACampaign;
    }

    public String getBAAccountNumber() {
        return bAAccountNumber;
    }

    public String getBAResponse() {
        return bAResponse;
    }

    public String getBAStatus() {
        return bAStatus;
    }

    public String getBADialedListID() {
        return bADialedListID;
    }

    public String getBATimeZone() {
        return bATimeZone;
    }

    public String getBABuddyName() {
        return bABuddyName;
    }

    public String getPhoneNumDialed() {
        return phoneNumDialed;
    }

    public int getDialerCallStatus() {
        return dialerCallStatus;
    }

    /**
     * @return the dialerCallResult
     */
    public int getDialerCallResult() {
        return dialerCallResult;
    }

    @Override
    public String getDescription() {
        // Null fields print as "null", and the config prints through its own toString under the
        // dlcID label; for example, the two-argument form with status 2 ends with
        // "(dialerCallStatus:2)   (dialerCallResult:-1) ".
        return "OutboundUpdateContactMsg" + " (dlcID: " + this.dlc + ") " + " (bACampaign:"
                + this.bACampaign + ") " + " (bAAccountNumber:" + this.bAAccountNumber + ") " + " (bAResponse:"
                + this.bAResponse + ") " + " (bAStatus:" + this.bAStatus + ") " + " (bADialedListID:"
                + this.bADialedListID + ") " + " (bATimeZone:" + this.bATimeZone + ") " + " (bABuddyName:"
                + this.bABuddyName + ") " + " (phoneNumDialed:" + this.phoneNumDialed + ") " + " (dialerCallStatus:"
                + this.dialerCallStatus + ") " + " (dialerCallResult:" + this.dialerCallResult + ") ";
    }
}
