package com.cisco.wf.subsystems.rmcm.msgs.cti;

import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTIQueryAgentStateConf;
import com.cisco.log.Log;
import com.cisco.wf.subsystems.ctiserver.CRACTIServer;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIMgrResponseMsg;

import java.io.IOException;
import java.net.Socket;
import java.util.Vector;

/**
 * Response to an agent state query. convertToCRACTIMsg maps the stored agent state to the outgoing
 * state and derives the per-skill-group states from it.
 */
public class CTIQueryAgentStateConfMsg extends CTIMgrResponseMsg {

    public int agentState = -1;

    public int numSkillGroups = -1;

    // Assume that all agents are associated with only one MRD - should not
    // impact us
    public int MRD_ID = 1;

    // Set numtasks = 0 - ignored if agents not multiplexed
    public int numTasks = 0;

    // Set agent mode to 0 - ignored if agents not multiplexed
    public int agentMode = 0;

    // set max task limit to 0
    public int maxTaskLimit = 0;

    public int ICM_AgentID = 0;

    // default it to active
    public int agentAvailabilityStatus = 1;

    public String agentExtension = null;

    public String agentInstrument = null;

    public String agentID = null;

    public Vector skillGroupNumbers = null;

    // default it to 0 for now
    public int skillGroupID = 0;

    // default it to 0
    public int skillGroupPriority = 0;

    // we don't care about the otherSkillGroupState - disregard - see also
    // comment in convertToCRACTIMsg()
    public int otherSkillGroupState = -1;

    public int selectedSkillGroup = -1;

    // see comment in convertToCRACTIMsg()
    public int selectedSkillGroupState = -1;

    // agent state as it was before conversion in convertToCRACTIMsg()
    public int internalAgentState = -1;

    /**
     * Evaluated during construction, so CRACTIServer.instance() must be available before any
     * instance is created.
     */
    private Log trace = CRACTIServer.instance().getTraceObject();

    public CTIQueryAgentStateConfMsg(final long invokeID, final int agentState,
            final int numSkillGroups, final Vector skillGroupNumbers,
            final String agentExtension, final String agentInstrument,
            final String agentID, final int selectedSkillGroup, final Socket s) {

        super(37, invokeID, s);

        this.agentState = agentState;
        this.numSkillGroups = numSkillGroups;
        this.skillGroupNumbers = skillGroupNumbers;
        this.agentExtension = agentExtension;
        this.agentInstrument = agentInstrument;
        this.agentID = agentID;
        this.selectedSkillGroup = selectedSkillGroup;

    }

    /**
     * Overwrites agentState in place after saving it in internalAgentState. A second call maps an
     * already mapped value: 11 becomes 8, and the next call then throws on 8 as unknown.
     */
    public CRACTIMessage convertToCRACTIMsg() throws IOException {
        // First, store the internal agent state
        internalAgentState = this.agentState;

        // next convert agent state to CTIOS state
        switch (agentState) {
        // Values 0 to 5 pass through unchanged.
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
        case 6: // we don't handle ICD agent state
            agentState = 4;
            break;
        case 7: // we don't handle ICD agent state
            agentState = 4;
            break;
        // For example, 11 maps to 8, while 6, 7 and 12 all collapse to 4.
        case 11:
            agentState = 8;
            break;
        case 12: // we don't handle ICD agent state
            agentState = 4;
            break;
        // Any other value, including the initial -1, aborts with IOException after
        // internalAgentState has already been set.
        default:
            throw new IOException(
                    "CTIQueryAgentStateConf.convertToCRACTIMsg(): Encountered unknown agent state");
        }

        // We are not really concerned about the otherSkillGroupState
        // but just copy agentState for now.
        // Same with selectedSkillGroupState

        if (selectedSkillGroup == -1) {
            // With no selected skill group (-1), both derived states copy the mapped agent state.
            otherSkillGroupState = agentState;
            selectedSkillGroupState = agentState;
        } else {
            switch (agentState) {
            case 4:
            case 5:
                // if the agentState is busy_other or work ready then selected
                // skill group to this but other to other
                selectedSkillGroupState = agentState;
                // For mapped states 4 and 5, the selected group keeps the agent state and the
                // other groups are reported as 7.
                otherSkillGroupState = 7;
                break;
            default:
                // we don't care, put the other skill group to whatever we got
                selectedSkillGroupState = agentState;
                otherSkillGroupState = agentState;
            }
        }

        return new CRACTIQueryAgentStateConf(invokeId, agentState,
                numSkillGroups, MRD_ID, numTasks, agentMode, maxTaskLimit,
                ICM_AgentID, agentAvailabilityStatus, agentID, agentExtension,
                agentInstrument, skillGroupNumbers, skillGroupID,
                skillGroupPriority, selectedSkillGroup, selectedSkillGroupState,
                otherSkillGroupState, internalAgentState);
    }

    public String getDescription() {
        int j = 0;
        String skillGroupNumberStr = "";

        // Reads skillGroupNumbers by index up to numSkillGroups, so the vector must hold at least
        // that many entries. With 0 or -1 the loop is skipped. Every group shows the same
        // skillGroupID and priority.
        for (int i = 0; i < numSkillGroups; i++) {
            j = i + 1;
            skillGroupNumberStr += " ,skillGroupNumber" + j + "="
                    + skillGroupNumbers.elementAt(i) + " ,skillGroupID" + j
                    + "=" + skillGroupID + " ,skillGroupPriority" + j + "="
                    + skillGroupPriority;
            if (i < numSkillGroups - 1) {
                skillGroupNumberStr += ",";
            }
        }

        // agentState here is the mapped value only after convertToCRACTIMsg has run.
        String description = "QUERY_AGENT_STATE_CONF: "
                + super.getDescription() + " ,agentState=" + agentState
                + " ,numSkillGroups=" + numSkillGroups + " ,MRD_ID=" + MRD_ID
                + " ,numTasks=" + numTasks + " ,agentMode=" + agentMode
                + " ,maxTaskLimit=" + maxTaskLimit + " ,ICM_AgentID="
                + ICM_AgentID + " ,agentAvailabilityStatus="
                + agentAvailabilityStatus + " ,agentID=" + agentID
                + " ,agentExtension=" + agentExtension + " ,agentInstrument="
                + agentInstrument + " ,agentID_Long=" + agentID
                + skillGroupNumberStr + " ,selectedSkillGroup="
                + selectedSkillGroup;

        return description;
    }
}
