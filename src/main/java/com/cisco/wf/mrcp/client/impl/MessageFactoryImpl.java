package com.cisco.wf.mrcp.client.impl;

import com.cisco.wf.mrcp.client.MessageFactory;
import com.cisco.wf.mrcp.client.MrcpRequest;

public class MessageFactoryImpl implements MessageFactory {

  //MRCP SETUP
  @Override
  public MrcpRequest sessionSetupMsg(Object osess, String headers,
      Object content) {
    // A session object of any other type throws ClassCastException here, before anything is built;
    // the same holds in every builder.
    MrcpSession sess = (MrcpSession)osess;

    MrcpRequestImpl mrcpRequest = new MrcpRequestImpl();


    mrcpRequest.setRequestURI("rtsp://" + sess.getHost()+":"+sess.getPort()+sess.getRelativeResourceUri());
    mrcpRequest.setSdpMethod("SETUP");

    // Each built message calls getNewCSeq() exactly once.
    mrcpRequest.setCSeq(sess.getNewCSeq());

    // Client RTP and RTCP ports 16384 and 16385 yield
    // RTP/AVP;unicast;client_port=16384-16385;mode=record.
    mrcpRequest.setTransport("RTP/AVP;unicast;client_port=" +
        sess.getClientRtpPort() + "-" + sess.getClientRtcpPort() + ";mode=record");

    // SDP content is attached only when supplied, and content that is not a String throws
    // ClassCastException. SETUP sets no session id, unlike TEARDOWN and the ANNOUNCE builders.
    if (content != null) {
      mrcpRequest.setContentType("application/sdp");
      mrcpRequest.setSdpContent((String)content);
    }

    return mrcpRequest;
  }

  //MRCP TEARDOWN
  @Override
  public MrcpRequest sessionTeardownMsg(Object osess, String headers, Object content) {

    MrcpSession sess = (MrcpSession)osess;

    MrcpRequestImpl mrcpRequest = new MrcpRequestImpl();

    mrcpRequest.setRequestURI("rtsp://" + sess.getHost()+":"+sess.getPort()+sess.getRelativeResourceUri());
    mrcpRequest.setSdpMethod("TEARDOWN");
    mrcpRequest.setCSeq(sess.getNewCSeq());

    // TEARDOWN names the session to end by its id and carries no body and no MRCP request id.
    mrcpRequest.setSessionId(sess.getSessionId());

    return mrcpRequest;
  }

  /**
   * DESCRIBE carries only the URI, the method and the CSeq, with no session id or MRCP request id.
   */
  @Override
  public MrcpRequest describeSessionMsg(Object osess, String headers, Object content) {
    MrcpSession sess = (MrcpSession)osess;

    MrcpRequestImpl mrcpRequest = new MrcpRequestImpl();

    mrcpRequest.setRequestURI("rtsp://" + sess.getHost()+":"+sess.getPort()+sess.getRelativeResourceUri());
    mrcpRequest.setSdpMethod("DESCRIBE");
    mrcpRequest.setCSeq(sess.getNewCSeq());

    return mrcpRequest;
  }


  //MRCP METHODS
  @Override
  public MrcpRequest setParamsMsg(Object osess, String headers, Object content) {

    MrcpSession sess = (MrcpSession)osess;
    MrcpRequestImpl mrcpRequest = new MrcpRequestImpl();
    // The URI is rebuilt from the session on every call, so if the session's host or port changes,
    // the next request uses the new values.
    mrcpRequest.setRequestURI("rtsp://" + sess.getHost()+":"+sess.getPort()+sess.getRelativeResourceUri());
    mrcpRequest.setSdpMethod("ANNOUNCE");
    mrcpRequest.setMrcpMethod("SET-PARAMS");
    mrcpRequest.setCSeq(sess.getNewCSeq());
    // The session id ties the ANNOUNCE to the RTSP session. The MRCP request id is drawn
    // separately, and MRCPResponseParserImpl extracts a request id from each reply's first line as
    // mrcpReqId.
    mrcpRequest.setSessionId(sess.getSessionId());
    mrcpRequest.setMrcpReqId(sess.getNewMrcpReqId());
    // SET-PARAMS sends the content argument, cast to String, as its parameter block; the headers
    // argument does not reach the request.
    mrcpRequest.setParams((String)content);
    mrcpRequest.setContentType("application/mrcp");

    return mrcpRequest;
  }

