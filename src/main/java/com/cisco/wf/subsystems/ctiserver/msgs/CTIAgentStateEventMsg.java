package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.io.CRACTIAgentStateEvent;
import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTIMessageConstants;

import java.net.Socket;
import java.util.AbstractList;

/**
 * This class encapsulates the Agent State Event received by the Msg Reader.
 * It holds the event data and converts it into a CRACTIMessage when
 * needed.
 */


public class CTIAgentStateEventMsg extends CTIMgrAgentEventMsg
{

  /**
   * The final fields are fixed values sent in every converted event. Only monitorID, state,
   * reason, skill group or CSQs, duration, IDs and terminal vary.
   */
  private int monitorID = -1;
  private final int peripheralID = 1;
  private int sessionID = 0;
  private final int peripheralType = 21;
  private int stateDuration = 0;
  private int skillGroupNumber = -1;
  private final int skillGroupID = -1;
  private final int skillGroupPriority = 0;
  private int agentState = -1;
  private int eventReasonCode = -1;
  private final int MRDid = 1;
  private final int numTasks = 0;
  private final int agentMode = 0;
  private final int maxTaskLimit = 0;
  private final int ICMAgentID = 0;
  private final int agentAvailabilityStatus = 1;
  private final String CTIClientSignature = null;
  private String agentExtension = null;
  private final String agentInstrument = null;
  private String agentID_Long = null;
  private int duration = -1;
  private String agentActiveTerminal = null;
  private AbstractList loginCSQs = null;
  private AbstractList logoutCSQs = null;
  private boolean isForced = false;
  private boolean defaultCallOperation = false;

  /**
   * Assigns values as retrieved from the external Event Message.
   * @param monitorID		  @In the Agent event monitor ID.
   * @param stateDuration	@In contains the current state time in seconds.
   * @param agentState		  @In contains the current agent state as an integer.
   * @param eventReasonCode @In contains the reason code for this state event.
   * @param skillGroupNumber @In contains the skill group number this agent
   *     is involved with.  The default value is -1.
   * @param s			        @In is the Socket that the Event came in on.
   */
  public CTIAgentStateEventMsg (int monitorID, int stateDuration, int agentState,
          int eventReasonCode, String agentExtension,
          String agentID_Long, int skillGroupNumber, int duration, Socket s)
          throws IllegalArgumentException
  {
    // defaultCallOptions defaults to false, and agentActiveTerminal stays null.
    this(monitorID, stateDuration, agentState, eventReasonCode, agentExtension,
            agentID_Long, skillGroupNumber, duration, s, false);
  }  /*  CTIAgentStateEventMsg  */

  /**
   * Skill group based event that also carries the Agent Active Terminal.
   */
  public CTIAgentStateEventMsg (int monitorID, int stateDuration, int agentState, int eventReasonCode,
          String agentExtension, String agentID_Long, int skillGroupNumber,
          int duration, Socket s, boolean defaultCallOptions, String agentActiveTerminal) throws IllegalArgumentException
  {
    this(monitorID, stateDuration, agentState, eventReasonCode,
            agentExtension, agentID_Long, skillGroupNumber, duration, s, defaultCallOptions);
    // The terminal is assigned after delegation because this(...) must be the first statement.
    this.agentActiveTerminal = agentActiveTerminal;
  }

  /**
   * Skill group based event with the default call options flag.
   */
  public CTIAgentStateEventMsg(int monitorID, int stateDuration, int agentState, int eventReasonCode,
          String agentExtension, String agentID_Long, int skillGroupNumber,
          int duration, Socket s, boolean defaultCallOptions) throws IllegalArgumentException
  {
    // super receives agentExtension and agentID_Long before the null checks below run. An empty
    // string passes those checks.
    super(30, agentExtension, agentID_Long, s);
    this.monitorID = monitorID;
    this.stateDuration = stateDuration;
    this.agentState = agentState;
    this.eventReasonCode = eventReasonCode;
    // Only the skill-group constructors set skillGroupNumber. The CSQ constructors leave it at -1.
    this.skillGroupNumber = skillGroupNumber;
    if (agentExtension == null) {
      throw new IllegalArgumentException("agentExtension is null.");
    }
    this.agentExtension = agentExtension;
    if (agentID_Long == null) {
      throw new IllegalArgumentException("agentID_Long is null.");
    }
    this.agentID_Long = agentID_Long;
    this.defaultCallOperation = defaultCallOptions;
    this.duration = duration;
  }

