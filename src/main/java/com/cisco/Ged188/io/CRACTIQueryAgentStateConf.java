package com.cisco.Ged188.io;

import com.cisco.Ged188.CRACTIInvalidMessageException;
import com.cisco.log.Log;
import com.cisco.wf.subsystems.ctiserver.CRACTIServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/***********************************************************************
Encapsulation of the BDL Query Agent State Confirm  message.

<p>For more information about using and interpreting this message object,
refer to the Middleware BDL messages as specified in the
<i>ACMI IPCC Gateway Interface </i> document.

<p>Using this message object is very similar to using the message in the ACMI document.
The caller passes in the value of the parameters to construct the message.
Small caveats are listed below for individual parameters.</p>
<ol>
<li>The agentState parameter refers to the state of the phon in the CRA-ACTI Server subsystem
messages.</i></li>
<li>The AgentAvailabilityStatus parameter refers to the state that the CRA-ACTI Server subsystem
has stored for the subsytem.</i></li>
<li>This message is constructed with the selectedSkillGroup and selectedSkillGroupState parameters.
Setting selectedSkillGroup to a non-negative value indicates that the corresponding selected skill group
is in the state specified by the selectedSkillGroupState parameter.
All other skill groups are assumed to be in the state indicated by the otherSkillGroupState parameter.</i></li>
<li>If selectedSkillGroup is set to -1 then the agent is assumed to be in the state specified by
the agentState parameter for all skill groups.</i></li>
</ol>
*
* @see com.cisco.Ged188.ACMIConstants
***********************************************************************/
public class CRACTIQueryAgentStateConf extends CRACTIInvokeMessage {

  /**
   * The maximum number of skill groups that this struct can hold
   */
  public final int MAX_NUM_CSQ = 20;
  /**
   * see AgentState enumeration
   */
  public int agentState = -1;
  public int numSkillGroups = -1;
  public int MRD_ID = 1;
  public int numTasks = 0;
  public int agentMode = 0;
  public int maxTaskLimit = 0;
  public int ICM_AgentID = 0;
  public int agentAvailabilityStatus = 1;

  public String agentID = "";
  public String agentExtension = "";
  public String agentInstrument = "";

  public Vector skillGroupNumbers = null;
  public int skillGroupID = 0;
  public int skillGroupPriority = 0;
  //internal use, for processing the user parameters into the proper fields.
  /**
   * The selected skill group number. Set to -1 when agentState applies to all skill groups.
   */
  public int selectedSkillGroup = -1;
  /**
   * See the SkillGroupState enumeration
   */
  public int selectedSkillGroupState = -1;
  /**
   * See the SkillGroupState enumeration
   */
  public int otherSkillGroupState = -1;

  private Log trace = CRACTIServer.instance().getTraceObject();

  private ArrayList/* <Map> */mfieldsArray = new ArrayList();
  private Map/* <Short, CRACTIMessageField> */mfieldsMultiple = null;
  /**
   * The message fields map.
   */
  private final Map/* <Short, CRACTIMessageField> */mfields = new HashMap(15);

  /**
   * All numeric fields are reset to -1 here, overriding the declared defaults such as MRD_ID = 1
   * and agentAvailabilityStatus = 1. No floating fields are built, so mfieldsArray stays empty.
   */
  CRACTIQueryAgentStateConf() {
    agentState = -1;
    numSkillGroups = -1;
    MRD_ID = -1;
    numTasks = -1;
    agentMode = -1;
    maxTaskLimit = -1;
    ICM_AgentID = -1;
    agentAvailabilityStatus = -1;

    agentID = "";
    agentExtension = "";
    agentInstrument = "";
    skillGroupNumbers = null;
    skillGroupID = 0;
    skillGroupPriority = 0;
  }

