/*
 * Turns each raw response read from a session connection into events for the event handler. The
 * response is first parsed as an SDP-style reply, and its return code and body decide which
 * SdpEvent, if any, is sent. The session is updated before the event goes out: session id, server
 * RTP/RTCP ports, DTMF payload type and request statuses. If the content type is application/mrcp
 * and the content is not empty, the embedded MRCP message is parsed and becomes one or more
 * MrcpEvents. All events reach the current evtHandler synchronously, on the caller's thread.
 */
package com.cisco.wf.mrcp.client.impl;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.util.MRCPClientLog;
import com.cisco.wf.mrcp.client.MessageHandlerInf;

public class MessageHandler implements MessageHandlerInf 
{
    /**
     * Session that is updated from the replies and asked for the method of a request id; it can be
     * swapped with setMrcpSession.
     */
    private MrcpSession sess;
    private MrcpEventHandler evtHandler;

    /**
     * Both parsers are built once in the constructor and share the handler's log.
     */
    private MRCPResponseParserImpl mrcpRespParser;
    private SdpContentParserImpl sdpContentParser;

    private static final String SDP_MIME_TYPE = "application/sdp";
    private static final String MRCP_MIME_TYPE = "application/mrcp";
    /**
     * Outside connection state 1, these two codes are the only error codes that produce an event
     * for a body-less error reply.
     */
    private static final int INTERNALSERVER_PARSE_ERROR = 500;
    private static final int SESSION_NOT_FOUND_ERROR = 454;

    protected MRCPClientLog log;

    public MessageHandler(MrcpSession sess, MrcpEventHandler evtHandler,
            MRCPClientLog log)
    {
    	this.sess = sess;
    	this.evtHandler = evtHandler;
    	this.log = log;
    	mrcpRespParser = new MRCPResponseParserImpl(log);
    	sdpContentParser = new SdpContentParserImpl(log);
    }

    public void setMrcpSession(MrcpSession sess)
    {
    	this.sess = sess;
    }

    public void setMrcpEventHandler(MrcpEventHandler evtHandler)
    {
    	this.evtHandler = evtHandler;
    }

    /**
     * Entry point used by the message channel for each complete message it frames.
     */
    public void processResponse(String response)
    {
        parseResponse(response);
    }

    /**
     * Returns null unless the session records RECOGNIZE as the method of the parsed request id.
     * Otherwise it returns content length, request id and status code, separated by single spaces,
     * then two spaces, CRLF and a Completion-Cause line with code and text. A request id that is
     * not numeric makes Long.parseLong throw NumberFormatException.
     */
    public String isRecognitionComplete(String response)
    {
        String resp = null;
        MrcpResponse mresp = mrcpRespParser.parse(response);
        
        // Test for Recognize
        if (sess.getRequestMethod(Long.parseLong(mresp.mrcpReqId)).equals(
        "RECOGNIZE"))
        {
            
            resp = mresp.contentLen + " " + mresp.mrcpReqId + " "
                    + mresp.statusCode + "  " + "\r\n"
                    + "Completion-Cause: " + mresp.completionCauseCode + " "
                    + mresp.completionCause + "\r\n";
        }
        return resp;
    }

    private void parseMrcpResponse(String response)
    {
	MrcpResponse mresp = mrcpRespParser.parse(response);

        // This check stands apart from the event chain below, so one message with IN-PROGRESS
        // status and a known event yields two events: the status update first.
        if (mresp.status.equals("IN-PROGRESS"))
        {
            // The status is stored before the event is dispatched, so the listener already sees
            // IN-PROGRESS for this request.
            sess.updateRequestStatus(Long.parseLong(mresp.mrcpReqId),
                    "IN-PROGRESS");
            MrcpEvent mrcpEvent = new MrcpEvent(this,
                    MrcpEvent.STATUS_IN_PROGRESS_CUSTOM, sess, mresp);
            evtHandler.handleEvent(mrcpEvent);
        }

        // A COMPLETE status is only looked at when the event field is none of the three names,
        // because the status check is the last else-if.
        if (mresp.event.equals("START-OF-SPEECH"))
        {
            MrcpEvent mrcpEvent = new MrcpEvent(this,
                    MrcpEvent.START_OF_SPEECH, sess, mresp);
            evtHandler.handleEvent(mrcpEvent);
        } else if (mresp.event.equals("RECOGNITION-COMPLETE"))
        {
    	    MrcpEvent mrcpEvent = new MrcpEvent(this,
    		    MrcpEvent.RECOGNITION_COMPLETE, sess, mresp);
    	    evtHandler.handleEvent(mrcpEvent);
        } else if (mresp.event.equals("SPEAK-COMPLETE"))
        {
            
            MrcpEvent mrcpEvent = new MrcpEvent(this,
                    MrcpEvent.SPEAK_COMPLETE, sess, mresp);
            evtHandler.handleEvent(mrcpEvent);
        } else if (mresp.status.equals("COMPLETE"))
        {
            sess.updateRequestStatus(Long.parseLong(mresp.mrcpReqId),
                    "COMPLETE");
            MrcpEvent mrcpEvent;
            // The recorded method picks the event: RECOGNIZE gives RECOGNITION_COMPLETE, SPEAK
            // gives SPEAK_COMPLETE, and any other method gives STATUS_COMPLETE_CUSTOM.
            if (sess.getRequestMethod(Long.parseLong(mresp.mrcpReqId)).equals(
                    "RECOGNIZE"))
            {
                mrcpEvent = new MrcpEvent(this, MrcpEvent.RECOGNITION_COMPLETE,
                        sess, mresp);
            } else if (sess.getRequestMethod(
                    Long.parseLong(mresp.mrcpReqId)).equals("SPEAK"))
            {
                mrcpEvent = new MrcpEvent(this, MrcpEvent.SPEAK_COMPLETE, sess,
                        mresp);
            } else
            {
                log.debug(Log.XDEBUG, "COMPLETE status received");
                mrcpEvent = new MrcpEvent(this,
                        MrcpEvent.STATUS_COMPLETE_CUSTOM, sess, mresp);
            }
            evtHandler.handleEvent(mrcpEvent);
        }
    }

