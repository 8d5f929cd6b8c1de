/*
 * Builds MRCPv2 request objects for a session. Each builder that returns a request casts the
 * session argument to MrcpV2Session, so any other session type fails with ClassCastException. It
 * then stamps the request with a new request id from the session and the session's channel id
 * before adding method-specific headers or body.
 */
package com.cisco.wf.mrcp.client.implv2;

import com.cisco.wf.mrcp.client.MessageFactory;
import com.cisco.wf.mrcp.client.MrcpRequest;

public class MessageFactoryImplV2 implements MessageFactory {

    public MrcpRequest sessionSetupMsg(Object oSess, String headers, Object content) {
        return null;
    }

    public MrcpRequest sessionTeardownMsg(Object oSess, String headers, Object content) {
        return null;
    }

    public MrcpRequest describeSessionMsg(Object oSess, String headers, Object content) {
        return null;
    }

    public MrcpRequest setParamsMsg(Object oSess, String headers, Object content) {
        return null;
    }

    /**
     * Passes the headers through setParams rather than setHeaders, and ignores content.
     */
    public MrcpRequest getParamsMsg(Object oSess, String headers, Object content) {
        MrcpV2Session sess = (MrcpV2Session)oSess;
        MrcpV2RequestImpl mrcpRequest = new MrcpV2RequestImpl();
        mrcpRequest.setMrcpMethod(MethodTypes.GET_PARAMS);
        mrcpRequest.setMrcpReqId(sess.getNewMrcpReqId());
        mrcpRequest.setChannelId(sess.getChannelId());
        mrcpRequest.setParams(headers);
        return mrcpRequest;
    }

    /**
     * Casts content to String, so a non-String body throws ClassCastException, while a null
     * content passes through as null.
     */
    public MrcpRequest defineGrammarMsg(Object oSess, String headers, Object content) {
        MrcpV2Session sess = (MrcpV2Session)oSess;
        MrcpV2RequestImpl mrcpRequest = new MrcpV2RequestImpl();
        mrcpRequest.setMrcpMethod(MethodTypes.DEFINE_GRAMMAR);
        mrcpRequest.setMrcpReqId(sess.getNewMrcpReqId());
        mrcpRequest.setChannelId(sess.getChannelId());
        
        mrcpRequest.setHeaders(headers);
        mrcpRequest.setContent((String) content);
        return mrcpRequest;
    }

    public MrcpRequest recognizeMsg(Object oSess, String headers, Object content) {
        MrcpV2Session sess = (MrcpV2Session)oSess;
        MrcpV2RequestImpl mrcpRequest = new MrcpV2RequestImpl();
        mrcpRequest.setMrcpMethod(MethodTypes.RECOGNIZE);
        mrcpRequest.setMrcpReqId(sess.getNewMrcpReqId());
        mrcpRequest.setChannelId(sess.getChannelId());
        
        // Every recognize request built here carries cancel-if-queue false, set before the
        // caller's headers are added.
        mrcpRequest.setCancelIfQueue("false");
        mrcpRequest.setHeaders(headers);
        
        mrcpRequest.setContent((String)content);
        return mrcpRequest;
    }

    public MrcpRequest getResultMsg(Object oSess, String headers, Object content) {
        return null;
    }

    /**
     * Sends only method, id and channel; the headers and content arguments are ignored.
     */
    public MrcpRequest recognitionStartTimersMsg(Object oSess, String headers, Object content) {
        MrcpV2Session sess = (MrcpV2Session)oSess;
        MrcpV2RequestImpl mrcpRequest = new MrcpV2RequestImpl();
        mrcpRequest.setMrcpMethod(MethodTypes.START_INPUT_TIMERS);
        mrcpRequest.setMrcpReqId(sess.getNewMrcpReqId());
        mrcpRequest.setChannelId(sess.getChannelId());
        return mrcpRequest;
    }

    /**
     * Like the timers request, STOP carries no headers or body, and both arguments are ignored.
     */
    public MrcpRequest stopMsg(Object oSess, String headers, Object content) {
        MrcpV2Session sess = (MrcpV2Session)oSess;
        MrcpV2RequestImpl mrcpRequest = new MrcpV2RequestImpl();
        mrcpRequest.setMrcpMethod(MethodTypes.STOP);
        mrcpRequest.setChannelId(sess.getChannelId());
        mrcpRequest.setMrcpReqId(sess.getNewMrcpReqId());
        return mrcpRequest;
    }

    /**
     * Content is cast to String and set before the headers. The overload below differs only in
     * also recording an encoding.
     */
    public MrcpRequest speakMsg(Object oSess, String headers, Object content) {
        MrcpV2Session sess = (MrcpV2Session)oSess;
        MrcpV2RequestImpl mrcpRequest = new MrcpV2RequestImpl();
        mrcpRequest.setMrcpMethod(MethodTypes.SPEAK);
        mrcpRequest.setMrcpReqId(sess.getNewMrcpReqId());
        mrcpRequest.setChannelId(sess.getChannelId());

        mrcpRequest.setContent((String) content);
        mrcpRequest.setHeaders(headers);
        return mrcpRequest;
    }

    public MrcpRequest createMsg(Object oSess, String methodType, String headers, Object content) {
        return null;
    }

    public MrcpRequest speakMsg(Object oSess, String headers, Object content, String encoding) {
        MrcpV2Session sess = (MrcpV2Session)oSess;
        MrcpV2RequestImpl mrcpRequest = new MrcpV2RequestImpl();
        mrcpRequest.setMrcpMethod(MethodTypes.SPEAK);
        mrcpRequest.setMrcpReqId(sess.getNewMrcpReqId());
        mrcpRequest.setChannelId(sess.getChannelId());
        
        mrcpRequest.setContent((String) content);
        mrcpRequest.setEncoding(encoding);
        mrcpRequest.setHeaders(headers);
        return mrcpRequest;
    }

    public MrcpRequest pauseMsg(Object oSess, String headers, Object content) {
        return null;
    }

    public MrcpRequest resumeMsg(Object oSess, String headers, Object content) {
        return null;
    }

    public MrcpRequest bargeInOccuredMsg(Object oSess, String headers, Object content) {
        return null;
    }

    public MrcpRequest controlMsg(Object oSess, String headers, Object content) {
        return null;
    }

}
