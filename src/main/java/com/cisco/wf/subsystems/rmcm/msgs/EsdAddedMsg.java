/*
 * A type-15 ESD configuration message announcing an added ESD. It carries the ESD's
 * EventServiceDeskData and EsdResourceInfo alongside the ID, agent list and data map stored by
 * EsdMsg, and its description shows only the ESD ID.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.admin.iaq.EsdResourceInfo;
import com.cisco.wf.admin.iaq.EventServiceDeskData;

import java.util.Hashtable;

public class EsdAddedMsg extends EsdMsg 
{
	private EventServiceDeskData esdData = null;
	private EsdResourceInfo agentData = null;
	
	public EsdAddedMsg(int id, EventServiceDeskData esdData, EsdResourceInfo agtData,
            String[] agtList, Hashtable datamap)
	{
		super(15, id, agtList, datamap);
		this.esdData = esdData;
		agentData = agtData;
	}
	
	public EventServiceDeskData getEsdData() { return esdData; }
	public EsdResourceInfo getAgentData() { return agentData; }

    public String getDescription() {
		return "EsdAddedMsg (Esd Id:" + this.getEsdId() + ")";
	}
}