    private void parseResponse(String response)
    {
	if (log.isEnabled(LogLevels.XDEBUG3))  
	    log.debug("MessageHandler.parseResponse(): started response:\r\n"+response);
	SdpResponse sresp = sdpContentParser.parse(response);

	if (sresp.getRetCode() == 200)
	{
	    // OK
	    if (!sresp.getTransportStr().equals(""))
	    {
        	// A non-empty transport string marks a setup reply. Session id, ports and DTMF type
        	// are stored before SETUP_OK is sent, so the listener can read them from the session.
        	sess.setSessionId(sresp.getSessionId());
        	sess.setServerRtpPortPair(sresp.getServerRtpPort(),
                	sresp.getServerRtcpPort());
        	sess.setDtmfPayloadType(sresp.getDtmfType());

        	// setup succeeded
        	SdpEvent sdpEvent = new SdpEvent(this,
                	SdpEvent.SETUP_OK, sess, sresp);
        	evtHandler.handleEvent(sdpEvent);
	    } else if (sresp.getContentLength() < 0  && (null == sresp.getContentType() || sresp.getContentType().equals(""))) 
	    {
		// A 200 reply with no transport, a negative content length and no content type counts as a
		// teardown reply; only the session id is copied. A 200 reply with a body produces no
		// SdpEvent and only reaches the MRCP check below.
		sess.setSessionId(sresp.getSessionId());	
		SdpEvent sdpEvent = new SdpEvent(this,
	                SdpEvent.TEAR_DOWN_OK, sess, sresp);
		evtHandler.handleEvent(sdpEvent);
	    }
	} else
	{
	    // Error code: only handled when there is no body
	    if (log.isEnabled(LogLevels.XDEBUG))
		log.debug("MessageHandler.parseResponse(): handel error code ContentLength:"
		    +sresp.getContentLength()+":ContentType:"+sresp.getContentType());
            // Here a content length of 0 also qualifies, while the 200 branch needs a negative
            // length.
            if (sresp.getContentLength() <= 0 && (null == sresp.getContentType() || sresp.getContentType().equals(""))) 
            {
                // In connection state 1 any body-less error code means SETUP_FAILED. In any other
                // state, only 500 and 454 send an event.
                if (sess.connectionStateEquals(1))
                {
                    // setup failed
                    SdpEvent sdpEvent = new SdpEvent(this, SdpEvent.SETUP_FAILED,
                            sess, sresp);
                    evtHandler.handleEvent(sdpEvent);
                } else
                {
        	    SdpEvent sdpEvent = new SdpEvent(this,
        		    SdpEvent.TEAR_DOWN_FAILED, sess, sresp);
        	    if (log.isEnabled(LogLevels.DEBUG))
        		log.debug("MessageHandler.parseResponse(): sresp.getRetCode():"+sresp.getRetCode());
        	    // The TEAR_DOWN_FAILED event built above is only sent for 500. For 454 it is
        	    // replaced by SESSION_NOT_FOUND, and any other code sends nothing.
        	    if (sresp.getRetCode() == INTERNALSERVER_PARSE_ERROR)
        	        evtHandler.handleEvent(sdpEvent);
        	    if (sresp.getRetCode() == SESSION_NOT_FOUND_ERROR)
        	    {
        	        sdpEvent = new SdpEvent(this,
                		SdpEvent.SESSION_NOT_FOUND, sess, sresp);
        	        evtHandler.handleEvent(sdpEvent);
        	    }
                }
            }
	}

        // This runs whatever the return code, so one response can produce an SdpEvent followed by
        // MrcpEvents. The MIME type is compared case-insensitively.
        String contentType = sresp.getContentType();
        if (null != contentType && contentType.equalsIgnoreCase(MRCP_MIME_TYPE)) 
        {
    	    if (sresp.getContent().length() > 0)
    	    {
    		parseMrcpResponse(sresp.getContent());
    	    }
        } else 
        {
    	    if (log.isEnabled(LogLevels.XDEBUG2)) 
        	log.debug("MessageHandler.parseResponse(): Only SDP msg found. No mrcp content");
        }
    }
}
