/*
 * Update-contact request for a dialed outbound contact, built entirely on
 * OutboundUpdateContactMsg. Each constructor forwards its arguments unchanged to the matching
 * superclass constructor, and the superclass decides the message id. The only added behaviour is
 * getDescription, which reads the inherited fields directly, so those fields must stay visible to
 * this subclass.
 */
package com.cisco.wf.subsystems.outbound.msgs;

import com.cisco.crs.outbound.DialingListConfig;

/**
 * Request to save an OB dialed contact's data.
 * Contains all the data to be updated for the dialed contact.
 */
public class OutboundSIPUpdateContactMsg extends OutboundUpdateContactMsg
{
    public OutboundSIPUpdateContactMsg()
    {
        super();
    }

	/**
	 * Passes all eleven arguments to the superclass in the same order. getDescription later reads
	 * them back from the inherited fields.
	 */
	public OutboundSIPUpdateContactMsg(DialingListConfig dlc,
                                   String bACampaign,
                                   String bAAccountNumber,
                                   String bAResponse,
                                   String bAStatus,
                                   String bADialedListID,
                                   String bATimeZone,
                                   String bABuddyName,
                                   String phoneNumDialed,
                                   int dialerCallStatus,
                                   int dialerCallResult)
    {
        super(dlc, bACampaign, bAAccountNumber, bAResponse,
                bAStatus, bADialedListID, bATimeZone, bABuddyName,
                    phoneNumDialed, dialerCallStatus, dialerCallResult);
    }
    /**
     * Short form that takes only the config and a call status. The other fields keep whatever
     * defaults the superclass gives them.
     */
    public OutboundSIPUpdateContactMsg(DialingListConfig dlc, int dialerCallStatus)
    {
        super(dlc, dialerCallStatus);
    }

    public String getDescription()
    {
        // Each value is wrapped as " (name:value) ", so a status of 3 yields "
        // (dialerCallStatus:3) ". Null fields print as null.
        StringBuffer buffer = new StringBuffer("OutboundSIPUpdateContactMsg ")
            .append("(dlcID: ").append(dlc)
            .append(") ").append(" (bACampaign:").append(bACampaign)
            .append(") ").append(" (bAAccountNumber:").append(bAAccountNumber)
            .append(") ").append(" (bAResponse:").append(bAResponse)
            .append(") ").append(" (bAStatus:").append(bAStatus)
            .append(") ").append(" (bADialedListID:").append(bADialedListID)
            .append(") ").append(" (bATimeZone:").append(bATimeZone)
            .append(") ").append(" (bABuddyName:").append(bABuddyName)
            .append(") ").append(" (phoneNumDialed:").append(phoneNumDialed)
            .append(") ").append(" (dialerCallStatus:").append(dialerCallStatus)
            .append(") ").append(" (dialerCallResult:").append(dialerCallResult)
            .append(") ");
        return buffer.toString();
    }
}
