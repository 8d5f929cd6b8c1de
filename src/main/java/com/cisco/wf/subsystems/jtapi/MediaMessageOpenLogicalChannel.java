package com.cisco.wf.subsystems.jtapi;

/**
 * Media message OPEN LOGICAL CHANNEL.
 * <p/>
 */

//===========================================================================

public class MediaMessageOpenLogicalChannel extends MediaMessage {

  /**
   * Construct media message OPEN LOGICAL CHANNEL.
   * <p/>
   */

  public MediaMessageOpenLogicalChannel() {
    // Fixes the message type to the open logical channel code from MessageConstants.
    super(MessageConstants.MSG_MEDIA_OPEN_LOGICAL_CHANNEL);
  }

  @Override
  public String getDescription() {
    // Fixed text, the same for every instance of this message.
    return "MEDIA OPEN LOGICAL CHANNEL";
  }
}

//===========================================================================
