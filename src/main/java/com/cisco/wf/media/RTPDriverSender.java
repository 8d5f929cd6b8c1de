package com.cisco.wf.media;

import com.cisco.contact.Contact;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.media.driver.DriverException;

/**
 * Instances of this class send prompt audio to the phone endpoint
 * through the driver's user mode TX stream.
 */
public class RTPDriverSender implements Runnable, LogLevels, Mnemonics {
	
  /* the logger for tracing */  
  static Log traceLog = RTPStreamManager.getTracingLog();
 
  /* the flag to indicate if TX stream start OK */
  protected boolean txstarted = false;

  /* if we get exception */
  protected boolean failOpen = false;

  /* the media source to be played */
  protected DriverInputStream driverStream = null;

  protected PromptPlayer player;

  /** the call observer */
  protected Contact contactCallObserver;

  /* RTP packet size in millisecond */
  protected int msPacketSize = 30;
  private int payload = 0;

  private int confId = 0;
  private String uniqueId = "";
  
  /**
   * Creates a new instance of RTPDriverSender
   * @param callObserver the call observer
   * @param player the prompt player
   */
  public RTPDriverSender(Contact callObserver, PromptPlayer player) {
    // init our fields;
    contactCallObserver = callObserver;
    this.player = player;
    confId = player.getConfId();
    Object contactImplId = player.getPromptCtx().getImplId();
    if (contactImplId!=null) {
      // uniqueId is the impl id up to its last '@'. For example, "1234@node" gives "1234"; an id
      // without '@' is used whole.
      int end = contactImplId.toString().lastIndexOf('@');
      if (end!=-1)
        uniqueId = contactImplId.toString().substring(0, end);
      else
        uniqueId = contactImplId.toString();
    }
    if (traceLog.isEnabled(DEBUG)) {
      traceLog.debug("[CALLID=" + uniqueId + "] RTPS: confId=" + confId + " RTPDriverSender.const");
    }
  }

  /**
   * @return whether the TX stream was started
   */
  public boolean streamStartOk() {
    return txstarted;
  }

  /**
   * Open the prompt stream
   *
   * @throws java.lang.Exception if the stream cannot be started
   */
  public void open() throws Exception {
    if (traceLog.isEnabled(XDEBUG)) {
      traceLog.debug("[CALLID=" + uniqueId + "] RTPS: confId=" + confId + " RTPDriverSender.open ");
    }
    
    // setSource() must have been called before open(). If the driver stream could not be created,
    // open() does nothing.
    if (driverStream.getUserTxStream() == null) {
      return;
    }

    // The stream is started at most once. After one failed start, failOpen stays set, so every
    // later open() calls fileSendDone() and throws at once.
    if (txstarted == false) {
      if (failOpen) {
        if (traceLog.isEnabled(XDEBUG)) {
            traceLog.debug("[CALLID=" + uniqueId + "] RTPS: confId=" + confId +
               " RTPDriverSender.open failed");
        }
        player.fileSendDone();
        throw new Exception("open stream is failed form previous run already, we will stop all stream actions");
      }

      // Registration with the manager happens before the driver start and is not undone if
      // startUserStream throws.
      RTPStreamManager.instance().startStream(this);
      try {

        driverStream.getUserTxStream().startUserStream(
            msPacketSize, PromptPlayer.DRIVER_BUFFER_SIZE,
            0.2, 0, payload);
        txstarted = true;
      } catch (Exception e) {
        player.fileSendDone();
        failOpen = true;
        throw e;
      }
    }
  }

  /**
   * Start sending the outgoing audio packets.  If the TX stream has
   * already started, then it will not start a new stream
   * 
   * @throws java.lang.Exception if the driver TX event cannot be triggered
   */
  public void startPlay() throws Exception {
    // Before a successful open(), startPlay() does nothing.
    if (txstarted) { // The stream already runs; only flush and resume it
      if (traceLog.isEnabled(DEBUG)) {
        traceLog.debug("[CALLID=" + uniqueId + "] RTPS: confId=" + confId +
            " RTPDriverSender.startPlay ---no creation of new tx--");
      }
      try {
        driverStream.getUserTxStream().flushAndResume();
      } catch (DriverException e) {
        String s = "[CALLID=" + uniqueId + "] ConfId=" + confId + " : Failure to trigger driver tx event" +
        ", exception: " + e;
        traceLog.log("UNABLE_START_PROMPT", new Object[] {s});
        throw e;
      }
    }
  }

  /**
   * Playing the media out: will stop when all source data is sent out.
   */
  @Override
  public void run() {
    if (traceLog.isEnabled(DEBUG)) {
      traceLog.debug("[CALLID=" + uniqueId + "] RTPS: confId=" + confId + " RTPDriverSender.run start");
    }
    try {
      // run the driver mode tx stream event loop
      driverStream.getUserTxStream().startEventLoop();
    } catch (Exception e) {
      String s = "[CALLID=" + uniqueId + "] ConfId=" + confId + " : Failure in creating tx, user mode rx and " +
          "start event loop, exception: " + e;
      traceLog.log("UNABLE_START_PROMPT", new Object[] {s});
      // Only the message survives in the Error. The finally block still reports the send as done.
      throw new Error(e.getMessage());
    } finally {
      if (traceLog.isEnabled(DEBUG)) {
        traceLog.debug("[CALLID=" + uniqueId + "] RTPS: confId=" + confId + " RTPDriverSender.run done!!!");
      }
      // fileSendDone() runs on every exit from run(), normal or not.
      player.fileSendDone();
    }

  }

  /**
   * Does nothing.
   * @param locator unused
   */
  public void setOutputLocator(String locator) {
  }

  /**
   * Sets the source once; later calls are ignored.
   * @param source the driver input stream
   */
  public void setSource(DriverInputStream source) {
    // The first source set wins; later calls cannot replace it.
    if (driverStream == null) {
      driverStream = source;
    }
  }

  /**
   * Sets the packet size in milliseconds; values up to 0 are ignored.
   * @param packetSize the packet size
   */
  public void setPacketSize(int packetSize) {
    // Zero or negative sizes keep the previous value, 30 ms by default.
    if (packetSize > 0) {
      msPacketSize = packetSize;
    }
  }

  /**
   * @param newPayload the payload type
   */
  public void setPayload(int newPayload) {
    payload = newPayload;
  }

  /**
   * Does nothing.
   * @param sel unused
   */
  public void addStopEventListener(StopEventListener sel) {
  }

}
