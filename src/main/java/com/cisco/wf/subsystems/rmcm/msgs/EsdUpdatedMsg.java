/*
 * A type-17 ESD message announcing an update, with the same payload as EsdAddedMsg: ESD data and
 * resource info on top of EsdMsg's ID, agent list and data map.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.admin.iaq.EsdResourceInfo;
import com.cisco.wf.admin.iaq.EventServiceDeskData;

import java.util.Hashtable;

public class EsdUpdatedMsg extends EsdMsg 
{
	private EventServiceDeskData esdData = null;
	private EsdResourceInfo agentData = null;
	
	public EsdUpdatedMsg(int id, EventServiceDeskData esdData,
            EsdResourceInfo agtData, String[] agtList, Hashtable datamap)
	{
		super(17, id, agtList, datamap);
		this.esdData = esdData;
		agentData = agtData;
	}
	
	public EventServiceDeskData getEsdData() { return esdData; }
	public EsdResourceInfo getAgentData() { return agentData; }

    /**
     * Reads esdData's name, so describing a message built with null ESD data throws
     * NullPointerException. Output has the form EsdUpdatedMsg (Sales(5)) for an ESD named Sales
     * with ID 5.
     */
    public String getDescription() {
		StringBuffer txt = new StringBuffer();
		txt.append("EsdUpdatedMsg (");
		txt.append(esdData.getDescName());
		txt.append("(");
		txt.append(this.getEsdId());
		txt.append("))");
		return txt.toString();
	}
}
