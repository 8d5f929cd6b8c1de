/*
 * Holds the audio file paths for the user dialog's system prompts, which the dialog and its
 * PromptFactory pass to systemPromptFactory.getPrompt.
 */
package com.cisco.wf.cmt.dialogs;

public class Prompts {

  //  User Dialog Prompts.
  public static final String BEEP =
    "440beep.wav";
  /**
   * Paths are names under UserDialog/, except BEEP, which sits at the top level.
   */
  public static final String CONTINUE_TO_SPELL =
    "UserDialog/continue_to_spell.wav";
  public static final String HAVE_SPELLED =
    "UserDialog/have_spelled.wav";
  public static final String INVALID_CHOICE =
    "UserDialog/invalid_choice.wav";
  public static final String NAME_DIAL =
    "UserDialog/name_dial.wav";
  public static final String NO_MATCH =
    "UserDialog/no_match.wav";
  public static final String PRESS =
    "UserDialog/press.wav";
  public static final String SELECT_NAME =
    "UserDialog/select_name.wav";
  public static final String STILL_THERE =
    "UserDialog/still_there.wav";
  public static final String TO_SELECT =
    "UserDialog/to_select.wav";
  public static final String TRANSFER_OPERATOR =
    "UserDialog/transfer_operator.wav";
  public static final String TRY_AGAIN =
    "UserDialog/try_again.wav";

}
