package com.cisco.wf.subsystems.rmcm;

/**
 * Key of an IVR outbound contact: the campaign and the customer's number (compared the E.164
 * way, a leading plus sign ignored).
 */
public class IVROutboundContactKey extends OutboundContactKey {
    private int campaignID;

    public IVROutboundContactKey(int campaignID, String customerDN) {
        super();
        this.campaignID = campaignID;
        this.contactPhoneNumber = customerDN;
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + campaignID;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        return campaignID == ((IVROutboundContactKey) obj).campaignID;
    }

    @Override
    public String toString() {
        return "IVROutboundContactKey [campaignID=" + campaignID + ", contactPhoneNumber="
                + contactPhoneNumber + "]";
    }
}
