package com.cisco.wf.subsystems.events;

import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.msgs.RTPMsgProperties;

import java.util.Date;

/**
 * RTP media of a contact's resource started (event id 14): the resource and the RTP properties.
 */
public class ContactRsrcRTPStartedEvent extends ContactEvent {
    protected Object rsrc;
    protected RTPMsgProperties rtpProperties;

    public ContactRsrcRTPStartedEvent(Contact src, Object rsrc, int acmiCallType, RTPMsgProperties rtpProperties,
            Date date) {
        super(src, CONTACT_RSRC_RTP_STARTED, acmiCallType, date);
        this.rsrc = rsrc;
        this.rtpProperties = rtpProperties;
    }

    public Object getResource() { return rsrc; }

    public RTPMsgProperties getRTPMsgProperties() { return rtpProperties; }
}
