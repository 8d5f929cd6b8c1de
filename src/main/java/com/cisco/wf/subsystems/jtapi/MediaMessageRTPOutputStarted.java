package com.cisco.wf.subsystems.jtapi;

/**
 * Media message RTP OUTPUT STARTED.
 * <p/>
 */

//===========================================================================

public class MediaMessageRTPOutputStarted extends MediaMessage {

  /**
   * Construct media message RTP OUTPUT STARTED.
   * <p/>
   */

  public MediaMessageRTPOutputStarted() {
    // Fixes the message type to the RTP output started code from MessageConstants.
    super(MessageConstants.MSG_MEDIA_RTP_OUTPUT_STARTED);
  }

  @Override
  public String getDescription() {
    // Fixed text, the same for every instance of this message.
    return "MEDIA RTP OUTPUT STARTED";
  }
}

//===========================================================================
