/*
 * Defines the numeric message type codes as int constants offset from a single base. Because each
 * code is MSG_FIRST plus a fixed offset, changing the base moves every code together. The class is
 * abstract and holds only constants, so it is used only through its static fields.
 */
package com.cisco.wf.subsystems.jtapi;

/**
 * Message constants.
 * <p/>
 */

//===========================================================================

public abstract class MessageConstants {
  /**
   * Base for every code below. With a value of 1, no message code is 0.
   */
  public static final int MSG_FIRST = 1;

  /**
   * Offsets run from 0 to 23 with no gaps or repeats, giving codes 1 to 24; for example,
   * MSG_CALL_CHANGED is 1 + 21 = 22.
   */
  public static final int MSG_CALL_DROPPED = MSG_FIRST + 0;
  public static final int MSG_CALL_DTMF = MSG_FIRST + 1;
  public static final int MSG_WF_STOPPED = MSG_FIRST + 2;
  public static final int MSG_RSRC_ALLOCATED = MSG_FIRST + 3;
  public static final int MSG_CONN_ESTABLISHED = MSG_FIRST + 4;
  public static final int MSG_CONN_FAIL = MSG_FIRST + 5;
  public static final int MSG_Q_QUEUED = MSG_FIRST + 6;
  public static final int MSG_Q_DEQUEUED = MSG_FIRST + 7;
  public static final int MSG_CALL_HELD = MSG_FIRST + 8;
  public static final int MSG_CALL_ACTIVE = MSG_FIRST + 9;
  public static final int MSG_CALL_RINGING = MSG_FIRST + 10;
  public static final int MSG_CALL_TALKING = MSG_FIRST + 11;
  public static final int MSG_WF_EXECUTION_EXC = MSG_FIRST + 12;
  public static final int MSG_CALL_TRANSFER_ENDED = MSG_FIRST + 13;
  public static final int MSG_CALL_CONF_ENDED = MSG_FIRST + 14;
  public static final int MSG_INTERRUPT = MSG_FIRST + 15;
  /**
   * The media message classes pass codes such as this one to the MediaMessage constructor to tag
   * their type.
   */
  public static final int MSG_MEDIA_RTP_OUTPUT_STARTED = MSG_FIRST + 16;
  public static final int MSG_MEDIA_RTP_INPUT_STARTED = MSG_FIRST + 17;
  public static final int MSG_CALL_ENDED = MSG_FIRST + 18;
  public static final int MSG_CALL_FORWARDED = MSG_FIRST + 19;
  public static final int MSG_MEDIA_OPEN_LOGICAL_CHANNEL = MSG_FIRST + 20;
  public static final int MSG_CALL_CHANGED =  MSG_FIRST + 21;
  public static final int MSG_CALL_TERMCONN_CREATED =  MSG_FIRST + 22;
  /**
   * A new code should take offset 24 to stay unique.
   */
  public static final int MSG_CALL_CONN_CREATED =  MSG_FIRST + 23;
}

//===========================================================================
