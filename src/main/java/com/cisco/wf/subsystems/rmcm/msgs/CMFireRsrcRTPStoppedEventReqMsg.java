/*
 * Request that fires an RTP-stopped event for a resource on a contact. It is sent with message id
 * 32 (MSG_FIRST + 17, MSG_FIRE_RSRC_RTP_STOPPED_EVENT_REQ) and carries the RTP properties given to
 * the constructor.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.Contact;

import java.util.Date;
import java.util.Vector;

/**
 * Fire RSRC_RTP_STOPPED Event Message
 */
public class CMFireRsrcRTPStoppedEventReqMsg extends CMEventReqMsg {
    
    protected RTPMsgProperties rtpProperties = null;
        
    public CMFireRsrcRTPStoppedEventReqMsg(Contact contact, 
                                           Object resource, int etype,
                                           RTPMsgProperties rtpProperties, 
                                           Date eventTime, Vector connAgents) {
        super(32, 
              contact, resource, etype, eventTime, connAgents);
        // No null check is made, so getRTPMsgProperties returns whatever was passed.
        this.rtpProperties = rtpProperties;
    }

    public RTPMsgProperties getRTPMsgProperties() {
        return this.rtpProperties;
    }
}
