/*
 * Request that fires an RTP-started event for a resource on a contact. It is sent with message id
 * 31 (MSG_FIRST + 16, MSG_FIRE_RSRC_RTP_STARTED_EVENT_REQ) and carries the RTP properties given to
 * the constructor.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.Contact;

import java.util.Date;
import java.util.Vector;

/**
 * Fire RSRC_RTP_STARTED Event Message
 */
public class CMFireRsrcRTPStartedEventReqMsg extends CMEventReqMsg {
    
    protected RTPMsgProperties rtpProperties = null;
        
    public CMFireRsrcRTPStartedEventReqMsg(Contact contact, 
                                           Object resource, int etype,
                                           RTPMsgProperties rtpProperties, 
                                           Date eventTime, Vector connAgents) {
        super(31, 
              contact, resource, etype, eventTime, connAgents);
        // No null check is made, so getRTPMsgProperties returns whatever was passed.
        this.rtpProperties = rtpProperties;
    }

    public RTPMsgProperties getRTPMsgProperties() {
        return this.rtpProperties;
    }
}
