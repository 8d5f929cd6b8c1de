/*
 * Base for the ESD notification messages. It passes the message type and data map to ConfigMsg
 * with a null second argument, and stores the ESD ID and agent list that subclasses read back.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import java.util.Hashtable;

/** 
 * Parent class for esd-resource relationship notification
 */
public abstract class EsdMsg extends ConfigMsg 
{
	protected int esdId;
	private String[] agtList;
	
	public EsdMsg(int theMsgId, int id, String[] agtList, Hashtable datamap)
	{
		super(theMsgId, null, datamap);
		this.esdId = id;
        this.agtList = agtList;
	}
	
	public int getEsdId() { return esdId; }
    public String[] getAgentList() { return agtList; }
	
	/**
	 * Appends the ESD ID to ConfigMsg's description; each subclass shown here overrides this with
	 * its own text.
	 */
	public String getDescription() {
		return super.getDescription() + " Esd Id:" + esdId;
	}
}
