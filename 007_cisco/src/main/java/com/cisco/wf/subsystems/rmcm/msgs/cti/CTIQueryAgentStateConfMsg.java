/*
 * Answers an agent-state query with message type 37. The constructor stores the agent's raw state,
 * skill groups and identifiers. convertToCRACTIMsg maps that state to the value sent, derives the
 * selected and other skill-group states, and builds a CRACTIQueryAgentStateConf. Fields the
 * constructor does not set keep their initial values, such as MRD_ID 1 and agentAvailabilityStatus
 * 1. Each new instance also fetches the trace object from the CRACTIServer singleton.
 */
package com.cisco.wf.subsystems.rmcm.msgs.cti;

import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTIQueryAgentStateConf;
import com.cisco.log.Log;
import com.cisco.wf.subsystems.ctiserver.CRACTIServer;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIMgrResponseMsg;

import java.io.IOException;
import java.net.Socket;
import java.util.Vector;

public class CTIQueryAgentStateConfMsg extends CTIMgrResponseMsg {

	/**
	 * Public and mutable: convertToCRACTIMsg overwrites this field and the two skill-group state
	 * fields with their mapped values.
	 */
	public int agentState = -1;
	public int numSkillGroups = -1;
	public int MRD_ID = 1;
	public int numTasks = 0;
	public int agentMode = 0;
	public int maxTaskLimit = 0;
	public int ICM_AgentID = 0;
	public int agentAvailabilityStatus = 1;
	public String agentExtension = null;
	public String agentInstrument = null;
	public String agentID = null;
	public Vector skillGroupNumbers = null;
	public int skillGroupID = 0;
	public int skillGroupPriority = 0;
	public int otherSkillGroupState = -1;
	/**
	 * -1 means no skill group is selected, in which case both derived skill-group states equal the
	 * agent state.
	 */
	public int selectedSkillGroup = -1;
	public int selectedSkillGroupState = -1;
	
	private Log trace =CRACTIServer.instance().getTraceObject();

	public CTIQueryAgentStateConfMsg(long invokeID,
			int agentState 			,int numSkillGroups		,Vector skillGroupNumbers,
			String agentExtension 	,String agentInstrument	,String agentID,
			int selectedSkillGroup,Socket s
	) {
		
		super(37, invokeID, s);
		this.agentState 		= agentState;
        this.numSkillGroups 	= numSkillGroups ;
        this.skillGroupNumbers 	= skillGroupNumbers;
        this.agentExtension 	= agentExtension;
        this.agentInstrument 	= agentInstrument;
        this.agentID 			= agentID ;
        this.selectedSkillGroup = selectedSkillGroup;
	}

	/**
	 * agentState is replaced by its mapped value, so a repeat call maps it again. For example,
	 * state 11 becomes 8 on the first call, and a second call then reaches the default case and
	 * throws, so convert each instance only once.
	 */
	public CRACTIMessage convertToCRACTIMsg() throws IOException {

		// map the agent state to the value sent in the CTI message
		switch(agentState) {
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
			// States 6, 7 and 12 all collapse to 4, and 11 becomes 8. States 0 through 5 pass
			// through unchanged, and any other value throws IOException.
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
				throw new IOException("CTIQueryAgentStateConf.convertToCRACTIMsg(): Encountered unknown agent state");
		}
		if(this.selectedSkillGroup == -1) {
			this.otherSkillGroupState = this.agentState;
			this.selectedSkillGroupState = this.agentState;
		} else {
			switch(this.agentState) {
				// When a skill group is selected, mapped states 4 and 5 apply only to that group
				// and the other groups report 7. For example, raw state 6 maps to 4, giving
				// selected 4 and other 7.
				case 4:
				case 5:
					this.selectedSkillGroupState = this.agentState;
					this.otherSkillGroupState = 7;
					break;
				default:
					this.selectedSkillGroupState = this.agentState;
					this.otherSkillGroupState = this.agentState;
			}
		}
		return new CRACTIQueryAgentStateConf(
			invokeId,
			agentState, 						// agentState 
			numSkillGroups,						// numSkillGroups
			MRD_ID, 		 					// MRD_ID 	
			numTasks, 		 					// numTasks 
			agentMode, 		 					// agentMode	
			maxTaskLimit, 	 					// maxTaskLimit 
			ICM_AgentID, 	 					// ICM_AgentID 
			agentAvailabilityStatus,	 		// agentAvailabilityStatus 
			agentID, 							// agentID 	
			agentExtension, 					// agentExtension
			agentInstrument, 	 				// agentInstrument 
			skillGroupNumbers,	 				// skillGroupNumbers 	
			skillGroupID, 		 				// skillGroupID 
			skillGroupPriority,					// skillGroupPriority 
			selectedSkillGroup,					// selectedSkillGroup 
			selectedSkillGroupState, 			// selectedSkillGroupState 
			otherSkillGroupState 				// otherSkillGroupState 	
		);
	}

	public String getDescription() {
		int j=0;
		String skillGroupNumberStr = "";
		// numSkillGroups defaults to -1, which skips the loop. When it is positive,
		// skillGroupNumbers must hold at least that many elements.
		for(int i = 0; i < numSkillGroups; i++) {
			// Every entry repeats the same skillGroupID and skillGroupPriority values and only the
			// group number varies. For two groups this yields " ,skillGroupNumber1=…
			// ,skillGroupID1=0 ,skillGroupPriority1=0, ,skillGroupNumber2=…".
			skillGroupNumberStr = skillGroupNumberStr + " ,skillGroupNumber"+
			(j=i+1)+"=" + skillGroupNumbers.elementAt(i) +
			" ,skillGroupID"+j+"=" + skillGroupID +
			" ,skillGroupPriority"+j+ "=" + skillGroupPriority;
			if(i < numSkillGroups -1) skillGroupNumberStr += ",";
		}
		
		// agentState shows the raw value before convertToCRACTIMsg runs and the mapped value after
		// it.
		String description = "QUERY_AGENT_STATE_CONF: " + super.getDescription() + 
		" ,agentState=" + agentState + 
		" ,numSkillGroups=" + numSkillGroups + 
		" ,MRD_ID=" + MRD_ID + 
		" ,numTasks=" + numTasks + 
		" ,agentMode=" + agentMode + 
		" ,maxTaskLimit=" + maxTaskLimit + 
		" ,ICM_AgentID=" + ICM_AgentID + 
		" ,agentAvailabilityStatus=" + agentAvailabilityStatus + 
		" ,agentID=" + agentID +
		" ,agentExtension=" + agentExtension + 
		" ,agentInstrument=" + agentInstrument + 
		" ,agentID_Long=" + agentID	+
		skillGroupNumberStr +
		" ,selectedSkillGroup=" + selectedSkillGroup
		; 
		
		return description;
	}
}