  @Override
  public MrcpRequest getParamsMsg(Object osess, String headers, Object content) {

    MrcpSession sess = (MrcpSession)osess;
    MrcpRequestImpl mrcpRequest = new MrcpRequestImpl();
    mrcpRequest.setRequestURI("rtsp://" + sess.getHost()+":"+sess.getPort()+sess.getRelativeResourceUri());
    mrcpRequest.setSdpMethod("ANNOUNCE");
    mrcpRequest.setMrcpMethod("GET-PARAMS");
    mrcpRequest.setCSeq(sess.getNewCSeq());
    mrcpRequest.setSessionId(sess.getSessionId());
    mrcpRequest.setMrcpReqId(sess.getNewMrcpReqId());
    // GET-PARAMS, by contrast, takes its parameter block from headers, and content is not read.
    mrcpRequest.setParams(headers);
    mrcpRequest.setContentType("application/mrcp");

    return mrcpRequest;
  }

  @Override
  public MrcpRequest defineGrammarMsg(Object osess, String headers, Object content) {
    MrcpSession sess = (MrcpSession)osess;
    MrcpRequestImpl mrcpRequest = new MrcpRequestImpl();
    mrcpRequest.setRequestURI("rtsp://" + sess.getHost()+":"+sess.getPort()+sess.getRelativeResourceUri());
    mrcpRequest.setSdpMethod("ANNOUNCE");
    mrcpRequest.setMrcpMethod("DEFINE-GRAMMAR");
    mrcpRequest.setCSeq(sess.getNewCSeq());
    mrcpRequest.setSessionId(sess.getSessionId());
    mrcpRequest.setMrcpReqId(sess.getNewMrcpReqId());
    // Both headers and content are copied; content must be a String or null, since null passes the
    // cast.
    mrcpRequest.setHeaders(headers);
    mrcpRequest.setContentType("application/mrcp");
    mrcpRequest.setContent((String)content);

    return mrcpRequest;
  }

  @Override
  public MrcpRequest recognizeMsg(Object osess, String headers, Object content) {
    MrcpSession sess = (MrcpSession)osess;
    MrcpRequestImpl mrcpRequest = new MrcpRequestImpl();
    mrcpRequest.setRequestURI("rtsp://" + sess.getHost()+":"+sess.getPort()+sess.getRelativeResourceUri());
    mrcpRequest.setSdpMethod("ANNOUNCE");
    mrcpRequest.setMrcpMethod("RECOGNIZE");
    mrcpRequest.setCSeq(sess.getNewCSeq());
    mrcpRequest.setSessionId(sess.getSessionId());
    mrcpRequest.setMrcpReqId(sess.getNewMrcpReqId());
    mrcpRequest.setHeaders(headers);
    mrcpRequest.setContentType("application/mrcp");
    mrcpRequest.setContent((String)content);

    return mrcpRequest;
  }

  /**
   * GET-RESULT, like RECOGNITION-START-TIMERS, STOP, PAUSE and RESUME, carries only the common
   * ANNOUNCE fields, and neither headers nor content is read.
   */
  @Override
  public MrcpRequest getResultMsg(Object osess, String headers, Object content) {
    MrcpSession sess = (MrcpSession)osess;
    MrcpRequestImpl mrcpRequest = new MrcpRequestImpl();
    mrcpRequest.setRequestURI("rtsp://" + sess.getHost()+":"+sess.getPort()+sess.getRelativeResourceUri());
    mrcpRequest.setSdpMethod("ANNOUNCE");
    mrcpRequest.setMrcpMethod("GET-RESULT");
    mrcpRequest.setCSeq(sess.getNewCSeq());
    mrcpRequest.setSessionId(sess.getSessionId());
    mrcpRequest.setMrcpReqId(sess.getNewMrcpReqId());
    mrcpRequest.setContentType("application/mrcp");
    return mrcpRequest;
  }

