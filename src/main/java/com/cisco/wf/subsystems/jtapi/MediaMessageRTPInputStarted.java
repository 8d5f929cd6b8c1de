package com.cisco.wf.subsystems.jtapi;

/**
 * Media message RTP INPUT STARTED.
 * <p/>
 */

//===========================================================================

public class MediaMessageRTPInputStarted extends MediaMessage {

  /**
   * Construct media message RTP INPUT STARTED.
   * <p/>
   */

  public MediaMessageRTPInputStarted() {
    // Fixes the message type to the RTP input started code from MessageConstants.
    super(MessageConstants.MSG_MEDIA_RTP_INPUT_STARTED);
  }

  @Override
  public String getDescription() {
    // Fixed text, the same for every instance of this message.
    return "MEDIA RTP INPUT STARTED";
  }
}

//===========================================================================
