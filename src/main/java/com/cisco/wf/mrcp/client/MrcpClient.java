/*
 * A high-level client API: init prepares the client, createSession opens a session from SDP and
 * port numbers, and the other methods send MRCP requests, returning an MrcpResult or SdpResult.
 * Each request method takes fAsync and is synchronous when it is false. Recognize, defineGrammar
 * and speak each have setters for headers and content plus a form with no arguments, and also a
 * form that takes headers and content directly.
 */
package com.cisco.wf.mrcp.client;

/**
 * Interface class The MrcpClient provides an high level API to interact with
 * ASR/TTS servers
 */
public interface MrcpClient {
  public void init() throws Exception;

  /*
   * MRCP Methods (all synchronous by default, all async if "true" passed)
   */
  public MrcpResult createSession(String sDSCPMark, String sSDP,
          int serverMRCPPort, long clientRTPPort, long clientRTCPPort,
          String controlId, boolean fAsync);

  public SdpResult describeSession(boolean fAsync);

  /**
   * Takes a request id, a method name and request data, unlike the other request methods.
   */
  public MrcpResult destroySession(String reqId, String mrcpMethodName,
          String mrcpReqData, boolean fAsync);

  public MrcpResult setParams(String mrcpMethodDesc, boolean fAsync);

  public MrcpResult getParams(String mrcpMethodDesc, boolean fAsync);

  public MrcpResult stop(boolean fAsync);

  public MrcpResult setRecognitionParams(String mrcpRequestHeaders);

  public MrcpResult setRecognitionContent(String mrcpRequestContent);

  public MrcpResult recognize(boolean fAsync);

  /**
   * Takes the header and content in one call, instead of the separate set methods.
   */
  public MrcpResult recognize(String mrcpRequestHeader,
          String mrcpRequestContent, boolean fAsync);

  public MrcpResult setDefineGrammarParams(String mrcpRequestHeader);

  public MrcpResult setDefineGrammarContent(String mrcpRequestContent);

  public MrcpResult defineGrammar(boolean fAsync);

  public MrcpResult defineGrammar(String mrcpRequestHeader,
          String mrcpRequestContent, boolean fAsync);

  public MrcpResult recognitionStartTimers(boolean fAsync);

  public MrcpResult getResult(boolean fAsync);

  public MrcpResult setSpeakParams(String mrcpRequestHeaders);

  public MrcpResult setSpeakContent(String mrcpRequestContent);

  public MrcpResult speak(boolean fAsync);

  /**
   * This speak form also takes a speech language string as its last argument.
   */
  public MrcpResult speak(String mrcpRequestHeader, String mrcpRequestContent,
          boolean fAsync, String speechLan);

  public MrcpResult pause(boolean fAsync);

  public MrcpResult resume(boolean fAsync);

  public MrcpResult bargeInOccurred(String header, boolean fAsync);

  public MrcpResult control(String content, boolean fAsync);

  public void setMrcpCallbackHandler(MrcpCallbackHandler handler);

  public MrcpCallbackHandler getMrcpCallbackHandler();

  public long getSessionCreationTimeout();

  public String getUniqueId();
}
