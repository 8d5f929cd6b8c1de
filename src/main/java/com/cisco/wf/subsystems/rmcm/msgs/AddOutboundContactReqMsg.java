package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.DialerType;

/*
**  This message is used to communicate with OutboundDialerResourceManager to add a call to
**  OutboundContacts for dialing.
*/

public class AddOutboundContactReqMsg extends OutboundRsrcsMsg
{
    private OutboundCallDetail obCallDetail;

    /**
     * A null dialer type is accepted and returned unchanged by getDialerType.
     */
    private DialerType dialerType = null;

/*
**  Class constructor.
*/
    public AddOutboundContactReqMsg(OutboundCallDetail callDetail, DialerType dialerType)
    {
        super(98);
        obCallDetail = callDetail;
        this.dialerType = dialerType;
     }
    /*
    **  Returns Outbound call details.
    */
    public OutboundCallDetail getObCallDetail()
    {
        return obCallDetail;
    }

    public DialerType getDialerType()
    {
       return this.dialerType;
    }

    /*
    **  Returns a string representation of this message.
    */
    public String getDescription()
    {
        StringBuilder outputBuf = new StringBuilder("AddOutboundContactReqMsg: ");
        // Requires a non-null call detail. The text is the class prefix followed by that detail's
        // own description.
        outputBuf.append(obCallDetail.getDescription());
        return outputBuf.toString();
    }
}