  /**
   * Event carrying lists of login and logout CSQs.
   */
  public CTIAgentStateEventMsg(int monitorID, int stateDuration, int agentState, int eventReasonCode,
          String agentExtension, String agentID_Long, AbstractList loginCSQs, AbstractList logoutCSQs,
          int duration, Socket s, boolean forcedFlag) throws IllegalArgumentException
  {
    this(monitorID, stateDuration, agentState, eventReasonCode, agentExtension,
            agentID_Long, loginCSQs, logoutCSQs, duration, s, forcedFlag, false);
  }  /*  CTIAgentStateEventMsg with a list of CSQ's  */

  /**
   * Event carrying lists of login and logout CSQs and the Agent Active Terminal.
   */
  public CTIAgentStateEventMsg (int monitorID, int stateDuration, int agentState, int eventReasonCode,
          String agentExtension, String agentID_Long, AbstractList loginCSQs, AbstractList logoutCSQs,
          int duration, Socket s, boolean forcedFlag, String agentActiveTerminal)
          throws IllegalArgumentException
  {
    // This passes false for defaultCallOptions. Use the thirteen-argument constructor to set it
    // together with the terminal.
    this(monitorID, stateDuration, agentState, eventReasonCode,
            agentExtension, agentID_Long, loginCSQs, logoutCSQs, duration, s, forcedFlag, false);
    this.agentActiveTerminal = agentActiveTerminal;

  }  /*  CTIAgentStateEventMsg with a list of CSQ's  */

  public CTIAgentStateEventMsg(int monitorID, int stateDuration, int agentState, int eventReasonCode,
          String agentExtension, String agentID_Long, AbstractList loginCSQs, AbstractList logoutCSQs,
          int duration, Socket s, boolean forcedFlag, boolean defaultCallOptions, String agentActiveTerminal) throws IllegalArgumentException
  {
    this(monitorID, stateDuration, agentState, eventReasonCode, agentExtension, agentID_Long, loginCSQs, logoutCSQs, duration, s, forcedFlag, defaultCallOptions);
    this.agentActiveTerminal = agentActiveTerminal;
  }

  public CTIAgentStateEventMsg(int monitorID, int stateDuration, int agentState, int eventReasonCode,
          String agentExtension, String agentID_Long, AbstractList loginCSQs, AbstractList logoutCSQs,
          int duration, Socket s, boolean forcedFlag, boolean defaultCallOptions) throws IllegalArgumentException
  {
    // loginCSQs and logoutCSQs may be null. convertToCRACTIMsg picks the skill-group form only
    // when both are null.
    super(30, agentExtension, agentID_Long, s);
    this.monitorID = monitorID;
    this.stateDuration = stateDuration;
    this.agentState = agentState;
    this.eventReasonCode = eventReasonCode;
    this.loginCSQs = loginCSQs;
    this.logoutCSQs = logoutCSQs;
    if (agentExtension == null) {
      throw new IllegalArgumentException("agentExtension is null.");
    }
    this.agentExtension = agentExtension;
    if (agentID_Long == null) {
      throw new IllegalArgumentException("agentID_Long is null.");
    }
    this.agentID_Long = agentID_Long;
    this.isForced = forcedFlag;
    this.defaultCallOperation = defaultCallOptions;
    this.duration = duration;
  }

  /*
   * ******************
   * public methods
   * ******************
   */

  public String getAgentExtension ()
  {
    return (agentExtension);
  }   /* getAgentExtension */

