/*
 * Routes incoming MRCPv2 text messages to the session's event handler. Each message is parsed into
 * an MrcpV2Response. Events are matched by event name, while responses are tracked in the session
 * by request id. Once a response is COMPLETE, it becomes a completion event chosen by the method
 * first sent with that id. The session and handler given to the constructor can be replaced later,
 * but only by V2 types.
 */
package com.cisco.wf.mrcp.client.implv2;

import com.cisco.log.Log;
import com.cisco.util.MRCPClientLog;
import com.cisco.wf.mrcp.client.MessageHandlerInf;
import com.cisco.wf.mrcp.client.impl.MrcpEventHandler;
import com.cisco.wf.mrcp.client.impl.MrcpSession;

public class MessageHandlerV2 implements MessageHandlerInf {

    private MrcpV2Session sess;
    private MrcpV2EventHandler evtHandler;
    private MrcpV2ResponseParserImpl mrcpRespParser;
    protected MRCPClientLog log;

    public MessageHandlerV2(MrcpV2Session sess, MrcpV2EventHandler evtHandler, MRCPClientLog log) {
        this.sess = sess;
        this.evtHandler = evtHandler;
        this.log = log;
        mrcpRespParser = new MrcpV2ResponseParserImpl(log);
    }

    /**
     * A session of any other type is ignored and the current one kept.
     */
    public void setMrcpSession(MrcpSession sess) {
        if (sess instanceof MrcpV2Session) {
            this.sess = (MrcpV2Session) sess;
        }
    }

    public void setMrcpEventHandler(MrcpEventHandler evtHandler) {
        if (evtHandler instanceof MrcpV2EventHandler) {
            this.evtHandler = (MrcpV2EventHandler) evtHandler;
        }
    }
    
    /**
     * The bisEvent flag of the parsed message picks the path; a null parse result would throw
     * NullPointerException here.
     */
    public void processResponse(String response) {
        log.xdebug3("MessageHandlerV2.processResponse : Enter");
        MrcpV2Response mresp = null;
        
        mresp = mrcpRespParser.parse(response);

        if (mresp.bisEvent) {
            handleMrcpEvents(mresp);
        } else {
            handleMrcpResponses(mresp);
        } 
    }
    
    /**
     * Returns a header-only copy of a COMPLETE response to a RECOGNIZE request, rebuilt from the
     * start line, Channel-Identifier and Completion-Cause, and null for any other message. For
     * example, request id 5 with status 200 yields "MRCP/2.0 <len> 5 200 COMPLETE" followed by
     * those two headers, where <len> is the parsed length, not recomputed. The request id must be
     * numeric or Long.parseLong throws.
     */
    @Override
    public String isRecognitionComplete(String response) {
        MrcpV2Response mresp = mrcpRespParser.parse(response);
        if (mresp.requestState.equals("COMPLETE") && 
            (sess.getRequestMethod(Long.parseLong(mresp.mrcpReqId)).equals(MethodTypes.RECOGNIZE))) {            
            String resp = ("MRCP/2.0 " + mresp.contentLen + " " + mresp.mrcpReqId + " " + mresp.statusCode + " " + mresp.requestState + " " + "\r\n") +
                          ("Channel-Identifier: " + mresp.getChannelIdentifier() + "\r\n") +
                          ("Completion-Cause: " + mresp.completionCauseCode + " " + mresp.completionCause + "\r\n");
            return resp;
        }
        
        return null;
    }

    /**
     * Only START-OF-INPUT, RECOGNITION-COMPLETE and SPEAK-COMPLETE are forwarded; any other event
     * name, such as SPEECH-MARKER, is dropped after logging.
     */
    private void handleMrcpEvents(MrcpV2Response mresp) {
        log.xdebug2("MessageHandlerV2.handleMrcpEvents : " + mresp.eventName);

        if (mresp.eventName.equals("START-OF-INPUT")) {
            MrcpV2Event mrcpEvent = new MrcpV2Event(this, EventTypes.Emrcpv2Events.START_OF_INPUT, sess, mresp);
            evtHandler.handleEvent(mrcpEvent);
        } else if (mresp.eventName.equals(EventTypes.RECOGNITION_COMPLETE)) {
            MrcpV2Event mrcpEvent = new MrcpV2Event(this, EventTypes.Emrcpv2Events.RECOGNITION_COMPLETE, sess, mresp);
            evtHandler.handleEvent(mrcpEvent);
        } else if (mresp.eventName.equals(EventTypes.SPEAK_COMPLETE)) {
            MrcpV2Event mrcpEvent = new MrcpV2Event(this, EventTypes.Emrcpv2Events.SPEAK_COMPLETE, sess, mresp);
            evtHandler.handleEvent(mrcpEvent);
        }
    }
    
    /**
     * Only the IN-PROGRESS and COMPLETE states are acted on; any other state is only logged.
     */
    private void handleMrcpResponses(MrcpV2Response mresp) {
        log.xdebug2("MessageHandlerV2.handleMrcpResponses : " + mresp.requestState);

        if (mresp.requestState.equals("IN-PROGRESS")) {
            sess.updateRequestStatus(Long.parseLong(mresp.mrcpReqId), "IN-PROGRESS");
            MrcpV2Event mrcpEvent = new MrcpV2Event(this, EventTypes.Emrcpv2Events.STATUS_IN_PROGRESS_CUSTOM, sess, mresp);
            evtHandler.handleEvent(mrcpEvent);
        } else if (mresp.requestState.equals("COMPLETE")){
            MrcpV2Event mrcpEvent;
            // The status is recorded before the event goes out. The stored method for the id then
            // picks the event: RECOGNIZE, SPEAK, GET-PARAMS and DEFINE-GRAMMAR each get their own
            // completion event, and anything else gets STATUS_COMPLETE_CUSTOM.
            sess.updateRequestStatus(Long.parseLong(mresp.mrcpReqId), "COMPLETE");
            if (sess.getRequestMethod(Long.parseLong(mresp.mrcpReqId)).equals(MethodTypes.RECOGNIZE)) {
                mrcpEvent = new MrcpV2Event(this, EventTypes.Emrcpv2Events.RECOGNITION_COMPLETE, sess, mresp);
            } else if (sess.getRequestMethod(Long.parseLong(mresp.mrcpReqId)).equals(MethodTypes.SPEAK)) {
                mrcpEvent = new MrcpV2Event(this, EventTypes.Emrcpv2Events.SPEAK_COMPLETE, sess, mresp);
            } else if (sess.getRequestMethod(Long.parseLong(mresp.mrcpReqId)).equals(MethodTypes.GET_PARAMS)) {
                mrcpEvent = new MrcpV2Event(this, EventTypes.Emrcpv2Events.GET_PARAMS_COMPLETE, sess, mresp);
            } else if (sess.getRequestMethod(Long.parseLong(mresp.mrcpReqId)).equals(MethodTypes.DEFINE_GRAMMAR)) {
                mrcpEvent = new MrcpV2Event(this, EventTypes.Emrcpv2Events.DEFINE_GRAMMAR_COMPLETE, sess, mresp);
            } else {
                log.debug(Log.XDEBUG,"COMPLETE status received");
                mrcpEvent = new MrcpV2Event(this, EventTypes.Emrcpv2Events.STATUS_COMPLETE_CUSTOM, sess, mresp);
            }
            evtHandler.handleEvent(mrcpEvent);
        }
    }
}
