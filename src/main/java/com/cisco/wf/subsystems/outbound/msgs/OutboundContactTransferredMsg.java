/*
 * Carries a contact-transferred notification on the outbound message queue under the
 * MSG_CONTACT_TRANSFERRED id. It holds the contact, the resource that did the transfer, and two
 * integer type codes. Only the four-argument constructor sets these values, and getters read them
 * back. The no-argument form leaves every field at its default.
 */
package com.cisco.wf.subsystems.outbound.msgs;

import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.Resource;

public class OutboundContactTransferredMsg extends OutboundMsg {
    /**
     * Protected, so subclasses can read or set it directly. It stays null unless the four-argument
     * constructor runs.
     */
    protected Resource xferringRsrc = null;

    private Contact contact = null;
    /**
     * Both type codes stay -1 when the no-argument constructor is used.
     */
    private int type = -1;
    private int acmiCallType = -1;

    public OutboundContactTransferredMsg() {
        super(OutboundMsgConsts.MSG_CONTACT_TRANSFERRED);
    }

    public OutboundContactTransferredMsg(Contact contact, Resource xferringRsrc, int type, int acmiCallType) {
        super(OutboundMsgConsts.MSG_CONTACT_TRANSFERRED);
        this.contact = contact;
        this.type = type;
        this.xferringRsrc = xferringRsrc;
        this.acmiCallType = acmiCallType;
    }

    public Resource getXferringResource() {
        return xferringRsrc;
    }

    public Contact getContact() {
        return contact;
    }

    public int getContactType() {
        return type;
    }

    public int getAcmiCallType() {
        return acmiCallType;
    }

    public String getDescription() {
        // Only the transferring resource goes into the description. The contact and both type
        // codes are left out.
        return (new StringBuffer("OutboundContactTransferredMsg ")
            .append("(xferringRsrc:").append(xferringRsrc)
            .append(") ").toString());
    }
}