  public CRACTIQueryAgentStateConf(long invokeId, int agentState, int numSkillGroups, int MRD_ID, int numTasks, int agentMode, int maxTaskLimit, int ICM_AgentID, int agentAvailabilityStatus, String agentID, String agentExtension, String agentInstrument, Vector skillGroupNumbers, int skillGroupID, int skillGroupPriority, int selectedSkillGroup, int selectedSkillGroupState, int otherSkillGroupState) {

    super(new CRACTIMessageHeader(37), invokeId);

    this.agentState = agentState;
    // Caps the count at MAX_NUM_CSQ, so 25 becomes 20. skillGroupNumbers must hold at least this
    // many Integer elements. A zero or negative count builds no group blocks, and then
    // skillGroupNumbers may be null.
    this.numSkillGroups = (numSkillGroups > MAX_NUM_CSQ ? MAX_NUM_CSQ : numSkillGroups);
    this.MRD_ID = MRD_ID;
    this.numTasks = numTasks;
    this.agentMode = agentMode;
    this.maxTaskLimit = maxTaskLimit;
    this.ICM_AgentID = ICM_AgentID;
    this.agentAvailabilityStatus = agentAvailabilityStatus;
    this.agentID = agentID;
    this.agentExtension = agentExtension;
    this.agentInstrument = agentInstrument;
    this.skillGroupNumbers = skillGroupNumbers;
    this.skillGroupID = skillGroupID;
    this.skillGroupPriority = skillGroupPriority;
    this.selectedSkillGroup = selectedSkillGroup;
    this.selectedSkillGroupState = selectedSkillGroupState;
    this.otherSkillGroupState = otherSkillGroupState;

    CRACTIMessageField mfield = null;

    // A null agentID leaves out both tag 5 and tag 194.
    if (agentID != null) {
      // Only IDs shorter than 12 characters go into tag 5. For example, an 11-character ID is
      // kept, while a 12-character one is replaced by the empty string.
      if (agentID.length() < 12) {
        mfield = new CRACTIUTF8StringMessageField((short) 5, agentID, 12);
      }
      else {
        // an agent ID that does not fit the 12-character field is sent empty
        mfield = new CRACTIUTF8StringMessageField((short) 5, "", 12);
      }
      mfields.put(new Short(mfield.tag), mfield);

      // Tag 194 always gets agentID, whatever its length, so a long ID still reaches the peer.
      mfield = new CRACTIUTF8StringMessageField((short) 194, agentID, 32);
      mfields.put(new Short(mfield.tag), mfield);
    }
    if (agentExtension != null) {
      mfield = new CRACTIUTF8StringMessageField((short) 4, agentExtension, 16);
      mfields.put(new Short(mfield.tag), mfield);
    }
    if (agentInstrument != null) {
      mfield = new CRACTIUTF8StringMessageField((short) 6, agentInstrument, 64);
      mfields.put(new Short(mfield.tag), mfield);
    }

    // The agent-level map goes in first, so writeMSG emits these fields ahead of every skill group
    // block.
    mfieldsArray.add(mfields);

    // Now, for each skill group, add a new set of parameters to the mfieldsArray
    for (int i = 0; i < this.numSkillGroups; i++) {
      // For each skill group, we'll have different groups or mfields - we'll store
      // each group in the mfieldsMultiple variable, then store that in mfieldsArray
      mfieldsMultiple = new java.util.LinkedHashMap(30); // tags 62 to 65 go out in this order, a group read from tag 62 on
      // First, set the skill group number ...
      mfield =
          new CRACTIUnsignedIntMessageField((short) 62, (Integer) skillGroupNumbers.elementAt(i));
      // Each group gets a fresh map so that tags 62 to 65 can repeat once per group. A single map
      // keyed by tag would keep only the last group. Tags 63 and 64 carry the same skillGroupID
      // and skillGroupPriority in every group; only tags 62 and 65 differ.
      mfieldsMultiple.put(new Short(mfield.tag), mfield);
      // .. next skill group id
      mfield = new CRACTIUnsignedIntMessageField((short) 63, new Integer(skillGroupID));
      mfieldsMultiple.put(new Short(mfield.tag), mfield);
      // .. next skill group priority
      mfield =
          new CRACTIUnsignedShortMessageField((short) 64, new Integer(skillGroupPriority));
      mfieldsMultiple.put(new Short(mfield.tag), mfield);
      // .. now set the group state
      if (selectedSkillGroup == -1) {
        // no group is selected, so the "selected" parameters don't apply
        mfield =
            new CRACTIUnsignedShortMessageField((short) 65, new Integer(agentState));
        mfieldsMultiple.put(new Short(mfield.tag), mfield);
      }
      else {
        // we have a selected skill group...
        int currSkillGroup = ((Integer) skillGroupNumbers.elementAt(i)).intValue();
        // Matching is by skill group number, not by position. If the selected number appears
        // twice, both groups get selectedSkillGroupState. If it appears nowhere, every group gets
        // otherSkillGroupState.
        if (currSkillGroup == selectedSkillGroup) {
          mfield =
              new CRACTIUnsignedShortMessageField((short) 65, new Integer(selectedSkillGroupState));
          mfieldsMultiple.put(new Short(mfield.tag), mfield);
        }
        else {
          mfield =
              new CRACTIUnsignedShortMessageField((short) 65, new Integer(otherSkillGroupState));
          mfieldsMultiple.put(new Short(mfield.tag), mfield);
        }
      }
      // Now, write the group we just completed to the array
      mfieldsArray.add(mfieldsMultiple);
    } // end of the for loop
  }

  /** As above, with the agent's internal state (field 242). */
  public CRACTIQueryAgentStateConf(long invokeId, int agentState, int numSkillGroups, int MRD_ID, int numTasks, int agentMode, int maxTaskLimit, int ICM_AgentID, int agentAvailabilityStatus, String agentID, String agentExtension, String agentInstrument, Vector skillGroupNumbers, int skillGroupID, int skillGroupPriority, int selectedSkillGroup, int selectedSkillGroupState, int otherSkillGroupState, int internalAgentState)
  {
      this(invokeId, agentState, numSkillGroups, MRD_ID, numTasks, agentMode, maxTaskLimit, ICM_AgentID, agentAvailabilityStatus, agentID, agentExtension, agentInstrument, skillGroupNumbers, skillGroupID, skillGroupPriority, selectedSkillGroup, selectedSkillGroupState, otherSkillGroupState);
      putField((Map) mfieldsArray.get(0), new CRACTIUnsignedShortMessageField((short) 242, internalAgentState & 0xFFFF));
  } // end of the complete-parameters constructor