  @Override
  public MrcpRequest recognitionStartTimersMsg(Object osess, String headers, Object content) {
    MrcpSession sess = (MrcpSession)osess;
    MrcpRequestImpl mrcpRequest = new MrcpRequestImpl();
    mrcpRequest.setRequestURI("rtsp://" + sess.getHost()+":"+sess.getPort()+sess.getRelativeResourceUri());
    mrcpRequest.setSdpMethod("ANNOUNCE");
    mrcpRequest.setMrcpMethod("RECOGNITION-START-TIMERS");
    mrcpRequest.setCSeq(sess.getNewCSeq());
    mrcpRequest.setSessionId(sess.getSessionId());
    mrcpRequest.setMrcpReqId(sess.getNewMrcpReqId());
    mrcpRequest.setContentType("application/mrcp");

    return mrcpRequest;
  }

  @Override
  public MrcpRequest stopMsg(Object osess, String headers, Object content) {
    MrcpSession sess = (MrcpSession)osess;
    MrcpRequestImpl mrcpRequest = new MrcpRequestImpl();
    mrcpRequest.setRequestURI("rtsp://" + sess.getHost()+":"+sess.getPort()+sess.getRelativeResourceUri());
    mrcpRequest.setSdpMethod("ANNOUNCE");
    mrcpRequest.setMrcpMethod("STOP");
    mrcpRequest.setCSeq(sess.getNewCSeq());
    mrcpRequest.setSessionId(sess.getSessionId());
    mrcpRequest.setMrcpReqId(sess.getNewMrcpReqId());
    mrcpRequest.setContentType("application/mrcp");

    return mrcpRequest;
  }

  /**
   * Sets the same fields as RECOGNIZE and differs only in the MRCP method name.
   */
  @Override
  public MrcpRequest speakMsg(Object osess, String headers, Object content) {
    MrcpSession sess = (MrcpSession)osess;
    MrcpRequestImpl mrcpRequest = new MrcpRequestImpl();
    mrcpRequest.setRequestURI("rtsp://" + sess.getHost()+":"+sess.getPort()+sess.getRelativeResourceUri());
    mrcpRequest.setSdpMethod("ANNOUNCE");
    mrcpRequest.setMrcpMethod("SPEAK");
    mrcpRequest.setCSeq(sess.getNewCSeq());
    mrcpRequest.setSessionId(sess.getSessionId());
    mrcpRequest.setMrcpReqId(sess.getNewMrcpReqId());
    mrcpRequest.setHeaders(headers);
    mrcpRequest.setContentType("application/mrcp");
    mrcpRequest.setContent((String)content);

    return mrcpRequest;
  }

  /**
   * Builds the same request as the three-argument speakMsg.
   */
  @Override
  public MrcpRequest speakMsg(Object osess, String headers, Object content,String encoding) {

    MrcpSession sess = (MrcpSession)osess;
    MrcpRequestImpl mrcpRequest = new MrcpRequestImpl();

    mrcpRequest.setRequestURI("rtsp://" + sess.getHost()+":"+sess.getPort()+sess.getRelativeResourceUri());
    mrcpRequest.setSdpMethod("ANNOUNCE");
    mrcpRequest.setMrcpMethod("SPEAK");
    mrcpRequest.setCSeq(sess.getNewCSeq());
    mrcpRequest.setSessionId(sess.getSessionId());
    mrcpRequest.setMrcpReqId(sess.getNewMrcpReqId());
    mrcpRequest.setHeaders(headers);
    mrcpRequest.setContentType("application/mrcp");
    mrcpRequest.setContent((String)content);


    return mrcpRequest;
  }

  @Override
  public MrcpRequest pauseMsg(Object osess, String headers, Object content) {
    MrcpSession sess = (MrcpSession)osess;
    MrcpRequestImpl mrcpRequest = new MrcpRequestImpl();
    mrcpRequest.setRequestURI("rtsp://" + sess.getHost()+":"+sess.getPort()+sess.getRelativeResourceUri());
    mrcpRequest.setSdpMethod("ANNOUNCE");
    mrcpRequest.setMrcpMethod("PAUSE");
    mrcpRequest.setCSeq(sess.getNewCSeq());
    mrcpRequest.setSessionId(sess.getSessionId());
    mrcpRequest.setMrcpReqId(sess.getNewMrcpReqId());
    mrcpRequest.setContentType("application/mrcp");

    return mrcpRequest;
  }

