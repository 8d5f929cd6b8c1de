/*
 * Holds shared constants for reporting: Integer codes 1 to 8 for CTI port group failure kinds,
 * short string tags for failed call operations, and string names for events.
 */
package com.cisco.wf.subsystems.jtapi;

//===========================================================================

public interface LogCTIPortGroupFailures {

  /**
   * These are boxed Integer objects, so code should compare them with equals rather than ==. The
   * codes run from 1 to 8 with no gaps.
   */
  public final static Integer CTIPG_UNSPECIFIED_FAILURE = 1;
  public final static Integer CTIPG_CREATE_FAILURE      = 2;
  public final static Integer CTIPG_DELETE_FAILURE      = 3;
  public final static Integer CTIPG_UPDATE_FAILURE      = 4;
  public final static Integer CTIPG_INIT_FAILURE        = 5;
  public final static Integer CTIPG_LOAD_FAILURE        = 6;
  public final static Integer CTIPG_ADD_FAILURE         = 7;
  public final static Integer CTIPG_REFRESH_FAILURE     = 8;

  /**
   * Each value is a short tag that differs from its field name; for example, CALL_REJECT_FAILURE
   * holds "REJECT".
   */
  public final static String  CALL_REJECT_FAILURE       = "REJECT";
  public final static String  CALL_CREATE_FAILURE       = "CREATE";
  public final static String  CALL_ACCEPT_FAILURE       = "ACCEPT";
  public final static String  CALL_CONSULT_FAILURE      = "CONSULT";
  public final static String  CALL_TRANSFER_FAILURE     = "TRANSFER";
  public final static String  CALL_REDIRECT_FAILURE     = "REDIRECT";
  public final static String  CALL_TAKEBACK_XFER_FAILURE     = "TAKEBACK_XFER";
  public final static String  CALL_DISCONNECT_FAILURE   = "DISCONNECT";
  public final static String  CALL_HOLD_FAILURE         = "HOLD";
  public final static String  CALL_UNHOLD_FAILURE       = "UNHOLD";
  public final static String  SEND_DTMF_FAILURE         = "SEND_DTMF";
  public final static String  CALL_ANSWER_FAILURE       = "ANSWER";

  /**
   * The event values are not formed in a single way. CONFERENCE_END_EV drops the _EV suffix, while
   * ACTIVE_EV and DROPPED_EV keep it.
   */
  public final static String  CONFERENCE_END_EV         = "CONFERENCE_END";
  public final static String  TRANSFER_END_EV           = "TRANSFER_END";
  public final static String  CALL_CHANGED_EV           = "CALL_CHANGED";
  public final static String  ACTIVE_EV                 = "ACTIVE_EV";

  public final static String RTP_INPUT_STARTED_EV = "RTP_INPUT_STARTED_EV";
  public final static String RTP_OUTPUT_STARTED_EV = "RTP_OUTPUT_STARTED_EV";

  public final static String  DROPPED_EV                = "DROPPED_EV";
  /**
   * This value has a longer prefix than its field name, so code looking up this event must use the
   * constant and not the field name.
   */
  public final static String  OPEN_LOGICAL_CHANNEL_EV   = "CISCO_MEDIA_OPEN_LOGICAL_CHANNEL_EV";
}

//===========================================================================