  public CRACTIMessage convertToCRACTIMsg ()
  {
    // If either CSQ list is non-null, the CSQ form is used, and the other list is passed on even
    // when it is null.
    if (loginCSQs == null && logoutCSQs == null) {
      // The converted state appears twice. The next state is derived from the raw RmCm state, not
      // the converted one. For example, raw 12 gives state 4 with next state 1.
      return (new CRACTIAgentStateEvent(monitorID,    // the EcoID
              peripheralID,
              sessionID,
              peripheralType,
              convertRmCmStateToAcmiState(agentState),
              stateDuration,
              skillGroupNumber,
              skillGroupID,
              skillGroupPriority,
              convertRmCmStateToAcmiState(agentState),
              eventReasonCode,
              MRDid,
              numTasks,
              agentMode,
              maxTaskLimit,
              ICMAgentID,
              agentAvailabilityStatus,
              CTIClientSignature, // null
              agentID_Long,
              agentExtension,
              agentInstrument,
              agentID_Long,
              duration,
              getNextStateFromRmCmState(agentState),
              defaultCallOperation,
              agentActiveTerminal));
    }
    else {
      return (new CRACTIAgentStateEvent(monitorID,    // the EcoID
              peripheralID,
              sessionID,
              peripheralType,
              stateDuration,
              loginCSQs,
              logoutCSQs,
              convertRmCmStateToAcmiState(agentState),
              eventReasonCode,
              MRDid,
              numTasks,
              agentMode,
              maxTaskLimit,
              ICMAgentID,
              agentAvailabilityStatus,
              CTIClientSignature, // null
              agentID_Long,
              agentExtension,
              agentInstrument,
              agentID_Long,
              duration,
              getNextStateFromRmCmState(agentState),
              defaultCallOperation,
              agentActiveTerminal));
    }
  }   /* convertToCRACTIMsg  */

  public String getDescription ()
  {
    // The state shown is the raw value, not the converted one, and agentID_Long is printed under
    // both labels.
    String description = "AGENT_STATE_EVENT: " + super.getDescription() +
            ", monitorID = " + monitorID +
            ", stateDuration = " + stateDuration +
            ", agentstate = " + CRACTIMessageConstants.AGENT_STATE_CODE.toString(agentState) +
            ", eventreasoncode = " + eventReasonCode +
            ", agentID = " + agentID_Long +
            ", agentExtension = " + agentExtension +
            ", agentID_Long = " + agentID_Long +
            ", duration = " + duration +
            ", agentActiveTerminal = " + agentActiveTerminal;
    return (description);
  }

  public int getAgentState ()
  {
    return (agentState);
  }

  /**
   * Returns whether this is a forced agent logout.
   *
   * @return boolean
   */
  public boolean getForcedFlag ()
  {
    return isForced;
  }  /*  getForcedFlag  */

  public String getAgentActiveTerminal ()
  {
    return agentActiveTerminal;
  }

  /**
   * Sets the Agent Active Terminal information.
   * @param activeTerminal the agent's active terminal
   */
  public void setAgentActiveTerminal (String activeTerminal)
  {
    agentActiveTerminal = activeTerminal;
  }

  // Maps an RmCm agent state to the ACMI state that follows it, or -1 if none.
  private int getNextStateFromRmCmState (int agentState)
  {
    // For example, 4 gives 3, 6 gives 5, 7 gives 2 and 12 gives 1. Every other value gives -1.
    int nextAgentState;
    switch (agentState) {
      case 4:
        nextAgentState = 3;
        break;
      case 6:
        nextAgentState = 5;
        break;
      case 7:
        nextAgentState = 2;
        break;
      case 12:
        nextAgentState = 1;
        break;
      default:
        nextAgentState = -1;
    }

    return nextAgentState;

  }

  private int convertRmCmStateToAcmiState (int agentState)
  {
    // States 0 to 5 pass through unchanged, while 6, 7 and 12 become 4 and 11 becomes 8. Any other
    // value, including 8 to 10 and negatives, becomes 2.
    switch (agentState) {
      case 0:
        agentState = 0;
        break;
      case 1:
        agentState = 1;
        break;
      case 2:
        agentState = 2;
        break;
      case 3:
        agentState = 3;
        break;
      case 4:
        agentState = 4;
        break;
      case 5:
        agentState = 5;
        break;
      case 6:
        agentState = 4;
        break;
      case 7:
        agentState = 4;
        break;
      case 11:
        agentState = 8;
        break;
      case 12:
        agentState = 4;
        break;
      default:
        agentState = 2;
    }
    return (agentState);
  }   /*  convertRmCmStateToAcmiState  */

}   /*  CTIAgentStateEventMsg   */