  public CRACTIQueryAgentStateConf(CRACTIMessageHeader mhdr, CRACTIInputStream in, Integer acmiVersion)
      throws IOException, CRACTIInvalidMessageException {
    // the fixed part, the agent's fields, then one group a skill group (from tag 62), as writeMSG sends them
    super(mhdr, in);
    final int[] v = readFixed(in, "SSIISIII");
    agentState = v[0]; numSkillGroups = v[1]; MRD_ID = v[2]; numTasks = v[3]; agentMode = v[4]; maxTaskLimit = v[5];
    ICM_AgentID = v[6]; agentAvailabilityStatus = v[7];
    mfieldsArray.add(mfields);
    Map group = mfields;
    skillGroupNumbers = new Vector();
    while (in.available() > 0) {
      final CRACTIMessageField f = in.readMFIELD();
      if (f.tag == 62) {
        mfieldsArray.add(group = new java.util.LinkedHashMap(30));
        skillGroupNumbers.add(((CRACTIIntMessageField) f).value);
      }
      putField(group, f);
    }
    agentID = text(mfields, 194);
    agentExtension = text(mfields, 4);
    agentInstrument = text(mfields, 6);
  }

  public CRACTIQueryAgentStateConf(Hashtable paramTable) {
    // nothing to build.
  }

  public Hashtable getParams() {
    return new Hashtable(10);
  }

  public void writeMSG(CRACTIOutputStream out, int acmiVersion) throws IOException {

    super.writeMSG(out, acmiVersion);

    // These fixed fields follow the header in exactly this order and width. Reordering them or
    // changing a width changes the wire layout.
    out.writeUSHORT(agentState);
    out.writeUSHORT(numSkillGroups);
    out.writeINT(MRD_ID);
    out.writeUINT(numTasks);
    out.writeUSHORT(agentMode);
    out.writeUINT(maxTaskLimit);
    out.writeINT(ICM_AgentID);
    out.writeINT(agentAvailabilityStatus);

    // Maps are written in list order: agent fields first, then one block per skill group. Fields
    // inside one map follow HashMap iteration order, which is unspecified.
    Iterator iter = mfieldsArray.iterator();
    while (iter.hasNext()) {
      // This reuses the mfieldsMultiple field as the loop cursor. After writing, it refers to the
      // last map in the list.
      mfieldsMultiple = (Map) iter.next();

      Iterator i = mfieldsMultiple.values().iterator();
      while (i.hasNext())
        out.writeMFIELD((CRACTIMessageField) i.next());
    }
  }

  public String paramString() {
    int j = 0;
    String skillGroupNumberStr = "";
    // After the no-argument constructor numSkillGroups is -1, so this loop is skipped and
    // skillGroupNumbers is never touched.
    for (int i = 0; i < numSkillGroups; i++) {
      j = i + 1;
      skillGroupNumberStr +=
          ", skillGroupNumber" + j + "=" + skillGroupNumbers.elementAt(i) + ", skillGroupID" + j + "=" + skillGroupID
              + ", skillGroupPriority" + j + "=" + skillGroupPriority + ", skillGroupState" + j + "="
              + getSkillGroupState(((Integer) skillGroupNumbers.elementAt(i)).intValue());
      if (i < (numSkillGroups - 1)) {
        skillGroupNumberStr += ",";
      }
    }
    return (super.paramString() + ", agentState=" + agentState + ", numSkillGroups=" + numSkillGroups + ", MRD_ID=" + MRD_ID
        + ", numTasks=" + numTasks + ", agentMode=" + agentMode + ", maxTaskLimit=" + maxTaskLimit + ", ICM_AgentID="
        + ICM_AgentID + ", agentAvailabilityStatus=" + agentAvailabilityStatus + ", agentID=" + agentID + ", agentExtension="
        + agentExtension + ", agentInstrument=" + agentInstrument + skillGroupNumberStr);
  }

  /**
   * This method returns the skillGroupState (enumeration) value for the specified skill group number
   */
  int getSkillGroupState(int skillGroupNumber) {
    int skillGroupState;
    // This is the same rule the constructor uses to pick the tag 65 value. Keep the two in step so
    // the trace matches what is sent.
    if (selectedSkillGroup == -1) {
      skillGroupState = agentState;
    }
    else {
      if (skillGroupNumber == selectedSkillGroup) {
        skillGroupState = selectedSkillGroupState;
      }
      else {
        skillGroupState = otherSkillGroupState;
      }
    }

    return skillGroupState;
  }
}