  @Override
  public MrcpRequest resumeMsg(Object osess, String headers, Object content) {
    MrcpSession sess = (MrcpSession)osess;
    MrcpRequestImpl mrcpRequest = new MrcpRequestImpl();
    mrcpRequest.setRequestURI("rtsp://" + sess.getHost()+":"+sess.getPort()+sess.getRelativeResourceUri());
    mrcpRequest.setSdpMethod("ANNOUNCE");
    mrcpRequest.setMrcpMethod("RESUME");
    mrcpRequest.setCSeq(sess.getNewCSeq());
    mrcpRequest.setSessionId(sess.getSessionId());
    mrcpRequest.setMrcpReqId(sess.getNewMrcpReqId());
    mrcpRequest.setContentType("application/mrcp");

    return mrcpRequest;
  }

  /**
   * Only headers are copied here and in CONTROL below; content is not read.
   */
  @Override
  public MrcpRequest bargeInOccuredMsg(Object osess, String headers, Object content) {
    MrcpSession sess = (MrcpSession)osess;
    MrcpRequestImpl mrcpRequest = new MrcpRequestImpl();
    mrcpRequest.setRequestURI("rtsp://" + sess.getHost()+":"+sess.getPort()+sess.getRelativeResourceUri());
    mrcpRequest.setSdpMethod("ANNOUNCE");
    mrcpRequest.setMrcpMethod("BARGE-IN-OCCURED");
    mrcpRequest.setCSeq(sess.getNewCSeq());
    mrcpRequest.setSessionId(sess.getSessionId());
    mrcpRequest.setMrcpReqId(sess.getNewMrcpReqId());
    mrcpRequest.setHeaders(headers);
    mrcpRequest.setContentType("application/mrcp");

    return mrcpRequest;
  }

  @Override
  public MrcpRequest controlMsg(Object osess, String headers, Object content) {

    MrcpSession sess = (MrcpSession)osess;
    MrcpRequestImpl mrcpRequest = new MrcpRequestImpl();
    mrcpRequest.setRequestURI("rtsp://" + sess.getHost()+":"+sess.getPort()+sess.getRelativeResourceUri());
    mrcpRequest.setSdpMethod("ANNOUNCE");
    mrcpRequest.setMrcpMethod("CONTROL");
    mrcpRequest.setCSeq(sess.getNewCSeq());
    mrcpRequest.setSessionId(sess.getSessionId());
    mrcpRequest.setMrcpReqId(sess.getNewMrcpReqId());
    mrcpRequest.setHeaders(headers);
    mrcpRequest.setContentType("application/mrcp");

    return mrcpRequest;
  }

  /**
   * Generic ANNOUNCE builder: the caller's method string becomes the MRCP method as given, and
   * headers and content are copied as in RECOGNIZE.
   */
  @Override
  public MrcpRequest createMsg(Object osess, String method, String headers, Object content) {
      MrcpSession sess = (MrcpSession)osess;
      MrcpRequestImpl mrcpRequest = new MrcpRequestImpl();
      mrcpRequest.setRequestURI("rtsp://" + sess.getHost()+":"+sess.getPort()+sess.getRelativeResourceUri());
      mrcpRequest.setSdpMethod("ANNOUNCE");
      mrcpRequest.setMrcpMethod(method);
      mrcpRequest.setCSeq(sess.getNewCSeq());
      mrcpRequest.setSessionId(sess.getSessionId());
      mrcpRequest.setMrcpReqId(sess.getNewMrcpReqId());
      mrcpRequest.setHeaders(headers);
      mrcpRequest.setContentType("application/mrcp");
      // Content that is not a String throws ClassCastException here, after the CSeq and MRCP
      // request id have already been drawn from the session.
      mrcpRequest.setContent((String)content);

      return mrcpRequest;

  }

}
